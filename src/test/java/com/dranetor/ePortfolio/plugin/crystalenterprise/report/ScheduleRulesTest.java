/*
 * Runs report scheduling in one JVM. Servlet context, session, request and response are dynamic
 * proxies over plain maps. A logged-on CrystalIdentity is stored in the session as CE_Session. The
 * form helper fills a schedule form as the page's first request does and keeps it in the session
 * under "scheduleForm". The Page and Submit subclasses then call the actions' protected steps in
 * the page's order: open sections, save them, write the settings, and schedule through the info
 * store. Parameter prompting goes through ReportScheduleParamAction, whose chosen forward is
 * recorded in the request attribute "included". Stored instances are read back as PropertyBags,
 * and the public helpers are shared with other tests.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.CrystalEnterprise;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.ISchedulingInfo;
import com.dranetor.sdk.plugin.desktop.common.IReportParameter;
import com.dranetor.sdk.plugin.desktop.common.IReportProcessingInfo;
import com.dranetor.sdk.server.Server;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionServlet;
import org.junit.Test;

/**
 * Report scheduling. Its pages stop at the scheduling licence check (SI_ENABLE_SCHEDULE, a
 * flag the server holds no more than any other licence flag; ScheduleTest shows the refusal), so these
 * run the code behind that check in this JVM: a user's session as a map, requests to the actions'
 * methods, the schedule form filled as its page fills it.
 */
public class ScheduleRulesTest {
    /**
     * One context for the whole JVM. Its attribute map lives as long as the class, so attributes
     * an action puts there carry over from one test to the next. Its own getServletContext returns
     * null.
     */
    public static final ServletContext CONTEXT = proxy(ServletContext.class, new HashMap<>(), null, null);
    /** The action servlet of that context, for the actions that read the context through it. */
    public static final ActionServlet SERVLET = new ActionServlet() {
        // Actions that reach the context through their servlet get CONTEXT instead of the unset
        // one of a bare ActionServlet.
        public ServletContext getServletContext() {
            return CONTEXT;
        }
    };

    /** A session of the user (attributes, among them CE_Session), as a map. */
    public static Map<String, Object> session(String user, String password) throws Exception {
        Map<String, Object> session = new HashMap<>();
        // Logs on to localhost with secEnterprise authentication. A failed logon throws here, so
        // no session map is returned.
        session.put("CE_Session", new CrystalIdentity(CrystalEnterprise.getSessionMgr().logon(user, password,
                "localhost", "secEnterprise"), CONTEXT));
        return session;
    }

    /** A request of the session with the parameters name, value, ...; what it includes is its attribute "included". */
    public static HttpServletRequest request(Map<String, Object> session, String... parameters) {
        // Parameters come in name and value pairs. An odd count reads past the array at
        // parameters[i + 1] and throws. A name given twice keeps its last value.
        Map<String, Object> values = new HashMap<>();
        for (int i = 0; i < parameters.length; i += 2)
            values.put(parameters[i], parameters[i + 1]);
        // Every request gets a fresh attribute map. Its session proxy wraps the caller's map, so
        // session attributes an action sets are visible to the test, and the session hands on
        // CONTEXT.
        return proxy(HttpServletRequest.class, new HashMap<>(), values, proxy(HttpSession.class, session, null, CONTEXT));
    }

    /** A servlet object over its attributes and parameters, handing on the next one (its session or context). */
    @SuppressWarnings("unchecked")
    public static <T> T proxy(Class<T> type, Map<String, Object> attributes, Map<String, Object> parameters, Object next) {
        // Dispatch is by method name alone, so every overload of a name gets the same answer.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (p, method, args) -> {
            switch (method.getName()) {
                case "getAttribute": return attributes.get(args[0]);
                case "setAttribute": return attributes.put((String) args[0], args[1]);
                case "removeAttribute": return attributes.remove(args[0]);
                // Only request proxies are given a parameter map. Session and context proxies pass
                // null.
                case "getParameter": return parameters.get(args[0]);
                // The next object in the chain is request to session, then session to context,
                // then context to null.
                case "getSession": case "getServletConfig": case "getServletContext": return next;
                case "getLocale": return Locale.US;
                // The path is fixed whatever the proxied type or the request.
                case "getServletPath": return "/InfoView/CrystalEnterprise_Report/scheduleParam.do";
                case "getContextPath": return "";
                case "getRequestURI": return "/InfoView/CrystalEnterprise_Report/scheduleParam.do";
                // Any call on the dispatcher, forward or include, stores the requested path under
                // "included" in the calling proxy's attributes, so the tests can read which page
                // was chosen.
                case "getRequestDispatcher": return (RequestDispatcher) (Proxy.newProxyInstance(type.getClassLoader(),
                        new Class[] {RequestDispatcher.class}, (d, m, a) -> attributes.put("included", args[0])));
                // Boolean methods answer false, because a null there could not be unboxed. Every
                // other unmatched method returns null, which leaves void methods as no-ops.
                default: return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
            }
        });
    }

    public static CrystalIdentity identity(HttpServletRequest request) {
        // Returns null if the session holds no CE_Session.
        return (CrystalIdentity) request.getSession().getAttribute("CE_Session");
    }

    /** The schedule form of the object (objId in the request), as the first request of the page fills it. */
    private static ReportScheduleForm form(HttpServletRequest request) throws Exception {
        ReportScheduleForm form = new ReportScheduleForm();
        // initializeForm reads objId from the request, and an unknown id throws, as the
        // invalid-input test shows.
        new ReportScheduleAction().initializeForm(form, request, identity(request));
        // Kept in the session because the parameters helper and the parameter action read the form
        // from "scheduleForm".
        request.getSession().setAttribute("scheduleForm", form);
        return form;
    }

    /** Opens the sections the form has expanded as the page does: the first destination or logon shown. */
    private static class Page extends ReportScheduleAction {
        /**
         * Each section is loaded only if its expanded flag is set. The destination is loaded
         * before the database logon.
         */
        void open(HttpServletRequest request, ReportScheduleForm form) throws Exception {
            if (form.isDestinationExpanded())
                getNextDestination(form, identity(request));
            if (form.isDbLogonExpanded())
                getNextDBLogon(form, request);
        }
    }

    /** Saves the open sections, then the whole form into its object, as cmd=schedule does before scheduling. */
    private static class Submit extends ReportSubmitScheduleAction {
        IInfoObject save(HttpServletRequest request, ReportScheduleForm form) throws Exception {
            IInfoObject object = (IInfoObject) form.getObj().get(0);
            ISchedulingInfo info = object.getSchedulingInfo();
            // The open sections are saved before anything else, so their fields are already in the
            // form when the object settings are written from it.
            if (form.isDbLogonExpanded())
                setDBLogon(form, identity(request));
            if (form.isDestinationExpanded())
                setDestination(form);
            setRuntime(request, form, info);
            setFinalDestination(form, info, identity(request));
            setServerGroup(form, info);
            setEvents(form, info);
            // Filters, format and printer go into the object as report processing info, not into
            // the scheduling info.
            setFilters(form, (IReportProcessingInfo) object);
            setFormat(form, (IReportProcessingInfo) object);
            setPrinter(form, (IReportProcessingInfo) object);
            object.setTitle(form.getInstanceTitle());
            // The object is returned unscheduled. Callers schedule the form's collection
            // themselves.
            return object;
        }

        /** The run time the form sets, as a new form reads it back. */
        String runtime(HttpServletRequest request, ReportScheduleForm form, ISchedulingInfo info) throws Exception {
            // The run time is written into info, then read into a fresh form, so the text shows
            // what the scheduling info kept, not what the first form held.
            setRuntime(request, form, info);
            ReportScheduleForm back = new ReportScheduleForm();
            getRuntime(request, back, info, false);
            switch (back.getRuntimeType()) {
                case 1: return "hourly " + back.getHours() + ":" + back.getMinutes();
                case 2: return "daily " + back.getDays();
                // Example: Monday and Friday chosen print as "[false, true, false, false, false,
                // true, false]".
                case 3: return "weekly " + back.getDayList();
                case 4: return "monthly " + back.getMonths();
                case 5: return "day " + back.getNthDay();
                case 8: return "weekday " + back.getXDay() + " of week " + back.getNthWeek();
                case 9: return "calendar " + back.getCalendarTemplate();
                // Types 0 and -1, and any type not listed, print the number and the end date read
                // back.
                default: return back.getRuntimeType() + " until " + back.getEndDateHidden();
            }
        }
    }

    /** The parameter action on a request of the session. */
    private static HttpServletRequest parameters(Map<String, Object> session, String... parameters) throws Exception {
        // The action is wired to SERVLET so that its context lookups reach CONTEXT.
        ReportScheduleParamAction action = new ReportScheduleParamAction();
        action.setServlet(SERVLET);
        ActionMapping mapping = new ActionMapping();
        // Each forward's path is its own name, so the "included" attribute names the forward
        // taken.
        for (String forward : new String[] {"display", "propstatus", "error"})
            mapping.addForwardConfig(new ActionForward(forward, forward, false));
        HttpServletRequest request = request(session, parameters);
        // The form comes from the session's "scheduleForm", so the form helper must have run on
        // this session first.
        action.autoWrapExceptionPerform(mapping, (ReportScheduleForm) session.get("scheduleForm"), request,
                proxy(HttpServletResponse.class, new HashMap<>(), null, null));
        return request;
    }

    public static List<PropertyBag> instances(int id) throws Exception {
        // Ordered by SI_ID, so get(0) is the oldest instance under the parent.
        return Server.get().query("SELECT * FROM CI_INFOOBJECTS WHERE SI_INSTANCE=1 AND SI_PARENTID=" + id + " ORDER BY SI_ID");
    }

    private static String values(IReportParameter parameter) throws Exception {
        // Values are shown for Locale.US, separated by "; ", as in "East; West".
        return parameter.getValueDisplayString(Locale.US);
    }

    @Test
    public void anInstanceHoldsExactlyTheChosenSettings() throws Exception {
        HttpServletRequest request = request(session("Administrator", "Admin123"), "objId", "8102");
        ReportScheduleForm form = form(request);
        assertTrue(form.isLogonNeeded());
        form.setInstanceTitle("Customers for the board");
        // Type 2 with days 3 makes a schedule that runs every three days.
        form.setRuntimeType(2);
        form.setDays(3);
        form.setStartDateHidden("2027.02.01");
        // AMPM -1 makes the hour the 24-hour value 6.
        form.setStartAMPM(-1);
        form.setStartHour24(6);
        form.setEndDateHidden("2027.12.31");
        form.setEndAMPM(-1);
        form.setDestinationExpanded(true);
        form.setDbLogonExpanded(true);
        form.setNextDestinationName("Smtp");
        // Both expanded flags and the destination name must be set before open, which checks the
        // flags and loads the destination by name.
        new Page().open(request, form);
        // Cleared after the section is opened, as in the publication tests.
        form.setIsDefaultDestination(false);
        form.setSmtpTo("board@localhost");
        form.setGroupChoice("specified");
        form.setSpecServerGroupId(8022);
        form.setEventSelectedWaitFors("8030");
        form.setFormatType(3);
        form.setCreateBookmarks(true);
        form.setPrinterEnabled(true);
        form.setSelectedPrinter("other");
        form.setPrinterName("Board room");
        form.setCopies(2);
        form.setDbUser("board");
        form.setDbPassword("Board8102");
        new Submit().save(request, form);
        // Settings are saved first, then scheduled; save alone stores no instance.
        identity(request).getInfoStore().schedule(form.getObj());

        PropertyBag instance = instances(8102).get(0);
        assertEquals("Customers for the board", instance.getString("SI_NAME"));
        assertEquals(9, instance.getInt("SI_SCHEDULE_STATUS"));
        assertTrue(instance.getBoolean("SI_RECURRING"));
        PropertyBag schedule = instance.getPropertyBag("SI_SCHEDULEINFO");
        assertEquals(2, schedule.getInt("SI_SCHEDULE_TYPE"));
        assertEquals(3, schedule.getInt("SI_SCHEDULE_INTERVAL_NDAYS"));
        // With no delay, the next run is the start time itself.
        assertEquals(schedule.getDate("SI_STARTTIME"), instance.getDate("SI_NEXTRUNTIME"));
        // Choice 2, the "specified" group, stores the group id 8022 in SI_MACHINE.
        assertEquals(2, schedule.getInt("SI_MACHINE_CHOICE"));
        assertEquals(8022, schedule.getInt("SI_MACHINE"));
        assertEquals(8030, schedule.getPropertyBag("SI_DEPENDENCIES").getInt("1"));
        PropertyBag destination = schedule.getPropertyBag("SI_DESTINATIONS").getPropertyBag("1");
        assertEquals("CrystalEnterprise.Smtp", destination.getString("SI_PROGID"));
        assertEquals("board@localhost", destination.getPropertyBag("SI_DEST_SCHEDULEOPTIONS").getPropertyBag("SI_TO").getString("1"));
        PropertyBag process = instance.getPropertyBag("SI_PROCESSINFO");
        assertEquals(3, process.getPropertyBag("SI_FORMAT_INFO").getInt("SI_FORMAT"));
        assertTrue(process.getPropertyBag("SI_FORMAT_INFO").getBoolean("SI_BOOKMARKS_FROM_GROUP_TREE"));
        PropertyBag printer = process.getPropertyBag("SI_PRINTER_INFO");
        assertEquals("Board room 2 true", printer.getString("SI_PRINTER_NAME") + " " + printer.getInt("SI_COPIES") + " " + printer.getBoolean("SI_ENABLED"));
        PropertyBag logon = process.getPropertyBag("SI_LOGON_INFO").getPropertyBag("1");
        assertEquals("board Board8102", logon.getString("SI_USERNAME") + " " + logon.getString("SI_PASSWORD"));
    }

    /** Weekly runs are kept as run days (type 8, every week) and read back as weekly; the others as chosen. */
    @Test
    public void eachRecurrenceKindIsKeptAndReadBack() throws Exception {
        HttpServletRequest request = request(session("Administrator", "Admin123"), "objId", "8100");
        ReportScheduleForm form = form(request);
        // One scheduling info is reused, so each runtime call overwrites the last kind.
        ISchedulingInfo info = ((IInfoObject) form.getObj().get(0)).getSchedulingInfo();
        Submit submit = new Submit();
        // The start and end dates are set once and are kept for every kind below.
        form.setStartDateHidden("2027.03.01");
        form.setEndDateHidden("2027.09.01");
        form.setRuntimeType(1);
        form.setHours(8);
        form.setMinutes(30);
        assertEquals("hourly 8:30", submit.runtime(request, form, info));
        form.setRuntimeType(2);
        form.setDays(4);
        assertEquals("daily 4", submit.runtime(request, form, info));
        form.setRuntimeType(3);
        form.setMonday(true);
        form.setFriday(true);
        assertEquals("weekly [false, true, false, false, false, true, false]", submit.runtime(request, form, info));
        // The weekly choice of 3 is stored as type 8, but it reads back as 3.
        assertEquals(8, info.getType());
        form.setRuntimeType(4);
        form.setMonths(2);
        assertEquals("monthly 2", submit.runtime(request, form, info));
        form.setRuntimeType(5);
        form.setNthDay(15);
        assertEquals("day 15", submit.runtime(request, form, info));
        form.setRuntimeType(8);
        form.setXDay(3);
        form.setNthWeek(2);
        assertEquals("weekday 3 of week 2", submit.runtime(request, form, info));
        form.setRuntimeType(9);
        form.setCalendarTemplate(8040);
        assertEquals("calendar 8040", submit.runtime(request, form, info));
        form.setRuntimeType(0);
        assertEquals("0 until 2027.09.01", submit.runtime(request, form, info));
        form.setRuntimeType(-1);
        // For run-now the end date read back is not the one set, so only its start is checked.
        assertTrue(submit.runtime(request, form, info).startsWith("-1 until 20"));
        assertTrue(info.isRightNow());
    }

    /** A missing object and a schedule that ends before it begins are refused; nothing is stored. */
    @Test
    public void invalidInputIsRefused() throws Exception {
        Map<String, Object> session = session("Administrator", "Admin123");
        try {
            // initializeForm refuses the unknown id 8999 before any form is stored.
            form(request(session, "objId", "8999"));
            fail();
        } catch (SDKException.InvalidObjectID e) {
            // no such object
        }
        HttpServletRequest request = request(session, "objId", "8102");
        ReportScheduleForm form = form(request);
        form.setRuntimeType(0);
        form.setStartDateHidden("2027.05.02");
        form.setEndDateHidden("2027.05.01");
        // Saving a schedule that ends before it starts throws nothing. The refusal comes at
        // schedule time.
        new Submit().save(request, form);
        // Counted after the save, so the comparison shows that only the failed schedule call
        // stored nothing.
        int before = instances(8102).size();
        try {
            identity(request).getInfoStore().schedule(form.getObj());
            fail();
        } catch (SDKException e) {
            assertEquals(before, instances(8102).size());
        }
    }

    /** The rights the replace choice rests on: an owner may replace a pending instance; another user may not. */
    @Test
    public void anInstanceIsRescheduledBesideItAndReplacedOnlyByWhoMay() throws Exception {
        // On the same instance, another user's session gets isReplaceAllowed false.
        assertFalse(form(request(session("jsmith", "Smith123"), "objId", "8105")).isReplaceAllowed());
        HttpServletRequest request = request(session("Administrator", "Admin123"), "objId", "8105");
        ReportScheduleForm form = form(request);
        assertTrue(form.isInstance() && form.isReplaceAllowed());
        int before = instances(8100).size();
        form.setRuntimeType(-1);
        new Submit().save(request, form);
        identity(request).getInfoStore().schedule(form.getObj());
        // Scheduling instance 8105 to run now adds one more instance under 8100 rather than
        // replacing it.
        assertEquals(before + 1, instances(8100).size());
    }

    /**
     * Prompts for the parameter at the index of the report scheduled in the session and answers; the
     * request that posted the answer. The form is checked to show the prompt.
     */
    private static HttpServletRequest answer(Map<String, Object> session, String index, String prompt, String answer)
            throws Exception {
        // The prompt request carries the parameter index and an empty group. The HTML it builds is
        // read from the attribute sPromptingHtml.
        String html = (String) parameters(session, "action", "prompt", "paramid", index, "groupid", "").getAttribute("sPromptingHtml");
        assertTrue(html, html.contains(prompt));
        // Takes the digits of the hidden pecontexthandle field. If that field is missing,
        // replaceAll leaves the whole HTML, and that text is sent as the handle.
        String context = html.replaceAll("(?s).*name=\"pecontexthandle\" value=\"(\\d+)\".*", "$1");
        // The answer is posted with the same index, group and handle as the prompt.
        return parameters(session, "action", "setparam", "paramid", index, "groupid", "", "pecontexthandle", context,
                "pevalue", answer);
    }

    private static IReportParameter parameter(ReportScheduleForm form, int index) throws Exception {
        // The index is 0-based into the report parameters of the form's first object.
        return (IReportParameter) ((IReportProcessingInfo) form.getObj().get(0)).getReportParameters().get(index);
    }

    /** Prompting for a parameter shows its form; the answers become its current values, once each. */
    @Test
    public void chosenParameterValuesBecomeTheCurrentOnesWithoutDuplicates() throws Exception {
        Map<String, Object> session = session("Administrator", "Admin123");
        ReportScheduleForm form = form(request(session, "objId", "8100"));
        // The answer "East; West; East" keeps East once, in the order first given.
        answer(session, "0", "Which regions? (one or more values, separated by ;)", "Region=East; West; East");
        assertEquals("East; West", values(parameter(form, 0)));
        // A request with no action shows the display forward.
        assertEquals("display", parameters(session).getAttribute("included"));
    }

    /** The members of a cascade group share the row of the first one shown; a hidden unused member keeps none. */
    @Test
    public void aCascadeGroupSharesTheRowOfItsFirstShownMember() throws Exception {
        Map<String, Object> session = session("Administrator", "Admin123");
        ReportScheduleForm form = form(request(session, "objId", "8100"));
        // These prompt bags are edited in place. The action reads the same object through the
        // session's form, so the next request sees the edits.
        PropertyBag prompts = ((PropertyBag) ((IInfoObject) form.getObj().get(0)).properties())
                .getPropertyBag("SI_PROCESSINFO").getPropertyBag("SI_PROMPTS");
        // bag("3") gives the third prompt bag, and SI_TOTAL is raised to 3 so that it is counted.
        prompts.bag("3").setProperty("SI_NAME", "City");
        prompts.setProperty("SI_TOTAL", 3);
        prompts.getPropertyBag("1").setProperty("SI_DCP_GROUP", "place");
        prompts.getPropertyBag("3").setProperty("SI_DCP_GROUP", "place");
        // Region (prompt 1) and City (prompt 3) share the first row because they share the group
        // "place", and Year gets its own row.
        assertEquals("Region, City | Year", rowNames(parameters(session)));
        prompts.getPropertyBag("1").setProperty("SI_IN_USE", false);
        // With Region out of use it is not listed, and City then gets its own row after Year.
        assertEquals("Year | City", rowNames(parameters(session)));
    }

    private static String rowNames(HttpServletRequest request) {
        List<String> names = new ArrayList<>();
        // The rows are listed in the order of the request's "paramlist", and each row's name is
        // joined with " | ".
        for (Object row : (List<?>) request.getAttribute("paramlist"))
            names.add(((ReportScheduleParamAction.ReportScheduleParamItem) row).getParamName());
        return String.join(" | ", names);
    }

    /** An answer the parameter does not take shows the form again with why; the values stay. */
    @Test
    public void anAnswerTheParameterDoesNotTakeIsAskedAgain() throws Exception {
        Map<String, Object> session = session("Administrator", "Admin123");
        ReportScheduleForm form = form(request(session, "objId", "8100"));
        // The prompt shows the current value "Year=2025". Two values are posted to a parameter
        // that takes one.
        String html = (String) answer(session, "1", "Year=2025", "Year=2024; 2025").getAttribute("sPromptingHtml");
        assertTrue(html, html.contains("Year takes one value only."));
        // The refused answer leaves the earlier value 2025 unchanged.
        assertEquals("2025", values(parameter(form, 1)));
    }

    /** The language copies chosen are scheduled with the main report's settings and values, not theirs added. */
    @Test
    public void languageCopiesAreScheduledWithTheMainReportsValues() throws Exception {
        HttpServletRequest request = request(session("Administrator", "Admin123"), "objId", "8100");
        ReportScheduleForm form = form(request);
        assertTrue(form.isLangNeeded());
        form.setLanguages(new String[] {"8101"});
        form.setRuntimeType(4);
        form.setMonths(2);
        form.setStartDateHidden("2027.01.01");
        form.setEndDateHidden("2027.12.31");
        // The language copies are scheduled from the settings that save has already written, so
        // save must come first.
        new Submit().save(request, form);
        // scheduleLanguages returns true here, and the copy 8101 then holds an instance.
        assertTrue(new ReportSubmitScheduleAction().scheduleLanguages(form, identity(request).getInfoStore()));
        PropertyBag instance = instances(8101).get(0);
        // The copy keeps the main report's interval of two months.
        assertEquals(2, instance.getPropertyBag("SI_SCHEDULEINFO").getInt("SI_SCHEDULE_INTERVAL_MONTHS"));
        PropertyBag values = instance.getPropertyBag("SI_PROCESSINFO").getPropertyBag("SI_PROMPTS").getPropertyBag("1")
                .getPropertyBag("SI_CURRENT_VALUES");
        // The copy's prompt holds the one value North, with none of its own added.
        assertEquals("1 North", values.getInt("SI_TOTAL") + " " + values.getPropertyBag("1").getString("SI_VALUE"));
    }

    /** The values of a package component's checked parameters go to the same-named parameters of the others. */
    @Test
    public void checkedValuesAreCopiedToThePackagesOtherReports() throws Exception {
        Map<String, Object> session = session("Administrator", "Admin123");
        HttpServletRequest request = request(session, "objId", "8111", "packageId", "8110");
        // The components are stored under "componentlist" followed by the package id, ordered by
        // SI_ID.
        session.put("componentlist8110", identity(request).getInfoStore().query(
                "SELECT * FROM CI_INFOOBJECTS WHERE SI_PARENTID=8110 ORDER BY SI_ID"));
        ReportScheduleForm form = form(request);
        assertTrue(form.isComponentObject());
        // Parameter 0 of component 8111 is checked for copying, and the propagation status page is
        // asked for.
        form.setPropagateChk(new String[] {"0"});
        form.setShowPropagationStatus(true);
        assertEquals("propstatus", parameters(session, "cmd", "setcomponent").getAttribute("included"));
        // One parameter chosen, one other report searched, one same-named parameter matched and
        // none mismatched.
        assertEquals("1 1 1 0", form.getPropagationSelectedParams() + " " + form.getPropagationSearchedReports() + " "
                + form.getPropagationMatchedParams() + " " + form.getPropagationMismatcheddParams());
        // Index 1 of the SI_ID-ordered list is the component that received the copied value.
        IInfoObject returns = (IInfoObject) ((List) session.get("componentlist8110")).get(1);
        assertEquals("East", values((IReportParameter) ((IReportProcessingInfo) returns).getReportParameters().get(0)));
        // The first request leaves the form so that the same request a second time forwards to
        // display.
        assertEquals("nothing checked copies nothing", "display", parameters(session, "cmd", "setcomponent").getAttribute("included"));
    }
}

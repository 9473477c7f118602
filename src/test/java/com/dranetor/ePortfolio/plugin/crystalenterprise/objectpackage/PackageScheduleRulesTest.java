/*
 * Schedules an object package together with its components in this JVM. Page builds the package
 * form as the first request does and lists the components as their section does. The component
 * pages edit copies cached in the session under "componentlist" plus the package id. ReportApply
 * and the program test's submit write their edits into those copies and return the package's
 * setcomponent URL. schedule merges the component list into the package's object list and
 * schedules them in one call, so the edits reach the instance only if the form holds the cached
 * list by then.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.objectpackage;

import static com.dranetor.ePortfolio.plugin.crystalenterprise.report.ScheduleRulesTest.SERVLET;
import static com.dranetor.ePortfolio.plugin.crystalenterprise.report.ScheduleRulesTest.identity;
import static com.dranetor.ePortfolio.plugin.crystalenterprise.report.ScheduleRulesTest.request;
import static com.dranetor.ePortfolio.plugin.crystalenterprise.report.ScheduleRulesTest.session;
import static org.junit.Assert.assertEquals;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.client.logic.Query;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.ePortfolio.plugin.crystalenterprise.program.ProgramScheduleForm;
import com.dranetor.ePortfolio.plugin.crystalenterprise.program.ProgramScheduleRulesTest;
import com.dranetor.ePortfolio.plugin.crystalenterprise.report.ReportScheduleAction;
import com.dranetor.ePortfolio.plugin.crystalenterprise.report.ReportScheduleForm;
import com.dranetor.ePortfolio.plugin.crystalenterprise.report.ReportSubmitScheduleAction;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.plugin.desktop.common.IReportProcessingInfo;
import com.dranetor.sdk.server.Server;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.junit.Test;

/**
 * An object package scheduled with its components, behind the scheduling licence check (ProgramTest
 * shows the refusal over HTTP), in this JVM as ScheduleRulesTest runs the report's: each page's
 * first request and each submit as the actions do it, the program component's "apply" by its action.
 */
public class PackageScheduleRulesTest {
    /** The package page: its form as the first request fills it; the components it lists, as their section does. */
    private static class Page extends ObjectPackageScheduleAction {
        ObjectPackageScheduleForm form(HttpServletRequest request, int id) throws Exception {
            ObjectPackageScheduleForm form = new ObjectPackageScheduleForm();
            form.setId(id);
            // The package is loaded with all properties ("*") so its scheduling info is available.
            form.setObj(TraversalLogic.getInstance().getInfoObjects(identity(request).getInfoStore(), new int[] {id}, "*"));
            IInfoObject object = (IInfoObject) form.getObj().get(0);
            form.setInstanceTitle(object.getTitle());
            // Runtime, destinations, server groups and events are all read from the package's
            // scheduling info into the form.
            getRuntime(request, form, object.getSchedulingInfo());
            getInitialDestinations(form, object.getSchedulingInfo(), identity(request));
            getServerGroups(form, identity(request).getInfoStore(), object.getSchedulingInfo());
            getEvents(form, identity(request).getInfoStore(), object.getSchedulingInfo());
            // The components are those whose CUID the package lists in SI_PACKAGE_COMPONENTS,
            // sorted by name. That is why "Month export" comes first.
            form.setComponentList(TraversalLogic.getInstance().getInfoObjects(identity(request).getInfoStore(), new Query(
                    "SI_ID, SI_NAME, SI_SCHEDULEINFO, SI_PROCESSINFO, SI_PROGID, SI_COMPONENT, SI_PARENTID", "CI_INFOOBJECTS",
                    "selectUsingProperty( " + id + ", SI_PACKAGE_COMPONENTS, SI_CUID)", "SI_NAME ASC")));
            return form;
        }

        String components(HttpServletRequest request, ObjectPackageScheduleForm form) throws Exception {
            // The shared SERVLET is set first, as the action has it when run by the framework.
            setServlet(SERVLET);
            // This fills the request attribute scheduleList with one record per listed component.
            generateObjectsOnPage(form, request);
            StringBuilder names = new StringBuilder();
            for (Object record : (List<?>) request.getAttribute("scheduleList"))
                names.append(((ObjectPackageUtility.ObjectPackageRecord) record).getTitle())
                        .append(((ObjectPackageUtility.ObjectPackageRecord) record).isViewable() ? " (edit); " : "; ");
            return names.toString();
        }
    }

    /** The report component's "apply": its parameters and settings into the cached component, then back. */
    private static class ReportApply extends ReportSubmitScheduleAction {
        ActionForward apply(HttpServletRequest request, ReportScheduleForm form, ActionMapping mapping) throws Exception {
            IInfoObject obj = (IInfoObject) form.getObj().get(0);
            // The cached copies are found by the object's parent id, which is the package id.
            for (Object cached : (IInfoObjects) request.getSession().getAttribute("componentlist" + obj.getParentID())) {
                // Only the cached copy with the same id takes the edits. If none matches, the
                // cache is left unchanged.
                if (((IInfoObject) cached).getID() == obj.getID()) {
                    IReportProcessingInfo procInfo = (IReportProcessingInfo) cached;
                    // Parameters are copied from the page's object, then filters, format and
                    // printer are copied from the form.
                    CopyReportParameters(((IReportProcessingInfo) obj).getReportParameters(), procInfo.getReportParameters());
                    setFilters(form, procInfo);
                    setFormat(form, procInfo);
                    setPrinter(form, procInfo);
                }
            }
            // The forward returned is the backURL request attribute, not the display forward.
            return forwardApplyCommand(mapping, form, request, null);
        }
    }

    /** cmd=schedule: the package's settings, then the package with its components. */
    private static void schedule(HttpServletRequest request, ObjectPackageScheduleForm form) throws Exception {
        // The program test's settings fill in the package's runtime and other schedule settings.
        // The package's title is then set.
        ProgramScheduleRulesTest.settings(request, form).setTitle(form.getInstanceTitle());
        // Components are appended to the package's object list so that one schedule call covers
        // them all.
        form.getObj().merge(form.getComponentList());
        identity(request).getInfoStore().schedule(form.getObj());
    }

    /** The components edited on their own pages are scheduled, with the edits, in the package's new instance. */
    @Test
    public void aPackageIsScheduledWithItsEditedComponents() throws Exception {
        Map<String, Object> session = session("Administrator", "Admin123");
        HttpServletRequest request = request(session, "objId", "10100");
        Page page = new Page();
        ObjectPackageScheduleForm form = page.form(request, 10100);
        assertEquals("Month export (edit); Month sales (edit); ", page.components(request, form));
        // Nothing else stores this list, so without this line the component pages find no cache.
        session.put("componentlist10100", form.getComponentList()); // cmd=modcomponent keeps them for the components' pages
        String back = "/InfoView/CrystalEnterprise_ObjectPackage/submitSchedule.do?cmd=setcomponent&compId=10110&objId=10100";

        // the report's schedule page, from its cached copy (packageId), and its "apply"
        HttpServletRequest report = request(session, "objId", "10110", "packageId", "10100");
        report.setAttribute("backURL", back);
        ReportScheduleForm reportForm = new ReportScheduleForm();
        // The anonymous subclass calls the protected initializeForm from its instance initializer.
        new ReportScheduleAction() {
            {
                initializeForm(reportForm, report, identity(report));
            }
        };
        // Format 3 is read back later from the report component's instance.
        reportForm.setFormatType(3);
        ActionMapping mapping = new ActionMapping();
        // A display forward is registered, yet apply is expected to return the back URL.
        mapping.addForwardConfig(new ActionForward("display", "/InfoView/CrystalEnterprise_Report/schedule.do", false));
        assertEquals(back, new ReportApply().apply(report, reportForm, mapping).getPath());

        // the program's, whose "apply" is its action's
        HttpServletRequest apply = request(session, "cmd", "apply");
        // The first cached component, "Month export" by name order, is the program.
        ProgramScheduleForm programForm = ProgramScheduleRulesTest.form(apply, (IInfoObject) ((List<?>) session.get("componentlist10100")).get(0));
        programForm.setArgs("--month --final");
        programForm.setBackURL(back);
        assertEquals(back, ProgramScheduleRulesTest.submit(apply, programForm).getPath());
        form.setComponentList((IInfoObjects) session.get("componentlist10100")); // cmd=setcomponent

        form.setInstanceTitle("February");
        form.setRuntimeType(-1);
        schedule(request, form);
        // Exactly one package instance should carry the chosen title.
        List<PropertyBag> instances = Server.get().query("SELECT * FROM CI_INFOOBJECTS WHERE SI_PARENTID=10100 AND SI_NAME='February'");
        assertEquals(1, instances.size());
        List<PropertyBag> components = Server.get().query("SELECT * FROM CI_INFOOBJECTS WHERE SI_INSTANCE=1 AND SI_PARENTID="
                + instances.get(0).getInt("SI_ID") + " ORDER BY SI_NAME");
        // Both components come back as instances below the package instance, ordered by name: the
        // program with its arguments, then the report with format 3.
        assertEquals(2, components.size());
        assertEquals("Month export --month --final", components.get(0).getString("SI_NAME") + " "
                + components.get(0).getPropertyBag("SI_PROCESSINFO").getString("SI_ARGS"));
        assertEquals(3, components.get(1).getPropertyBag("SI_PROCESSINFO").getPropertyBag("SI_FORMAT_INFO").getInt("SI_FORMAT"));
    }
}

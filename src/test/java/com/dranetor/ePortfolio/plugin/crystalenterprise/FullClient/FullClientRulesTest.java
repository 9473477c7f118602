/*
 * Calls the desktop-client plugin's actions directly in this JVM, using a session map, requests
 * built by ScheduleRulesTest and a response proxy that records redirects, and then reads the
 * server's store. open replays the schedule page's first load: handleNewSched fills the form, then
 * preparePromptVar opens the document for its prompts. document reopens that document from the
 * form's storage token. Submit replays updateprompt and then schedule, and it takes the prompts
 * from the session under the viewer's key, so a test puts them there between open and Submit.
 * Scheduling closes the document, so a later document call throws.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.FullClient;

import static com.dranetor.ePortfolio.plugin.crystalenterprise.report.ScheduleRulesTest.identity;
import static com.dranetor.ePortfolio.plugin.crystalenterprise.report.ScheduleRulesTest.instances;
import static com.dranetor.ePortfolio.plugin.crystalenterprise.report.ScheduleRulesTest.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.plugin.crystalenterprise.report.ScheduleRulesTest;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.torvevia.rebean.wi.DocumentInstance;
import com.torvevia.rebean.wi.InvalidParameterException;
import com.torvevia.rebean.wi.Prompts;
import com.torvevia.rebean.wi.ReportEngines;
import com.torvevia.sdk.plugin.desktop.fullclient.IFullClient;
import com.torvevia.sdk.plugin.desktop.fullclient.IFullClientBase;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * What stands behind the licence checks of the desktop-client plugin (the desktop client's,
 * SI_CAN_USE_FULLCLIENT, and scheduling's, SI_ENABLE_SCHEDULE, neither of which the server holds;
 * FullClientTest shows the refusals), run in this JVM as the report plugin's ScheduleRulesTest runs the report's:
 * a session as a map, requests to the actions' methods, the schedule form filled as its page fills it.
 */
public class FullClientRulesTest {
    private static Map<String, Object> session(String user, String password) throws Exception {
        Map<String, Object> session = ScheduleRulesTest.session(user, password);
        // Adds a SchemaBean under "schema" to the report test's session.
        session.put("schema", new SchemaBean());
        return session;
    }

    /** A response that keeps where it is sent. */
    private static HttpServletResponse response(Map<String, Object> redirect) {
        // Only sendRedirect is recorded, under "redirect" in the map, and its return value is
        // ignored. Every other method returns null, so calling one with a primitive return type
        // would throw.
        return (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(), new Class[] {HttpServletResponse.class},
                (p, method, args) -> "sendRedirect".equals(method.getName()) ? redirect.put("redirect", args[0]) : null);
    }

    /** The schedule page of objId, with its prompts section open: the form and the document opened for the prompts. */
    private static FullClientScheduleForm open(HttpServletRequest request) throws Exception {
        FullClientScheduleForm form = new FullClientScheduleForm();
        FullClientScheduleAction page = new FullClientScheduleAction();
        // The listing path is passed as the page to return to.
        page.handleNewSched(form, request, identity(request), "/InfoView/listing/reportList.do");
        // This opens the document for its prompts and leaves its storage token in the form, where
        // document reads it as getSentry.
        page.preparePromptVar(request, identity(request), form);
        return form;
    }

    private static DocumentInstance document(HttpServletRequest request, FullClientScheduleForm form) throws Exception {
        // The document is reopened through the session's report engines. Once Submit has closed
        // it, this throws InvalidParameterException.
        return FullClientUtility.getReportEngines(request, identity(request).getSession()).getDocumentFromStorageToken(form.getSentry());
    }

    /** What cmd=updateprompt (the prompts the viewer keeps) and then cmd=schedule do with the form. */
    private static class Submit extends FullClientSubmitScheduleAction {
        IInfoObject schedule(HttpServletRequest request, FullClientScheduleForm form) throws Exception {
            // Only the form's first object is configured, but the whole list is scheduled.
            IInfoObject object = (IInfoObject) form.getObj().get(0);
            IFullClientBase info = (IFullClientBase) FullClientUtility.getFullClientProcInfo(object);
            // The prompts are read from the session under "CDZ." plus the request's viewerID, the
            // key the tests store them under.
            Prompts prompts = (Prompts) request.getSession().getAttribute("CDZ." + request.getAttribute("viewerID") + ".Prompts");
            // Without kept prompts, the object's own prompt values go into the instance unchanged.
            if (prompts != null)
                FullClientUtility.populateFullClientPrompts(prompts, info);
            setRuntime(request, form, object.getSchedulingInfo());
            ((IFullClient) object).getFullClientFormatOptions().setFormat(form.getFormat());
            info.setPreCacheXLSEnabled(form.getIsPreCacheXls());
            info.setPreCacheHTMLEnabled(form.getIsPreCacheHtml());
            info.setPreCachePDFEnabled(form.getIsPreCachePdf());
            setPrinter(form, info);
            object.setTitle(form.getInstanceTitle());
            identity(request).getInfoStore().schedule(form.getObj());
            // This closes the opened document and clears the viewer's session state. The first
            // test checks both effects.
            CleanDocInstance(form, request, identity(request));
            return object;
        }
    }

    private static String values(PropertyBag prompt) {
        PropertyBag values = prompt.getPropertyBag("SI_VALUES");
        // The values are keyed "1" to SI_TOTAL. For example, a total of 2 with "Sales" and "Legal"
        // gives Department=Sales;Legal, and a total of 0 gives "Department=".
        String[] text = new String[values.getInt("SI_TOTAL")];
        for (int i = 0; i < text.length; i++)
            text[i] = values.getString(String.valueOf(i + 1));
        return prompt.getString("SI_NAME") + "=" + String.join(";", text);
    }

    @Test
    public void theDesktopClientOpensANewOrTheChosenDocument() throws Exception {
        Map<String, Object> session = session("Administrator", "Admin123");
        HttpServletRequest request = request(session, "sUrlBase", "http://localhost/InfoView/");
        Map<String, Object> redirect = new HashMap<>();
        new FullClientCreateAction().createFullClient(request, response(redirect), null, identity(request), null);
        // Create redirects to the open page with sUrlBase URL-encoded.
        assertEquals("../plugin/crystalenterprise/FullClient/OpenZaboDocument.jsp?sUrlBase=http%3A%2F%2Flocalhost%2FInfoView%2F", redirect.get("redirect"));
        // Modify redirects with the document's id, name and extension. This request has no
        // sUrlBase, so that value stays empty, and the space in the name is encoded as '+'.
        new FullClientModifyAction().viewFullClient(request(session), response(redirect), "13010",
                identity(request), null, "Regional Sales", 13010);
        assertEquals("../plugin/crystalenterprise/FullClient/OpenZaboDocument.jsp?nDocId=13010&sDocName=Regional+Sales&sDocExt=rep&sUrlBase=",
                redirect.get("redirect"));
    }

    /** The desktop client's app object holds the rights to create (1) and edit (9 for the identity, 7 for the plugin). */
    @Test
    public void theRightsToCreateAndEditComeFromTheDesktopClientsAppObject() throws Exception {
        CrystalIdentity admin = identity(request(session("Administrator", "Admin123")));
        assertTrue(admin.getRights().isDeskiCreateDocumentAllowed() && admin.getRights().isDeskiReportInteractionAllowed());
        CrystalIdentity plain = identity(request(session("deskuser", "Desk13100")));
        // This user has neither right.
        assertFalse(plain.getRights().isDeskiCreateDocumentAllowed() || plain.getRights().isDeskiReportInteractionAllowed());
        CrystalIdentity jsmith = identity(request(session("jsmith", "Smith123")));
        FullClientHelper helper = new FullClientHelper();
        // The third user has right 1 to create but not right 7.
        assertTrue(helper.checkAppRight(jsmith.getSession(), jsmith.getInfoStore(), 1));
        assertFalse(helper.checkAppRight(jsmith.getSession(), jsmith.getInfoStore(), 7));
    }

    @Test
    public void anInstanceHoldsTheChosenPromptsFormatAndPrinting() throws Exception {
        Map<String, Object> session = session("Administrator", "Admin123");
        HttpServletRequest request = request(session, "objId", "13030");
        FullClientScheduleForm form = open(request);
        // Document 13030 has prompts and allows printing, and printing defaults to all pages on
        // the default printer with page size 1.
        assertTrue(form.getIsPromptsNeeded() && form.isPrinterEnabled());
        assertEquals("all default 1", form.getPageRange() + " " + form.getSelectedPrinter() + " " + form.getPageSize());
        // the viewer's prompts page: the answers entered and set, the prompts kept for the viewer
        DocumentInstance document = document(request, form);
        // The previous value comes from the document. Entering two values and calling setPrompts
        // is what the viewer's prompts page does.
        assertEquals(Arrays.asList("Finance"), Arrays.asList(document.getPrompts().getItem("Department").getPreviousValues()));
        document.getPrompts().getItem("Department").enterValues(new String[] {"Sales", "Legal"});
        document.setPrompts();
        // The prompts are kept under the same key that Submit reads.
        session.put("CDZ." + request.getAttribute("viewerID") + ".Prompts", document.getPrompts());
        form.setInstanceTitle("Budget for the board");
        form.setRuntimeType(-1);
        form.setFormat(5);
        form.setIsPreCachePdf(true);
        form.setSelectedPrinter("other");
        form.setPrinterName("Board room");
        form.setCopies(2);
        form.setPageRange("range");
        form.setPrinterFromPage(2);
        form.setPrinterToPage(5);
        form.setLandscapeMode("true");
        // The count is taken first so the new instance shows up as one more.
        int before = instances(13030).size();
        new Submit().schedule(request, form);

        List<PropertyBag> after = instances(13030);
        assertEquals(before + 1, after.size());
        // The new instance is read as the last one listed.
        PropertyBag instance = after.get(after.size() - 1);
        // A newly scheduled instance has status 9.
        assertEquals("Budget for the board 9", instance.getString("SI_NAME") + " " + instance.getInt("SI_SCHEDULE_STATUS"));
        PropertyBag info = instance.getPropertyBag("SI_PROCESSINFO");
        // The entered values, not the document's previous value, end up in the instance's first
        // prompt.
        assertEquals("Department=Sales;Legal", values(info.getPropertyBag("SI_FULLCLIENT_PROMPTS").getPropertyBag("1")));
        assertEquals(5, info.getPropertyBag("SI_FORMAT_INFO").getInt("SI_FORMAT"));
        assertTrue(info.getBoolean("SI_PRECACHE_PDF") && !info.getBoolean("SI_PRECACHE_XLS"));
        PropertyBag printer = info.getPropertyBag("SI_PRINTER_INFO");
        assertEquals("Board room 2 2-5 true", printer.getString("SI_PRINTER_NAME") + " " + printer.getInt("SI_COPIES") + " "
                + printer.getInt("SI_FROM_PAGE") + "-" + printer.getInt("SI_TO_PAGE") + " " + printer.getBoolean("SI_LANDSCAPE"));
        // the document is closed, and the next schedule's prompts page is its own
        try {
            document(request, form);
            fail();
        } catch (InvalidParameterException e) {
            // closed
        }
        // CleanDocInstance also leaves no CDZ_Previous_URL in the session.
        assertNull(session.get("CDZ_Previous_URL"));
    }

    /** A rescheduled instance starts from its own prompt values; the prompts it lacks keep the document's. */
    @Test
    public void aRescheduledInstanceKeepsItsOwnPromptValues() throws Exception {
        Map<String, Object> session = session("Administrator", "Admin123");
        HttpServletRequest request = request(session, "objId", "13011");
        FullClientScheduleForm form = open(request);
        // 13011 is an instance, so the form opens in instance mode.
        assertTrue(form.isInstance());
        // A finished instance is not offered for replacement.
        assertFalse("a finished instance is not replaced", form.isReplaceAllowed());
        Prompts prompts = document(request, form).getPrompts();
        // The instance's own value (North) is current, and the document's values (East, West) are
        // previous.
        assertEquals("[North] [East, West]", Arrays.toString(prompts.getItem("Region").getCurrentValues()) + " "
                + Arrays.toString(prompts.getItem("Region").getPreviousValues()));
        session.put("CDZ." + request.getAttribute("viewerID") + ".Prompts", prompts);
        form.setRuntimeType(-1);
        // The count is taken under document 13010, because the rescheduled instance is placed
        // under its document and not under 13011.
        int before = instances(13010).size();
        new Submit().schedule(request, form);

        List<PropertyBag> after = instances(13010);
        assertEquals("beside the instance, below its document", before + 1, after.size());
        PropertyBag list = after.get(after.size() - 1).getPropertyBag("SI_PROCESSINFO").getPropertyBag("SI_FULLCLIENT_PROMPTS");
        // Region keeps the instance's North. Year, which the instance lacks, takes the document's
        // 2025.
        assertEquals("Region=North Year=2025", values(list.getPropertyBag("1")) + " " + values(list.getPropertyBag("2")));
    }
}

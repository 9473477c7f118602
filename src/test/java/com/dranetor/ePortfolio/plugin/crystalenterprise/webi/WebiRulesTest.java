/*
 * Drives the Web Intelligence actions' own methods on a logged-in session, with the session,
 * request and identity helpers of ScheduleRulesTest. listUniverses and the two gotoApplet variants
 * leave their results in request attributes, which the tests read back. The scheduling tests
 * follow the page's order of steps: handleNewSched fills the form, preparePromptVar opens the
 * document for prompting under the form's storage token, and values are entered in that open
 * document. Submit then writes the form into the object and schedules it. The stored instance is
 * last queried straight from the server.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.webi;

import static com.dranetor.ePortfolio.plugin.crystalenterprise.report.ScheduleRulesTest.SERVLET;
import static com.dranetor.ePortfolio.plugin.crystalenterprise.report.ScheduleRulesTest.identity;
import static com.dranetor.ePortfolio.plugin.crystalenterprise.report.ScheduleRulesTest.request;
import static com.dranetor.ePortfolio.plugin.crystalenterprise.report.ScheduleRulesTest.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.server.Server;
import com.torvevia.rebean.wi.DocumentInstance;
import com.torvevia.rebean.wi.Prompts;
import com.torvevia.sdk.ceutils.prompts.PromptsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/**
 * The query-document editors and scheduling, behind the licence checks that end them over
 * HTTP (SI_ENABLE_INTERACTIVE_REPORTING, SI_ENABLE_SCHEDULE; WebiTest shows that): the actions' own
 * methods below those checks, on a session and requests of this JVM (ScheduleRulesTest's).
 */
public class WebiRulesTest {
    /**
     * One instance serves every test; its methods are handed the request, identity and form on
     * each call.
     */
    private static final WebiScheduleAction PAGE = new WebiScheduleAction();

    /**
     * Renders the UniverseItem array that listUniverses leaves under unvlist as "name: domain"
     * entries in array order, so one string checks names, domains and order together; a missing
     * attribute makes the loop throw a NullPointerException.
     */
    private static String domains(HttpServletRequest request) {
        List<String> domains = new ArrayList<>();
        for (UniverseItem universe : (UniverseItem[]) request.getAttribute("unvlist"))
            domains.add(universe.getName() + ": " + universe.getDomain());
        return domains.toString();
    }

    /** A universe's domain is its folder path below the root's child; the list is in the order asked. */
    @Test
    public void universesAreListedWithTheirFoldersInTheOrderAsked() throws Exception {
        // With no sort parameters jsmith gets Budget, Retail, Zephyr Sales; the folder of the
        // third cannot be seen, so a text stands where its path would be.
        HttpServletRequest request = request(session("jsmith", "Smith123"));
        WebiUtility.listUniverses(request, identity(request).getInfoStore());
        assertEquals("[Budget: Sales, Retail: Sales/Europe, Zephyr Sales: (no right to see the folder)]", domains(request));
        // The second item's connection string carries the universe's CUID and its name.
        assertEquals("UnivCUID=UnvRetail12005;UnivName=retail", ((UniverseItem[]) request.getAttribute("unvlist"))[1].getConnection());
        // SI_NAME in descending order puts Zephyr Sales first; only the head is checked, and the
        // message shows the whole list if it fails.
        request = request(session("jsmith", "Smith123"), "sortby", "SI_NAME", "sortOrder", "DESC");
        WebiUtility.listUniverses(request, identity(request).getInfoStore());
        assertTrue(domains(request), domains(request).startsWith("[Zephyr Sales: "));
        // Sorting by SI_ID with no sortOrder puts Retail ahead of Budget, unlike the default order
        // above.
        request = request(session("jsmith", "Smith123"), "sortby", "SI_ID");
        WebiUtility.listUniverses(request, identity(request).getInfoStore());
        assertEquals("[Retail: Sales/Europe, Budget: Sales, Zephyr Sales: (no right to see the folder)]", domains(request));
    }

    /**
     * A new document: gotoApplet with only a universe connection string stores an AppletItem under
     * appletparams holding that connection and an empty document id, as the trailing space in the
     * expected text shows.
     */
    @Test
    public void aNewDocumentOpensTheEditorOnTheChosenUniverseInANewServerInstance() throws Exception {
        HttpServletRequest request = request(session("Administrator", "Admin123"));
        WebiCreateAction create = new WebiCreateAction();
        // The action gets the shared servlet before its first call, as each action in these tests
        // does.
        create.setServlet(SERVLET);
        create.gotoApplet(request, identity(request), "UnivCUID=UnvBudget12006");
        AppletItem editor = (AppletItem) request.getAttribute("appletparams");
        assertEquals("UnivCUID=UnvBudget12006 ", editor.getConnection() + " " + editor.getDocID());
        // The CDZ session text begins with the WI session followed by a comma.
        assertTrue(editor.getCDZSession(), editor.getCDZSession().startsWith(editor.getWISession() + ","));
    }

    /** The editor gets the stored document with its universe, or the open document of a storage token. */
    @Test
    public void aDocumentIsEditedWithItsUniverse() throws Exception {
        // One session serves both halves, so the document opened below stays open for the second
        // request.
        Map<String, Object> session = session("Administrator", "Admin123");
        HttpServletRequest request = request(session);
        WebiModifyAction modify = new WebiModifyAction();
        modify.setServlet(SERVLET);
        // By document id 12011 with no storage token: the editor gets that id, the document's
        // universe connection and newDocument false.
        modify.gotoApplet(request, identity(request), null, "12011", false);
        AppletItem editor = (AppletItem) request.getAttribute("appletparams");
        assertEquals("12011 UnivCUID=UnvRetail12005;UnivName=retail false", editor.getDocID() + " " + editor.getConnection() + " " + editor.getNewDocument());
        // The header title names the document inside single quotes.
        assertTrue((String) request.getAttribute("displayWorkspaceHeaderTitle"), ((String) request.getAttribute("displayWorkspaceHeaderTitle")).contains("'Store Sales'"));

        // Opens document 12020 in the session's report engine only to obtain a live storage token.
        DocumentInstance open = WebiUtility.getWIReportEngine(request, WebiUtility.getReportEngines(request, identity(request).getSession())).openDocument(12020);
        // A new request on the same session, so the attributes of the first call cannot satisfy
        // the second check.
        request = request(session);
        // With the token, no id and the flag true, the editor gets id 12020, the open document's
        // server instance as its CDZ session, and newDocument true.
        modify.gotoApplet(request, identity(request), open.getStorageToken(), null, true);
        editor = (AppletItem) request.getAttribute("appletparams");
        assertEquals("12020 " + open.getServerInstance() + " true", editor.getDocID() + " " + editor.getCDZSession() + " " + editor.getNewDocument());
    }

    /**
     * Calls the submit action's inherited steps in order: prompt values, run times, title, format,
     * precaching, the store's schedule call, and last the closing of the document opened for
     * prompting.
     */
    private static class Submit extends WebiSubmitScheduleAction {
        /** What cmd=updateprompt and cmd=schedule do with the form before scheduling, then the schedule. */
        void schedule(HttpServletRequest request, WebiScheduleForm form, Prompts entered) throws Exception {
            // The form's first object is changed in place by the steps below, then the whole list
            // is scheduled.
            IInfoObject object = (IInfoObject) form.getObj().get(0);
            // Copies the values entered in the open document into the object's processing info.
            PromptsUtil.populateWebiPrompts(entered, WebiUtility.getWebiProcInfo(object));
            setRuntime(request, form, object.getSchedulingInfo());
            object.setTitle(form.getInstanceTitle());
            WebiUtility.getWebiProcInfo(object).getWebiFormatOptions().setFormat(form.getFormat());
            SetPreCaching(WebiUtility.getWebiProcInfo(object), form);
            identity(request).getInfoStore().schedule(form.getObj());
            // Runs after the schedule call; the test then finds the storage token no longer valid.
            CleanDocInstance(form, request, identity(request));
        }
    }

    /** The schedule form of the object (objId in the request) as the page's first request fills it. */
    private static WebiScheduleForm form(HttpServletRequest request) throws Exception {
        WebiScheduleForm form = new WebiScheduleForm();
        PAGE.handleNewSched(form, request, identity(request), "/InfoView/listing/reportList.do");
        return form;
    }

    @Test
    public void aScheduledDocumentGetsTheChosenSettingsAndPromptValues() throws Exception {
        // Document 12020 needs prompts and offers three locales, listed as ids and as names in the
        // same order.
        HttpServletRequest request = request(session("Administrator", "Admin123"), "objId", "12020");
        WebiScheduleForm form = form(request);
        assertTrue(form.getIsPromptsNeeded());
        assertEquals("[en_US, fr_FR, de_DE] [English (United States), French (France), German (Germany)]",
                form.getAvailableLocIds() + " " + form.getAvailableLocNames());
        // Opens the document for prompting; viewerID becomes 1 and the form's sentry is the
        // storage token used on the next line.
        PAGE.preparePromptVar(request, identity(request), form);
        assertEquals("1", request.getAttribute("viewerID"));
        // the prompts page: the values entered and set in the open document
        DocumentInstance open = WebiUtility.getReportEngines(request, null).getDocumentFromStorageToken(form.getSentry());
        // setPrompts applies the entered values to the open document, whose prompts Submit then
        // copies.
        open.getPrompts().getItem("Region").enterValues(new String[] {"North", "South"});
        open.setPrompts();

        form.setInstanceTitle("Costs of the north and south");
        // Type 2 with 5 days is stored as SI_SCHEDULE_INTERVAL_NDAYS 5, checked below.
        form.setRuntimeType(2);
        form.setDays(5);
        form.setStartDateHidden("2027.02.01");
        form.setEndDateHidden("2027.12.31");
        form.setFormat(1);
        form.setIsPreCacheXls(true);
        // The empty entry between the two separators is dropped: the stored precache type lists
        // exactly en_US and de_DE.
        form.setSelectedLocaleIds("en_US;;de_DE");
        new Submit().schedule(request, form, open.getPrompts());

        // Found by parent 12020 and the title set above, straight from the server rather than
        // through the user's store.
        PropertyBag instance = (PropertyBag) Server.get().query("SELECT * FROM CI_INFOOBJECTS WHERE SI_PARENTID=12020 AND SI_NAME='Costs of the north and south'").get(0);
        assertEquals(5, instance.getPropertyBag("SI_SCHEDULEINFO").getInt("SI_SCHEDULE_INTERVAL_NDAYS"));
        PropertyBag process = instance.getPropertyBag("SI_PROCESSINFO");
        assertEquals(1, process.getPropertyBag("SI_FORMAT_INFO").getInt("SI_FORMAT"));
        // Prompts are stored under "1", "2", ..., each with its values numbered from "1" under
        // SI_VALUES.
        PropertyBag region = process.getPropertyBag("SI_WEBI_PROMPTS").getPropertyBag("1");
        assertEquals("Region North South", region.getString("SI_NAME") + " " + region.getPropertyBag("SI_VALUES").getString("1") + " "
                + region.getPropertyBag("SI_VALUES").getString("2"));
        PropertyBag precache = process.getPropertyBag("SI_PRECACHE_TYPES");
        // One precache type, output type 2 for the XLS choice, with the two locales in the order
        // given.
        assertEquals("1 2 en_US de_DE", precache.getInt("SI_TOTAL") + " " + precache.getPropertyBag("1").getInt("SI_OUTPUT_TYPE") + " "
                + precache.getPropertyBag("1").getPropertyBag("SI_LOCALES").getString("1") + " "
                + precache.getPropertyBag("1").getPropertyBag("SI_LOCALES").getString("2"));
        assertFalse("the document is closed", WebiUtility.getWIReportEngine(request, WebiUtility.getReportEngines(request, null)).isStorageTokenValid(open.getStorageToken()));
    }

    /** An instance is rescheduled from its document, opened with the instance's prompt values; who may replace it. */
    @Test
    public void anInstanceOpensItsDocumentWithItsPromptValuesAndOnlyWhoMayReplacesIt() throws Exception {
        HttpServletRequest request = request(session("Administrator", "Admin123"), "objId", "12021");
        WebiScheduleForm form = form(request);
        // As an instance, the form takes the instance's format, and the Administrator may replace
        // it.
        assertTrue(form.isInstance() && form.isReplaceAllowed());
        assertEquals("the instance's format", 1, form.getFormat());
        PAGE.preparePromptVar(request, identity(request), form);
        DocumentInstance open = WebiUtility.getReportEngines(request, null).getDocumentFromStorageToken(form.getSentry());
        // Prompting an instance opens its parent document 12020 with the instance's stored value,
        // South, as the current value.
        assertEquals("12020 [South]", open.getProperties().getProperty("docrepoid") + " "
                + Arrays.toString(open.getPrompts().getItem("Region").getCurrentValues()));

        // For jsmith the same instance is not replaceable.
        assertFalse(form(request(session("jsmith", "Smith123"), "objId", "12021")).isReplaceAllowed());
    }
}

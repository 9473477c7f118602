/*
 * Tests drive the report plugin's history, status, viewing, alerts and button bar over HTTP as
 * seed users, then read the stored instances through Server where an action changes them. Small
 * helpers pull data out of the returned HTML. instances and row read the listed instance rows,
 * value reads a hidden field that must go back with the next post, and target reads the page that
 * a view script opens next. Viewing is followed step by step: the tests pass each target back to
 * Portal.get until the content itself is returned.
 */
package com.dranetor.ePortfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dranetor.sdk.server.Server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * A report's history and an instance's status, viewing a report, an instance or the last
 * instance, the alerts, the report's button bar and action list, and the rules they rest on.
 */
public class ReportHistoryTest {
    /**
     * Every action path below is relative to this plugin root.
     */
    private static final String REPORT = "/InfoView/CrystalEnterprise_Report/";

    /** The ids of the instances a history or alerts page lists, in its order. */
    private static List<String> instances(Portal p) {
        // Collects the id of each row that starts with class="instance" followed by its id
        // attribute, in page order. Rows written any other way are not counted.
        List<String> ids = new ArrayList<>();
        for (Matcher m = Pattern.compile("<tr class=\"instance\" id=\"instance(\\d+)\"").matcher(p.body); m.find();)
            ids.add(m.group(1));
        return ids;
    }

    /** The page the script of a view action goes on to, from the webapp's root. */
    private static String target(Portal p) {
        // Skips any leading ../ parts and takes the path up to the closing quote. The assert fails
        // with the body if the page has no such call.
        Matcher m = Pattern.compile("showInWorkspaceWithHeaderTitle\\('(?:\\.\\./)*([^']*)'").matcher(p.body);
        assertTrue(p.body, m.find());
        // Turns the script's escaped ampersands back into &. Example:
        // '../../InfoView/a.jsp?x=1\x26y=2' becomes "/InfoView/a.jsp?x=1&y=2".
        return "/" + m.group(1).replace("\\x26", "&").replace("\\u0026", "&");
    }

    // ---- 1. history

    @Test
    public void historyListsTheInstancesOfTheReportAndItsLanguageCopiesWithStatusOwnerParametersAndFormat() throws Exception {
        Portal p = Portal.as("Administrator", "Admin123").get(REPORT + "history.do?objId=9100");
        assertTrue(p.body, p.body.contains("id=\"title\">History: Quarterly sales<"));
        // Sorted because the page's order depends on its sort order. 9120 comes from the report's
        // language copy.
        assertEquals(Arrays.asList("9110", "9111", "9112", "9113", "9114", "9115", "9120"), sorted(instances(p)));
        String row = row(p, "9111");
        assertTrue(row, row.contains(">jsmith<") && row.contains(">Q2<") && row.contains(">PDF<") && row.contains(">English (United States)<"));
        assertTrue(row, row.contains(">Success</a>") && row.contains("view.do?objId=9111"));
        // The alerts marker appears on 9110, the instance that raised alerts.
        assertTrue(row(p, "9110"), row(p, "9110").contains("(alerts)"));
        assertTrue(row(p, "9115"), row(p, "9115").contains("Paused") && row(p, "9115").contains(">mjones<"));
        assertTrue(row(p, "9114"), row(p, "9114").contains(">Recurring</a>"));
        assertTrue(row(p, "9120"), row(p, "9120").contains(">French (France)<"));
    }

    private static List<String> sorted(List<String> ids) {
        // Sorts a copy as strings. This orders these ids correctly only because they all have four
        // digits.
        List<String> copy = new ArrayList<>(ids);
        Collections.sort(copy);
        return copy;
    }

    private static String row(Portal p, String id) {
        // Searching for the id attribute finds the row of that exact instance. The assert gives a
        // readable failure where substring would otherwise throw on -1.
        int start = p.body.indexOf("id=\"instance" + id + "\"");
        assertTrue(id + " listed: " + p.body, start >= 0);
        // The row ends at the first </tr> after its start.
        return p.body.substring(start, p.body.indexOf("</tr>", start));
    }

    @Test
    public void historyPausesResumesAndDeletesTheCheckedInstances() throws Exception {
        Portal p = Portal.as("jsmith", "Smith123").get(REPORT + "history.do?objId=9200");
        // Each action posts the objId along with it, and the reply is the history page again.
        p.post(REPORT + "history.do", "objId", "9200", "historyAction", "pause", "objIds", "9210");
        assertEquals(8, Server.get().find(9210).getInt("SI_SCHEDULE_STATUS"));
        assertTrue(row(p, "9210"), row(p, "9210").contains("Paused"));
        p.post(REPORT + "history.do", "objId", "9200", "historyAction", "resume", "objIds", "9211");
        assertEquals(9, Server.get().find(9211).getInt("SI_SCHEDULE_STATUS"));
        p.post(REPORT + "history.do", "objId", "9200", "historyAction", "delete", "objIds", "9212");
        assertNull(Server.get().find(9212));
        // The deleted instance is gone from both the server and the returned list.
        assertFalse(p.body, instances(p).contains("9212"));
    }

    @Test
    public void historyIsPagedByThePreferenceAndSortedByTheChosenOrder() throws Exception {
        Portal p = Portal.as("Administrator", "Admin123");
        // rpp=3 in the preferences cookie limits each page of the history to three rows.
        p.cookie("ePortfolio_prefs", "rpp=3");
        p.get(REPORT + "history.do?objId=9100");
        assertEquals(3, instances(p).size());
        // indexString is the page's paging state, sent back with each later post.
        String index = value(p, "indexString");
        p.post(REPORT + "history.do", "objId", "9100", "filter", "all", "indexString", index, "sortOrder", "SI_OWNER DESC");
        // Sorting by owner, descending, puts the other owner's instance first.
        assertEquals("9115", instances(p).get(0)); // mjones's
        index = value(p, "indexString");
        // Seven instances at three per page give pages of 3, 3 and 1, so page 3 holds one row.
        p.post(REPORT + "history.do", "objId", "9100", "filter", "all", "indexString", index, "sortOrder", "SI_OWNER DESC", "pageNum", "3");
        assertEquals(1, instances(p).size());
        assertTrue(p.body, p.body.contains("<b id=\"page\">3</b>"));
    }

    private static String value(Portal p, String field) {
        // Takes the first field with that name, with a value free of quotes.
        Matcher m = Pattern.compile("name=\"" + field + "\" value=\"([^\"]*)\"").matcher(p.body);
        assertTrue(p.body, m.find());
        return m.group(1);
    }

    @Test
    public void historyFiltersBySomeonesRightsOwnInstancesAndDays() throws Exception {
        // without the right to see the whole history (21), only finished instances
        assertEquals(Arrays.asList("9110", "9111", "9112", "9120"), sorted(instances(Portal.as("Guest", "").get(REPORT + "history.do?objId=9100"))));
        Portal p = Portal.as("jsmith", "Smith123").get(REPORT + "history.do?objId=9100&onlyUserInstances=true");
        // onlyUserInstances keeps only the signed-in user's instances.
        assertEquals(Arrays.asList("9111", "9112", "9114"), sorted(instances(p)));
        // useSearch with a begin and an end date keeps the instances inside that range.
        p.get(REPORT + "history.do?objId=9100&useSearch=true&beginCal.date=2026.01.01&endCal.date=2026.01.31");
        assertEquals(Arrays.asList("9110"), instances(p));
    }

    @Test
    public void historyRefusesAnOrderThatIsNoListOfProperties() throws Exception {
        Portal p = Portal.as("Administrator", "Admin123").get(REPORT + "history.do?objId=9100");
        // A sortOrder that is not a list of property names is answered with the error page.
        p.post(REPORT + "history.do", "objId", "9100", "indexString", value(p, "indexString"), "sortOrder", "SI_OWNER; DELETE");
        assertTrue(p.body, p.body.contains("id=\"errtype\""));
        // A delete with no objIds is refused in the same way.
        p.post(REPORT + "history.do", "objId", "9100", "historyAction", "delete");
        assertTrue(p.body, p.body.contains("id=\"errtype\""));
    }

    // ---- 2. an instance's status

    @Test
    public void statusShowsDestinationTimesServerPrintingAndAlertsOfASuccess() throws Exception {
        // reportName only sets the title. The status comes from the instance itself.
        Portal p = Portal.as("Administrator", "Admin123").get(REPORT + "historystatus.do?statusObjId=9111&reportName=Quarterly+sales");
        assertTrue(p.body, p.body.contains("Status: Quarterly sales<"));
        assertTrue(p.body, p.body.contains(">Success<"));
        assertTrue(p.body, p.body.contains("E-mail to [sales@localhost], subject: Quarterly sales for the quarter"));
        // The status shows both the printing state and the job server that ran the instance.
        assertTrue(p.body, p.body.contains(">Not printed<") && p.body.contains("localhost.reportjobserver"));
        assertTrue(p.body, p.body.contains(">Started<") && p.body.contains(">Ended<"));
        p.get(REPORT + "historystatus.do?statusObjId=9110");
        // The alert text of the instance is shown with its printer.
        assertTrue(p.body, p.body.contains("Printed on Office printer") && p.body.contains("Sales fell below the target."));
    }

    @Test
    public void statusShowsTheErrorOfAFailureAndTheRecurrenceEventsAndServerGroupOfAPendingInstance() throws Exception {
        Portal p = Portal.as("Administrator", "Admin123").get(REPORT + "historystatus.do?statusObjId=9112");
        assertTrue(p.body, p.body.contains(">Failed<") && p.body.contains("The database salesdb could not be reached."));
        // The FTP destination is shown with its file, directory and host.
        assertTrue(p.body, p.body.contains("File Quarterly sales.rpt in /out on the FTP server files.localhost"));
        p.get(REPORT + "historystatus.do?statusObjId=9113");
        // A pending instance shows whether it runs once, whether it waits for events, and its
        // server-group rule.
        assertTrue(p.body, p.body.contains(">Pending<") && p.body.contains(">Once<") && p.body.contains(">Waits for events<")
                && p.body.contains(">Runs preferably on a server of its server group<"));
        // an interval of exactly 24 hours stays in hours
        p.get(REPORT + "historystatus.do?statusObjId=9114");
        assertTrue(p.body, p.body.contains(">Recurring<") && p.body.contains("Every 0 days 24 hours 0 minutes")
                && p.body.contains("File sales.rpt in /var/reports"));
    }

    // ---- 3. viewing

    @Test
    public void aReportOpensInThePreferredViewerInTheCopyOfTheUsersLanguage() throws Exception {
        // view.do answers with a script, and target gives the viewer page that the script opens.
        Portal p = Portal.as("Administrator", "Admin123").get(REPORT + "view.do?objId=9100");
        String viewer = target(p);
        // With no preference set, the viewer is number 1 and the call asks to connect.
        assertTrue(viewer, viewer.startsWith("/InfoView/plugin/crystalenterprise/report/viewDHTMLReport.jsp?objId=9100&ceVwr=1&init=connect&"));
        p.get(viewer);
        assertTrue(p.body, p.body.contains("id=\"report\">DHTML viewer 1: 9100<"));
        p = Portal.as("Administrator", "Admin123");
        // With a French locale cookie, the same request opens the French copy, 9101.
        p.cookie("infoview_userLocale", "fr_FR"); // the locale the preferences keep
        p.get(REPORT + "view.do?objId=9100");
        assertTrue(target(p), target(p).startsWith("/InfoView/plugin/crystalenterprise/report/viewDHTMLReport.jsp?objId=9101&"));
    }

    @Test
    public void theViewerIsThePreferencesUnlessTheBrowserCannotRunIt() throws Exception {
        Portal p = Portal.as("Administrator", "Admin123");
        // vwr=4 in the preferences cookie chooses a viewer served from /viewrpt.cwr instead of the
        // plugin's JSP.
        p.cookie("ePortfolio_prefs", "vwr=4");
        p.get(REPORT + "view.do?objId=9100");
        String viewer = target(p);
        assertTrue(viewer, viewer.startsWith("/viewrpt.cwr?id=9100&init=java"));
        assertTrue(p.get(viewer).body, p.body.contains("id=\"report\">java:connect: 9100<"));
        // the ActiveX viewer only in a browser that runs it; the advanced DHTML viewer as the server allows it
        assertTrue(target(p.get(REPORT + "view.do?objId=9100&ceVwr=0")), target(p).contains("ceVwr=1&"));
        assertTrue(target(p.get(REPORT + "view.do?objId=9100&ceVwr=6")), target(p).contains("ceVwr=6&"));
    }

    @Test
    public void theLastInstanceOpensAndAFormattedInstanceShowsItsFile() throws Exception {
        Portal p = Portal.as("jsmith", "Smith123").get(REPORT + "viewlast.do?objId=9111&init=connect&parentId=9100");
        // The first target is a title page, whose own target is the content.
        p.get(target(p)); // the title first, then the content
        assertEquals("/InfoView/plugin/crystalenterprise/content/viewContent.jsp?objId=9111", target(p));
        p.get(target(p));
        // The formatted instance returns its stored file, here starting with a PDF header.
        assertTrue(p.body, p.body.startsWith("%PDF-1.1 Quarterly sales, second quarter"));
    }

    @Test
    public void aGoneLastInstanceFallsBackToTheLatestSuccessfulOne() throws Exception {
        // viewlast on 9399 opens instance 9310 of parent 9300 instead.
        Portal p = Portal.as("Administrator", "Admin123").get(REPORT + "viewlast.do?objId=9399&init=connect&parentId=9300");
        assertTrue(target(p), target(p).contains("objId=9310&"));
        // view.do on the same id gives the error page, with no fallback.
        p.get(REPORT + "view.do?objId=9399");
        assertTrue(p.body, p.body.contains("id=\"errtype\""));
    }

    // ---- 4. alerts

    @Test
    public void alertsListTheSuccessfulInstancesOfAllLanguagesThatRaisedAlerts() throws Exception {
        Portal p = Portal.as("Administrator", "Admin123").get(REPORT + "alerts.do?objId=9100");
        // The alerts page lists only 9110 and 9120, in page order, across both language copies.
        assertEquals(Arrays.asList("9110", "9120"), instances(p));
        assertTrue(p.body, p.body.contains("Low sales: Sales fell below the target."));
        assertTrue(p.body, p.body.contains("id=\"folder\">Public Folders &gt; Report history &gt; Quarterly sales<"));
    }

    // ---- 5. the button bar and the report's actions

    @Test
    public void theReportPagesOfferTheButtonsAndTheActionsTheHelperGrants() throws Exception {
        Portal p = Portal.as("Administrator", "Admin123").get(REPORT + "history.do?objId=9100");
        assertTrue(p.body, p.body.contains("id=\"btn_preferences\""));
        // The actions are read from the paragraph with id actions up to its closing tag.
        String actions = p.body.substring(p.body.indexOf("<p id=\"actions\">"), p.body.indexOf("</p>", p.body.indexOf("<p id=\"actions\">")));
        // the last instance: it succeeded; alerts: the report defines some; schedule: no scheduling licence
        assertTrue(actions, actions.contains(REPORT + "viewlast.do") && actions.contains("objId=9111"));
        // The action list offers the alerts and history actions.
        assertTrue(actions, actions.contains(REPORT + "alerts.do") && actions.contains(REPORT + "history.do"));
        // No schedule action is offered.
        assertFalse(actions, actions.contains("schedule.do"));
        // rescheduling an instance: with the right to reschedule, or to reschedule one's own as owner of the report
        assertTrue(row(p, "9111"), row(p, "9111").contains("schedule.do?objId=9111"));
        p = Portal.as("jsmith", "Smith123").get(REPORT + "history.do?objId=9200");
        actions = p.body.substring(p.body.indexOf("<p id=\"actions\">"), p.body.indexOf("</p>", p.body.indexOf("<p id=\"actions\">")));
        // For this report neither viewlast nor alerts is offered.
        assertFalse(actions, actions.contains("viewlast.do") || actions.contains("alerts.do"));
        // The user may reschedule an instance of a report the user owns.
        assertTrue(row(p, "9210"), row(p, "9210").contains("class=\"reschedule\""));
        p.get(REPORT + "history.do?objId=9100");
        // On a report owned by someone else, no row offers the reschedule link.
        assertFalse(p.body, p.body.contains("class=\"reschedule\""));
    }
}

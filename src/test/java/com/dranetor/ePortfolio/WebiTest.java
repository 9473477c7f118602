/*
 * Drives the query-document pages over HTTP through a Portal client logged in as seeded users,
 * then checks the HTML that comes back and the objects the server stores. The helpers viewer,
 * element and row read the last page the Portal fetched, so each one depends on the request made
 * just before it. stored sends a raw CI_INFOOBJECTS query to the server, which lets a test see
 * what an action wrote. Some tests change the shared store by adding an instance, saving copies,
 * or pausing and deleting instances, so their checks use counts taken before the action or ids
 * picked for that test.
 */
package com.dranetor.ePortfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.server.Server;

import java.net.URI;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Query documents over HTTP: viewing a document or an instance, save as, the history and an
 * instance's status, the preferences, and the editors and scheduling that stop for want of their licence
 * flags (plugin.crystalenterprise.webi.WebiRulesTest runs the code behind those checks).
 */
public class WebiTest {
    /**
     * Base path shared by the action URLs below.
     */
    private static final String WEBI = "/InfoView/CrystalEnterprise_Webi/";

    /** The viewer page that the view action on the path shows. */
    private static Portal viewer(Portal p, String path) throws Exception {
        // This makes two requests. The first loads the action page, and workspace(path) takes from
        // it the viewer URL the page points to. The second fetches that URL, so afterwards p holds
        // the viewer page rather than the action page.
        return p.get(p.get(path).workspace(path));
    }

    private static List<PropertyBag> stored(String where) throws Exception {
        // The condition is joined after WHERE as literal query text, e.g. "SI_PARENTID=12050".
        return Server.get().query("SELECT * FROM CI_INFOOBJECTS WHERE " + where);
    }

    /** The value of the element with the id in the last page. */
    private static String element(Portal p, String id) {
        // The group captures the text from the end of the element's opening tag to the next '<'.
        // For example, id="document" ...>Store Sales< gives Store Sales. The id goes into the
        // pattern unquoted, so it must hold no regex metacharacters. An element whose first child
        // is a tag yields empty text.
        Matcher m = Pattern.compile("id=\"" + id + "\"[^>]*>([^<]*)<").matcher(p.body);
        // When the id is missing, the failure message is the page actually served.
        assertTrue(p.body, m.find());
        return m.group(1);
    }

    @Test
    public void aDocumentOpensInTheViewerAndAFormattedInstanceIsSent() throws Exception {
        Portal p = Portal.as("jsmith", "Smith123");
        p.get(WEBI + "view.do?objId=12011");
        // The action page names the document inside a script argument.
        assertTrue(p.body, p.body.contains("','Store Sales'"));
        String viewer = p.workspace(WEBI + "view.do?objId=12011");
        // The viewer URL carries the id, the kind, a storage token and ViewType=H.
        assertTrue(viewer, viewer.startsWith("/viewers/cdz_adv/viewDocument.jsp?id=12011&kind=Webi&iventrystore=widtoken&ViewType=H&"));
        p.get(viewer);
        assertEquals("Store Sales", element(p, "document"));
        assertTrue(p.body, p.body.contains("<li>Region=East</li>"));

        p.get(WEBI + "view.do?objId=12011&newWindow=true");
        // With newWindow=true, the action page wraps the viewer in an iframe instead. Its src is
        // relative and its '&' is escaped as &amp;.
        assertTrue(p.body, p.body.contains("<iframe id=\"viewer\" src=\"../../viewers/cdz_adv/viewDocument.jsp?id=12011&amp;"));

        String instance = WEBI + "viewlast.do?objId=12013&parentId=12011";
        // For this instance, the target behind the action page is the stored PDF body, served with
        // a PDF content type.
        p.get(p.get(instance).workspace(instance));
        assertEquals("application/pdf", p.header("Content-Type"));
        assertEquals("%PDF-1.1 Store Sales\n%%EOF\n", p.body);
    }

    @Test
    public void aMissingInstanceFallsBackToTheNewestSuccessfulOneOfItsDocument() throws Exception {
        Portal p = Portal.as("jsmith", "Smith123");
        String path = WEBI + "viewlast.do?objId=12999&parentId=12030";
        // Instance 12999 does not exist, and the first answer is a page that mentions titleIsSet,
        // the flag that the last request of this test passes.
        assertTrue(p.get(path).body, p.body.contains("titleIsSet"));
        // The pause comes before storing a newer instance, because the fallback picks the newest
        // successful instance.
        Thread.sleep(20);
        // Status 1 marks this instance as successful, and storing it directly makes it the newest
        // instance of document 12030.
        PropertyBag newer = new PropertyBag();
        newer.setProperty("SI_ID", 12035);
        newer.setProperty("SI_KIND", "Webi");
        newer.setProperty("SI_NAME", "Store Stock");
        newer.setProperty("SI_PARENTID", 12030);
        newer.setProperty("SI_OWNERID", 12);
        newer.setProperty("SI_INSTANCE", true);
        newer.setProperty("SI_SCHEDULE_STATUS", 1);
        Server.get().store(newer);
        // With 12999 missing, viewlast now resolves to 12035, the newest successful instance of
        // parent 12030.
        assertTrue(p.get(path).workspace(path).startsWith("/viewers/cdz_adv/viewDocument.jsp?id=12035&"));
        p.get(WEBI + "view.do?objId=12999");
        // view.do has no parent to fall back on, so the missing id gives the error page.
        assertTrue(p.body, p.body.contains("id=\"errtype\""));
        // the seed's times: 12013 ended after 12012
        assertEquals("%PDF-1.1 Store Sales\n%%EOF\n", p.get(WEBI + "viewlast.do?objId=12999&parentId=12011&titleIsSet=true").body);
    }

    @Test
    public void saveAsFillsTheDialogFromTheDocumentAndStoresTheCopyInTheChosenFolder() throws Exception {
        Portal p = Portal.as("Administrator", "Admin123");
        // The save-as link is only on the viewer page, so that page is loaded first.
        viewer(p, WEBI + "view.do?objId=12011");
        // (?s) lets .* cross lines, so the whole body collapses to the saveas href. The &amp; is
        // then unescaped so the href can be requested.
        String saveAs = p.body.replaceAll("(?s).*id=\"saveas\" href=\"([^\"]*)\".*", "$1").replace("&amp;", "&");
        p.get(saveAs);
        assertEquals(302, p.status);
        assertTrue(p.location, p.location.contains("/InfoView/common/save.do?") && p.location.endsWith("&cmd=redisplay"));
        // Location is absolute, so cutting from /InfoView turns it into a path like the others
        // given to get.
        p.get(p.location.substring(p.location.indexOf("/InfoView")));
        // The dialog is prefilled from document 12011: its name, description and keywords, with
        // its folder and category selected.
        assertTrue(p.body, p.body.contains("name=\"name\" value=\"Store Sales\""));
        assertTrue(p.body.contains("name=\"description\" value=\"Sales by store\""));
        assertTrue(p.body.contains("name=\"keywords\" value=\"stores, sales\""));
        assertTrue(p.body, p.body.contains("<option value=\"12010\" selected=\"selected\">Query Documents</option>"));
        assertTrue(p.body, p.body.contains("<option value=\"12016\" selected=\"selected\">Retail</option>"));
        String submit = p.body.replaceAll("(?s).*<form method=\"post\" action=\"([^\"]*)\".*", "$1").replace("&amp;", "&");
        // The copy goes to folder 12050 with both category fields posted empty.
        p.post(submit, "name", "Store Sales 2026", "description", "A copy", "keywords", "copy", "folderId", "12050",
                "categories", "", "personalCategories", "", "docId", "12011");
        // Folder 12050 is expected to hold only this copy, so the first match is taken as the
        // copy.
        PropertyBag copy = stored("SI_PARENTID=12050").get(0);
        assertEquals("Store Sales 2026", copy.getString("SI_NAME"));
        assertEquals("A copy", copy.getString("SI_DESCRIPTION"));
        assertEquals("CrystalEnterprise.Webi", copy.getString("SI_PROGID"));
        // The copy keeps the document's link to universe 12005.
        assertEquals("[12005]", Server.ids(copy.getPropertyBag("SI_UNIVERSE")).toString());
        // The original document still lists category 12016 after the copy is saved.
        assertEquals(12016, Server.ids(stored("SI_ID=12011").get(0).getPropertyBag("SI_CORPORATE_CATEGORIES")).get(0));
        assertFalse("a new object has no instance", p.get("/InfoView/listing/reportList.do?objId=12050").body.contains("viewlast.do"));

        // from the editor: the dialog offers refresh on open and posts back to save.do, which hands on to the editor
        p.get(WEBI + "save.do?isAppletSave=true&id=12011");
        p.get(p.location.substring(p.location.indexOf("/InfoView")));
        assertTrue(p.body, p.body.contains("name=\"refreshOnOpen\" value=\"on\" checked=\"checked\""));
        // The form action is relative, so it is resolved against the dialog's own path.
        submit = URI.create("/InfoView/common/save.do").resolve(p.body.replaceAll("(?s).*<form method=\"post\" action=\"([^\"]*)\".*", "$1")).toString();
        assertEquals(WEBI + "save.do?action=submit", submit);
        // A cancelled post stores nothing, even though it carries a name and folder.
        p.post(WEBI + "save.do?action=cancel", "name", "Not kept", "folderId", "12050", "docId", "12011");
        // The checkbox field is left out, as a browser leaves out an unchecked box, so the draft
        // is stored with refresh on open off.
        p.post(submit, "name", "Store Sales Draft", "folderId", "12050", "docId", "12011");
        assertTrue(stored("SI_NAME='Not kept'").isEmpty());
        assertFalse(stored("SI_NAME='Store Sales Draft'").get(0).getBoolean("SI_REFRESH_ON_OPEN"));
    }

    /** The row of the instance in the last history page, its cells' texts separated by "|". */
    private static String row(Portal p, int id) {
        // If the instance is not listed, indexOf returns -1 and substring throws. The slice ends
        // at the row's first </tr>.
        String row = p.body.substring(p.body.indexOf("<tr id=\"instance" + id + "\">"));
        // Every tag is stripped, and each newline with its surrounding whitespace becomes "|".
        // Cells on separate lines thus come out pipe-separated, and the newline after the opening
        // tag gives the leading "|".
        return row.substring(0, row.indexOf("</tr>")).replaceAll("<[^>]*>", "").replaceAll("\\s*\\n\\s*", "|");
    }

    @Test
    public void theHistoryListsTheInstancesAndTheStatusPageTellsOfOne() throws Exception {
        Portal p = Portal.as("Administrator", "Admin123").get(WEBI + "history.do?objId=12011");
        assertTrue(p.body, p.body.contains("History: Store Sales"));
        // The history of document 12011 is checked row by row. A query-document instance shows its
        // prompt values in one cell, separated by ';'.
        assertEquals("|2026-01-05 06:02|Store Sales|Success|jsmith|Query document|West;North;2025|Reschedule", row(p, 12012));
        // The instance name links to its view with the parent id, and the status links to the
        // status page.
        assertTrue(p.body.contains("?objId=12012&parentId=12011\">Store Sales") && p.body.contains("?statusObjId=12012\">Success</a>"));
        assertEquals("|2026-01-06 06:02|Store Sales|Success|Administrator|PDF|Reschedule", row(p, 12013));
        // Only the start of the failed instance's row is fixed.
        assertTrue(row(p, 12014), row(p, 12014).startsWith("|2026-01-07 06:01|Store Sales|Failed|"));
        assertTrue(row(p, 12015), row(p, 12015).contains("|Store Sales|Recurring|Administrator|Query document|"));
        // A posted filter of completed drops the recurring instance 12015 from the list.
        assertFalse(p.post(WEBI + "history.do", "objId", "12011", "filter", "completed").body.contains("instance12015"));
        // The same filter is applied again, this time sent from a loaded history page.
        p.get(WEBI + "history.do?objId=12011").submit(WEBI + "history.do", "filter", "completed");
        assertFalse("the filter chosen on a listed page applies", p.body.contains("instance12015"));

        p.get(WEBI + "historystatus.do?statusObjId=12015");
        // Each detail on the status page is a header cell followed by a newline, four spaces and
        // the value cell.
        assertTrue(p.body, p.body.contains("<th>Status</th>\n    <td>Recurring</td>"));
        assertTrue(p.body, p.body.contains("<th>Destination</th>\n    <td>E-mail to [stores@localhost], subject: Store sales</td>"));
        assertTrue(p.body, p.body.contains("<th>Runs</th>\n    <td>Every 3 days</td>"));
        p.get(WEBI + "historystatus.do?statusObjId=12014");
        assertTrue(p.body, p.body.contains("<th>Error</th>\n    <td>The universe connection failed.</td>"));
        assertTrue(p.body, p.body.contains("<th>Destination</th>\n    <td>Default location</td>"));
    }

    @Test
    public void checkedInstancesArePausedResumedAndDeleted() throws Exception {
        Portal p = Portal.as("Administrator", "Admin123").get(WEBI + "history.do?objId=12040");
        // Two checked instances are paused. The page that comes back is the same document's
        // history.
        p.submit(WEBI + "history.do", "historyAction", "pause", "objIds", "12041", "objIds", "12042");
        assertTrue(p.body, p.body.contains("<tr id=\"instance12041\">") && p.body.contains("History: Store Staff"));
        // Afterwards one instance of 12040 still has status 1, so the pause changed only the
        // pending instance.
        assertEquals("paused: only a pending instance", 1, stored("SI_PARENTID=12040 AND SI_SCHEDULE_STATUS=1").size());
        p.submit(WEBI + "history.do", "historyAction", "resume", "objIds", "12041");
        // Resume puts 12041 at status 9, the status that a newly scheduled instance has in
        // FullClientRulesTest.
        assertEquals(9, stored("SI_ID=12041").get(0).getInt("SI_SCHEDULE_STATUS"));
        p.submit(WEBI + "history.do", "historyAction", "delete", "objIds", "12042");
        assertFalse(p.body, p.body.contains("instance12042"));
        assertTrue(p.body, p.body.contains("History: Store Staff"));
        // Delete removes the instance from both the list and the store.
        assertTrue(stored("SI_ID=12042").isEmpty());
    }

    @Test
    public void preferencesShowWhatTheRightsAllowAndKeepTheChosenDefaultUniverse() throws Exception {
        // This user's rights allow only the HTML panel and give no drill right.
        Portal p = Portal.as("webiuser", "Webi12900");
        p.get("/InfoView/preference/tabs.do?tab=CrystalEnterprise.Webi");
        assertTrue(p.body, p.body.contains("<div id=\"webiPreferences\">"));
        assertTrue("the HTML panel is the one allowed", p.body.contains("<option value=\"H\" selected=\"selected\">HTML wizard</option>"));
        assertFalse(p.body.contains("value=\"J\""));
        assertFalse("no drill right", p.body.contains("drillSession"));
        assertTrue(p.body.contains("<option value=\"fr_FR\">French (France)</option>"));
        assertEquals("None", element(p, "defaultUniverse"));

        // The cmd=unvlist link is followed to reach the universe picker.
        p.get(p.body.replaceAll("(?s).*<a href=\"([^\"]*cmd=unvlist[^\"]*)\".*", "$1").replace("&amp;", "&"));
        String retail = p.body.substring(p.body.indexOf("<td>Retail</td><td>Sales/Europe</td>"));
        // The lazy .*? takes the first serializedPreferencesForm value after the Retail row. That
        // value carries the open preferences form through the picker.
        String serialized = retail.replaceAll("(?s).*?name=\"serializedPreferencesForm\" value=\"([^\"]*)\".*", "$1");
        // Choosing a universe posts the serialized form back, and the page then shows Retail as
        // the default.
        p.post(WEBI + "getPreferences.do", "cmd", "universe", "serializedPreferencesForm", serialized,
                "defaultunvConnection", "UnivCUID=UnvRetail12005;UnivName=retail", "defaultunvName", "Retail");
        assertEquals("Retail", element(p, "defaultUniverse"));
        // drillSession is posted even though the user has no drill right.
        p.post(WEBI + "setPreferences.do", "viewMode", "I", "reportPanel", "H", "drillSession", "new", "saveAsXLSOptimized", "N",
                "useUCL", "true", "contentLanguage", "fr_FR", "defaultunvConnection", "UnivCUID=UnvRetail12005;UnivName=retail",
                "defaultunvName", "Retail");
        assertFalse(p.body, p.body.contains("id=\"errtype\""));
        // Saving the general preferences afterwards raises no error. The next two checks show that
        // the Retail default survives that save.
        assertFalse("a later save of the general preferences", p.post("/InfoView/preference/set.do", PreferencesTest.general()).body.contains("id=\"errtype\""));
        p.get(WEBI + "getPreferences.do");
        assertEquals("Retail", element(p, "defaultUniverse"));
        assertTrue(p.body, p.body.contains("<option value=\"I\" selected=\"selected\">Interactive HTML</option>"));
        assertTrue(p.body.contains("<option value=\"fr_FR\" selected=\"selected\">French (France)</option>"));
        assertTrue(p.body.contains("name=\"saveAsXLSOptimized\" value=\"N\" checked=\"checked\""));
        PropertyBag profile = Server.get().find(12900).getPropertyBag("SI_PROFILE_STRINGS");
        // The stored setting writes the universe with ':' where the posted value has '='.
        assertTrue(profile.getString("desktopsettings"), profile.getString("desktopsettings").contains("defaultuniv=UnivCUID:UnvRetail12005;UnivName:retail"));
        assertEquals("I", profile.getString("DOCUMENT_WIViewTechno"));
        // The drill setting is absent even though it was posted, because the user lacks the right.
        assertEquals("not without the drill right", null, profile.getString("DOCUMENT_WIStartNewDrill"));
    }

    @Test
    public void theEditorsAndSchedulingStopForWantOfTheirLicenceFlags() throws Exception {
        Portal p = Portal.as("Administrator", "Admin123");
        // The count taken before the refused submit proves that no instance was added.
        int instances = stored("SI_PARENTID=12020 AND SI_INSTANCE=1").size();
        // Each refused page carries a showNoAccess( call.
        assertTrue(p.get(WEBI + "schedule.do?objId=12020").body, p.body.contains("showNoAccess("));
        assertTrue(p.post(WEBI + "submitSchedule.do", "cmd", "schedule").body, p.body.contains("showNoAccess("));
        assertEquals(instances, stored("SI_PARENTID=12020 AND SI_INSTANCE=1").size());
        assertTrue(p.get(WEBI + "create.do").body, p.body.contains("showNoAccess("));
        assertTrue(p.get(WEBI + "modify.do?objId=12011").body, p.body.contains("showNoAccess("));
    }
}

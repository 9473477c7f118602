/*
 * Drives the desktop-client actions through Portal sessions. It checks the HTML each action
 * returns and, through Server, the objects the action changes. A Portal is reused across requests:
 * each get or post replaces its body, location and headers, so every assertion reads the latest
 * response. The pause, resume, delete and scheduling checks read the store after a request, and
 * they need ids 13010 to 13030 and their instances on the server.
 */
package com.dranetor.ePortfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranetor.sdk.server.Server;

import org.junit.Test;

/**
 * Desktop-client documents over HTTP: viewing, the history with delete, pause and resume, an
 * instance's status, and the licence checks that stop creating, editing and scheduling. The code behind
 * those checks runs in plugin.crystalenterprise.FullClient.FullClientRulesTest.
 */
public class FullClientTest {
    private static final String FC = "/InfoView/CrystalEnterprise_FullClient/";
    /**
     * Start of the script call that shows the viewer in the workspace. Tests append the id and
     * what follows it, so one match pins both the viewer page and the document.
     */
    private static final String VIEWER = "showInWorkspaceWithHeaderTitle('../../viewers/cdz_adv/viewDocument.jsp?id=";

    /**
     * Reads the schedule status from the store, so pause and resume are checked beyond what the
     * page shows.
     */
    private static int status(int id) throws Exception {
        return Server.get().find(id).getInt("SI_SCHEDULE_STATUS");
    }

    /**
     * The whole call is matched, from the viewer path through the session and language parameters
     * to the title argument. Reordering or re-encoding any parameter fails this test.
     */
    @Test
    public void aDocumentOpensInTheViewerInTheWorkspace() throws Exception {
        Portal p = Portal.as("jsmith", "Smith123").get(FC + "view.do?objId=13010");
        assertTrue(p.body, p.body.contains(VIEWER + "13010&kind=FullClient&iventrystore=widtoken&ViewType=H"
                + "&entSession=CE_ENTERPRISESESSION&lang=en','Regional Sales'"));
    }

    /** The preference B opens the desktop client; newWindow shows the viewer in a page of its own. */
    @Test
    public void thePreferenceAndNewWindowChooseWhereTheDocumentOpens() throws Exception {
        Portal p = Portal.as("Administrator", "Admin123");
        // With this preference the action redirects. Location ends at the desktop opener with the
        // id, the URL-encoded name, the extension and an empty base URL.
        p.cookie("ePortfolio_otherPrefs", "DOCUMENT_DIViewTechno=B");
        p.get(FC + "view.do?objId=13010");
        assertTrue(p.location, p.location.endsWith(
                "/InfoView/plugin/crystalenterprise/FullClient/OpenZaboDocument.jsp?nDocId=13010&sDocName=Regional+Sales&sDocExt=rep&sUrlBase="));
        p = Portal.as("Administrator", "Admin123").get(FC + "view.do?objId=13010&newWindow=true");
        assertTrue(p.body, p.body.contains("<iframe id=\"viewer\" src=\"../../viewers/cdz_adv/viewDocument.jsp?id=13010&amp;kind=FullClient"));
    }

    /** A gone object with its parent opens the newest successful instance; a PDF instance is sent as it is. */
    @Test
    public void aGoneInstanceFallsBackToTheNewestSuccessAndAFormatInstanceIsStreamed() throws Exception {
        // 13999 is absent. With parentId 13010 the viewer opens 13011, the parent's newest
        // successful instance; without a parent the error page shows.
        Portal p = Portal.as("Administrator", "Admin123").get(FC + "view.do?objId=13999&parentId=13010");
        assertTrue(p.body, p.body.contains(VIEWER + "13011&"));
        p.get(FC + "view.do?objId=13999");
        assertTrue(p.body, p.body.contains("id=\"errtype\""));
        // A PDF instance comes back as the file itself, with its own content type.
        p.get(FC + "view.do?objId=13023");
        assertEquals("application/pdf", p.header("Content-Type"));
        assertEquals("%PDF stock levels", p.body);
    }

    @Test
    public void theHistoryListsTheInstancesWithStatusPromptsAndFormat() throws Exception {
        Portal p = Portal.as("Administrator", "Admin123").get(FC + "history.do?objId=13010");
        // Cuts from row 13011 to its first closing tr and folds each whitespace run into one
        // space. The expected cells then do not depend on line breaks or indentation.
        String success = p.body.substring(p.body.indexOf("id=\"instance13011\""));
        success = success.substring(0, success.indexOf("</tr>")).replaceAll("\\s+", " ");
        assertTrue(success, success.contains("<td>Success</td> <td>2026-02-02 06:05</td> <td>Regional Sales</td><td>jsmith</td> "
                + "<td>North</td><td>Desktop document</td> <td><a href=\"view.do?objId=13011\">"));
        for (String status : new String[] {"Running", "Failed", "Pending", "Recurring", "Paused"})
            assertTrue(status, p.body.contains("<td>" + status + "</td>"));
        // The completed filter keeps Failed and drops Pending.
        p.post(FC + "history.do", "objId", "13010", "filter", "completed");
        assertFalse(p.body, p.body.contains("<td>Pending</td>"));
        assertTrue(p.body.contains("<td>Failed</td>"));
        // The same filter, sent from the form of an already listed page instead of a fresh post.
        p.get(FC + "history.do?objId=13010").submit(FC + "history.do", "filter", "completed");
        assertFalse("the filter chosen on a listed page applies", p.body.contains("<td>Pending</td>"));
    }

    @Test
    public void checkedInstancesArePausedResumedAndDeleted() throws Exception {
        Portal p = Portal.as("Administrator", "Admin123").get(FC + "history.do?objId=13020");
        assertTrue(p.body, p.body.contains("<td>PDF</td>"));
        p.post(FC + "history.do", "objId", "13020", "historyAction", "pause", "objIds", "13021");
        // Pausing leaves status 8 and resuming leaves 9 in the store; after the pause the page
        // lists the instance as Paused.
        assertEquals(8, status(13021));
        assertTrue(p.body, p.body.contains("<td>Paused</td>"));
        p.post(FC + "history.do", "objId", "13020", "historyAction", "resume", "objIds", "13021");
        assertEquals(9, status(13021));
        // Delete removes 13022 from the store and its row from the refreshed list.
        p.post(FC + "history.do", "objId", "13020", "historyAction", "delete", "objIds", "13022");
        assertEquals(null, Server.get().find(13022));
        assertFalse(p.body, p.body.contains("instance13022"));
    }

    @Test
    public void anInstanceStatusShowsItsDestinationRunsAndError() throws Exception {
        Portal p = Portal.as("Administrator", "Admin123").get(FC + "historyStatus.do?statusObjId=13013");
        assertTrue(p.body, p.body.contains("<td>E-mail to [board@localhost], subject &quot;Sales for Regional Sales&quot;</td>"));
        // The newline and four spaces between th and td are part of the match, so the layout of
        // these rows matters here and in the rows below.
        assertTrue(p.body.contains("<th>Runs</th>\n    <td>Once</td>"));
        assertTrue(p.body.contains("<th>Only on a server of its group</th>"));
        p.get(FC + "historyStatus.do?statusObjId=13014");
        assertTrue(p.body, p.body.contains("<td>Recurring</td>") && p.body.contains("<td>Every 3 days</td>"));
        p.get(FC + "historyStatus.do?statusObjId=13012");
        assertTrue(p.body, p.body.contains("<th>Error</th>\n    <td>The database did not answer.</td>"));
        assertTrue(p.body.contains("<th>Server</th>\n    <td>localhost.jobserver</td>"));
    }

    /** The list offers the last instance and no create, edit or schedule: the server holds none of their licences. */
    @Test
    public void creatingEditingAndSchedulingStopAtTheirLicences() throws Exception {
        Portal p = Portal.as("Administrator", "Admin123").get("/InfoView/listing/reportList.do?objId=13001");
        // Slices the body from row 13010 to row 13020, so only 13010's offered actions are
        // checked.
        String actions = p.body.substring(p.body.indexOf("id=\"object13010\""), p.body.indexOf("id=\"object13020\""));
        assertTrue(actions, actions.contains("viewlast.do") && actions.contains("?objId=13011&amp;parentId=13010"));
        assertFalse(actions, actions.contains("modify.do") || actions.contains("schedule.do"));
        p.get(FC + "create.do");
        assertTrue(p.body, p.body.contains("showNoAccess("));
        p.get(FC + "modify.do?objId=13010");
        assertTrue(p.body, p.body.contains("showNoAccess("));
        // Counts 13030's instances before the refused schedule. An equal count afterwards shows
        // the submit created none.
        int instances = Server.get().query("SELECT SI_ID FROM CI_INFOOBJECTS WHERE SI_PARENTID=13030").size();
        p.get(FC + "schedule.do?objId=13030");
        assertTrue(p.body, p.body.contains("showNoAccess("));
        p.post(FC + "submitSchedule.do", "cmd", "schedule");
        assertTrue(p.body, p.body.contains("showNoAccess("));
        assertEquals(instances, Server.get().query("SELECT SI_ID FROM CI_INFOOBJECTS WHERE SI_PARENTID=13030").size());
    }
}

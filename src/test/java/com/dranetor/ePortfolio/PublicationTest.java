/*
 * Tests drive the publication plugin's pages as seed users, stepping through each page's commands
 * in the order a browser would, then read the stored publication or instance through Server to
 * check what was saved. The helper submit reposts the form of the page last loaded, with some
 * fields changed, so each step builds on the state the previous response left in its form. ids
 * turns a stored property bag of ids into a list, which lets whole recipient, document and profile
 * lists be compared at once.
 */
package com.dranetor.ePortfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.server.Server;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The publication plugin over HTTP: its definition (modify), history, instance status, an
 * instance's documents and recipients. Creating, scheduling, test runs and subscribing stop at their
 * licence checks (SI_ENABLE_BCAP, SI_ENABLE_SCHEDULE); plugin.crystalenterprise.publication.PublicationRulesTest
 * runs the code behind them.
 */
public class PublicationTest {
    /**
     * Every action path below is relative to this plugin root.
     */
    private static final String PLUGIN = "/InfoView/CrystalEnterprise_Publication/";

    /** Posts the page's form to the action with the given fields changed. */
    private static Portal submit(Portal p, String action, String... changed) throws Exception {
        // Because the form comes from the last response, each test loads a page before its first
        // submit. The changed fields are given as name-value pairs.
        return p.submit(PLUGIN + action, changed);
    }

    /**
     * The list is compared with Arrays.asList of Integers, so both the order and the element type
     * must match.
     */
    private static List ids(int id, String property) throws Exception {
        return Server.ids(Server.get().find(id).getPropertyBag(property));
    }

    @Test
    public void aModifiedPublicationStoresItsDocumentRecipientsProfilesAndVariables() throws Exception {
        // Before any change, the page shows the current source document and an existing recipient.
        Portal p = Portal.as("Administrator", "Admin123").get(PLUGIN + "modify.do?objId=11100");
        assertTrue(p.body, p.body.contains("Public Folders/Publishing/Quarterly sales") && p.body.contains("11001 Sales team"));
        // Each show command opens a chooser inside the same form, and the matching set command
        // that follows stores the choice in the form's state. Nothing reaches the server until
        // okPage.
        submit(p, "modify.do", "cmd", "showSelectSource", "parentId", "11000");
        assertTrue(p.body, p.body.contains("value=\"11011\">11011 Customer list"));
        submit(p, "modify.do", "cmd", "setSource", "selectedDocumentId", "11011");
        submit(p, "modify.do", "cmd", "showSelectUsers");
        // Id lists are sent with a leading comma. The empty excluded list clears any exclusions.
        submit(p, "modify.do", "cmd", "setRecipients", "selectedIncludedRecipientIds", ",13", "selectedExcludedRecipientIds", "");
        submit(p, "modify.do", "cmd", "showSelectProfiles");
        submit(p, "modify.do", "cmd", "setProfiles", "selectedProfileIds", ",11021");
        submit(p, "modify.do", "cmd", "showModifyTargets");
        // changedLocalTargets maps a profile id to its variables, here two, separated by commas.
        submit(p, "modify.do", "cmd", "setTargets", "changedLocalTargets", "11021=Area,City");
        // okPage saves the publication and answers with the script that returns to the workspace.
        submit(p, "modify.do", "cmd", "okPage", "resolutionType", "walkandmerge");
        assertTrue(p.body, p.body.contains("<script>showLastWorkspace();</script>"));

        assertEquals(Arrays.asList(11011), ids(11100, "SI_PUBLICATION_DOCUMENTS"));
        // The recipient already held is kept and the newly chosen one is appended after it.
        assertEquals(Arrays.asList(11001, 13), ids(11100, "SI_PRINCIPALS"));
        assertEquals(Arrays.asList(), ids(11100, "SI_EXCLUDED_PRINCIPALS"));
        assertEquals(Arrays.asList(11021), ids(11100, "SI_PUBLICATION_PROFILES"));
        PropertyBag targets = Server.get().find(11100).getPropertyBag("SI_PROFILE_TARGETS");
        // One target is stored for each of the two variables.
        assertEquals(2, targets.getInt("SI_TOTAL"));
        // The bag keyed "2" holds the second variable, City, tied to the profile and to the new
        // source document 11011.
        assertEquals("11021 11011 City", targets.getPropertyBag("2").getInt("SI_PROFILE_ID") + " "
                + targets.getPropertyBag("2").getInt("SI_TARGET_ID") + " " + targets.getPropertyBag("2").getString("SI_VARIABLE"));
        assertEquals(1, Server.get().find(11100).getInt("SI_TYPE"));
    }

    /** The chooser finds principals by name (a quote in it is text) and leaves out those chosen; a forged id list is refused. */
    @Test
    public void recipientsAreFoundByNameAndChosenByIdOnly() throws Exception {
        Portal p = Portal.as("Administrator", "Admin123").get(PLUGIN + "modify.do?objId=11200");
        submit(p, "modify.do", "cmd", "showSelectUsers");
        // The search text matches one user's name and not the other's.
        submit(p, "modify.do", "cmd", "searchRecipients", "searchRecipientsTextBox", "smi", "selectedIncludedRecipientIds", "");
        assertTrue(p.body, p.body.contains("<li>13 jsmith</li>") && !p.body.contains("14 mjones"));
        // A search text with a quote finds no one. The chosen recipient stays in the chosen list
        // and is not offered as available.
        submit(p, "modify.do", "cmd", "searchRecipients", "searchRecipientsTextBox", "o'n", "selectedIncludedRecipientIds", ",13");
        assertTrue(p.body, p.body.contains("<ul id=\"available\"></ul>") && p.body.contains("<li>13 jsmith</li>"));
        // An id list that holds anything besides ids is answered with the error page.
        submit(p, "modify.do", "cmd", "searchRecipients", "searchRecipientsTextBox", "", "selectedIncludedRecipientIds", ",13) OR (1=1");
        assertTrue(p.body, p.body.contains("id=\"errtype\""));
    }

    /** Two profiles that filter the same variable are flagged; the recipients without a profile value are listed. */
    @Test
    public void profilesOnOneVariableAndRecipientsWithoutAValueAreShown() throws Exception {
        Portal p = Portal.as("Administrator", "Admin123").get(PLUGIN + "modify.do?objId=11200");
        submit(p, "modify.do", "cmd", "showSelectProfiles");
        // With both profiles chosen, the page names the shared variable together with both
        // profiles that filter it.
        submit(p, "modify.do", "cmd", "searchProfiles", "searchProfilesTextBox", "", "selectedProfileIds", ",11020,11021");
        assertTrue(p.body, p.body.contains("Quarterly sales Customer.Region: Region, Sales area"));
        submit(p, "modify.do", "cmd", "setProfiles", "selectedProfileIds", ",11020");
        // With only one profile left, the duplicate flag is gone.
        assertTrue(p.body, p.body.contains("<li>11020 Region</li>") && !p.body.contains("id=\"dupGlobal\""));
        // The toggle lists the recipients that have no value for the chosen profile.
        submit(p, "modify.do", "cmd", "toggleNonProfiledUsers", "showNonProfiledUsersStr", "true");
        assertTrue(p.body, p.body.contains("<ul id=\"nonProfiledUsers\"><li>mjones</li></ul>"));
        // Without okPage nothing is saved, so the stored profiles stay empty.
        assertEquals(Arrays.asList(), ids(11200, "SI_PUBLICATION_PROFILES"));
    }

    @Test
    public void theHistoryListsTheInstancesAndPausesResumesAndDeletesTheCheckedOnes() throws Exception {
        Portal p = Portal.as("Administrator", "Admin123").get(PLUGIN + "history.do?objId=11600");
        assertTrue(p.body, p.body.contains("History: Daily pack") && p.body.contains("Recurring") && p.body.contains("Paused"));
        submit(p, "history.do", "historyAction", "pause", "objIds", "11601");
        // Pausing and resuming are checked on the stored SI_SCHEDULE_STATUS, not only on the page.
        assertEquals(8, Server.get().find(11601).getInt("SI_SCHEDULE_STATUS"));
        submit(p, "history.do", "historyAction", "resume", "objIds", "11602");
        assertEquals(9, Server.get().find(11602).getInt("SI_SCHEDULE_STATUS"));
        submit(p, "history.do", "historyAction", "delete", "objIds", "11603");
        // The delete is checked with a repository query on the id, which returns no row once the
        // object is gone.
        assertTrue(Server.get().query("SELECT SI_ID FROM CI_INFOOBJECTS WHERE SI_ID=11603").isEmpty());
        assertFalse(p.body, p.body.contains("id=\"i11603\""));
        // After the deletions, the completed filter finds no instance, and the page shows its none
        // marker.
        p.post(PLUGIN + "history.do", "objId", "11600", "filter", "completed");
        assertTrue(p.body, p.body.contains("id=\"none\""));
    }

    @Test
    public void aFilterChosenOnAListedHistoryIsApplied() throws Exception {
        Portal p = Portal.as("Administrator", "Admin123").get(PLUGIN + "history.do?objId=11500");
        assertTrue(p.body, p.body.contains("id=\"i11504\""));
        // submit reuses the listed history's form, which holds its objId, so the filter applies to
        // that publication.
        submit(p, "history.do", "filter", "completed");
        assertTrue(p.body, p.body.contains("id=\"i11501\"") && !p.body.contains("id=\"i11504\""));
    }

    /** A user subscribes to a pending instance and unsubscribes, though a group of the instance holds the user. */
    @Test
    public void aUserSubscribesAndUnsubscribes() throws Exception {
        Portal p = Portal.as("mjones", "Jones123").get(PLUGIN + "history.do?objId=11700");
        submit(p, "history.do", "historyAction", "subscribe", "objIds", "11701");
        assertTrue(p.body, p.body.contains("Subscribed"));
        // Subscribing leaves the exclusions empty.
        assertEquals(Arrays.asList(), ids(11701, "SI_EXCLUDED_PRINCIPALS"));
        submit(p, "history.do", "historyAction", "unsubscribe", "objIds", "11701");
        assertFalse(p.body, p.body.contains("Subscribed"));
        // Unsubscribing keeps the group as a recipient and excludes the user's own id instead. The
        // user stays out even though the group holds the user.
        assertEquals(Arrays.asList(11001), ids(11701, "SI_PRINCIPALS"));
        assertEquals(Arrays.asList(14), ids(11701, "SI_EXCLUDED_PRINCIPALS"));
        // Subscribing on the publication itself is refused, and its own recipients stay unchanged.
        p.get(PLUGIN + "subscribe.do?objId=11700");
        assertTrue(p.body, p.body.contains("showNoAccess("));
        assertEquals(Arrays.asList(12), ids(11700, "SI_PRINCIPALS"));
    }

    /** A run every 24 hours stays in hours. */
    @Test
    public void anInstancesStatusShowsItsDestinationsTimesRecurrenceAndError() throws Exception {
        Portal p = Portal.as("Administrator", "Admin123").get(PLUGIN + "historystatus.do?statusObjId=11501");
        // Destinations are listed in order, with the quotes of the subject escaped as HTML.
        assertTrue(p.body, p.body.contains("<li>E-mail to [%SI_EMAIL_ADDRESS%], subject &quot;Your pack&quot;</li><li>File pack.pdf in /var/packs</li>"));
        // The run time is shown as year-month-day hours:minutes.
        assertTrue(p.body, p.body.contains("2026-02-01 06:05"));
        p.get(PLUGIN + "historystatus.do?statusObjId=11504");
        assertTrue(p.body, p.body.contains("Recurring") && p.body.contains("Every 0 days 24 hours 0 minutes"));
        p.get(PLUGIN + "historystatus.do?statusObjId=11505");
        assertTrue(p.body, p.body.contains("Failed") && p.body.contains("The document could not be opened."));
    }

    @Test
    public void anInstancesDocumentsOpenThroughTheirPlugin() throws Exception {
        Portal p = Portal.as("Administrator", "Admin123").get(PLUGIN + "viewinstance.do?objId=11501");
        // A document of the instance links to the viewinstance action of its own plugin, by the
        // document's id.
        assertTrue(p.body, p.body.contains("/InfoView/CrystalEnterprise_FullClient/viewinstance.do?objId=11502\""));
        assertTrue(p.body, p.body.contains("Quarterly sales for mjones"));
    }

    @Test
    public void aPausedInstanceGetsOtherRecipientsAndAFinishedOneNone() throws Exception {
        Portal p = Portal.as("Administrator", "Admin123").get(PLUGIN + "recipients.do?objId=11506");
        submit(p, "recipients.do", "cmd", "showSelectUsers");
        // The included and excluded lists are set in one step.
        submit(p, "recipients.do", "cmd", "setRecipients", "selectedIncludedRecipientIds", ",12", "selectedExcludedRecipientIds", ",13");
        // okPage on a paused instance saves and returns to its publication's history.
        submit(p, "recipients.do", "cmd", "okPage");
        assertTrue(p.body, p.body.contains("History: Monthly pack"));
        // The existing group recipient is kept, the chosen user is appended, and the other user is
        // excluded.
        assertEquals(Arrays.asList(11001, 12), ids(11506, "SI_PRINCIPALS"));
        assertEquals(Arrays.asList(13), ids(11506, "SI_EXCLUDED_PRINCIPALS"));

        p.get(PLUGIN + "recipients.do?objId=11501");
        // On a finished instance, okPage changes nothing and shows the too-late message.
        submit(p, "recipients.do", "cmd", "okPage");
        assertTrue(p.body, p.body.contains("id=\"toolate\""));
    }

    @Test
    public void creatingSchedulingAndTestRunsEndOnTheNoAccessPageForWantOfTheirLicence() throws Exception {
        // Counts the instances under both publications before and after, so that any refused
        // action which still created an instance would fail the test.
        String instances = "SELECT SI_ID FROM CI_INFOOBJECTS WHERE SI_PARENTID IN (11200, 11300) AND SI_INSTANCE=1";
        int before = Server.get().query(instances).size();
        Portal p = Portal.as("Administrator", "Admin123");
        for (String path : new String[] {"create.do", "schedule.do?objId=11200", "testMode.do?objId=11300"}) {
            p.get(PLUGIN + path);
            assertTrue(path + p.body, p.body.contains("showNoAccess("));
        }
        // The schedule submit is refused even without an object id.
        p.post(PLUGIN + "submitSchedule.do", "cmd", "schedule");
        assertTrue(p.body, p.body.contains("showNoAccess("));
        assertEquals(before, Server.get().query(instances).size());
    }

    /** A schedule page posted after the session ended says so (the plugin's own messages). */
    @Test
    public void aSchedulePageWithoutASessionAsksToLogOnAgain() throws Exception {
        // A Portal that has not logged on gets the plugin's own session-ended message, not the
        // logon form.
        Portal p = new Portal().get(PLUGIN + "schedule.do");
        assertTrue(p.body, p.body.contains("Your session has ended"));
    }
}

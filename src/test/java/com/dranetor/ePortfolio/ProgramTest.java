package com.dranetor.ePortfolio;

import static com.dranetor.ePortfolio.plugin.crystalenterprise.report.ScheduleRulesTest.instances;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranetor.sdk.server.Server;

import org.junit.Test;

/**
 * The program plugin over HTTP: a program's instances, their status and output, its buttons. The
 * schedule pages (of programs and packages) stop at the scheduling licence check; the code behind it is run
 * by plugin.crystalenterprise.program.ProgramScheduleRulesTest and objectpackage.PackageScheduleRulesTest.
 */
public class ProgramTest {

    private static int status(int id) throws Exception {
        return Server.get().find(id).getInt("SI_SCHEDULE_STATUS");
    }

    @Test
    public void schedulingEndsOnTheNoAccessPageForWantOfItsLicence() throws Exception {
        int before = instances(10010).size() + instances(10100).size();
        Portal p = Portal.as("Administrator", "Admin123");
        for (String path : new String[] {"/InfoView/CrystalEnterprise_Program/schedule.do?objId=10010",
            "/InfoView/CrystalEnterprise_Program/submitSchedule.do?cmd=schedule",
            "/InfoView/CrystalEnterprise_ObjectPackage/schedule.do?objId=10100",
            "/InfoView/CrystalEnterprise_ObjectPackage/submitSchedule.do?cmd=schedule"}) {
            p.get(path);
            assertTrue(path + p.body, p.body.contains("showNoAccess("));
        }
        assertEquals(before, instances(10010).size() + instances(10100).size());
    }

    /** Each instance with its status and arguments; the status of all but the paused one, the output of the successful one. */
    @Test
    public void aProgramsHistoryListsItsInstancesWithTheirArguments() throws Exception {
        String body = Portal.as("Administrator", "Admin123").get("/InfoView/CrystalEnterprise_Program/history.do?objId=10010").body;
        assertTrue(body, body.contains("<h1>History: Stock export</h1>"));
        String[] rows = {"10011", "Success", "--all /data/stock", "10012", "Failed", "--all /missing", "10013", "Running", "--changed",
            "10014", "Paused", "--paused", "10015", "Pending", "--pending", "10016", "Recurring", "--daily"};
        for (int i = 0; i < rows.length; i += 3) {
            String row = body.substring(body.indexOf("id=\"instance" + rows[i] + "\""));
            row = row.substring(0, row.indexOf("</tr>"));
            assertTrue(row, row.contains(">" + rows[i + 1] + "<") && row.contains(">" + rows[i + 2] + "<"));
            assertEquals(row, !rows[i + 1].equals("Paused"), row.contains("historystatus.do?statusObjId=" + rows[i]));
            assertEquals(row, rows[i + 1].equals("Success"), row.contains("viewinstance.do?objId=" + rows[i]));
        }
    }

    @Test
    public void checkedInstancesArePausedResumedAndDeleted() throws Exception {
        Portal p = Portal.as("Administrator", "Admin123");
        String history = "/InfoView/CrystalEnterprise_Program/history.do";
        p.post(history, "objId", "10040", "historyAction", "pause", "objIds", "10041", "objIds", "10042");
        assertEquals("8 1", status(10041) + " " + status(10042)); // a finished instance is not paused
        assertTrue(p.body, p.body.contains("id=\"instance10041\""));
        p.post(history, "objId", "10040", "historyAction", "resume", "objIds", "10041");
        assertEquals(9, status(10041));
        p.post(history, "objId", "10040", "historyAction", "delete", "objIds", "10042");
        assertEquals(null, Server.get().find(10042));
        assertFalse(p.body, p.body.contains("id=\"instance10042\""));
    }

    @Test
    public void anInstancesStatusShowsItsRunAndError() throws Exception {
        Portal p = Portal.as("Administrator", "Admin123");
        String body = p.get("/InfoView/CrystalEnterprise_Program/historystatus.do?statusObjId=10012").body;
        assertTrue(body, body.contains("<h1>Instance Status: Stock export</h1>") && body.contains("Failed")
                && body.contains("The directory /missing does not exist.") && body.contains("Default location"));
        body = p.get("/InfoView/CrystalEnterprise_Program/historystatus.do?statusObjId=10016").body;
        // an interval of exactly 24 hours stays in hours
        assertTrue(body, body.contains("Recurring") && body.contains("Every 0 days 24 hours 0 minutes")
                && body.contains("Runs preferably on a server of its server group"));
    }

    /** The output of a run, with its type, from the history, as the latest instance or from an inbox; a run without output is an error. */
    @Test
    public void anInstancesOutputIsShownWithItsType() throws Exception {
        Portal p = Portal.as("Administrator", "Admin123");
        for (String action : new String[] {"viewinstance", "viewlast", "inbox-view"}) {
            p.get("/InfoView/CrystalEnterprise_Program/" + action + ".do?objId=10011");
            assertEquals("1200 items exported", p.body);
            assertTrue(p.header("Content-Type"), p.header("Content-Type").startsWith("text/plain"));
        }
        p.get("/InfoView/CrystalEnterprise_Program/viewinstance.do?objId=10015");
        assertTrue(p.body, p.body.contains("id=\"errtype\""));
    }

    @Test
    public void programAndPackagePagesHaveTheMainButtons() throws Exception {
        Portal p = Portal.as("Administrator", "Admin123").get("/InfoView/CrystalEnterprise_Program/history.do?objId=10010");
        for (String plugin : new String[] {"Program", "ObjectPackage"}) {
            p.get("/InfoView/CrystalEnterprise_" + plugin + "/buttons.do");
            assertTrue(p.body, p.body.contains("id=\"btn_categories\"") && p.body.contains("id=\"btn_logoff\""));
        }
    }

    /**
     * Who sees what: without the schedule right (21) only finished instances; "only mine" the user's own; the
     * reschedule link on the user's own instances only (the owner's right on the program), unless the user may
     * reschedule any (right 75).
     */
    @Test
    public void theHistoryShowsAndOffersWhatTheUsersRightsAllow() throws Exception {
        String body = Portal.as("Guest", "").get("/InfoView/CrystalEnterprise_Program/history.do?objId=10010").body;
        assertTrue(body, body.contains("id=\"instance10011\"") && body.contains("id=\"instance10012\""));
        assertFalse(body, body.contains("id=\"instance10013\"") || body.contains("id=\"instance10016\""));
        Portal smith = Portal.as("jsmith", "Smith123");
        body = smith.get("/InfoView/CrystalEnterprise_Program/history.do?objId=10010").body;
        assertTrue(body, body.contains("schedule.do?objId=10015") && body.contains("id=\"instance10011\""));
        assertFalse(body, body.contains("schedule.do?objId=10011"));
        body = smith.get("/InfoView/CrystalEnterprise_Program/history.do?objId=10010&onlyUserInstances=true").body;
        assertTrue(body, body.contains("id=\"instance10014\"") && body.contains("id=\"instance10015\""));
        assertFalse(body, body.contains("id=\"instance10011\""));
    }
}

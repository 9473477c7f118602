package com.dranetor.ePortfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranetor.sdk.server.Server;

import org.junit.Test;

/**
 * Issue 8: report scheduling over HTTP. The schedule page and its submit stop at the scheduling
 * licence check (SI_ENABLE_SCHEDULE), which the server never passes; the code behind it is run by
 * plugin.crystalenterprise.report.ScheduleRulesTest.
 */
public class ScheduleTest {

    @Test
    public void schedulingEndsOnTheNoAccessPageForWantOfItsLicence() throws Exception {
        int instances = Server.get().query("SELECT SI_ID FROM CI_INFOOBJECTS WHERE SI_PARENTID=8100 AND SI_INSTANCE=1").size();
        Portal p = Portal.as("Administrator", "Admin123").get("/InfoView/CrystalEnterprise_Report/schedule.do?objId=8100");
        assertTrue(p.body, p.body.contains("showNoAccess("));
        p.post("/InfoView/CrystalEnterprise_Report/submitSchedule.do", "cmd", "schedule", "runtimeType", "-1");
        assertTrue(p.body, p.body.contains("showNoAccess("));
        assertEquals(instances, Server.get().query("SELECT SI_ID FROM CI_INFOOBJECTS WHERE SI_PARENTID=8100 AND SI_INSTANCE=1").size());
    }

    @Test
    public void theParametersOfNoScheduledReportAreAnError() throws Exception {
        Portal p = Portal.as("Administrator", "Admin123").get("/InfoView/main/main.do");
        p.get("/InfoView/CrystalEnterprise_Report/scheduleParam.do");
        assertTrue(p.body, p.body.contains("id=\"errtype\""));
    }
}

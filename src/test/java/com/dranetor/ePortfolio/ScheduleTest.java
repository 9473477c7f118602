package com.dranetor.ePortfolio;

import static com.dranetor.ePortfolio.plugin.crystalenterprise.report.ScheduleRulesTest.instances;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Report scheduling over HTTP. The schedule page and its submit stop at the scheduling
 * licence check (SI_ENABLE_SCHEDULE), which the server never passes; the code behind it is run by
 * plugin.crystalenterprise.report.ScheduleRulesTest.
 */
public class ScheduleTest {

    @Test
    public void schedulingEndsOnTheNoAccessPageForWantOfItsLicence() throws Exception {
        int before = instances(8100).size();
        Portal p = Portal.as("Administrator", "Admin123").get("/InfoView/CrystalEnterprise_Report/schedule.do?objId=8100");
        assertTrue(p.body, p.body.contains("showNoAccess("));
        p.post("/InfoView/CrystalEnterprise_Report/submitSchedule.do", "cmd", "schedule", "runtimeType", "-1");
        assertTrue(p.body, p.body.contains("showNoAccess("));
        assertEquals(before, instances(8100).size());
    }

    @Test
    public void theParametersOfNoScheduledReportAreAnError() throws Exception {
        Portal p = Portal.as("Administrator", "Admin123").get("/InfoView/main/main.do");
        p.get("/InfoView/CrystalEnterprise_Report/scheduleParam.do");
        assertTrue(p.body, p.body.contains("id=\"errtype\""));
    }
}

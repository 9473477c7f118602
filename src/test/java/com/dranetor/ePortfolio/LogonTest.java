/*
 * Requests the logon page and posts credentials through new Portal objects created without a user.
 * It checks the prefilled form, the failure message, the absent CE_LogonToken cookie and the error
 * page.
 */
package com.dranetor.ePortfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The logon page, logging on, and the error page of any failing action. */
public class LogonTest {

    @Test
    public void logonPageOffersTheFieldsPrefilledFromTheLastLogonCookies() throws Exception {
        Portal p = new Portal();
        // The last-logon cookies fill the form. The user name is URL-decoded, so j%20smith becomes
        // j smith.
        p.cookie("CE_LastUser", "j%20smith");
        p.cookie("CE_LastAps", "localhost");
        p.cookie("CE_LastAuthType", "secEnterprise");
        p.get("/InfoView/logon.do");
        assertEquals(200, p.status);
        assertTrue(p.body, p.body.contains("name=\"username\" value=\"j smith\""));
        assertTrue(p.body, p.body.contains("name=\"password\""));
        assertTrue(p.body, p.body.contains("name=\"cms\" value=\"localhost\""));
        assertTrue(p.body, p.body.contains("<option value=\"secEnterprise\" selected=\"selected\">"));
    }

    @Test
    public void logonPageHoldsTheLogonButtonSet() throws Exception {
        Portal p = new Portal().get("/InfoView/logon.do");
        // Both buttons are matched as whole list items, including link targets and frames.
        assertTrue(p.body, p.body.contains("<li id=\"btn_logon\"><a href=\"/InfoView/logon.do\" target=\"_top\">Log On</a></li>"));
        assertTrue(p.body, p.body.contains("<li id=\"btn_help\"><a href=\"/InfoView/help/help.do\" target=\"help\">Help</a></li>"));
    }

    @Test
    public void wrongPasswordShowsTheLogonPageWithTheFailure() throws Exception {
        // The logon fails: the form is shown again with the message, and the token cookie reads
        // back as null.
        Portal p = new Portal().post("/InfoView/logon.do", "username", "jsmith", "password", "wrong",
                "cms", "localhost", "authType", "secEnterprise", "isFromLogonPage", "true");
        assertTrue(p.body, p.body.contains("Logon failed: Enterprise authentication could not log you on"));
        assertTrue(p.body, p.body.contains("name=\"username\""));
        assertNull(p.cookie("CE_LogonToken"));
    }

    @Test
    public void rightPasswordEndsOnTheNoAccessPageForWantOfAPortalLicence() throws Exception {
        // The server accepts these credentials, yet the portal licence check still refuses, as the
        // noaccess marker shows.
        Portal p = new Portal().post("/InfoView/logon.do", "username", "jsmith", "password", "Smith123",
                "cms", "localhost", "authType", "secEnterprise", "isFromLogonPage", "true");
        assertTrue(p.body, p.body.contains("id=\"noaccess\""));
        assertNull("no session is kept behind the licence check", p.cookie("CE_LogonToken"));
    }

    @Test
    public void scriptInTheQueryStringShowsTheErrorPage() throws Exception {
        // The query holds an encoded script tag. It is refused with an SDKException and the
        // invalid-argument message on the error page.
        Portal p = new Portal().get("/InfoView/logon.do?x=%3Cscript%3Ealert(1)%3C/script%3E");
        assertTrue(p.body, p.body.contains("id=\"errtype\">SDKException<"));
        assertTrue(p.body, p.body.contains("An error occurred: An argument has an invalid value."));
    }
}

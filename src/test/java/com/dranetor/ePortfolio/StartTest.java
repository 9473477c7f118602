/*
 * Exercises the logon entry points, log off, password change, sign-up, help and redirect actions
 * over HTTP, and checks both the returned pages and the server and session state behind them. Most
 * tests use Portal for requests and read its status, location and cookies; some reach the
 * HttpSession through Portal.session, or the server through Server and
 * CrystalEnterprise.getSessionMgr, to confirm what happened to tokens, users and disposable
 * objects. The nested Disposable adds its order to a shared list when it is disposed, which lets
 * the last test see the order in which an ended session disposes its attributes.
 */
package com.dranetor.ePortfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.CrystalEnterprise;
import com.dranetor.sdk.framework.ISessionMgr;
import com.dranetor.sdk.occamgr.internal.IDisposable;
import com.dranetor.sdk.server.Server;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.junit.Test;

/** Token entry, start from a caller, log off, password, sign up, help, redirects, session end. */
public class StartTest {
    /**
     * Exit page of the calling application; the portal redirects there with ivsAction, and with
     * ivsMsg on errors.
     */
    private static final String EXIT = "http://localhost/caller/exit.jsp";

    @Test
    public void aTokenEntersAnIdentityAwareActionAndWithoutOneTheLogonFormKeepsTheWayBack() throws Exception {
        assertTrue(Portal.as("jsmith", "Smith123").get("/InfoView/chgPwd/redirect.do").body.contains("name=\"oldPassword\""));
        // A fresh browser that carries only a logon token in the query also reaches the password
        // form.
        Portal p = new Portal().get("/InfoView/chgPwd/redirect.do?logonToken=" + Portal.token("jsmith", "Smith123"));
        assertTrue(p.body, p.body.contains("name=\"oldPassword\""));

        // With neither a session nor a token, the logon form appears, and its hidden referer field
        // keeps the requested path so logon can return there.
        p = new Portal().get("/InfoView/chgPwd/redirect.do");
        assertTrue(p.body, p.body.contains("name=\"password\""));
        assertTrue(p.body, p.body.contains("name=\"referer\" value=\"/InfoView/chgPwd/redirect.do\""));
    }

    @Test
    public void startWithAValidTokenReachesTheLicenceCheck() throws Exception {
        Portal p = new Portal().get("/InfoView/logon/start.do?ivsLogonToken=" + Portal.token("jsmith", "Smith123"));
        // A valid token gets past logon but stops at the licence check.
        assertTrue(p.body, p.body.contains("id=\"noaccess\""));
    }

    @Test
    public void startWithoutTokenOrSessionShowsTheErrorOnTheLogonPageOrAtTheExitPage() throws Exception {
        Portal p = new Portal().get("/InfoView/logon/start.do");
        assertTrue(p.body, p.body.contains("A logon token (ivsLogonToken) or an enterprise session variable"));
        assertTrue(p.body, p.body.contains("name=\"password\""));

        // The named session variable exists as a parameter but holds no enterprise session.
        p.get("/InfoView/logon/start.do?ivsEntSessionVar=nothing");
        assertTrue(p.body, p.body.contains("The session variable does not hold an enterprise session."));

        // Once an exit page is given, a bad token redirects there instead of showing the logon
        // page, with the message URL-encoded (%20 for each space).
        p.get("/InfoView/logon/start.do?ivsLogonToken=spent&ivsExitPage=" + EXIT);
        assertEquals(302, p.status);
        assertEquals(EXIT + "?ivsAction=error&ivsMsg=The%20logon%20token%20is%20not%20valid%20or%20has%20expired.", p.location);
    }

    @Test
    public void refreshGoesToTheInitialViewWithAnIdentityAndToTheLogonPageWithout() throws Exception {
        Portal p = Portal.as("jsmith", "Smith123").get("/InfoView/chgPwd/redirect.do");
        // A browser that is already logged on is sent to the initial view, so neither an error nor
        // the logon form appears.
        p.get("/InfoView/logon/start.do?refresh=true");
        assertFalse(p.body, p.body.contains("id=\"errtype\""));
        assertFalse(p.body, p.body.contains("name=\"password\""));

        p = new Portal().get("/InfoView/logon/start.do?refresh=true");
        assertTrue(p.body, p.body.contains("name=\"password\""));
    }

    @Test
    public void logoffEndsBothSessionsReleasesTheTokensAndEmptiesTheCookie() throws Exception {
        Portal p = Portal.as("jsmith", "Smith123").get("/InfoView/chgPwd/redirect.do");
        // The session and its objects are captured before logoff so the test can check afterwards
        // what became of them.
        String id = p.cookie("JSESSIONID");
        HttpSession session = Portal.session(id);
        IDisposable enterprise = (IDisposable) session.getAttribute("CE_ENTERPRISESESSION");
        String token = ((CrystalIdentity) session.getAttribute("CE_Session")).getLogonToken();

        p.get("/InfoView/logon/logoff.do");
        assertTrue(p.body, p.body.contains("id=\"logoff\""));
        // The logon token cookie is kept but emptied.
        assertEquals("", p.cookie("CE_LogonToken"));
        assertTrue(enterprise.isDisposed());
        // The HTTP session itself is gone after logoff.
        assertNull(Portal.session(id));
        try {
            // Logging on with the released token must throw; reaching fail means it was still
            // accepted.
            CrystalEnterprise.getSessionMgr().logonWithToken(token);
            fail("the identity's token is released");
        } catch (SDKException expected) {
        }
        // The next protected request asks for a logon again.
        assertTrue(p.get("/InfoView/chgPwd/redirect.do").body.contains("name=\"password\""));
    }

    @Test
    public void logoffGoesToTheExitUrlOrBackToTheCaller() throws Exception {
        // Without an exit page, exit=true redirects to the logon page.
        Portal p = new Portal().get("/InfoView/logon/logoff.do?exit=true");
        assertEquals(302, p.status);
        assertTrue(p.location, p.location.endsWith("/InfoView/logon.do"));

        // With an ivsExitPage cookie, logoff redirects to that page with ivsAction=done.
        p.cookie("ivsExitPage", EXIT);
        p.get("/InfoView/logon/logoff.do");
        assertEquals(EXIT + "?ivsAction=done", p.location);
    }

    @Test
    public void passwordChangeNeedsTheOldPasswordAndTheNextLogonTheNewOne() throws Exception {
        Portal p = Portal.as("pwuser", "Pw3001").get("/InfoView/chgPwd/redirect.do?chgPwd=true");
        // A wrong old password leaves the password unchanged and shows the form again.
        p.post("/InfoView/chgPwd/newPassword.do", "oldPassword", "wrong", "newPassword", "Pw3001new", "chgPwd", "true");
        assertTrue(p.body, p.body.contains("The password was not changed: The old password is not correct."));
        assertTrue(p.body, p.body.contains("name=\"newPassword\""));

        p.post("/InfoView/chgPwd/newPassword.do", "oldPassword", "Pw3001", "newPassword", "Pw3001new", "chgPwd", "true");
        assertTrue(p.body, p.body.contains("<script>showLastWorkspace();</script>"));
        ISessionMgr sessions = CrystalEnterprise.getSessionMgr();
        // After the change the new password logs on and the old one throws.
        assertNotNull(sessions.logon("pwuser", "Pw3001new", "localhost", "secEnterprise"));
        try {
            sessions.logon("pwuser", "Pw3001", "localhost", "secEnterprise");
            fail("the old password no longer logs on");
        } catch (SDKException expected) {
        }
        // The current password is now the new one; with a backURL, the answer is a 302 to that URL
        // instead of the workspace script.
        p.post("/InfoView/chgPwd/newPassword.do", "oldPassword", "Pw3001new", "newPassword", "Pw3001b", "chgPwd", "true",
                "backURL", "/InfoView/help/help.do");
        assertEquals(302, p.status);
        assertTrue(p.location, p.location.endsWith("/InfoView/help/help.do"));
    }

    @Test
    public void signUpCreatesTheUserAndLogsItOnForTheWholePortal() throws Exception {
        // The sign-up form comes prefilled with the CMS name.
        assertTrue(new Portal().get("/InfoView/signup/signup.do").body.contains("name=\"cms\" value=\"localhost\""));

        // A raw connection is used here so the Set-Cookie headers can be read directly; if several
        // set the token, the last one is kept.
        HttpURLConnection c = (HttpURLConnection) new URL(Portal.base() + "/InfoView/signup/signup.do").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write("fullName=Ann+New&userName=ann3&password=Ann123&cms=localhost&submitData=true".getBytes("UTF-8"));
        }
        String cookie = null;
        for (String header : c.getHeaderFields().get("Set-Cookie"))
            if (header.startsWith("CE_LogonToken="))
                cookie = header;
        // The cookie path "/" makes the browser send the token to every part of the portal.
        assertTrue(cookie, cookie.contains("Path=/;"));
        assertEquals("Ann New", Server.get().findUser("ann3").getString("SI_USERFULLNAME"));
        assertTrue("the new user is in Everyone and holds its view right", Server.get().hasRight(Server.get().findUser("ann3").getInt("SI_ID"), null, 3));
        // Sign-up creates three personal containers owned by the new user: favorites, inbox and
        // personal categories.
        assertEquals("the new user's favorites, inbox and personal categories", 3, Server.get().query("SELECT SI_ID FROM CI_INFOOBJECTS"
                + " WHERE SI_KIND IN ('FavoritesFolder', 'Inbox', 'PersonalCategory') AND SI_OWNERID=" + Server.get().findUser("ann3").getInt("SI_ID")).size());
        // The cookie value runs from after "=" to the first ";" and is URL-decoded into a token
        // that logs on as the new user.
        String token = URLDecoder.decode(cookie.substring("CE_LogonToken=".length(), cookie.indexOf(';')), "UTF-8");
        assertEquals("ann3", CrystalEnterprise.getSessionMgr().logonWithToken(token).getUserInfo().getUserName());
        assertNotNull(CrystalEnterprise.getSessionMgr().logon("ann3", "Ann123", "localhost", "secEnterprise"));
    }

    @Test
    public void aRefusedSignUpShowsItsReason() throws Exception {
        // A user name that is already taken is refused, with the reason shown.
        Portal p = new Portal().post("/InfoView/signup/signup.do", "fullName", "J", "userName", "jsmith",
                "password", "x", "cms", "localhost", "submitData", "true");
        assertTrue(p.body, p.body.contains("Sign-up failed: The user name 'jsmith' is empty or already in use."));

        // An unknown CMS makes the guest logon fail, and no user is created.
        p.post("/InfoView/signup/signup.do", "fullName", "J", "userName", "j3", "password", "x", "cms", "elsewhere",
                "submitData", "true");
        assertTrue(p.body, p.body.contains("Sign-up failed: The guest account could not log on."));
        assertNull(Server.get().findUser("j3"));
    }

    @Test
    public void helpRedirectsToTheHelpPageWithTheLanguage() throws Exception {
        Portal p = new Portal().get("/InfoView/help/help.do");
        assertEquals(302, p.status);
        // The language is lower case and the country upper case, and the country may be empty.
        assertTrue(p.location, p.location.matches(".*/help/helpredir\\.jsp\\?guide=user&lang=[a-z]+&country=[A-Z]*"));
        // Follows the redirect by stripping the base URL back to a path.
        p.get(p.location.substring(Portal.base().length()));
        assertTrue(p.body, p.body.contains("<p id=\"guide\">user ("));
    }

    @Test
    public void redirectPointsGoToTheErrorPageOrTheLogonPage() throws Exception {
        assertTrue(new Portal().get("/InfoView/error/redirect.do").body.contains("<h1>Error</h1>"));
        assertTrue(new Portal().get("/InfoView/logon/redirect.do").body.contains("name=\"password\""));
    }

    @Test
    public void anEndedSessionDisposesItsAttributesInTheirOrder() throws Exception {
        Portal p = Portal.as("jsmith", "Smith123").get("/InfoView/chgPwd/redirect.do");
        HttpSession session = Portal.session(p.cookie("JSESSIONID"));
        IDisposable enterprise = (IDisposable) session.getAttribute("CE_ENTERPRISESESSION");
        List<Integer> disposed = new ArrayList<>();
        // The later-ordered attribute is added first, so the expected [-5, 5] shows that disposal
        // follows getOrder ascending and not the order the attributes were added.
        session.setAttribute("late", new Disposable(5, disposed));
        session.setAttribute("early", new Disposable(-5, disposed));

        session.invalidate();
        assertEquals(Arrays.asList(-5, 5), disposed);
        assertTrue(enterprise.isDisposed());
    }

    /**
     * isDisposed looks up its order in the shared list, so instances sharing one list are told
     * apart only by distinct orders.
     */
    private static class Disposable implements IDisposable {
        private final int m_order;
        private final List<Integer> m_disposed;

        Disposable(int order, List<Integer> disposed) {
            m_order = order;
            m_disposed = disposed;
        }

        public int getOrder() {
            return m_order;
        }

        /**
         * The distributable flag is ignored; only the order is recorded.
         */
        public void dispose(boolean distributable) {
            m_disposed.add(m_order);
        }

        public boolean isDisposed() {
            return m_disposed.contains(m_order);
        }
    }
}

/*
 * Drives the object package pages through Portal sessions logged on as Administrator and checks
 * the HTML that comes back, for a package and for one of its instances. row cuts one table row out
 * of a page by its id attribute, and href pulls a link out of that row by its class. Later
 * requests therefore follow the links the page itself offers rather than built paths. The last
 * test also reads the stored schedule status through Server after a pause posted on the history
 * page.
 */
package com.dranetor.ePortfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranetor.sdk.server.Server;

import org.junit.Test;

/** An object package's components and instances over HTTP (its scheduling: ProgramTest). */
public class ObjectPackageTest {

    /**
     * Takes the text from the element with exactly that id up to the first </tr> after it. The
     * closing quote in the search keeps component1011 from matching component10110. A missing id
     * makes indexOf return -1 and substring throw, which fails the test.
     */
    private static String row(String body, String id) {
        String row = body.substring(body.indexOf("id=\"" + id + "\""));
        return row.substring(0, row.indexOf("</tr>"));
    }

    private static String href(String row, String linkClass) {
        // The 15 skipped characters are class=" (7) and " href=" (8) around the class name, so for
        // class view the link starts 19 characters after the match.
        String link = row.substring(row.indexOf("class=\"" + linkClass + "\" href=\"") + linkClass.length() + 15);
        // The link is read from HTML, so &amp; is turned back into & before it is requested.
        return link.substring(0, link.indexOf('"')).replace("&amp;", "&");
    }

    /** Each component with the view its plugin offers for it: a report is viewed, a program is not. */
    @Test
    public void aPackagesComponentsAreListedWithTheirViewLinks() throws Exception {
        Portal p = Portal.as("Administrator", "Admin123");
        String body = p.get("/InfoView/CrystalEnterprise_ObjectPackage/view.do?objId=10100").body;
        assertTrue(body, body.contains("<h1>Month end</h1>"));
        // The program component's row carries no link at all, unlike the report's row.
        assertFalse(body, row(body, "component10111").contains("href"));
        // The view link is relative to the plugin's pages; dropping its ../.. leaves the path that
        // get appends to the base URL.
        p.get(href(row(body, "component10110"), "view").replace("../..", ""));
        assertTrue(p.body, p.body.contains("viewDHTMLReport.jsp?objId=10110"));
    }

    /** A package instance's component instances, with status, format and parameters; each one's output and status open from there. */
    @Test
    public void aPackageInstancesComponentsOpenTheirOutputAndStatus() throws Exception {
        Portal p = Portal.as("Administrator", "Admin123");
        String body = p.get("/InfoView/CrystalEnterprise_ObjectPackage/view.do?objId=10120").body;
        assertTrue(body, body.contains("href=\"history.do?objId=10100\""));
        String report = row(body, "component10121");
        assertTrue(report, report.contains(">Success<") && report.contains(">Report<") && report.contains(">(no parameters)<"));
        p.get(href(report, "view").replace("../..", ""));
        assertTrue(p.body, p.body.contains("viewDHTMLReport.jsp?objId=10121"));
        p.get(href(report, "status"));
        assertTrue(p.body, p.body.contains("Status: Month sales") && p.body.contains(">Success<"));
        String program = row(body, "component10122");
        p.get(href(program, "view").replace("../..", ""));
        // A program instance's view answers with its output as the whole body, not as a page.
        assertEquals("February closed", p.body);
        p.get(href(program, "status"));
        assertTrue(p.body, p.body.contains("<h1>Instance Status: Month export</h1>") && p.body.contains("Success"));
        assertTrue(p.body, p.body.contains("href=\"/InfoView/CrystalEnterprise_ObjectPackage/view.do?objId=10120\""));
        // Reaching the instance page by POST instead of GET must still give its status page the
        // same link back to the instance.
        p.post("/InfoView/CrystalEnterprise_ObjectPackage/view.do", "objId", "10120");
        p.get(href(row(p.body, "component10122"), "status"));
        assertTrue(p.body, p.body.contains("href=\"/InfoView/CrystalEnterprise_ObjectPackage/view.do?objId=10120\""));
    }

    /**
     * A package's history lists its instances with links and statuses, and the status page of each
     * shows its failure or its recurrence. A pause posted from the history changes both the stored
     * schedule status and the one listed on the page it returns.
     */
    @Test
    public void aPackagesHistoryAndAnInstancesStatus() throws Exception {
        Portal p = Portal.as("Administrator", "Admin123");
        String body = p.get("/InfoView/CrystalEnterprise_ObjectPackage/history.do?objId=10100").body;
        assertTrue(body, body.contains("<h1>History: Month end</h1>") && row(body, "instance10120").contains("href=\"view.do?objId=10120\""));
        assertTrue(body, row(body, "instance10123").contains(">Failed<"));
        body = p.get("/InfoView/CrystalEnterprise_ObjectPackage/historystatus.do?statusObjId=10123").body;
        // The newline and four spaces must match the status page's markup exactly, or the check
        // fails even when the value is right.
        assertTrue(body, body.contains("Fails when a component fails</th>\n    <td>No") && body.contains("The component Month export failed."));
        body = p.get("/InfoView/CrystalEnterprise_ObjectPackage/historystatus.do?statusObjId=10124").body;
        assertTrue(body, body.contains("Recurring") && body.contains("Every 1 days 12 hours 30 minutes"));
        p.post("/InfoView/CrystalEnterprise_ObjectPackage/history.do", "objId", "10100", "historyAction", "pause", "objIds", "10124");
        assertEquals(8, Server.get().find(10124).getInt("SI_SCHEDULE_STATUS"));
        assertTrue(p.body, row(p.body, "instance10124").contains(">Paused<"));
    }
}

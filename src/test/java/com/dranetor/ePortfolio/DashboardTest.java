/*
 * End-to-end tests of personal dashboards, corporate and personal dashboard pages, and analytics,
 * run through Portal browsers. A dashboard is opened for editing with modify.do, which puts its
 * layout, the workspace, in the session. Layout calls, built as XML by call() and string(), are
 * then posted either to dorequest.do, which answers with a short response document, or with the
 * page to view.do, which answers with the page drawn again. workspace() reads the session's layout
 * directly, and stored() reads the saved object, so tests can tell an edited workspace from a
 * saved dashboard.
 */
package com.dranetor.ePortfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.server.Server;

import java.net.URLEncoder;
import java.util.List;

import org.junit.Test;

/** Personal dashboards, corporate and personal dashboard pages, analytics. */
public class DashboardTest {
    /**
     * The path prefix shared by all the personal dashboard actions.
     */
    private static final String MIV = "/InfoView/CrystalEnterprise_MyInfoView/";
    /**
     * With width and height given, modify.do shows the dashboard; without them it first redirects
     * to a page that measures the window.
     */
    private static final String SIZE = "&width=1000&height=800";
    /**
     * The project number of My Dashboard: Integer.MIN_VALUE written as text, "-2147483648".
     */
    private static final String MY_DASHBOARD = "" + Integer.MIN_VALUE;

    /** One editing call: <request><methodCall><method/><params/></methodCall></request>. */
    private static String call(String method, String... params) {
        // Parameters are inserted as given, so each must already be typed XML, such as string() or
        // "<int>70</int>"; call("editMode") gives a request whose params element is empty.
        StringBuilder call = new StringBuilder("<request><methodCall><method>" + method + "</method><params>");
        for (String param : params)
            call.append("<param>").append(param).append("</param>");
        return call.append("</params></methodCall></request>").toString();
    }

    private static String string(String value) {
        return "<string>" + value + "</string>";
    }

    /** A browser that has opened the dashboard for editing (its workspace is in the session). */
    private static Portal edit(String user, String password, int id) throws Exception {
        // Portal.as signs on in a new session, so each edit starts from the stored dashboard, not
        // from an earlier test's workspace.
        Portal p = Portal.as(user, password).get(MIV + "modify.do?objId=" + id + SIZE);
        assertEquals(p.body, 200, p.status);
        return p;
    }

    private static Portal edit(int id) throws Exception {
        return edit("jsmith", "Smith123", id);
    }

    /** The layout the browser's session holds for the workspace. */
    private static String workspace(Portal p, int project) throws Exception {
        // The workspace is read from the server-side session found by the browser's JSESSIONID,
        // under CDDashboard followed by the project number.
        return (String) Portal.session(p.cookie("JSESSIONID")).getAttribute("CDDashboard" + project + "XML");
    }

    /** Calls posted with the page, as its forms do. */
    private static Portal page(Portal p, int project, String call) throws Exception {
        // Posting to view.do with requestmethod=post runs the call and draws the page again, so
        // the body is HTML.
        return p.post(MIV + "view.do", "project", "" + project, "width", "1000", "height", "800", "requestmethod", "post", "call", call);
    }

    private static List<PropertyBag> stored(String where) throws Exception {
        return Server.get().query("SELECT * FROM CI_INFOOBJECTS WHERE " + where);
    }

    @Test
    public void aDashboardShowsItsPartsForEditingOrOnlyForViewing() throws Exception {
        Portal p = Portal.as("jsmith", "Smith123").get(MIV + "modify.do?objId=14001");
        // Without a size, modify.do redirects to resize.jsp, carrying the original action
        // URL-encoded as mainURL.
        assertTrue(p.location, p.location.endsWith("/myinfoview/resize.jsp?mainURL=%2FInfoView%2FCrystalEnterprise_MyInfoView%2Fmodify.do%3FobjId%3D14001"));
        p.get(p.location.substring(p.location.indexOf("/InfoView/")));
        // The resize page links back to the action with a size of 1024 by 768.
        assertTrue(p.body, p.body.contains("href=\"/InfoView/CrystalEnterprise_MyInfoView/modify.do?objId=14001&amp;width=1024&amp;height=768\""));

        p.get(MIV + "modify.do?objId=14001" + SIZE);
        assertTrue(p.body, p.body.contains("<h1 id=\"dashboard-name\">Sales Overview</h1>"));
        assertTrue("the report part shows its last instance", p.body.contains(
                "src=\"../../opendoc/openDocument.jsp?bOpendocCallback=false&amp;sReportMode=page&amp;sViewer=html"));
        // The report part opens object 14011 through the document viewer, in the dashboard and
        // from the cache.
        assertTrue(p.body, p.body.contains("&amp;sKind=CrystalReport&amp;iDocID=14011&amp;inDashboard=true&amp;useCache=true\""));
        assertTrue(p.body, p.body.contains("<a target=\"_blank\" href=\"http://www.example.com/\">Example site</a>"));
        assertTrue(p.body, p.body.contains("<method>saveDash</method>"));
        // In edit mode the page carries the editing calls, with the first pane id p14001a as the
        // splitPane argument.
        assertTrue(p.body, p.body.contains("<method>splitPane</method><params><param><string>p14001a</string>"));

        p.get(MIV + "view.do?objId=14001" + SIZE);
        // view.do shows the same dashboard with no save or layout calls, only the call that
        // switches to editing.
        assertFalse(p.body, p.body.contains("saveDash") || p.body.contains("splitPane"));
        assertTrue(p.body, p.body.contains("<method>editMode</method>"));
        page(p, 14001, call("editMode"));
        assertTrue(p.body, p.body.contains("<method>saveDash</method>"));
    }

    @Test
    public void aLayoutCallChangesTheWorkspaceAndTheReplySaysItIsModified() throws Exception {
        Portal p = edit(14002);
        p.post(MIV + "dorequest.do", "project", "14002", "call", call("splitPane", string("p14002a"), string("vertical")));
        // dorequest.do answers with an XML response whose dashboard-modified flag says the
        // workspace differs from what is stored.
        assertEquals("<response><text></text><dashboard-modified>true</dashboard-modified></response>", p.body);
        String layout = workspace(p, 14002);
        assertTrue(layout, layout.contains("<pane height=\"100\" id=\"p14002a\" width=\"25\">"));
        // Splitting makes a row into pieces, one more than the matches, so 3 here means the split
        // added one pane to the two already there.
        assertEquals(layout, 3, layout.split("<pane ").length - 1);
        assertTrue(p.get(MIV + "view.do?project=14002" + SIZE).body, p.body.contains("id=\"modified\""));
        // The call changed only the session's workspace; the stored layout still has its two
        // panes.
        assertEquals("the stored dashboard is unchanged", 2, stored("SI_ID=14002").get(0).getString("SI_LAYOUT_XML").split("<pane ").length - 1);
    }

    @Test
    public void deletingAPartGrowsItsNeighbourAndResizingShrinksIt() throws Exception {
        Portal p = edit(14002);
        // Resizing pane a to 70 leaves 100 - 70 = 30 to its neighbour b.
        p.post(MIV + "dorequest.do", "project", "14002", "call", call("resize_pane", string("p14002a"), "<int>70</int>", string("vert")));
        String layout = workspace(p, 14002);
        assertTrue(layout, layout.contains("id=\"p14002a\" width=\"70\"") && layout.contains("id=\"p14002b\" width=\"30\""));

        // deletePart takes the content id (c), and its pane (p) goes with it.
        p.post(MIV + "dorequest.do", "project", "14002", "call", call("deletePart", string("c14002b")));
        layout = workspace(p, 14002);
        assertFalse(layout, layout.contains("p14002b"));
        // Pane a takes the deleted pane's width back, growing from 70 to 100.
        assertTrue(layout, layout.contains("id=\"p14002a\" width=\"100\""));
    }

    @Test
    public void aTemplateReplacesTheLayoutAndMaximisingShowsOnePart() throws Exception {
        Portal p = edit(14002);
        // Template 2 replaces the whole layout: three parts are drawn, and the old pane ids are
        // gone.
        page(p, 14002, call("set_layout", "<int>2</int>"));
        assertEquals(p.body, 3, p.body.split("class=\"part\"").length - 1);
        assertFalse(p.body, p.body.contains("p14002a"));

        // A new session starts again from the stored layout, not the template just applied.
        p = edit(14002);
        page(p, 14002, call("maximisePart", string("c14002b")));
        assertTrue(p.body, p.body.contains("id=\"c14002b\"") && !p.body.contains("id=\"c14002a\""));
        // Maximising changes only what is shown, so the workspace is not marked modified.
        assertFalse("only the view changed", p.body.contains("id=\"modified\""));
        page(p, 14002, call("restorePart"));
        assertTrue(p.body, p.body.contains("id=\"c14002a\"") && p.body.contains("id=\"c14002b\""));
    }

    @Test
    public void partPropertiesSetWhatAPartShows() throws Exception {
        Portal p = edit(14002);
        // The src value names an action, an object id and a kind, in the same form as the values
        // the properties tree offers; the ampersands are escaped as &amp; for XML.
        page(p, 14002, call("put_properties",
                "<xml><content id=\"c14002a\" src=\"&amp;&amp;view,14010,CrystalReport\"><header title=\"Sales\"/></content></xml>"));
        assertTrue(p.body, p.body.contains("<h2>Sales</h2>"));
        // Showing report 14010 opens instance 14011, as the report part of dashboard 14001 does.
        assertTrue(p.body, p.body.contains("&amp;sKind=CrystalReport&amp;iDocID=14011&amp;"));
        assertTrue(p.body, p.body.contains("id=\"modified\""));
    }

    @Test
    public void callsNeedAnEditedWorkspace() throws Exception {
        Portal p = Portal.as("jsmith", "Smith123").get(MIV + "view.do?objId=14002" + SIZE);
        p.post(MIV + "dorequest.do", "project", "14002", "call", call("deletePart", string("c14002a")));
        // A workspace opened with view.do refuses layout calls, and the error's class name shows
        // in the reply.
        assertTrue("a view-only workspace refuses", p.body.contains("java.lang.UnsupportedOperationException"));
        assertTrue(workspace(p, 14002).contains("c14002a"));

        p.post(MIV + "dorequest.do", "project", "14003", "call", call("saveDash"));
        // With no workspace for the project in the session, the call redirects to opening the
        // dashboard for editing.
        assertTrue("no workspace: the dashboard is opened again", p.location.endsWith(MIV + "modify.do?objId=14003"));
        p.post(MIV + "dorequest.do", "project", MY_DASHBOARD, "call", call("saveDash"));
        // For the My Dashboard project there is no object id, so the redirect opens object 0 with
        // myDashboard=true.
        assertTrue(p.location, p.location.endsWith(MIV + "modify.do?objId=0&myDashboard=true"));
    }

    @Test
    public void savingADashboardCommitsItsLayout() throws Exception {
        Portal p = edit(14003);
        // One request may hold several methodCalls, which run in order, so the split is in the
        // layout that saveDash commits.
        p.post(MIV + "dorequest.do", "project", "14003", "call", "<request><methodCall><method>splitPane</method><params><param>"
                + string("p14003") + "</param><param>" + string("horizontal") + "</param></params></methodCall>"
                + "<methodCall><method>saveDash</method></methodCall></request>");
        // After saving, the workspace matches what is stored, so the reply says it is not
        // modified.
        assertTrue(p.body, p.body.contains("<dashboard-modified>false</dashboard-modified>"));
        String stored = stored("SI_ID=14003").get(0).getString("SI_LAYOUT_XML");
        assertTrue(stored, stored.contains("<panes height=\"100\" id=\"") && stored.contains("split=\"horizontal\""));
        // The horizontal split halves the single pane's height, from 100 to 50.
        assertTrue(stored, stored.contains("<pane height=\"50\" id=\"p14003\" width=\"100\">"));
    }

    @Test
    public void saveAsIsRefusedWithoutTheDashboardManagerLicence() throws Exception {
        Portal p = edit(14001);
        // The edit page offers no save-as link, and fetching saveas.do directly shows the
        // no-access page and stores nothing.
        assertFalse("no licence, no save-as", p.body.contains("saveas.do"));
        p.get(MIV + "saveas.do?project=14001");
        assertTrue(p.body, p.body.contains("showNoAccess('../..')"));
        assertTrue(stored("SI_KIND='MyInfoView' AND SI_NAME='New Dashboard'").isEmpty());
    }

    @Test
    public void myDashboardIsSavedInTheFavoritesAndSavedThereAgain() throws Exception {
        Portal p = edit("dashboarder", "Dash14300", 0);
        assertTrue(p.body, p.body.contains("<h1 id=\"dashboard-name\">Untitled Dashboard</h1>"));
        // A new dashboard (object 0) can only be saved as a new object, which this user's licence
        // does not allow, so no save call is offered.
        assertFalse("a new dashboard is saved only as a new object, which needs the licence", p.body.contains("saveDash"));

        p.get(MIV + "modify.do?objId=0&myDashboard=true" + SIZE);
        assertTrue(p.body, p.body.contains("<h1 id=\"dashboard-name\">My Dashboard</h1>"));
        assertTrue(p.body, p.body.contains("href=\"savemydashboard.do?project=" + MY_DASHBOARD + "\""));
        p.get(MIV + "savemydashboard.do?project=" + MY_DASHBOARD);
        // The user's favorites are folder 14301, so My Dashboard is saved there as one new
        // MyInfoView object.
        List<PropertyBag> saved = stored("SI_KIND='MyInfoView' AND SI_PARENTID=14301");
        assertEquals(1, saved.size());
        assertEquals("My Dashboard", saved.get(0).getString("SI_NAME"));
        assertTrue(saved.get(0).getString("SI_LAYOUT_XML"), saved.get(0).getString("SI_LAYOUT_XML").contains("<pane height=\"100\""));
        int id = saved.get(0).getInt("SI_ID");
        // After saving, the browser is sent to edit the new object by its id.
        assertTrue(p.location, p.location.endsWith(MIV + "modify.do?objId=" + id));
        String prefs = Server.get().find(14300).getPropertyBag("SI_PROFILE_STRINGS").getString("DESKTOPSETTINGS");
        // The user's desktop settings record the saved object's id as dmdbid, which a later save
        // uses to find it again.
        assertTrue(prefs, prefs.contains("dmdbid=" + id));

        p = edit("dashboarder", "Dash14300", 0);
        p.get(MIV + "modify.do?objId=0&myDashboard=true" + SIZE);
        // Template 1 gives a layout with a vertical split, which the second save must store.
        p.post(MIV + "dorequest.do", "project", MY_DASHBOARD, "call", call("set_layout", "<int>1</int>"));
        p.get(MIV + "savemydashboard.do?project=" + MY_DASHBOARD);
        saved = stored("SI_KIND='MyInfoView' AND SI_PARENTID=14301");
        // The second save updates the object named in the preferences instead of adding another,
        // so the count stays 1.
        assertEquals("the dashboard the preferences name is updated", 1, saved.size());
        assertEquals(id, saved.get(0).getInt("SI_ID"));
        assertTrue(saved.get(0).getString("SI_LAYOUT_XML").contains("split=\"vertical\""));
    }

    @Test
    public void thePropertiesTreeOffersTheObjectsAPartCanShow() throws Exception {
        Portal p = edit(14001);
        // The get_properties call for part c14001a travels URL-encoded in the properties page's
        // query.
        String properties = MIV + "properties.do?project=14001" + SIZE + "&call="
                + URLEncoder.encode(call("get_properties", string("c14001a")), "UTF-8");
        p.get(properties);
        assertTrue(p.body, p.body.contains("<input value=\"Regional Sales\" type=\"text\" name=\"title\">"));
        assertTrue(p.body, p.body.contains("onsubmit=\"return putPartProperties(this, 'c14001a')\""));
        // Folders are offered with a showlisting action, which the tree follows to list their
        // contents.
        assertTrue(p.body, p.body.contains("value=\"&amp;&amp;showlisting,23,Folder;Public Folders\""));
        assertTrue("the part's object, in its folder", p.body.contains("value=\"&amp;&amp;view,14010,CrystalReport;Regional Sales\" checked>"));
        // An analytic is listed as plain text, without an option, because it has no action a
        // dashboard part can show.
        assertTrue("an analytic has no dashboard action", p.body.contains("<li>\n    Revenue Trend</li>"));
        // The dashboard being edited is not among the objects offered.
        assertFalse(p.body, p.body.contains("Sales Overview"));

        p.get(properties + "&parentId=23");
        // parentId=23 opens Public Folders, where the Dashboards folder 14000 is listed.
        assertTrue(p.body, p.body.contains("value=\"&amp;&amp;showlisting,14000,Folder;Dashboards\""));
    }

    @Test
    public void aCorporatePageShowsItsMenuAndAPersonalPageItsPlace() throws Exception {
        Portal p = Portal.as("dashboarder", "Dash14300").get("/InfoView/CrystalEnterprise_Dashboard/view.do?objId=14102");
        // Corporate page 14102 links its title to its dashboard 14101, and the menu shows the path
        // Company, then Sales.
        assertTrue(p.body, p.body.contains("<a id=\"title\" href=\"../../InfoView/CrystalEnterprise_Dashboard/view.do?objId=14101\">Company</a>"));
        assertTrue(p.body, p.body.contains("<li>Company</li>\n\n  <li>Sales</li>"));

        p.get("/InfoView/CrystalEnterprise_Dashboard/view.do?objId=14112");
        assertTrue(p.body, p.body.contains("view.do?objId=14110\">My Analytics</a>"));
        // A personal page shows its menu file and its position in that menu.
        assertTrue(p.body, p.body.contains("Personal menu mymenu, position 0,1,-1"));
        p.get("/InfoView/CrystalEnterprise_Dashboard/view.do?initView=true&type=false&objId=0");
        // With type=false and object 0, the initial view is the user's personal page 14111 of
        // dashboard 14110.
        assertTrue(p.body, p.body.contains("Page 14111 of dashboard 14110"));
        p.get("/InfoView/CrystalEnterprise_Dashboard/view.do?initView=true&type=true&objId=14101");
        // With type=true, the corporate dashboard given by objId opens at its own page.
        assertTrue(p.body, p.body.contains("Page 14101 of dashboard 14101"));
    }

    @Test
    public void withoutABasePageTheHomePageOrAnErrorIsShown() throws Exception {
        Portal p = Portal.as("dashboarder", "Dash14300").get("/InfoView/CrystalEnterprise_Dashboard/view.do?initView=true&type=true&objId=14112");
        // A personal page asked for as corporate has no corporate base page, so the browser is
        // sent to the home page.
        assertTrue(p.location, p.location.endsWith("/InfoView/main/home.jsp"));
        assertTrue(p.get("/InfoView/main/home.jsp").body.contains("<h1 id=\"home\">Home</h1>"));

        p = Portal.as("jsmith", "Smith123").get("/InfoView/CrystalEnterprise_Dashboard/view.do?objId=14111");
        // jsmith has no personal menu file in his favorites, so the personal page shows an error
        // instead.
        assertTrue(p.body, p.body.contains("Your personal dashboard page (mymenu.xml) is missing from your favorites."));
    }

    @Test
    public void anAnalyticOpensByItsRepositoryAndIsSavedToTheFavorites() throws Exception {
        Portal p = Portal.as("dashboarder", "Dash14300").get("/InfoView/CrystalEnterprise_Analytic/view.do?objId=14200");
        // The view action redirects to the analytic page with its id, name and repository type, C
        // for this object.
        assertTrue(p.location, p.location.endsWith(
                "/jsp/openAnalytic.jsp?DocumentId=14200&DocumentName=Revenue%20Trend&RepositoryType=C&DocumentExt=afd&DocType=afd&mode=full"));
        // Only the path is kept, so it can be fetched from the same Portal.
        String analytic = p.location.substring(p.location.indexOf("/jsp/"));
        assertTrue(p.get(analytic).body, p.body.contains("<h1 id=\"analytic\">Revenue Trend</h1>"));
        // its Save as opens the save dialog, whose Cancel returns to the analytic
        String saveAs = p.body.substring(p.body.indexOf("id=\"save\" href=\"") + 16);
        // The link's &amp; are turned back into & before it is fetched.
        p.get(saveAs.substring(0, saveAs.indexOf('"')).replace("&amp;", "&"));
        assertTrue(p.body, p.body.contains("<a href=\"" + analytic.replace("&", "&amp;") + "\">"));
        // Objects 14201 and 14202 open with repository types P and I.
        assertTrue(p.get("/InfoView/CrystalEnterprise_Analytic/view.do?objId=14201").location.contains("&RepositoryType=P&"));
        assertTrue(p.get("/InfoView/CrystalEnterprise_Analytic/view.do?objId=14202").location.contains("&RepositoryType=I&"));

        // The save dialog posts its form to the submitUrl it is given, here the analytic's save
        // page.
        p.get("/InfoView/CrystalEnterprise_Analytic/save.do?analyticName=Revenue+Copy&submitUrl=%2Fjsp%2FsaveAnalytic.jsp");
        assertTrue(p.body, p.body.contains("<form method=\"post\" action=\"/jsp/saveAnalytic.jsp\">"));
        assertTrue(p.body, p.body.contains("name=\"analyticName\" value=\"Revenue Copy\""));
        assertTrue("the favorites are the default folder", p.body.contains("<option value=\"14301\" selected=\"selected\">"));
        p.post("/jsp/saveAnalytic.jsp", "analyticName", "Revenue Copy", "description", "", "keywords", "", "folderId", "14301");
        // Posting the form stores one analytic with the new name in the favorites folder.
        assertEquals(1, stored("SI_KIND='Analytic' AND SI_NAME='Revenue Copy' AND SI_PARENTID=14301").size());
    }
}

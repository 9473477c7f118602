/*
 * Requests the frame page, the header and the button bars as Administrator, jsmith or no user, and
 * compares what each offers. The helpers links and ids turn a body into ordered lists of link
 * targets or button names, so menus and bars are checked including their order. One test changes a
 * system property and removes it in a finally block, so the change does not outlast that test.
 */
package com.dranetor.ePortfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranetor.sdk.server.Server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The frame page, the header menus and the header buttons. */
public class MainFrameTest {

    @Test
    public void framePageOpensTheInitialViewWithTheSessionEndModeOfThePreferences() throws Exception {
        Portal p = Portal.as("jsmith", "Smith123");
        // The end-mode preference comes out as a script variable, and the frame's objId passes on
        // to the workspace frame.
        p.cookie("ePortfolio_prefs", "clientsessionendmode=Logoff");
        p.get("/InfoView/main/main.do?objId=4000");
        assertTrue(p.body, p.body.contains("var clientSessionEndMode = 'Logoff';"));
        assertTrue(p.body, p.body.contains("<frame name=\"header\" src=\"headerPlus.do\">"));
        assertTrue(p.body, p.body.contains("<frame name=\"workspace\" src=\"objectList.do?objId=4000\">"));
    }

    @Test
    public void headerMenusHoldWhatThePluginHelpersAndTheRightsAllow() throws Exception {
        // Each user's header is fetched in its own session up front, then compared list by list.
        Portal admin = Portal.as("Administrator", "Admin123").get("/InfoView/main/headerPlus.do");
        Portal smith = Portal.as("jsmith", "Smith123").get("/InfoView/main/headerPlus.do");
        assertEquals(admin.body, Arrays.asList(
                "/InfoView/CrystalEnterprise_Analytic/create.do", "/InfoView/CrystalEnterprise_Hyperlink/create.do"),
                links(admin.body, "createlist"));
        // the analytics plugin asks for two rights on its application object, which jsmith lacks
        assertEquals(smith.body, Arrays.asList("/InfoView/CrystalEnterprise_Hyperlink/create.do"), links(smith.body, "createlist"));
        // no licence flag: no report upload, only the documents without a helper
        assertEquals(admin.body, Arrays.asList("/InfoView/common/upload.do?ext=pdf&progid=CrystalEnterprise.Pdf",
                "/InfoView/common/upload.do?ext=doc&progid=CrystalEnterprise.Word",
                "/InfoView/common/upload.do?ext=rtf&progid=CrystalEnterprise.Rtf",
                "/InfoView/common/upload.do?ext=xls&progid=CrystalEnterprise.Excel",
                "/InfoView/common/upload.do?ext=txt&progid=CrystalEnterprise.Txt",
                "/InfoView/common/upload.do?ext=ppt&progid=CrystalEnterprise.Powerpoint"), links(admin.body, "uploadlist"));
        // jsmith may create no folder or category: the header script disables those entries
        String disableFolder = "menuNew.getItem(menuNewIdMap['newFolder']).setDisabled(true);";
        assertTrue(smith.body, smith.body.contains(disableFolder));
        assertFalse(admin.body, admin.body.contains(disableFolder));
        // Without the encyclopedia setting the applications list has no links, yet links still
        // finds the list itself.
        assertEquals(Arrays.asList(), links(admin.body, "appsframelist"));
    }

    @Test
    public void theApplicationsMenuHoldsTheEncyclopediaWhileTheSystemEnablesIt() throws Exception {
        // The setting is read on every request: the same session sees the entry with 1 and loses
        // it after the switch to 0.
        Server.get().getSystemInfo().setProperty("BOE.EnableEncyclopedia", 1);
        try {
            Portal p = Portal.as("jsmith", "Smith123").get("/InfoView/main/headerPlus.do");
            assertEquals(p.body, Arrays.asList("/InfoView/CrystalEnterprise_Encyclopedia/view.do"), links(p.body, "appsframelist"));
            Server.get().getSystemInfo().setProperty("BOE.EnableEncyclopedia", 0);
            assertEquals(p.body, Arrays.asList(), links(p.get("/InfoView/main/headerPlus.do").body, "appsframelist"));
        } finally {
            // Removed even when an assertion fails, so other tests do not see the setting.
            Server.get().getSystemInfo().remove("BOE.EnableEncyclopedia");
        }
    }

    @Test
    public void buttonBarsShowTheButtonsOfTheirSetInFileOrderAsTheHelperAllows() throws Exception {
        Portal p = new Portal().get("/InfoView/common/logonButtons.do");
        // sign-up is off (link.showsignup) and the logon button shows only before logging on
        assertEquals(p.body, Arrays.asList("logon", "help"), ids(p.body));
        // After logging on, the frame page is loaded first, then the main bar in the same session.
        p = Portal.as("Administrator", "Admin123").get("/InfoView/main/main.do");
        p.get("/InfoView/common/mainButtons.do");
        assertEquals(p.body, Arrays.asList("categories", "organize", "preferences", "universe", "password", "help", "logoff"), ids(p.body));
        p.get("/InfoView/main/headerPlus.do");
        // The header bar shows a subset in the same order, without organize and universe.
        assertEquals(p.body, Arrays.asList("categories", "preferences", "password", "help", "logoff"), ids(p.body));
    }

    @Test
    public void theActionsOfApplicationsOutsideThePortalOpenTheirStandInPage() throws Exception {
        Portal p = Portal.as("jsmith", "Smith123");
        for (String action : new String[] {"Analytic/create", "Dashboard/create", "Encyclopedia/view",
                "Analysis/view", "Analysis/createReport", "Analysis/createConnection", "MDAnalysis/View", "MDAnalysis/Create",
                "Report/create", "Report/createdatasource", "Report/modify"}) {
            // Each action answers 200 with a page that echoes the requested path as its heading
            // and objId as a list item.
            p.get("/InfoView/CrystalEnterprise_" + action + ".do?objId=4000");
            assertEquals(action, 200, p.status);
            assertTrue(p.body, p.body.contains("<h1 id=\"application\">/InfoView/CrystalEnterprise_" + action + ".do</h1>"));
            assertTrue(p.body, p.body.contains("<li>objId=4000</li>"));
        }
    }

    /** The header's toolbar: headerSearch (utils.js) opens the chosen area's page with the text in the workspace. */
    @Test
    public void headerToolbarSearchesInTheChosenArea() throws Exception {
        Portal p = Portal.as("jsmith", "Smith123").get("/InfoView/main/headerPlus.do");
        for (String id : new String[] {"btnSend", "inputSearch", "btnSearchArea", "btnSearch", "btnPrefs"})
            assertTrue(id, p.body.contains("id=\"" + id + "\""));
        List<String> areas = new ArrayList<>();
        // Reads each search-area radio button: its label id, and its value without the leading ../
        // with &amp; turned back into &.
        for (Matcher m = Pattern.compile("<label id=\"(\\w+)\"><input type=\"radio\" name=\"searchArea\" value=\"\\.\\./([^\"]*)\"").matcher(p.body); m.find();)
            areas.add(m.group(1) + " " + m.group(2).replace("&amp;", "&"));
        assertEquals(Arrays.asList("searchTitle listing/reportList.do?searchParam=name&searchText=",
                "searchKeyword listing/reportList.do?searchParam=keyword&searchText=",
                "searchAll listing/reportList.do?searchParam=all&searchText=", "searchData search/reportList.do?searchText="), areas);
        assertTrue(p.body, p.body.contains("<a id=\"searchAdvanced\" href=\"../listing/showSearch.do\" target=\"workspace\">"));
        assertTrue(p.body, p.body.contains("<a id=\"btnPrefs\" href=\"../preference/tabs.do\" target=\"workspace\">"));
        // Takes the data-search path after the space and appends zephyr, requesting
        // /InfoView/search/reportList.do?searchText=zephyr.
        p.get("/InfoView/" + areas.get(3).substring(areas.get(3).indexOf(' ') + 1) + "zephyr");
        assertTrue(p.body, p.body.contains("<tr id=\"hit16002\">"));
    }

    /** The link targets in the list of that id. */
    private static List<String> links(String body, String listId) {
        // Starts at the list with that id and stops at its first closing ul, so only anchors
        // inside that list count. The list must be present in the body.
        String list = body.substring(body.indexOf("<ul id=\"" + listId + "\">"));
        list = list.substring(0, list.indexOf("</ul>"));
        List<String> links = new ArrayList<>();
        // Only anchors whose name attribute comes before href are taken, in page order.
        for (Matcher m = Pattern.compile("<a name=\"[^\"]*\" href=\"([^\"]*)\"").matcher(list); m.find();)
            links.add(m.group(1));
        return links;
    }

    private static List<String> ids(String body) {
        List<String> ids = new ArrayList<>();
        // Matches btn_ ids anywhere in the body, in order. Toolbar ids such as btnSend have no
        // underscore and are not counted.
        for (Matcher m = Pattern.compile("id=\"btn_(\\w+)\"").matcher(body); m.find();)
            ids.add(m.group(1));
        return ids;
    }
}

/*
 * Tests drive the preference pages over HTTP through Portal sessions, then check both the page
 * that comes back and what the server stores, read through Server.get().find. Most tests log on as
 * the seed user through prefuser(). The general form is built by general(): it starts from a
 * complete default field list and applies the given changes, so every post carries all the fields
 * the page would send. Tests save preferences without undoing them. The one that renames a plugin
 * object restores the name in a finally block.
 */
package com.dranetor.ePortfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.server.Server;
import com.torvevia.serverconfig.BOServerConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The preference tabs, the general preferences and their pickers, the plugins' preference pages. */
public class PreferencesTest {
    /**
     * GENERAL only shows the general preferences. SET receives the posted form and answers with
     * the general page again, which is why the tests inspect p.body right after each post to it.
     */
    private static final String GENERAL = "/InfoView/preference/get.do";
    private static final String SET = "/InfoView/preference/set.do";

    /**
     * Each call logs on again and so gives a new session. The next-logon test relies on this to
     * get a second, independent browser.
     */
    private static Portal prefuser() throws Exception {
        return Portal.as("prefuser", "Prefs123");
    }

    /** A profile string of the seed user prefuser, as stored in the server. */
    private static String profile(String name) {
        // Reads the stored value rather than the page, so a test can tell a real save from a page
        // that only echoes its input.
        return Server.get().find(7100).getPropertyBag("SI_PROFILE_STRINGS").getString(name);
    }

    /** The general preferences as the page posts them, with the given changes. */
    static String[] general(String... changes) {
        // Names and values alternate in one flat array, holding the values a never-edited page
        // starts with.
        String[] fields = {"view", "0", "folderId", "-1", "categoryId", "-1", "folderName", "", "categoryName", "",
            "mdb", "-1", "myDashboardId", "-1", "dashboardName", "", "corpName", "", "personalName", "", "ndb", "infoview",
            "defaultnav", "folder", "rppa", "10", "vwm", "2", "locale", "userDefaultLocale", "zone", "0",
            "clientSessionEndMode", "AskUser"};
        // Arrays.asList gives a fixed-size list, so the copy into an ArrayList is what lets addAll
        // below append fields.
        List<String> form = new ArrayList<String>(Arrays.asList(fields));
        // changes must be name-value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // changes[c + 1].
        for (int c = 0; c < changes.length; c += 2) {
            // A name already in the form has its value at f + 1 replaced; a new name such as dv0
            // or backURL is appended with its value. Example: general("rppa", "25") finds rppa at
            // index 24 and sets index 25 from "10" to "25".
            int f = form.indexOf(changes[c]);
            if (f < 0)
                form.addAll(Arrays.asList(changes[c], changes[c + 1]));
            else
                form.set(f + 1, changes[c + 1]);
        }
        // Flattened back into the varargs shape that Portal.post takes.
        return form.toArray(new String[0]);
    }

    @Test
    public void tabsListGeneralThePluginPagesPasswordAndAboutAndShowTheChosenTab() throws Exception {
        // With no tab parameter, the page both lists the tabs and opens the general one.
        Portal p = prefuser().get("/InfoView/preference/tabs.do");
        assertEquals(200, p.status);
        String[] tabs = {"general\">General<", "CrystalEnterprise.Report\">Report<",
            "CrystalEnterprise.FullClient\">Desktop-Client Document<", "password\">Password<", "about\">About<"};
        // Each tab link must be present (index > 0) and come before the next one, which together
        // fix the order of all five.
        for (int i = 1; i < tabs.length; i++)
            assertTrue(p.body, p.body.indexOf("tab=" + tabs[i - 1]) > 0
                    && p.body.indexOf("tab=" + tabs[i - 1]) < p.body.indexOf("tab=" + tabs[i]));
        assertTrue("the general tab is shown first", p.body.contains("<div id=\"general\">"));
        // A tab parameter that names a plugin opens that plugin's preference page.
        assertTrue(p.get("/InfoView/preference/tabs.do?tab=CrystalEnterprise.Report").body.contains("<div id=\"reportPreferences\">"));
        assertTrue(p.get("/InfoView/preference/tabs.do?tab=about").body.contains("<div id=\"about\">"));
        // a plugin that the server does not hold has no tab
        PropertyBag fullClient = Server.get().find(20003);
        // Renaming SI_NAME of object 20003 is enough for the page to stop listing that tab. The
        // finally block restores the name so later tests still see it.
        fullClient.setProperty("SI_NAME", "CrystalEnterprise.FullClient removed");
        try {
            p.get("/InfoView/preference/tabs.do");
            // The Report tab must still appear, showing that the list was rendered and only the
            // renamed plugin is missing.
            assertTrue(p.body, p.body.contains("tab=" + tabs[1]) && !p.body.contains("tab=CrystalEnterprise.FullClient"));
        } finally {
            fullClient.setProperty("SI_NAME", "CrystalEnterprise.FullClient");
        }
    }

    @Test
    public void savedGeneralPreferencesComeBackOnThePageAndAtTheNextLogon() throws Exception {
        Portal p = prefuser().get(GENERAL);
        assertTrue("never saved: the default", p.body.contains("name=\"rppa\" size=\"4\" value=\"10\""));
        // Changes three known fields and appends dv0, which the default list lacks, so the
        // checkbox is posted as on.
        p.post(SET, general("rppa", "25", "defaultnav", "cat", "zone", "2", "locale", "fr_FR", "dv0", "on"));
        assertTrue(p.body, p.body.contains("name=\"rppa\" size=\"4\" value=\"25\""));
        assertTrue(p.body.contains("<option value=\"fr_FR\" selected=\"selected\">"));
        // The failure message is the body from the zone select onward, so that the relevant
        // options can be read.
        assertTrue(p.body.substring(p.body.indexOf("name=\"zone\"")), p.body.contains("<option value=\"2\" selected=\"selected\">Europe/Paris"));
        assertTrue(p.body, p.body.contains("name=\"dv0\" value=\"on\" checked=\"checked\""));
        // dv1 was not posted, so it must come back unchecked.
        assertFalse(p.body.contains("name=\"dv1\" value=\"on\" checked=\"checked\""));
        // The form field rppa is stored under the name rpp in the desktopsettings profile string.
        assertTrue(profile("desktopsettings"), profile("desktopsettings").contains("rpp=25"));
        // Zone option 2 is saved on the user object as the zone name in SI_TIMEZONE, not as the
        // option number.
        assertEquals("Europe/Paris", Server.get().find(7100).getString("SI_TIMEZONE"));

        // the next logon of this browser: a new session with its cookies
        Portal next = prefuser();
        // Only these three cookies pass from the old session to the new one. The values checked
        // next must come back through them or through what the server stored.
        for (String cookie : new String[] {"ePortfolio_prefs", "infoview_userTimeZone", "infoview_userLocale"})
            next.cookie(cookie, p.cookie(cookie));
        next.get(GENERAL);
        assertTrue(next.body, next.body.contains("name=\"rppa\" size=\"4\" value=\"25\""));
        assertTrue(next.body.contains("<option value=\"cat\" selected=\"selected\">"));
        assertTrue(next.body.contains("<option value=\"fr_FR\" selected=\"selected\">"));
    }

    @Test
    public void startFolderIsBrowsedChosenAndSaved() throws Exception {
        Portal p = prefuser().get("/InfoView/preference/chooseStartFolder.do");
        // The top level lists folder 7001 both as a choice and, on the next check, as a folder to
        // browse into.
        assertTrue(p.body, p.body.contains("name=\"selectedFolderId\" value=\"7001\">\n      Preference Folder"));
        assertTrue(p.body.contains("name=\"parentId\" value=\"7001\""));
        assertTrue(p.body.contains("Sales"));
        // Browsing inside 7001 lists folders only; the report it holds does not appear.
        assertFalse("folders only", p.get("/InfoView/preference/chooseStartFolder.do?parentId=7001").body.contains("Preference Report"));
        // Choosing with command=set returns to the general page with the folder name filled in and
        // view -4 checked.
        p.post("/InfoView/preference/chooseStartFolder.do", "command", "set", "selectedFolderId", "7001");
        assertTrue(p.body, p.body.contains("<span id=\"folderName\">Preference Folder</span>"));
        assertTrue(p.body.contains("name=\"view\" value=\"-4\" checked=\"checked\""));
        // The stored view is the folder id (7001), not the -4 of the radio button.
        p.post(SET, general("view", "-4", "folderId", "7001"));
        assertTrue(profile("desktopsettings"), profile("desktopsettings").contains("view=7001"));
        assertTrue(p.get(GENERAL).body.contains("<span id=\"folderName\">Preference Folder</span>"));
    }

    @Test
    public void startCategoryIsBrowsedAmongCorporateAndPersonalCategoriesAndChosen() throws Exception {
        Portal p = prefuser().get("/InfoView/preference/chooseStartCategory.do");
        assertTrue(p.body, p.body.contains("name=\"selectedCategoryId\" value=\"7004\">\n      Preference Category"));
        // Browsing into 7103 reaches the category 7104, which is then chosen below.
        assertTrue(p.get("/InfoView/preference/chooseStartCategory.do?parentId=7103").body.contains("value=\"7104\">\n      Projects"));
        p.post("/InfoView/preference/chooseStartCategory.do", "command", "set", "selectedCategoryId", "7104");
        assertTrue(p.body, p.body.contains("<span id=\"categoryName\">Projects</span>"));
        // The category picker sets the view radio to -5, as the folder picker sets it to -4.
        assertTrue(p.body.contains("name=\"view\" value=\"-5\" checked=\"checked\""));
    }

    @Test
    public void myDashboardIsChosenAmongDashboardsOnly() throws Exception {
        Portal p = prefuser().get("/InfoView/preference/chooseMyDashboard.do?parentId=7001");
        // Inside 7001 the dashboard is offered as a choice and the report beside it is not.
        assertTrue(p.body, p.body.contains("name=\"dashboardId\" value=\"7002\">\n      Team Dashboard"));
        assertFalse(p.body.contains("Preference Report"));
        // At the top level, 7001 can only be browsed, so it is not listed as a choosable value.
        assertFalse("a folder is browsed, not chosen", p.get("/InfoView/preference/chooseMyDashboard.do").body.contains("value=\"7001\">\n      Preference Folder"));
        p.post("/InfoView/preference/chooseMyDashboard.do", "command", "set", "dashboardId", "7002");
        assertTrue(p.body, p.body.contains("<span id=\"dashboardName\">Team Dashboard</span>"));
    }

    @Test
    public void pickerKeepsThePageStateAndBackReturnsToIt() throws Exception {
        // Posting the general form to the picker makes the picker keep that form's state in a
        // hidden field.
        Portal p = prefuser().post("/InfoView/preference/chooseStartCategory.do", general("rppa", "40"));
        // With (?s) the whole body is replaced by the field's value. If the field were absent,
        // replaceAll would return the body unchanged.
        String serialized = p.body.replaceAll("(?s).*name=\"serializedPreferencesForm\" value=\"([^\"]*)\".*", "$1");
        // Going back with the serialized state must restore the unsaved rppa value of 40.
        p.post("/InfoView/preference/chooseStartCategory.do", "serializedPreferencesForm", serialized, "command", "back");
        assertTrue(p.body, p.body.contains("name=\"rppa\" size=\"4\" value=\"40\""));
    }

    @Test
    public void reportViewerPreferencesAreShownAndSaved() throws Exception {
        Portal p = prefuser().get("/InfoView/CrystalEnterprise_Report/getPreferences.do");
        // Before any save, the page selects the administrator's default viewer, option 1.
        assertTrue("the administrator's default viewer", p.body.contains("<option value=\"1\" selected=\"selected\">DHTML"));
        p.post("/InfoView/CrystalEnterprise_Report/setPreferences.do", "vwr", "6", "dvprint", "acro", "unit", "mm", "dpi", "120");
        assertTrue(p.body, p.body.contains("<option value=\"6\" selected=\"selected\">"));
        assertTrue(p.body.contains("<option value=\"mm\" selected=\"selected\">"));
        assertTrue(p.body.contains("<option value=\"120\" selected=\"selected\">"));
        // The print choice goes into the shared desktopsettings profile string.
        assertTrue(profile("desktopsettings").contains("dvprint=acro"));
    }

    @Test
    public void desktopClientPreferencesAreShownAndSavedInTheProfile() throws Exception {
        Portal p = prefuser().get("/InfoView/CrystalEnterprise_FullClient/getPreferences.do");
        assertTrue(p.body, p.body.contains("<option value=\"H\" selected=\"selected\">"));
        p.post("/InfoView/CrystalEnterprise_FullClient/setPreferences.do", "viewMode", "P");
        assertTrue(p.body, p.body.contains("<option value=\"P\" selected=\"selected\">"));
        // This setting is stored as its own profile string, not inside desktopsettings.
        assertEquals("P", profile("DOCUMENT_DIViewTechno"));
    }

    @Test
    public void dashboardPreferencesAreSavedAndTheServerLoginIsKeptOnlyWhenItLogsOn() throws Exception {
        // The password is the last element so that the second post can swap it in place.
        String[] fields = {"AF_DefaultBrowsing", "category", "AF_InitViewMode", "normal", "AF_GridSize", "10",
            "AF_SnapToGrid", "true", "AF_DashboardScrollBar", "false", "AF_LoginInfoChange", "true",
            "AF_LoginName", "prefuser", "AF_LoginPassword", "wrong"};
        Portal p = prefuser().post("/InfoView/CrystalEnterprise_AF/setPreferences.do", fields);
        // With a wrong password the page reports the login error and no server user is kept. The
        // other dashboard settings are still saved, as the next checks show.
        assertTrue(p.body, p.body.contains("id=\"afLoginError\""));
        assertEquals("", BOServerConfig.getUser());
        assertTrue(p.body.contains("<option value=\"category\" selected=\"selected\">"));
        assertTrue(p.body.contains("name=\"AF_SnapToGrid\" value=\"true\" checked=\"checked\""));
        assertTrue(profile("desktopsettings").contains("AF_GridSize=10"));

        // Only the password changes, so the difference in outcome comes from the logon alone.
        fields[fields.length - 1] = "Prefs123";
        p.post("/InfoView/CrystalEnterprise_AF/setPreferences.do", fields);
        assertFalse(p.body, p.body.contains("id=\"afLoginError\""));
        // After a successful logon, the login name is kept as the server configuration's user.
        assertEquals("prefuser", BOServerConfig.getUser());
        assertTrue(p.body.contains("name=\"AF_LoginName\" value=\"prefuser\""));
    }

    @Test
    public void withoutThePreferenceRightThePagesShowNoAccessAndSaveNothing() throws Exception {
        Portal guest = Portal.as("Guest", "");
        // Each preference page, and the save, answers a user without the right with the
        // showNoAccess script.
        assertTrue(guest.get(GENERAL).body, guest.body.contains("showNoAccess("));
        assertTrue(guest.get("/InfoView/CrystalEnterprise_Report/getPreferences.do").body.contains("showNoAccess("));
        guest.post(SET, general("rppa", "33"));
        assertTrue(guest.body.contains("showNoAccess("));
        PropertyBag strings = Server.get().find(11).getPropertyBag("SI_PROFILE_STRINGS");
        // Both a missing profile bag and one without desktopsettings pass, since either shows that
        // the refused post wrote nothing.
        assertTrue(strings == null || strings.getString("desktopsettings") == null);
    }

    @Test
    public void withoutASessionThePreferencePagesAskForALogon() throws Exception {
        for (String page : new String[] {GENERAL, "/InfoView/CrystalEnterprise_AF/getPreferences.do"}) {
            // A Portal that has not logged on gets status 200 with the logon form, not an error.
            Portal p = new Portal().get(page);
            assertEquals(200, p.status);
            assertTrue(p.body, p.body.contains("name=\"username\""));
        }
    }

    @Test
    public void aStartFolderThatIsGoneFallsBackToTheTopOfTheFolders() throws Exception {
        Portal p = prefuser();
        // The cookie's view points to a folder id the server does not hold.
        p.cookie("ePortfolio_prefs", "view=7999");
        p.get(GENERAL);
        // The page then checks view 0, the top of the folders.
        assertTrue(p.body, p.body.contains("name=\"view\" value=\"0\" checked=\"checked\""));
    }

    @Test
    public void onlyAChangedLocaleAsksForTheHeaderToBeShownAgain() throws Exception {
        // The first save to en_GB changes the locale, so the page asks for the toolbar to be
        // refreshed.
        Portal p = prefuser().post(SET, general("locale", "en_GB"));
        assertTrue(p.body.contains("id=\"refreshHPToolbar\""));
        // Saving the same locale again leaves it unchanged, so no refresh is requested.
        p.post(SET, general("locale", "en_GB"));
        assertFalse(p.body, p.body.contains("id=\"refreshHPToolbar\""));
    }

    @Test
    public void saveGoesBackOnlyToAPageOfTheApplication() throws Exception {
        // backURL is not among the defaults and is appended. A page of the application is followed
        // after the save.
        Portal p = prefuser().post(SET, general("backURL", "/InfoView/preference/about.jsp"));
        assertTrue(p.body.contains("<div id=\"about\">"));
        // A path under WEB-INF is not followed. The save falls back to the general page instead of
        // showing the file.
        p.post(SET, general("backURL", "/WEB-INF/web.xml"));
        assertFalse(p.body.contains("<web-app"));
        assertTrue(p.body.contains("<div id=\"general\">"));
    }
}

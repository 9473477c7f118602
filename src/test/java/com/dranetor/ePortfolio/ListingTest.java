/*
 * Requests the listing pages as Administrator, jsmith or Guest and checks the returned HTML, and
 * for posts and marks also the stored objects. The helpers names and all extract values from a
 * response body with regular expressions, in document order, so most checks compare ordered lists.
 * stored reads an object back from the server after a change. Expected values rest on the server's
 * content, such as folder 5001 listing seven items.
 */
package com.dranetor.ePortfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.server.Server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The listing frame, listings, searches, properties, thumbnails and inbox marks. */
public class ListingTest {
    private static final String LIST = "/InfoView/listing/reportList.do";

    /** The titles a listing shows, in its order. */
    private static List<String> names(Portal p) {
        // The lazy group stops at the first closing td, so each name cell yields just its text.
        return all(p.body, "<td class=\"name\">(.*?)</td>");
    }

    private static List<String> all(String body, String regex) {
        List<String> found = new ArrayList<>();
        // With one group the match adds that group; with two it joins them, so a pattern can skip
        // text between two parts. Example:
        // "/InfoView/CrystalEnterprise_Report/view.do;x?objId=5010" under the action-link pattern
        // gives "Report/view.do?objId=5010", because the ;-part sits in a non-capturing group.
        for (Matcher m = Pattern.compile(regex).matcher(body); m.find();)
            found.add(m.groupCount() == 1 ? m.group(1) : m.group(1) + m.group(2));
        return found;
    }

    private static PropertyBag stored(int id) {
        return Server.get().find(id);
    }

    // ---- 1. the listing frame

    @Test
    public void frameShowsTheTypeFilterOutsideAContentSearchAndDisablesNothingForAnAdministrator() throws Exception {
        // For Administrator, applyRights has an empty body, so no entry gets disabled. The listing
        // and folder panes both point at the frame's folder.
        Portal p = Portal.as("Administrator", "Admin123").get("/InfoView/main/objectList.do?objId=5001");
        assertTrue(p.body, p.body.contains("id=\"typeFilter\""));
        assertTrue(p.body, p.body.contains("function applyRights()\n{\n}"));
        assertTrue(p.body, p.body.contains("id=\"listing\" src=\"../listing/reportList.do?objId=5001\""));
        assertTrue(p.body, p.body.contains("id=\"folders\" src=\"../listing/folderList.do?objId=5001\""));
        p.get("/InfoView/listing/folderList.do?objId=5001");
        assertEquals("the folder pane: the top folders, then the folders below", Arrays.asList("Public Folders", "Favorites", "Inbox", "Listing Sub"),
                all(p.body, "<a href=\"../main/objectList.do\\?objId=\\d+\" target=\"_parent\">(.*?)</a>"));
        p.get("/InfoView/main/objectList.do?isContentSearch=true");
        assertFalse(p.body, p.body.contains("id=\"typeFilter\""));
        assertTrue(p.body, p.body.contains("id=\"contentSearch\" src=\"../search/reportList.do\""));
    }

    @Test
    public void frameScriptDisablesWhatTheUserHasNoRightTo() throws Exception {
        Portal p = Portal.as("Guest", "").get("/InfoView/main/objectList.do");
        // Guest lacks the rights behind these toolbar and menu entries. The match requires the
        // space before the parenthesis in the setDisabled call.
        for (String item : new String[] {"toolbarItems[toolbarIdMap['btnOrganize']]", "getItem(menuOrganizeIdMap['organizeAddToFavorites'])",
                "toolbarItems[toolbarIdMap['txtFilter']]", "toolbarItems[toolbarIdMap['btnFiltersList']]"})
            assertTrue(item, p.body.contains(item + ".setDisabled (true);"));
    }

    // ---- 2. listing a folder, a category or the inbox

    @Test
    public void folderListsItsDocumentsWithShortcutsThroughTheirTargets() throws Exception {
        // With no sort parameters the titles come back in alphabetical order.
        Portal p = Portal.as("Administrator", "Admin123").get(LIST + "?objId=5001");
        assertEquals("neither the subfolder nor the translation of Alpha Sales",
                Arrays.asList("Alpha Sales", "Budget Notes", "Charter", "Delta Report", "Expenses", "Forecast Link", "Shortcut to Gamma"), names(p));
        assertTrue(p.body, p.body.contains("<h1 id=\"title\">Listing</h1>"));
        // Row 5016 is a shortcut: it shows its target's kind, and its properties link names both
        // target 5031 and shortcut 5016.
        assertTrue(p.body, p.body.matches("(?s).*id=\"object5016\".*CrystalEnterprise.Report.*properties.do\\?objId=5031&amp;shortcutId=5016.*"));
        // Each link is reduced to plugin, action and objId. Report items add history while other
        // kinds only view, and the shortcut's links use target 5031.
        assertEquals("each with the actions its plugin grants, a shortcut's on its target", Arrays.asList(
                "Report/view.do?objId=5010", "Report/history.do?objId=5010", "Txt/view.do?objId=5011", "Pdf/view.do?objId=5012",
                "Report/view.do?objId=5013", "Report/history.do?objId=5013", "Excel/view.do?objId=5014",
                "Hyperlink/view.do?objId=5015", "Report/view.do?objId=5031", "Report/history.do?objId=5031"),
                all(p.body, "/InfoView/CrystalEnterprise_(\\w+/\\w+\\.do)(?:;[^?]*)?(\\?objId=\\d+)"));
        assertTrue("the chosen objects go to organize with their titles", p.body.matches("(?s).*<form id=\"chosen\" method=\"post\" action=\"../organize/organize.do\">.*"
                + "name=\"objIds\" value=\"5010\" onclick=\"chooseObject\\(this\\)\"><input type=\"hidden\" name=\"objTitles\" value=\"Alpha Sales\" disabled>.*"));
    }

    @Test
    public void listingIsPagedByThePageSizePreference() throws Exception {
        Portal p = Portal.as("Administrator", "Admin123");
        // At three rows per page the seven items make pages 1 to 3, so the first page offers links
        // only to 2 and 3.
        p.cookie("ePortfolio_prefs", "rpp=3");
        p.get(LIST + "?objId=5001");
        assertEquals(Arrays.asList("Alpha Sales", "Budget Notes", "Charter"), names(p));
        assertEquals(Arrays.asList("2", "3"), all(p.body, "name=\"objectPageNum\" value=\"(\\d+)\""));
        // The first page's index string is posted back with page 3, which holds only the seventh
        // item.
        String index = all(p.body, "name=\"objectIndexString\" value=\"([^\"]*)\"").get(0);
        p.post(LIST, "objId", "5001", "objectIndexString", index, "objectIndexNum", "1", "objectPageNum", "3");
        assertEquals(Arrays.asList("Shortcut to Gamma"), names(p));
        assertTrue(p.body, p.body.contains("<b id=\"page\">3</b>"));
    }

    @Test
    public void listingSortsDescendingAndFiltersByTypeThroughShortcutTargets() throws Exception {
        // The Report filter keeps the shortcut because its target is a report. Descending title
        // order then puts Shortcut to Gamma before Delta Report and Alpha Sales.
        Portal p = Portal.as("Administrator", "Admin123").get(LIST + "?objId=5001&sortby=SI_NAME&sortAsc=false&type=CrystalEnterprise.Report");
        assertEquals(Arrays.asList("Shortcut to Gamma", "Delta Report", "Alpha Sales"), names(p));
    }

    @Test
    public void categoryListsItsDocumentsAndTheInboxItsSenders() throws Exception {
        // Category 5101 lists its two documents. Inbox 202 lists 5202 before 5201, each with its
        // sender.
        Portal p = Portal.as("Administrator", "Admin123").get(LIST + "?objId=5101");
        assertEquals(Arrays.asList("Alpha Sales", "Budget Notes"), names(p));
        p.get(LIST + "?objId=202");
        assertTrue(p.body, p.body.matches("(?s).*id=\"object5202\".*Inbox Memo.*jsmith.*id=\"object5201\".*Inbox Statement.*jsmith.*"));
        assertEquals("each opens through the mark: a report's inbox action; a PDF document has none", Arrays.asList(
                "objId=5201&amp;viewedObjID=5201&amp;windowName=&amp;windowProps=&amp;url=%2FInfoView%2FCrystalEnterprise_Report%2Finbox-view.do%3FobjId%3D5201"),
                all(p.body, "/InfoView/listing/markInbox.do[^?]*\\?viewInPortal=true&amp;(objId=520\\d[^\"]*)\""));
    }

    @Test
    public void objectPackagesCountTheirInstancesAlsoThroughAShortcut() throws Exception {
        Portal p = Portal.as("Administrator", "Admin123").get(LIST + "?objId=5002");
        assertEquals(Arrays.asList("Gamma Report", "Package", "Shortcut to Package", "Thumb Report"), names(p));
        // The counts line up with the names: Package and Shortcut to Package both show 2, the
        // shortcut counting its target's instances.
        assertEquals(Arrays.asList("0", "2", "2", "0"), all(p.body, "<td class=\"instances\">(.*?)</td>"));
    }

    @Test
    public void typeFilterNeedsItsRight() throws Exception {
        // Guest may not filter by type, so the page shows no access and no rows.
        Portal p = Portal.as("Guest", "").get(LIST + "?objId=5001&type=CrystalEnterprise.Report");
        assertTrue(p.body, p.body.contains("showNoAccess("));
        assertTrue(names(p).isEmpty());
    }

    // ---- 3. simple search, and folders by name

    @Test
    public void searchFindsTitlesKeywordsOrBothEachWithItsFolder() throws Exception {
        // Each hit carries its folder path in the same order as the names, and the heading echoes
        // the kind of search and the text.
        Portal p = Portal.as("Administrator", "Admin123").get(LIST + "?searchText=zymurgy&searchParam=keyword");
        assertEquals(Arrays.asList("Deep Memo", "Gamma Report"), names(p));
        assertEquals(Arrays.asList("Public Folders/Listing/Listing Sub", "Public Folders/Reports Two"), all(p.body, "<td class=\"folder\">(.*?)</td>"));
        assertTrue(p.body, p.body.contains("Search of keywords for: zymurgy"));
        // Lowercase delta report finds Delta Report, so title search ignores case.
        p.get(LIST + "?searchText=delta%20report&searchParam=name");
        assertEquals(Arrays.asList("Delta Report"), names(p));
        p.get(LIST + "?searchText=xylograph&searchParam=all");
        assertEquals(Arrays.asList("Alpha Sales", "Delta Report"), names(p));
    }

    @Test
    public void searchWithNoHitListsNothingAndWildcardsMatchOnlyThemselves() throws Exception {
        Portal p = Portal.as("Administrator", "Admin123").get(LIST + "?searchText=nothing-like-it&searchParam=all");
        assertTrue(p.body, p.body.contains("id=\"empty\""));
        // %25 sends a literal percent sign. Finding nothing shows it is not taken as a wildcard.
        p.get(LIST + "?searchText=%25&searchParam=name");
        assertTrue(p.body, names(p).isEmpty());
        assertTrue("the title shows the text as typed", p.body.contains("<h1 id=\"title\">Search of titles for: %</h1>"));
        // searchText alone, without searchParam, still lists and does not fail.
        p.get(LIST + "?searchText=zymurgy");
        assertFalse(p.body, p.body.contains("id=\"errtype\""));
        // %27 is an apostrophe; the search runs and finds nothing instead of failing.
        p.get(LIST + "?searchText=O%27Brien&searchParam=all");
        assertTrue("a quote is searched for as typed", p.body.contains("id=\"empty\""));
    }

    @Test
    public void folderSearchListsTheFoldersWhoseNamesMatch() throws Exception {
        // The frame page is loaded in this session before its folder pane is searched.
        Portal p = Portal.as("jsmith", "Smith123").get("/InfoView/main/objectList.do");
        p.get("/InfoView/listing/folderList.do?searchText=listing&searchParam=all");
        // The pattern matches only folder rows: Listing and Listing Sub are the folders whose
        // names contain listing, whatever the case.
        assertEquals(Arrays.asList("Listing", "Listing Sub"), all(p.body, "<tr class=\"folder\"><td><a href=\"[^\"]*\" target=\"_parent\">(.*?)</a>"));
        assertTrue(p.body, p.body.contains("<a href=\"../main/objectList.do?objId=5001\" target=\"_parent\">Listing</a>"));
    }

    // ---- 4. advanced search

    @Test
    public void advancedSearchAsksForAConstraintAndMatchesAllOfThem() throws Exception {
        // With only usePublic and no title, keyword, type or date, the page asks for a constraint.
        Portal p = Portal.as("Administrator", "Admin123").post("/InfoView/listing/showSearch.do", "advSearch", "true", "usePublic", "on");
        assertTrue(p.body, p.body.contains("id=\"searchErrMsg\""));
        // Today's date, in the form's yyyy.MM.dd format, bounds a one-day range. With the title
        // and Report type this finds Alpha Sales and Alpha Sales FR.
        String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
        p.post("/InfoView/listing/showSearch.do", "advSearch", "true", "usePublic", "on", "title", "alpha sales",
                "progID", "CrystalEnterprise.Report", "dateRangeOption", "1", "beginCal.date", today, "endCal.date", today);
        assertEquals(Arrays.asList("Alpha Sales", "Alpha Sales FR"), names(p));
        // A range in 2001 leaves out every alpha title, so all given constraints must hold
        // together.
        p.post("/InfoView/listing/showSearch.do", "advSearch", "true", "usePublic", "on", "title", "alpha",
                "dateRangeOption", "1", "beginCal.date", "2001.01.01", "endCal.date", "2001.12.31");
        assertTrue(p.body, names(p).isEmpty());
        p.post("/InfoView/listing/showSearch.do", "advSearch", "true", "usePublic", "on", "title", "O'Brien");
        assertTrue("a quote is searched for as typed", p.body.contains("id=\"empty\""));
    }

    @Test
    public void advancedSearchLooksInTheCategoriesAsked() throws Exception {
        // usePersonal limits the keyword to jsmith's personal categories. The all-field search for
        // xylograph also finds Alpha Sales, yet here only Delta Report is found.
        Portal p = Portal.as("jsmith", "Smith123").post("/InfoView/listing/showSearch.do", "advSearch", "true",
                "usePersonal", "on", "keyword", "xylograph");
        assertEquals("only the user's personal categories", Arrays.asList("Delta Report"), names(p));
        p.post("/InfoView/listing/showSearch.do", "advSearch", "true", "useCorporate", "on", "keyword", "ledgerwick");
        assertEquals(Arrays.asList("Budget Notes"), names(p));
    }

    @Test
    public void advancedSearchNeedsItsRight() throws Exception {
        Portal p = Portal.as("Guest", "").get("/InfoView/listing/showSearch.do");
        assertTrue(p.body, p.body.contains("showNoAccess("));
    }

    // ---- 5. properties

    @Test
    public void propertiesShowAndSaveTheObjectsPropertiesAndCancelKeepsThem() throws Exception {
        // The form is filled from the stored title, description and keywords; 5301 starts in no
        // corporate category.
        Portal p = Portal.as("Administrator", "Admin123").get("/InfoView/listing/properties.do?objId=5301");
        assertTrue(p.body, p.body.contains("name=\"title\" size=\"60\" value=\"Editable\""));
        assertTrue(p.body, p.body.contains("<textarea name=\"description\">Before</textarea>"));
        assertTrue(p.body, p.body.contains("name=\"keywords\" value=\"old\""));
        assertTrue(p.body, p.body.contains("name=\"corporateCategories\" value=\"\""));
        // A set post saves every field. Naming corporate category 5103 adds 5301 to that
        // category's SI_DOCUMENTS.
        p.post("/InfoView/listing/properties.do", "act", "set", "objId", "5301", "title", "Edited", "description", "After",
                "keywords", "new", "corporateCategories", "5103", "personalCategories", "");
        assertTrue(p.body, p.body.contains("refreshSelectedNavNode(); showListing();"));
        assertEquals("Edited", stored(5301).getString("SI_NAME"));
        assertEquals("After", stored(5301).getString("SI_DESCRIPTION"));
        assertEquals("new", stored(5301).getString("SI_KEYWORD"));
        assertTrue(Server.ids(stored(5103).getPropertyBag("SI_DOCUMENTS")).contains(5301));
        // Cancel ignores the posted title and goes back to the last workspace.
        p.post("/InfoView/listing/properties.do", "act", "cancel", "objId", "5302", "title", "Changed");
        assertTrue(p.body, p.body.contains("showLastWorkspace();"));
        assertEquals("Untouched", stored(5302).getString("SI_NAME"));
    }

    @Test
    public void propertiesOfAUserWithoutTheEditRightChangeNothing() throws Exception {
        // Guest sees the no-edit notice, and a set post with a new title still leaves the stored
        // name unchanged.
        Portal p = Portal.as("Guest", "").get("/InfoView/listing/properties.do?objId=5302");
        assertTrue(p.body, p.body.contains("id=\"noEditRight\""));
        p.post("/InfoView/listing/properties.do", "act", "set", "objId", "5302", "title", "Changed", "description", "",
                "keywords", "", "corporateCategories", "", "personalCategories", "");
        assertEquals("Untouched", stored(5302).getString("SI_NAME"));
    }

    // ---- 8. My Dashboard

    @Test
    public void myDashboardOpensByItsViewActionOrElseTheCreatePage() throws Exception {
        Portal p = Portal.as("jsmith", "Smith123");
        // With mdb naming 5401, the page opens that dashboard's view action in the workspace.
        p.cookie("ePortfolio_prefs", "mdb=5401");
        p.get("/InfoView/listing/myDashboard.do");
        assertTrue(p.body, p.body.contains("showInWorkspace('../../InfoView/CrystalEnterprise_MyInfoView/view.do?objId=5401', true);"));
        // A fresh session without the cookie is redirected to modify with objId 0 and
        // myDashboard=true. The regex allows a ;-part after modify.do.
        p = Portal.as("jsmith", "Smith123").get("/InfoView/listing/myDashboard.do");
        assertEquals(302, p.status);
        assertTrue(p.location, p.location.matches(".*/InfoView/CrystalEnterprise_MyInfoView/modify.do(;.*)?\\?objId=0&myDashboard=true"));
    }

    // ---- 6. thumbnails

    @Test
    public void thumbnailIsTheObjectsImageOrTheDefaultOne() throws Exception {
        // The listing of 5002 is loaded first in this session, then the thumbnails are fetched.
        Portal p = Portal.as("Administrator", "Admin123").get(LIST + "?objId=5002");
        p.get("/InfoView/listing/thumbnail.do?objId=5032&filesId=0");
        assertEquals(200, p.status);
        assertEquals("JPEG-BYTES", p.body);
        // 5010 has no image of its own and is redirected to the default picture.
        p.get("/InfoView/listing/thumbnail.do?objId=5010&filesId=0");
        assertEquals(302, p.status);
        assertTrue(p.location, p.location.endsWith("/InfoView/schema/images/thumbnail.gif"));
    }

    // ---- 7. inbox marks

    @Test
    public void markInboxMarksTheItemThenOpensIt() throws Exception {
        // The page calls gotoAction with the url, the viewed id, the in-portal flag, the window
        // name and the window properties, and stores the item as read.
        Portal p = Portal.as("Administrator", "Admin123").get("/InfoView/listing/markInbox.do?objId=5201&url=view.do"
                + "&viewedObjID=5201&viewInPortal=true&windowName=w&windowProps=");
        assertTrue(p.body, p.body.contains("gotoAction('view.do', 5201, true, 'w', '');"));
        assertTrue(stored(5201).getBoolean("SI_MARKED_AS_READ"));
        // markunread with afObjListFlag answers with afOpen on the url instead, and clears the
        // read flag.
        p.get("/InfoView/listing/markInbox.do?objId=5201&markunread=1&afObjListFlag=true&url=view.do");
        assertTrue(p.body, p.body.contains("afOpen('view.do');"));
        assertFalse(stored(5201).getBoolean("SI_MARKED_AS_READ"));
    }

    @Test
    public void listingMarksAnInboxItemAsAsked() throws Exception {
        // The mark is applied before the rows are drawn: 5202 shows unread and offers the link
        // that marks it read.
        Portal p = Portal.as("Administrator", "Admin123").get(LIST + "?objId=202&markReadObjID=5202&markReadState=unread");
        assertTrue(p.body, p.body.matches("(?s).*id=\"object5202\".*unread.*markReadObjID=5202&amp;markReadState=read.*id=\"object5201\".*"));
        assertFalse(stored(5202).getBoolean("SI_MARKED_AS_READ"));
    }

    @Test
    public void markingNeedsTheEditRightAndASafeAddress() throws Exception {
        Portal p = Portal.as("Guest", "").get("/InfoView/listing/markInbox.do?objId=5211&url=view.do");
        assertFalse(stored(5211).getBoolean("SI_MARKED_AS_READ"));
        // A url value holding a quote and a parenthesis is answered with the error page.
        p.get("/InfoView/listing/markInbox.do?objId=5211&url=x');alert(1");
        assertTrue(p.body, p.body.contains("id=\"errtype\""));
    }
}

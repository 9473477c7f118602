/*
 * Drives the portal's content search over HTTP as a regular user and checks the rendered HTML:
 * scored hits and their order, prompt values carried into view links, suggestions when nothing
 * matches, the error for a malformed query, refinement by a topic term, matched universes and
 * paged instances. Each test logs on through Portal.as, sends GET requests and asserts on
 * substrings of p.body, using count for how often a marker occurs and has for several required
 * fragments. The navigationSearch and listQuery requests carry no search text, so they depend on
 * the search the same Portal session ran just before.
 */
package com.dranetor.ePortfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Content search through the search service, its topics, universes and instances. */
public class SearchTest {
    /**
     * The search text is appended as is, so callers encode it themselves: "+" for a space, %22 for
     * a double quote.
     */
    private static final String SEARCH = "/InfoView/search/reportList.do?searchText=";

    /**
     * Splits on the quoted literal and subtracts one; the -1 limit keeps trailing empty pieces, so
     * a marker at the very end still counts. For example, "a,b," split on "," gives three pieces,
     * hence two occurrences, and text without the marker gives one piece, hence zero.
     */
    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    /**
     * Stops at the first missing fragment, and the whole body serves as the failure message.
     */
    private static void has(Portal p, String... parts) {
        for (String part : parts)
            assertTrue(p.body, p.body.contains(part));
    }

    @Test
    public void searchListsTheScoredHitsWithFolderViewLinkAndLatestInstances() throws Exception {
        Portal p = Portal.as("jsmith", "Smith123").get(SEARCH + "zephyr");
        // Hit rows are the only rows with an id starting with "hit", so this counts hits and not
        // instance or header rows.
        assertEquals(3, count(p.body, "<tr id=\"hit"));
        // Hits are ordered by score, so the 100% hit comes before the other one.
        assertTrue("best first", p.body.indexOf("id=\"hit16002\"") < p.body.indexOf("id=\"hit16020\""));
        // The search term is wrapped in <b> whatever its case, and angle brackets in the summary
        // come out escaped.
        has(p, "Search results for \"zephyr\": 3 documents",
                "<tr id=\"hit16002\"><td>100%</td>\n<td><a href=\"/InfoView/CrystalEnterprise_Report/"
                + "view.do?objId=16002&amp;isContentSearch=true\"><b>Zephyr</b> Quarterly Revenue</a></td>",
                "Revenue of the <b>zephyr</b> line &lt;by quarter&gt;",
                "<td>Public Folders/Zephyr Research</td><td>Administrator</td>",
                "<td>Public Folders/Sales</td><td>jsmith</td>");
        // Instance rows start with an empty cell and sit under their hit; the five most recent are
        // listed.
        assertEquals("the five latest instances", 5, count(p.body, "<tr><td></td><td><a href="));
        has(p, "view.do?objId=16014&amp;isContentSearch=true\">",
                "<td colspan=\"3\">Region: East, West</td>",
                "showInstances.do?objId=16002&amp;currprogid=CrystalEnterprise.Report&amp;searchtext=zephyr",
                "<td><a href=\"/InfoView/CrystalEnterprise_Txt/view.do?objId=16021&amp;isContentSearch=true\">Field Notes</a></td>");
    }

    @Test
    public void aHitWithPromptsOpensWithTheirCurrentValues() throws Exception {
        Portal p = Portal.as("jsmith", "Smith123").get(SEARCH + "region");
        // The hit's current prompt values travel as extra query parameters on the view link.
        String view = "/InfoView/CrystalEnterprise_Report/view.do?objId=8100&isContentSearch=true&lsMRegion=North&lsSYear=2025";
        // In the HTML the link's ampersands appear as &amp;, so the expected fragment escapes them
        // the same way.
        has(p, "<a href=\"" + view.replace("&", "&amp;") + "\">Sales by <b>region</b></a>");
        p.get(view);
        // Opening the link with those values must give a normal page with no error message.
        assertTrue(p.body, p.status == 200 && !p.body.contains("errmsg"));
        p.get("/InfoView/search/showInstances.do?objId=9100&currprogid=CrystalEnterprise.Report&searchtext=quarterly"
                + "&viewurl=/InfoView/CrystalEnterprise_Report/view.do&currtitle=Quarterly+sales");
        // An instance row shows its owner, its parameter value and its format.
        has(p, "<td>jsmith</td>\n<td>Quarter: Q2</td><td>PDF</td>");
    }

    @Test
    public void aQueryWithoutHitsGivesTheSuggestions() throws Exception {
        // A misspelled term finds nothing, and each suggestion links to a new search for the
        // suggested word.
        Portal p = Portal.as("jsmith", "Smith123").get(SEARCH + "zefyr");
        has(p, "id=\"nohit\"",
                "<a href=\"reportList.do?searchText=zephyr\">zephyr</a>");
        assertFalse(p.body, p.body.contains("<tr id=\"hit"));
    }

    @Test
    public void aBadQueryGivesTheInvalidQueryError() throws Exception {
        // The unmatched double quote makes the query invalid; the message repeats the text
        // HTML-escaped and names the exception type.
        Portal p = Portal.as("jsmith", "Smith123").get(SEARCH + "zephyr+%22north");
        has(p, "<p id=\"errmsg\">The search text zephyr &quot;north is not a valid query.</p>",
                "id=\"errtype\">SDKRuntimeException<");
    }

    @Test
    public void refiningByATopicTermRunsTheSearchAgainWithIt() throws Exception {
        Portal p = Portal.as("jsmith", "Smith123").get(SEARCH + "zephyr");
        // Builds the topic groups with their hit counts from the search kept in the session.
        p.get("/InfoView/search/navigationSearch.do");
        has(p, "<h2>Format (3)</h2>",
                "<h2>Others</h2>",
                "navigationSearch.do?act=addt&amp;currSelected=Format%3A%20CrystalReport&amp;topicTerm=kind%3ACrystalReport");
        // Adding a topic term answers with a script that loads the refined object list instead of
        // a page of hits.
        p.get("/InfoView/search/navigationSearch.do?act=addt&currSelected=Format%3A%20CrystalReport&topicTerm=kind%3ACrystalReport");
        has(p, "showInWorkspaceWithHeaderTitle('../main/objectList.do?objId=-1&isContentSearch=true&isSearchRefine=true&pageNumber=0','', true, -1);");
        // Without search text the list repeats the session's refined search, so only the report
        // kind is left: one hit.
        p.get("/InfoView/search/reportList.do");
        assertEquals(1, count(p.body, "<tr id=\"hit"));
        has(p, "id=\"hit16002\"");
        // Removing the selection brings back the unrefined three hits.
        p.get("/InfoView/search/navigationSearch.do?act=del&currSelected=Format%3A%20CrystalReport");
        p.get("/InfoView/search/reportList.do");
        assertEquals(3, count(p.body, "<tr id=\"hit"));
    }

    @Test
    public void theUniversesThatMatchedShowTheirObjectsAndFilters() throws Exception {
        // The "+" decodes to a space, so the universe row shows both words of the query.
        Portal p = Portal.as("jsmith", "Smith123").get(SEARCH + "product+peru");
        p.get("/InfoView/search/listQuery.do");
        has(p, "<td>Zephyr Sales</td>\n<td>product peru</td>",
                "Product </td>",
                "Country: Peru");
    }

    /**
     * Pages are numbered from zero: the first page is requested without pageNum and links to
     * pageNum=1 for the next.
     */
    @Test
    public void allInstancesOfAHitArePaged() throws Exception {
        Portal p = Portal.as("jsmith", "Smith123").get("/InfoView/search/showInstances.do?objId=16002&currprogid=CrystalEnterprise.Report"
                + "&searchtext=zephyr&viewurl=/InfoView/CrystalEnterprise_Report/view.do&currtitle=Zephyr+Quarterly+Revenue");
        has(p, "<h1 id=\"title\">Instances of Zephyr Quarterly Revenue for &quot;zephyr&quot;</h1>");
        // Plain <tr> rows here are instance rows; ten fit on the first page, and the remaining two
        // show on the next.
        assertEquals(10, count(p.body, "<tr>"));
        has(p, "<td>jsmith</td>\n<td>Region: East, West</td><td>Report</td>",
                "showInstances.do?objId=16002&amp;pageNum=1&amp;");
        p.get("/InfoView/search/showInstances.do?objId=16002&pageNum=1&currprogid=CrystalEnterprise.Report&searchtext=zephyr"
                + "&viewurl=/InfoView/CrystalEnterprise_Report/view.do&currtitle=Zephyr+Quarterly+Revenue");
        assertEquals(2, count(p.body, "<tr>"));
        has(p, "view.do?objId=16003&amp;isContentSearch=true\"><b>Zephyr</b> Quarterly Revenue</a>");
    }
}

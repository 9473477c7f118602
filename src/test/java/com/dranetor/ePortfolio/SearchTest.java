package com.dranetor.ePortfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue 16: content search through the search service, its topics, universes and instances. */
public class SearchTest {
    private static final String SEARCH = "/InfoView/search/reportList.do?searchText=";

    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void searchListsTheScoredHitsWithFolderViewLinkAndLatestInstances() throws Exception {
        Portal p = Portal.as("jsmith", "Smith123").get(SEARCH + "zephyr");
        assertTrue(p.body, p.body.contains("Search results for \"zephyr\": 3 documents"));
        assertEquals(3, count(p.body, "<tr id=\"hit"));
        assertTrue("best first", p.body.indexOf("id=\"hit16002\"") < p.body.indexOf("id=\"hit16020\""));
        assertTrue(p.body, p.body.contains("<tr id=\"hit16002\"><td>100%</td>\n<td><a href=\"/InfoView/CrystalEnterprise_Report/"
                + "viewReport.do?objId=16002&amp;isContentSearch=true\"><b>Zephyr</b> Quarterly Revenue</a></td>"));
        assertTrue(p.body, p.body.contains("Revenue of the <b>zephyr</b> line &lt;by quarter&gt;"));
        assertTrue(p.body, p.body.contains("<td>Public Folders/Zephyr Research</td><td>Administrator</td>"));
        assertTrue(p.body, p.body.contains("<td>Public Folders/Sales</td><td>jsmith</td>"));
        assertEquals("the document and its five latest instances", 6, count(p.body, "&amp;isContentSearch=true\">"));
        assertTrue(p.body, p.body.contains("viewReport.do?objId=16014&amp;isContentSearch=true\">"));
        assertTrue(p.body, p.body.contains("<td colspan=\"3\">Region: East, West</td>"));
        assertTrue(p.body, p.body.contains("showInstances.do?objId=16002&amp;currprogid=CrystalEnterprise.Report&amp;searchtext=zephyr"));
    }

    @Test
    public void aQueryWithoutHitsGivesTheSuggestions() throws Exception {
        Portal p = Portal.as("jsmith", "Smith123").get(SEARCH + "zefyr");
        assertTrue(p.body, p.body.contains("id=\"nohit\""));
        assertTrue(p.body, p.body.contains("<a href=\"reportList.do?searchText=zephyr\">zephyr</a>"));
        assertFalse(p.body, p.body.contains("<tr id=\"hit"));
    }

    @Test
    public void aBadQueryGivesTheInvalidQueryError() throws Exception {
        Portal p = Portal.as("jsmith", "Smith123").get(SEARCH + "zephyr+%22north");
        assertTrue(p.body, p.body.contains("<p id=\"errmsg\">The search text zephyr &quot;north is not a valid query.</p>"));
        assertTrue(p.body, p.body.contains("id=\"errtype\">SDKRuntimeException<"));
    }

    @Test
    public void refiningByATopicTermRunsTheSearchAgainWithIt() throws Exception {
        Portal p = Portal.as("jsmith", "Smith123").get(SEARCH + "zephyr");
        p.get("/InfoView/search/navigationSearch.do");
        assertTrue(p.body, p.body.contains("<h2>Format (3)</h2>"));
        assertTrue(p.body, p.body.contains("<h2>Others</h2>"));
        assertTrue(p.body, p.body.contains("navigationSearch.do?act=addt&amp;currSelected=Format%3A%20CrystalReport&amp;topicTerm=kind%3ACrystalReport"));
        p.get("/InfoView/search/navigationSearch.do?act=addt&currSelected=Format%3A%20CrystalReport&topicTerm=kind%3ACrystalReport");
        assertTrue(p.body, p.body.contains("showInWorkspaceWithHeaderTitle('../main/objectList.do?objId=-1&isContentSearch=true&isSearchRefine=true&pageNumber=0','', true, -1);"));
        p.get("/InfoView/search/reportList.do");
        assertEquals(1, count(p.body, "<tr id=\"hit"));
        assertTrue(p.body, p.body.contains("id=\"hit16002\""));
        p.get("/InfoView/search/navigationSearch.do?act=del&currSelected=Format%3A%20CrystalReport");
        p.get("/InfoView/search/reportList.do");
        assertEquals(3, count(p.body, "<tr id=\"hit"));
    }

    @Test
    public void theUniversesThatMatchedShowTheirObjectsAndFilters() throws Exception {
        Portal p = Portal.as("jsmith", "Smith123").get(SEARCH + "product+peru");
        p.get("/InfoView/search/listQuery.do");
        assertTrue(p.body, p.body.contains("<td>Zephyr Sales</td>\n<td>product peru</td>"));
        assertTrue(p.body, p.body.contains("Product </td>"));
        assertTrue(p.body, p.body.contains("Country: Peru"));
    }

    @Test
    public void allInstancesOfAHitArePaged() throws Exception {
        Portal p = Portal.as("jsmith", "Smith123").get("/InfoView/search/showInstances.do?objId=16002&currprogid=CrystalEnterprise.Report"
                + "&searchtext=zephyr&viewurl=/InfoView/CrystalEnterprise_Report/viewReport.do&currtitle=Zephyr+Quarterly+Revenue");
        assertTrue(p.body, p.body.contains("<h1 id=\"title\">Instances of Zephyr Quarterly Revenue for &quot;zephyr&quot;</h1>"));
        assertEquals(10, count(p.body, "<tr>"));
        assertTrue(p.body, p.body.contains("<td>jsmith</td>\n<td>Region: East, West</td><td>Report</td>"));
        assertTrue(p.body, p.body.contains("showInstances.do?objId=16002&amp;pageNum=1&amp;"));
        p.get("/InfoView/search/showInstances.do?objId=16002&pageNum=1&currprogid=CrystalEnterprise.Report&searchtext=zephyr"
                + "&viewurl=/InfoView/CrystalEnterprise_Report/viewReport.do&currtitle=Zephyr+Quarterly+Revenue");
        assertEquals(2, count(p.body, "<tr>"));
        assertTrue(p.body, p.body.contains("viewReport.do?objId=16003&amp;isContentSearch=true\"><b>Zephyr</b> Quarterly Revenue</a>"));
    }
}

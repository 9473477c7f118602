/*
 * End-to-end tests of the content plugins, run through a Portal that signs on as a user, fetches
 * pages and keeps the last status, headers, body and bytes. view() walks the two-pass view actions
 * down to the page that sends the content. stored() queries the server directly, so a test can
 * check what an action saved apart from what the portal shows. The tests cover text, PDF and movie
 * files, the download servlet's lookup by id or cuid and its need for a session, and creating
 * hyperlinks and then opening them.
 */
package com.dranetor.ePortfolio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.server.Server;

import java.util.Base64;
import java.util.List;

import org.junit.Test;

/** Viewing files and movie files, downloading a movie, creating and opening hyperlinks. */
public class ContentTest {
    /**
     * The exact bytes stored for movie object 15003; both the movie page and the download servlet
     * must send these unchanged.
     */
    private static final byte[] MOVIE = Base64.getDecoder().decode("RldTBh4AAAB4AAVfAAAPoAAADAEAQwL///9AAAAA");

    /** Both passes of a view action (the first sets the title and calls the action again), then the page the second shows. */
    private static void view(Portal p, String action, String title, String page) throws Exception {
        // The first pass only answers with a script that sets the title, which the next line finds
        // as a quoted script argument.
        p.get(action);
        assertTrue(p.body, p.body.contains("','" + title + "'"));
        // workspace() gives the URL the reply hands on to; the second pass is the same action with
        // titleIsSet=true appended.
        String second = p.workspace(action);
        assertTrue(second, second.endsWith("&titleIsSet=true"));
        p.get(second);
        assertEquals(page, p.workspace(second));
        // After this fetch, the Portal's body, bytes and headers are those of the content page,
        // which the callers assert on.
        p.get(page);
    }

    private static List<PropertyBag> stored(String where) throws Exception {
        // The condition is appended to the query as it stands, so callers write it in the server's
        // query syntax, quoting included.
        return Server.get().query("SELECT * FROM CI_INFOOBJECTS WHERE " + where);
    }

    @Test
    public void viewingAFileSendsItsBytesWithItsTypeAndTheExtensionOfItsKind() throws Exception {
        Portal p = Portal.as("jsmith", "Smith123");
        view(p, "/InfoView/CrystalEnterprise_Txt/view.do?objId=15001", "Release notes",
                "/InfoView/plugin/crystalenterprise/content/viewContent.jsp?objId=15001");
        // The file name in Content-Disposition comes from the kind's extension, not from the title
        // "Release notes".
        assertEquals("text/plain;charset=iso-8859-1", p.header("Content-Type"));
        assertEquals("inline; filename=\"view.txt\"", p.header("Content-Disposition"));
        assertEquals("Release notes\nVersion 2 adds the price list.\n", p.body);

        // The content page can also be fetched directly, without going through the view action
        // first.
        p.get("/InfoView/plugin/crystalenterprise/content/viewContent.jsp?objId=15002");
        assertEquals("only text gets a charset", "application/pdf", p.header("Content-Type"));
        assertEquals("inline; filename=\"view.pdf\"", p.header("Content-Disposition"));
        // Only the PDF header and trailer lines are checked, so the body is read as text here.
        assertTrue(p.body, p.body.startsWith("%PDF-1.1\n") && p.body.endsWith("%%EOF\n"));
    }

    @Test
    public void everyFileObjectOfTheSeedOpens() throws Exception {
        Portal p = Portal.as("Administrator", "Admin123");
        // The condition covers every file kind in the seed, so each seeded file of those kinds
        // must open.
        for (PropertyBag file : stored("SI_KIND IN ('Txt', 'Pdf', 'Word', 'Excel', 'Rtf', 'Powerpoint', 'Flash')")) {
            // titleIsSet=true skips the title pass, so a single fetch reaches the reply that names
            // the content page.
            String view = "/InfoView/CrystalEnterprise_" + file.getString("SI_KIND") + "/view.do?titleIsSet=true&objId=" + file.getInt("SI_ID");
            p.get(p.get(view).workspace(view));
            // The message names the object id, so a failure shows which file did not open.
            assertTrue(file.getInt("SI_ID") + ": " + p.body, p.status == 200 && p.bytes.length > 0);
        }
    }

    @Test
    public void viewingAMovieSendsItsBytesAndTheServletDownloadsThem() throws Exception {
        Portal p = Portal.as("jsmith", "Smith123");
        view(p, "/InfoView/CrystalEnterprise_Flash/view.do?objId=15003", "Welcome movie",
                "/InfoView/plugin/crystalenterprise/flash/openFlash.jsp?DocumentId=15003");
        assertArrayEquals(MOVIE, p.bytes);
        assertEquals("application/x-shockwave-flash", p.header("Content-Type"));
        assertEquals("filename=\"view.swf\"", p.header("Content-Disposition"));

        // The download servlet is asked by the object's cuid, read from the store, instead of by
        // its numeric id.
        String cuid = stored("SI_ID=15003").get(0).getString("SI_CUID");
        p.get("/InfoView/DocumentDownload?sKind=Flash&iDocID=" + cuid);
        assertEquals(200, p.status);
        assertEquals("application/x-shockwave-flash", p.header("Content-Type"));
        assertEquals("filename=\"view.swf\"", p.header("Content-Disposition"));
        assertArrayEquals(MOVIE, p.bytes);
    }

    @Test
    public void aMovieIsFoundByIdOrCuidOnlyAndTheDownloadNeedsAnId() throws Exception {
        Portal p = Portal.as("jsmith", "Smith123");
        p.get("/InfoView/CrystalEnterprise_Flash/view.do?objId=15003");
        // A numeric id in iDocID finds the same movie as its cuid.
        p.get("/InfoView/DocumentDownload?sKind=Flash&iDocID=15003");
        assertArrayEquals(MOVIE, p.bytes);
        // A DocumentId that is neither an id nor a cuid, here text with quotes and an OR clause,
        // matches no object, so no bytes are sent; the download servlet gives the same result
        // below.
        p.get("/InfoView/plugin/crystalenterprise/flash/openFlash.jsp?DocumentId=x'%20OR%20SI_ID=15003%20OR%20'");
        assertEquals(0, p.bytes.length);
        p.get("/InfoView/DocumentDownload?sKind=Flash&iDocID=x'%20OR%20SI_ID=15003%20OR%20'");
        assertEquals(0, p.bytes.length);
        // With no iDocID at all, the servlet answers with status 500 rather than an empty body.
        p.get("/InfoView/DocumentDownload?sKind=Flash");
        assertEquals(500, p.status);
    }

    @Test
    public void aDownloadWithoutAPortalSessionLogsOnWithTheTokenOrIsRefused() throws Exception {
        // A browser that has not signed on gets 401; the same request from a signed-on user gets
        // the movie.
        assertEquals(401, new Portal().get("/InfoView/DocumentDownload?sKind=Flash&iDocID=15003").status);
        assertArrayEquals(MOVIE, Portal.as("jsmith", "Smith123").get("/InfoView/DocumentDownload?sKind=Flash&iDocID=15003").bytes);
    }

    @Test
    public void aNewHyperlinkIsStoredInTheChosenFolderAndOpensItsUrl() throws Exception {
        Portal p = Portal.as("jsmith", "Smith123");
        p.get("/InfoView/CrystalEnterprise_Hyperlink/create.do?currfolderId=15000");
        // The folder passed as currfolderId is carried into the form as its folderId field.
        assertTrue(p.body, p.body.contains("name=\"folderId\" value=\"15000\""));
        p.post("/InfoView/CrystalEnterprise_Hyperlink/create.do", "cmd", "save", "hyperlinkName", "Manuals",
                "url", "http://docs.example.com/find?q=a&lang=en", "description", "", "keywords", "docs", "folderId", "15000");
        // After a save, the reply selects the chosen folder 15000 in the navigation tree.
        assertTrue(p.body, p.body.contains("<script>selectNavNodeAndDisplay(true, 15000);</script>"));
        PropertyBag link = stored("SI_NAME='Manuals'").get(0);
        assertEquals(15000, link.getInt("SI_PARENTID"));
        assertEquals("CrystalEnterprise.Hyperlink", link.getString("SI_PROGID"));

        String action = "/InfoView/CrystalEnterprise_Hyperlink/view.do?objId=" + link.getInt("SI_ID");
        p.get(action);
        assertTrue(p.body, p.body.contains("','Manuals'"));
        p.get(p.workspace(action));
        // The ampersand in the stored URL's query comes out escaped as &amp; in both the redirect
        // URL and the link.
        assertTrue(p.body, p.body.contains("url=http://docs.example.com/find?q=a&amp;lang=en\""));
        assertTrue(p.body, p.body.contains("href=\"http://docs.example.com/find?q=a&amp;lang=en\""));
    }

    @Test
    public void folderZeroIsTheFavoritesAndAMissingFolderShowsTheFormAgain() throws Exception {
        Portal p = Portal.as("jsmith", "Smith123");
        p.post("/InfoView/CrystalEnterprise_Hyperlink/create.do", "cmd", "save", "hyperlinkName", "Kept link",
                "url", "http://www.example.com/kept", "folderId", "0");
        // Folder 0 stands for the user's favorites, which for jsmith are folder 211 in the seed.
        assertEquals(211, stored("SI_NAME='Kept link'").get(0).getInt("SI_PARENTID"));

        p.post("/InfoView/CrystalEnterprise_Hyperlink/create.do", "cmd", "save", "hyperlinkName", "Lost link",
                "url", "http://www.example.com/lost", "folderId", "15999");
        // A folder id that does not exist shows the form again with the error and the entered
        // name, and nothing is stored.
        assertTrue(p.body, p.body.contains("<p id=\"error\">The object with ID 15999 does not exist"));
        assertTrue(p.body, p.body.contains("name=\"hyperlinkName\" value=\"Lost link\""));
        assertTrue(stored("SI_NAME='Lost link'").isEmpty());
    }
}

/*
 * Posts organize, new folder, upload and save-as requests as an Administrator or as a user without
 * rights. It then checks the dialog HTML, the redirect Location or the objects the store holds
 * afterwards. organize and newFolder build the form fields that the listing of folder 6000 sends,
 * and objects reads the store through a raw query condition. A successful action redirects back to
 * that folder's listing, so tests compare the Location with BACK_TO_SOURCE. The tests that change
 * the store each work on different seed objects.
 */
package com.dranetor.ePortfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.ePortfolio.framework.common.SaveForm;
import com.dranetor.sdk.server.Server;

import java.util.List;

import org.junit.Test;

/** Organize (copy, move, shortcut, favorites, delete, new folder or category), upload, save-as. */
public class OrganizeTest {
    private static final String ORGANIZE = "/InfoView/organize/organize.do";
    private static final String NEW_FOLDER = "/InfoView/organize/newFolder.do";
    /**
     * Where a successful organize or new folder action redirects: the listing of the folder sent
     * as sourceId. Tests check the Location with endsWith, so a scheme and host in front of the
     * path do not matter.
     */
    private static final String BACK_TO_SOURCE = "/InfoView/listing/reportList.do?objId=6000";

    /** The stored objects that meet the condition. */
    private static List<PropertyBag> objects(String where) throws Exception {
        // The condition is pasted into the query unescaped, so string values in it carry their own
        // quotes, as in SI_NAME='Copy Folder'.
        return Server.get().query("SELECT * FROM CI_INFOOBJECTS WHERE " + where);
    }

    /** The action on one object of folder 6000 (its title sent along, as the listing does), into the destination. */
    private static Portal organize(String action, int id, String title, int destination) throws Exception {
        // Sending destinationId makes the action run; the tests that leave it out get the
        // destination question or an error back instead of a redirect.
        return Portal.as("Administrator", "Admin123").post(ORGANIZE, "organizeAction", action, "sourceId", "6000",
                "objIds", "" + id, "objTitles", title, "objIconKeys", "img.obj.default", "destinationId", "" + destination);
    }

    /**
     * Posts to the new folder page with organizeCategories as the text true or false, which
     * chooses a category over a folder. The user may be one without the right to create either.
     */
    private static Portal newFolder(String user, String password, String name, int parent, boolean categories)
            throws Exception {
        return Portal.as(user, password).post(NEW_FOLDER, "organizeAction", "newFolderOrCategory", "sourceId", "6000",
                "newName", name, "description", "made by a test", "keywords", "organize", "destinationId", "" + parent,
                "organizeCategories", "" + categories);
    }

    @Test
    public void chosenObjectsAreNamedAndADestinationIsAsked() throws Exception {
        // Without destinationId the dialog comes back listing the chosen titles and offering
        // destinations. It keeps the chosen ids in hidden fields for the next post.
        Portal p = Portal.as("Administrator", "Admin123").post(ORGANIZE, "organizeAction", "copy", "sourceId", "6000",
                "objIds", "6001", "objTitles", "Copy Me", "objIconKeys", "img.obj.default");
        assertTrue(p.body, p.body.contains("<li>Copy Me"));
        assertTrue(p.body, p.body.contains("Where do you want to copy these objects?"));
        assertTrue(p.body, p.body.contains("<option value=\"6002\">Organize Target</option>"));
        assertTrue(p.body, p.body.contains("name=\"objIds\" value=\"6001\""));
    }

    /** Without titles sent, the server names the chosen objects; a dashboard is left out without the dashboard licence. */
    @Test
    public void chosenObjectsWithoutTitlesAreNamedByTheServer() throws Exception {
        // Repeating objIds sends two chosen ids in one post, and no titles are sent for either.
        Portal p = Portal.as("Administrator", "Admin123").post(ORGANIZE, "organizeAction", "copy", "sourceId", "6000",
                "objIds", "6001", "objIds", "7002");
        assertTrue(p.body, p.body.contains("<li>Copy Me"));
        assertFalse(p.body, p.body.contains("Team Dashboard"));
    }

    /** The main set's Organize on a program page: organizeChosen (utils.js) asks for the page's objId when none is checked. */
    @Test
    public void organizeButtonOpensTheDialogForTheObjectThePageShows() throws Exception {
        // The page offers the script link and the hidden objId. The test then requests the dialog
        // for that id by GET itself, so the server side is checked without running JavaScript.
        Portal p = Portal.as("Administrator", "Admin123").get("/InfoView/CrystalEnterprise_Program/history.do?objId=10010");
        assertTrue(p.body, p.body.contains("<a href=\"javascript:organizeChosen()\" target=\"_self\">Organize</a>"));
        assertTrue(p.body, p.body.contains("<script src=\"../utils/utils.js\">"));
        assertTrue(p.body, p.body.contains("name=\"objId\" value=\"10010\""));
        p.get(ORGANIZE + "?organizeAction=copy&objIds=10010");
        assertTrue(p.body, p.body.contains("<li>Stock export"));
        assertTrue(p.body, p.body.contains("Where do you want to copy these objects?"));
    }

    @Test
    public void noChosenObjectIsRefused() throws Exception {
        // A move with no objIds at all is answered with an error on the dialog rather than a
        // redirect.
        Portal p = Portal.as("Administrator", "Admin123").post(ORGANIZE, "organizeAction", "move", "sourceId", "6000");
        assertTrue(p.body, p.body.contains("id=\"organizeError\">No objects are selected."));
    }

    @Test
    public void copyPutsACopyWithItsContentsInTheDestination() throws Exception {
        // The copy is deep: the copied folder gets its own copy of the child, found under the new
        // copy's SI_ID, while the original stays in 6000.
        Portal p = organize("copy", 6007, "Copy Folder", 6002);
        assertTrue(p.location, p.location.endsWith(BACK_TO_SOURCE));
        List<PropertyBag> copies = objects("SI_PARENTID=6002 AND SI_NAME='Copy Folder'");
        assertEquals(1, copies.size());
        assertEquals(1, objects("SI_PARENTID=" + copies.get(0).getInt("SI_ID") + " AND SI_NAME='Copied With Its Folder'").size());
        assertEquals(6000, Server.get().find(6007).getInt("SI_PARENTID"));
    }

    @Test
    public void moveTakesTheObjectOutOfTheSource() throws Exception {
        Portal p = organize("move", 6003, "Move Me", 6002);
        assertTrue(p.location, p.location.endsWith(BACK_TO_SOURCE));
        assertEquals(6002, Server.get().find(6003).getInt("SI_PARENTID"));
    }

    @Test
    public void aFailedMoveShowsTheDialogAgainWithTheFailure() throws Exception {
        // Moving folder 6002 into itself fails. The dialog is shown again with its destination
        // field, and the folder keeps its parent 23.
        Portal p = organize("move", 6002, "Organize Target", 6002);
        assertTrue(p.body, p.body.contains("id=\"organizeError\">An argument has an invalid value: Organize Target"));
        assertTrue(p.body, p.body.contains("name=\"destinationId\""));
        assertEquals(23, Server.get().find(6002).getInt("SI_PARENTID"));
    }

    @Test
    public void shortcutsAndFavoritesPointAtTheObject() throws Exception {
        // Both actions make a Shortcut named after the title sent and pointing at 6004 through
        // SI_ALIAS_TARGETID. Favorites go to folder 201, the same folder an upload without a
        // folder ends in.
        assertTrue(organize("shortcut", 6004, "Shortcut Me", 6002).location.endsWith(BACK_TO_SOURCE));
        assertTrue(organize("favorites", 6004, "Shortcut Me", 201).location.endsWith(BACK_TO_SOURCE));
        String shortcut = "SI_KIND='Shortcut' AND SI_ALIAS_TARGETID=6004 AND SI_NAME='Shortcut Me' AND SI_PARENTID=";
        assertEquals(1, objects(shortcut + 6002).size());
        assertEquals(1, objects(shortcut + 201).size());
    }

    @Test
    public void deleteRemovesTheObjectsWithTheirContents() throws Exception {
        // Delete needs no destination; 6006 disappearing along with 6005 shows that the contents
        // go too.
        Portal p = Portal.as("Administrator", "Admin123").post(ORGANIZE, "organizeAction", "delete", "sourceId", "6000",
                "objIds", "6005");
        assertTrue(p.location, p.location.endsWith(BACK_TO_SOURCE));
        assertNull(Server.get().find(6005));
        assertNull(Server.get().find(6006));
    }

    @Test
    public void newFolderIsCreatedInTheDestination() throws Exception {
        // The GET with newFolderRequest only shows the form with the destination preselected; the
        // post after it creates the folder.
        Portal p = Portal.as("Administrator", "Admin123").get(ORGANIZE + "?newFolderRequest=true&destinationId=6000&sourceId=6000");
        assertTrue(p.body, p.body.contains("<option value=\"6000\" selected=\"selected\">Organize Source</option>"));
        p = newFolder("Administrator", "Admin123", "Made Folder", 6000, false);
        assertTrue(p.location, p.location.endsWith(BACK_TO_SOURCE));
        List<PropertyBag> made = objects("SI_PARENTID=6000 AND SI_NAME='Made Folder'");
        assertEquals("Folder", made.get(0).getString("SI_KIND"));
        assertEquals("made by a test", made.get(0).getString("SI_DESCRIPTION"));
    }

    /**
     * The parent decides the kind: under 45 and under 6010 a Category is made, and under 203 a
     * PersonalCategory.
     */
    @Test
    public void newCategoriesAreCorporateOrPersonalByTheirParent() throws Exception {
        newFolder("Administrator", "Admin123", "Made Category", 45, true);
        newFolder("Administrator", "Admin123", "Made Subcategory", 6010, true);
        newFolder("Administrator", "Admin123", "Made Personal Category", 203, true);
        assertEquals(1, objects("SI_KIND='Category' AND SI_PARENTID=45 AND SI_NAME='Made Category'").size());
        assertEquals(1, objects("SI_KIND='Category' AND SI_PARENTID=6010 AND SI_NAME='Made Subcategory'").size());
        assertEquals(1, objects("SI_KIND='PersonalCategory' AND SI_PARENTID=203 AND SI_NAME='Made Personal Category'").size());
    }

    @Test
    public void newFolderOrCategoryWithoutTheRightShowsNoAccess() throws Exception {
        // For jsmith both a folder and a category are refused with a page that calls showNoAccess,
        // and nothing named Not Made is stored.
        assertTrue(newFolder("jsmith", "Smith123", "Not Made", 6000, false).body.contains("showNoAccess('"));
        assertTrue(newFolder("jsmith", "Smith123", "Not Made", 45, true).body.contains("showNoAccess('"));
        assertEquals(0, objects("SI_NAME='Not Made'").size());
    }

    @Test
    public void newFolderErrorReturnsToTheForm() throws Exception {
        // Parent 6999 does not exist, so the form comes back with the error and with the name
        // already typed.
        Portal p = newFolder("Administrator", "Admin123", "Lost Folder", 6999, false);
        assertTrue(p.body, p.body.contains("id=\"organizeError\">The object with ID 6999 does not exist"));
        assertTrue(p.body, p.body.contains("name=\"newName\" value=\"Lost Folder\""));
    }

    @Test
    public void uploadedFileBecomesADocumentInTheChosenFolder() throws Exception {
        // The GET shows the upload dialog with folderId preselected; the multipart post after it
        // saves the file.
        Portal p = Portal.as("Administrator", "Admin123").get("/InfoView/common/upload.do?progid=CrystalEnterprise.Txt&folderId=6000");
        assertTrue(p.body, p.body.contains("<option value=\"6000\" selected=\"selected\">Organize Source</option>"));
        p.postFile("/InfoView/common/upload.do", "filename", "notes.txt", "uploaded text", "cmd", "save",
                "progID", "CrystalEnterprise.Txt", "docName", "Uploaded Notes", "description", "a file",
                "keywords", "upload", "folderId", "6000", "corpCategories", "6010", "personalCategories", "");
        // After the save, the response's script reselects folder 6000 in the navigation.
        assertTrue(p.body, p.body.contains("<script>selectNavNodeAndDisplay(true, 6000);</script>"));
        PropertyBag doc = objects("SI_PARENTID=6000 AND SI_NAME='Uploaded Notes'").get(0);
        assertEquals("Txt", doc.getString("SI_KIND"));
        assertEquals("a file", doc.getString("SI_DESCRIPTION"));
        assertEquals("upload", doc.getString("SI_KEYWORD"));
        // The file's bytes are kept in the SI_FILES entry keyed 1. The category sent in
        // corpCategories lists the new document's id in its SI_DOCUMENTS.
        assertEquals("uploaded text", new String((byte[]) doc.getPropertyBag("SI_FILES").getPropertyBag("1").getValue("SI_DATA")));
        assertTrue(Server.ids(Server.get().find(6010).getPropertyBag("SI_DOCUMENTS")).contains(doc.getInt("SI_ID")));
        // Asking again in the same session checks that the finished upload leaves no state behind
        // in the dialog.
        assertTrue("a new dialog starts afresh", p.get("/InfoView/common/upload.do").body.contains("name=\"filename\""));
    }

    @Test
    public void uploadWithoutAFolderGoesToTheFavorites() throws Exception {
        // No folderId is sent at all, and the document lands in 201.
        Portal.as("Administrator", "Admin123").postFile("/InfoView/common/upload.do", "filename", "fav.txt", "text",
                "cmd", "save", "progID", "CrystalEnterprise.Txt", "docName", "Favorite Upload");
        assertEquals(1, objects("SI_PARENTID=201 AND SI_NAME='Favorite Upload'").size());
    }

    @Test
    public void emptyFileIsRefused() throws Exception {
        // An empty content string makes an empty file part, and nothing is stored under that name.
        Portal p = Portal.as("Administrator", "Admin123").postFile("/InfoView/common/upload.do", "filename", "empty.txt", "",
                "cmd", "save", "progID", "CrystalEnterprise.Txt", "docName", "Empty Upload", "folderId", "6000");
        assertTrue(p.body, p.body.contains("id=\"uploadError\">The file is empty or could not be found."));
        assertEquals(0, objects("SI_NAME='Empty Upload'").size());
    }

    @Test
    public void saveAsDialogOpensWithTheStoredFormInTheFavorites() throws Exception {
        // This first request also makes the session that p.session writes into below; without it
        // there is no JSESSIONID cookie.
        Portal p = Portal.as("Administrator", "Admin123").get("/InfoView/common/save.do");
        assertTrue(p.body, p.body.contains("<option value=\"201\" selected=\"selected\">Administrator</option>"));
        // The redisplay command reads the SaveForm serialized into the session under saveformstore
        // back into the dialog. It shows the stored name, uses the submit URL as the form action
        // and keeps the favorites folder selected.
        SaveForm stored = new SaveForm();
        stored.setName("Stored Name");
        stored.setSubmitUrl("/InfoView/CrystalEnterprise_Webi/save.do?action=submit");
        p.session("saveformstore", stored.getSerialized());
        p.get("/InfoView/common/save.do?cmd=redisplay");
        assertTrue(p.body, p.body.contains("name=\"name\" value=\"Stored Name\""));
        assertTrue(p.body, p.body.contains("action=\"/InfoView/CrystalEnterprise_Webi/save.do?action=submit\""));
        assertTrue(p.body, p.body.contains("<option value=\"201\" selected=\"selected\">"));
    }
}

/*
 * Sends objects as the administrator through the send-to form for each destination, then reads
 * back what the server stored. Each test fetches the send page for a destination and object id,
 * then posts the form on the same Portal. sentWith loads the sent object's destination bag, checks
 * which plugin was recorded and returns its nested schedule options; the inbox test instead
 * queries the copy created in the inbox. The last test switches off a destination on a server
 * object and restores it in a finally block, because that server state is shared with later tests.
 */
package com.dranetor.ePortfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.server.Server;

import java.util.List;

import org.junit.Test;

/** Send objects to an inbox, by e-mail, to FTP or to disk (SendToAction). */
public class SendToTest {
    /**
     * The same URL serves the form on GET and performs the send on POST.
     */
    private static final String SEND_TO = "/InfoView/sendto/sendTo.do";

    /** The administrator's browser, with a portal session, on the send page of the object for the destination. */
    private static Portal sendPage(String destination, int id) throws Exception {
        // The main page is loaded first so the browser holds a portal session before it asks for
        // the send page.
        Portal p = Portal.as("Administrator", "Admin123").get("/InfoView/main/main.do");
        return p.get(SEND_TO + "?destination=" + destination + "&objIds=" + id);
    }

    /** The options an object was sent with. */
    private static PropertyBag sentWith(int id, String plugin) throws Exception {
        PropertyBag destination = Server.get().find(id).getPropertyBag("SI_SENDTO_DESTINATION");
        // Fails if the object was last sent through a different plugin.
        assertEquals(plugin, destination.getString("SI_PROGID"));
        return destination.getPropertyBag("SI_DEST_SCHEDULEOPTIONS");
    }

    private static void assertBackToTheListing(Portal p) {
        assertTrue(p.body, p.body.contains("<script>showListing();</script>"));
    }

    @Test
    public void aCopyGoesToTheChosenUsersInbox() throws Exception {
        Portal p = sendPage("inbox", 8200);
        assertTrue(p.body, p.body.contains("Price sheet") && p.body.contains("name=\"inboxSelectedInboxes\""));
        // The inbox value is the receiving user's id, and the copy takes inboxFileName as its name
        // because the file type is "specified".
        p.post(SEND_TO, "action", "send", "isDefaultDestination", "false", "inboxSelectedInboxes", "13",
                "inboxSendAsShortcut", "false", "inboxFileType", "specified", "inboxFileName", "Prices for John");
        assertBackToTheListing(p);
        // The copy is found by its parent and the name given; exactly one must exist.
        List<PropertyBag> inbox = Server.get().query("SELECT * FROM CI_INFOOBJECTS WHERE SI_PARENTID=212 AND SI_NAME='Prices for John'");
        assertEquals(1, inbox.size());
        assertEquals("Txt", inbox.get(0).getString("SI_KIND"));
        // The recipient owns the copy, while the sender stays recorded as its submitter.
        assertEquals(13, inbox.get(0).getInt("SI_OWNERID"));
        assertEquals("Administrator", inbox.get(0).getPropertyBag("SI_SCHEDULEINFO").getString("SI_SUBMITTER"));
    }

    @Test
    public void anEmailKeepsItsAddressesSubjectAndAttachment() throws Exception {
        Portal p = sendPage("email", 8201);
        assertTrue(p.body, p.body.contains("name=\"smtpTo\""));
        // The semicolon-separated To field is stored as a numbered bag: SI_TOTAL 2, with entries
        // "1" and "2".
        p.post(SEND_TO, "action", "send", "isDefaultDestination", "false", "smtpSender", "admin@localhost",
                "smtpTo", "ann@localhost; bob@localhost", "smtpCc", "", "smtpSubject", "Memo", "smtpMessage", "Read it",
                "smtpUseAttachment", "true", "smtpFileType", "specified", "smtpFilename", "memo.txt");
        assertBackToTheListing(p);
        PropertyBag options = sentWith(8201, "CrystalEnterprise.Smtp");
        PropertyBag to = options.getPropertyBag("SI_TO");
        assertEquals(2, to.getInt("SI_TOTAL"));
        assertEquals("ann@localhost bob@localhost", to.getString("1") + " " + to.getString("2"));
        assertEquals("Memo", options.getString("SI_SUBJECT"));
        assertEquals("memo.txt", options.getPropertyBag("SI_ATTACHMENTS").getPropertyBag("1").getString("SI_EMBED_NAME"));
    }

    @Test
    public void aDiskFileIsTheDirectoryAndNameGiven() throws Exception {
        // The backslash directory and the file name are stored joined with forward slashes:
        // "C:\out" and "rates.txt" give "C:/out/rates.txt"; the user and password are stored as
        // posted.
        sendPage("disk", 8203).post(SEND_TO, "action", "send", "isDefaultDestination", "false", "diskDirectory", "C:\\out",
                "diskFileType", "specified", "diskFilename", "rates.txt", "diskUser", "writer", "diskPassword", "Disk8203");
        PropertyBag options = sentWith(8203, "CrystalEnterprise.DiskUnmanaged");
        assertEquals("C:/out/rates.txt", options.getPropertyBag("SI_DEST_FILES").getString("1"));
        assertEquals("writer", options.getString("SI_USERNAME"));
        assertEquals("Disk8203", options.getString("SI_PASSWORD"));
    }

    /** An FTP send keeps its own options; sent again with the defaults, it keeps none (the plugin's apply). */
    @Test
    public void ftpOptionsGiveWayToTheDefaultsWhenChosen() throws Exception {
        // With the "default" file type the stored file is just the directory with a trailing
        // slash: "/in" becomes "/in/".
        sendPage("ftp", 8202).post(SEND_TO, "action", "send", "isDefaultDestination", "false", "ftpHost", "ftp.example",
                "ftpPort", "2121", "ftpUser", "up", "ftpPassword", "Ftp8202", "ftpAccount", "", "ftpDirectory", "/in",
                "ftpFileType", "default");
        PropertyBag options = sentWith(8202, "CrystalEnterprise.Ftp");
        assertEquals("ftp.example", options.getString("SI_SERVERNAME"));
        assertEquals(2121, options.getInt("SI_PORT"));
        assertEquals("/in/", options.getPropertyBag("SI_DEST_FILES").getString("1"));
        // This post carries only the action, with no isDefaultDestination and no FTP fields.
        sendPage("ftp", 8202).post(SEND_TO, "action", "send");
        assertTrue(sentWith(8202, "CrystalEnterprise.Ftp").isEmpty());
    }

    @Test
    public void aDestinationTheJobServerDoesNotServeIsNotOffered() throws Exception {
        PropertyBag jobServer = (PropertyBag) Server.get().query("SELECT * FROM CI_SYSTEMOBJECTS WHERE SI_ID=8020").get(0);
        // Entry "2" of the server's destination list is the one switched off here, then stored.
        PropertyBag smtp = jobServer.getPropertyBag("SI_SERVER_DESTINATIONS").getPropertyBag("2");
        smtp.setProperty("SI_ENABLED", false);
        Server.get().store(jobServer);
        try {
            Portal p = sendPage("email", 8201);
            assertTrue(p.body, p.body.contains("id=\"unavailable\""));
            // With the destination unavailable, the page offers no send button.
            assertFalse(p.body, p.body.contains("value=\"send\""));
        } finally {
            smtp.setProperty("SI_ENABLED", true);
            Server.get().store(jobServer);
        }
    }
}

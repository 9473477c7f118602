/*
 * Tests publication jobs by calling the publication actions' methods directly, using the proxied
 * request and session helpers from ScheduleRulesTest. One test creates a publication. Others
 * schedule one to several destinations, reschedule one, make a test run, and refuse a run with no
 * document. The Submit subclass exposes the schedule steps in the order the page calls them: show
 * a destination, add or remove it, then schedule. After each step, the stored instance is queried
 * from Server as a PropertyBag. The destinations and options helpers reduce its SI_SCHEDULEINFO
 * bag to text that can be compared.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.publication;

import static com.dranetor.ePortfolio.plugin.crystalenterprise.report.ScheduleRulesTest.identity;
import static com.dranetor.ePortfolio.plugin.crystalenterprise.report.ScheduleRulesTest.instances;
import static com.dranetor.ePortfolio.plugin.crystalenterprise.report.ScheduleRulesTest.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.ePortfolio.framework.schedule.BasicScheduleForm;
import com.dranetor.ePortfolio.plugin.crystalenterprise.report.ScheduleRulesTest;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.ISchedulingInfo;
import com.dranetor.sdk.server.Server;
import com.torvevia.sdk.plugin.desktop.fullclient.IFullClient;
import com.torvevia.sdk.plugin.desktop.publication.IPublication;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.junit.Test;

/**
 * The publication jobs behind their licence checks (creating needs SI_ENABLE_BCAP, scheduling
 * and test runs SI_ENABLE_SCHEDULE, flags the server never holds; PublicationTest shows the refusals),
 * run in this JVM as report.ScheduleRulesTest runs the report's: the administrator's session as a map,
 * requests to the actions' methods, the forms filled as their pages fill them.
 */
public class PublicationRulesTest {
    /** A request of the administrator's session with the parameters name, value, .... */
    private static HttpServletRequest request(String... parameters) throws Exception {
        // Each call logs on afresh and builds a new session map, so nothing set on one request's
        // session is seen by another request built here.
        return ScheduleRulesTest.request(session("Administrator", "Admin123"), parameters);
    }

    /** A response whose text is its attribute "out". */
    private static HttpServletResponse response(Map<String, Object> sent) {
        // Only getWriter does anything. Each call wraps the one StringWriter kept under "out" in a
        // new auto-flushing PrintWriter, so text from several calls adds up. computeIfAbsent
        // creates that writer on the first call. Every other method returns null, so void calls do
        // nothing.
        return (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(), new Class[] {HttpServletResponse.class},
                (p, method, args) -> "getWriter".equals(method.getName())
                        ? new PrintWriter((StringWriter) sent.computeIfAbsent("out", k -> new StringWriter()), true) : null);
    }

    /** The destinations of a stored instance: "plugin (per user)" each. */
    private static String destinations(PropertyBag instance) {
        // Destinations are keyed by the strings "1" to SI_TOTAL. With none stored, the result is
        // the empty string.
        PropertyBag list = instance.getPropertyBag("SI_SCHEDULEINFO").getPropertyBag("SI_DESTINATIONS");
        StringBuilder s = new StringBuilder();
        // Example: two entries, the second delivered per user, give
        // "CrystalEnterprise.DiskUnmanaged, CrystalEnterprise.Smtp per user".
        for (int i = 1; i <= list.getInt("SI_TOTAL"); i++)
            s.append(i == 1 ? "" : ", ").append(list.getPropertyBag(String.valueOf(i)).getString("SI_PROGID"))
                    .append(list.getPropertyBag(String.valueOf(i)).getBoolean("SI_DELIVER_PER_USER") ? " per user" : "");
        return s.toString();
    }

    private static PropertyBag options(PropertyBag instance, int destination) {
        // The destination number is 1-based and is used as the bag key, as in destinations.
        return instance.getPropertyBag("SI_SCHEDULEINFO").getPropertyBag("SI_DESTINATIONS").getPropertyBag(String.valueOf(destination))
                .getPropertyBag("SI_DEST_SCHEDULEOPTIONS");
    }

    /** The schedule page's steps (PublicationScheduleAction) and its submit's (PublicationSubmitScheduleAction, cmd). */
    private static class Submit extends PublicationSubmitScheduleAction {
        /** Shows the destination chosen, then the user fills its fields. */
        void show(BasicScheduleForm form, HttpServletRequest request, String destination) throws Exception {
            form.setNextDestinationName(destination);
            // The name must be set first, because getNextDestination loads the fields of the
            // destination named on the form.
            getNextDestination(form, identity(request));
            // Set after the load, so any value getNextDestination leaves in the flag is
            // overridden.
            form.setIsDefaultDestination(false);
        }

        /** cmd=adddest or removedest, with the destination shown saved first. */
        String change(BasicScheduleForm form, String cmd) throws Exception {
            // The fields of the destination on show are saved before the list changes; without
            // this step, edits made after show would not reach it.
            setDestination(form);
            if ("adddest".equals(cmd)) {
                addDestination(form);
                return null;
            }
            // Any cmd other than adddest removes, and the removal's result is returned. adddest
            // always returns null.
            return removeDestination(form);
        }

        /** cmd=schedule: the settings into the object and its first document's processing settings, then the instance. */
        void schedule(PublicationScheduleForm form, HttpServletRequest request) throws Exception {
            // Only the form's first object is scheduled as a publication.
            IPublication publication = (IPublication) form.getObj().get(0);
            ISchedulingInfo info = publication.getSchedulingInfo();
            setRuntime(request, form, info);
            setFinalDestination(form, info, identity(request));
            publication.setTitle(form.getInstanceTitle());
            publication.setOutputFormat(form.getFormat());
            setServerGroup(form, info);
            setEvents(form, info);
            // Only the first document is used. A publication with no document throws here, because
            // next() finds no element.
            int document = ((Integer) publication.getDocuments().iterator().next()).intValue();
            // Only SI_PROCESSINFO is fetched for that document. Its processing info, including the
            // prompts checked in the several-destinations test, is copied into the publication.
            publication.refreshProcessingInfo(((IFullClient) TraversalLogic.getInstance().getInfoObjects(
                    identity(request).getInfoStore(), new int[] {document}, "SI_PROCESSINFO").get(0)).getProcessingInfo());
            // The whole collection is scheduled, after every setting above has been written into
            // its first object.
            identity(request).getInfoStore().schedule(form.getObj());
        }
    }

    /** A test run's form, as its first request fills it (objId). */
    private static PublicationTestModeForm testRun(HttpServletRequest request) throws Exception {
        PublicationTestModeForm form = new PublicationTestModeForm();
        // handleOnStart reads objId from the request, so callers must pass it.
        new PublicationTestModeAction().handleOnStart(form, request, identity(request));
        return form;
    }

    @Test
    public void aNewPublicationGoesInTheChosenFolderAndCategories() throws Exception {
        HttpServletRequest request = request();
        PublicationCreateForm form = new PublicationCreateForm();
        // With no folder chosen yet, the form starts at the user's favorites folder.
        new PublicationCreateAction().findInitialFolder(request, identity(request), form);
        assertEquals(identity(request).getFavFolderId(), form.getFolderId());
        form.setPublicationName("Quarter close");
        form.setDescription("For the board");
        form.setFolderId(11000);
        form.setCorpCategories("11002");
        new PublicationCreateAction().doSave("save", form, identity(request));

        PropertyBag stored = (PropertyBag) Server.get().query("SELECT * FROM CI_INFOOBJECTS WHERE SI_PARENTID=11000 AND SI_NAME='Quarter close'").get(0);
        assertEquals("Publication", stored.getString("SI_KIND"));
        assertEquals("For the board", stored.getString("SI_DESCRIPTION"));
        // Category 11002 must list exactly one document: the new publication's id.
        assertEquals(Arrays.asList(stored.getInt("SI_ID")), Server.ids(((PropertyBag) Server.get().query(
                "SELECT SI_DOCUMENTS FROM CI_INFOOBJECTS WHERE SI_ID=11002").get(0)).getPropertyBag("SI_DOCUMENTS")));
        // The same form is reused with a name of one space, which the save must refuse with an
        // SDKException.
        form.setPublicationName(" ");
        try {
            new PublicationCreateAction().doSave("save", form, identity(request));
            fail("a publication without a name");
        } catch (SDKException e) {
            // the page shows it (createPublicationError)
        }
    }

    @Test
    public void aPublicationIsScheduledToSeveralDestinations() throws Exception {
        HttpServletRequest request = request("objId", "11200");
        PublicationScheduleForm form = new PublicationScheduleForm();
        // A new schedule starts with format 1, recipients present and the recipient's address
        // placeholder as the mail target.
        new PublicationScheduleAction().handleNewSched(form, request, identity(request), "");
        assertEquals(1, form.getFormat());
        assertTrue(form.getHasRecipients());
        assertEquals("%SI_EMAIL_ADDRESS%", form.getSmtpTo());
        Submit submit = new Submit();
        submit.show(form, request, "Smtp");
        form.setSmtpSubject("Your %SI_NAME%");
        // The per-user flag is set while Smtp is on show, so it is saved with Smtp when that
        // destination is added.
        form.setIsDeliverPerUser(true);
        submit.change(form, "adddest");
        submit.show(form, request, "DiskUnmanaged");
        form.setDiskDirectory("/var/packs");
        form.setDiskFileType("specified");
        form.setDiskFilename("%SI_NAME%.pdf");
        submit.change(form, "adddest");
        form.setNextDestinationName("");
        // With no next name, removedest returns DiskUnmanaged. Yet both destinations reach the
        // instance, DiskUnmanaged listed first.
        assertEquals("DiskUnmanaged", submit.change(form, "removedest"));
        // Run type -1 schedules to run now, as the recurrence test in ScheduleRulesTest shows
        // through isRightNow.
        form.setRuntimeType(-1);
        form.setFormat(2);
        submit.schedule(form, request);

        PropertyBag instance = instances(11200).get(0);
        assertEquals("CrystalEnterprise.DiskUnmanaged, CrystalEnterprise.Smtp per user", destinations(instance));
        // The disk file path joins the directory and the file name: "/var/packs" and
        // "%SI_NAME%.pdf" give "/var/packs/%SI_NAME%.pdf".
        assertEquals("/var/packs/%SI_NAME%.pdf", options(instance, 1).getPropertyBag("SI_DEST_FILES").getString("1"));
        assertEquals("Your %SI_NAME%", options(instance, 2).getString("SI_SUBJECT"));
        assertEquals("%SI_EMAIL_ADDRESS%", options(instance, 2).getPropertyBag("SI_TO").getString("1"));
        assertEquals(Arrays.asList(2), Server.ids(instance.getPropertyBag("SI_FORMATS")));
        assertEquals(Arrays.asList(11001), Server.ids(instance.getPropertyBag("SI_PRINCIPALS")));
        assertEquals("Quarter", instance.getPropertyBag("SI_PROCESSINFO").getPropertyBag("SI_FULLCLIENT_PROMPTS").getPropertyBag("1").getString("SI_NAME"));
    }

    /** The inbox destination that puts the output below the instance is shown as the default location and comes back. */
    @Test
    public void anOutputBelowTheInstanceStaysThereWhenRescheduled() throws Exception {
        // The schedule of object 11801 is opened, and the new instance is then looked for under
        // 11800.
        HttpServletRequest request = request("objId", "11801");
        PublicationScheduleForm form = new PublicationScheduleForm();
        new PublicationScheduleAction().handleNewSched(form, request, identity(request), "");
        // The form preselects entry 4 of its destination list and leaves entry 0 unselected.
        assertTrue(form.getSelectedDestinations()[4].getIsSelected() && !form.getSelectedDestinations()[0].getIsSelected());
        form.setRuntimeType(-1);
        new Submit().schedule(form, request);

        // Instances are ordered by SI_ID, so index 1 is the one this test adds after the existing
        // one.
        PropertyBag instance = instances(11800).get(1);
        assertEquals("CrystalEnterprise.Managed", destinations(instance));
        // Both flags must hold on the Managed destination for the output to be stored below the
        // instance.
        assertTrue(options(instance, 1).getBoolean("SI_INSTANCE_AS_PARENT") && options(instance, 1).getBoolean("SI_CREATE_NEW_OBJECT"));
    }

    @Test
    public void aTestRunGoesNowToTheChosenRecipientsAndTheUsersAddress() throws Exception {
        Map<String, Object> admin = session("Administrator", "Admin123");
        HttpServletRequest request = ScheduleRulesTest.request(admin, "objId", "11300");
        PublicationTestModeForm form = testRun(request);
        // handleOnStart fills the mail target with the logged-on user's address.
        assertEquals("administrator@localhost", form.getSmtpTo());
        PublicationTestModeAction action = new PublicationTestModeAction();
        action.handleShowSelectUsers(form, request);
        // A second request on the same session map carries the chosen recipients. The included
        // list, with its leading comma, adds id 13, and the excluded list is empty.
        action.handleSetRecipients(form, ScheduleRulesTest.request(admin, "selectedIncludedRecipientIds", ",13",
                "selectedExcludedRecipientIds", ""));
        Submit submit = new Submit();
        submit.show(form, request, "Smtp");
        submit.change(form, "adddest");
        form.setNextDestinationName("");
        // The same add-then-remove sequence as in scheduling, so that Smtp is kept as the
        // destination.
        submit.change(form, "removedest");
        Map<String, Object> sent = new HashMap<>();
        // The commit writes its reply through the proxied response, and the assertion that follows
        // reads that reply from the sent map.
        action.handleDoCommit(new ActionMapping(), form, request, response(sent), identity(request));
        assertTrue(sent.get("out").toString().contains("<script>showLastWorkspace();</script>"));

        PropertyBag instance = instances(11300).get(0);
        assertTrue(instance.getBoolean("SI_TEST_MODE") && instance.getPropertyBag("SI_SCHEDULEINFO").getBoolean("SI_RUN_NOW"));
        // The test run's principals hold 11001 followed by the chosen recipient 13.
        assertEquals(Arrays.asList(11001, 13), Server.ids(instance.getPropertyBag("SI_PRINCIPALS")));
        assertEquals("CrystalEnterprise.Smtp", destinations(instance));
        // The mail target stays the user's address that handleOnStart filled.
        assertEquals("administrator@localhost", options(instance, 1).getPropertyBag("SI_TO").getString("1"));
    }

    @Test
    public void aPublicationWithoutDocumentsDoesNotRun() throws Exception {
        HttpServletRequest request = request("objId", "11400");
        PublicationTestModeForm form = testRun(request);
        ActionMapping mapping = new ActionMapping();
        // Only an "error" forward is mapped. The response is null, so on this path the commit must
        // not write a reply.
        mapping.addForwardConfig(new ActionForward("error", "/InfoView/common/error.jsp", false));
        new PublicationTestModeAction().handleDoCommit(mapping, form, request, null, identity(request));
        // The message is read from the request proxy's attribute map, where the action stored it.
        assertEquals("The publication has no document to run.", request.getAttribute("errmsg"));
        // The refusal stores no instance under the publication.
        assertTrue(instances(11400).isEmpty());
    }
}

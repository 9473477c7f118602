/*
 * Drives a multi-step web page that edits which users and groups receive a publication instance
 * and which users are excluded; each request is dispatched on the form's cmd value. A first
 * request with no cmd loads the instance by its objId parameter, builds its display title and
 * time, and fills the form's included-group, included-user and excluded-user lists from the
 * instance's stored principals. Later requests restore the form's view state, act on it, and save
 * it again before the default page is rendered. The select and search commands fill available,
 * included and excluded lists for one recipient type from infostore queries, and setRecipients
 * writes the picked ids back into the form's stored lists. Only okPage writes to the infostore,
 * and only when the instance's schedule status is 8 or 9; after a save or a cancel the back page
 * is rendered for the parent id.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.publication;

import com.torvevia.sdk.plugin.desktop.publication.IPublication;
import com.torvevia.sdk.plugin.desktop.publication.IPublicationBase;
import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.Query;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.client.logic.util.conversion.LogicUtils;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.ePortfolio.plugin.crystalenterprise.publication.PublicationInstanceRecipientsForm.IdTitlePair;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action class for handling assign publication instance recipients.
 */
public class PublicationInstanceRecipientsAction extends IdentityAwareAction
{
    /**
     * Property list used when loading the instance in handleOnStart and handleOkPage; it covers
     * both principal collections, the schedule status and the two timestamps that the displayed
     * time is chosen from.
     */
    protected static final String properties = "SI_PRINCIPALS, SI_EXCLUDED_PRINCIPALS, SI_SCHEDULE_STATUS, SI_UPDATE_TS, SI_ENDTIME";

    /**
     * Joins the instance title and its formatted time; a title "Weekly" becomes "Weekly - "
     * followed by the formatted time.
     */
    protected static final String TITLE_SEPARATOR = " - ";

    /**
     * Dispatches on cmd and always returns null, because the response is written by including a
     * forward path directly instead of handing a forward back to Struts; an unknown cmd throws
     * InvalidArg.
     */
    protected ActionForward autoWrapExceptionPerform(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response)
        throws IOException, ServletException, SDKException
    {
        PublicationInstanceRecipientsForm pubForm = (PublicationInstanceRecipientsForm) form;
        // Set true only by okPage after a successful save or by cancelPage; otherwise the same
        // page is drawn again with the current form state.
        boolean done = false;

        String cmd = pubForm.getCmd();
        if (cmd == null || cmd.equals(""))
        {
            // A missing or empty cmd marks the first request, so there is no saved view state to
            // restore yet.
            handleOnStart(pubForm, request);
        }
        else
        {
            // Every later command must restore the lists saved by serializeViewState at the end of
            // the previous request before any handler reads or changes them.
            pubForm.deserializeViewState();
            if (cmd.equals("showSelectGroups"))
            {
                handleShowSelectGroups(pubForm, request);
            }
            else if (cmd.equals("showSelectUsers"))
            {
                handleShowSelectUsers(pubForm, request);
            }
            else if (cmd.equals("searchRecipients"))
            {
                handleSearchRecipients(pubForm, request);
            }
            else if (cmd.equals("setRecipients"))
            {
                handleSetRecipients(pubForm, request);
            }
            else if (cmd.equals("cancelRecipients"))
            {
                handleCancelRecipients(pubForm, request);
            }
            else if (cmd.equals("okPage"))
            {
                done = handleOkPage(pubForm, request, response);
            }
            else if (cmd.equals("cancelPage"))
            {
                done = handleCancelPage(pubForm, request, response);
            }
            else
            {
                throw new SDKException.InvalidArg();
            }
        }
        
        if (done)
        {
            // Builds the back path with the parent id as objId; a parent id of 42 gives the back
            // path followed by "?objId=42".
            String nextURL =
                mapping.findForward("back").getPath()
                    + "?"
                    + "objId"
                    + "="
                    + pubForm.getParentId();
            request.getRequestDispatcher(nextURL).include(request, response);
        }
        else
        {
            // The main page and the recipient picker are shown one at a time; the show-select flag
            // set by the handlers decides which.
            pubForm.setShowMainPage(!pubForm.isShowSelectRecipients());
            // Runs after all handler changes so the next request's deserializeViewState sees them.
            pubForm.serializeViewState();
            request.getRequestDispatcher(mapping.findForward("default").getPath()).include(
                request,
                response);
        }

        return null;
    }

    /**
     * Loads the instance, resets the three principal lists to empty, sets the display title and
     * parent id, then fills the lists from the instance's stored principals. A missing objId
     * throws InvalidArg.
     */
    protected void handleOnStart(PublicationInstanceRecipientsForm pubForm, HttpServletRequest request)
        throws SDKException
    {
        String pubIdStr = request.getParameter("objId");
        if (pubIdStr == null)
        {
            throw new SDKException.InvalidArg();
        }
        else
        {
            // new Integer(String) throws NumberFormatException when objId is not a decimal int.
            int pubId = new Integer(pubIdStr).intValue();
            pubForm.setInstanceId(pubId);
            // The lists are reset before populateRecipientsFromPublication appends to them, so
            // they end up holding only this instance's principals.
            pubForm.setIncludedGroups(new ArrayList());
            pubForm.setIncludedUsers(new ArrayList());
            pubForm.setExcludedUsers(new ArrayList());

            // Initialize instance name, end time, parent id, included and excluded principals
            ITraversalLogic traversal = TraversalLogic.getInstance();

            // The session attribute "CE_Session" is expected to hold the logged-in identity; every
            // infostore call in this class gets its infostore from it in the same way.
            CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");
            IPublication pubInstObj =
                (IPublication) traversal.getInfoObject(ident.getInfoStore(), pubId, properties);

            Date instanceTime = null;
            // Status 1 or 3 takes SI_ENDTIME as the shown time; every other status takes
            // SI_UPDATE_TS.
            if (pubInstObj.getSchedulingInfo().getStatus() == 1
                || pubInstObj.getSchedulingInfo().getStatus() == 3)
            {
                instanceTime =
                    (Date) PublicationUtility.GetPropertyValue(
                        pubInstObj.properties(),
                        CePropertyID.SI_ENDTIME);
            }
            else
            {
                instanceTime =
                    (Date) PublicationUtility.GetPropertyValue(
                        pubInstObj.properties(),
                        CePropertyID.SI_UPDATE_TS);
            }

            // format the instance time with the user's settings
            UserSettings us = new UserSettings();
            us.init(request, ident);
            TimeZone tz = us.getTimeZone();
            // The pattern and time zone both come from the user's settings, so the same instance
            // shows a different string for users in different zones.
            SimpleDateFormat sdf = new SimpleDateFormat(us.getDateTimeFormat());
            sdf.setTimeZone(tz);
            String formattedInstanceTime = sdf.format(instanceTime);

            pubForm.setInstanceNameAndTime(
                pubInstObj.getTitle() + TITLE_SEPARATOR + formattedInstanceTime);
            pubForm.setParentId(pubInstObj.getParentID());
            populateRecipientsFromPublication(pubInstObj, pubForm, request);
        }
    }

    /**
     * Sets CSS classes for the mover buttons: both add-all buttons depend on the available list,
     * each remove-all button on its own target list; an empty list gives clsButtonDisabled, any
     * other gives clsButton.
     */
    protected void setInitialMoverButtonState(PublicationInstanceRecipientsForm pubForm)
    {
        if (pubForm.getAvailableRecipients().size() == 0)
        {
            pubForm.setAddAllIncludedRecipientsClass("clsButtonDisabled");
            pubForm.setAddAllExcludedRecipientsClass("clsButtonDisabled");
        }
        else
        {
            pubForm.setAddAllIncludedRecipientsClass("clsButton");
            pubForm.setAddAllExcludedRecipientsClass("clsButton");
        }

        if (pubForm.getIncludedRecipients().size() == 0)
        {
            pubForm.setRemoveAllIncludedRecipientsClass("clsButtonDisabled");
        }
        else
        {
            pubForm.setRemoveAllIncludedRecipientsClass("clsButton");
        }

        if (pubForm.getExcludedRecipients().size() == 0)
        {
            pubForm.setRemoveAllExcludedRecipientsClass("clsButtonDisabled");
        }
        else
        {
            pubForm.setRemoveAllExcludedRecipientsClass("clsButton");
        }
    }

    /**
     * Opens the picker in group mode; groups have no excluded side.
     */
    protected void handleShowSelectGroups(PublicationInstanceRecipientsForm pubForm, HttpServletRequest request)
        throws SDKException
    {
        pubForm.setShowSelectRecipients(true);
        handleShowSelectRecipients("group", pubForm, request);
    }

    /**
     * Opens the picker in user mode, which shows both included and excluded users.
     */
    protected void handleShowSelectUsers(PublicationInstanceRecipientsForm pubForm, HttpServletRequest request)
        throws SDKException
    {
        pubForm.setShowSelectRecipients(true);
        handleShowSelectRecipients("user", pubForm, request);
    }

    /**
     * Prepares the picker for one type: the available list is queried by kind with every already
     * included or excluded id left out, and the included and excluded boxes are filled from the
     * form's stored lists. For groups the excluded side is a new empty list, so group exclusions
     * are never shown.
     */
    protected void handleShowSelectRecipients(
        String recipientType,
        PublicationInstanceRecipientsForm pubForm,
        HttpServletRequest request)
        throws SDKException
    {
        pubForm.setRecipientType(recipientType);
        String kind = null;
        ArrayList includedPrincipals = null;
        ArrayList excludedPrincipals = null;

        if (recipientType.equals("user"))
        {
            kind = "User";
            includedPrincipals = pubForm.getIncludedUsers();
            excludedPrincipals = pubForm.getExcludedUsers();
        }
        else
        {
            kind = "UserGroup";
            includedPrincipals = pubForm.getIncludedGroups();
            excludedPrincipals = new ArrayList();
        }

        // Initialize the available recipients list
        pubForm.setSearchRecipientsTextBox("");
        String where = "SI_KIND='" + kind + "'";
        // The NOT IN clause is added only when some id exists, so it is never built with an empty
        // list. Example: included users 5 and 7, excluded user 9 give ",5,7" and ",9", joined to
        // ",5,7,9", and the clause becomes "SI_KIND='User' AND SI_ID NOT IN (5,7,9)".
        if (includedPrincipals.size() > 0 || excludedPrincipals.size() > 0)
        {
            String notInIds =
                generateIdList(includedPrincipals) + generateIdList(excludedPrincipals);
            where += " AND SI_ID NOT IN (" + removeLeadingComma(notInIds) + ")";

        }
        populateAvailableRecipients(where, pubForm, request);

        // Initialize included recipient list
        pubForm.setIncludedRecipients(new ArrayList());
        // Elements are copied into a new list instead of sharing the stored one, so moves in the
        // picker leave the stored lists untouched until setRecipients.
        Iterator itrIncluded = includedPrincipals.iterator();
        while (itrIncluded.hasNext())
        {
            IdTitlePair principal = (IdTitlePair) itrIncluded.next();
            pubForm.getIncludedRecipients().add(principal);
        }

        // Initialize excluded recipient list
        pubForm.setExcludedRecipients(new ArrayList());
        Iterator itrExcluded = excludedPrincipals.iterator();
        while (itrExcluded.hasNext())
        {
            IdTitlePair principal = (IdTitlePair) itrExcluded.next();
            pubForm.getExcludedRecipients().add(principal);
        }

        // Initialize enablement of the recipients mover buttons
        setInitialMoverButtonState(pubForm);
    }

    /**
     * Reruns the available-recipients query with the search text while keeping what the user has
     * already moved into the included and excluded boxes, which the page sends as id lists. Those
     * ids are left out of the available query and then loaded by id to rebuild both boxes.
     */
    protected void handleSearchRecipients(PublicationInstanceRecipientsForm pubForm, HttpServletRequest request)
        throws SDKException
    {
        // The parameter is a comma list; sanitizeIdList keeps only numeric tokens, each with a
        // leading comma, so "5, x,7" becomes ",5,7".
        String selectedIncludedRecipientIds = sanitizeIdList(request.getParameter("selectedIncludedRecipientIds"));
        // Groups have no excluded side, so this stays empty and adds nothing to either query.
        String selectedExcludedRecipientIds = "";

        if (pubForm.getRecipientType().equals("user"))
        {
            selectedExcludedRecipientIds = sanitizeIdList(request.getParameter("selectedExcludedRecipientIds"));
        }

        // Both parts begin with a comma, so plain joining keeps a valid list: ",5,7" and ",9" give
        // ",5,7,9", and removeLeadingComma later drops the first comma.
        String selectedRecipients = selectedIncludedRecipientIds + selectedExcludedRecipientIds;

        boolean gotIncludedIds = !selectedIncludedRecipientIds.equals("");
        boolean gotExcludedIds = !selectedExcludedRecipientIds.equals("");
        boolean gotIds = gotIncludedIds || gotExcludedIds;

        // Perform search for available recipients
        String kind = null;
        if (pubForm.getRecipientType().equals("user"))
        {
            kind = "User";
        }
        else
        {
            kind = "UserGroup";
        }
        String whereAvailable = "SI_KIND='" + kind + "'";

        if (gotIds)
        {
            whereAvailable +=
                " AND SI_ID NOT IN (" + removeLeadingComma(selectedRecipients) + ")";
        }
        if (!pubForm.getSearchRecipientsTextBox().equals(""))
        {
            // The user's text goes through LogicUtils.WrapWildCardCharsFromString before being
            // placed between % wildcards, giving a contains-match on SI_NAME.
            String s =
                "'%"
                    + LogicUtils.WrapWildCardCharsFromString(pubForm
                        .getSearchRecipientsTextBox())
                    + "%'";
            whereAvailable += " AND SI_NAME LIKE " + s;
        }
        populateAvailableRecipients(whereAvailable, pubForm, request);

        // Initialize included recipient list
        pubForm.setIncludedRecipients(new ArrayList());

        // Initialize excluded recipient list
        pubForm.setExcludedRecipients(new ArrayList());

        if (gotIds)
        {
            String props = "SI_ID, SI_NAME";
            String orderBy = "SI_NAME";

            // Initialize included principal ids to be used to populate principals
            // during search of selected recipients
            HashSet includedPrincipalIds = new HashSet();

            // Only included ids go into the set; any fetched object whose id is not in it is
            // placed in the excluded box.
            if (gotIncludedIds)
            {
                // populate included recipients
                StringTokenizer st =
                    new StringTokenizer(
                        removeLeadingComma(selectedIncludedRecipientIds),
                        ",");
                while (st.hasMoreTokens())
                {
                    includedPrincipalIds.add(Integer.valueOf(st.nextToken()));
                }
            }

            // get all objects corresponding to ids in IncludedRecipientIds and ExcludedRecipientIds
            String where = "SI_ID IN (" + removeLeadingComma(selectedRecipients) + ")";
            // Results are sorted by SI_NAME, so both boxes come back in name order, not in the
            // order the page sent the ids.
            Query qry = new Query(props, "CI_SYSTEMOBJECTS", where, orderBy);

            ITraversalLogic traversal = TraversalLogic.getInstance();
            CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");
            IInfoObjects objs = traversal.getInfoObjects(ident.getInfoStore(), qry);

            // Populate included or excluded recipients, depending upon membership in includedPrincipalIds
            for (Iterator itrSelected = objs.iterator(); itrSelected.hasNext();)
            {
                IInfoObject obj = (IInfoObject) itrSelected.next();
                // The id is boxed as an Integer to match the Integer values parsed from the
                // tokens, since HashSet lookup uses equals.
                if (includedPrincipalIds.contains(new Integer(obj.getID())))
                {
                    pubForm.getIncludedRecipients().add(
                        new IdTitlePair(obj.getID(), obj.getTitle()));
                }
                else
                {
                    pubForm.getExcludedRecipients().add(
                        new IdTitlePair(obj.getID(), obj.getTitle()));
                }
            }
        }

        // Initialize enablement of the recipients mover buttons
        setInitialMoverButtonState(pubForm);
    }

    /**
     * Commits the picker's choices for the current type to the form's stored lists: clears them,
     * then refills them from the infostore by id, so ids that match no object are dropped.
     */
    protected void handleSetRecipients(PublicationInstanceRecipientsForm pubForm, HttpServletRequest request)
        throws IOException, SDKException
    {
        // The picker is closed first, so the main page is shown next whatever else happens here.
        pubForm.setShowSelectRecipients(false);
        String selectedIncludedRecipientIds = sanitizeIdList(request.getParameter("selectedIncludedRecipientIds"));
        String selectedExcludedRecipientIds = "";

        if (pubForm.getRecipientType().equals("user"))
        {
            selectedExcludedRecipientIds = sanitizeIdList(request.getParameter("selectedExcludedRecipientIds"));
        }

        boolean gotIncludedIds = !selectedIncludedRecipientIds.equals("");
        boolean gotExcludedIds = !selectedExcludedRecipientIds.equals("");
        boolean gotIds = gotIncludedIds || gotExcludedIds;

        // Initialize included principal ids to be used to determine included or excluded when
        // populating from infostore
        HashSet includedPrincipalIds = new HashSet();

        if (gotIncludedIds)
        {
            // populate included recipients
            StringTokenizer st =
                new StringTokenizer(
                    removeLeadingComma(selectedIncludedRecipientIds),
                    ",");
            while (st.hasMoreTokens())
            {
                includedPrincipalIds.add(Integer.valueOf(st.nextToken()));
            }
        }

        // Clear old selected recipients
        if (pubForm.getRecipientType().equals("user"))
        {
            // Clearing happens even when no ids were sent, so an empty selection empties both user
            // lists.
            pubForm.getIncludedUsers().clear();
            pubForm.getExcludedUsers().clear();
        }
        else
        {
            // Only the included groups are cleared; the user lists are untouched when groups are
            // being edited.
            pubForm.getIncludedGroups().clear();
        }

        if (gotIds)
        {
            String selectedIds = selectedIncludedRecipientIds + selectedExcludedRecipientIds;
            // populateRecipientsFromInfoStore sorts each fetched object into a list by its kind
            // and by whether its id is in includedPrincipalIds.
            populateRecipientsFromInfoStore(
                removeLeadingComma(selectedIds),
                includedPrincipalIds,
                pubForm,
                request);
        }
    }

    /**
     * Drops the picker's edits; the stored lists are unchanged because the picker worked on
     * copies.
     */
    protected void handleCancelRecipients(PublicationInstanceRecipientsForm pubForm, HttpServletRequest request)
    {
        pubForm.setShowSelectRecipients(false);
    }

    /**
     * Reloads the instance and, only when its status is 9 or 8, replaces its principals with the
     * included groups and users and its excluded principals with the excluded users, then commits.
     * Returns true after the save so the back page is shown; for any other status it sets tooLate
     * and returns false so the page is drawn again. No returned object throws InvalidObjectID.
     */
    protected boolean handleOkPage(
        PublicationInstanceRecipientsForm pubForm,
        HttpServletRequest request,
        HttpServletResponse response)
        throws IOException, SDKException
    {
        // The instance is loaded again here rather than reused from handleOnStart, so the status
        // check sees its current value.
        ITraversalLogic traversal = TraversalLogic.getInstance();
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");
        IInfoObjects objs =
            traversal.getInfoObjects(
                ident.getInfoStore(),
                new int[] { pubForm.getInstanceId()},
                properties);
        if (objs.size() == 0)
        {
            throw new SDKException.InvalidObjectID(pubForm.getInstanceId());
        }
        else
        {
            IPublication pubInstObj = (IPublication) objs.get(0);

            // Check if the Schedule Status property equals PAUSED when the OK button was
            // clicked. Issue an error to the user if the value of Schedule Status has changed.
            if (pubInstObj.getSchedulingInfo().getStatus() == 9
                || pubInstObj.getSchedulingInfo().getStatus() == 8)
            {
                // Initialize principals collection with pair list
                pubInstObj.getPrincipals().clear();
                // Groups and users both go into the one principals collection; the form keeps them
                // apart only for display.
                for (Iterator itrIG = pubForm.getIncludedGroups().iterator();
                    itrIG.hasNext();
                    )
                {
                    IdTitlePair principal = (IdTitlePair) itrIG.next();
                    pubInstObj.getPrincipals().add(new Integer(principal.getId()));
                }
                for (Iterator itrIU = pubForm.getIncludedUsers().iterator();
                    itrIU.hasNext();
                    )
                {
                    IdTitlePair principal = (IdTitlePair) itrIU.next();
                    pubInstObj.getPrincipals().add(new Integer(principal.getId()));
                }

                // Initialize excluded principals collection with pair list
                pubInstObj.getExcludedPrincipals().clear();
                // Only users are written as excluded principals, matching the picker, which offers
                // an excluded side only for users.
                for (Iterator itrEU = pubForm.getExcludedUsers().iterator();
                    itrEU.hasNext();
                    )
                {
                    IdTitlePair principal = (IdTitlePair) itrEU.next();
                    pubInstObj.getExcludedPrincipals().add(new Integer(principal.getId()));
                }

                // Save changes
                ident.getInfoStore().commit(objs);
            }
            else
            {
                // Instance is no longer in pause state, cannot save principals,
                // prompt: "This instance no longer exists, or it is no longer in a pause state."
                pubForm.setTooLate(true);
                return false;
            }
        }

        return true;
    }

    /**
     * Cancel saves nothing; returning true sends the user back to the parent page.
     */
    protected boolean handleCancelPage(
        PublicationInstanceRecipientsForm pubForm,
        HttpServletRequest request,
        HttpServletResponse response)
        throws IOException
    {
        return true;
    }

    /**
     * Builds one comma list of all included and excluded ids plus a set of the included ones, then
     * fills the form with a single infostore query; when both collections are empty no query is
     * run.
     */
    protected void populateRecipientsFromPublication(
        IPublication pubInstObj,
        PublicationInstanceRecipientsForm pubForm,
        HttpServletRequest request)
        throws SDKException
    {
        if (pubInstObj.getPrincipals().size() > 0
            || pubInstObj.getExcludedPrincipals().size() > 0)
        {
            StringBuffer queryIds = new StringBuffer();

            // Initialize included principal ids to be used when populating
            // included and excluded lists from infostore
            HashSet includedPrincipalIds = new HashSet();

            for (Iterator itrIncluded = pubInstObj.getPrincipals().iterator();
                itrIncluded.hasNext();
                )
            {
                Integer id = (Integer) itrIncluded.next();
                // Each id gets a leading comma, so principals 5 and 7 with excluded 9 give
                // ",5,7,9", which removeLeadingComma turns into "5,7,9".
                queryIds.append(",");
                queryIds.append(id.toString());
                includedPrincipalIds.add(id);
            }

            for (Iterator itrExcluded =
                pubInstObj.getExcludedPrincipals().iterator();
                itrExcluded.hasNext();
                )
            {
                Integer id = (Integer) itrExcluded.next();
                queryIds.append(",");
                queryIds.append(id.toString());
            }

            // get all objects corresponding to above ids from IS
            populateRecipientsFromInfoStore(
                removeLeadingComma(queryIds),
                includedPrincipalIds,
                pubForm,
                request);
        }
    }

    /**
     * Queries the given ids and appends each object to a form list: a User goes to included users
     * when its id is in the set, else to excluded users; any other kind goes to included groups
     * only when in the set and is dropped otherwise. It appends without clearing, so callers empty
     * the lists first; ids must be a comma list with no leading comma.
     */
    protected void populateRecipientsFromInfoStore(
        String ids,
        HashSet includedPrincipalIds,
        PublicationInstanceRecipientsForm pubForm,
        HttpServletRequest request)
        throws SDKException
    {
        String props = "SI_ID, SI_KIND, SI_NAME";
        String where = "SI_ID IN (" + ids + ")";
        String orderBy = "SI_NAME";
        Query qry = new Query(props, "CI_SYSTEMOBJECTS", where, orderBy);

        ITraversalLogic traversal = TraversalLogic.getInstance();
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");
        IInfoObjects objs = traversal.getInfoObjects(ident.getInfoStore(), qry);

        // Populate included or excluded recipients, depending upon membership in includedPrincipalIds
        for (Iterator itrObjs = objs.iterator(); itrObjs.hasNext();)
        {
            IInfoObject obj = (IInfoObject) itrObjs.next();
            IdTitlePair principal = new IdTitlePair(obj.getID(), obj.getTitle());
            if (obj.getKind().equals("User"))
            {
                if (includedPrincipalIds.contains(new Integer(obj.getID())))
                {
                    pubForm.getIncludedUsers().add(principal);
                }
                else
                {
                    pubForm.getExcludedUsers().add(principal);
                }
            }
            else
            {
                if (includedPrincipalIds.contains(new Integer(obj.getID())))
                {
                    pubForm.getIncludedGroups().add(principal);
                }
            }
        }
    }

    /**
     * Replaces the available list with at most 100 objects matching where, sorted by name.
     */
    protected void populateAvailableRecipients(
        String where,
        PublicationInstanceRecipientsForm pubForm,
        HttpServletRequest request)
        throws SDKException
    {
        String props = "TOP 100 SI_ID, SI_NAME";
        String orderBy = "SI_NAME";
        Query qry = new Query(props, "CI_SYSTEMOBJECTS", where, orderBy);

        ITraversalLogic traversal = TraversalLogic.getInstance();
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");
        IInfoObjects objs = traversal.getInfoObjects(ident.getInfoStore(), qry);

        // Populate available recipients
        pubForm.setAvailableRecipients(new ArrayList());
        // Flags that matches were cut off: if the query reports 250 matching objects but only 100
        // were returned, tooManyPrincipals becomes true.
        pubForm.setTooManyPrincipals(objs.getResultSize() > objs.size());

        for (Iterator itrAvailable = objs.iterator(); itrAvailable.hasNext();)
        {
            IInfoObject obj = (IInfoObject) itrAvailable.next();
            pubForm.getAvailableRecipients().add(
                new IdTitlePair(obj.getID(), obj.getTitle()));
        }
    }
    
    /**
     * Removes at most one leading comma: ",5,7" becomes "5,7", and an empty string comes back
     * unchanged.
     */
    protected String removeLeadingComma(String s)
    {
        if (s.length() == 0 || s.charAt(0) != ',')
        {
            return s;
        }
        return s.substring(1);
    }

    protected String removeLeadingComma(StringBuffer sb)
    {
        return removeLeadingComma(sb.toString());
    }

    /**
     * Returns each id preceded by a comma, or "" for an empty list; ids 3 and 8 give ",3,8".
     */
    protected String generateIdList(ArrayList idTitlePairCol)
    {
        StringBuffer idList = new StringBuffer();
        for (Iterator itr = idTitlePairCol.iterator(); itr.hasNext();)
        {
            IdTitlePair idNamePair = (IdTitlePair) itr.next();
            idList.append(new StringBuffer().append(",").append(idNamePair.getId()).toString());
        }

        return idList.toString();
    }

    // Rebuilds a comma separated id list from request input, keeping only numeric ids
    // so that the list can be placed safely into an infostore query.
    protected String sanitizeIdList(String ids)
    {
        // A missing parameter gives null; input with no numeric token gives the empty string.
        if (ids == null)
        {
            return null;
        }
        StringBuffer idList = new StringBuffer();
        StringTokenizer st = new StringTokenizer(ids, ",");
        while (st.hasMoreTokens())
        {
            String token = st.nextToken().trim();
            try
            {
                // Integer.parseInt also rejects values outside the int range, so those tokens are
                // dropped too; kept tokens are written back in plain form, so " 007" becomes 7.
                idList.append(",").append(Integer.parseInt(token));
            }
            catch (NumberFormatException e)
            {
                // non-numeric ids are dropped
            }
        }
        return idList.toString();
    }
}

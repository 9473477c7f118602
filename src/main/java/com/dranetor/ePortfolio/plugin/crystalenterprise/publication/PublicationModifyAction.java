package com.dranetor.ePortfolio.plugin.crystalenterprise.publication;

import com.torvevia.sdk.plugin.desktop.profile.IProfile;
import com.torvevia.sdk.plugin.desktop.profile.IProfileBase;
import com.torvevia.sdk.plugin.desktop.profile.IProfileTarget;
import com.torvevia.sdk.plugin.desktop.publication.IPublication;
import com.torvevia.sdk.plugin.desktop.publication.IPublicationBase;
import com.torvevia.sdk.plugin.desktop.publication.IPublicationProfileTarget;
import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.Query;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.client.logic.util.conversion.LogicUtils;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.ePortfolio.plugin.crystalenterprise.publication.PublicationModifyForm.IdTitlePair;
import com.dranetor.ePortfolio.plugin.crystalenterprise.publication.PublicationModifyForm.ProfileAndTargets;
import com.dranetor.ePortfolio.plugin.crystalenterprise.publication.PublicationModifyForm.ProfileAndTargetsListboxItem;
import com.dranetor.ePortfolio.plugin.crystalenterprise.publication.PublicationModifyForm.TargetData;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.webapp.util.html.Encoder;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Handles requests to modify an existing publication.
 * (Actions are Struts framework classes)
 */
public class PublicationModifyAction extends IdentityAwareAction
{
    /**
     * The publication is always fetched with these properties. Any property that
     * updatePubInfoObject reads or rewrites must appear here.
     */
    protected static final String properties =
        "SI_PUBLICATION_DOCUMENTS, SI_PRINCIPALS, SI_EXCLUDED_PRINCIPALS, "
        + "SI_PUBLICATION_PROFILES, SI_PROFILE_TARGETS, SI_TYPE";
    protected static final String RESOURCE_BUNDLE = "com.dranetor.ePortfolio.plugin.crystalenterprise.publication.PublicationResources";

    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form,
                                               HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException, SDKException
    {
        // The form carries the show-non-profiled-users flag as a string; convert it to a boolean
        PublicationModifyForm pubForm = (PublicationModifyForm) form;
        // Only the exact lowercase string "true" turns the flag on, and the string must be
        // non-null.
        pubForm.setShowNonProfiledUsers(pubForm.getShowNonProfiledUsersStr().equals("true"));

        // Modify the current form based on the command we've received, default to onStart if
        // no command was specified (ie., this is the first entry). Note, forms are serialized
        // and persisted by the calls to serializeViewState() & deserializeViewState().
        String cmd = pubForm.getCmd();
        // A null or empty command means the page is being entered for the first time.
        if ((cmd == null) || (cmd.equals("")))
        {
            // Initialize the form
            handleOnStart(pubForm, request);
        }
        else
        {
            // View state saved by the previous request must be restored before any handler reads
            // the form. The first entry skips this and builds the form from the publication
            // instead.
            pubForm.deserializeViewState();
            if (cmd.equals("showSelectSource"))
            {
                handleShowSelectSource(pubForm, request);
            }
            else if (cmd.equals("setSource"))
            {
                handleSetSource(pubForm, request);
            }
            else if (cmd.equals("cancelSource"))
            {
                handleCancelSource(pubForm, request);
            }
            else if (cmd.equals("showSelectGroups"))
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
            else if (cmd.equals("showSelectProfiles"))
            {
                handleShowSelectProfiles(pubForm, request);
            }
            else if (cmd.equals("searchProfiles"))
            {
                handleSearchProfiles(pubForm, request);
            }
            else if (cmd.equals("setProfiles"))
            {
                handleSetProfiles(pubForm, request);
            }
            else if (cmd.equals("cancelProfiles"))
            {
                handleCancelProfiles(pubForm, request);
            }
            else if (cmd.equals("showModifyTargets"))
            {
                handleShowModifyTargets(pubForm, request);
            }
            else if (cmd.equals("setTargets"))
            {
                handleSetTargets(pubForm, request);
            }
            else if (cmd.equals("cancelTargets"))
            {
                handleCancelTargets(pubForm, request);
            }
            else if (cmd.equals("toggleNonProfiledUsers"))
            {
                handleToggleNonProfiledUsers(pubForm, request);
            }
            else if (cmd.equals("okPage"))
            {
                handleOkPage(pubForm, request, response);
            }
            else if (cmd.equals("cancelPage"))
            {
                handleCancelPage(pubForm, request, response);
            }
            else if (cmd.equals("applyPage"))
            {
                handleApplyPage(pubForm, request);
            }
            else
            {
                // Unknown commands are rejected, and the state is not serialized again.
                throw new SDKException.InvalidArg();
            }
        }

        // Now chain control to the standard return page
	    // We set the show main page value to false if any of the modify pages are visible,
	    // otherwise set it to true. Only one of the edit pages can be visible at a time.
	    pubForm.setShowMainPage(!(pubForm.isShowSelectSource()      ||
	                              pubForm.isShowSelectRecipients()  ||
	                              pubForm.isShowSelectProfiles()    ||
	                              pubForm.isShowModifyTargets()
	    ));
        // The state is saved after the visibility flags are final, so the next request restores
        // exactly what this response displayed.
        pubForm.serializeViewState();
		// The page is included into the response directly. Returning null tells Struts that no
		// forward follows.
		request.getRequestDispatcher(mapping.findForward("default").getPath()).include(request, response);

        return null;
    }

    protected void handleOnStart(PublicationModifyForm pubForm, HttpServletRequest request) throws SDKException
    {
        String pubIdStr = request.getParameter("objId");
        if (pubIdStr == null) throw new SDKException.InvalidArg();
        // A non-numeric objId throws NumberFormatException.
        int pubId = new Integer(pubIdStr).intValue();
        pubForm.setPublicationId(pubId);

        // initialize collections on the form
        pubForm.setIncludedGroups(new ArrayList());
        pubForm.setIncludedUsers(new ArrayList());
        pubForm.setExcludedUsers(new ArrayList());
        pubForm.setProfiles(new ArrayList());
        pubForm.setGlobalProfileTargets(new Hashtable());
        pubForm.setLocalProfileTargets(new Hashtable());
        pubForm.setTargetNames(new Hashtable());
        pubForm.setNonProfiledUsers(new ArrayList());

		// Now we need to populate the form from the publication.
        ITraversalLogic traversal = TraversalLogic.getInstance();
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute( "CE_Session" );
        IPublication pubObj = (IPublication) traversal.getInfoObject(
                ident.getInfoStore(), pubId, properties);
        pubForm.setPublicationName(((IInfoObject)pubObj).getTitle());

        // Populate the source field
        Collection docs = ((IPublicationBase)pubObj).getDocuments();
        // -1 marks a publication with no source document. updatePubInfoObject and
        // populateLocalTargets both test for this value.
        if (docs.size() < 1)
        {
            pubForm.setSourceId(-1);
            pubForm.setSourceName("");
            pubForm.setSourceFullName("");
        }
        else
        {
            // Only the first document of the publication is used as the source.
            populateSourceFromInfostore(((Integer)(docs.toArray())[0]).intValue(), pubForm, request);
        }

        // Populate the lists of included users/groups and excluded users
        populateRecipientsFromPublication(pubObj, pubForm, request);

        // Populate all the data regarding profiles and targets
        populateProfilesFromPublication(pubObj, pubForm, request);

        // set the resolution type
        if (((IPublicationBase)pubObj).getProfileResolutionType() == 1)
            pubForm.setResolutionType("walkandmerge");
        else
            pubForm.setResolutionType("treewalk");
    }

    protected void handleShowSelectSource(PublicationModifyForm pubForm, HttpServletRequest request)
    {
        // this just displays the source selection page
        pubForm.setShowSelectSource(true);
    }

    protected void handleSetSource(PublicationModifyForm pubForm, HttpServletRequest request) throws SDKException
    {
        // We need to get the new source ID, and it's parents.  Hide the control.
        pubForm.setShowSelectSource(false);
        // The scroll point names the section of the main page to return to after the popup closes.
        pubForm.setScrollPoint("source");

        String idStr = request.getParameter("selectedDocumentId");
        if (idStr == null) throw new SDKException.InvalidArg();

        int newSourceId = new Integer(idStr).intValue();

        // Clear the local targets if we changed sources
        if (pubForm.getSourceId() != newSourceId) pubForm.getLocalProfileTargets().clear();

        populateSourceFromInfostore(newSourceId, pubForm, request);
    }

    protected void handleCancelSource(PublicationModifyForm pubForm, HttpServletRequest request)
    {
        pubForm.setShowSelectSource(false);
        pubForm.setScrollPoint("source");
    }

    /**
     * The CSS class clsButtonDisabled greys out a mover button and clsButton enables it.
     */
    protected void setInitialMoverButtonState(PublicationModifyForm pubForm)
    {
        // Turn on or off the Add All and Remove All buttons based on the contents
        // of the lists.  Buttons are always turned on or off as the user manually
        // adds or removes items, but when the form is re-entered they need to be
        // set once to reflect the availability of moving any items at all

        // The available list  Turn on the Add All buttons only if we have objects to add.
        // If we have nothing to add, turn them off.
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

        // The included list.  Turn on the remove all button only if we have objects to remove.
        if (pubForm.getIncludedRecipients().size() == 0)
        {
            pubForm.setRemoveAllIncludedRecipientsClass("clsButtonDisabled");
        }
        else
        {
            pubForm.setRemoveAllIncludedRecipientsClass("clsButton");
        }

        // The excluded list.  Turn on the remove all button only if we have objects to remove.
        if (pubForm.getExcludedRecipients().size() == 0)
        {
            pubForm.setRemoveAllExcludedRecipientsClass("clsButtonDisabled");
        }
        else
        {
            pubForm.setRemoveAllExcludedRecipientsClass("clsButton");
        }
    }

    protected void handleShowSelectGroups(PublicationModifyForm pubForm, HttpServletRequest request) throws SDKException
    {
        // Set the boolean value to display the select recipients page.  Then call a
        // shared subroutine to perform the rest of the work.
        pubForm.setShowSelectRecipients(true);
        handleShowSelectRecipients("group", pubForm, request);
    }

    protected void handleShowSelectUsers(PublicationModifyForm pubForm, HttpServletRequest request) throws SDKException
    {
        // Set the boolean value to display the select recipients page.  Then call a
        // shared subroutine to perform the rest of the work.
        pubForm.setShowSelectRecipients(true);
        handleShowSelectRecipients("user", pubForm, request);
    }

    protected void handleShowSelectRecipients(String recipientType, PublicationModifyForm pubForm, HttpServletRequest request) throws SDKException
    {
        pubForm.setRecipientType(recipientType);

        // Variables we use to get the target collections
        String kind = null;
        ArrayList includedPrincipals = null;
        ArrayList excludedPrincipals = null;

        // Determine what type of users we're editing (its coded inside
        // of the recipient type as a string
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
            // A fresh empty list lets the shared code below treat groups as having no excluded
            // principals.
            excludedPrincipals = new ArrayList(); // groups don't have excluded, use a blank set
        }

        // Initialize the textbox used for entering searches to empty
        pubForm.setSearchRecipientsTextBox("");

        // Set the "available principals" element to a list of all available groups
        // or users, excluding any principals that are on the included or excluded lists
        String where = "SI_KIND='" + kind + "'";
        // An empty NOT IN () list would make the query invalid, so the filter is only added when
        // at least one id is known. generateIdList returns comma-prefixed ids, so the two lists
        // join cleanly: included [5,7] and excluded [9] give ",5,7" + ",9" = ",5,7,9", and after
        // the leading comma is removed the clause reads "SI_ID NOT IN (5,7,9)".
        if (includedPrincipals.size() > 0 || excludedPrincipals.size() > 0)
        {
            // convert to a string of comma-seperated IDs
            String notInIds = generateIdList(includedPrincipals) + generateIdList(excludedPrincipals);
            where += " AND SI_ID NOT IN (" + removeLeadingComma(notInIds) + ")";
        }
        populateAvailableRecipients(where, pubForm, request);

        // put all the included principals in their own bucket
        // manually copying them keeps them in sorted order
        pubForm.setIncludedRecipients(new ArrayList());
        Iterator itrIncluded = includedPrincipals.iterator();
        while (itrIncluded.hasNext())
        {
            IdTitlePair principal = (IdTitlePair) itrIncluded.next();
            pubForm.getIncludedRecipients().add(principal);
        }

        // put all the excluded principals in their own bucket
        // manually copying them keeps them in sorted order
        pubForm.setExcludedRecipients(new ArrayList());
        Iterator itrExcluded = excludedPrincipals.iterator();
        while (itrExcluded.hasNext())
        {
            IdTitlePair principal = (IdTitlePair) itrExcluded.next();
            pubForm.getExcludedRecipients().add(principal);
        }

        // We've set the initial values of the listbox, so we now need to set the state
        // of the user Add All and user Remove All buttons
        setInitialMoverButtonState(pubForm);
    }

    protected void handleSearchRecipients(PublicationModifyForm pubForm, HttpServletRequest request) throws SDKException
    {
        String selectedIncludedRecipientIds = request.getParameter("selectedIncludedRecipientIds") ;
        // Group selections have no excluded list, so an empty string stands in for it.
        String selectedExcludedRecipientIds            = "";
        if ( pubForm.getRecipientType().equals( "user" ) )
            selectedExcludedRecipientIds = request.getParameter("selectedExcludedRecipientIds") ;

        // Each parameter must be empty or a comma-prefixed id list so that joining them keeps ids
        // apart: ",1,2" + ",3" gives ",1,2,3", but "1,2" + "3" would give "1,23". A missing
        // parameter joins in as the text "null", which checkIdList rejects with InvalidArg before
        // the equals calls below run.
        String selectedRecipients = selectedIncludedRecipientIds + selectedExcludedRecipientIds;
        checkIdList(selectedRecipients);
        boolean gotIncludedIds     = !selectedIncludedRecipientIds.equals("");
        boolean gotExcludedIds = !selectedExcludedRecipientIds.equals("");
        boolean gotIds             = (gotIncludedIds || gotExcludedIds);

        // Get kind string (see handleShowSelectRecipients for details on this)
        String kind = null;
        if (pubForm.getRecipientType().equals("user"))
            kind = "User";
        else
            kind = "UserGroup";

        // Set the "available" objects to everything except those that we've already selected,
        // of the same kind as we're looking for (user or usergroup), and that match any text
        // the user has entered
        String whereAvailable = "SI_KIND='" + kind + "'";

        // don't include any principals we've already selected.  Ignore this initially if we
        // don't have any selected principals.
        if (gotIds)
            whereAvailable += " AND SI_ID NOT IN (" + removeLeadingComma(selectedRecipients) + ")";

        // don't include any principals that don't match the search text.  Ignore this if the
        // user hasn't entered any search text.  Wildcard characters in the search text are
        // wrapped so that they are matched literally.
        if (!pubForm.getSearchRecipientsTextBox().equals(""))
        {
            // Wildcards are wrapped first and quotes doubled second, and the text is then placed
            // between % signs for a substring match. For example, O'Neil becomes '%O''Neil%'.
            String s = "'%" + escapeQuotes(LogicUtils.WrapWildCardCharsFromString(pubForm.getSearchRecipientsTextBox())) + "%'";
            whereAvailable += " AND SI_NAME LIKE "+ s;
        }
        populateAvailableRecipients(whereAvailable, pubForm, request);

        // Populate the included and excluded recipient list boxes
        pubForm.setIncludedRecipients(new ArrayList());
        pubForm.setExcludedRecipients(new ArrayList());
        if (gotIds)
        {
            // get all the objects by their id to build the listbox.  Put them into the correct included
			// or excluded listbox depending on whether they were previously selected to be included
            String props = "SI_ID, SI_NAME";
            String orderBy = "SI_NAME";

            // remember which recipients were already included, for later
            HashSet includedPrincipalIds = new HashSet();
            if (gotIncludedIds)
            {
                StringTokenizer st = new StringTokenizer(removeLeadingComma(selectedIncludedRecipientIds), ",");
                while (st.hasMoreTokens())
                {
                    includedPrincipalIds.add(Integer.valueOf(st.nextToken()));
                }
            }

            // query for the list of all principals from the saved list
            // of IDs
            String where = "SI_ID IN (" + removeLeadingComma(selectedRecipients) + ")";
            Query qry = new Query(props, "CI_SYSTEMOBJECTS", where, orderBy);
            ITraversalLogic traversal = TraversalLogic.getInstance();
            CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute( "CE_Session" );
            IInfoObjects objs = traversal.getInfoObjects(ident.getInfoStore(), qry);
            Iterator itrSelected = objs.iterator();
            while (itrSelected.hasNext())
            {
                IInfoObject obj = (IInfoObject) itrSelected.next();
                // Any id not in the included set lands in the excluded list, which is why only the
                // included ids are remembered.
                if (includedPrincipalIds.contains(new Integer(obj.getID())))
                {
                    pubForm.getIncludedRecipients().add(new IdTitlePair(obj.getID(), obj.getTitle()));
                }
                else
                {
                    pubForm.getExcludedRecipients().add(new IdTitlePair(obj.getID(), obj.getTitle()));
                }
            }
        }

        // We've set the initial values of the listbox, so we now need to set the state
        // of the user Add All and user Remove All buttons
        setInitialMoverButtonState(pubForm);
    }

    protected void handleSetRecipients(PublicationModifyForm pubForm, HttpServletRequest request) throws IOException, SDKException
    {
        // Put the new selected recipients into the main form. The list boxes have been
        // set to reflect all of the new items that we need to use.
        pubForm.setShowSelectRecipients(false);
        pubForm.setScrollPoint("recipients");

        String selectedIncludedRecipientIds = request.getParameter("selectedIncludedRecipientIds") ;
        String selectedExcludedRecipientIds = "";
        if (pubForm.getRecipientType().equals( "user" ) )
            selectedExcludedRecipientIds = request.getParameter("selectedExcludedRecipientIds");

        boolean gotIncludedIds = !selectedIncludedRecipientIds.equals("");
        boolean gotExcludedIds = !selectedExcludedRecipientIds.equals("");
        boolean gotIds = gotIncludedIds || gotExcludedIds;

        // remember the included ids
        HashSet includedPrincipalIds = new HashSet();
        if (gotIncludedIds)
        {
            StringTokenizer st = new StringTokenizer(removeLeadingComma(selectedIncludedRecipientIds), ",");
            while (st.hasMoreTokens())
            {
                // remember which principals were previously included
                includedPrincipalIds.add(Integer.valueOf(st.nextToken()));
            }
        }

        // empty the lists of our currently included users/groups and excluded users
        if (pubForm.getRecipientType().equals("user"))
        {
            // Only the lists for the kind being edited are cleared. The other kind's selections
            // survive.
            pubForm.getIncludedUsers().clear();
            pubForm.getExcludedUsers().clear();
        }
        else
        {
            pubForm.getIncludedGroups().clear();
        }

        // add all the user IDs that we actually need
        if (gotIds)
        {
            // get the collective list of recipients
            String selectedIds = selectedIncludedRecipientIds + selectedExcludedRecipientIds;
            checkIdList(selectedIds);

            // populateRecipientsFromInfoStore appends, so the lists cleared above end up holding
            // exactly the submitted selection.
            populateRecipientsFromInfoStore(removeLeadingComma(selectedIds), includedPrincipalIds, pubForm, request);
        }

        // regenerate the list of non-profiled users after the user list has been edited
        regenerateNonProfiledUsersList(pubForm, request);
    }

    protected void handleCancelRecipients(PublicationModifyForm pubForm, HttpServletRequest request)
    {
        // Don't make any changes to the main form.  Just hide the popup controls.
        pubForm.setShowSelectRecipients(false);
        pubForm.setScrollPoint("recipients");
    }

    protected void handleShowSelectProfiles(PublicationModifyForm pubForm, HttpServletRequest request) throws SDKException
    {
        pubForm.setShowSelectProfiles(true);
        pubForm.setSearchProfilesTextBox("");

        // The available profiles are all profiles except the ones already selected.
        String where = "SI_KIND='Profile'";
        if (pubForm.getProfiles().size() > 0)
        {
            String notInIds = generateIdList(pubForm.getProfiles());
            where += " AND SI_ID NOT IN (" + removeLeadingComma(notInIds) + ")";
        }
        populateAvailableProfiles(where, pubForm, request);

        // Fill the "already included" profile list.  We don't need a separate list
        // of IDs to check for inclusion here (as we do in other operations) because
        // all the profiles in this list have already been selected.
        pubForm.setSelectedProfiles(new ArrayList());
        ArrayList dupChkTargProfList = new ArrayList();
        Iterator itr = pubForm.getProfiles().iterator();
        while (itr.hasNext())
        {
            IdTitlePair profile = (IdTitlePair) itr.next();
            Integer profId    = new Integer(profile.getId());
            String targets         = "";
            if (pubForm.getGlobalProfileTargets().containsKey(profId))
            {
                ProfileAndTargets pt = (ProfileAndTargets) pubForm.getGlobalProfileTargets().get(profId);
                ArrayList tg = pt.getTargetSet();
                Iterator itrTg = tg.iterator();

                while (itrTg.hasNext())
                {
                    TargetData myTargetData = (TargetData) itrTg.next();
                    String tName = (String) pubForm.getTargetNames().get(new Integer(myTargetData.getId()));
                    String tObject = myTargetData.getClassName()+ "." + myTargetData.getVariableName();

                    targets = targets + "," + WebUtils.encodeDelimiters(tName + " " + tObject);

                    // Keep track of any duplicate targets so that we can indicate them to the user
                    if (myTargetData.isDuplicate())
                    {
                        // Only targets already flagged by flagDuplicateTargets go into the check
                        // list, so the message repeats the main page's findings.
                        dupChkTargProfList.add(WebUtils.encodeDelimiters(tName + " " + tObject) + "=" + WebUtils.encodeDelimiters(profile.getTitle()));
                    }
                }
            }

            pubForm.getSelectedProfiles().add(new ProfileAndTargetsListboxItem(profile.getTitle(), profile.getId(), removeLeadingComma(targets)));
        }

        // Check the whole list to see if we have any items which are duplicates,
        // which means that any given target is being used by two (or more) profiles.
        // flag any potential duplicates to the user
        checkForDuplicateTargetsSub(false, dupChkTargProfList, pubForm, request);
    }

    protected void handleSearchProfiles(PublicationModifyForm pubForm, HttpServletRequest request) throws SDKException
    {
        String selectedProfileIds = request.getParameter("selectedProfileIds");
        checkIdList(selectedProfileIds);
        boolean gotIds = !selectedProfileIds.equals("");

        // Set the "available" objects to all profiles except those that we've already selected
        // and that match any text the user has entered
        String whereAvailable = "SI_KIND='Profile'";

        // don't include any profiles we've already selected.  Ignore this initially if we
        // don't have any selected profiles.
        if (gotIds)
            whereAvailable += " AND SI_ID NOT IN (" + removeLeadingComma(selectedProfileIds) + ")";

        // don't include any profiles that don't match the search text.  Ignore this if the
        // user hasn't entered any search text.  Wildcard characters in the search text are
        // wrapped so that they are matched literally.
        if (!pubForm.getSearchProfilesTextBox().equals(""))
        {
            String s = "'%" + escapeQuotes(LogicUtils.WrapWildCardCharsFromString(pubForm.getSearchProfilesTextBox())) + "%'";
            whereAvailable += " AND SI_NAME LIKE "+ s;
        }
        populateAvailableProfiles(whereAvailable, pubForm, request);

        // Clear out the "selected" listbox to prepare for objects we've added
        pubForm.setSelectedProfiles(new ArrayList());

        // add all the profile IDs that we actually need
        if (gotIds)
        {
            // get all the objects by their id to build the listbox
            String props = "SI_ID, SI_NAME";
            String orderBy = "SI_NAME";
            String where = "SI_ID IN (" + removeLeadingComma(selectedProfileIds) + ")";
            Query qry = new Query(props, "CI_SYSTEMOBJECTS", where, orderBy);
            ITraversalLogic traversal = TraversalLogic.getInstance();
            CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute( "CE_Session" );
            IInfoObjects objs = traversal.getInfoObjects(ident.getInfoStore(), qry);

			// Collect the target/profile pairs so they can be checked for duplicates
            ArrayList dupChkTargProfList = new ArrayList();
            Iterator itrSelected = objs.iterator();
            while (itrSelected.hasNext())
            {
                IProfile profObj = (IProfile) itrSelected.next();

                // pull out all the information we need to build our array
                // of profiles and targets
                Integer profId = new Integer(((IInfoObject)profObj).getID());
                String targets = "";
                if ( pubForm.getGlobalProfileTargets().containsKey( profId ) )
                {
                    ProfileAndTargets pt = (ProfileAndTargets) pubForm.getGlobalProfileTargets().get(profId);
                    ArrayList tg = pt.getTargetSet();
                    Iterator itrTg = tg.iterator();

                    // Parse all the inbound targets from the profiles
                    while (itrTg.hasNext())
                    {
                        TargetData myTargetData = (TargetData) itrTg.next();
                        String tName = (String) pubForm.getTargetNames().get(new Integer(myTargetData.getId()));
                        String tObject = myTargetData.getClassName()+ "." + myTargetData.getVariableName();

                        targets = targets + "," + WebUtils.encodeDelimiters(tName + " " + tObject);

                        // Add the target to the list to be examined for duplicates
                        dupChkTargProfList.add(WebUtils.encodeDelimiters(tName + " " + tObject) + "=" + WebUtils.encodeDelimiters(((IInfoObject)profObj).getTitle()));
                    }
                }

                pubForm.getSelectedProfiles().add(new ProfileAndTargetsListboxItem(((IInfoObject)profObj).getTitle(), ((IInfoObject)profObj).getID(), removeLeadingComma(targets)));
            }

            // Check the whole list to see if we have any items which are duplicates,
            // which means that any given target is being used by two (or more) profiles.
            // flag any potential duplicates to the user
            checkForDuplicateTargetsSub(false, dupChkTargProfList, pubForm, request);
        }
    }

    protected void handleSetProfiles(PublicationModifyForm pubForm, HttpServletRequest request) throws IOException, SDKException
    {
        pubForm.setShowSelectProfiles(false);
        pubForm.setScrollPoint("profiles");
		String selectedProfileIds = request.getParameter("selectedProfileIds");
		boolean gotIds = !selectedProfileIds.equals("");

		// Make a list of all the profile IDs that the user has selected for the publication
		Hashtable selectedProfileHash = new Hashtable();
		if (gotIds)
		{
			StringTokenizer st = new StringTokenizer(removeLeadingComma(selectedProfileIds), ",");
			while (st.hasMoreTokens())
			{
				selectedProfileHash.put(Integer.valueOf(st.nextToken()), Boolean.FALSE);
			}
		}

		// Traverse through our current list of profiles and check to see which of the already-saved
		// profiles exist in the current selected list. Mark them off if they do; otherwise
		// remember them for cleanup and remove them from the profile list.
		ArrayList removedProfiles = new ArrayList();
		int i;
		// The loop runs backwards so that remove(i) only shifts entries that have already been
		// visited. A profile still selected has its hash value set to TRUE. A profile no longer
		// selected is taken out of the list now and queued for target cleanup.
		for (i = pubForm.getProfiles().size() - 1; i >= 0; i--)
		{
		    // Get an integer to do all our tests with
		    IdTitlePair profile = (IdTitlePair) pubForm.getProfiles().get(i);
		    Integer id = new Integer(profile.getId());

			// Check to see if a profile already exists in the hash of newly selected ones
			if (selectedProfileHash.containsKey(id))
			    selectedProfileHash.put(id, Boolean.TRUE);
			else
			{
			    // The profile doesn't exist -- flag to do our data cleanup in another pass, and
			    // eliminate it from the profile list immediately
			    removedProfiles.add(id);
			    pubForm.getProfiles().remove(i);
			}
		}

		// for each deleted profile, mark its global targets as not applied and drop
		// its local targets
		Iterator itrRem = removedProfiles.iterator();
		while (itrRem.hasNext())
		{
		    // Get the profile that we need to clear
		    Integer id = (Integer) itrRem.next();

	        // If the profile was in the global target list set the "applied" flag
	        // for that profile to false so that we know the targets aren't being used
	        if (pubForm.getGlobalProfileTargets().containsKey(id))
            {
                ProfileAndTargets pt = (ProfileAndTargets) pubForm.getGlobalProfileTargets().get(id);
                // The global targets stay cached and are only marked not applied. They are reused
                // if the profile is selected again.
                pt.setApplied(false);
            }

	        // If the profile was in the local target list remove the local targets
	        // for that profile
	        if (pubForm.getLocalProfileTargets().containsKey(id))
	            pubForm.getLocalProfileTargets().remove(id);
		}

		// If any selected profile isn't already in our profile list, we need to query
		boolean needToQuery = false;
		// A FALSE value means the profile id was selected but is not in the current profile list,
		// so it must be queried. When every value is TRUE, the edit only removed profiles and the
		// list pruned above is already correct.
		Iterator itrSelProf = selectedProfileHash.values().iterator();

		while (itrSelProf.hasNext() )
		{
			Boolean alreadyGotIt = (Boolean) itrSelProf.next();
			if (!alreadyGotIt)
			{
			    needToQuery = true;
			    break;
			}
		}

		// we need to query if we found at least one newly selected profile
		if ( needToQuery )
		{
			// clear all the previous data about which profiles are used and prepare to recompute it
			pubForm.setProfiles(new ArrayList());
			Iterator itr = pubForm.getGlobalProfileTargets().entrySet().iterator();
			while (itr.hasNext()) ((ProfileAndTargets)((Map.Entry)itr.next()).getValue()).setApplied(false);

			// regenerate the profile list box and associate the profiles with the targets they use.
			String missingTargetIds = populateProfilesAndGlobalTargetsFromInfoStore(removeLeadingComma(selectedProfileIds), pubForm, request);

			// retrieve target information from the InfoStore
			populateTargetNamesFromInfoStore(removeLeadingComma(missingTargetIds), pubForm, request);
		}

        // Flag any duplicate targets that we may have either after adding new global targets or
        // deleting old local targets, then update the main page to reflect them
		flagDuplicateTargets(false, pubForm.getGlobalProfileTargets(), pubForm);
        flagDuplicateTargets(true, pubForm.getLocalProfileTargets(), pubForm);

		// regenerate the list of non-profiled users after the profile list has been edited
		regenerateNonProfiledUsersList(pubForm, request);
    }

    protected void handleCancelProfiles(PublicationModifyForm pubForm, HttpServletRequest request)
    {
        // Don't make any changes to the main form.  Just hide the popup controls.
        pubForm.setShowSelectProfiles(false);
        pubForm.setScrollPoint("profiles");
    }

    protected void handleShowModifyTargets(PublicationModifyForm pubForm, HttpServletRequest request)
    {
        pubForm.setShowModifyTargets(true);
        pubForm.setAddLocalTargetTextBox("");

		// We start with no variables targets listed, since they're only tied to the
		// source document, which is stored in the localprofiletargets while outside
		// of the main menu's operation.
		pubForm.setProfilesAndLocalTargetVars(new ArrayList());
		ArrayList dupChkTargProfList = new ArrayList();
		// "-1" means nothing is selected in the listbox. It becomes "0" below when there is at
		// least one profile.
		pubForm.setLastProfilesListBoxIndex("-1");
		Iterator itr = pubForm.getProfiles().iterator();
		while (itr.hasNext())
		{
			// Go through all the targets for all the selected profiles and see if any of them that
			// are local have a matching ID to the source document. If they do, add the variable name
			// to our list.
			IdTitlePair profile = (IdTitlePair) itr.next();
			Integer profId = new Integer(profile.getId());
			String variables       = "";
			if (pubForm.getLocalProfileTargets().containsKey(profId))
			{
				ArrayList tg = (ArrayList) pubForm.getLocalProfileTargets().get(profId);
				Iterator itrTg = tg.iterator();

				while ( itrTg.hasNext() )
				{
					TargetData myTargetData = (TargetData) itrTg.next();

					// if the source ID matches what we think it should be, keep the target
					if ( myTargetData.getId() == pubForm.getSourceId() )
					{
						variables += "," + WebUtils.encodeDelimiters(myTargetData.getVariableName());

						// Keep track of any duplicate targets so that we can indicate them to the user
			            if (myTargetData.isDuplicate())
			            {
			                dupChkTargProfList.add(WebUtils.encodeDelimiters(myTargetData.getVariableName()) + "=" + WebUtils.encodeDelimiters(profile.getTitle()));
			            }
					}
				}
			}

			pubForm.getProfilesAndLocalTargetVars().add(new ProfileAndTargetsListboxItem(profile.getTitle(), profile.getId(), removeLeadingComma(variables)));
		}

		// if we actually got some items in our list that means we should force selection of the first item
		if ( pubForm.getProfilesAndLocalTargetVars().size() > 0 )
			pubForm.setLastProfilesListBoxIndex("0");

		// Check the whole list to see if we have any items which are duplicates,
		// which means that any given target is being used by two (or more) profiles.
		// flag any potential duplicates to the user
		checkForDuplicateTargetsSub(true, dupChkTargProfList, pubForm, request);
    }

    /**
     * Analyzes an array list of target/profile pairs, indicating which ones are
     * duplicates. (See code snippet comments for more info).
     * <p>
     * @param isLocal if true, use local settings; otherwise, use global settings
     * @param dupChkTargProfList an array list of encoded strings in the form target=profile name
     * @param pubForm (in-out parameter) publication form data
     * @param request http servlet request data
     */
    protected void checkForDuplicateTargetsSub(boolean isLocal, ArrayList dupChkTargProfList, PublicationModifyForm pubForm, HttpServletRequest request)
    {
		// An alphabetical sort of the target=profile strings puts all duplicates
		// of a target next to each other. From that, all we need to do is walk the list,
		// collect the names of the profiles sharing a target, and go on.
		boolean duplicateTargetsFound = false;
		boolean handlingDuplicate              = false;
		TreeSet sortedList = new TreeSet(dupChkTargProfList);
		Iterator itr = sortedList.iterator();

		String       prevTgTemp[]            = null;
		String       currentTgTemp[]         = null;
		String       matchedTarget           = "";
		String       matchingProfiles        = "";
		ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE, UserSettings.getLocale(request));

		// The messages we output say whether we have local or global targets.
		String msg;
        if ( isLocal )
            msg = bundle.getString("modify.dup.loc.targs.label");
        else
            msg = bundle.getString("modify.dup.glob.targs.label");

		// go through each entry in the sorted list and compare its target
		// with the previous entry's target; consecutive matches are duplicates
		while (itr.hasNext())
		{
		    // The first element is only loaded here. Comparisons start with the second element,
		    // each one against its predecessor.
		    if ( currentTgTemp == null )   // populate the target array if this is our first pass
		    {
				currentTgTemp = ((String)itr.next()).split("=");
		    }
		    else
		    {
				prevTgTemp    = currentTgTemp;
				currentTgTemp = ((String)itr.next()).split("=");


				// the first string is the target's name + variable, the second is its
				// profile
				if ( prevTgTemp[0].equals(currentTgTemp[0]) )
				{
				    duplicateTargetsFound = true;
				    if ( handlingDuplicate == false )
				    {
					    handlingDuplicate = true;
						matchedTarget     = WebUtils.decodeDelimiters(prevTgTemp[0]);
						matchingProfiles = WebUtils.decodeDelimiters(prevTgTemp[1]) + ", " + WebUtils.decodeDelimiters(currentTgTemp[1]);
				    }
				    else
				    {
						matchingProfiles += ", " + WebUtils.decodeDelimiters(currentTgTemp[1]);
				    }
				}
				else if ( handlingDuplicate )
				{
				    handlingDuplicate = false;
				    // The names are HTML-encoded because the message joins items with <br> markup.
				    // They are first decoded from the delimiter encoding used to build the list.
				    String msgItem = MessageFormat.format(bundle.getString("modify.dup.targ.item"),
				                                        new String[] { Encoder.encodeHTML(matchedTarget), Encoder.encodeHTML(matchingProfiles) });
				    msg += "<br>" + msgItem;
				}
		    }
		}

		// add the final duplicate if we need to...
		if ( handlingDuplicate )
		{
		    String msgItem = MessageFormat.format(bundle.getString("modify.dup.targ.item"),
			                                    new String[] { Encoder.encodeHTML(matchedTarget), Encoder.encodeHTML(matchingProfiles) });
		    msg += "<br>" + msgItem;
		}

		// Clear the message if we got no duplicates
		if (duplicateTargetsFound == false)
		    msg = "";

		// Set the duplicates message to indicate what's been duplicated
        if ( isLocal )
        {
            // The flag is stored as the string "true" or "false".
            pubForm.setDupLocalTargetsFoundSub(Boolean.toString(duplicateTargetsFound).toLowerCase());
            pubForm.setDuplicateLocalTargetsMsgSub(msg);
        }
        else
        {
            pubForm.setDupGlobalTargetsFoundSub(Boolean.toString(duplicateTargetsFound).toLowerCase());
            pubForm.setDuplicateGlobalTargetsMsgSub(msg);
        }
    }

    protected void handleSetTargets(PublicationModifyForm pubForm, HttpServletRequest request) throws SDKException
    {
        // Put the edited local targets into the main form and hide the targets control.
        pubForm.setShowModifyTargets(false);
        pubForm.setScrollPoint("targets");

		// Replace the current list of local targets with the ones contained in the
		// changedLocalTargets string.
		String changedLocalTargetsParam = request.getParameter("changedLocalTargets");

        // split up targets according to their profile group.  Each entry will be in the
        // form [profileid=var1,var2,var3,...]
        pubForm.getLocalProfileTargets().clear(); // clear all targets, already pulled them all into this string
		// The expected format is "profileId=var1,var2&profileId=...". For example, "12=a,b&15="
		// gives profile 12 two targets, a and b, on the current source and skips profile 15. Every
		// &-separated entry must contain '='.
		ArrayList changedLocalTargets   = splitString(changedLocalTargetsParam, '&');
		int changedLocalTargetLength = changedLocalTargets.size();
		for ( int i = 0; i < changedLocalTargetLength; i++ )
		{
		    // retrieve the list of targets maintained in each profile
		    ArrayList profIdAndVars = splitString(changedLocalTargets.get(i).toString(), '=');
		    if (!profIdAndVars.get(1).equals("")) // avoid profiles with no targets
		    {
		        // get all the variables from the current profile id by splitting on the comma
		        Integer pId = Integer.valueOf(profIdAndVars.get(0).toString());
		        ArrayList targetVars = splitString(profIdAndVars.get(1).toString(), ',');
		        int myTargetVarLength = targetVars.size();
		        for (int j = 0; j < myTargetVarLength; j++ )
		        {
		            // Local targets carry the current source id and an empty class name. Variable
		            // names arrive delimiter-encoded and are decoded here.
		            TargetData myTargetData = new TargetData(pubForm.getSourceId(), "", WebUtils.decodeDelimiters(targetVars.get(j).toString()), false);

		            // check to see if we don't have any targets for the current profile id
					if ( pubForm.getLocalProfileTargets().containsKey(pId) == false )
					    pubForm.getLocalProfileTargets().put(pId, new ArrayList());

					// grab our collection of targets then add the current target in
					ArrayList myTargets = (ArrayList) pubForm.getLocalProfileTargets().get(pId);
					myTargets.add(myTargetData);
		        }
		    }
		}

		// Flag any duplicate local targets, then update the main page to reflect them
		flagDuplicateTargets(true, pubForm.getLocalProfileTargets(), pubForm);
    }

    protected void handleCancelTargets(PublicationModifyForm pubForm, HttpServletRequest request)
    {
        // Don't make any changes to the main form.  Just hide the popup controls.
        pubForm.setShowModifyTargets(false);
        pubForm.setScrollPoint("targets");
    }

    protected void handleToggleNonProfiledUsers(PublicationModifyForm pubForm, HttpServletRequest request) throws IOException, SDKException
    {
        pubForm.setScrollPoint("advanced");
        regenerateNonProfiledUsersList(pubForm, request);
    }

    protected void regenerateNonProfiledUsersList(PublicationModifyForm pubForm, HttpServletRequest request) throws IOException, SDKException
    {
        // don't add any users if the list isn't shown or there are no profiles
        ArrayList nonProfiledUserList = pubForm.getNonProfiledUsers();
        // The list is cleared first so that it is empty whenever it is hidden or no profiles are
        // selected.
        nonProfiledUserList.clear();
        if (!pubForm.isShowNonProfiledUsers() || pubForm.getProfiles().size() == 0)
            return;

        // see what the list of users are
        IPublication pubObj = updatePubInfoObject(false /* don't commit to the infostore, instead just refresh the object */, pubForm, request);
        Set nonProfiledUserIds = ((IPublicationBase)pubObj).getNoProfileUsers();

        // no non-profile-inclued users
        if (nonProfiledUserIds.size() == 0)
            return;

        // build the comma-separated list of user ids
        StringBuffer queryIds = new StringBuffer();
        Iterator itrIds = nonProfiledUserIds.iterator();
        while (itrIds.hasNext())
        {
            Integer id = (Integer) itrIds.next();
            queryIds.append(",");
            queryIds.append(id.toString());
        }

        // get the object titles of all objects returned from the
        // query, since names are more descriptive than user IDs.
        String props = "SI_NAME";
        String where = "SI_ID IN ("+removeLeadingComma(queryIds)+")";
        String orderBy = "SI_NAME";
        Query qry = new Query(props, "CI_SYSTEMOBJECTS", where, orderBy);
        ITraversalLogic traversal = TraversalLogic.getInstance();
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute( "CE_Session" );
        IInfoObjects objs = traversal.getInfoObjects(ident.getInfoStore(), qry);
        for (Iterator itrObjs=objs.iterator(); itrObjs.hasNext(); )
        {
            IInfoObject obj = (IInfoObject) itrObjs.next();
            nonProfiledUserList.add(obj.getTitle());
        }

        // indicate that there are more non-profiled users than shown if we need it
        if (objs.size() < objs.getResultSize())
        {
            ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE, UserSettings.getLocale(request));
            nonProfiledUserList.add(bundle.getString("modify.msg.more.nonprofiled.users"));
        }
    }

    protected void handleOkPage(PublicationModifyForm pubForm, HttpServletRequest request, HttpServletResponse response) throws IOException, SDKException
    {
		// copy the form data into the publication and commit it
		updatePubInfoObject(true /* commit to the infostore */, pubForm, request);

        // now redirect the user back to the last workspace
		WebUtils.redirectToClientScript("showLastWorkspace();", request, response);
    }

    protected void handleApplyPage(PublicationModifyForm pubForm, HttpServletRequest request) throws IOException, SDKException
    {
        pubForm.setScrollPoint("okcancel");
        updatePubInfoObject(true /* commit to the infostore */, pubForm, request);
    }

    protected IPublication updatePubInfoObject(boolean doCommit, PublicationModifyForm pubForm, HttpServletRequest request) throws IOException, SDKException
    {
        // start the query to get the publication's object
        ITraversalLogic traversal = TraversalLogic.getInstance();
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute( "CE_Session" );
        IInfoObjects objs = traversal.getInfoObjects(ident.getInfoStore(),
                new int[] { pubForm.getPublicationId() }, properties);
        // A publication deleted since the page was opened raises InvalidObjectID instead of a
        // silent save.
        if (objs.size() == 0)
            throw new SDKException.InvalidObjectID(pubForm.getPublicationId());
        IPublication pubObj = (IPublication) objs.get(0);

        // Update the publication object's source document.
        ((IPublicationBase)pubObj).getDocuments().clear();
        if (pubForm.getSourceId() != -1)
            ((IPublicationBase)pubObj).getDocuments().add(new Integer(pubForm.getSourceId()));

        // Update all included and excluded recipients
        ((IPublicationBase)pubObj).getPrincipals().clear();
        Iterator itrIG = pubForm.getIncludedGroups().iterator();
        while (itrIG.hasNext())
        {
            IdTitlePair principal = (IdTitlePair) itrIG.next();
            ((IPublicationBase)pubObj).getPrincipals().add(new Integer(principal.getId()));
        }
        Iterator itrIU = pubForm.getIncludedUsers().iterator();
        while (itrIU.hasNext())
        {
            IdTitlePair principal = (IdTitlePair) itrIU.next();
            ((IPublicationBase)pubObj).getPrincipals().add(new Integer(principal.getId()));
        }
        ((IPublicationBase)pubObj).getExcludedPrincipals().clear();
        Iterator itrEU = pubForm.getExcludedUsers().iterator();
        while (itrEU.hasNext())
        {
            IdTitlePair principal = (IdTitlePair) itrEU.next();
            ((IPublicationBase)pubObj).getExcludedPrincipals().add(new Integer(principal.getId()));
        }

        // Update the list of profiles being used
        ((IPublicationBase)pubObj).getProfiles().clear();
        Iterator itrProf = pubForm.getProfiles().iterator();
        while (itrProf.hasNext())
        {
            IdTitlePair profile = (IdTitlePair) itrProf.next();
            ((IPublicationBase)pubObj).getProfiles().add(new Integer(profile.getId()));
        }

        // Add all the targets for each profile
        ((List) ((IPublicationBase)pubObj).getProfileTargets()).clear();
        Iterator itrMLPT = pubForm.getLocalProfileTargets().entrySet().iterator();
        while (itrMLPT.hasNext())
        {
            Map.Entry entry = (Map.Entry) itrMLPT.next();
            int pId = ((Integer)(entry.getKey())).intValue();
            ArrayList tg = (ArrayList) entry.getValue();
            Iterator itrTg = tg.iterator();

            while (itrTg.hasNext())
            {
                TargetData myTargetData = (TargetData) itrTg.next();

                // add the target to the proper object if we've got a target that matches the source document ID
                if (myTargetData.getId() == pubForm.getSourceId())
                {
                    IPublicationProfileTarget t = ((IPublicationBase)pubObj).getProfileTargets().add();
                    t.setProfileID(pId);
                    t.setTargetID(myTargetData.getId());
                    t.setVariable(myTargetData.getVariableName());
                }
            }
        }

        // set the profile resolution type
        if (pubForm.getResolutionType().equals("walkandmerge"))
            ((IPublicationBase)pubObj).setProfileResolutionType(1);
        else
            ((IPublicationBase)pubObj).setProfileResolutionType(0);

        // Commit the changes to the Infostore (if we need to)
        if (doCommit)
            ident.getInfoStore().commit(objs);

        return pubObj;
    }

    protected void handleCancelPage(PublicationModifyForm pubForm, HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        WebUtils.redirectToClientScript("showLastWorkspace();", request, response);
    }

    /**
     *  Populates the included and excluded recipients from the passed in publication.
     */
	protected void populateRecipientsFromPublication(IPublication pubObj, PublicationModifyForm pubForm, HttpServletRequest request) throws SDKException
	{
        if ((((IPublicationBase)pubObj).getPrincipals().size() > 0) ||
            (((IPublicationBase)pubObj).getExcludedPrincipals().size() > 0))
        {
            // Make a list of all accounts that are associated with this publication
            StringBuffer queryIds = new StringBuffer();

            // Remember what was previously included, so we can tell if we've seen
            // this ID when we query for them in the infostore
            HashSet includedPrincipalIds = new HashSet();
            Iterator itrIncluded = ((IPublicationBase)pubObj).getPrincipals().iterator();
            while (itrIncluded.hasNext())
            {
                Integer id = (Integer) itrIncluded.next();
                queryIds.append(",");
                queryIds.append(id.toString());

                // add the included users to the hash so we can check to see if they were previously
                // included when we query the user names
                includedPrincipalIds.add(id);
            }
            Iterator itrExcluded = ((IPublicationBase)pubObj).getExcludedPrincipals().iterator();
            while (itrExcluded.hasNext())
            {
                Integer id = (Integer) itrExcluded.next();
                queryIds.append(",");
                queryIds.append(id.toString());
            }

            // now lookup the principals in the infostore
            populateRecipientsFromInfoStore(removeLeadingComma(queryIds), includedPrincipalIds, pubForm, request);
        }
    }

    /**
     *  Populates the included and excluded recipients from the passed in comma-separated ids.
     */
    protected void populateRecipientsFromInfoStore(String ids, HashSet includedPrincipalIds, PublicationModifyForm pubForm, HttpServletRequest request) throws SDKException
    {
		// get the names of all of our principals that we need.
        String props = "SI_ID, SI_KIND, SI_NAME";
        String where = "SI_ID IN ("+ids+")";
        String orderBy = "SI_NAME";
        Query qry = new Query(props, "CI_SYSTEMOBJECTS", where, orderBy);
        ITraversalLogic traversal = TraversalLogic.getInstance();
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute( "CE_Session" );
        IInfoObjects objs = traversal.getInfoObjects(ident.getInfoStore(), qry);

        // add all the users who are included and excluded
        // to their respective array lists (users and
        // groups)
        for (Iterator itrObjs=objs.iterator(); itrObjs.hasNext(); )
        {
            IInfoObject obj = (IInfoObject) itrObjs.next();

            IdTitlePair principal = new IdTitlePair(obj.getID(), obj.getTitle());
            if (obj.getKind().equals("User"))
            {
                // put the users in their own special bucket
                if (includedPrincipalIds.contains(new Integer(obj.getID())))
                    pubForm.getIncludedUsers().add(principal);
                else
                    pubForm.getExcludedUsers().add(principal);
            }
            else
            {
                // groups can only be included, so excluded groups are ignored
                if (includedPrincipalIds.contains(new Integer(obj.getID())))
                	pubForm.getIncludedGroups().add(principal);
            }
        }
    }

    protected void populateSourceFromInfostore(int docId, PublicationModifyForm pubForm, HttpServletRequest request) throws SDKException
    {
		// To get the path to the parent, we have a few things to do: First, query for
		// the object and get it's parent ID; then lookup the parent object and get it's
		// title and path.
        ITraversalLogic traversal = TraversalLogic.getInstance();
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute( "CE_Session" );
        // The document's parent is fetched separately because its title and SI_PATH form the
        // displayed path.
        IInfoObject sourceObj = traversal.getInfoObject(ident.getInfoStore(), docId, "SI_PARENTID");
        IInfoObject parentFolderObj = traversal.getInfoObject(ident.getInfoStore(), sourceObj.getParentID(), "SI_PATH");

        // Get the names of the folders above the parent object
        List[] grandParents = traversal.getFolderPath(ident.getInfoStore(), parentFolderObj);
        ArrayList pathGrandParents = (ArrayList) grandParents[0];

        // Convert the grandparents to a path string
        String pathToParent = "";
        // With folders [A, B] above parent C and document D, the full name is "A/B/C/D".
        for ( int i = 0; i < pathGrandParents.size(); i++ )
            pathToParent += pathGrandParents.get(i).toString() + "/";

        // finally, add all the data to the form
        pubForm.setSourceId(sourceObj.getID());
        pubForm.setSourceName(sourceObj.getTitle());
        pubForm.setSourceFullName(pathToParent + parentFolderObj.getTitle() + "/" + sourceObj.getTitle());

        // push the target and its ID into the target array so we can
        // easily reference it later
        if (!pubForm.getTargetNames().containsKey(new Integer(sourceObj.getID())))
          pubForm.getTargetNames().put(new Integer(sourceObj.getID()), sourceObj.getTitle());
    }

    protected void populateProfilesFromPublication(IPublication pubObj, PublicationModifyForm pubForm, HttpServletRequest request) throws SDKException
    {
		// Query for all profile objects from the infostore which match the profile IDs
		// of the publication.

        // if we've got no profiles associated with this publication, go with it
        if (((IPublicationBase)pubObj).getProfiles().size() == 0)
            return;

		// Add all the IDs written out in 'profiles'
        StringBuffer queryIds = new StringBuffer();
        Iterator itr = ((IPublicationBase)pubObj).getProfiles().iterator();
		while (itr.hasNext())
		{
		    Integer id = (Integer) itr.next();
		    queryIds.append(","+id.toString());
		}

		// now populate the form from the infostore
		String missingTargetIds = populateProfilesAndGlobalTargetsFromInfoStore(
		        removeLeadingComma(queryIds), pubForm, request);

		// flag any duplicate global targets and update the main page according to the duplicates
		flagDuplicateTargets(false, pubForm.getGlobalProfileTargets(), pubForm);

		// add in all publication targets we might have found
        Iterator itrLocalTargets = ((List)((IPublicationBase)pubObj).getProfileTargets()).iterator();
        // Both lists are comma-prefixed, so appending keeps ids separated.
        missingTargetIds += populateLocalTargets(itrLocalTargets, pubForm.getLocalProfileTargets(), pubForm, request);

		// flag any duplicate local targets and update the main page according to duplicates
        flagDuplicateTargets(true, pubForm.getLocalProfileTargets(), pubForm);

		// do the final target name query for all the target names we are missing
        populateTargetNamesFromInfoStore(removeLeadingComma(missingTargetIds), pubForm, request);
    }

    /**
     * Analyzes the set of targets for their uses to determine if any of the selected
     * profiles contain any of the same variables. If so, they are flagged as duplicates.
     * This function can handle both local and global targets, depending on the type passed
     * in.
     *
     * @param isLocal                  if true, use local settings; otherwise, use global settings
     * @param profTargetMap            profile targets map
     * @param pubForm                  (in-out parameter) publication form data
     */
	protected void flagDuplicateTargets(boolean isLocal, Hashtable profTargetMap, PublicationModifyForm pubForm)
	{
		boolean gotDuplicateTargets = false;
        Hashtable dupTargets = new Hashtable();

        // - We first need to determine if we have any duplicate targets -
        Iterator itr = profTargetMap.entrySet().iterator();
        while (itr.hasNext())
        {
            ArrayList tg = null;

            // - Grab the target set we're currently looking at to see if they're used -
			tg = getAppliedTargetSet(isLocal, (Map.Entry)itr.next(), pubForm);
			if ( tg == null )
			    continue;

			Iterator itrTg = tg.iterator();
			while ( itrTg.hasNext() )
			{
				// - Grab the list of targets used by the profiles and test them
				//   against current targets, setting the duplicate flag as needed -
				TargetData myTargetData = (TargetData) itrTg.next();
				// The key combines target id, class name and variable name. Local targets always
				// have an empty class name, giving keys like "7 .v". For example, target (7, "C",
				// "v") in profiles 1 and 2 produces the key "7 C.v" twice, so both TargetData
				// objects are flagged. A repeat inside one profile's list is flagged the same way.
				String target = Integer.toString(myTargetData.getId()) + " " + myTargetData.getClassName() + "." + myTargetData.getVariableName();
				if ( dupTargets.containsKey(target) )
				{
				    gotDuplicateTargets = true;
				    dupTargets.put(target, Boolean.TRUE);
				}
				else
				    dupTargets.put(target, Boolean.FALSE);
			}
        }

		// - Set whether or not we got duplicate targets for the current mode we're in -
        if ( isLocal )
            pubForm.setDupLocalTargetsFoundMain(gotDuplicateTargets);
        else
            pubForm.setDupGlobalTargetsFoundMain(gotDuplicateTargets);

        // - At this point, we've all the duplicates in our dupTargets hash table, now we can run the populate stage -
		itr = profTargetMap.entrySet().iterator();
		while (itr.hasNext())
		{
		    ArrayList tg = getAppliedTargetSet(isLocal, (Map.Entry)itr.next(), pubForm);

			// - Skip target sets that aren't applied -
			if ( tg == null )
			    continue;

			Iterator itrTg = tg.iterator();
			while ( itrTg.hasNext() )
			{
				// - Mark each target with its duplicate status -
				TargetData myTargetData = (TargetData) itrTg.next();
				String target = Integer.toString(myTargetData.getId()) + " " + myTargetData.getClassName() + "." + myTargetData.getVariableName();
				// Every key reached in this pass was stored by the first pass over the same sets,
				// so the lookup is not null.
				myTargetData.setDuplicate(((Boolean) dupTargets.get(target)).booleanValue());
			}
		}
	}

    /**
     * Grabs the target set associated with the given entry.
     *
     * @param isLocal          if true, the entry holds local targets; otherwise global ones
     * @param entry            map entry of profile id and its targets
     * @param pubForm          (in parameter) publication form data
     * @return                 ArrayList of targets, or null if the global targets aren't applied
     */
	protected ArrayList getAppliedTargetSet(boolean isLocal, Map.Entry entry, PublicationModifyForm pubForm)
    {
        ArrayList tg = null;

        // Local maps hold an ArrayList per profile, while global maps hold a ProfileAndTargets.
        // isLocal must therefore match the map being walked, or the cast fails.
        if ( isLocal )
            tg = (ArrayList) entry.getValue();
        else
        {
            ProfileAndTargets pt = (ProfileAndTargets) entry.getValue();
            if (pt.isApplied() == false)
                tg = null;
            else
                tg = pt.getTargetSet();
        }

        return tg;
    }

    /**
     *  Populates the target names from the comma-separated list of Ids defined in
     *  targetIds.
     */
    protected void populateTargetNamesFromInfoStore(String targetIds, PublicationModifyForm pubForm, HttpServletRequest request) throws SDKException
    {
        // if we didn't get an array of any values, forget about it
        if (targetIds.length() == 0)
            return;

    	// Query for the names of the targets we have.
        String props = "SI_ID, SI_NAME";
        String where = "SI_ID IN ("+targetIds+")";
        String orderBy = "";
        // Target names are looked up in both tables, and any name already known is overwritten.
        Query qry = new Query(props, "CI_APPOBJECTS,CI_INFOOBJECTS", where, orderBy);
        ITraversalLogic traversal = TraversalLogic.getInstance();
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute( "CE_Session" );
        IInfoObjects objs = traversal.getInfoObjects(ident.getInfoStore(), qry);

        // Link up all the names we got with their IDs
        Iterator itrObjs = objs.iterator();
        while (itrObjs.hasNext())
        {
            IInfoObject obj = (IInfoObject) itrObjs.next();
            pubForm.getTargetNames().put(new Integer(obj.getID()), obj.getTitle());
        }
    }

    /**
     * Repopulates the global profiles and targets from the list of profile ids defined in
     * profileIds.  Returns a list of all targetIds that we're missing.
     *
     * @param profileIds               string containing comma-separated list of profile ids
     * @param pubForm                  (in-out parameter) form data
     * @return                         comma-prefixed list of target ids whose names are missing
     */
    protected String populateProfilesAndGlobalTargetsFromInfoStore(String profileIds, PublicationModifyForm pubForm, HttpServletRequest request) throws SDKException
    {
		// query the system objects for the profiles that we need while also getting
		// all of the profile's targets.
        String props = "SI_ID, SI_NAME, SI_PROFILE_TARGETS";
        String where = "SI_ID IN ("+profileIds+")";
        String orderBy = "SI_NAME";
        Query qry = new Query(props, "CI_SYSTEMOBJECTS", where, orderBy);
        ITraversalLogic traversal = TraversalLogic.getInstance();
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute( "CE_Session" );
        IInfoObjects objs = traversal.getInfoObjects(ident.getInfoStore(), qry);

        // we need to keep track of all additional target IDs that we may come across.
        String missingTargetIds = "";

        // add the profile data to the profiles array
        Iterator itrObjs = objs.iterator();
        while ( itrObjs.hasNext() )
        {
            IProfile profObj = (IProfile) itrObjs.next();
            Integer profId = new Integer(((IInfoObject)profObj).getID());

            // Add the profile name into the proper slot in the profile array, associating
            // the profile name with the profile and ids al together
            pubForm.getProfiles().add(new IdTitlePair(((IInfoObject)profObj).getID(),
                ((IInfoObject)profObj).getTitle()));

            // check and see if we've already associated the target objects with the
            // profiles; remember, the empty array initialization is lazy!)
    		if (pubForm.getGlobalProfileTargets().containsKey(profId))
    		{
                // The targets were cached on an earlier pass, so they are reused rather than
                // reloaded, and only the applied flag is set.
                ProfileAndTargets pt = (ProfileAndTargets) pubForm.getGlobalProfileTargets().get(profId);
    			pt.setApplied(true);
    		}
    		else
    		{
    	        // add anything that's not already in our target list,
                // listing any IDs for our target names that we need to query
                pubForm.getGlobalProfileTargets().put(profId,
                    new ProfileAndTargets(true, new ArrayList()));
    		    Iterator itrTargets = ((List)((IProfileBase)profObj).getProfileTargets()).iterator();
    			missingTargetIds += populatePublicTarget(profId, itrTargets, pubForm.getGlobalProfileTargets(), pubForm, request);
    		}
        }

        return missingTargetIds;
    }

    /**
     * Populates the global profiles targets from the given iterator of profile
     * targets.  Returns a string of all targetIds whose names we're missing.
     *
     * @param profileId                the id of the relevant profile
     * @param itrTargets               an iterator to the public targets
     * @param myGlobalTargets          (in-out parameter) set of global targets
     * @param pubForm                  (in-out parameter) form data
     */
    protected String populatePublicTarget(Integer profileId, Iterator itrTargets, Hashtable myGlobalTargets, PublicationModifyForm pubForm, HttpServletRequest request)
    {
        StringBuffer missingTargetIds = new StringBuffer();
		HashSet missingTargetHash = new HashSet();
		while (itrTargets.hasNext())
		{
		    IProfileTarget target = (IProfileTarget) itrTargets.next();
		    Integer targetId = new Integer(target.getTargetID());

		    // If we don't already have the name associated with the target, go ahead and queue it
		    // up for later.  Keep track of the IDs we've queued up to remove double targets,
		    // but duplicate targets are checked later, so this check only eliminates no-name targets
			if (!pubForm.getTargetNames().containsKey(targetId) &&
				!missingTargetHash.contains(targetId))
    		{
                missingTargetHash.add(targetId);
    			missingTargetIds.append(","+targetId.toString());
    		}

    		// record a reference to the target inside the current profile
            TargetData myTargetData = new TargetData(target.getTargetID(), target.getUniverseClass(), target.getVariable(), false);
            ArrayList myTargets = ((ProfileAndTargets) myGlobalTargets.get(profileId)).getTargetSet();
            myTargets.add(myTargetData);
		}
		return missingTargetIds.toString();
    }

    /**
     * Populates the targets associated with the local profile.  This only applies
     * to profiles we've loaded from the publication object.
     * <p>
     * @param itrTargets               an iterator to the publication's profile targets
     * @param myLocalTargets           (in-out parameter) set of profiles and local targets
     * @param pubForm                  (in-out parameter) form data
     * @return                         comma-prefixed list of target ids whose names are missing
     */
    protected String populateLocalTargets(Iterator itrTargets, Hashtable myLocalTargets, PublicationModifyForm pubForm, HttpServletRequest request)
    {
		// if the publication object doesn't point to a valid document, then there's no
		// point to doing any processing as we can't have any targets. We also can't have
		// any targets if we have no profiles, so go ahead and skip in those cases as well.
        if ((pubForm.getSourceId() == -1) || (pubForm.getProfiles().size() == 0))
			return "";

        StringBuffer missingTargetIds = new StringBuffer();
		HashSet missingTargetHash = new HashSet();
		while (itrTargets.hasNext())
		{
		    IPublicationProfileTarget target = (IPublicationProfileTarget) itrTargets.next();
		    Integer profileId = new Integer(target.getProfileID());
		    Integer targetId = new Integer(target.getTargetID());

		    // If we don't already have the name associated with the target, go ahead and queue it
		    // up for later.  Keep track of the IDs we've queued up to remove double targets,
		    // but duplicate targets are checked later, so this check only eliminates no-name targets
			if (!pubForm.getTargetNames().containsKey(targetId) &&
				!missingTargetHash.contains(targetId))
			{
                missingTargetHash.add(targetId);
    			missingTargetIds.append(","+targetId.toString());
			}

    		// create and reference to the target in the current profile
            TargetData myTargetData = new TargetData(target.getTargetID(), "", target.getVariable(), false);

			// pull the reference to either our new array or an old one we're already updating
			if (!myLocalTargets.containsKey(profileId))
			    myLocalTargets.put(profileId, new ArrayList());
			ArrayList myTargets = (ArrayList) myLocalTargets.get(profileId);
			myTargets.add(myTargetData);
		}
		return missingTargetIds.toString();
    }

    /**
     * Queries for all of the available user or group names that match the given query.
     * Populates the available recipients list.
     */
    protected void populateAvailableRecipients(String where, PublicationModifyForm pubForm, HttpServletRequest request) throws SDKException
    {
        // At most 100 principals are returned. tooManyPrincipals records when more matched.
        String props = "TOP 100 SI_ID, SI_NAME";
        String orderBy = "SI_NAME";
        TraversalLogic.getInstance();
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute( "CE_Session" );
        // The where clause is placed into the query as given. Callers pass ids checked by
        // checkIdList and search text run through escapeQuotes.
        String qry = "select "+props+" from CI_SYSTEMOBJECTS where "+where+" ORDER BY "+orderBy;
        IInfoObjects objs = ident.getInfoStore().query(qry);

        // save the new list of available objects
        pubForm.setAvailableRecipients(new ArrayList());
        pubForm.setTooManyPrincipals(objs.getResultSize() > objs.size());
        Iterator itrAvailable = objs.iterator();
        while (itrAvailable.hasNext())
        {
            IInfoObject obj = (IInfoObject) itrAvailable.next();
            pubForm.getAvailableRecipients().add(new IdTitlePair(obj.getID(), obj.getTitle()));
        }
    }


    /**
     * Queries for all of the available profile and populates the available profiles list.
     * This method will populate targets as well.
     */
    protected void populateAvailableProfiles(String where, PublicationModifyForm pubForm, HttpServletRequest request) throws SDKException
    {
        // At most 100 profiles are returned. tooManyProfiles records when more matched.
        String props = "TOP 100 SI_ID, SI_NAME, SI_PROFILE_TARGETS";
        String orderBy = "SI_NAME";
        String qry = "select "+props+" from CI_SYSTEMOBJECTS where "+where+" ORDER BY "+orderBy;
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute( "CE_Session" );
        IInfoObjects objs = ident.getInfoStore().query(qry);

        // handle all our target population
        String missingTargetIds = "";
        Iterator itrAvailable = objs.iterator();
        while (itrAvailable.hasNext())
        {
            IProfile profObj = (IProfile) itrAvailable.next();
            Integer profId = new Integer(((IInfoObject)profObj).getID());

            // check and see if we've already associated the target objects with the
            // profiles; remember, the empty array initialization is lazy!)
    		if (!pubForm.getGlobalProfileTargets().containsKey(profId))
    		{
        		// add anything that's not already in our target list,
                // listing any IDs for our target names that we need to query
                pubForm.getGlobalProfileTargets().put(profId, new ProfileAndTargets(false, new ArrayList()));
                Iterator itrTargets = ((List)((IProfileBase)profObj).getProfileTargets()).iterator();
    			missingTargetIds += populatePublicTarget(profId, itrTargets,
    			    pubForm.getGlobalProfileTargets(), pubForm, request);
    		}
    	}

        // regenerate the target names array
        populateTargetNamesFromInfoStore(removeLeadingComma(missingTargetIds), pubForm, request);

        // save the new list of available objects
        pubForm.setAvailableProfiles(new ArrayList());
        pubForm.setTooManyProfiles(objs.getResultSize() > objs.size());
        itrAvailable = objs.iterator();
        while (itrAvailable.hasNext())
        {
            IProfile profObj = (IProfile) itrAvailable.next();
            Integer profId = new Integer(((IInfoObject)profObj).getID());

            // set up a list of all targets that we have for the given profiles
            String targets = "";
            if ( pubForm.getGlobalProfileTargets().containsKey( profId ) )
            {
                ProfileAndTargets pt = (ProfileAndTargets) pubForm.getGlobalProfileTargets().get(profId);
                ArrayList tg = pt.getTargetSet();
                Iterator itrTg = tg.iterator();

                // For each target, get the target name (from the target array)
                // along with its class and variable
                while (itrTg.hasNext())
                {
                    TargetData myTargetData = (TargetData) itrTg.next();
                    String tName = (String) pubForm.getTargetNames().
                        get(new Integer(myTargetData.getId()));
                    String tObject = myTargetData.getClassName()+ "."
                        + myTargetData.getVariableName();

                    targets += "," +
                        WebUtils.encodeDelimiters(tName + " " + tObject);
                }
            }

            // add the available profile, along with it's targets, to the availible profiles list
            pubForm.getAvailableProfiles().add(
                new ProfileAndTargetsListboxItem(((IInfoObject)profObj).getTitle(),
                                      ((IInfoObject)profObj).getID(), removeLeadingComma(targets)));
        }
    }

    // - Miscellaneous functions -
    // Removes the leading comma (if available) from the passed-in string
    protected String removeLeadingComma(String s)
    {
        // Only one leading comma is removed, so ",,3" becomes ",3". An empty string is returned
        // unchanged.
        if (s.length() == 0)
            return s;
        else if (s.charAt(0) == ',')
            return s.substring(1);
        else
            return s;
    }

    // Removes the leading comma (if available) from the passed-in buffer's contents
    protected String removeLeadingComma(StringBuffer sb)
    {
        return removeLeadingComma(sb.toString());
    }

    // Rejects id lists that contain anything other than digits, signs, commas and
    // whitespace, since they are placed directly into InfoStore queries
    protected void checkIdList(String ids) throws SDKException
    {
        // Null and empty strings pass. Any character other than digits, commas, '-' or whitespace
        // raises InvalidArg.
        if (ids != null && !ids.matches("[0-9,\\s-]*"))
            throw new SDKException.InvalidArg();
    }

    // Doubles single quotes so the text can be placed inside a quoted query literal
    private static String escapeQuotes(String s)
    {
        // Null becomes the empty string.
        return (s == null) ? "" : s.replace("'", "''");
    }

    // Returns a string of serialized IDs (each preceded by a comma)
    protected String generateIdList(ArrayList idTitlePairCol)
    {
        // Each id is prefixed with a comma, and an empty list yields "".
        StringBuffer idList = new StringBuffer();
        Iterator itr = idTitlePairCol.iterator();
        while (itr.hasNext())
        {
            IdTitlePair idNamePair = (IdTitlePair) itr.next();
            idList.append(","+idNamePair.getId());
        }
        return idList.toString();
    }

    // Splits a string into the parts separated by the given delimiter character
    protected ArrayList splitString( String s, int delim )
    {
        ArrayList work = new ArrayList();
        int from = 0;
        int to   = 0;

        // Empty fields are kept, including a trailing one, so "a,,b," gives ["a", "", "b", ""] and
        // "" gives [""]. The result always has at least one element.
        while( to != (-1) )
        {
            to = s.indexOf(delim, from);
            if ( to == (-1) )
                work.add(s.substring(from));
            else
                work.add(s.substring(from, to));
            from = to + 1;
        }

        return work;
    }
}

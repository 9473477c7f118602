/*
 * Serves a Struts page that lets a user pick recipients and destinations for an existing
 * publication and then schedule it as a test run. A request carrying objId loads the publication
 * and its principals into PublicationTestModeForm. Later posts back to the same page restore that
 * form from its serialized view state, dispatch on the posted cmd, save the view state again and
 * include the default view. Recipients are kept on the form as included groups, included users and
 * excluded users, while a selection dialog edits separate available, included and excluded lists
 * built from InfoStore queries on CI_SYSTEMOBJECTS. The doCommit command copies the saved lists
 * into the publication, applies destination, runtime and events through the base class, marks the
 * publication as a test and schedules it.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.publication;

import com.torvevia.sdk.plugin.desktop.fullclient.IFullClient;
import com.torvevia.sdk.plugin.desktop.publication.IPublication;
import com.dranetor.client.logic.util.conversion.LogicUtils;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.ePortfolio.framework.schedule.BasicScheduleAction;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.ISchedulingInfo;
import com.dranetor.sdk.properties.IProperty;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Keeps no per-request data in fields: what must survive between posts travels on the form, and
 * destination, runtime and event handling go to BasicScheduleAction through super calls.
 */
public class PublicationTestModeAction extends BasicScheduleAction
{
    /**
     * name of request attribute used to share necessary value with default.jsp
     */
    final static protected String DESTINATION = "destination";

    
    /**
     * Returns the logon forward only for a new request that has no session identity. Every other
     * path writes the response itself, by including a view, redirecting to client script or
     * showing the no-access page, and then returns null so Struts does not forward again.
     */
    protected ActionForward autoWrapExceptionPerform
    ( ActionMapping mapping
    , ActionForm form
    , HttpServletRequest request
    , HttpServletResponse response
    ) throws IOException, ServletException, SDKException
    {
        PublicationTestModeForm pubForm = (PublicationTestModeForm)form;
        // The identity is stored under the session attribute "CE_Session"; the recipient query
        // helpers read that same attribute again instead of taking the identity as a parameter.
        CrystalIdentity ident =
            (CrystalIdentity)request.getSession().getAttribute(
                "CE_Session");
        String cmd = pubForm.getCmd();

        // isNewRequest indicates whether this is the first time the page runs
        // for a given publication (the publication id is passed in), or whether
        // the page is posting back to itself
        boolean isNewRequest = (request.getParameter("objId") != null);
        
        // With no identity, a first request goes to the logon form, while a postback includes the
        // "error" forward with the localized "schedule.error.logon" message.
        if (ident == null)
        {
            if (isNewRequest)
            {
                return forwardToLogonForm(mapping, request);
            }
            else
            {
                ResourceBundle bundle = ResourceBundle.getBundle(
                    "com.dranetor.ePortfolio.plugin.crystalenterprise.publication.PublicationResources",
                    UserSettings.getLocale(request, null));
            
                request.setAttribute("errtype", "Exception");
                // errtype, errnum and errmsg are the three request attributes this class hands to
                // the error view; a commit with no linked document sets the same three.
                request.setAttribute("errnum", new Integer(0));
                request.setAttribute("errmsg", bundle.getString("schedule.error.logon"));
                request.getRequestDispatcher(
                    mapping.findForward("error").getPath()).include(request, response);
                return null;
            }
        }

        // Scheduling is allowed only when the system property SI_ENABLE_SCHEDULE exists and holds
        // true; otherwise the no-access page is shown and nothing is loaded.
        IProperty property = ((CrystalIdentity) ident).getSession()
            .getSystemInfoProperties().getProperty("SI_ENABLE_SCHEDULE");
                
        // check if the user has the right to schedule a publication
        if (null != property && (Boolean)property.getValue() == true)
        {
            if (isNewRequest)
            {
              
                handleOnStart(pubForm, request, ident);                
            }
            else                
            {     
                // Restores the form state written by serializeViewState on the previous render;
                // the handlers below read and change that state, so this must run before any of
                // them.
                pubForm.deserializeViewState();            
                                
                // handle the select recipient dialog box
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
                // The main page and the recipient dialog are shown alternately: the two show
                // commands set the dialog flag, and set and cancel clear it.
                pubForm.setShowMainPage(! pubForm.isShowSelectRecipients());
                
                // Posted destination fields are copied into the form only while the destination
                // section is expanded, so add and remove destination act only then; the name
                // returned by removeDestination becomes the next destination name.
                if (pubForm.isDestinationExpanded()){
                    super.setDestination(pubForm);
                    if ("adddest".equals(cmd))
                        super.addDestination(pubForm);
                    
                    if ("removedest".equals(cmd)) {
                        pubForm.setNextDestinationName(super.removeDestination(pubForm));
                    }
                }
                // Commit and cancel write their own response, either a client-script redirect or,
                // for a commit without a linked document, the error view.
                if (cmd.equals("doCommit"))
                {
                    handleDoCommit(mapping, pubForm, request, response, ident);
                }
                else if (cmd.equals("cancelPage"))
                {
                    handleCancelPage(pubForm, request, response);
                }
                // The toggle runs after the destination fields were copied, so collapsing the
                // section still keeps what was entered in it on this post; when the section ends
                // up expanded, getNextDestination loads the data to show.
                if (cmd.equals("destexpand"))
                    pubForm.setDestinationExpanded(!pubForm.isDestinationExpanded());
                
                if (pubForm.isDestinationExpanded())
                    super.getNextDestination(pubForm, ident);

                
            }
            
            // Decided by the base class from the form and passed to default.jsp as a Boolean under
            // the DESTINATION attribute.
            boolean showDestination = isSetDestinationAllowed(pubForm);

            // tell default.jsp whether to show the destination section
            request.setAttribute(DESTINATION, new Boolean(showDestination));
            
            // Written after every change made by this request, so the next post's
            // deserializeViewState sees the current lists and destinations.
            pubForm.serializeViewState();
            
            request.getRequestDispatcher(
                mapping.findForward("default").getPath()).include(request, response);

            return null;
 
        }
        else  // no right to do it
        {
            WebUtils.gotoNoAccessPage(request, response);
            return null;
        }
    }

    /**
      * handleOnStart -- preparations for the default.jsp, including setting up
      *                  proper fields with form
      */
    protected void handleOnStart
    ( PublicationTestModeForm pubForm
    , HttpServletRequest request
    , CrystalIdentity ident
    ) throws SDKException
    {
        // initialize the action form
        pubForm.clearForm();

        // get the passed-in id
        String pubIdStr = request.getParameter("objId");
        if (pubIdStr == null)
        {
            throw new SDKException.InvalidArg();
        }
        // The caller only gets here when objId is present, so the null check covers direct calls;
        // a non-numeric id makes Integer.valueOf throw NumberFormatException.
        int pubId = (Integer.valueOf(pubIdStr)).intValue();
        pubForm.setPublicationId(pubId);
        
        // start with empty recipient lists
        pubForm.setIncludedGroups(new ArrayList());
        // The three saved recipient lists must exist and be empty before
        // populateRecipientsFromPublication runs, because it appends to them.
        pubForm.setIncludedUsers(new ArrayList());
        pubForm.setExcludedUsers(new ArrayList());

        // get the publication object
        String properties =
            "SI_PUBLICATION_DOCUMENTS, SI_PRINCIPALS, SI_EXCLUDED_PRINCIPALS, "
            + "SI_SCHEDULEINFO, SI_PUBLICATION_DOCUMENTS, SI_PROCESSINFO";

        // The fetched collection is kept on the form so handleDoCommit later edits and schedules
        // these same objects; element 0 is taken to be the publication with the requested id.
        com.dranetor.client.logic.ITraversalLogic traversal = com.dranetor.client.logic.TraversalLogic.getInstance();
        IInfoObjects objs = traversal.getInfoObjects(ident.getInfoStore(), 
                                            new int[] {pubId}, properties);

        pubForm.setObj(objs);
        
        IPublication pubObj = (IPublication)objs.get(0);

        pubForm.setPublicationName(pubObj.getTitle());

        // set the list of recipients for this publication into the form
        populateRecipientsFromPublication(pubObj, pubForm, request);
        // If loading destinations fails, the plugin list is set to null, which makes
        // handleDoCommit skip setFinalDestination entirely.
        try
        {
            getInitialDestinations(pubForm, pubObj.getSchedulingInfo(), ident, true, request);
        }
        catch (SDKException e)
        {
            pubForm.setDestinationPlugins(null);
        }
        pubForm.setInboxShowRecipients(false);
        // Placeholders are set for the locale the browser sends with the request.
        PublicationUtility.SetPlaceHolders(pubForm, request.getLocale());
        
        // enable the dir placeholder
        pubForm.setShowDirPlaceholders(true);
        
        // show the deliver to user options
        pubForm.setShowDeliverPerUser(true);
    }

    /**
     * Chooses CSS classes for the dialog's mover buttons. Both add-all buttons are enabled only
     * when the available list has entries, and each remove-all button only when its own list is
     * non-empty. Example: 3 available, 0 included and 2 excluded give "clsButton" for both add-all
     * buttons, "clsButtonDisabled" for remove-all-included and "clsButton" for
     * remove-all-excluded.
     */
    protected void setInitialMoverButtonState(PublicationTestModeForm pubForm)
    {
        // using the lists of recipients, set the state of the mover buttons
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
     * Opens the recipient dialog for groups; handleShowSelectRecipients treats any type other than
     * "user" as groups.
     */
    protected void handleShowSelectGroups(
        PublicationTestModeForm pubForm,
        HttpServletRequest request) throws SDKException
    {
        pubForm.setShowSelectRecipients(true);
        handleShowSelectRecipients("group", pubForm, request);
    }
    
    /**
     * Same as for groups, but the dialog lists users and also allows excluding them.
     */
    protected void handleShowSelectUsers(
        PublicationTestModeForm pubForm,
        HttpServletRequest request) throws SDKException
    {
        pubForm.setShowSelectRecipients(true);    
        handleShowSelectRecipients("user", pubForm, request);    
    }
    
    /**
     * Builds the dialog's three lists: available principals of the chosen kind that are not
     * already included or excluded, plus copies of the saved included and excluded lists.
     */
    protected void handleShowSelectRecipients(
        String recipientType,
        PublicationTestModeForm pubForm,
        HttpServletRequest request) throws SDKException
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
            // Groups have no excluded list, so an empty one lets the query and copy steps below
            // work the same way for both types.
            kind = "UserGroup";
            includedPrincipals = pubForm.getIncludedGroups();
            excludedPrincipals = new ArrayList();
        }
        
        // build the where clause for this query
        pubForm.setSearchRecipientsTextBox("");
        String where = new StringBuffer().append("SI_KIND='").append(kind).append("'").toString();
        // Example: included users 5 and 9 and excluded user 12 give ",5,9" and ",12". These are
        // joined to ",5,9,12" and trimmed to "5,9,12", so the clause becomes SI_KIND='User' AND
        // SI_ID NOT IN (5,9,12). When both lists are empty, the NOT IN part is left out.
        if ((includedPrincipals.size() > 0) || (excludedPrincipals.size() > 0))
        {
            String notInIds =
                new StringBuffer().append(generateIdList(includedPrincipals)).append(generateIdList(excludedPrincipals)).toString();
            where = new StringBuffer().append(where).append(" AND SI_ID NOT IN (").append(removeLeadingComma(notInIds)).append(")").toString();
        }

        // pop the available list of recipients on the form
        populateAvailableRecipients(where, pubForm, request);

        // set the included recipients
        pubForm.setIncludedRecipients(new ArrayList());
        // The dialog gets new lists holding the same pairs, so its edits leave the saved lists
        // alone until setRecipients rebuilds them.
        Iterator itrIncluded = includedPrincipals.iterator();
        while (itrIncluded.hasNext())
        {
            PublicationModifyForm.IdTitlePair principal =
                (PublicationModifyForm.IdTitlePair)itrIncluded.next();
            pubForm.getIncludedRecipients().add(principal);
        }
    
        // set the excluded recipients
        pubForm.setExcludedRecipients(new ArrayList());
        Iterator itrExcluded = excludedPrincipals.iterator();
        while (itrExcluded.hasNext())
        {
            PublicationModifyForm.IdTitlePair principal =
                (PublicationModifyForm.IdTitlePair)itrExcluded.next();
            pubForm.getExcludedRecipients().add(principal);
        }
        setInitialMoverButtonState(pubForm);
    }


    /**
     * Re-runs the available-list query while keeping the dialog's current choices. The posted
     * selections are left out of the available list, the list is filtered by the search text, and
     * the included and excluded lists are rebuilt from the InfoStore.
     */
    protected void handleSearchRecipients(
        PublicationTestModeForm pubForm,
        HttpServletRequest request) throws SDKException
    {
        // retreive the selected recipients from the request
        String selectedIncludedRecipientIds = sanitizeIdList(request.getParameter("selectedIncludedRecipientIds"));
        String selectedExcludedRecipientIds = "";
        // Excluded ids are read only for users; for groups the string stays empty.
        if (pubForm.getRecipientType().equals("user"))
        {
            selectedExcludedRecipientIds = sanitizeIdList(request.getParameter("selectedExcludedRecipientIds"));
        }
        // The two strings are joined as they are, so each non-empty one needs its own leading
        // comma, the form generateIdList writes: ",5,9" and ",12" give ",5,9,12".
        String selectedRecipients =
            new StringBuffer().append(selectedIncludedRecipientIds).append(selectedExcludedRecipientIds).toString();
        boolean gotIncludedIds = (selectedIncludedRecipientIds.equals("") == false);
        boolean gotExcludedIds = (selectedExcludedRecipientIds.equals("") == false);
        boolean gotIds = (gotIncludedIds || gotExcludedIds);

        // find out what type of recipient were searching for
        String kind = null;
        if (pubForm.getRecipientType().equals("user"))
        {
            kind = "User";
        }
        else
        {
            kind = "UserGroup";
        }

        // populate the available list of recipients
        String whereAvailable =
            new StringBuffer().append("SI_KIND='").append(kind).append("'").toString();
        if (gotIds)
        {
            whereAvailable = new StringBuffer().append(whereAvailable).append(" AND SI_ID NOT IN (").append(removeLeadingComma(selectedRecipients)).append(")").toString();
        }
        // The search text has its wildcard characters wrapped by LogicUtils and its quotes
        // doubled, and is then placed between '% and %' for a substring match, so Smith becomes
        // SI_NAME LIKE '%Smith%'.
        if (pubForm.getSearchRecipientsTextBox().equals("") == false)
        {
            String s =
                new StringBuffer().append("'%").append(escapeQuotes(LogicUtils.WrapWildCardCharsFromString(pubForm.getSearchRecipientsTextBox()))).append("%'").toString();
            whereAvailable = new StringBuffer().append(whereAvailable).append(" AND SI_NAME LIKE ").append(s).toString();                
        }
                                                                 
        populateAvailableRecipients(whereAvailable, pubForm, request);
    
        // get the selected recipients
        pubForm.setIncludedRecipients(new ArrayList());
        pubForm.setExcludedRecipients(new ArrayList());
        // Titles for the chosen ids come from one query sorted by SI_NAME. Each returned id found
        // in the posted included set goes to the included list and every other one to the excluded
        // list, so for groups all results land in the included list.
        if (gotIds)
        {
            String props = "SI_ID, SI_NAME";
            String orderBy = "SI_NAME";

            HashSet includedPrincipalIds = new HashSet();
            // convert from the included ids String into a set of Integers
            if (gotIncludedIds)
            {
                // Example: ",5,9" loses its leading comma and splits into the Integers 5 and 9;
                // StringTokenizer skips the empty tokens that doubled commas would leave.
                StringTokenizer st = new StringTokenizer(removeLeadingComma(selectedIncludedRecipientIds),",");
                while (st.hasMoreTokens())
                { includedPrincipalIds.add(Integer.valueOf(st.nextToken())); }
            }

            String where =
                new StringBuffer().append("SI_ID IN (").append(removeLeadingComma(selectedRecipients)).append(")").toString();

            com.dranetor.client.logic.Query qry = new com.dranetor.client.logic.Query(props, "CI_SYSTEMOBJECTS", where, orderBy);
            com.dranetor.client.logic.ITraversalLogic traversal = com.dranetor.client.logic.TraversalLogic.getInstance();
            CrystalIdentity ident = (CrystalIdentity)request.getSession().getAttribute(
                    "CE_Session");
            IInfoObjects objs = traversal.getInfoObjects(ident.getInfoStore(), qry);

            // IInfoObjects implements List
            Iterator itrSelected = objs.iterator();
            while (itrSelected.hasNext())
            {
                IInfoObject obj = (IInfoObject)itrSelected.next();
                //if the selected included recipients contain this objects...
                //  add it to the included list
                if (includedPrincipalIds.contains(new Integer(obj.getID())))
                {
                    pubForm.getIncludedRecipients().add(
                        new PublicationModifyForm.IdTitlePair(obj.getID(), obj.getTitle()));
                }
                else
                {
                    pubForm.getExcludedRecipients().add(
                        new PublicationModifyForm.IdTitlePair(obj.getID(), obj.getTitle()));
                }
            }
        }    
    }
    
    /**
     * Commits the dialog's choices to the saved lists of the current recipient type and closes the
     * dialog; the saved list of the other type is left as it was.
     */
    protected void handleSetRecipients(
        PublicationTestModeForm pubForm,
        HttpServletRequest request) throws SDKException
    {
        pubForm.setShowSelectRecipients(false);

        // get the ids of the included principals
        String selectedIncludedRecipientIds = sanitizeIdList(request.getParameter("selectedIncludedRecipientIds"));
        String selectedExcludedRecipientIds = "";
        if (pubForm.getRecipientType().equals("user"))
        {
            selectedExcludedRecipientIds = sanitizeIdList(request.getParameter("selectedExcludedRecipientIds"));
        }
        boolean gotIncludedIds = (selectedIncludedRecipientIds.equals("") == false);
        boolean gotExcludedIds = (selectedExcludedRecipientIds.equals("") == false);
        boolean gotIds = (gotIncludedIds || gotExcludedIds);
        HashSet includedPrincipalIds = new HashSet();

        // convert from the included ids String into a set of Integers
        if (gotIncludedIds)
        {
            StringTokenizer st = new StringTokenizer(removeLeadingComma(selectedIncludedRecipientIds),",");
            while (st.hasMoreTokens())
            { includedPrincipalIds.add(Integer.valueOf(st.nextToken())); }
        }
        
        // clear the selected principals if they have changed type -
        if (pubForm.getRecipientType().equals("user"))
        {
            // Only the lists for the type being edited are emptied and then refilled from the
            // posted ids; when nothing was posted, they stay empty.
            pubForm.getIncludedUsers().clear();
            pubForm.getExcludedUsers().clear();
        }
        else
        {
            pubForm.getIncludedGroups().clear();
        }
        
        if (gotIds)
        {
            String selectedIds =
                new StringBuffer().append(selectedIncludedRecipientIds).append(selectedExcludedRecipientIds).toString();
            // populateRecipientsFromInfoStore files each result into the saved lists by its kind
            // and by whether its id is in the included set.
            populateRecipientsFromInfoStore(removeLeadingComma(selectedIds), includedPrincipalIds, pubForm, request);
        }
    }

    /**
     * Only closes the dialog; the saved lists are untouched because the dialog worked on its own
     * lists.
     */
    protected void handleCancelRecipients(
        PublicationTestModeForm pubForm,
        HttpServletRequest request)
    {
        pubForm.setShowSelectRecipients(false);
    }

    /**
     * Writes the saved recipients into the publication fetched in handleOnStart, applies
     * destination, runtime and events, marks it as a test run and schedules it, then sends the
     * browser back to the last workspace. Without a linked document, it shows an error instead and
     * schedules nothing.
     */
    protected void handleDoCommit(
        ActionMapping mapping,
        PublicationTestModeForm pubForm,
        HttpServletRequest request,
        HttpServletResponse response, 
        CrystalIdentity ident) 
        throws IOException, SDKException, ServletException
    {
        IInfoObjects objs = null;
        objs = pubForm.getObj();

        // The principals collection is cleared and refilled with included groups, then included
        // users; the excluded principals get only the excluded users, since groups are never
        // excluded.
        IPublication pubObj = (IPublication)objs.get(0);

        // prepare new list of recipients for this publication
        pubObj.getPrincipals().clear();
    
        // save the new list of principlas
        Iterator itrIG = pubForm.getIncludedGroups().iterator();
        while (itrIG.hasNext())
        {
            PublicationModifyForm.IdTitlePair principal =
                (PublicationModifyForm.IdTitlePair)itrIG.next();
            // Ids are stored as Integer objects, the same form populateRecipientsFromPublication
            // casts them to when it reads these collections back.
            pubObj.getPrincipals().add(new Integer(principal.getId()));
        }

        // save the new list of principlas
        Iterator itrIU = pubForm.getIncludedUsers().iterator();
        while (itrIU.hasNext())
        {
            PublicationModifyForm.IdTitlePair principal =
                (PublicationModifyForm.IdTitlePair)itrIU.next();
            pubObj.getPrincipals().add(new Integer(principal.getId()));
        }

        // prepare new list of excluded recipients for this publication
        pubObj.getExcludedPrincipals().clear();
    
        // save the new list of principlas
        Iterator itrEU = pubForm.getExcludedUsers().iterator();
        while (itrEU.hasNext())
        {
            PublicationModifyForm.IdTitlePair principal =
                (PublicationModifyForm.IdTitlePair)itrEU.next();
            pubObj.getExcludedPrincipals().add(new Integer(principal.getId()));
        }
        
        //set the destination
        if (null != pubForm.getDestinationPlugins())
        {
            // Skipped when loading destinations failed in handleOnStart and left the plugin list
            // null.
            setFinalDestination(pubForm, pubObj.getSchedulingInfo(), ident);
        }
  
        // set the schedule
        pubForm.setRuntimeType(-1);

        // The runtime type is set to -1 before the base class reads the runtime from the request
        // into the scheduling info; events are applied after that.
        super.setRuntime(request, pubForm, pubObj.getSchedulingInfo());
        super.setEvents(pubForm, pubObj.getSchedulingInfo());    

        // set the linked document to be the one whose id has been passed in
        Collection col = pubObj.getDocuments();
            
        if (col.size() > 0)
        {
            // Only the first linked document is used. Its processing info is fetched on its own
            // and must exist, or InvalidObjectID is thrown before anything is saved.
            int id = ((Integer) col.iterator().next()).intValue();
		
            com.dranetor.client.logic.ITraversalLogic traversal = com.dranetor.client.logic.TraversalLogic.getInstance();
            IInfoObjects fcObjs = traversal.getInfoObjects(ident.getInfoStore(), new int[] {id}, "SI_PROCESSINFO");

            if (fcObjs.size() == 0)
            { throw new SDKException.InvalidObjectID(id); }
            
            // The linked document is cast to IFullClient, so it must be of that kind.
            IFullClient fcObj = (IFullClient)fcObjs.get(0);
				  
			// refresh the publication's processing info from the
			// document fetched from the InfoStore
            pubObj.refreshProcessingInfo( fcObj.getProcessingInfo() );
            
            // SI_TEST_MODE is set after the processing info refresh and just before scheduling, so
            // the scheduled run carries the test flag.
            pubObj.properties().setProperty(CePropertyID.SI_TEST_MODE, true);
			
            // save all the info objects
            ident.getInfoStore().schedule(objs);

            // Sent only after schedule returns without an exception; the same script is used by
            // cancel.
            String scriptBody = "showLastWorkspace();";
            WebUtils.redirectToClientScript(scriptBody, request, response);
        }
        else
        {
            // The error branch shows the "modify.link.source.none" message and leaves the
            // publication objects unscheduled.
            ResourceBundle bundle = ResourceBundle.getBundle(
                "com.dranetor.ePortfolio.plugin.crystalenterprise.publication.PublicationResources",
                UserSettings.getLocale(request, null));

            request.setAttribute("errtype", "Exception");
            request.setAttribute("errnum", new Integer(0));
            request.setAttribute("errmsg", bundle.getString("modify.link.source.none"));
            request.getRequestDispatcher(
                    mapping.findForward("error").getPath()).include(request, response);
        }
    }

    /**
     * Saves nothing and leaves the page through the same client script that a successful commit
     * uses.
     */
    protected void handleCancelPage(
        PublicationTestModeForm pubForm,
        HttpServletRequest request,
        HttpServletResponse response) throws IOException
    {
        String scriptBody = "showLastWorkspace();";
        WebUtils.redirectToClientScript(scriptBody, request, response);
    }



    /**
    * Fills the form's recipient lists from the publication's principals.
    *
    * @param pubObj the publication object
    * @param pubForm the action form
    */
    protected void populateRecipientsFromPublication(
        IPublication pubObj, 
        PublicationTestModeForm pubForm,
        HttpServletRequest request) 
        throws SDKException
    {
        // The query is skipped when both lists are empty, since an empty id list would produce
        // "SI_ID IN ()"; the form's lists then stay as handleOnStart emptied them.
        if (   (pubObj.getPrincipals().size() > 0)
            || (pubObj.getExcludedPrincipals().size() > 0))
        {
            StringBuffer queryIds = new StringBuffer();
            HashSet includedPrincipalIds = new HashSet();

            Iterator itrIncluded = pubObj.getPrincipals().iterator();
            while (itrIncluded.hasNext())
            {

                Integer id = (Integer)itrIncluded.next();
                // Example: principals 3 and 7 with excluded principal 8 build ",3,7,8", which is
                // passed on as "3,7,8" together with the included set {3, 7}.
                queryIds.append(",").append(id.toString());
                // we need to remember which ones are in the included list
                includedPrincipalIds.add(id);
            }
            Iterator itrExcluded = pubObj.getExcludedPrincipals().iterator();
            while (itrExcluded.hasNext())
            {
                Integer id = (Integer)itrExcluded.next();
                queryIds.append(",").append(id.toString());
            }
            populateRecipientsFromInfoStore(removeLeadingComma(queryIds), includedPrincipalIds, pubForm, request);
        }
    }
    
    /**
    * @param ids a list of recipient ids now in the publication principals
    *   or excluded principals list.
    * @param includedPrincipalIds the set of principals that are currently
    *   in the included recipients list.
    * @param pubForm the action form
    */
    protected void populateRecipientsFromInfoStore(
        String ids,
        HashSet includedPrincipalIds,
        PublicationTestModeForm pubForm,
        HttpServletRequest request) 
        throws SDKException
    {
        // One query fetches the id, kind and name of every given id, sorted by name; ids that
        // match no object are dropped without error.
        String props = "SI_ID, SI_KIND, SI_NAME";
        String where = new StringBuffer().append("SI_ID IN (").append(ids).append(")").toString();
        String orderBy = "SI_NAME";

        com.dranetor.client.logic.Query qry = new com.dranetor.client.logic.Query(props, "CI_SYSTEMOBJECTS", where, orderBy);

        com.dranetor.client.logic.ITraversalLogic traversal = com.dranetor.client.logic.TraversalLogic.getInstance();
        CrystalIdentity ident = (CrystalIdentity)request.getSession().getAttribute(
            "CE_Session");
        IInfoObjects objs = traversal.getInfoObjects(ident.getInfoStore(), qry);

        Iterator itrObjs = objs.iterator();
        while (itrObjs.hasNext())
        {
            IInfoObject obj = (IInfoObject)itrObjs.next();
            PublicationModifyForm.IdTitlePair principal =
                new PublicationModifyForm.IdTitlePair(obj.getID(), obj.getTitle());
            // Results are appended, not replaced, so callers clear or create the target lists
            // first. Users go to the included or excluded list by set membership, and any object
            // whose kind is not "User" is handled as a group.
            if (obj.getKind().equals("User"))
            {
                if (includedPrincipalIds.contains(new Integer(obj.getID())))
                { pubForm.getIncludedUsers().add(principal); }
                else
                { pubForm.getExcludedUsers().add(principal); }
            }
            else  // UserGroup
            {
                // we don't care about the excluded principals in the case
                // of a user group - eg they should never be there
                if (includedPrincipalIds.contains(new Integer(obj.getID())))
                { pubForm.getIncludedGroups().add(principal); }
            }
        }
    }

    /**
     * Replaces the available list with at most 100 principals matching the where clause, sorted by
     * name, and records whether more than that matched.
     */
    protected void populateAvailableRecipients(
        String where,
        PublicationTestModeForm pubForm,
        HttpServletRequest request) 
        throws SDKException
    {
        String props = "TOP 100 SI_ID, SI_NAME";
        String orderBy = "SI_NAME";

        // note that we do a "select top" query so that we can detect whether
        // the number of rows exceeds the display limit
        String query =
            new StringBuffer().append("select top 100 SI_ID, SI_NAME from CI_SYSTEMOBJECTS where ").append(where).append(" ORDER BY SI_NAME").toString();
        CrystalIdentity ident = (CrystalIdentity)request.getSession().getAttribute(
            "CE_Session");
        IInfoObjects objs = ident.getInfoStore().query(query);

        // pop the list of available recipients on the form
        pubForm.setAvailableRecipients(new ArrayList());
        // getResultSize counts all matches while size counts the rows returned, so 250 matches
        // against 100 returned rows sets tooManyPrincipals, while exactly 100 matches does not.
        pubForm.setTooManyPrincipals(objs.getResultSize() > objs.size());
        Iterator itrAvailable = objs.iterator();
        while (itrAvailable.hasNext())
        {
            IInfoObject obj = (IInfoObject)itrAvailable.next();
            pubForm.getAvailableRecipients().add(
                new PublicationModifyForm.IdTitlePair(obj.getID(), obj.getTitle()));
        }
    }
    
    /**
     * Strips at most one comma at the start: ",5,9" gives "5,9", ",,5" gives ",5", and an empty
     * string is returned unchanged.
     */
    protected String removeLeadingComma(String s)
    {
        if ((s.length() != 0) && (s.charAt(0) == ','))
        {
            return s.substring(1);
        }
        else
        {
            return s;
        }
    }
    
    /**
     * Same as the String version, after converting the buffer to a String.
     */
    protected String removeLeadingComma(StringBuffer sb)
    {
       return removeLeadingComma(sb.toString());
    }

    // doubles single quotes so the text stays inside a quoted query literal
    private static String escapeQuotes(String s)
    {
        // Null stays null; O'Brien becomes O''Brien.
        if (s == null)
        {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '\'')
            {
                sb.append('\'');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    // keeps only digits and commas so a posted id list can be put into a query
    protected String sanitizeIdList(String ids)
    {
        // Null input stays null. Otherwise spaces, signs and letters are dropped, so " 5, 9;x"
        // gives "5,9" and "-3" gives "3".
        if (ids == null)
        {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < ids.length(); i++)
        {
            char c = ids.charAt(i);
            if ((c >= '0' && c <= '9') || c == ',')
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * Writes each pair's id with a comma in front, so pairs 5 and 9 give ",5,9" and an empty list
     * gives ""; callers strip the first comma with removeLeadingComma.
     */
    protected String generateIdList(ArrayList idTitlePairCol)
    {
        StringBuffer idList = new StringBuffer();
        Iterator itr = idTitlePairCol.iterator();
        while (itr.hasNext())
        {
            PublicationModifyForm.IdTitlePair idNamePair =
                (PublicationModifyForm.IdTitlePair)itr.next();
            idList.append(new StringBuffer().append(",").append(idNamePair.getId()).toString());
        }
        return idList.toString();
    }

    /**
     * The order matters: plugins are queried first, the pre-init step runs only when destinations
     * may be set, then the base class fills the destinations and the post-init step runs.
     * Afterwards, the SMTP recipient defaults to the logged-on user's email address and entries 0
     * and 3 of the per-user delivery flags are cleared.
     */
    protected void getInitialDestinations(PublicationTestModeForm form
      , ISchedulingInfo schedInfo, CrystalIdentity ident, boolean isMultipleDest
      ,HttpServletRequest request) throws SDKException
    {
        super.queryDestinationPlugins(form, ident);
        if (isSetDestinationAllowed(form))
            PublicationUtility.preInitDestinations(form, schedInfo);
        
        super.getInitialDestinations(form, schedInfo, ident, isMultipleDest,request);

        PublicationUtility.postInitDestinations(form);

        // When the identity's user object holds an empty address, the address is read again from
        // the InfoStore by the user's id, using the first result.
        String emailAddr =
            ident.getUserObj().properties().getProperty(CePropertyID.SI_EMAIL_ADDRESS).toString();

        // if the user object in the identity has no email address loaded,
        // request it explicitly from the InfoStore
        if ("".equals(emailAddr))
        {
            String where =
                new StringBuffer().append("SI_ID=").append(ident.getUserObj().getID()).toString();
            com.dranetor.client.logic.Query qry = new com.dranetor.client.logic.Query("SI_EMAIL_ADDRESS", "CI_SYSTEMOBJECTS", where, "SI_NAME");
            com.dranetor.client.logic.ITraversalLogic traversal = com.dranetor.client.logic.TraversalLogic.getInstance();
            IInfoObjects objs = traversal.getInfoObjects(ident.getInfoStore(), qry);

            emailAddr =
                ((IInfoObject)objs.get(0)).properties().getProperty(CePropertyID.SI_EMAIL_ADDRESS).toString();
        }
        
        form.setSmtpTo(emailAddr);
        form.getSelectedDeliverPerUser()[3] = false;
        form.getSelectedDeliverPerUser()[0] = false;
    }
    /**
     * Leaves the scheduling info untouched when destinations may not be set; otherwise the base
     * class writes the chosen destination and PublicationUtility.postSetFinalDestination then runs
     * on the result.
     */
    protected void setFinalDestination(PublicationTestModeForm form
        ,ISchedulingInfo schedInfo, CrystalIdentity ident) throws SDKException
    {
        if (!isSetDestinationAllowed(form)) return;
        
        super.setFinalDestination(form, schedInfo, ident);
        PublicationUtility.postSetFinalDestination(schedInfo, form);
        
        
    }
}

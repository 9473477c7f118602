/*
 * Builds the document listing for a folder, category, inbox, simple search or advanced search, and
 * then includes the mapping's "default" forward to render it. The main method picks the target
 * object id, checks the user's rights and composes a query where clause. It then builds or
 * restores a paged query Index, fetches one page of objects, resolves shortcut targets and turns
 * each object into an ObjectListItem. Security checks for each item are queued while the items are
 * built and fetched in one batch at the end. A stored advanced clause or index is reused only if
 * it matches the copy kept in the session under its own key. The item list is placed on the
 * request under the mapping's parameter name, and the folder-or-category marker under "catOrFdr".
 */
package com.dranetor.ePortfolio.framework.listing;

import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.Index;
import com.dranetor.client.logic.LanguageUtils;
import com.dranetor.client.logic.Query;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.client.logic.util.conversion.EncodeUtils;
import com.dranetor.client.logic.util.conversion.LogicUtils;
import com.dranetor.client.logic.util.holder.IntHolder;
import com.dranetor.ePortfolio.appconfig.IAction;
import com.dranetor.ePortfolio.appconfig.IDesktopPluginConfig;
import com.dranetor.ePortfolio.framework.common.AFHelper;
import com.dranetor.ePortfolio.framework.common.CEClientConstants;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.PreferenceConstants;
import com.dranetor.ePortfolio.framework.common.QueryClause;
import com.dranetor.ePortfolio.framework.common.RightsBean;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IBatchSecurityItems;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.plugin.desktop.shortcut.IShortcut;
import com.dranetor.sdk.properties.IProperty;
import com.dranetor.webapp.exception.WebException;
import com.dranetor.webapp.framework.AppMgrFactory;
import com.dranetor.webapp.framework.IApplication;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts Action class that lists the documents of a folder, category or search.
 */
public class ReportListAction extends IdentityAwareAction
{
    // Items for the base query that we need for general listing.
    protected static final String BASE_PROPS = "SI_ID, SI_NAME, SI_PARENTID, "+
            "SI_DESCRIPTION, SI_UPDATE_TS, SI_OWNER, SI_PROGID, SI_ALIAS_TARGETID, " +
            "SI_LAST_SUCCESSFUL_INSTANCE_ID, SI_CHILDREN, SI_PROCESSINFO, " +
            "SI_COMPONENT, SI_CUID, SI_MARKED_AS_READ, SI_LAST_RUN_TIME, " +
            "SI_HASSAVEDDATA, SI_LOC_NAMES, SI_LOC_DESCRIPTIONS, SI_LOC_ORIGINAL_LOCALE";
    /**
     * Prepended to the base properties in PROPS, which is used both for the main listing query and
     * for loading shortcut targets.
     */
    protected static final String PUBLISHER_PROPS = "SI_PRINCIPALS, SI_EXCLUDED_PRINCIPALS";
    protected static final String PROPS = PUBLISHER_PROPS+", "+BASE_PROPS;
    /**
     * Used in place of PROPS when the form is an inbox, adding the scheduling, creation-time,
     * submitter and file properties that inbox items read; it does not include PUBLISHER_PROPS.
     */
    protected static final String INBOXPROPS=BASE_PROPS+", "+"SI_SCHEDULEINFO, " +
            "SI_CREATION_TIME, SI_SUBMITTER, SI_FILES, SI_NUM_FILES";
    
    /**
     * The leading space lets it be appended straight to a column name, as in "SI_NAME DESC", and
     * lets the same suffix length be cut off again when the sort flips.
     */
    protected static final String SORTBY_DESC = " DESC";
    /**
     * Session key for the last clause made by buildQueryString; a form's advancedSearch string is
     * run as the where clause only when it equals this stored value.
     */
    private static final String ADVANCED_SEARCH_KEY = "advancedSearchWhere";

    /**
     * Builds the object listing and includes the default forward.
     */
    protected ActionForward autoWrapExceptionPerform(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response )
        throws IOException, ServletException, SDKException
    {
        // The cast requires the mapping to be configured with a ReportListForm.
        ReportListForm reportForm = (ReportListForm)form;
        // Without a session schema, a fresh SchemaBean is filled from the request cookies; here it
        // is only read for the "dv4" preference.
        SchemaBean schema = (SchemaBean)request.getSession().getAttribute("schema");
        if (schema == null) {
            schema = new SchemaBean();
            schema.setPrefsFromCookie(request);
        }

        // The identity is used below without a null check, so the session must already hold it
        // under this attribute.
        CrystalIdentity ident = (CrystalIdentity)request.getSession().getAttribute("CE_Session");

        // Either the advanced flag or a non-empty stored clause counts as an advanced search;
        // without that right the user is sent to the no-access page, and null is returned so
        // nothing else is written.
        if((reportForm.isAdvSearch()) ||
			(reportForm.getAdvancedSearch() != null &&
					reportForm.getAdvancedSearch().length() > 0 ))
		{
			if(!ident.getRights().isAdvancedSearchAllowed())
			{
				// redirect to no access
				WebUtils.gotoNoAccessPage(request, response);
				return null;
			}
        }

        // Localized labels for titles, type names and folder names come from this bundle, in the
        // request's locale.
        ResourceBundle resource = ResourceBundle.getBundle("com.dranetor.ePortfolio.ApplicationResources", UserSettings.getLocale(request));
        // The raw id parameter is kept apart from the parsed one because the header title at the
        // end checks whether the request explicitly asked for "-1".
        String requestIdStr = request.getParameter("objId");
        String objIdStr=request.getParameter("objId");
        // Starts at the user's home folder and is replaced only by a parsable, non-negative id:
        // "512" gives 512, while "abc" or "-1" keeps the home folder.
        int objId=ident.getHomeFolderId();
        if ((objIdStr!=null)&&(objIdStr.length()>0))
        {
			try
			{
				int id = Integer.parseInt(objIdStr);
				if(id >= 0)
					objId = id;
			}
			catch(NumberFormatException e){
            // Do nothing use the default Id
			}
        }

        // check to see if checkboxes should be shown or not
        String checkboxesShown = request.getParameter("checkboxesShown");
        // These display flags change only when their parameter is present; any value other than a
        // case-insensitive "true" sets the flag to false.
        if (null != checkboxesShown)
        {
            reportForm.setCheckboxesShown(
                "true".equalsIgnoreCase(checkboxesShown));
        }

        // check to see if the Nav Bar should be Shown or not
        String navBarShown = request.getParameter("navBarShown");
        if (null != navBarShown)
        {
            reportForm.setNavBarShown(
                "true".equalsIgnoreCase(navBarShown));
        }

        //check to see if we should show the Default Action Only
        String showDefaultActionOnly = request.getParameter("showDefaultActionOnly");
        if (null != showDefaultActionOnly)
        {
            reportForm.setShowDefaultActionOnly(
                "true".equalsIgnoreCase(showDefaultActionOnly));
        }

        String searchText = request.getParameter("searchText");
        String searchParam = request.getParameter("searchParam");
        // The search flag later decides whether folder paths are looked up for each item and which
        // header title is chosen.
        boolean bIsSearch = ((searchText != null) && (searchText.length()>0)) || reportForm.isAdvSearch();

		// The form keeps the resolved id, so paging requests posted back from the page list the
		// same object.
		reportForm.setObjId(objId);

        // query.
        ITraversalLogic traversal = TraversalLogic.getInstance();
        // Base filter: it leaves out container prog ids and scheduled instances. The branches
        // below either prefix it with a parent or category condition, or replace it outright.
        String whereClause = "SI_PROGID NOT IN('CrystalEnterprise.Folder', 'CrystalEnterprise.FavoritesFolder', 'CrystalEnterprise.Inbox', 'CrystalEnterprise.Category', 'CrystalEnterprise.PersonalCategory') AND SI_INSTANCE = 0";
        String orderBy = "SI_NAME";
		String catOrFdr = null;
		IInfoObject parentObj = null;

		// See if this is something we already know has no results for the listing.
		boolean bKnownEmptyListing = (!bIsSearch && (objId == 0 ||
		                                             objId == 23 ||
		                                             objId == CEClientConstants.ID_CORPORATE_CATEGORIES ||
		                                             objId == 47 ));
		// For a non-search request on one of these fixed ids, no query is run at all; the paging
		// state is reset further down and the list stays empty.
		if (bKnownEmptyListing) {
			// Set whereClause to null so we don't do any query at all.
			whereClause = null;
			// Only the two category ids mark the view as a category; ids 0 and 23 leave catOrFdr
			// null.
			if (objId == CEClientConstants.ID_CORPORATE_CATEGORIES || 
			    objId == 47) {
				catOrFdr = "category";
			}
		}
		else {
			// Copying the criteria from the session also clears advancedSearch, so the next test
			// builds a fresh clause from them.
			if (reportForm.isAdvSearch()){
				checkAdvancedSearch(request, reportForm);
			}
			// A newly built advanced clause replaces the base filter entirely, because
			// buildQueryString adds its own exclusions. The type filter below is not applied to
			// it.
			if ((reportForm.isAdvSearch() && (reportForm.getAdvancedSearch() == null))){
				whereClause = buildQueryString(reportForm,request,ident);
				reportForm.setAdvancedSearch(whereClause);
				// only a clause built here is run again when the results are paged
				request.getSession().setAttribute(ADVANCED_SEARCH_KEY, whereClause);
				// reset the objectIndexString in case we do another advanced search after aborting this query
				reportForm.setObjectIndexString(null);
			}
			else {
				// Simple search needs its own right, checked separately from the advanced search
				// right.
				if (null != searchText && searchText.length() > 0) {
					if(!ident.getRights().isSimpleSearchAllowed()){
						//redirect to noaccessAction.
						WebUtils.gotoNoAccessPage(request, response);
						return null;
					}
					// These compare references, so each setter runs unless the form already holds
					// the very same String object.
					if (reportForm.getSearchText() != searchText) {
						reportForm.setSearchText(searchText);
					}
					if (reportForm.getSearchParam() != searchParam) {
						reportForm.setSearchParam(searchParam);
					}
					// quotes are doubled so that the text stays inside its quoted LIKE literal
					searchText = LogicUtils.QuoteObjectProp(LogicUtils.WrapWildCardCharsFromString(searchText));

					// The text is matched as a substring on both sides. For example, name search
					// for Q1 appends " AND SI_NAME LIKE '%Q1%'". A searchParam other than the four
					// handled values adds no text filter.
					if ("name".equals(searchParam)) {
						whereClause += " AND SI_NAME LIKE '%" + searchText + "%'";
					}
					else if ("keyword".equals(searchParam)) {
						whereClause += " AND SI_KEYWORD LIKE '%" + searchText + "%'";
					}
					else if ("all".equals(searchParam)) {
						whereClause += " AND (SI_NAME LIKE '%" + searchText + "%' OR SI_KEYWORD LIKE '%" + searchText + "%')";
					}
					else if ("category".equals(searchParam))
					{
						// A category search renders the default forward with a null listing and
						// returns at once, skipping the query, the title logic and the title
						// script.
						request.setAttribute(mapping.getParameter(), null);
						request.getRequestDispatcher(mapping.findForward("default").getPath()).include(request,response);
						return null;
					}
				}
				else if(null != reportForm.getAdvancedSearch() &&
					reportForm.getAdvancedSearch().length() > 0 &&
					reportForm.getAdvancedSearch().equals(request.getSession().getAttribute(ADVANCED_SEARCH_KEY)))
				{
					// this was set from a redirect from advanced search form
					whereClause = reportForm.getAdvancedSearch();
				}
				else {
					// Plain listing: the folder prog id is kept as the default when objId is 0 or
					// when the object cannot be found.
					String progId = "CrystalEnterprise.Folder";
					boolean locReportsSupported = ident.isLocReportsSupported();

					if (objId != 0)
					{
						try
						{
							String properties = "SI_NAME,SI_PROGID,SI_LOC_NAMES,SI_LOC_ORIGINAL_LOCALE";
							// Only the name, prog id and localization properties are loaded;
							// parentObj is reused at the end for the header title.
							parentObj = traversal.getInfoObject(ident.getInfoStore(), objId, properties);
							progId = parentObj.getProgID();
						}
						catch (SDKException.InvalidObjectID e)
						{
							// If the folder can't be found in the repository, keep the default prog id.
						}
					}

					// The inbox flag later switches the queried properties to INBOXPROPS and the
					// rights to the inbox action set.
					if (progId.equals("CrystalEnterprise.Inbox"))
					{
						reportForm.setIsInbox(true);
					}
					// A category's documents are selected through the MEMBERS relation instead of
					// by parent. For example, objId 600 gives
					// MEMBERS("SI_NAME='Category-Document'", "SI_ID=600") AND the base filter.
					// Multilingual filtering is turned off for categories.
					if (progId.equals("CrystalEnterprise.Category") || progId.equals("CrystalEnterprise.PersonalCategory"))
					{
						// It's a Category
						catOrFdr = "category";
						whereClause = "MEMBERS (\"SI_NAME='Category-Document'\", \"SI_ID="+objId+"\")"+
								" AND "+whereClause;
						locReportsSupported = false;
					}
					else
					{
						// Anything that is not a category is listed by parent id, but the
						// corporate categories id still shows the category view.
						if (CEClientConstants.ID_CORPORATE_CATEGORIES == objId)
						{
							catOrFdr = "category";
						}
						else
						{
							catOrFdr = "folder";
						}
						// For example, objId 512 gives "SI_PARENTID=512 AND " followed by the base
						// filter.
						if (!reportForm.isAdvSearch())
						{
							whereClause = "SI_PARENTID=" + objId + " AND " + whereClause;
						}
					}
					// Appends an Orphans condition on the multilingual relation, as the existing
					// comment notes, and only when the identity supports localized reports.
					if (locReportsSupported)
					{
						// Filter on the multilingual relation.
						whereClause += " AND Orphans(\"SI_NAME='"+LanguageUtils.MULTILANG_RELATION+"'\")";
					}
				} // End Else

				// add a filter by type if necessary.
				String type = reportForm.getType();
		        // An empty value or "all" means no type filter. Otherwise the user needs the
		        // type-filter right, and the filter matches objects of that prog id or shortcuts
		        // whose target has it. This covers simple search, a reused advanced clause and
		        // folder listings.
		        if (type != null && type.length() > 0 && !type.equals("all"))
		        {
					if(!ident.getRights().isObjectTypeFilterAllowed()){
						//redirect to noaccessAction.
						WebUtils.gotoNoAccessPage(request, response);
						return null;
					}
		            whereClause += " AND (SI_PROGID = " + quote(type) + " OR (SI_PROGID = '"
		                + "CrystalEnterprise.Shortcut" + "' AND "
		                + "SI_ALIAS_TARGETPROGID" + " = " + quote(type) + "))";
		        }
			}
		}

		// A blank sort stores SI_NAME in the form. Otherwise, when descending is requested, the "
		// DESC" suffix is toggled: "SI_UPDATE_TS" becomes "SI_UPDATE_TS DESC", and "SI_NAME DESC"
		// becomes "SI_NAME". An ascending request uses the value as given.
		String sort = reportForm.getSortby();
		if (sort!=null) sort = sort.trim();
		if(sort == null || sort.length() == 0){
			reportForm.setSortby(orderBy);
		}
		else{
			orderBy = sort;
			if (!reportForm.isSortAsc()) {
				if (sort.toUpperCase().endsWith(SORTBY_DESC)) {
					orderBy = orderBy.substring(0, orderBy.length() - SORTBY_DESC.length());
				}
				else {
					orderBy = orderBy + SORTBY_DESC;
				}
			}
		}

		IInfoObjects objects;
		// A known-empty listing resets the index number, page and serialized index, and publishes
		// no index, so the pager stays hidden.
		if (bKnownEmptyListing)
		{
			objects = null;
			reportForm.setObjectIndexNum(1);
			reportForm.setObjectPageNum(0);
			reportForm.setObjectIndexString("");
			request.setAttribute("objectIndex", null);
		}
		else
		{

			Index index = null;
			// The serialized index is tied to the object id through this session key; a posted
			// index string that differs from the stored one is dropped and the index is rebuilt.
			String indexStr = reportForm.getObjectIndexString();
			// only an index that was issued in this session for this listing is reused
			String indexKey = "reportListIndex." + objId;
			if (indexStr != null && !indexStr.equals(request.getSession().getAttribute(indexKey)))
				indexStr = null;
			IntHolder newPageNum = new IntHolder(0);
			int pageNum = reportForm.getObjectPageNum();
			// Building a new index runs the query once, cutting it into pages of getObjsPerPage
			// objects with getPagesPerIndex pages in each index.
			if (indexStr==null || indexStr.length()<=0)
			{
				// No index yet, build it.

				String props = PROPS;
				if (reportForm.getIsInbox())
					props = INBOXPROPS;
				Query qry = new Query(props, "CI_INFOOBJECTS", whereClause, orderBy);
				index = traversal.getQueryIndex(ident.getInfoStore(), qry, getObjsPerPage(request), ident.getPagesPerIndex());
				// now run through index to find the index we want
				int indexNum = pageNum/ident.getPagesPerIndex() + 1;
				for (int i=1; i<indexNum; i++)
				{
					index = index.getNext(ident.getInfoStore());
				}
				reportForm.setObjectIndexNum(indexNum);
			}
			else
			{
				// Reuse the existing serialized index.
				int indexNum = reportForm.getObjectIndexNum();
				// The restored index moves at most one step, forward or back, toward the requested
				// index number, and only if such a neighbour exists; the page then resets to 0.
				index = Index.parseSerialized(EncodeUtils.base64Decode(indexStr));
				if (indexNum>index.getIndexNum() && index.getHasNext())
				{
					index = index.getNext(ident.getInfoStore());
					pageNum = 0; // on the first page of the index
				}
				else if (indexNum<index.getIndexNum() && index.getHasPrev())
				{
					index = index.getPrev(ident.getInfoStore());
					pageNum = 0;
				}
			}
			// Page 0 fetches from key 0, which is the first page of the index. newPageNum receives
			// the page that was actually delivered.
			if (pageNum>0)
				objects = index.getObjectsByPage(ident.getInfoStore(), pageNum, newPageNum);
			else
				objects = index.getObjectsByKey(ident.getInfoStore(), 0, newPageNum);

			// The base64 form of the index goes into both the form and the session, so the next
			// request passes the equality check above and reuses it.
			reportForm.setObjectPageNum(newPageNum.get());
			reportForm.setObjectIndexString(EncodeUtils.base64Encode(index.getSerialized()));
			request.getSession().setAttribute(indexKey, reportForm.getObjectIndexString());

			// The pager index is published only when there is more than one page or a neighbouring
			// index.
			if (index.getPages().size()>1 || index.getHasNext() || index.getHasPrev())
				request.setAttribute("objectIndex", index);
		}

        List objectList  = new ArrayList();
        if (objects != null) {
        	// Maps each shortcut's target id to the target object, loaded with the same listing
        	// properties.
        	Map shortcuts = getShortcutTargets(ident, objects, PROPS);
            // Check for the MarkAsRead check box selection
            String markReadObjID = request.getParameter("markReadObjID");
            String markReadState = request.getParameter("markReadState");
            int markID = -1;
            boolean isRead = false;

            try {
            if(markReadState != null){
            	if(markReadState.equals("read")){
            		isRead = true;
            		markID = Integer.parseInt(markReadObjID);
            		MarkInboxAction.markRead(ident, markID, isRead);
            	}
            	else if(markReadState.equals("unread")){
            		isRead = false;
            		markID = Integer.parseInt(markReadObjID);
            		MarkInboxAction.markRead(ident, markID, isRead);
            	}
            }
            } catch (NumberFormatException e) {
            	// invalid object id, nothing is marked
            }

            // Instance counts are filled in only when the "dv4" preference is "1", which is also
            // its default.
            boolean needNumInstances = schema.getPref("dv4", "1").equals("1");
            // Rights for each item are added to this batch inside the loop and fetched in one call
            // after it.
            IBatchSecurityItems batchSecItems = objects.getBatchSecurityItems();
            IApplication app = null;
            try
            {
                // A failure to find the application is rethrown as a ServletException.
                app = AppMgrFactory.getApplicationMgr().getApplication("ePortfolio");
            }
            catch (WebException webE)
            {
                throw new ServletException(webE);
            }

            // Make Path names for items matched from a search query.
            HashMap parentIDs = null;
            // For search hits, parent ids are joined with commas, repeats included (for example
            // "12,12,40"), and loaded in one query. This map then gives each parent id a display
            // path.
            if (bIsSearch && objects.size() > 0)
            {
				String ids = null;
				for (int i = 0; i < objects.size(); i++)
				{
					IInfoObject curObj = (IInfoObject)objects.get(i);
					String id = String.valueOf(curObj.getParentID());
					ids = (ids == null) ? id : ids + "," + id;
				}
				Query folderPathQuery = new Query("SI_ID, SI_NAME, SI_PATH, SI_PROGID", "CI_INFOOBJECTS","SI_ID IN("+ids+")",null);
				IInfoObjects folders = traversal.getInfoObjects(ident.getInfoStore(), folderPathQuery);
				int favFolderId = ident.getFavFolderId();
				int inboxFolderId = ident.getInboxFolderId();

				String favFolder = resource.getString("listing.reportlist.type.favorite");
				String inboxFolder = resource.getString("listing.reportlist.type.inbox");
				String inboxesFolder = resource.getString("listing.reportlist.type.inboxes");
				parentIDs = new HashMap(folders.size());
				for (int i = 0; i < folders.size(); i++)
				{
					IInfoObject itemFolder = (IInfoObject) folders.get(i);
					String path;
					// The user's favorites and own inbox show their localized labels, and other
					// inboxes show "<inboxes label>/<inbox title>". Any other parent gets its full
					// path, and a null path adds no entry.
					if (favFolderId == itemFolder.getID()) path = favFolder;
					else if (inboxFolderId == itemFolder.getID()) path = inboxFolder;
					else if (itemFolder.getProgID().equals("CrystalEnterprise.Inbox")) {
						path = inboxesFolder + "/" + itemFolder.getTitle();
					}
					else path = GetPath(itemFolder, traversal, ident);
					if (path != null) parentIDs.put(new Integer(itemFolder.getID()), path);
				}
            }

            // Package instance counts are built lazily the first time an object package is listed,
            // and then reused for the rest of the page.
            Map packageInstanceCounts = null;
            for (int i = 0; i < objects.size(); i++)
            {
                IInfoObject obj = (IInfoObject)objects.get(i);
                IInfoObject realObj = obj;
                
                IProperty objProp = obj.properties().getProperty(CePropertyID.SI_PROGID);
                
                /**
                 * If this object does not have SI_PROGID,
                 * we can't display it in this report listing, 
                 * so skip to the next object
                 */
                if(null == objProp ) {
                    continue;
                }
               
                // The id starts as the listed object's own id and becomes the target id when a
                // shortcut's target was resolved.
                int realId = obj.getID();                
                
                // The page was fetched before markRead ran, so the new state is copied onto the
                // fetched object by hand.
                if (markID == realId) { obj.setMarkedAsRead(isRead); }

                String type = "";
                String progid = (String) objProp.getValue();
                // A resolved shortcut shows its target and uses the target's prog id as the type.
                // An unresolved one shows the localized shortcut label and keeps the shortcut's
                // own prog id. An object whose prog id property is missing is skipped.
                if ("CrystalEnterprise.Shortcut".equals(progid)) {
                    Integer targetId = (Integer) obj.properties().getProperty(
                            CePropertyID.SI_ALIAS_TARGETID).getValue();
                    if (shortcuts.containsKey(targetId)) {
                        realObj = (IInfoObject) shortcuts.get(targetId);
                        realId = realObj.getID();
                        type = realObj.getProgID();
                    } else {
                        type = resource.getString("listing.reportlist.type.shortcut");
                    }
                    IProperty targetProp = realObj.properties().getProperty(
                            CePropertyID.SI_PROGID);
                    
                    if (null != targetProp) {
                    progid = (String)targetProp.getValue(); }
                    else {continue;} //Failed to get SI_PROGID property, skip to the next object
                } else {
                    type = progid;
                }

                // Rights are queued against the real object, which for a resolved shortcut is its
                // target.
                addRightsToCache(batchSecItems, app, realObj, reportForm.getIsInbox());
                ObjectListItem item = new ObjectListItem();
                //we want to present some ObjectListItem properties
                //based on realObj (i.e. the object we're shortcutted to for ShortCuts)
                item.setObj(realObj);
                item.setId(realId);

                //the folder path uses the parent of the listed object (for shortcuts,
                //the shortcut's parent rather than the target's)
                Integer parentID = new Integer(obj.getParentID());
                // A folder path is shown only for search results. A parent missing from the map
                // shows the insufficient-privileges label.
                if (bIsSearch && parentIDs != null)
                {
					if (parentIDs.containsKey(parentID))
					{
						String path = String.valueOf(parentIDs.get(parentID));
						item.setFolder(path);
					} else {
						item.setFolder(resource.getString("listing.reportlist.insufficientprivileges"));
					}
                }

	            // The shortcut id is always the listed object's id, so it equals the item id when
	            // the object is not a resolved shortcut.
	            item.setShortcutId(obj.getID());
                item.setType(type);

                // AFHelper.unescXML() is used on SI_NAME of AF objects.
                if (obj.getProgID().equals("CrystalEnterprise.AFDashboardPage") || obj.getProgID().equals("CrystalEnterprise.Analytic")){//AF objects
                    // The name, description and owner come from the listed object, not from a
                    // shortcut's target. Only the two listed prog ids get their title unescaped.
                    item.setName(AFHelper.unescXML(LanguageUtils.getLocalizedTitle(obj, getLocale(request))));
                } else {
                    item.setName(LanguageUtils.getLocalizedTitle(obj, getLocale(request)));
                }
                item.setDescription(LanguageUtils.getLocalizedDescription(obj, getLocale(request)));
                item.setOwner((String)obj.properties().getProperty(CePropertyID.SI_OWNER).getValue());
                item.setMarkedAsRead(obj.isMarkedAsRead());
                // The last instance id falls back to -1 both when the property is missing and when
                // reading it fails.
                try {
                    IProperty lastInstance = obj.properties().getProperty("SI_LAST_SUCCESSFUL_INSTANCE_ID");
                    if (lastInstance != null) {
                        Integer val = (Integer)lastInstance.getValue();
                        item.setLastInstanceId(val);
                    }
                    else {
                        item.setLastInstanceId(-1);
                    }
                }
                catch (Exception e) {
                    item.setLastInstanceId(-1);
                }

                // use the Last run time as the date
                try
                {
                    // Any exception here, including a missing property, leaves the date unset.
                    item.setDate((Date)obj.properties().getProperty(CePropertyID.SI_LAST_RUN_TIME).getValue());
                }
                catch (Exception e)
                {
                    // do nothing, the object has no last run time
                }
                // Both inbox values are read inside one try block, so a failure on the creation
                // time also leaves the sender unset.
                if (reportForm.getIsInbox())
                {
                    // use the createdDate for Inbox items
                    try
                    {
                        item.setSentDate((Date)obj.properties().getProperty(CePropertyID.SI_CREATION_TIME).getValue());
                        item.setFrom((String)obj.getSchedulingInfo().properties().getProperty(CePropertyID.SI_SUBMITTER).getValue());
                    }
                    catch (Exception e)
                    {
                        // do nothing, the object may not have these properties
                    }
                }

                // Other objects take their count straight from the real object's SI_CHILDREN
                // property.
                if (needNumInstances)
                {
	                // For object packages, the non-instance children of each package
	                // are subtracted from its SI_CHILDREN count.
                    if ("CrystalEnterprise.ObjectPackage".equals(progid)) {
                        // The whole page is scanned once, resolving shortcuts, to seed each
                        // package with its SI_CHILDREN value. Each child that is not an instance
                        // then subtracts one. For example, a package with 7 children, 3 of them
                        // non-instances, shows 4.
                        if (packageInstanceCounts == null) {
                            packageInstanceCounts = new HashMap();
                            StringBuffer sb = new StringBuffer(512);
                            for (int j = 0; j < objects.size(); j++) {
                                IInfoObject op = (IInfoObject) objects.get(j);
                                if ("CrystalEnterprise.Shortcut".equals(op.getProgID())) {
                                    Integer targetId =
                                        (Integer)op.properties().getProperty(CePropertyID.SI_ALIAS_TARGETID).getValue();
                                    if (shortcuts.containsKey(targetId)) {
                                        op = (IInfoObject)shortcuts.get(targetId);
                                    }
                                }
                                if ("CrystalEnterprise.ObjectPackage".equals(op.getProgID())) {
                                    sb.append(',');
                                    sb.append(Integer.toString(op.getID()));
                                    packageInstanceCounts.put(new Integer(op.getID()), op.properties().getProperty(CePropertyID.SI_CHILDREN).getValue());
                                }
                            }
                            // Removes the leading comma. The current package item ensures the
                            // buffer holds at least one id.
                            sb.deleteCharAt(0);
                            String ids = sb.toString();
                            IInfoObjects objs =
                                ident.getInfoStore().query(
                                     "select SI_PARENTID, SI_ID from CI_INFOOBJECTS where SI_PARENTID in ("
                                     + ids
                                     + ") and SI_INSTANCE = 0");
                            for (int j = 0; j < objs.size(); j++) {
                                IInfoObject childObj = (IInfoObject) objs.get(j);
                                Integer opID = new Integer(childObj.getParentID());
                                Integer c = (Integer) packageInstanceCounts.get(opID);
                                packageInstanceCounts.put(opID, new Integer(c.intValue() - 1));
                            }
                        }

                        Integer intID = new Integer(realId);
                        // A package missing from the map shows 0 instances.
                        if (packageInstanceCounts.containsKey(intID)) {
                            item.setNumInstances((Integer) packageInstanceCounts.get(intID));
                        } else {
                            item.setNumInstances(0);
                        }

                    } else {
                            item.setNumInstances((Integer)realObj.properties().getProperty(CePropertyID.SI_CHILDREN).getValue());
                        }

                }

                objectList.add(item);
            }

            // The security batch is fetched only when something was queued.
            if (batchSecItems.size()>0)
            {
                batchSecItems.fetch();
            }
        }
        // An empty list is still published when objects is null.
        request.setAttribute(mapping.getParameter(), objectList);
        request.setAttribute("catOrFdr", catOrFdr);
        //get the workspace title if there is one.
        if (reportForm.getWorkspaceHeaderTitle() == null)
        {
            // A title is chosen only when the form has none, in this order: advanced search,
            // simple search by type, the listed object's title, then an empty string.
            if(reportForm.isAdvSearch())
            {
               reportForm.setWorkspaceHeaderTitle(resource.getString("wksp.title.listing.advsearch"));
            }
            else if (bIsSearch)
            {
            	// The "name" test below is a separate if rather than an else, which is harmless
            	// here because "all" matches neither "name" nor "keyword".
            	if ("all".equals(searchParam))
            	{
            		reportForm.setWorkspaceHeaderTitle(
                        MessageFormat.format(resource.getString("wksp.title.listing.search.all"), new String[] {reportForm.getSearchText()}));
            	}
            	if ("name".equals(searchParam))
        		{
            		reportForm.setWorkspaceHeaderTitle(
                        MessageFormat.format(resource.getString("wksp.title.listing.titlesearch"), new String[] {reportForm.getSearchText()}));
        		}
            	else if ("keyword".equals(searchParam))
            	{
            		reportForm.setWorkspaceHeaderTitle(
					    MessageFormat.format(resource.getString("wksp.title.listing.keywordsearch"), new String[] {reportForm.getSearchText()}));
            	}
            }
            // else, search was not involved
            // if the requestParam doesnt have an ID as -1
            else if (requestIdStr != null && !requestIdStr.equals("-1"))
            {
                // parentObj is null for known-empty listings, for search paths and when the object
                // was not found, so the title is looked up by id instead.
                if (parentObj == null)
                {
					//could not find the parent object, do a last ditch effort
					reportForm.setWorkspaceHeaderTitle(WebUtils.getObjectTitle(ident, (int)objId, getLocale(request)));
                }else
                {
					reportForm.setWorkspaceHeaderTitle(WebUtils.getObjectTitle(ident, parentObj, getLocale(request)));
                }
            }
            else
            {
				reportForm.setWorkspaceHeaderTitle("");
            }

        }

		// pass on the workspace title to the javascript unless a custom title is flagged.
		String isCustomTitle = request.getParameter("afObjListFlag");

		// The title script is skipped only when afObjListFlag is a case-insensitive "true".
		if (null == isCustomTitle || !"true".equalsIgnoreCase(isCustomTitle))
		{
			WebUtils.writeWorkspaceHeaderTitleScriptToRequest(
					reportForm.getWorkspaceHeaderTitle(),
					request);
		}

        // The page is always rendered by including the default forward, and null tells Struts not
        // to forward again.
        request.getRequestDispatcher(mapping.findForward("default").getPath()).include(request,response);
        return null;
    }

	/**
	 * getFolderPath returns two parallel lists, names and ids. The item's own title is added last
	 * and the names are joined with "/", so ["Sales","West"] plus "Q1" gives "Sales/West/Q1". An
	 * SDK failure returns null.
	 */
	protected String GetPath(IInfoObject item, ITraversalLogic traversal, CrystalIdentity identity) {
		List[] parents;
		try {
			parents = traversal.getFolderPath(identity.getInfoStore(), item);
		} catch (SDKException e) {
			return null;
		}
		// The casts require the traversal logic to return ArrayList instances in these two slots.
		ArrayList pathFolders = (ArrayList)parents[0];
		ArrayList pathIDs = (ArrayList)parents[1];

		pathFolders.add(item.getTitle());
		pathIDs.add(new Integer(item.getID()));

		String path = null;
		for (int i = 0; i < pathFolders.size(); i++)
		{
			if (path == null)
			{
				path = pathFolders.get(i).toString();
			}
			else
			{
			   path +=  "/" + pathFolders.get(i).toString();
			}
		}
		return path;
	}

    /**
     * Queues one security check for each action right of the object's plugin. When bit 0x20000000
     * is set, the same right is also queued with that bit cleared, so 0x20000010 adds 0x20000010
     * and 0x00000010. A WebException from the config lookup skips everything, including the extra
     * report right.
     */
    protected void addRightsToCache(IBatchSecurityItems batchSecItems, IApplication app, IInfoObject obj, boolean isInbox) throws SDKException
    {
            // add the affect rights to the cache.
        try
        {
            IDesktopPluginConfig config = (IDesktopPluginConfig)app.getPluginConfiguration(obj.getProgID());
            {
                if (config != null)
                {
                    IAction[] actions = null;
                    if (isInbox)
                    {
                        // Inbox listings check the plugin's inbox actions instead of its regular
                        // ones.
                        actions = config.getInboxActions();
                    }
                    else
                    {
                        actions = config.getActions();
                    }
                    for (int i = 0; i < actions.length; i++)
                    {
                    	Integer curRight = actions[i].getRight();
                        if(null != curRight ) // place the rights into the session cache
                    	{
                    		int iRight = curRight.intValue();
                            batchSecItems.add(obj.getID(), iRight );
                            if ((iRight & 0x20000000) != 0)
                            {
                                // also add the right without the 0x20000000 bit
                                batchSecItems.add(obj.getID(), iRight & 0xdfffffff);
                            }
                    	}
                    }
                }

                // reports get one more right checked
                if ("CrystalEnterprise.Report".equals(obj.getProgID()))
                {
                    // Objects with the report prog id also queue this fixed right.
                    batchSecItems.add(obj.getID(), 131131);
                }

            }
        }
        catch (WebException notfound)
        {
        }
    }

    /**
     * Reads the page-size preference from the session schema or, failing that, from cookies. A
     * non-numeric value throws NumberFormatException.
     */
    protected int getObjsPerPage(HttpServletRequest request)
    {
        SchemaBean schema = (SchemaBean)request.getSession().getAttribute("schema");
        if (schema == null) {
            schema = new SchemaBean();
            schema.setPrefsFromCookie(request);
        }
        String rppStr = schema.getPref(PreferenceConstants.REPORTS_PER_PAGE, PreferenceConstants.REPORTS_PER_PAGE_DEFAULT);
        return Integer.parseInt(rppStr);
    }

    /**
     * truncates a string if it is too long.
     * @param str String to truncate
     * @param maxChars return first characters of this string.
     * @return the string, cut to maxChars followed by "..." if it was longer
     */
    protected String truncateString( String str, int maxChars )
    {
        // For example, "Quarterly" with a limit of 5 returns "Quart...". A null string throws.
        if (str.length() > maxChars)
        {
            return (str.substring(0, maxChars)+"...");
        }
        else return str;

    }

    /**
     * Returns a map from target id to target object for every shortcut on the page, with repeated
     * targets sharing one entry. Targets the query does not return are simply absent, and an SDK
     * failure yields an empty map, so those shortcuts show as unresolved.
     */
    protected Map getShortcutTargets(CrystalIdentity ident, IInfoObjects objects, String props) throws SDKException
    {
        Map shortcuts = new HashMap();
        List idList = new ArrayList();
        for (int i = 0; i < objects.size(); i++) {
            IInfoObject obj = (IInfoObject) objects.get(i);
            IProperty objProp = obj.properties().getProperty(CePropertyID.SI_PROGID);
            if (objProp != null) {
                if ("CrystalEnterprise.Shortcut".equals(objProp.getValue())) {
                    // The cast requires every object with the shortcut prog id to implement
                    // IShortcut.
                    idList.add(new Integer(((IShortcut) obj).getTargetID()));
                }
            }
        }
        if (idList.size() > 0) {
            int[] ids = new int[idList.size()];
            for (int i = 0; i < idList.size(); i++) {
                ids[i] = ((Integer) idList.get(i)).intValue();
            }
            ITraversalLogic traversal = TraversalLogic.getInstance();
            IInfoObjects targets=null;
            try {
                targets = traversal.getInfoObjects(ident.getInfoStore(),ids,props);
            } catch ( SDKException e ) {
            }
            if (targets != null) {
                for (int i = 0; i < targets.size(); i++) {
                    IInfoObject obj = (IInfoObject) targets.get(i);
                    shortcuts.put(new Integer(obj.getID()), obj);
                }
            }
        }
        return shortcuts;
    }

    /**
     * Collects the last successful instance id of each object, resolving shortcuts through the
     * given map, and loads those instances with SI_ENDTIME. It returns a map from instance id to
     * instance, which is empty when no object has the property.
     */
    protected Map getLastInstances(CrystalIdentity ident, IInfoObjects objects, Map shortcuts)
        throws SDKException
    {
        Map lastInstances = new HashMap();
        List idList = new ArrayList();
        for (int i = 0; i < objects.size(); i++) {
            IInfoObject obj = (IInfoObject) objects.get(i);
            IProperty objProp = obj.properties().getProperty(CePropertyID.SI_PROGID);
            if (objProp != null) {
                String progid = (String) objProp.getValue();
                if ("CrystalEnterprise.Shortcut".equals(progid)) {
                    Integer targetId = (Integer)
                        obj.properties().getProperty(CePropertyID.SI_ALIAS_TARGETID).getValue();
                    if (shortcuts.containsKey(targetId)) {
                        obj = (IInfoObject) shortcuts.get(targetId);
                    }
                }
            }
            IProperty prop = obj.properties().getProperty(CePropertyID.SI_LAST_SUCCESSFUL_INSTANCE_ID);
            if (prop != null) {
                idList.add(prop.getValue());
            }
        }
        if (idList.size() > 0) {
            int[] ids = new int[idList.size()];
            for (int i = 0; i < idList.size(); i++) {
                ids[i] = ((Integer) idList.get(i)).intValue();
            }
            ITraversalLogic traversal = TraversalLogic.getInstance();
            IInfoObjects instances = traversal.getInfoObjects(ident.getInfoStore(),ids,"SI_ENDTIME");
            for (int i = 0; i < instances.size(); i++) {
                IInfoObject obj = (IInfoObject) instances.get(i);
                lastInstances.put(new Integer(obj.getID()), obj);
            }
            return lastInstances;
        
        }
        
        return lastInstances;
    }
    /**
     * ANDs together text filters, a type filter, a date range, an OR group of source locations and
     * fixed exclusions. Without the favorites or inbox right, that folder tree is excluded
     * outright. Choosing private favorites also ANDs an owner filter onto the whole clause, so it
     * restricts every other location as well.
     */
    private String buildQueryString(ReportListForm reportForm , HttpServletRequest request, CrystalIdentity ident) throws SDKException
    {

    	RightsBean rights = ident.getRights();
		boolean allowInbox = rights.isViewInboxAllowed();
		boolean allowFavorites = rights.isFavoritesAllowed();
		boolean allowTypeFilter = rights.isObjectTypeFilterAllowed();
		
    	QueryClause qc = new QueryClause();
    	//
    	// Add filters for text fields.
    	//
    	if(reportForm.title != null && reportForm.title.length() != 0){
    		// Each text field becomes a substring match; a title of Q1 gives "SI_NAME LIKE
    		// '%Q1%'".
    		qc.add("SI_NAME LIKE " + makeEscapedWildCardString(reportForm.title));
    	}

    	if(reportForm.description !=null && reportForm.description.length() != 0){
    		qc.add("SI_DESCRIPTION LIKE " + makeEscapedWildCardString(reportForm.description));
    	}

    	if(reportForm.owner != null && reportForm.owner.length() != 0){
    		qc.add("SI_OWNER LIKE " + makeEscapedWildCardString(reportForm.owner));
    	}

    	if(reportForm.keyword != null && reportForm.keyword.length() != 0){
    		qc.add("SI_KEYWORD LIKE " + makeEscapedWildCardString(reportForm.keyword));
    	}

    	//
    	// Add filter for report type.
    	//
    	if(	allowTypeFilter &&
    		reportForm.progID != null &&
			!reportForm.progID.equalsIgnoreCase("all"))
    	{
	    	// The type is applied only with the type-filter right. Dashboard pages are further
	    	// limited to level 1.
	    	qc.add("SI_PROGID=" + quote(reportForm.progID));
	    	if(reportForm.progID.equals("CrystalEnterprise.AFDashboardPage")) {
	    	    qc.add("SI_DASHBOARD_LEVEL=1");
	    	}
    	}

    	//
    	// Add filter for date range.
    	//
    	if(reportForm.dateRangeOption != 0) {
    		// get date field
    		String beginDate = reportForm.getBeginCal().getQueryDate(request,ident);
    		String endDate =  reportForm.getEndCal().getQueryDate(request,ident);
    		qc.add("SI_UPDATE_TS >= " + quote(beginDate));
    		qc.add("SI_UPDATE_TS <= " + quote(endDate));
    	}

    	//
    	// Add filters for source locations.
    	//
    	QueryClause locations = new QueryClause("OR");
    	// The current user's id, shared by the private favorites and personal category filters.
    	String ownerIdFilter = "SI_OWNERID=" + Integer.toString(ident.getSession().getUserInfo().getUserID());

    	// Favorites filters.
    	if(allowFavorites) {
    		if(reportForm.usePrivate) {
    			locations.add("SI_ANCESTOR=" + quote(Integer.toString(ident.getFavFolderId())));
    			qc.add(ownerIdFilter);
    		}
    	}
		else {
			qc.add("SI_ANCESTOR != " + quote(Integer.toString(ident.getFavFolderId())) );
		}

		//Inbox filters.
		if(allowInbox) {
	    	if(reportForm.useInbox) {
	    		locations.add("SI_ANCESTOR=" + quote(Integer.toString(ident.getInboxFolderId())));
	    	}
    	}
		else {
			qc.add("SI_ANCESTOR != " + quote(Integer.toString(ident.getInboxFolderId())) );
		}

    	// Corporate locations are documents linked by Category-Document to a corporate category.
    	if(reportForm.useCorporate) {
    		locations.add("CHILDREN (\"SI_NAME='Category-Document'\", \"SI_PROGID='CrystalEnterprise.Category'\") ");
    	}

    	if(reportForm.usePersonal) {
			// Personal locations are limited to categories owned by the current user.
			locations.add("CHILDREN (\"SI_NAME='Category-Document'\", \"SI_PROGID='CrystalEnterprise.PersonalCategory' AND " + ownerIdFilter + "\")");
    	}

    	if(reportForm.usePublic) {
			// The public location is everything below the fixed id 23, which is the same id the
			// main method treats as a known-empty listing.
			locations.add("SI_ANCESTOR=23");
		}

		// add locations clause.
		qc.add(locations);

    	// exclude the root object, instances and container objects.
    	qc.add("SI_ID != 0");
    	// The same container prog ids as the main method's base filter are excluded here.
    	qc.add("SI_INSTANCE='0'");
    	qc.add("SI_PROGID NOT IN('CrystalEnterprise.Folder', 'CrystalEnterprise.FavoritesFolder', 'CrystalEnterprise.Inbox', 'CrystalEnterprise.Category', 'CrystalEnterprise.PersonalCategory') ");
    	return qc.toString();
    }

    private String makeEscapedWildCardString(String s)
    {
        // Escaped the same way as the simple search text, then wrapped in '%' wildcards and single
        // quotes.
        s = LogicUtils.QuoteObjectProp(LogicUtils.WrapWildCardCharsFromString(s));
        return "'%" + s + "%'";
    }

    /**
     * Wraps a value in single quotes after QuoteObjectProp has escaped it, for use as a literal in
     * the where clause.
     */
    private String quote(String s)
    {
		return "'" + LogicUtils.QuoteObjectProp(s) + "'";

    }

    /**
     * Copies the advanced criteria stored in the session into this form and clears its clause, so
     * a new one is built. The attribute is removed, so the criteria are consumed once. When it is
     * absent, the form keeps its own values.
     */
    private void checkAdvancedSearch(HttpServletRequest request, ReportListForm reportForm)
    {
		Object advObj = request.getSession().getAttribute("AdvancedSearchReportForm");
		if(advObj != null)
		{
			ReportListForm advReportForm = (ReportListForm)advObj;
			reportForm.setUsePublic(advReportForm.getUsePublic());
			reportForm.setUsePrivate(advReportForm.getUsePrivate());
			reportForm.setUseInbox(advReportForm.getUseInbox());
			reportForm.setUseCorporate(advReportForm.getUseCorporate());
			reportForm.setUsePersonal(advReportForm.getUsePersonal());
			reportForm.setKeyword(advReportForm.getKeyword());
			reportForm.setTitle(advReportForm.getTitle());
			reportForm.setDescription(advReportForm.getDescription());
			reportForm.setOwner(advReportForm.getOwner());
			reportForm.setProgID(advReportForm.getProgID());
			reportForm.setDateRangeOption(advReportForm.getDateRangeOption());
			reportForm.setBeginCal(advReportForm.getBeginCal());
			reportForm.setEndCal(advReportForm.getEndCal());
			reportForm.setAdvancedSearch(null);
			request.getSession().removeAttribute("AdvancedSearchReportForm");
		}

    }

}

package com.dranetor.ePortfolio.plugin.crystalenterprise.publication;

import com.torvevia.sdk.plugin.desktop.publication.IPublication;
import com.dranetor.client.logic.AdministrationLogic;
import com.dranetor.client.logic.IAdministrationLogic;
import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.Index;
import com.dranetor.client.logic.Query;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.client.logic.util.conversion.EncodeUtils;
import com.dranetor.client.logic.util.holder.IntHolder;
import com.dranetor.ePortfolio.framework.common.CalendarUtils;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.PreferenceConstants;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action class for the history display.
 */
public class PublicationHistoryAction extends IdentityAwareAction
{
    protected static final String props = "SI_ID, SI_PROGID, SI_SCHEDULE_STATUS, SI_RECURRING, SI_OWNER, SI_UPDATE_TS, SI_ENDTIME, SI_PROCESSINFO, SI_ALERTS, SI_OWNERID, SI_PRINCIPALS, SI_EXCLUDED_PRINCIPALS, SI_FORMATS";

    private static final Pattern ORDER_CLAUSE = Pattern.compile(
            "\\s*[A-Za-z_][\\w.]*(\\s+(ASC|DESC))?(\\s*,\\s*[A-Za-z_][\\w.]*(\\s+(ASC|DESC))?)*\\s*",
            Pattern.CASE_INSENSITIVE);

    /**
     * Whether the given text is a list of property names, each optionally
     * followed by ASC or DESC.
     */
    private static boolean isOrderClause(String order)
    {
        return order == null || ORDER_CLAUSE.matcher(order).matches();
    }

    /**
     * Handle administative actions (delete, pause, resume, subscribe,
     * unsubscribe) on the selected objects. Actions are performed in
     * conjunction with the normal view page display.
     */
    protected void processAdminAction(CrystalIdentity ident, PublicationHistoryForm historyForm) throws SDKException
    {
        String action = historyForm.getHistoryAction();
        
        // Sanity check.
        if(action == null || action.length() <= 0)
            return;

        String[] objIds = historyForm.getObjIds();
        
        if(objIds == null || objIds.length < 1)
            throw new SDKException.InvalidArg();

        int [] ids = new int[objIds.length];
        for(int i = 0; i < objIds.length; i++)
            ids[i] = Integer.parseInt(objIds[i]);
                
        IAdministrationLogic admin = AdministrationLogic.getInstance();
        
        if("delete".equals(action))
            admin.deleteInfoObjects(ident.getInfoStore(), ids);
        else if("pause".equals(action))
            admin.pauseScheduledObjects(ident.getInfoStore(), ids);
        else if("resume".equals(action))
            admin.resumePausedObjects(ident.getInfoStore(), ids);
        else if("subscribe".equals(action))
            handleSubscribeUnsubscribe(ident, ids, true);
        else if("unsubscribe".equals(action))
            handleSubscribeUnsubscribe(ident, ids, false);
        
        historyForm.setObjIds(null);
    }

    /**
     * Returns the title of the object with the given id.
     */
    protected String getObjectName(CrystalIdentity ident, int id) throws SDKException
    {
        ITraversalLogic logic = TraversalLogic.getInstance();
        IInfoObject iObj = logic.getInfoObject(ident.getInfoStore(), id, "SI_NAME");
        return iObj.getTitle();

    }

    /**
     * Main entry point. Handles view processing.
     *  
     */
    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException,
            SDKException
    {
        PublicationHistoryForm historyForm = (PublicationHistoryForm) form;

        String objIdStr = request.getParameter("objId");

        // A null value is OK as long as we have a saved value.
        if (objIdStr == null) {
            if (historyForm.getObjId() != null && historyForm.getObjId().length() > 0)
                objIdStr = historyForm.getObjId();
            else
                throw new SDKException.InvalidArg(); 
        }
                
        
        // Get the session SchemaBean.
        SchemaBean schema = (SchemaBean)request.getSession().getAttribute("schema");
        if (schema == null) {
            schema = new SchemaBean();
            schema.setPrefsFromCookie(request);
        }  
        CrystalIdentity ident = (CrystalIdentity)request.getSession().getAttribute("CE_Session");
        
        int objsPerPage = Integer.parseInt(schema.getPref(PreferenceConstants.REPORTS_PER_PAGE, PreferenceConstants.REPORTS_PER_PAGE_DEFAULT));
        int pagesPerIndex = ident.getPagesPerIndex();
                       
        processAdminAction(ident, historyForm);
        
        ITraversalLogic traversal = TraversalLogic.getInstance();
        
        IInfoObjects objects = null;
        Index index = null;
        IntHolder newPageNum = new IntHolder(0);
        
        // get the publication object.
        IInfoObject obj = traversal.getInfoObject(ident.getInfoStore(), new Integer(objIdStr),
                "SI_ID, SI_PROGID, SI_LAST_SUCCESSFUL_INSTANCE_ID");
        request.setAttribute("object", obj);
        
        // get the filter
        if (null == historyForm.getFilter()) {
            if (obj.getSecurityInfo().checkRight(21))
                historyForm.setFilter("all");
            else
                historyForm.setFilter("completed");
        }
 
        // Set the Query.
        String where =  "SI_PARENTID = " + Integer.parseInt(objIdStr) + " AND SI_INSTANCE = 1";
        int numberOfFilters = 0;

        // Apply the restriction of completed if this filter is set.
        if (historyForm.getFilter().equals("completed")) {
            where += " AND SI_SCHEDULE_STATUS IN (1,3)";
            numberOfFilters++;
        }
        
        // Apply the search criteria if this filter has been checked.
        if(historyForm.getUseSearch()) {
            where += buildSearchString(historyForm, request, ident);
            numberOfFilters++;
        }
        
        // Apply the restriction of a user's instances if required.
        if(historyForm.getOnlyUserInstances())
        {
            String userName = ((CrystalIdentity)request.getSession().getAttribute("CE_Session")).getSession().getUserInfo().getUserName();
            where += " AND SI_OWNER = '" + userName.replace("'", "''") + "'";
            numberOfFilters++;
        }


        String multipleFilters = numberOfFilters > 1 ? new String("true") : new String("false");
        request.setAttribute("multipleFilters", multipleFilters);

        // check to see if there is an index string (i.e. we're not on the first page)
        
        String indexStr = historyForm.getIndexString();
        
        if(indexStr != null && indexStr.length() > 0) {
            
            // determine if the query has changed and if so, get a new index.
            // get the old query
            index = Index.parseSerialized(EncodeUtils.base64Decode(indexStr));
            String oldOrderClause = index.getQuery().getOrderClause();
            String oldWhereClause = index.getQuery().getWhere();
            
            String indexNumStr = historyForm.getIndexNum();
            int indexNum = 1;
            String pageNumStr = historyForm.getPageNum();
            int pageNum = 1;
            
            // If the query has changed, get a new index and force the page to be sorted.
            if (!isOrderClause(historyForm.getSortOrder()))
                throw new SDKException.InvalidArg();
            if (!where.equals(oldWhereClause) || !props.equals(index.getQuery().getFields())
                    || !"CI_INFOOBJECTS".equals(index.getQuery().getTable())
                    || (oldOrderClause != null && !oldOrderClause.equalsIgnoreCase(historyForm.getSortOrder()))) {
                Query query = new Query(props, "CI_INFOOBJECTS", where, historyForm.getSortOrder());
                index = traversal.getQueryIndex(ident
                        .getInfoStore(), query, objsPerPage, pagesPerIndex);
                historyForm.setIndexNum("1");
                pageNumStr = "";
                
                // Nothing has changed, but which page/index are they on.
            } else if (indexNumStr != null && indexNumStr.length() > 0) {
                indexNum = Integer.parseInt(indexNumStr);
                if (indexNum > index.getIndexNum() && index.getHasNext()) {
                    index = index.getNext(ident.getInfoStore());
                    pageNumStr = "";
                } else if (indexNum < index.getIndexNum() && index.getHasPrev()) {
                    index = index.getPrev(ident.getInfoStore());
                    pageNumStr = "";
                }
            }
            
            // determine if a new page has been selected.            
            if (pageNumStr != null && pageNumStr.length() > 0) {
                pageNum = Integer.parseInt(pageNumStr);
                objects = index.getObjectsByPage(ident.getInfoStore(), pageNum, newPageNum);
            } else {
                objects = index.getObjectsByKey(ident.getInfoStore(), 0, newPageNum);
            }
            
            // save the index number.
            historyForm.setIndexNum(String.valueOf(index.getIndexNum()));
            
            
        // First time on the page. Just run the query and set the page to be number 1.
        } else {
            Query query = new Query(props, "CI_INFOOBJECTS", where, "SI_UPDATE_TS DESC");
            index = traversal.getQueryIndex(ident.getInfoStore(), query, objsPerPage, pagesPerIndex);                               
            objects = index.getObjectsByKey(ident.getInfoStore(), 0, newPageNum);
            historyForm.setPageNum("1");
            historyForm.setIndexNum("1");
            historyForm.setSortOrder("SI_UPDATE_TS DESC");  
            historyForm.setPublicationName(this.getObjectName(ident, Integer.parseInt(objIdStr)));
            // Initialize the object id string
            historyForm.setObjIds(null);
        }
        
        // Special test for no history for filters
        if(!historyForm.getHasInstances()) {
            if(objects != null && objects.size() > 0)
                historyForm.setHasInstances(true);
        }
        
        historyForm.setTimeItems(CalendarUtils.dateTimeLocalization(request));
        
        // finish up preparing for the view
        historyForm.setPageNum(String.valueOf(newPageNum.get()));
        historyForm.setIndexString(EncodeUtils.base64Encode(index.getSerialized()));
        request.setAttribute("index", index);
        
        Rights rights = new Rights(obj);
        int userId = ident.getSession().getUserInfo().getUserID();
        
        // Finally, create a view-friendly object the history view/delete.
        request.setAttribute("historyList", generateViewObjects(objects, request, rights, userId));

        // Produce the response.
        request.getRequestDispatcher(mapping.findForward("history").getPath()).include(request, response);
        
        // Prevent the flow controller from processing the view again.
        return null;
    }
    
    /**
     * Generates a simplified object list for presentation.
     *  
     */
    protected List generateViewObjects(IInfoObjects iObjs, HttpServletRequest request, Rights rights, int userId)
            throws SDKException
    {
        List result = new LinkedList();

        // Handle no objects.
        if(iObjs == null)
            return result;

        Iterator iter = iObjs.iterator();
        while(iter.hasNext())
        {
            // Use the bean's embedded object.
            PublicationUtility.PublicationRecord record = new PublicationUtility.PublicationRecord();

            IInfoObject iObj = (IInfoObject)iter.next();
            PublicationUtility.PopulateScheduleStatus(record, iObj);

            record.m_id = iObj.getID();
            record.m_title = iObj.getTitle();

            // ranby
            record.m_ranBy = (String)PublicationUtility.GetPropertyValue(iObj.properties(),
                    CePropertyID.SI_OWNER);
            
            // Rights for rescheduling/recipients edit.
            record.m_showRescheduleLink = rights.mayReschedule(iObj, userId);
            
            record.m_showRecipientsLink = rights.mayEdit(iObj, userId) 
                        && (iObj.getSchedulingInfo().getStatus() == 9 ||
                                iObj.getSchedulingInfo().getStatus() == 8);
            

            Locale locale = UserSettings.getLocale(request);
            
            // Formats.
            record.m_formatStr = PublicationUtility.getLocalizedFormat(iObj, locale);

            // Subscription state for the current user.
            record.m_subscribed = ((IPublication)iObj).isSubscribed(userId);

            result.add(record);
        }

        return result;
    }

    /**
     * Subscribe/Unsubscribe handler.
     *  
     */
    protected void handleSubscribeUnsubscribe(CrystalIdentity ident, int[] ids, boolean subscribe)
            throws SDKException
    {
        IInfoStore iStore = ident.getInfoStore();
        int userId = ident.getSession().getUserInfo().getUserID();

        // Convert all the ids to a delimited list.
        String idsStr = "";
        for (int i = 0; i < ids.length; i++) {
            if (!"".equals(idsStr))
                idsStr += " , ";
            idsStr += ids[i];
        }

        // Build the where clause.
        String where = "SI_ID IN (" + idsStr + ") AND " +  
                "SI_SCHEDULE_STATUS IN ("+ 8 +
                "," + 9 + ")"; 
    
        String props = "SI_PRINCIPALS, SI_EXCLUDED_PRINCIPALS";
        
        // Build the query.
        Query query = new Query(props, "CI_INFOOBJECTS", where, "");

        // Run it in one shot.
        ITraversalLogic traversal = TraversalLogic.getInstance();
        IInfoObjects iObjs = (IInfoObjects) traversal.getInfoObjects(iStore, query);

        // Call subscribe in a loop.
        for (int i = 0; i < iObjs.size(); i++) {
            IPublication pub = (IPublication)iObjs.get(i);
            if(subscribe)
                pub.subscribe(userId);
            else
                pub.unsubscribe(userId);
        }
        
        iStore.commit(iObjs);
    }

    /** 
     * This method will build the search string for the Entire list query.
     * @return String that is part of the SQL where clause for the query.
     * 
     */
    private static String buildSearchString(PublicationHistoryForm historyForm, HttpServletRequest request,
            CrystalIdentity ident)
    {
        String beginDate = historyForm.getBeginCal()
                .getQueryDate(request, ident);
        String endDate = historyForm.getEndCal()
                .getQueryDate(request, ident);
               
        final String ONE = "'1', '3'";
        final String TWO = "'8', '9', '0'";
        
        String searchString = " AND ((SI_SCHEDULE_STATUS IN (" + ONE + ") and " + "SI_ENDTIME >= "
                + '\'' + beginDate + '\'' + " and " + "SI_ENDTIME <= " + '\'' + endDate + '\''
                + ") " + "OR (SI_SCHEDULE_STATUS IN (" + TWO
                + ") and " + "SI_UPDATE_TS >= " + '\'' + beginDate + '\'' + " and " 
                + "SI_UPDATE_TS <= " + '\'' + endDate + '\'' + ")) ";
 
        return searchString;

    }
    
    /**
     * Static utility class that determines if an object (instance or publication)
     *  can be rescheduled or edited.
     *  
     */
    protected static class Rights
    {
        private boolean m_hasScheduleRight = false;
        private boolean m_hasRescheduleRight = false;
        private boolean m_hasOwnerRescheduleRight = false;
        
        private boolean m_hasEditRight = false;
        private boolean m_hasOwnerEditRight = false;
        
        /**
         * User rights determined by the object passed in. Generates
         * right flags once upon class instantiation.
         *
         */
        public Rights (IInfoObject obj) throws SDKException {
            m_hasScheduleRight =  obj.getSecurityInfo().checkRight(21);
            if(m_hasScheduleRight) {
                m_hasRescheduleRight = obj.getSecurityInfo().checkRight(75); 
                m_hasOwnerRescheduleRight = obj.getSecurityInfo().checkRight(536870987); 
            }
            m_hasEditRight = obj.getSecurityInfo().checkRight(6);
            m_hasOwnerEditRight = obj.getSecurityInfo().checkRight(536870918);
        }

        /**
         * Whether the given user may reschedule the object, taking ownership
         * into account.
         *
         */
        public boolean mayReschedule(IInfoObject iObj, int userId) { 
            // if the user has schedule rights...
           int ownerId = ((Integer)iObj.properties().getProperty("SI_OWNERID").getValue()).intValue();
           return  ( 
                        m_hasScheduleRight && 
                            ( 
                                    (userId == ownerId && m_hasOwnerRescheduleRight) ||
                                    m_hasRescheduleRight 
                            )  
                   );

        }

        public boolean mayEdit(IInfoObject iObj, int userId) { 

            int ownerId = ((Integer)iObj.properties().getProperty("SI_OWNERID").getValue()).intValue();
            return  ( 
                        (userId == ownerId && m_hasOwnerEditRight) ||
                         m_hasEditRight
                            
                   );

        }    
    }

}

package com.dranetor.ePortfolio.plugin.crystalenterprise.objectpackage;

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
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ObjectPackageHistoryAction extends IdentityAwareAction {

    // property string for doing query
    final protected static String props = "SI_ID, SI_PROGID, SI_SCHEDULE_STATUS, SI_RECURRING, SI_OWNER, SI_UPDATE_TS, SI_ENDTIME, SI_PROCESSINFO, SI_ALERTS";

    /**
     * Processes administrative actions on the List of Objectpackages
     */
    protected void processAdminAction(CrystalIdentity ident, ObjectPackageHistoryForm historyForm) throws SDKException {
        String action = historyForm.getHistoryAction();
        if (action == null || action.length() <= 0)
            return;
        String[] objIds = historyForm.getObjIds();
        if (objIds == null || objIds.length < 1)
            throw new SDKException.InvalidArg();
        int[] ids = new int[objIds.length];
        for (int i = 0; i < objIds.length; i++)
            ids[i] = Integer.parseInt(objIds[i]);
        IAdministrationLogic admin = AdministrationLogic.getInstance();
        if ("delete".equals(action))
            admin.deleteInfoObjects(ident.getInfoStore(), ids);
        else if ("pause".equals(action))
            admin.pauseScheduledObjects(ident.getInfoStore(), ids);
        else if ("resume".equals(action))
            admin.resumePausedObjects(ident.getInfoStore(), ids);
        // clear form fields
        historyForm.setObjIds(null);
    }

    /**
     * Retrieves the name of the given Objectpackage
     */
    protected String getObjectName(CrystalIdentity ident, int id) throws SDKException {
        ITraversalLogic traversal = TraversalLogic.getInstance();
        IInfoObject iObj = traversal.getInfoObject(ident.getInfoStore(), id, "SI_NAME");
        return iObj.getTitle();
    }

    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws java.io.IOException, ServletException, SDKException {
        // pick up id; if it's missing, throw an "invalid argument" exception
        ObjectPackageHistoryForm historyForm = (ObjectPackageHistoryForm) form;
        String objIdStr = request.getParameter("objId");
        if (objIdStr == null) {
            if (historyForm.getObjId() == null || historyForm.getObjId().length() <= 0)
                throw new SDKException.InvalidArg();
            else
                objIdStr = historyForm.getObjId();
        }
        SchemaBean schema;
        schema = (SchemaBean) request.getSession().getAttribute("schema");

        if (schema == null) {
            schema = new SchemaBean();
            schema.setPrefsFromCookie(request);
        }
        // get login info and page sizes
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");
        int objsPerPage = Integer.parseInt(schema.getPref(PreferenceConstants.REPORTS_PER_PAGE, PreferenceConstants.REPORTS_PER_PAGE_DEFAULT));
        int pagesPerIndex = ident.getPagesPerIndex();
        // do any actions as needed
        processAdminAction(ident, historyForm);
        // defaults
        ITraversalLogic traversal = TraversalLogic.getInstance();
        IInfoObjects objects = null;
        Index index = null;
        IntHolder newPageNum = new IntHolder(0);
        // 1. Data Population
        // Get out the object and filter type
        IInfoObject obj = traversal.getInfoObject(ident.getInfoStore(), new Integer(objIdStr),
                "SI_ID, SI_PROGID, SI_LAST_SUCCESSFUL_INSTANCE_ID");
        request.setAttribute("object", obj);
        // 1.1. Set the initial view depending on rights.
        // Only users with right 21 on the object view all instances by default.
        // All other users see only completed instances by default.
        if (null == historyForm.getFilter()) {
            if (obj.getSecurityInfo().checkRight(21)) {
                historyForm.setFilter("all");
            } else {
                historyForm.setFilter("completed");
            }
        }
        // 1.2. Query generation - the basic query for row population
        String where = new StringBuffer().append("SI_PARENTID = ").append(objIdStr).append(" AND SI_INSTANCE = 1")
                .toString();
        int numberOfFilters = 0;
        if (historyForm.getFilter().equals("completed")) {
            where = new StringBuffer().append(where).append(" AND SI_SCHEDULE_STATUS IN (1,3)").toString();
            numberOfFilters++;
        }
        // 1.3. Date range Search
        if (historyForm.getUseSearch()) {
            where = new StringBuffer().append(where).append(buildSearchString(historyForm, request, ident)).toString();
            numberOfFilters++;
        }
        // Only owner instances
        if (historyForm.getOnlyUserInstances()) {
            String userName = ((CrystalIdentity) request.getSession().getAttribute("CE_Session")).getSession()
                    .getUserInfo().getUserName();
            where = new StringBuffer().append(where).append(" AND SI_OWNER = '").append(userName.replaceAll("'", "''")).append("'")
                    .toString();
            numberOfFilters++;
        }
        String multipleFilters = numberOfFilters > 1 ? new String("true") : new String("false");
        request.setAttribute("multipleFilters", multipleFilters);
        // 2. JSP Presentation
        // now, get our instances
        String indexStr = historyForm.getIndexString();
        if (indexStr != null && indexStr.length() > 0
                && indexStr.equals(request.getSession().getAttribute("objectPackageHistoryIndex." + objIdStr))) {
            // dealing with an existing index; look up new index if indicated,
            // then get objects
            index = Index.parseSerialized(EncodeUtils.base64Decode(indexStr));
            String oldOrderClause = index.getQuery().getOrderClause();
            String indexNumStr = historyForm.getIndexNum();
            int indexNum = 1;
            String pageNumStr = historyForm.getPageNum();
            int pageNum = 1;
            // see if we need to re-run the query and make a new results index
            // because of a new sort order requested, or if we just need to
            // run a different query
            if (oldOrderClause != null && !oldOrderClause.equalsIgnoreCase(historyForm.getSortOrder())) {
                // this means we are changing sort order
                if (!isValidSortOrder(historyForm.getSortOrder()))
                    throw new SDKException.InvalidArg();
                Query query = new Query(props, "CI_INFOOBJECTS", where, historyForm.getSortOrder());
                index = traversal.getQueryIndex(ident.getInfoStore(), query, objsPerPage, pagesPerIndex);
                historyForm.setIndexNum("1");
                pageNumStr = "";
            }
            // see if we need to look up a new index instead of using an existing one
            else if (indexNumStr != null && indexNumStr.length() > 0) {
                // this means we go to a new query index
                indexNum = Integer.parseInt(indexNumStr);
                if (indexNum > index.getIndexNum() && index.getHasNext()) {
                    // this means we go to a higher query index
                    index = index.getNext(ident.getInfoStore());
                    pageNumStr = "";
                } else if (indexNum < index.getIndexNum() && index.getHasPrev()) {
                    // this means we go to a lower query index
                    index = index.getPrev(ident.getInfoStore());
                    pageNumStr = "";
                }
            }
            // see if we need to look up a new page
            if (pageNumStr != null && pageNumStr.length() > 0) {
                pageNum = Integer.parseInt(pageNumStr);
                objects = index.getObjectsByPage(ident.getInfoStore(), pageNum, newPageNum);
            } else {
                // go to beginning of current page
                objects = index.getObjectsByKey(ident.getInfoStore(), 0, newPageNum);
            }
            // record any changes in the index number that would be
            // persisted back to the web form
            historyForm.setIndexNum(String.valueOf(index.getIndexNum()));
        } else {
            // initial run of page
            Query query = new Query(props, "CI_INFOOBJECTS", where, "SI_UPDATE_TS DESC");
            index = traversal.getQueryIndex(ident.getInfoStore(), query, objsPerPage, pagesPerIndex);
            objects = index.getObjectsByKey(ident.getInfoStore(), 0, newPageNum);
            // set some interesting initial states
            historyForm.setPageNum("1");
            historyForm.setIndexNum("1");
            // the default sort order is always newest item to oldest
            historyForm.setSortOrder("SI_UPDATE_TS DESC");
            // get object title
            historyForm.setObjectpackageName(getObjectName(ident, Integer.parseInt(objIdStr)));
            // clear any previous history action requests
            historyForm.setObjIds(null);
        }
        // remember once any instances have been found
        if (!historyForm.getHasInstances() && objects != null && ((List) objects).size() > 0) {
            historyForm.setHasInstances(true);
        }
        // Set the time items
        historyForm.setTimeItems(CalendarUtils.dateTimeLocalization(request));
        // if we are here, then we need to set an updated index and page number
        // in the session variables
        historyForm.setPageNum(String.valueOf(newPageNum.get()));
        historyForm.setIndexString(EncodeUtils.base64Encode(index.getSerialized()));
        request.getSession().setAttribute("objectPackageHistoryIndex." + objIdStr, historyForm.getIndexString());
        request.setAttribute("index", index);
        // finally, generate the list of view objects based on template objects
        request.setAttribute("historyList", generateViewObjects(objects, request));
        request.getRequestDispatcher(mapping.findForward("history").getPath())
                .include(request, response);
        return null;
    }

    /**
     * Generates the history data rows
     */
    protected List generateViewObjects(IInfoObjects iObjs, HttpServletRequest request) throws SDKException {
        List result = new LinkedList();
        if (iObjs == null)
            return result;
        Iterator iter = iObjs.iterator();
        while (iter.hasNext()) {
            ObjectPackageUtility.ObjectPackageRecord record = new ObjectPackageUtility.ObjectPackageRecord();
            IInfoObject iObj = (IInfoObject) iter.next();
            ObjectPackageUtility.PopulateScheduleStatus(record, iObj, true, getServlet().getServletContext());
            record.m_id = iObj.getID();
            record.m_title = iObj.getTitle();
            record.m_ranBy = (String) ObjectPackageUtility.GetPropertyValue(iObj.properties(), CePropertyID.SI_OWNER);
            result.add(record);
        }
        return result;
    }

    /**
     * Checks that a sort order consists only of property names with an optional direction
     */
    private static boolean isValidSortOrder(String sortOrder) {
        return sortOrder == null || sortOrder.matches(
                "(?i)\\s*SI_[A-Z_]+(\\s+(ASC|DESC))?(\\s*,\\s*SI_[A-Z_]+(\\s+(ASC|DESC))?)*\\s*");
    }

    /**
     * Creates the advanced search string to use in the query
     */

    private static String buildSearchString(ObjectPackageHistoryForm form, HttpServletRequest request,
            CrystalIdentity ident) {
        String beginDate = form.getBeginCal().getQueryDate(request, ident);
        String endDate = form.getEndCal().getQueryDate(request, ident);
        final String ONE = "'1', '3'";
        final String TWO = "'8', '9', '0'";

        return new StringBuffer().append(" AND ((SI_SCHEDULE_STATUS IN (").append(ONE).append(") and ")
                .append("SI_ENDTIME >= '").append(beginDate).append("' and SI_ENDTIME <= '").append(endDate)
                .append("') ").append("OR (SI_SCHEDULE_STATUS IN (").append(TWO).append(") and ")
                .append("SI_UPDATE_TS >= '").append(beginDate).append("' and SI_UPDATE_TS <= '").append(endDate)
                .append("')) ").toString();
    }
}

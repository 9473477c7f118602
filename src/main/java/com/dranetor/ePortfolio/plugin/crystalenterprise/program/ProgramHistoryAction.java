package com.dranetor.ePortfolio.plugin.crystalenterprise.program;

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
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.plugin.desktop.program.IBinaryProgram;
import com.dranetor.sdk.plugin.desktop.program.IJavaProgram;
import com.dranetor.sdk.plugin.desktop.program.IProgram;
import com.dranetor.sdk.plugin.desktop.program.IProgramPluginBase;
import com.dranetor.sdk.plugin.desktop.program.IScriptProgram;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action for listing the instance objects of a program.
 */
public class ProgramHistoryAction extends IdentityAwareAction {
    /**
     * List of properties to be retrieved when querying the instance objects.
     */
    protected static final String props = "SI_ID, SI_PROGID, SI_SCHEDULE_STATUS, SI_RECURRING, "
            + "SI_OWNER, SI_UPDATE_TS, SI_ENDTIME, SI_PROCESSINFO, SI_OWNERID";

    /**
     * Performs an administration action over the given instance objects as requested.
     * 
     * @param ident
     *            the user's session
     * @param historyForm
     *            the form containing the action parameters
     */
    protected void processAdminAction(CrystalIdentity ident, ProgramHistoryForm historyForm) throws SDKException {
        // Check for the admin action requested (delete, pause or resume) and
        // perform it on the selected objects:
        String action = historyForm.getHistoryAction();
        if (action != null && action.length() > 0) {
            // Convert array of string objIds to array of int objIds:
            String[] objIds = historyForm.getObjIds();
            if (objIds == null || objIds.length < 1) {
                throw new SDKException.InvalidArg();
            }
            int[] ids = new int[objIds.length];
            for (int i = 0; i < objIds.length; i++) {
                ids[i] = Integer.parseInt(objIds[i]);
            }

            IAdministrationLogic admin = AdministrationLogic.getInstance();
            if ("delete".equals(action)) {
                admin.deleteInfoObjects(ident.getInfoStore(), ids);
            } else if ("pause".equals(action)) {
                admin.pauseScheduledObjects(ident.getInfoStore(), ids);
            } else if ("resume".equals(action)) {
                admin.resumePausedObjects(ident.getInfoStore(), ids);
            }

            // Clear the objIds
            historyForm.setObjIds(null);
        }
    }

    /**
     * Gets the name of the given object.
     * 
     * @param ident
     *            the user's session
     * @param id
     *            the object id
     * @return String with the object's name
     * @throws SDKException
     */
    protected String getObjectName(CrystalIdentity ident, int id) throws SDKException {
        IInfoObject iObj = TraversalLogic.getInstance().getInfoObject(ident.getInfoStore(), id, "SI_NAME");
        return iObj.getTitle();
    }

    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws java.io.IOException, javax.servlet.ServletException, SDKException {
        ProgramHistoryForm historyForm = (ProgramHistoryForm) form;
        // Obtain the requested parent program ID
        String objIdStr = request.getParameter("objId");
        // If no objId was in the parameters, use the one in the form
        if (objIdStr == null) {
            if (historyForm.getObjId() != null && historyForm.getObjId().length() > 0) {
                objIdStr = historyForm.getObjId();
            } else {
                throw new SDKException.InvalidArg();
            }
        }
        // Retrieve the user's session:
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");
        // Get the user's schema object:
        SchemaBean schema = (SchemaBean) request.getSession().getAttribute("schema");
        if (schema == null) {
            schema = new SchemaBean();
            schema.setPrefsFromCookie(request);
        }
        // Get the objects per page and pages per index preferences:
        int objsPerPage = Integer.parseInt(schema.getPref(PreferenceConstants.REPORTS_PER_PAGE, PreferenceConstants.REPORTS_PER_PAGE_DEFAULT));
        int pagesPerIndex = ident.getPagesPerIndex();
        // Process administration action if requested and selected objects array
        // is not empty:
        processAdminAction(ident, historyForm);

        ITraversalLogic traversal = TraversalLogic.getInstance();
        IInfoObjects objects = null;
        Index index = null;
        IntHolder newPageNum = new IntHolder(0);
        IInfoObject obj = traversal.getInfoObject(ident.getInfoStore(), new Integer(objIdStr),
                "SI_ID, SI_PROGID, SI_LAST_SUCCESSFUL_INSTANCE_ID");
        request.setAttribute("object", obj);
        // If there is no filter currently set, set the filter to "all" if they
        // have schedule rights and "completed" otherwise.
        if (null == historyForm.getFilter()) {
            if (obj.getSecurityInfo().checkRight(21)) {
                historyForm.setFilter("all");
            } else {
                historyForm.setFilter("completed");
            }
        }
        // Initialize the query where clause:
        String where = "SI_PARENTID = " + objIdStr + " AND SI_INSTANCE = 1";
        int numberOfFilters = 0;

        if (historyForm.getFilter().equals("completed")) {
            // Append the completed filter to the query clause:
            where = where + " AND SI_SCHEDULE_STATUS IN (" + "1," + "3)";
            numberOfFilters++;
        }

        if (historyForm.getUseSearch()) {
            // Append the date search filter to the query clause:
            where = where + buildSearchString(historyForm, request, ident);
            numberOfFilters++;
        }

        if (historyForm.getOnlyUserInstances()) {
            // Append the user's instances to the query clause:
            String userName = ((CrystalIdentity) request.getSession().getAttribute("CE_Session"))
                    .getSession().getUserInfo().getUserName();
            // Escape quotes so the name stays a single string literal
            if (userName != null) {
                userName = userName.replace("'", "''");
            }
            where = where + " AND SI_OWNER = " + "'" + userName + "'";
            numberOfFilters++;

        }

        // If there is more then one filter selected, disable the clear filters
        // button
        String multipleFilters = numberOfFilters > 1 ? new String("true") : new String("false");
        request.setAttribute("multipleFilters", multipleFilters);

        // If passed in, retrieve the index string and index number parameters:
        String indexStr = historyForm.getIndexString();
        // Only accept an index string that was issued in this session for this program:
        String indexKey = "programHistoryIndex." + objIdStr;
        if (indexStr != null && !indexStr.equals(request.getSession().getAttribute(indexKey))) {
            indexStr = null;
        }
        if (indexStr != null && indexStr.length() > 0) {
            // Parse the index that corresponds to the indexString parameter:
            index = Index.parseSerialized(EncodeUtils.base64Decode(indexStr));
            // Check the sort order stored in the index object to ensure it is
            // the same
            // as the current sort order; if not, then rerun the query:
            String oldOrderClause = index.getQuery().getOrderClause();
            // Get the requested index number:
            String indexNumStr = historyForm.getIndexNum();
            int indexNum = 1;
            // Get the requested page number:
            String pageNumStr = historyForm.getPageNum();
            int pageNum = 1;
            if (oldOrderClause != null && !oldOrderClause.equalsIgnoreCase(historyForm.getSortOrder())) {
                // If we're using a new sort order, then rerun the query with
                // the new order
                // clause:
                String sortOrder = historyForm.getSortOrder();
                if (sortOrder != null
                        && !WebUtils.isPropertySortOrder(sortOrder)) {
                    throw new SDKException.InvalidArg();
                }
                Query query = new Query(ProgramHistoryAction.props, "CI_INFOOBJECTS", where, sortOrder);
                index = traversal.getQueryIndex(ident.getInfoStore(), query, objsPerPage, pagesPerIndex);
                // Since we resorted the query, reset the index number to 1 and
                // clear the page number.
                historyForm.setIndexNum("1");
                pageNumStr = "";
            } else if (indexNumStr != null && indexNumStr.length() > 0) {
                // Get the next or previous index if necessary:
                indexNum = Integer.parseInt(indexNumStr);
                if (indexNum > index.getIndexNum() && index.getHasNext()) {
                    // Load next index:
                    index = index.getNext(ident.getInfoStore());
                    // Zero out the page number
                    pageNumStr = "";
                } else if (indexNum < index.getIndexNum() && index.getHasPrev()) {
                    // Load prev index:
                    index = index.getPrev(ident.getInfoStore());
                    // Zero out the page number
                    pageNumStr = "";
                }
            }
            // Get the objects from the index:
            if (pageNumStr != null && pageNumStr.length() > 0) {
                pageNum = Integer.parseInt(pageNumStr);
                objects = index.getObjectsByPage(ident.getInfoStore(), pageNum, newPageNum);
            } else {
                // Query for the first page from the standard initial key:
                objects = index.getObjectsByKey(ident.getInfoStore(), 0, newPageNum);
            }
            historyForm.setIndexNum(String.valueOf(index.getIndexNum()));
        } else {
            // Instantiate the query:
            Query query = new Query(ProgramHistoryAction.props, "CI_INFOOBJECTS", where, "SI_UPDATE_TS DESC");
            // Obtain a new query index:
            index = traversal.getQueryIndex(ident.getInfoStore(), query, objsPerPage, pagesPerIndex);
            // Query for the first page from the standard initial key:
            objects = index.getObjectsByKey(ident.getInfoStore(), 0, newPageNum);
            // Load the defaults into the history form:
            historyForm.setPageNum("1");
            historyForm.setIndexNum("1");
            historyForm.setSortOrder("SI_UPDATE_TS DESC");
            historyForm.setProgramName(getObjectName(ident, Integer.parseInt(objIdStr)));
            historyForm.setObjIds(null);
        }

        if (!historyForm.getHasInstances()) {
            if (objects != null && objects.size() > 0) {
                historyForm.setHasInstances(true);
            }
        }

        // Update form in request:
        historyForm.setTimeItems(CalendarUtils.dateTimeLocalization(request));
        historyForm.setPageNum(String.valueOf(newPageNum.get()));
        historyForm.setIndexString(EncodeUtils.base64Encode(index.getSerialized()));
        request.getSession().setAttribute(indexKey, historyForm.getIndexString());
        request.setAttribute("index", index);
        // Get the schedule rights for the program
        ProgramHistoryAction.ScheduleRights scheduleRights = new ScheduleRights(obj);
        int userId = ident.getSession().getUserInfo().getUserID();

        // Stash the list of program records in the request:
        request.setAttribute("historyList", generateViewObjects(objects, request, scheduleRights,
                userId));
        request.getRequestDispatcher(mapping.findForward("history").getPath()).include(request,
                response);
        return null;
    }

    /**
     * Generates a List of ProgramRecord instances from the given set of program history objects.
     * 
     * @param iObjs
     * @param request
     * @param scheduleRights
     * @param userId
     * @return a List of ProgramRecord instances
     * @throws SDKException
     */
    protected List generateViewObjects(IInfoObjects iObjs, HttpServletRequest request,
            ProgramHistoryAction.ScheduleRights scheduleRights, int userId) throws SDKException {
        List result = new java.util.LinkedList();

        if (iObjs == null) {
            return result;
        }

        for (Iterator iter = ((List) iObjs).iterator(); iter.hasNext();) {
            ProgramUtility.ProgramRecord record = new ProgramUtility.ProgramRecord();
            IInfoObject iObj = (IInfoObject) iter.next();
            // Populate status data in the record
            ProgramUtility.PopulateScheduleStatus(record, iObj);
            // Fill in the remaining fields in the record:
            record.m_id = iObj.getID();
            record.m_title = iObj.getTitle();
            record.m_ranBy = (String) ProgramUtility.GetPropertyValue(iObj.properties(), CePropertyID.SI_OWNER);
            record.m_showRescheduleLink = scheduleRights.mayReschedule(iObj, userId);
            // Retrieve the args from the program interface object
            String args = "";
            IProgram progObj = (IProgram) iObj;
            Object progIntf = ((IProgramPluginBase) progObj).getProgramInterface();
            switch (((IProgramPluginBase) progObj).getProgramType()) {
            case 1: // binary program
                args = ((IBinaryProgram) progIntf).getArgs();
                break;
            case 2: // java program
                args = ((IJavaProgram) progIntf).getArgs();
                break;
            case 3: // script program
                args = ((IScriptProgram) progIntf).getArgs();
                break;
            default:
                break;
            }

            record.m_args = args;
            result.add(record);
        }

        return result;
    }

    /**
     * Stores the scheduling rights for the given object.
     */
    protected static class ScheduleRights {
        private boolean m_hasScheduleRight = false;

        private boolean m_hasRescheduleRight = false;

        private boolean m_hasOwnerRescheduleRight = false;

        /**
         * Constructor initializes the rights for the given object.
         * 
         * @param obj
         * @throws SDKException
         */
        public ScheduleRights(IInfoObject obj) throws SDKException {
            this.m_hasScheduleRight = obj.getSecurityInfo().checkRight(21);
            if (this.m_hasScheduleRight) {
                // Get the other rights (the owner variant is right 75 restricted to own objects):
                this.m_hasRescheduleRight = obj.getSecurityInfo().checkRight(75);
                this.m_hasOwnerRescheduleRight = obj.getSecurityInfo().checkRight(536870987);
            }
        }

        /**
         * Returns true if the given user can reschedule the given object.
         * 
         * @param iObj
         * @param userId
         * @return boolean indicating if the user can reschedule the object
         */
        public boolean mayReschedule(IInfoObject iObj, int userId) {
            int ownerId = ((Integer) iObj.properties().getProperty("SI_OWNERID").getValue()).intValue();
            return (this.m_hasScheduleRight && ((userId == ownerId && this.m_hasOwnerRescheduleRight) || this.m_hasRescheduleRight));
        }
    }

    /**
     * Construct a search string to append to the query string
     * 
     * @param historyForm
     * @return
     */
    private static String buildSearchString(ProgramHistoryForm historyForm, HttpServletRequest request,
            CrystalIdentity ident) {
        // Pull the date from the form
        String beginDate = historyForm.getBeginCal().getQueryDate(request, ident);
        String endDate = historyForm.getEndCal().getQueryDate(request, ident);
        // Statuses filtered by end time
        String ONE = "'1', '3'";
        // Statuses filtered by update time
        String TWO = "'8', '9', '0'";
        // Structure the query string, then return it
        return " AND (" + "(SI_SCHEDULE_STATUS IN " + "(" + ONE + ") and " + "SI_ENDTIME >= '" + beginDate + "' and "
                + "SI_ENDTIME <= '" + endDate + "') " + "OR " + "(SI_SCHEDULE_STATUS IN " + "(" + TWO + ") and "
                + "SI_UPDATE_TS >= '" + beginDate + "' and " + "SI_UPDATE_TS <= '" + endDate + "'" + ")) ";

    }
}

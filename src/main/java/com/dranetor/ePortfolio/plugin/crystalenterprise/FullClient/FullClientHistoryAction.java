package com.dranetor.ePortfolio.plugin.crystalenterprise.FullClient;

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
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Displays the history for a FullClient scheduled object.
 */
public class FullClientHistoryAction extends IdentityAwareAction{

    /** Common properties for report and FullClient instance display. */
    protected static final String props =
        "SI_ID, SI_PROGID, SI_SCHEDULE_STATUS, SI_RECURRING, SI_OWNER, " +
        "SI_UPDATE_TS, SI_ENDTIME, SI_PROCESSINFO, SI_OWNERID";


   /**
    * Handle instance management actions (delete, pause or resume).
    *
    * @param ident The CrystalIdentity.
    * @param historyForm The FullClientHistoryForm.
    * @throws SDKException thrown if something goes wrong.
    */
    protected void processAdminAction( CrystalIdentity ident,
                                       FullClientHistoryForm historyForm)
        throws SDKException
    {
        String action = historyForm.getHistoryAction();
        if (action == null || action.length() < 1) {
            return;
        }
        String[] objIds = historyForm.getObjIds();
        if (objIds == null || objIds.length < 1) {
            throw new SDKException.InvalidArg();
        }
        int [] ids = new int[objIds.length];
        for (int i=0; i < objIds.length; i++) {
            ids[i] = Integer.parseInt(objIds[i]);
        }

        IAdministrationLogic admin = AdministrationLogic.getInstance();
        if ("delete".equals(action)) {
           admin.deleteInfoObjects(ident.getInfoStore(), ids);
        }
        else if ("pause".equals(action)) {
            admin.pauseScheduledObjects(ident.getInfoStore(), ids);
        }
        else if ("resume".equals(action)) {
            admin.resumePausedObjects(ident.getInfoStore(), ids);
        }
        historyForm.setObjIds(null);
    }


    /**
     * Get the FullClient name for the indicated report
     *
     * @param ident   The CrystalIdentity.
     * @param id      The InfoObject id for the report.
     * @return  The FullClient name.
     * @throws SDKException thrown if something goes wrong iwth the request
     */
    protected String getObjectName(CrystalIdentity ident, int id)
        throws SDKException
    {
        ITraversalLogic tLogic = TraversalLogic.getInstance();
        IInfoObject iObj = tLogic.getInfoObject(ident.getInfoStore(), id,
                                                "SI_NAME");

        return iObj.getTitle();
    }

    /**
     * Generates the list of scheduled instances for a FullClient, allowing instance
     * management operations (delete, pause, resume).
     */
    protected ActionForward autoWrapExceptionPerform(
                        ActionMapping mapping,
                        ActionForm form,
                        HttpServletRequest request,
                        HttpServletResponse response)
        throws IOException,
               ServletException,
               SDKException
    {
        FullClientHistoryForm historyForm = (FullClientHistoryForm) form;
        // Obtain the objId identifiers from the request or form
        String objIdStr = request.getParameter("objId");
        if (objIdStr == null) {
           if (   historyForm.getObjId() != null
               && historyForm.getObjId().length() > 0) {
                objIdStr = historyForm.getObjId();
           }
           else {
                throw new SDKException.InvalidArg();
           }
        }

        SchemaBean schema = (SchemaBean)request.getSession().
                                        getAttribute("schema");
        if (schema == null) {
            schema = new SchemaBean();
            schema.setPrefsFromCookie(request);
        }
        // Obtain the CrystalIdentity to work with.
        CrystalIdentity ident =
            (CrystalIdentity)request.getSession().getAttribute("CE_Session");

        int objsPerPage = Integer.parseInt(schema.getPref(PreferenceConstants.REPORTS_PER_PAGE, PreferenceConstants.REPORTS_PER_PAGE_DEFAULT));
        int pagesPerIndex = ident.getPagesPerIndex();

        // Handle instance management actions as needed.
        processAdminAction(ident, historyForm);

        ITraversalLogic traversal = TraversalLogic.getInstance();
        IInfoObjects objects = null;
        Index index          = null;
        IntHolder newPageNum = new IntHolder(0);

        // Get the InfoObject
        IInfoObject obj = traversal.getInfoObject(ident.getInfoStore(),
                                                    new Integer(objIdStr),
                                                    "SI_ID, SI_PROGID, SI_LAST_SUCCESSFUL_INSTANCE_ID");
        request.setAttribute("object", obj);

        // Get the appropriate scheduled instances of this object
        if(null ==  historyForm.getFilter()) {
            if (obj.getSecurityInfo().checkRight(21)) {
                 historyForm.setFilter("all");
            }
            else {
                 historyForm.setFilter("completed");
            }
        }
        String where = "SI_PARENTID = " + objIdStr;

        int numberOfFilters = 0;
        if (historyForm.getFilter().equals("completed")) {
            where += " AND SI_SCHEDULE_STATUS IN (1,3)";
            numberOfFilters++;
        }
        ///Search Params
        if(historyForm.getUseSearch()) {
                where += buildSearchString(historyForm, request, ident);
                numberOfFilters++;
        }
        if(historyForm.getOnlyUserInstances()) {
            String userName =
		((CrystalIdentity)request.getSession().
		 getAttribute("CE_Session")).getSession().
		getUserInfo().getUserName();
            // Double quotes so the name cannot end the string literal
            if (userName != null) {
                userName = userName.replace("'", "''");
            }
            where +=
                " AND SI_OWNER = '" + userName + "'";
            numberOfFilters++;
        }
        String multipleFilters = numberOfFilters > 1 ? new String("true") : new String("false");
        request.setAttribute("multipleFilters", multipleFilters);

        String indexStr = historyForm.getIndexString();
        // only an index that was issued in this session for this object is reused
        String indexKey = "fullClientHistoryIndex." + objIdStr;
        if (indexStr != null &&
            !indexStr.equals(request.getSession().getAttribute(indexKey))) {
            indexStr = null;
        }
        if (indexStr != null && indexStr.length() > 0) {
          index = Index.parseSerialized(
              EncodeUtils.base64Decode(indexStr));
          String oldOrderClause = index.getQuery().getOrderClause();
          String indexNumStr = historyForm.getIndexNum();
          int indexNum = 1;
          String pageNumStr = historyForm.getPageNum();
          int pageNum = 1;
          if ((oldOrderClause != null &&
              !oldOrderClause.equalsIgnoreCase(historyForm.getSortOrder()))
              || !where.equals(index.getQuery().getWhere())) {
              // the user changed the history list sort order or filter after
              // the index was created, go back to the first page
              Query query = new Query(props, "CI_INFOOBJECTS",
                                      where, checkSortOrder(historyForm.getSortOrder()));
              index = traversal.getQueryIndex(ident.getInfoStore(), query,
                                              objsPerPage, pagesPerIndex);
              historyForm.setIndexNum("1");
              pageNumStr = "";
          }
          else {
              if (indexNumStr != null && indexNumStr.length() > 0) {
                  indexNum = Integer.parseInt(indexNumStr);
                  if (indexNum > index.getIndexNum() && index.getHasNext()) {
                      index = index.getNext(ident.getInfoStore());
                      pageNumStr = "";
                  }
                  else if (indexNum < index.getIndexNum() &&
                           index.getHasPrev()) {
                      index = index.getPrev(ident.getInfoStore());
                      pageNumStr = "";
                  }
              }
          }
          if (pageNumStr != null && pageNumStr.length() > 0) {
              pageNum = Integer.parseInt(pageNumStr);
              objects = index.getObjectsByPage(ident.getInfoStore(), pageNum,
                                               newPageNum);
          }
          else {
              objects = index.getObjectsByKey(ident.getInfoStore(),
                                              0, newPageNum);
          }
          historyForm.setIndexNum(String.valueOf(index.getIndexNum()));
        }
        else {
            Query query = new Query(props, "CI_INFOOBJECTS",
                                    where, "SI_UPDATE_TS DESC");
            index = traversal.getQueryIndex(ident.getInfoStore(), query,
                                            objsPerPage, pagesPerIndex);
            objects = index.getObjectsByKey(ident.getInfoStore(), 0,
                                            newPageNum);
            historyForm.setPageNum("1");
            historyForm.setIndexNum("1");
            historyForm.setSortOrder("SI_UPDATE_TS DESC");

            String si_name = getObjectName(ident, Integer.parseInt(objIdStr));
            if (si_name.length() > 0) {
                historyForm.setFullClientName(si_name);
            }
            else {
                historyForm.setFullClientName("none");
            }
            historyForm.setObjIds(null);
        }

	// Note whether or not there are any instances at all.
	if(!historyForm.getHasInstances() && objects != null
	   && ((List)objects).size() > 0) {
	    historyForm.setHasInstances(true);
	}

        //initialize local and item text
        historyForm.setTimeItems(CalendarUtils.dateTimeLocalization(request));

        // Store the paging index needed for future calls.
        historyForm.setPageNum(String.valueOf(newPageNum.get()));
        historyForm.setIndexString(EncodeUtils.base64Encode(
                                   index.getSerialized()));
        request.getSession().setAttribute(indexKey, historyForm.getIndexString());
        request.setAttribute("index", index);

        // Create the list of scheduled object views for JSP
        ScheduleRights scheduleRights = new ScheduleRights(obj);
        int userId = ident.getSession().getUserInfo().getUserID();

        // Generate the view objects
        request.setAttribute("historyList",
                generateViewObjects(objects, request, scheduleRights, userId));

        request.getRequestDispatcher(mapping.findForward("history").getPath())
               .include(request, response);
        return null;
    }

    /**
     * Generates view objects for representation of Scheduled IInfoObjects.
     *
     * @param iObjs            The IInfoObjects being displayed.
     * @param request  The request object.
     * @param scheduleRights   Information about the user's scheduling rights.
     * @param userId           The user id for the current CrystalIdentity.
     *
     * @return the list of generated objects
     */
    protected List generateViewObjects(IInfoObjects iObjs, HttpServletRequest request,
                        ScheduleRights scheduleRights, int userId)
        throws SDKException
    {
        // Create the list to be displayed
        List result = new LinkedList();
        if (iObjs==null) return result;
        Iterator iter = ((List)iObjs).iterator();

        while (iter.hasNext()) {
            FullClientUtility.FullClientRecord record = new FullClientUtility.FullClientRecord();

            // Populate the basic IInfoObject values
            IInfoObject iObj = (IInfoObject) iter.next();
            FullClientUtility.PopulateScheduleStatus(record, iObj);
            record.m_id = iObj.getID();
            record.m_title = iObj.getTitle();
            record.m_ranBy =
                (String)FullClientUtility.GetPropertyValue(iObj.properties(),
                                         CePropertyID.SI_OWNER);
            record.m_showRescheduleLink =
                scheduleRights.mayReschedule(iObj, userId);

            Locale locale = UserSettings.getLocale(request);
            // Populate format string
            record.m_formatStr=  FullClientUtility.GetFormatStr(iObj, locale);
            // Populate prompt string
            record.m_parametersStr= FullClientUtility.GetParametersStr(iObj, locale);

            result.add(record);
        }
        return result;
    }

    /**
     * Accepts only a comma separated list of SI_ properties, each with an
     * optional ASC or DESC direction, as a sort order.
     */
    private static String checkSortOrder(String sortOrder)
        throws SDKException
    {
        if (sortOrder != null && sortOrder.trim().length() > 0
            && !WebUtils.isPropertySortOrder(sortOrder)) {
            throw new SDKException.InvalidArg();
        }
        return sortOrder;
    }

    private static String buildSearchString(FullClientHistoryForm historyForm,
                                            HttpServletRequest request,
                                            CrystalIdentity ident)
    {
        CalendarUtils.JavascriptCalendar beginJC = historyForm.getBeginCal();
        CalendarUtils.JavascriptCalendar endJC = historyForm.getEndCal();
	String beginDate = beginJC.getQueryDate(request, ident);
	String endDate = endJC.getQueryDate(request,ident);

	// Statuses matched against the end time
	String one = "'1', '3'";

	// Statuses matched against the update time
	String two = "'8', '9', '0'";

	String searchStr = " AND (("
	      + "SI_SCHEDULE_STATUS IN (" + one + ") and "
	      + "SI_ENDTIME >= '" + beginDate + "' and "
	      + "SI_ENDTIME <= '" + endDate + "') "
	      + "OR (SI_SCHEDULE_STATUS IN (" + two + ") and "
	      + "SI_UPDATE_TS >= '" + beginDate + "' and "
	      + "SI_UPDATE_TS <= '" + endDate + "')) ";

        return searchStr;

    }

    /**
     * Utility class for simplifying scheduling rights discovery.
     */
    protected static class ScheduleRights {
        private boolean m_hasScheduleRight       = false;
        private boolean m_hasRescheduleRight     = false;
        private boolean m_hasOwnerRescheduleRight = false;

        /**
         * Set the scheduling rights for the supplied object.  This object
         * is used from iterating over all instances of the object as the
         * owner's id for the instance is used in working out if schedule
         * rights apply.
         **/
        public ScheduleRights(IInfoObject obj) throws SDKException
        {
            m_hasScheduleRight =
                obj.getSecurityInfo().checkRight(21);
            if (m_hasScheduleRight) {
                m_hasRescheduleRight =
                    obj.getSecurityInfo().checkRight(75);
                m_hasOwnerRescheduleRight = obj.getSecurityInfo().checkRight(
                    536870987);
            }
        }
        /**
         * Indicate whether or not a user may reschedule a particualr scheduled
         * instane.
         *
         * @param iObj        The object being processed.
         * @param userId      The current user id.
         * @return true if object may be rescheduled.
         */
        public boolean mayReschedule(IInfoObject iObj, int userId)
        {
            // NB: When mucking with this code, remember that the Java
            //     operator && and || are shortcutting.
            int ownerId = ((Integer)iObj.properties().
                           getProperty("SI_OWNERID").getValue()).intValue();

            return m_hasScheduleRight
                     && ((userId == ownerId && m_hasOwnerRescheduleRight)
                         || m_hasRescheduleRight);
        }
    }

}

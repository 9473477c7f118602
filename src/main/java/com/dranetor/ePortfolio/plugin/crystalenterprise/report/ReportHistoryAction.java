package com.dranetor.ePortfolio.plugin.crystalenterprise.report;

import com.dranetor.client.logic.AdministrationLogic;
import com.dranetor.client.logic.IAdministrationLogic;
import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.Index;
import com.dranetor.client.logic.LanguageUtils;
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
import com.dranetor.sdk.plugin.desktop.common.IReportProcessingInfo;

import java.io.IOException;
import java.util.Date;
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

public class ReportHistoryAction extends IdentityAwareAction
{
	protected static final String props = "SI_ID, SI_PROGID, SI_SCHEDULE_STATUS, SI_RECURRING, SI_OWNER, SI_UPDATE_TS, SI_ENDTIME, SI_PROCESSINFO, SI_ALERTS, SI_OWNERID, SI_LOC_NAMES, SI_LOC_ORIGINAL_LOCALE";

	private static final Pattern ORDER_CLAUSE_PATTERN = Pattern.compile(
		"\\s*[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:ASC|DESC))?(\\s*,\\s*[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:ASC|DESC))?)*\\s*");

	private static void checkOrderClause(String orderClause) throws SDKException
	{
		if (orderClause != null && !ORDER_CLAUSE_PATTERN.matcher(orderClause).matches())
		{
			throw new SDKException.InvalidArg();
		}
	}

	protected void processAdminAction(CrystalIdentity ident, ReportHistoryForm historyForm) throws SDKException
	{
		String action = historyForm.getHistoryAction();
		if (action != null && action.length() > 0)
		{
			// Get the object ID's from which we are supposed to delete history
			// instances.
			String[] objIds = historyForm.getObjIds();
			// If objIds is null or 0 length, there was a problem with the
			// request
			if (objIds == null || objIds.length < 1)
			{
				throw new SDKException.InvalidArg();
			}
			int[] ids = new int[objIds.length];
			for (int i=0; i<objIds.length; i++)
			{
				ids[i] = Integer.parseInt(objIds[i]);
			}

			IAdministrationLogic admin = AdministrationLogic.getInstance();
			if ("delete".equals(action))
			{
				admin.deleteInfoObjects(ident.getInfoStore(), ids);
			}
			else if ("pause".equals(action))
			{
				admin.pauseScheduledObjects(ident.getInfoStore(), ids);
			}
			else if ("resume".equals(action))
			{
				admin.resumePausedObjects(ident.getInfoStore(), ids);
			}
			// We should null the objIds string on the history form, because it
			// may have changed after we deleted history.
			historyForm.setObjIds(null);
		}
	}

	// We get the object name from the CMS, and this is only used in the title
	// when we first load the history form.
	protected String getObjectName(CrystalIdentity ident, int id, HttpServletRequest request ) throws SDKException
	{
		// get the parent report name, which will be used to display the title
		// of the history page.
		IInfoObject iObj = TraversalLogic.getInstance().getInfoObject(ident.getInfoStore(), id, "SI_NAME, SI_LOC_NAMES, SI_LOC_ORIGINAL_LOCALE");
		return LanguageUtils.getLocalizedTitle(iObj,getLocale(request));
	}

	// 	   This method takes an objId and renders the schedule history rows of the parent object.

	protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException, SDKException
	{
		// Get the form request params.
		ReportHistoryForm historyForm = (ReportHistoryForm)form;
		// The user can enter the history page from the query string, or via form.
		String objIdStr = request.getParameter("objId");
		if (objIdStr == null){
				if ((historyForm.getObjId() != null) && (historyForm.getObjId().length() > 0 ))
				{
					objIdStr = historyForm.getObjId();
				}else {
					throw new SDKException.InvalidArg();
				}
		}

		SchemaBean schema = (SchemaBean) request.getSession().getAttribute("schema");
		if (schema == null) {
			schema = new SchemaBean();
			schema.setPrefsFromCookie(request);
		}
		// Get the Session Bean.
		CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");

		// Get the preferred number of rows to view per page of history.
		int objsPerPage = Integer.parseInt(schema.getPref(PreferenceConstants.REPORTS_PER_PAGE, PreferenceConstants.REPORTS_PER_PAGE_DEFAULT )); //10 is the default row size for the scheduling history page
		int pagesPerIndex = ident.getPagesPerIndex();

		// Now see if there any adminitrative action is being requested.  If so, it will be specified in the form.
		processAdminAction(ident, historyForm);

		// Now retreive the history rows.
		ITraversalLogic traversal = TraversalLogic.getInstance();
		IInfoObjects objects = null;
		Index index = null;
		// We only store new page num, but read page num from form to indicate the desired page to retrieve
		IntHolder newPageNum = new IntHolder(0);

		// We check if there is the index to the instances in the history request bean
		String indexStr = historyForm.getIndexString();
		// only an index that was issued in this session for this report is reused
		String indexKey = "reportHistoryIndex." + objIdStr;
		if (indexStr != null && !indexStr.equals(request.getSession().getAttribute(indexKey))) {
			indexStr = null;
		}
		// check if scheduled report is multi-lingual report, and set the flag ,so that page knows if to show language column
		//objIdStr could be the ID of report instance
		String idList = LanguageUtils.getLocalizedObjectsIDStringList(Integer.parseInt(objIdStr),ident.getInfoStore());
		if(idList.length() == 0)
		{
			idList = objIdStr;
		}
		if(idList.indexOf(',') != -1)
		{
			request.setAttribute("languageLocalized",new Boolean(true));
		}
		else
		{
			request.setAttribute("languageLocalized",new Boolean(false));
		}

		// Get the master object so we can set the dynamic properties of this page.
		IInfoObject obj = traversal.getInfoObject(ident.getInfoStore(), new Integer(objIdStr), "SI_PROGID, SI_LAST_SUCCESSFUL_INSTANCE_ID");
		request.setAttribute("object", obj);
		// If the form has no history filter, pick a default.
		if (null == historyForm.getFilter())
		{
			// The user didn't specify their desired  Completed/All filter explicitly, so we pick a default based on their rights to History.
			if (obj.getSecurityInfo().checkRight(21)){
				historyForm.setFilter("all");
			}else{
				historyForm.setFilter("completed");
			}
		}
		String where = "SI_PARENTID IN (" + idList + ") AND SI_INSTANCE = 1";

		// See if user wants to filter based on search parameters
		int numberOfFilters = 0;
		if (historyForm.getFilter().equals("completed")) {
			where = where + " AND SI_SCHEDULE_STATUS IN (1,3)";
			numberOfFilters ++;
		}
		if (historyForm.getUseSearch()) {
			where = where + buildSearchString(historyForm, request, ident);
			numberOfFilters ++;
		}
		if (historyForm.getOnlyUserInstances()) {
			String userName = ( (CrystalIdentity) request.getSession().
							   getAttribute("CE_Session")).getSession().getUserInfo().getUserName();
			where = where + " AND SI_OWNER = '" +
					userName.replaceAll("'", "''") + "'";
			numberOfFilters ++;
		}
		String multipleFilters = ((numberOfFilters > 1 ) ? new String ("true") : new String ("false"));
		request.setAttribute("multipleFilters", multipleFilters);


		if ((indexStr != null) && (indexStr.length() > 0)){
			index = Index.parseSerialized(EncodeUtils.base64Decode(indexStr));
			// check if sort order was changed
			String oldOrderClause = index.getQuery().getOrderClause();
			String indexNumStr = historyForm.getIndexNum();
			int indexNum = 1;
			// We always have a page number because we get first page of history
			String pageNumStr= historyForm.getPageNum();
			int pageNum = 1;

			if ((oldOrderClause != null) && !oldOrderClause.equalsIgnoreCase(historyForm.getSortOrder())){
				// create a new query with same filter but different order clause
				checkOrderClause(historyForm.getSortOrder());
				Query query = new Query(props, "CI_INFOOBJECTS", where, historyForm.getSortOrder());

				// refresh index for the user
				index = traversal.getQueryIndex(ident.getInfoStore(), query, objsPerPage, pagesPerIndex);

				// getting new index, so set index number to 1
				historyForm.setIndexNum("1");
				pageNumStr = ""; // we get first page
			}
			else
			{
			// Compare the history form indx number to the index object's index number.
			// If these are diff. then we will always set the page number request to 0, so that we show the first page of the requested index.
				if ((indexNumStr != null) && (indexNumStr.length() > 0))
				{
					indexNum = Integer.parseInt(indexNumStr);
					if (indexNum > index.getIndexNum() && index.getHasNext() )
					{
						index = index.getNext(ident.getInfoStore());
						// reset pageNum request to show first page only
						pageNumStr = "";
					}
					else if (indexNum < index.getIndexNum() && index.getHasPrev())
					{
						index = index.getPrev(ident.getInfoStore());
						pageNumStr = "";
					}
				}
			}

			// We should now have the index object, so retrieve the requested page
			if ((pageNumStr != null) && (pageNumStr.length() > 0))
			{
				pageNum = Integer.parseInt(pageNumStr);
				objects = index.getObjectsByPage(ident.getInfoStore(), pageNum, newPageNum);
			}
			else
			{
				objects = index.getObjectsByKey(ident.getInfoStore(), 0, newPageNum);
			}

			historyForm.setIndexNum(String.valueOf(index.getIndexNum()));
		} // from if ((indexStr != null) && (indexStr.length() > 0))

		// indexStr is empty, and we need to set new query
		else{
			// This is the first query, so we create a new query and set page and indexNum to 1 and the default sort order.
			Query query = new Query(props, "CI_INFOOBJECTS", where, "SI_UPDATE_TS DESC");
			index = traversal.getQueryIndex(ident.getInfoStore(), query, objsPerPage, pagesPerIndex);
			//when we query an index, we always want the first page.  Set the page number which is the key
			objects = index.getObjectsByKey(ident.getInfoStore(), 0, newPageNum);

			historyForm.setPageNum("1");
			historyForm.setIndexNum("1");
			historyForm.setSortOrder("SI_UPDATE_TS DESC");
			historyForm.setReportName(getObjectName(ident, Integer.parseInt(objIdStr), request));
			historyForm.setObjIds(null);
		}

		// Remember whether there is at least one instance.
		if ((historyForm.getHasInstances()== false) && (objects != null) && objects.size() > 0) {
			historyForm.setHasInstances(true);
		}
		// Time Items are used to initialize search widget.
		historyForm.setTimeItems(CalendarUtils.dateTimeLocalization(request));
		historyForm.setPageNum(String.valueOf(newPageNum.get()));
		historyForm.setIndexString(EncodeUtils.base64Encode(index.getSerialized()));
		request.getSession().setAttribute(indexKey, historyForm.getIndexString());

		request.setAttribute("index", index);

		// create the instance list - call to populate field.
		ScheduleRights scheduleRights = new ScheduleRights(obj);
		int userId = ident.getSession().getUserInfo().getUserID();
		request.setAttribute("historyList", generateViewObjects(objects, request, scheduleRights, userId));

		// Include the history jsp page in the response.
		request.getRequestDispatcher(mapping.findForward("history").getPath()).include(request, response);
		return null;
	}

	/**
	* This method is used populate the viewHistory page table with all of the required information.
	**/
	protected List generateViewObjects(IInfoObjects iObjs, HttpServletRequest request, ScheduleRights scheduleRights, int userId)
                                   throws SDKException {
                List result = new LinkedList();
                if (iObjs == null) {
                        return result;
                }
                for (Iterator iter = iObjs.iterator(); iter.hasNext(); ) {
                        ReportHistoryRecord record = new ReportHistoryRecord();
                        IInfoObject iObj = (IInfoObject) iter.next();
                        populateScheduleStatus(record, iObj);
                        record.m_id = iObj.getID();
                        record.m_title = iObj.getTitle();
                        record.m_ranBy = (String) ReportUtility.getPropertyValue(iObj.properties(), CePropertyID.SI_OWNER);
						record.m_language = LanguageUtils.getLanguageDescription(LanguageUtils.getLanguageCode(iObj),getLocale(request));
						record.m_showRescheduleLink = scheduleRights.mayReschedule(iObj, userId);

                        Locale locale = UserSettings.getLocale(request);
                        populateObjFormatStr(record, iObj, locale);
                        populateParametersStr(record, iObj, locale);

                        result.add(record);
                }

                return result;
        }

	protected void populateScheduleStatus(ReportHistoryRecord record, IInfoObject iObj) throws SDKException
	{
                int status = iObj.getSchedulingInfo().getStatus();
                Boolean isRecurring = (Boolean)ReportUtility.getPropertyValue(iObj.properties(), CePropertyID.SI_RECURRING);
                IReportProcessingInfo reportInfo = (IReportProcessingInfo)iObj;
                switch(status)
                {
			case 8: // paused
                        record.m_iconKey = "img.rpt.paused";
                        record.m_statusKey = "history.status.paused";
                        record.m_isStatusViewable = false;
                        record.m_updateTime = (Date)ReportUtility.getPropertyValue(iObj.properties(), CePropertyID.SI_UPDATE_TS);
                        break;
			case 3: // failed
                        record.m_iconKey = "img.rpt.failed";
                        record.m_statusKey = "history.status.failed";
                        record.m_updateTime = (Date)ReportUtility.getPropertyValue(iObj.properties(), CePropertyID.SI_ENDTIME);
                        break;
			case 0: // running
                        record.m_iconKey = "img.rpt.running";
                        record.m_statusKey = "history.status.running";
                        record.m_updateTime = (Date)ReportUtility.getPropertyValue(iObj.properties(), CePropertyID.SI_UPDATE_TS);
                        break;
			case 1: // success
                        if (iObj.properties().getProperty("SI_ALERTS") != null)
                                record.m_iconKey = "img.rpt.alert";
                        else
                                record.m_iconKey = "img.rpt.success";
                        record.m_statusKey = "history.status.success";
                        record.m_updateTime = (Date)ReportUtility.getPropertyValue(iObj.properties(), CePropertyID.SI_ENDTIME);
                        record.m_isViewable= true;
                        break;
			case 9: // pending
                        if (isRecurring != null && isRecurring.booleanValue())
                        {
                        	record.m_iconKey = "img.rpt.recurring";
                            record.m_statusKey = "history.status.recurring";
                        } else
                        {
                        	record.m_iconKey = "img.rpt.pending";
                            record.m_statusKey = "history.status.pending";
                        }
                        record.m_updateTime = (Date)ReportUtility.getPropertyValue(iObj.properties(), CePropertyID.SI_UPDATE_TS);
                        break;

                    default:
						record.m_iconKey = "img.rpt.failed";
						record.m_statusKey = "history.status.undefined";
						record.m_isStatusViewable = false;
						record.m_updateTime = (Date)ReportUtility.getPropertyValue(iObj.properties(), CePropertyID.SI_UPDATE_TS);
        }
	}

	protected void populateObjFormatStr(ReportHistoryRecord record, IInfoObject iObj, Locale locale)
        {
                record.m_formatStr = ReportUtility.GetFormatStr(iObj, locale);
        }

        protected void populateParametersStr(ReportHistoryRecord record, IInfoObject iObj, Locale locale) throws SDKException
        {
                record.m_parametersStr = ReportUtility.GetParametersStr(iObj, locale);
        }

  // called from autoWrapExceptionPerform(), adds the items to the query, which came from the advanced search.
  private static String buildSearchString(ReportHistoryForm form, HttpServletRequest request, CrystalIdentity ident)
  {
    String beginDate = form.getBeginCal().getQueryDate(request, ident);
    String endDate = form.getEndCal().getQueryDate(request, ident);
    // finished statuses (success, failed) are matched by end time, the others by update time
    String statuses = "'1', '3'";
    String running = "'8', '9', '0'";
    return " AND ((SI_SCHEDULE_STATUS IN (" + statuses + ") and " +
              "SI_ENDTIME >= '" + beginDate + "' and SI_ENDTIME <= '" + endDate + "') " +
           "OR (SI_SCHEDULE_STATUS IN (" + running + ") and "
              + "SI_UPDATE_TS >= '" + beginDate + "' and SI_UPDATE_TS <= '" + endDate + "')) ";
  }

  /** Bean to hold schedule history information for displaying instances. */
  public static class ReportHistoryRecord
  {
    private String m_iconKey = "";
    private Date m_updateTime = null;
    private String m_title = "";
    private String m_ranBy = "";
    private String m_parametersStr = "";
    private String m_formatStr = "";
    private String m_statusKey = "";
    private int m_id;
    private boolean m_isViewable = false;
  	private boolean m_isStatusViewable = true;
	private String m_language = "";
	private boolean m_showRescheduleLink = false;

    /**
     * Get the icon image for this instance's schedule status
     */
    public String getIconKey()
    {
      return m_iconKey;
    }

    /**
     * Update time (SI_ENDTIME for finished instances, SI_UPDATE_TS for all other instances)
     */
    public Date getUpdateTime()
    {
      return m_updateTime;
    }

    /**
     * SI_OWNER user name
     */
    public String getRanBy()
    {
      return m_ranBy;
    }

    /**
     * Title for this instance of the report
     */
    public String getTitle()
    {
      return m_title;
    }

    /**
     * String of parameters inputted or set for this instance of the report
     */
    public String getParametersStr()
    {
      return m_parametersStr;
    }

    /**
     * A string describing the formats in which this instance is saved.
     */
    public String getFormatStr()
    {
      return m_formatStr;
    }

    /**
     * The localized execution status. This is a resource key to a localized string.
     */
    public String getStatusKey()
    {
      return m_statusKey;
    }

    /** SI_ID for this instance */
    public int getId(){
    	return m_id;
    }

    /** Flag to determine whether to show view this instance (if successfully ran).*/
    public boolean isViewable(){
    	return m_isViewable;
    }

	/** Flag to determine whether to show status icon/hyperlink.*/
	  public boolean isStatusViewable(){
      	return m_isStatusViewable;
      }

	  /** get UI refined language format **/
	  public String getLanguage(){
	  	return m_language;
	  }

	  /** Return flag for reschedule link. */
	  public boolean isShowRescheduleLink()
	  {
		return m_showRescheduleLink;
	  }
	}

  // class that represents the current user's rights on scheduled objects of a type
  protected static class ScheduleRights {
  	private boolean m_hasScheduleRight = false;
  	private boolean m_hasRescheduleRight = false;
  	private boolean m_hasOwnerRescheduleRight = false;

	public ScheduleRights(IInfoObject obj) throws SDKException {
		m_hasScheduleRight = obj.getSecurityInfo().checkRight(21);
		if (m_hasScheduleRight) {
			m_hasRescheduleRight = obj.getSecurityInfo().checkRight(75);
			m_hasOwnerRescheduleRight = obj.getSecurityInfo().checkRight(536870987);
		}
	}

	public boolean mayReschedule(IInfoObject iObj, int userId) {
		int ownerId = ((Integer) iObj.properties().getProperty("SI_OWNERID").getValue()).intValue();
		return (m_hasScheduleRight
				&& ((userId == ownerId && m_hasOwnerRescheduleRight)
					|| m_hasRescheduleRight));
	}
  }
} // end ReportHistoryAction

package com.dranetor.ePortfolio.plugin.crystalenterprise.objectpackage;

import com.dranetor.client.logic.AdministrationLogic;
import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.Index;
import com.dranetor.client.logic.Query;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.client.logic.util.conversion.EncodeUtils;
import com.dranetor.client.logic.util.holder.IntHolder;
import com.dranetor.ePortfolio.appconfig.DesktopPluginUtils;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.PreferenceConstants;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.ePortfolio.framework.schedule.BasicScheduleAction;
import com.dranetor.ePortfolio.framework.schedule.BasicScheduleForm;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.ISchedulingInfo;
import com.dranetor.sdk.properties.IProperty;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This is the Action for selecting Object Package Schedule options.
 * We use this for passing scheduling info to the client.
 */

public class ObjectPackageScheduleAction extends BasicScheduleAction
{
	// Indicate to the Form who to expand next
	protected static final String RUNTIME			= "runtime";
	protected static final String DESTINATION	    = "destination";
	protected static final String COMPONENTS		= "components";
	protected static final String SERVERGROUPS		= "servergroups";
	protected static final String EVENTS			= "events";


	/**
	 * The main entry point of the Action.  This allows the client to obtain the
	 * scheduling options.
	 *
     * @param mapping The Struts ActionMapping
	 * @param form The Struts ActionForm nextTab value can be filled to indicate this
	 *				be aware that this form is one which was put into scope some otherplace,
	 *				so it may have already been used.
     * @param request The usual Servlet request
     * @param response The usual Servlet response
     *
     * @return The forward to the parameter page, or null when a page was included
	 *
	 * @exception IOException
     * @exception ServletException
	 * @exception SDKException
	 */
	protected ActionForward autoWrapExceptionPerform(ActionMapping mapping,
													 ActionForm form,
													 HttpServletRequest request,
													 HttpServletResponse response)
					throws IOException, ServletException, SDKException
	{
		CrystalIdentity ident = null;
		boolean isFirst = request.getParameter("objId") != null;
		ident = getCrystalIdentity(request, isFirst);
		// without logon information, a new request is redirected to the logon page
		// and a follow-up request gets an error page
		if (ident == null)
		{
			if (isFirst)
			{
				return forwardToLogonForm(mapping, request);
			}
			else
			{
				// show the logon error from the resource strings
				ResourceBundle resources = ResourceBundle.getBundle("com.dranetor.ePortfolio.plugin.crystalenterprise.objectpackage.ObjectPackageResources", UserSettings.getLocale(request, null));

				request.setAttribute(
								"errtype",
								"Exception");
				request.setAttribute("errnum", new Integer(0));
				request.setAttribute(
								"errmsg",
								resources.getString(
										"schedule.error.logon"));
	            // Give error message
	            RequestDispatcher reqDispatcher = request.getRequestDispatcher((mapping.findForward("error").getPath()));
		        reqDispatcher.include(request, response);
	            return null;
			}
		}

		// scheduling has to be enabled on the system
		IProperty property = ident.getSession().getSystemInfoProperties().getProperty("SI_ENABLE_SCHEDULE");
		if (null == property || ((Boolean) property.getValue()).booleanValue() == false)
		{
			WebUtils.gotoNoAccessPage(request, response);
			return null;
		}

		//This is the scheduling info
        IInfoObjects objs = null;
        IInfoObject obj = null;
        ISchedulingInfo schedInformation = null;

		//This is the name of the JSP file we want to return to display the scheduling options
        String resultPage = "display";

        ObjectPackageScheduleForm pForm = (ObjectPackageScheduleForm) form;
		int id = pForm.getId();
        // the form is filled from the object the first time through, not on subsequent trips
        if (isFirst)
        {
            String cmd = request.getParameter("compId");
			// a component ID means we are coming back from editing a component
			int compid = 0;

			if (cmd != null)
			{
				compid = Integer.parseInt(cmd);
			}

			if (compid == 0)
			{
                // We are changing the object shown
                pForm.clearForm();
                cmd = request.getParameter("objId");
				id = Integer.parseInt(cmd);
				pForm.setId(id);

                ITraversalLogic traversal = TraversalLogic.getInstance();
				objs = traversal.getInfoObjects(
                        ident.getInfoStore(),
                        new int[] {id},
                        "SI_NAME, SI_SCHEDULEINFO, SI_PROCESSINFO, SI_PROGID_MACHINE");
				if (objs.size() == 0)
				{
					throw new SDKException.InvalidObjectID(id);
				}
				obj = (IInfoObject)objs.get(0);
				schedInformation = obj.getSchedulingInfo();

				pForm.setObj(objs);
				// and also update form

				pForm.setTitle(obj.getTitle());
				pForm.setInstanceTitle(obj.getTitle());
				// now restore known things that are the same across all
				// objects
				super.getRuntime(request, (BasicScheduleForm) pForm, schedInformation);
				try
				{
					super.getInitialDestinations(pForm, schedInformation, ident);
				}
				// this will cause no getting of destinations, but otherwise we should be fine.
				catch(SDKException sdkEx)
				{
					pForm.setDestinationPlugins(null);
				}
				super.getServerGroups(form, ident.getInfoStore(), schedInformation);
				super.getEvents(pForm, ident.getInfoStore(), schedInformation);

				Query query = new Query(
                    "SI_ID, SI_NAME, SI_SCHEDULEINFO, SI_PROCESSINFO, SI_PROGID, SI_COMPONENT, SI_PARENTID",
                    "CI_INFOOBJECTS",
                    "selectUsingProperty( " + pForm.getId() + ", " +
                     "SI_PACKAGE_COMPONENTS, SI_CUID)",
                    "SI_NAME ASC");
				IInfoObjects components =
                    traversal.getInfoObjects(ident.getInfoStore(), query);

				pForm.setComponentList(components);
			}
            return mapping.findForward("get");
        } // end first step of schedule stuff


        // If this is our second time thru, we'll set the information
        request.setAttribute("title", pForm.getTitle());
        // The destination section is only offered if destination plugins were
		// fetched and scheduling to a destination is allowed
		boolean enableDestination = true;

		if (null == pForm.getDestinationPlugins())
		{
			enableDestination = false;
		}
		else if (isSetDestinationAllowed(pForm) == false)
		{
			enableDestination = false;
		}
		else if (AdministrationLogic.getInstance().canScheduleToDestinationBySystem(ident.getSession()) == false)
		{
			enableDestination = false;
		}

		request.setAttribute("destination", new Boolean(enableDestination));


        // toggle the section that was asked for
		// default is set in the form
		String toOpen = pForm.getNextTab();
		if (toOpen != null && toOpen.equals("") == false)
        {
            if (RUNTIME.equals(toOpen))
            {
                pForm.setRuntimeExpanded(!pForm.isRuntimeExpanded());
            }
            else if (COMPONENTS.equals(toOpen))
            {
                pForm.setComponentsExpanded(!pForm.isComponentsExpanded());
            }
			else if (DESTINATION.equals(toOpen))
            {
				pForm.setDestinationExpanded(!pForm.isDestinationExpanded());
            }
            else if (SERVERGROUPS.equals(toOpen))
            {
                pForm.setServerGroupsExpanded(!pForm.isServerGroupsExpanded());
            }
            else if (EVENTS.equals(toOpen))
            {
                pForm.setEventsExpanded(!pForm.isEventsExpanded());
            }
        }

        // if any of these things are opened, we want to generate body items
		if (pForm.isComponentsExpanded())
        {
            this.generateObjectsOnPage(form, request);
        }
		if (pForm.isDestinationExpanded())
		{
			getNextDestination(pForm, ident);
		}

		// runtime type 9 always ends at 11:59 PM
		if (pForm.getRuntimeType() == 9)
		{
			pForm.setEndHour(11);
			pForm.setEndAMPM(1);
			pForm.setEndHour24(23);
			pForm.setEndMinute(59);
		}

		// show the create unique checkbox on the JSP page
        request.setAttribute("showCreateUniqueCheckbox", "true");

		// We set the key that indicates to the JSP page that we want the external viewer link
		request.setAttribute("hasExternalViewer", "true");

        RequestDispatcher reqDispatcher = request.getRequestDispatcher((mapping.findForward(resultPage).getPath()));
        reqDispatcher.include(request, response);
        return null;
	}

	/**
	 * Generate a list of basic ViewObject and place them in request attributes
	 * scheduleList indicates list of objects to display.
	 * pageNum and indexNum indicates which page in the list to display and which
	 * index in the entire list the user was last viewing
	 * sortOrder, if present in the form, will sort the indexes by a
	 * different order than the default.
	 *
     * @param form - The Struts ActionForm.
     * @param request
     *
	 * @exception SDKException
	 */
    protected void generateObjectsOnPage(ActionForm form, HttpServletRequest request)
			throws SDKException
    {
		// Get the information out of the form
        ObjectPackageScheduleForm schedForm = (ObjectPackageScheduleForm) form;

		// Get the schema bean
		SchemaBean schema = (SchemaBean) request.getSession().getAttribute("schema");
        if (schema == null)
        {
            schema = new SchemaBean();
            schema.setPrefsFromCookie(request);
        }
		// Get the logon token
		CrystalIdentity ident = (CrystalIdentity)
                request.getSession().getAttribute("CE_Session");

		int objsPerPage = Integer.parseInt(
						schema.getPref(PreferenceConstants.REPORTS_PER_PAGE, PreferenceConstants.REPORTS_PER_PAGE_DEFAULT));
		int pagesPerIndex = ident.getPagesPerIndex();

        ITraversalLogic traversal = TraversalLogic.getInstance();
        IInfoObjects objects = null;
		Index index = null;
		IntHolder newPageNum = new IntHolder(0);

		// Determine how to grab the pages

		// This is the serialized query
		String indexString = schedForm.getIndexString();
		// only an index that was issued to this session is reused
		if (indexString != null &&
				indexString.equals(request.getSession().getAttribute("objectPackageScheduleIndex")) == false)
		{
			indexString = null;
		}
		String pageNumStr = null;
		if (indexString == null || indexString.length() <= 0)
		{
            // This just does the default initialization
			Query query = new Query(
                    "SI_ID, SI_NAME, SI_PROGID",
                    "CI_INFOOBJECTS",
                    "selectUsingProperty( " + schedForm.getId() + ", " +
                    "SI_PACKAGE_COMPONENTS, SI_CUID)",
                    "SI_NAME ASC");

			index = traversal.getQueryIndex(
					ident.getInfoStore(),
					query, objsPerPage, pagesPerIndex);
			objects = index.getObjectsByKey(ident.getInfoStore(), 0, newPageNum);
			// Reset the paging state of the form
			schedForm.setPageNum("1");
			schedForm.setIndexNum("1");
			schedForm.setSortOrder("SI_NAME ASC");
		}
		else
		{
			// This is the index
			index = Index.parseSerialized(EncodeUtils.base64Decode(indexString));
			String oldOrderClause = index.getQuery().getOrderClause();
			String indexNumStr = schedForm.getIndexNum();
			int indexNum = 1;
			pageNumStr = schedForm.getPageNum();
			int pageNum = 1;
			// if the sort order differs from the one in the index, we will reissue
			// the query. Otherwise we will check the pageNum and indexNum.
			if (oldOrderClause != null &&
					oldOrderClause.equalsIgnoreCase(schedForm.getSortOrder()) == false)
			{
				// re-issue with the order by clause
				String sortOrder = schedForm.getSortOrder();
				if (sortOrder != null
						&& !WebUtils.isPropertySortOrder(sortOrder))
				{
					throw new SDKException.InvalidArg();
				}
                Query query = new Query(
                        "SI_ID, SI_NAME, SI_PROGID",
                        "CI_INFOOBJECTS",
                        "selectUsingProperty( " + schedForm.getId() + ", " +
                        "SI_PACKAGE_COMPONENTS, SI_CUID)",
                        schedForm.getSortOrder());

                index = traversal.getQueryIndex(
						ident.getInfoStore(),
						query, objsPerPage, pagesPerIndex);
				// and set the values to display the first page
				schedForm.setIndexNum("1");
				// make sure indexNumStr isn't set
				indexNumStr = "";
				pageNumStr = "";
			}
			// if we have an indexNumStr, move to the next or previous index
			// when it is past the current one and such an index exists
			if (indexNumStr != null && indexNumStr.length() > 0)
			{
				indexNum = Integer.parseInt(indexNumStr);
				if (indexNum > index.getIndexNum() && index.getHasNext())
				{
					index = index.getNext(ident.getInfoStore());
					// initialize the pageNum we are going to, -- to the first page
					pageNumStr = "";
				}
				else if (indexNum < index.getIndexNum() && index.getHasPrev())
				{
					index = index.getPrev(ident.getInfoStore());
					// initialize the pageNum we are going to, -- to the first page
					pageNumStr = "";
				}
			}
			// if we have a pageNumStr, go to that page of this index.
			if (pageNumStr != null && pageNumStr.length() > 0)
			{
				pageNum = Integer.parseInt(pageNumStr);
				objects = index.getObjectsByPage(ident.getInfoStore(), pageNum, newPageNum);
			}
			// otherwise we'll go to the beginning of the index.
			else
			{
				objects = index.getObjectsByKey(ident.getInfoStore(), 0, newPageNum);
			}
			schedForm.setIndexNum(String.valueOf(index.getIndexNum()));
		}

		schedForm.setPageNum(String.valueOf(newPageNum.get()));
		// we need to serialize the index as the final step
		String newIndexString = EncodeUtils.base64Encode(index.getSerialized());
		schedForm.setIndexString(newIndexString);
		request.getSession().setAttribute("objectPackageScheduleIndex", newIndexString);
		request.setAttribute("index", index);
		request.setAttribute("scheduleList", generateViewObjects(objects));
	}

	/**
	 * Generate a list of ObjectPackageRecord which form the "basics" of the information we want
	 * to display.
     *
	 * @param iObjs - The list of objects (InfoObjects). One of the results from the query to get a specific list of objects.
	 * @return The list of ObjectPackageRecord objects.
	 * @exception SDKException
	 */
	protected List generateViewObjects(IInfoObjects iObjs) throws SDKException
	{
		Iterator iter = null;
		List result = new LinkedList();

		// we need this for the icon thing.
		Object reporterViewer = null;
		String progID = null;

		if (iObjs == null)
		{
			return result;
		}

		iter = iObjs.iterator();
		while(iter.hasNext() == true)
		{
			ObjectPackageUtility.ObjectPackageRecord record = new ObjectPackageUtility.ObjectPackageRecord();

			IInfoObject iObj = (IInfoObject) iter.next();
			progID = null;
			try
			{
				progID = iObj.getProgID();
			}
			catch(SDKException e)
			{
			    // Sometimes we get objects with no progID. We just ignore these.
			    continue;
			}
			if (null == progID)
			{
				continue;
			}

			record.m_id = iObj.getID();
			record.m_title = iObj.getTitle();

			reporterViewer =
				DesktopPluginUtils.GetComponentResource(
						this.getServlet().getServletContext(),
						progID,
						"schedule");

			record.m_isViewable = (reporterViewer != null);

			reporterViewer =
				DesktopPluginUtils.GetComponentResource(
						this.getServlet().getServletContext(),
						progID,
						"icon");
			record.m_iconKey = (String) reporterViewer;
			result.add(record);
		}
		return result;
	}
}

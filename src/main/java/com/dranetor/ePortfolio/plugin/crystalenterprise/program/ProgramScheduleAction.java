package com.dranetor.ePortfolio.plugin.crystalenterprise.program;

import com.dranetor.client.logic.AdministrationLogic;
import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.ePortfolio.framework.schedule.BasicScheduleAction;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.ISchedulingInfo;
import com.dranetor.sdk.plugin.desktop.program.IBinaryProgram;
import com.dranetor.sdk.plugin.desktop.program.IJavaProgram;
import com.dranetor.sdk.plugin.desktop.program.IProgram;
import com.dranetor.sdk.plugin.desktop.program.IProgramPluginBase;
import com.dranetor.sdk.plugin.desktop.program.IScriptProgram;
import com.dranetor.sdk.properties.IProperty;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 *
 * Program Schedule Action,subtype of Basic Schedule Action.
 *
 */

public class ProgramScheduleAction extends BasicScheduleAction {

	// identifiers for the tabs and boxes on the schedule page
	protected final static String RUNTIME = "runtime";
	/**
	 * These names are compared against the form's next-tab value, so they must match what the page
	 * sends.
	 */
	protected final static String PARAMETERS = "parameters";
	protected final static String DESTINATION = "destination";
	protected final static String SERVERGROUPS = "servergroups";
	protected final static String EVENTS = "events";

	/**
	 * A request with objId starts over: the form is cleared and reloaded from the object. A
	 * request without it redisplays the form with its existing state, applying any tab toggle.
	 */
	protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException, SDKException {

		ProgramScheduleForm schedForm = (ProgramScheduleForm)form;

		// initialize variables
		String forward = "display";
		// On follow-up requests the id comes from the form. A new request overwrites it from objId
		// below.
		int id = schedForm.getId();

		// find the identity of the current user
		boolean isNewRequest =  (request.getParameter("objId") != null);
		CrystalIdentity ident = getCrystalIdentity(request, isNewRequest);
		if (ident == null)	{
		 	if (isNewRequest)
		 		return forwardToLogonForm(mapping, request); //redirect to the logon form
			else	{
			 	// No identity on a follow-up request: tell the user to log on again.
				ResourceBundle bundle = ResourceBundle.getBundle("com.dranetor.ePortfolio.plugin.crystalenterprise.program.ProgramResources", UserSettings.getLocale(request, null));
				request.setAttribute("errtype", "Exception");
				request.setAttribute("errnum", new Integer(0));  // unknown error
				request.setAttribute("errmsg", bundle.getString("schedule.error.logon"));
				request.getRequestDispatcher(mapping.findForward("error").getPath()).include(request, response);
				return null;
			 }
		 }

		// Check that the schedule feature is enabled.
		IProperty property = ident.getSession().getSystemInfoProperties().getProperty("SI_ENABLE_SCHEDULE");
		// A missing SI_ENABLE_SCHEDULE property counts as disabled and leads to the no-access
		// page.
		if (null != property && ((Boolean)property.getValue()).booleanValue())	{

			if (isNewRequest) {

				// Reset the form bean's state.
				schedForm.clearForm();

				// Get and store the first url parameter.
				id = Integer.parseInt(request.getParameter("objId"));
				schedForm.setId(id);
				/**
				 * Non-zero when the object is a component of a package.
				 */
				int packageid = 0;
				// Without packageId, or with a value of 0 or less, the object is read from the
				// info store, not the session cache.
				String packId = request.getParameter("packageId");
				if (packId != null)	{
				 packageid = Integer.parseInt(packId);
				}

				IInfoObjects objs;
				IInfoObject obj;
			if (packageid > 0)	{
					// If this is a component, the corresponding IInfoObject will be in the package's component list.
					IInfoObjects compList = (IInfoObjects)request.getSession().getAttribute("componentlist" + packageid);
					IInfoObject srcObj = null;
					int i = 0;
					// Linear search of the cached list, stored under "componentlist" plus the
					// package id (package 42 gives "componentlist42"). i reaches size() only when
					// no id matched, which the check below relies on.
					while (i < compList.size()) {
						srcObj = (IInfoObject)compList.get(i);
						if (srcObj.getID() == id)	{
							break;
						}
						i++;
					}
					if (i == compList.size()) {
						//e If we're here, the object is not in the user's cache.
						throw new SDKException.InvalidObjectID(id);
					}

					// copy the component from the cache into a new collection
               objs = ident.getInfoStore().newInfoObjectCollection();
					// The form keeps this new collection from the user's info store, not the
					// session's cached list.
					obj = objs.copy(srcObj, 0);

				} else {
					// Get the object.
               ITraversalLogic traversal = TraversalLogic.getInstance();
					objs = traversal.getInfoObjects(
                   ident.getInfoStore(),
						new int[] {id},
						"SI_NAME, SI_SCHEDULEINFO, SI_PROCESSINFO, SI_COMPONENT, SI_PARENTID, SI_INSTANCE, SI_SCHEDULE_STATUS, SI_OWNERID");
					if (objs.size() == 0) {
						//e If we're here, the object no longer exists.
						throw new SDKException.InvalidObjectID(id);
					}
					// Only one id was requested, so the first entry is the object.
					obj = (IInfoObject)objs.get(0);
				}

				// check if this is a component; it is used to display only certain schedule options for components
				Boolean iscomp = (Boolean)(obj.properties().getProperty(CePropertyID.SI_COMPONENT).getValue());
				schedForm.setComponentObject(iscomp);

				// Get the object SI_SCHEDULEINFO.
				ISchedulingInfo schedInfo = obj.getSchedulingInfo();
				// Instances start with replace disabled. It is turned on only for statuses 9 or 8
				// when the rights check passes; && binds tighter than ||, so the second right
				// alone is enough.
				schedForm.setInstance(obj.isInstance());
				if (obj.isInstance()) {
					schedForm.setReplaceAllowed(false);
					// getStatus() (SI_SCHEDULE_STATUS) does not exist in all obj, only instance obj.
					if (obj.getSchedulingInfo().getStatus() == 9 ||
						obj.getSchedulingInfo().getStatus() == 8)
					{

						int userId = ident.getSession().getUserInfo().getUserID();
						int ownerId = ((Integer)obj.properties().getProperty("SI_OWNERID").getValue()).intValue();

						// the owner with the first right, or anyone with the second, may replace
						if (userId == ownerId && obj.getSecurityInfo().checkRight(536870950)
							|| obj.getSecurityInfo().checkRight(38))	{

							// allow replace and reschedule option
							schedForm.setReplaceAllowed(true);
						}
					} // allow reschedule only; default
				}

				schedForm.setObj(objs);
				schedForm.setTitle(obj.getTitle());
				schedForm.setInstanceTitle(obj.getTitle());


				// Retrieve values from the SchedulingInfo of the Report.
				super.getRuntime(request, schedForm, schedInfo, obj.isInstance());
            
            // If the initial destinations cannot be read, offer no destination plugins.
            try     {
                super.getInitialDestinations(schedForm, schedInfo, ident);
            } catch (SDKException e)    {
               schedForm.setDestinationPlugins(null);
            }
            
				super.getServerGroups(form, ident.getInfoStore(), schedInfo);
				super.getEvents(schedForm, ident.getInfoStore(), schedInfo);
				// getParameters casts obj to a program type, so obj must be a program object.
				getParameters(schedForm, obj);


				// Taken from the request attributes, not the parameters; null if nothing set it.
				String backURL = (String)request.getAttribute("backURL");
				schedForm.setBackURL(backURL);

				// Components show the parameters on the same page as the
				// run-time options.  No need to go to the get page.
				if (!schedForm.isComponentObject()) {
					// Non-components go to the get page through a Struts forward. Every other path
					// writes the page by include and returns null.
					return mapping.findForward("get");
				}
			}

			// Reached by components on a new request and by every follow-up request.
			request.setAttribute("title", schedForm.getTitle());

			// This page has no name screen, so the create unique check box is never shown.

			// Check whether we should show the "send to destination" section.
			boolean showDestination = false;
			// The destination section needs a non-component, destination plugins that are not
			// null, and permission from the form and the system. A failed read of the initial
			// destinations left the plugins null, which hides it.
			if (!schedForm.isComponentObject() && null != schedForm.getDestinationPlugins() &&
				 isSetDestinationAllowed(schedForm) &&
                AdministrationLogic.getInstance().canScheduleToDestinationBySystem(ident.getSession()))
                {
				showDestination = true;
			}
			request.setAttribute("destination", new Boolean(showDestination));


			// Expand and collapse tabs if necessary.
			String tab = schedForm.getNextTab();
			// A named tab toggles exactly one section. An unknown name changes nothing, and an
			// empty string counts as no tab.
			if (tab != null && !tab.equals("")) {
				if (RUNTIME.equals(tab))
					schedForm.setRuntimeExpanded(!schedForm.isRuntimeExpanded());
				else if (PARAMETERS.equals(tab))
					schedForm.setParametersExpanded(!schedForm.isParametersExpanded());
				else if (DESTINATION.equals(tab))
					schedForm.setDestinationExpanded(!schedForm.isDestinationExpanded());
				else if (SERVERGROUPS.equals(tab))
					schedForm.setServerGroupsExpanded(!schedForm.isServerGroupsExpanded());
				else if (EVENTS.equals(tab))
					schedForm.setEventsExpanded(!schedForm.isEventsExpanded());
			} // if user did not specify which tab to expand/collapse, expand/collapse several as needed
			else if (schedForm.isComponentObject()) {
				// For component objects, collapse the run-time options tab and expand the parameters tab.
				schedForm.setRuntimeExpanded(false);
				schedForm.setParametersExpanded(true);
			}

			// Populate the destination fields when the destination section is expanded.
			if (schedForm.isDestinationExpanded())	{
				// Runs on every display while the section stays expanded.
				getNextDestination(schedForm, ident);
			}

			// For runtime type 9, fix the end time at 11:59 PM.
			if (schedForm.getRuntimeType() == 9)	{
				schedForm.setEndHour(11);
				schedForm.setEndAMPM(1);
				schedForm.setEndHour24(23);
				schedForm.setEndMinute(59);
			}

			// Forward to the display page.
			request.setAttribute("showCreateUniqueCheckbox", "false");
			// This page never shows the create-unique checkbox.
			request.setAttribute("hasExternalViewer", "true");
			request.getRequestDispatcher(mapping.findForward(forward).getPath()).include(request, response);
			return null;
		}
		else	{
			// Display the no access page.
			WebUtils.gotoNoAccessPage(request, response);
			// Returns null because the no-access page has already been written to the response.
			return null;
		}
	}

	/**
	 * Put the parameters into the form.
	 */
	protected void getParameters(ProgramScheduleForm form, IInfoObject obj) throws SDKException {

		// Per the casts, types 1, 2 and 3 use the binary, Java and script interfaces. Any other
		// type leaves args empty.
		String args = "";
		IProgram progObj = (IProgram)obj;
		Object progIntf = ((IProgramPluginBase)progObj).getProgramInterface();
		switch (((IProgramPluginBase)progObj).getProgramType()) {
			case 1 :
				args = ((IBinaryProgram)progIntf).getArgs();
				break;
			case 2 :
				args = ((IJavaProgram)progIntf).getArgs();
				break;
			case 3 :
				args = ((IScriptProgram)progIntf).getArgs();
				break;
		}
		form.setArgs(args);
	}
}

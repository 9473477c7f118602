package com.dranetor.ePortfolio.plugin.crystalenterprise.objectpackage;

import com.dranetor.ePortfolio.appconfig.DesktopPluginUtils;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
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
import java.util.ResourceBundle;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This is the action class which applies scheduling info in the calling
 * scheduleForm to the object whose ID is also contained in it.  We show
 * the user an appropriate JSP page afterwards.
 */

public class ObjectPackageSubmitScheduleAction extends BasicScheduleAction
{
	/**
	 * The main entry point of the Action
	 *
     * @param mapping The Struts ActionMapping
	 * @param form ActionForm for the scheduling.  Any parameters for the object
	 *			and the scheduling info contained in it.
     * @param request The usual Servlet request
     * @param response The usual Servlet response
     *
     * @return The forward to go to, or null when a page was included
	 *
	 * @exception IOException
     * @exception ServletException
	 * @exception SDKException
	 */
	protected ActionForward autoWrapExceptionPerform(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
					throws IOException, ServletException, SDKException
	{

		// The session is the only one we have.
		CrystalIdentity ident = (CrystalIdentity)request.getSession().getAttribute("CE_Session");

		// if we don't have the login information
		if (ident == null)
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
		// what we are looking for.
		ISchedulingInfo schedInformation = null;
		//This is the name of the JSP file we want to return to display the scheduling options
        String resultPage = "display";

		// scheduling has to be enabled on the system
		IProperty property = ident.getSession().getSystemInfoProperties().getProperty("SI_ENABLE_SCHEDULE");
		if (null == property || ((Boolean) property.getValue()).booleanValue() == false)
		{
			WebUtils.gotoNoAccessPage(request, response);
			return null;
		}

		ObjectPackageScheduleForm pForm = (ObjectPackageScheduleForm) form;

		String afterTab = pForm.getTab();
		String requestParam = request.getParameter("cmd");

		// If we just picked a final destination
		if ("destination".equals(afterTab))
		{
			setDestination(pForm);
		}


		// We pick save and we should submit
        if ("schedule".equals(requestParam))
        {
			IInfoObjects objs = pForm.getObj();
			IInfoObject obj = (IInfoObject) objs.get(0);
			schedInformation = obj.getSchedulingInfo();

			// now restore known things that are the same across all
			// objects
			super.setRuntime(request, (BasicScheduleForm)pForm, schedInformation);

			if (null != pForm.getDestinationPlugins())
			{
				super.setFinalDestination(pForm, schedInformation, ident);
			}
			super.setServerGroup(form, schedInformation);
			super.setEvents(form, schedInformation);

			// give the object a name that is user generated
			obj.setTitle(pForm.getInstanceTitle());

			// before we submit, we want to get the components and merge
			// them in with this schedule.
			IInfoObjects compList = pForm.getComponentList();
			if (compList != null)
			{
				objs.merge(compList);
			}

            ident.getInfoStore().schedule(objs);
			request.getSession().setAttribute("componentlist" + pForm.getId(), null);

			pForm.clearForm();
			// and we want to display the the history page.
			resultPage = "history";
			return new ActionForward(mapping.findForward(resultPage).getPath() + "?" + "objId" + "="
									+ Integer.toString(obj.getID()), true);
        }
		// A component was picked for editing; we switch to the schedule page of the component
		else if ("modcomponent".equals(requestParam))
		{

            int compid = pForm.getCompId();
			IInfoObjects compList = pForm.getComponentList();
			IInfoObject component = null;
			int i = 0;

            for(i = 0; i < compList.size(); i++)
            {
				component = (IInfoObject) compList.get(i);
				if (component.getID() == compid)
				{
					break;
				}
			}
			if (i == compList.size())
			{
				throw new SDKException.InvalidObjectID(compid);
			}

			String urlLink = DesktopPluginUtils.GetComponentResource(
												this.getServlet().getServletContext(),
												component.getProgID(),
												"schedule");

			// If for some reason it couldn't resolve the module, now we just don't deal with it.
			if (urlLink != null)
			{
				// need to pass the objId all over
				urlLink += "?" + "objId" + "=" + compid + "&" + "packageId" + "=" + pForm.getId();

				request.setAttribute("backURL", mapping.getPath()
										+ ".do?" + "cmd" + "=" + "setcomponent" + "&"
										+ "compId" + "=" + compid + "&" + "objId" + "="
										+ pForm.getId());

				// keep the component list in the session until we come back
				request.getSession().setAttribute("componentlist"
													+ pForm.getId(),
													compList);

				return new ActionForward(urlLink, false);
			}
		}
		// we've gotten the setcomponent, this is for people after using the components calendar
        else if ("setcomponent".equals(requestParam))
		{
			pForm.setComponentList((IInfoObjects) request.getSession().getAttribute("componentlist" + pForm.getId()));
			pForm.setComponentsExpanded(true);
		}

        // otherwise, let's go back to the display page

        RequestDispatcher reqDispatcher = request.getRequestDispatcher((mapping.findForward(resultPage).getPath()));
        reqDispatcher.include(request, response);
        return null;
	}
}

/*
 * Opens the user's dashboard object in the workspace, falling back to the dashboard creation page
 * when none can be used. It loads the dashboard plugin configuration of the ePortfolio
 * application, then tries the id in the mdb preference and, if that yields nothing, the id in
 * dmdbid, each through getDashboard. For a found dashboard the plugin helper filters the
 * configured actions and the URL of a view action, with objId appended, is sent as a client
 * script. With no dashboard, or no view action left after the check, the first create action is
 * returned as a redirect forward.
 */
package com.dranetor.ePortfolio.framework.listing;

import com.torvevia.sdk.plugin.desktop.myinfoview.IMyInfoView;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.ePortfolio.appconfig.AbstractPluginHelper;
import com.dranetor.ePortfolio.appconfig.ActionBean;
import com.dranetor.ePortfolio.appconfig.IAction;
import com.dranetor.ePortfolio.appconfig.IDesktopPluginConfig;
import com.dranetor.ePortfolio.appconfig.IDesktopPluginHelper;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.webapp.exception.WebException;
import com.dranetor.webapp.framework.AppMgrFactory;
import com.dranetor.webapp.framework.IApplication;
import com.dranetor.webapp.framework.IApplicationMgr;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Shows the user's dashboard in the workspace, or the dashboard creation
 * page if no valid dashboard is found.
 */

public class MyDashboardAction extends IdentityAwareAction
{
    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException, SDKException 
    {
        final CrystalIdentity ident = (CrystalIdentity)request.getSession().getAttribute("CE_Session");
        SchemaBean schema = (SchemaBean)request.getSession().getAttribute("schema");
        // A schema built from cookies is not stored in the session, so each such request rebuilds
        // it.
        if (schema == null) { schema = new SchemaBean(); schema.setPrefsFromCookie(request); }

        // Get the My Dashboard desktop plugin
        
        IDesktopPluginConfig pluginConfig;
        
        // A WebException while loading the application or its plugin configuration is rethrown as
        // an unexpected SDK error, so callers only see SDKException.
        try
        {
            // Get the application and the desktop plugin config
            final IApplicationMgr mgr = AppMgrFactory.getApplicationMgr();
            final IApplication application = mgr.getApplication("ePortfolio");
            pluginConfig = (IDesktopPluginConfig) application.getPluginConfiguration("CrystalEnterprise.MyInfoView");
        }
        catch (WebException e)
        {
            throw new SDKException.Unexpected(e); 
        }
        
        IDesktopPluginHelper pluginHelper = pluginConfig.getPluginHelper();
        // Without a configured helper, an anonymous AbstractPluginHelper with no overrides is
        // used, so checkActions runs with the base class behaviour.
        if (null == pluginHelper)
        {
            pluginHelper = new AbstractPluginHelper()
            {
                /* default plugin helper */
            };
        }

        IMyInfoView dashboard = null;
        
        // Make sure My Dashboard ID is valid
        String dashboardIdStr = schema.getPref("mdb","0");
        // mdb defaults to "0", and a non-numeric value leaves -1; neither is positive, so no
        // lookup is made. For example, "abc" gives -1 and the default id is tried next.
        int storedDashboardId = -1;
        try { storedDashboardId = Integer.parseInt(dashboardIdStr); } catch (NumberFormatException e) { }
        if (storedDashboardId > 0)
        { dashboard = getDashboard(storedDashboardId, ident.getInfoStore()); }
        
        if (null == dashboard)
        {
            // Check the default dashboard ID, if set.
            String defaultMyDashboardIdStr = schema.getPref("dmdbid");
            // dmdbid is read only when the first lookup found nothing; a non-numeric value is
            // ignored and dashboard stays null, and its id is looked up without a positive check.
            if (null != defaultMyDashboardIdStr)
            {
                try
                {
                    storedDashboardId = Integer.parseInt(defaultMyDashboardIdStr);
                    dashboard = getDashboard(storedDashboardId, ident.getInfoStore());
                }
                catch (NumberFormatException e) { }
            }
        }
        
        if (null != dashboard)
        {
            // The dashboard is passed to checkActions so the helper can filter the actions against
            // this object.
            final ActionBean[] checkedActions = pluginHelper.checkActions(pluginConfig.getActions(),
                    ident.getSession(),
                    ident.getInfoStore(),
                    dashboard);
            
            // The array is scanned from the end, so if several actions are named view in any case,
            // the last one is used.
            for (int i=checkedActions.length-1; i>=0; i--)
            {
                final ActionBean curAction = (ActionBean)checkedActions[i];
                if ("view".equalsIgnoreCase(curAction.getName()))
                {
                    // We found the view action
                    String url = WebUtils.getContextPath(request);
                    url += curAction.getPath();
                    
                    // objId is joined with & when the action path already has a query string, else
                    // with ?; context /app, path /view.do?x=1 and id 42 give
                    // /app/view.do?x=1&objId=42.
                    if (curAction.getPath().indexOf("?") >= 0)
                    {
                        url += "&";
                    }
                    else
                    {
                        url += "?";
                    }
                    url += "objId" + "=" + ((IInfoObject) dashboard).getID();
                    
                    // In Gecko browsers the page records the id through window.opener and replaces
                    // its own location; otherwise it calls setLastActionId and showInWorkspace in
                    // the current page.
                    String script = "if (BROWSER_GECKO) { " +
                                    "window.opener.setLastActionId(" + ((IInfoObject) dashboard).getID() + "); " +
                                    "location.replace('" + url + "');" +
                                    "} else { " +
                                    "setLastActionId(" + ((IInfoObject) dashboard).getID() + "); " +
                                    "showInWorkspace('" + url + "', true);" +
                                    "}";
                    
                    WebUtils.redirectToClientScript(script, request, response);
                    return null;
                }
            }
        }

        // No usable dashboard was found; go to the creation page instead.
        final IAction[] createActions = pluginConfig.getCreateActions();
        // The first create action is used, so the plugin config must define at least one or the
        // index throws; the path is prefixed with ../.., myDashboard=true is appended with &, and
        // the forward is a redirect.
        return new ActionForward("../.." + createActions[0].getPath() + "&" + "myDashboard" + "=true", true);
    }
    
    /**
     * Returns the dashboard with the given ID, or null if the object
     * cannot be read or is not a dashboard.
     */
    protected IMyInfoView getDashboard(int objId, IInfoStore iStore)
    {
        try
        {
            // Only SI_ID is fetched, so whether the object is a dashboard depends on the class of
            // the object returned.
            IInfoObject obj = TraversalLogic.getInstance().getInfoObject(iStore, objId, "SI_ID");
            if (null == obj || !(obj instanceof IMyInfoView))
            {
                return null;
            }
            return (IMyInfoView)obj;
        }
        catch (SDKException e)
        {
           // Any SDK error counts as no dashboard, letting the caller move on to the next id or to
           // the creation page.
           return null;
        }
    }    
    

}

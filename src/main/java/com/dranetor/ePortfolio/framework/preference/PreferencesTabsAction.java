package com.dranetor.ePortfolio.framework.preference;

import com.dranetor.client.logic.AdministrationLogic;
import com.dranetor.ePortfolio.appconfig.IDesktopPluginConfig;
import com.dranetor.ePortfolio.framework.common.AFUserInfo;
import com.dranetor.ePortfolio.framework.common.CEClientConstants;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.pluginmgr.IPluginMgr;
import com.dranetor.webapp.exception.WebException;
import com.dranetor.webapp.framework.AppMgrFactory;
import com.dranetor.webapp.framework.IApplication;
import com.dranetor.webapp.framework.IApplicationMgr;
import com.dranetor.webapp.framework.IPluginConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action which sets up the tabs for the user's preferences.
 * 
 * This class uses the bean named PreferencesTab .
 */
public class PreferencesTabsAction extends IdentityAwareAction {
    /**
     * Build the list of tabs to show and store it in an Arraylist to add to the
     * request.
     * 
     * @param mapping       - Parameter of type <code>ActionMapping</code> which contains the mapping for this
     *                      request to make this action retrieve the appropriate information.
     *                      
     * @param request       - Parameter of type <code>HttpServletRequest</code> through which the preferences tabs information will be retrieved
     *                      
     * @param form          - Parameter of type <code>ActionForm</code> which contains the preferences form.
     *                      
     * @param response      - Parameter of type <code>HttpServletResponse</code> which contains the response for the jsp.
     *                      
     * @return null; the preferences page is included directly into the response.
     * @exception IOException
     * @exception ServletException
     * @exception SDKException If an error occurs within Crystal Enterprise's SDK
     */
    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException, SDKException {

        // The session must already hold the identity under CE_Session, because ident is
        // dereferenced below without a null check.
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");
        List tabList = new ArrayList();

        Locale locale = UserSettings.getLocale(request, ident);
        ResourceBundle bundle = ResourceBundle.getBundle("com.dranetor.ePortfolio.ApplicationResources", locale);

        // All tabs need an pluginId, descspritionID and a URL
        tabList.add(new PreferencesTab("general", bundle.getString("preferences.tab.general"), "/InfoView/preference/get.do"));

        String configPrefDesc = getServlet().getServletContext().getInitParameter( "config.preferences.desc" );
        String configPrefUrl = getServlet().getServletContext().getInitParameter( "config.preferences.url" );
        // The configured tab is added only when both init parameters are non-empty. Its
        // description doubles as its id, and its URL gets the preferences string appended.
        if ( (null != configPrefDesc) && !"".equals(configPrefDesc) && (null != configPrefUrl) && !"".equals(configPrefUrl) ) {
            boolean appendPreferencesString = true;
            tabList.add( 
                    new PreferencesTab( configPrefDesc, configPrefDesc, configPrefUrl, appendPreferencesString ) );
        }
        
        // Next, add the dynamically added plugins:
        IPluginMgr pluginMgr = ident.getSession().getPluginManager();
        // A WebException ends the plugin loop. Tabs added before it are kept and the fixed tabs
        // below are still added.
        try {
            ServletContext context = getServlet().getServletContext();
            // Looked up once and then cached in the servlet context for later requests.
            IApplication application = (IApplication) context.getAttribute("CE_ePortfolio_Application");
            if (application == null) {
                IApplicationMgr mgr = AppMgrFactory.getApplicationMgr();
                application = mgr.getApplication("ePortfolio");
                context.setAttribute("CE_ePortfolio_Application", application);
            }
            Collection plugins = application.getPluginConfigurations();
            Iterator iterator = plugins.iterator();
            while (iterator.hasNext()) {
                IDesktopPluginConfig config = (IDesktopPluginConfig) iterator.next();
                String path = null;
                // Product id is 0 by default, 1 for a CR Server and 2 for Cassini. The Cassini
                // check runs second, so it wins when both are true.
                int productId = 0;
                if (AdministrationLogic.getInstance().IsCRServer(ident.getSession())) {
                    productId = 1;
                }
                if (AdministrationLogic.getInstance().IsCassini(ident.getSession())) {
                    productId = 2;
                }
                // A plugin gets a tab only when it has a helper that accepts this product id.
                // Otherwise path stays null and the plugin is skipped.
                if (null != config.getPluginHelper() && config.getPluginHelper().checkPreferences(productId)) {
                    path = config.getPreference();
                }
                if (path != null) {
                    String progId = ((IPluginConfiguration) config).getProgID();
                    // must check to see if plugin was installed
                    try {
                        // Called only as an installed check. An SDKException means the plugin is
                        // absent, so no tab is added for it.
                        pluginMgr.getPluginInfo(progId);
                    } catch (SDKException e) {
                        continue;
                    }
                    // The title comes from the plugin's own resource bundle, not the application
                    // bundle.
                    String title = ResourceBundle.getBundle(((IPluginConfiguration) config).getResource(), locale).getString(((IPluginConfiguration) config).getDescriptionID());
                    tabList.add(new PreferencesTab(((IPluginConfiguration) config).getProgID(), title, path));
                }
            }
        } catch (WebException e) {
            //Don't add those pages, continue with the other tabs.
        }

        if ( CEClientConstants.isAFInstalled(getServlet().getServletContext(), ident.getSession()) ) {
            // add the Application Foundation tab if the user may access its preferences
            HttpSession sess = request.getSession();
            // AFUserInfo is built once per session and then reused from the afInfo attribute.
            AFUserInfo info = (AFUserInfo) sess.getAttribute("afInfo");
            if (null==info){
                info = new AFUserInfo();
                info.initialize( ident);
                sess.setAttribute("afInfo", info);
            }
            if ( info.isAllowedAccessPreference() ){
                tabList.add(new PreferencesTab("ApplicationFoundation", bundle.getString("preferences.af"), "/InfoView/CrystalEnterprise_AF/getPreferences.do"));
            }
        }

        // The password tab needs both the change-password right and Enterprise authentication.
        if (ident.getRights().isUserMayChangePassword() && "secEnterprise".equals(ident.getSession().getUserInfo().getAuthenMethod())) {
            tabList.add(new PreferencesTab("password", bundle.getString("preferences.tab.password"), "/InfoView/chgPwd/redirect.do?chgPwd=true&prefsPage=true", false));
        }
        // About is always added and always comes last.
        tabList.add(new PreferencesTab("about", bundle.getString("preferences.tab.about"), "/InfoView/preference/about.jsp", false));
        request.setAttribute("tabs", tabList);

        StringBuffer prefsForward = new StringBuffer();
        // The mapping must define a forward whose name equals its parameter, otherwise findForward
        // returns null here.
        prefsForward.append(mapping.findForward(mapping.getParameter()).getPath());
        prefsForward.append("?tab=");
        //Append the tab to forward to the pagemitter with, default = "general":
        String tab = request.getParameter("tab");
        // The tab parameter is appended as given. Without it the general tab opens.
        if (tab != null) {
            prefsForward.append(tab);
        } else {
            prefsForward.append("general");
        }

        RequestDispatcher dispatcher = request.getRequestDispatcher(prefsForward.toString());
        // The page is included into this response, so null is returned and Struts performs no
        // forward of its own.
        dispatcher.include(request, response);
        return null;
    }
}

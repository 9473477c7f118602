package com.dranetor.ePortfolio.appconfig;

import com.dranetor.webapp.exception.WebException;
import com.dranetor.webapp.framework.AppMgrFactory;
import com.dranetor.webapp.framework.IApplication;

import java.util.HashMap;

import javax.servlet.ServletContext;

/**
 * <code>DesktopPluginUtils</code> is used to retrieve the resources of an IDesktopPluginConfig and caches them
 * locally.
 * 
 */
public final class DesktopPluginUtils
{
    /**
     * <code>GetComponentResource</code> returns the resource withing the given PluginConfig's resources object
     * 
     * @param ctx
     *            ServletContext (we need the context to get an IApplication Reference)
     * @param progID
     *            String (the string in the webApp which refers to the component)
     * @param infoKey
     *            String (the string representing the information we need)
     * @return String (the resource text associated with the ComponentAction's infokey) The component resources are
     *         cached locally.
     */
    public static synchronized String GetComponentResource(ServletContext ctx, String progID, String infoKey)
    {
        // progID itself is the marker that the component was filled. A WebException before the
        // marker is stored leaves progID unmarked, so the lookup is retried. Keys join progID and
        // infoKey with no separator, and an unknown key returns null.
        if (!m_component_info_map.containsKey(progID))
            fillComponentInfo(ctx, progID);

        return (String)m_component_info_map.get(progID + infoKey);
    }

    /**
     * <p>fillComponentInfo checks the ctx for an IApplication reference. If one is for some reason not found, it creates
     * one.</p>
     */
    protected static synchronized void fillComponentInfo(ServletContext ctx, String progID)
    {

        try
        {
            IApplication app = (IApplication)ctx.getAttribute("CE_ePortfolio_Application");
            if (app == null)
            {
                app = AppMgrFactory.getApplicationMgr().getApplication("ePortfolio");
                
                ctx.setAttribute("CE_ePortfolio_Application", app);
            }

            final IDesktopPluginConfig plugin_config = (IDesktopPluginConfig)app.getPluginConfiguration(progID);
            // The marker goes in after the plugin lookup, so a failed lookup is retried.
            m_component_info_map.put(progID, "placeholder");

            if (plugin_config != null)
            {
                m_component_info_map.put(progID + ICONKEY, plugin_config.getIconKey());

                final IAction[] actions = plugin_config.getComponentActions();
                if (actions != null)
                {
                    for (int i = 0; i < actions.length; i++)
                    {
                        final IAction a = actions[i];
                        m_component_info_map.put(progID + a.getName(), a.getPath());
                        // Window properties are stored under progID + name + ".windowProps".
                        if (a.getWindowProps() != null)
                            m_component_info_map.put(progID + a.getName() + ".windowProps", a.getWindowProps());

                    }
                }
            }

        }
        catch (WebException e)
        {
            // A failed lookup leaves the component resources unresolved.
        }

    }

    /**
     * Shared by every caller of this class and never cleared, so entries persist once filled.
     */
    private static HashMap m_component_info_map = new HashMap();

    /**
     * <code>ICONKEY</code> the key to the icon embedded in the ePortfolio.Resources file.
     */
    public static final String ICONKEY = "icon";

}

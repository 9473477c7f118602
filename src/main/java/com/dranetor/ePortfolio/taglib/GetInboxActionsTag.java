/*
 * JSP tag that works like the general actions tag but reads the plugin's inbox actions instead of
 * its normal actions. It finds a plugin configuration wrapper under the config name, runs the
 * inbox actions through the plugin helper's checkActions with the session identity and target
 * object, and stores the result as a List under var in the given scope. The helper is cached in
 * request scope, so it is fetched from the plugin once per request rather than once per session.
 * An empty list is stored when the wrapper or its config is missing.
 */
package com.dranetor.ePortfolio.taglib;

import com.dranetor.ePortfolio.appconfig.AbstractPluginHelper;
import com.dranetor.ePortfolio.appconfig.IAction;
import com.dranetor.ePortfolio.appconfig.IDesktopPluginConfig;
import com.dranetor.ePortfolio.appconfig.IDesktopPluginHelper;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.sdk.ceTaglib.plugin.PluginConfigurationWrapper;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.webapp.framework.IPluginConfiguration;
import com.dranetor.webapp.util.html.RequestUtils;

import java.util.ArrayList;
import java.util.Arrays;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.log4j.Logger;

public class GetInboxActionsTag extends TagSupport
{
    private static final Logger LOG = Logger.getLogger(GetInboxActionsTag.class);
    /**
     * Static fallback used when the plugin supplies no helper; as an anonymous
     * AbstractPluginHelper with no overrides, it keeps the inherited checks.
     */
    private static final IDesktopPluginHelper s_defaultHelper = new AbstractPluginHelper()
    {
    };

    public GetInboxActionsTag()
    {
        super();
        // Sets every attribute to null; release repeats this so a pooled instance starts clean on
        // reuse.
        init();
    }
    
    private void init()
    {
        m_var = null;
        m_scope = null;
        m_config = null;
    }

    /* (non-Javadoc)
     * @see javax.servlet.jsp.tagext.Tag#doStartTag()
     */
    public int doStartTag() throws JspException
    {
        try
        {
            //get the plugin configuration wrapper bean from the scope 
            PluginConfigurationWrapper pi = (PluginConfigurationWrapper) pageContext.findAttribute(this.getConfig());
            // With no wrapper under the config name, the else branch still sets var to an empty
            // list, so the page never finds it unset.
            if (pi != null)
            {
                // get the plugin config
                IDesktopPluginConfig dpc = (IDesktopPluginConfig) pi.getPluginConfig();
                if (dpc != null)
                {
                    // get the inbox actions
                    IAction[] acts = dpc.getInboxActions();
                    
                    // get the crystal identity
                    CrystalIdentity ident = (CrystalIdentity) pageContext.getAttribute("CE_Session", PageContext.SESSION_SCOPE);
                    // assertLog writes a log entry when the condition is false but does not stop
                    // execution.
                    LOG.assertLog(ident != null, "ident shouldn't be null");

                    // get the object from the plugin wrapper
                    IInfoObject obj = pi.getTarget();
                    LOG.assertLog(obj != null, "obj shouldn't be null");

                    // get the plugin helper from the plugin
                    // Note that we're going to store the helper in the request so we only have to create it once per request.
                    String key = "GetInboxActionsTag_" + ((IPluginConfiguration) dpc).getProgID();
                    // The key prefix differs from the general actions tag's prefix, so the two
                    // tags' cached helpers never collide; with request scope, each new request
                    // looks the helper up again.
                    IDesktopPluginHelper helper = (IDesktopPluginHelper) pageContext.getAttribute(key, PageContext.REQUEST_SCOPE );
                    if ( helper == null )
                    {
                        helper = dpc.getPluginHelper();
                        pageContext.setAttribute(key, helper, PageContext.REQUEST_SCOPE );
                    }
                    
                    // The fallback is applied after caching and is never itself stored.
                    if (helper == null)
                        helper = s_defaultHelper;
                    
                    // The array from checkActions is wrapped by Arrays.asList into a fixed-size
                    // List view.
                    RequestUtils.setAttribute(pageContext, this.getVar(), Arrays.asList(helper.checkActions(acts, ident.getSession(), ident.getInfoStore(), obj)), this.getScope());
                }
                else
                {
                    LOG.warn("doStartTag(): plugin config is null!");
                    RequestUtils.setAttribute(pageContext, this.getVar(), new ArrayList(), this.getScope());
                }
            }
            else
            {
                LOG.warn("doStartTag(): plugin config is null!");
                RequestUtils.setAttribute(pageContext, this.getVar(), new ArrayList(), this.getScope());
            }
            // Body content is evaluated whichever branch ran.
            return EVAL_BODY_INCLUDE;
        }
        catch (SDKException e)
        {
            // SDKException from the plugin calls is rethrown as a JspException; other exceptions
            // are not caught.
            throw new JspException(e);
        }
    }
    
    /* (non-Javadoc)
     * @see javax.servlet.jsp.tagext.Tag#release()
     */
    public void release()
    {
        super.release();
        // Resets the tag's attributes after the TagSupport state is released.
        init();
    }

    /*
     * Tag property related code
     */
    // inbox action modifier - var
    private String m_var;
    /**
     * Attribute name that receives the checked inbox action list.
     */
    public String getVar()
    {
        return m_var;
    }
    public void setVar(String value)
    {
        this.m_var = value;
    }
    
    // inbox action modifier - scope
    private String m_scope;
    /**
     * Scope in which RequestUtils.setAttribute places the list.
     */
    public String getScope()
    {
        return m_scope;
    }
    public void setScope(String scope)
    {
        this.m_scope = scope;
    }

    // inbox action modifier - config
    private String m_config;
    /**
     * Name passed to findAttribute to locate the PluginConfigurationWrapper in any scope.
     */
    public String getConfig()
    {
        return m_config;
    }   
    public void setConfig(String config)
    {
        this.m_config = config;
    }   
}

/*
 * JSP tag that finds a plugin configuration wrapper under the name held in config and takes the
 * plugin's actions from its desktop config. It passes them to the plugin helper's checkActions
 * together with the session identity and the wrapper's target object. The result is stored as a
 * List under the name in var, in the given scope. The helper is cached in the session per plugin
 * ProgID, and the shared default helper stands in when the plugin has none. When the wrapper or
 * its config is missing, an empty list is stored instead, so the page always finds a list under
 * var.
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

public class GetActionsTag extends TagSupport
{
    private static final Logger LOG = Logger.getLogger(GetActionsTag.class);
    
    /**
     * Fallback helper, an anonymous subclass that overrides nothing and so keeps
     * AbstractPluginHelper's inherited behaviour; it is static and shared by every tag instance.
     */
    private static final IDesktopPluginHelper s_defaultHelper = new AbstractPluginHelper()
    {
    };

    public GetActionsTag()
    {
        super();
        // Starts every attribute at null; release calls init again so a reused tag instance does
        // not carry values from its last use.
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
            // findAttribute searches the page, request, session and application scopes in that
            // order, so the wrapper may live in any of them.
            if (pi != null)
            {
                // get the plugin config
                IDesktopPluginConfig dpc = (IDesktopPluginConfig) pi.getPluginConfig();
                if (dpc != null)
                {
                    // get the actions
                    IAction[] acts = dpc.getActions();
                    
                    // get the crystal identity
                    CrystalIdentity ident = (CrystalIdentity) pageContext.getAttribute("CE_Session", PageContext.SESSION_SCOPE);
                    // assertLog only logs when the condition is false; it does not throw, so
                    // processing goes on.
                    LOG.assertLog(ident != null, "ident shouldn't be null");

                    // get the object from the plugin wrapper
                    IInfoObject obj = pi.getTarget();
                    LOG.assertLog(obj != null, "obj shouldn't be null");

                    // get the plugin helper from the plugin
                    // Note that we're going to store the helper in the session so we only have to create it once.
                    String key = "GetActionsTag_" + ((IPluginConfiguration) dpc).getProgID();
                    // Keying by ProgID gives each plugin type its own cached helper for the user's
                    // whole session, so getPluginHelper runs once per session for each plugin.
                    IDesktopPluginHelper helper = (IDesktopPluginHelper) pageContext.getAttribute(key, PageContext.SESSION_SCOPE);
                    if ( helper == null )
                    {
                        helper = dpc.getPluginHelper();
                        pageContext.setAttribute(key, helper, PageContext.SESSION_SCOPE );
                    }
                    
                    // The default helper is substituted only after the cache step, so it is never
                    // stored under the key.
                    if (helper == null)
                        helper = s_defaultHelper;
                    
                    // Arrays.asList wraps the array from checkActions as a fixed-size List, so var
                    // holds a List here just as in the empty-list branches.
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
            // The body is included in every successful case, even when an empty list was stored.
            return EVAL_BODY_INCLUDE;
        }
        catch (SDKException e)
        {
            // Only SDKException is wrapped as a JspException; runtime exceptions pass through
            // unchanged.
            throw new JspException(e);
        }
    }
    
    /* (non-Javadoc)
     * @see javax.servlet.jsp.tagext.Tag#release()
     */
    public void release()
    {
        // Clears the TagSupport state before the tag's own attributes are reset.
        super.release();
        init();
    }

    /*
     * Tag property related code
     */
    // action modifier - var
    private String m_var;
    /**
     * Name under which doStartTag stores the action list.
     */
    public String getVar()
    {
        return m_var;
    }
    public void setVar(String value)
    {
        this.m_var = value;
    }
    
    // action modifier - scope
    private String m_scope;
    /**
     * Scope name handed to RequestUtils.setAttribute with the list.
     */
    public String getScope()
    {
        return m_scope;
    }
    public void setScope(String scope)
    {
        this.m_scope = scope;
    }

    // action modifier - config
    private String m_config;
    /**
     * Attribute name looked up with findAttribute to find the PluginConfigurationWrapper.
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

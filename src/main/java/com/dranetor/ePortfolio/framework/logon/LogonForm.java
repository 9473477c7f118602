package com.dranetor.ePortfolio.framework.logon;

import com.dranetor.client.logic.AuthenticationLogic;
import com.dranetor.client.logic.IAuthenticationLogic;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.webapp.CEConstants;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Struts form bean for the login page.
 * <p>
 */
public class LogonForm extends ActionForm
{
    /**
     * Default CMS name.
     */
    public static final String DEFAULT_CMS = CEConstants.DEFAULT_APS;

    /**
     * Default authentication type.
     */
    public static final String DEFAULT_AUTHTYPE = "secEnterprise";

    /**
     * Name of CMS.
     */
    private String m_cms     = DEFAULT_CMS;

    /**
     * The user name.
     */
    private String m_username;

    /**
     * The password.
     */
    private String m_password;

    /**
     * The type of authentication.
     */
    private String m_authType = "secEnterprise";

    /**
     * A boolean that determines whether the cms can be seen.
     */
    private boolean m_cmsVisible = true;

    /**
     * A boolean that determines whether the authentication can be seen.
     */
    private boolean m_authenticationVisible = true;

    /**
     * A boolean that determines whether AF is installed or not.
     */
    private boolean m_afInstalled = false;

    /**
     * A HTTP parameter to store the referer url.
     */
    private String m_referer;

    /**
     * A HTTP parameter to store the referer form data.
     */
    private String m_refererFormData;

    /**
     * A HTTP parameter to store the query string.
     */
    private String m_qryStr;

    /**
     * A HTTP parameter to determine whether it was from logon page.
     */
    private String m_isFromLogonPage = "false";

    // docs inherited
    public ActionErrors validate(final ActionMapping mapping, final HttpServletRequest request)
    {
        m_cms = m_cms.trim();
        ActionErrors errors = super.validate(mapping, request);
        errors = (errors == null) ? new ActionErrors() : errors;
        return errors;
    }

    // docs inherited
    public void reset(final ActionMapping mapping, final HttpServletRequest request)
    {
        super.reset(mapping, request);
        setPassword(null);
        // check AF installed parameter
        boolean isAFInstalled = false;
        final String af = getServlet().getServletContext().getInitParameter("af.installed");
        isAFInstalled = (af != null && !af.equals("") && !af.equals("false"));
        setAfInstalled(isAFInstalled);

        // check the default CMS.
        String initCms = null;
        
        if (!isAFInstalled)
        {
            initCms = getServlet().getServletContext().getInitParameter("cms.default");
            if (initCms != null && initCms.length() > 0)
            {
                setCms(initCms);
            }
        }
        else
        {
        	// with AF installed, the cluster name comes from the server configuration if available
        	Class classHandle;
			try {
				classHandle = Class.forName("com.torvevia.serverconfig.BOServerConfig");
				Method methodHandle = classHandle.getMethod("getClusterName", null);
				initCms = (String) methodHandle.invoke(null, null);
				
				setCms(initCms);
				
			} catch (IllegalAccessException e) {
			
			} catch (NoSuchMethodException e) {
				
			} catch (ClassNotFoundException e) {
				
			} catch (InvocationTargetException e) {
				
			}
        	
        }

        final String initAuth = getServlet().getServletContext().getInitParameter(
                "authentication.default");
        if (initAuth != null && initAuth.length() > 0)
        {
            final IAuthenticationLogic authentication = AuthenticationLogic.getInstance();
            AuthenticationLogic.AuthType[] authTypes = new AuthenticationLogic.AuthType[0];
            try
            {
                authTypes = authentication.getAuthList();
            } catch (final SDKException ex)
            {
            }
            for (int i = 0; i < authTypes.length; i++)
            {
                if (authTypes[i].getProgId().equals(initAuth))
                {
                    setAuthType(initAuth);
                    break;
                }
            }
        }

        // check to see if should show cms
        final boolean showCms = !"false".equals(getServlet().getServletContext().getInitParameter("cms.visible"));
        final boolean showAuth = !"false".equals(getServlet().getServletContext().getInitParameter("authentication.visible"));
        setCmsVisible(showCms);
        setAuthenticationVisible(showAuth);

        setIsFromLogonPage("false");

    }

    /**
     * Returns the CMS name.
     * 
     * @return the CMS
     */
    public String getCms()
    {
        return m_cms;
    }

    /**
     * Sets the CMS name.
     * 
     * @param cms the cms name
     */
    public void setCms(final String cms)
    {
        m_cms = cms;
    }

    /**
     * Returns the username.
     * 
     * @return the username
     */
    public String getUsername()
    {
        return m_username;
    }

    /**
     * Sets the username.
     * 
     * @param p_username the user name
     */
    public void setUsername(final String p_username)
    {
        m_username = p_username;
    }

    /**
     * Returns the password.
     * 
     * @return the password
     */
    public String getPassword()
    {
        return m_password;
    }

    /**
     * Sets the password.
     * 
     * @param p_password the password
     */
    public void setPassword(final String p_password)
    {
        m_password = p_password;
    }

    /**
     * Returns the authType.
     * 
     * @return the authType
     */
    public String getAuthType()
    {
        return m_authType;
    }

    /**
     * Sets the authType.
     * 
     * @param p_authType the authType
     */
    public void setAuthType(final String p_authType)
    {
        m_authType = p_authType;
    }

    /**
     * @return m_cmsVisible Gets the cmsVisible.
     */
    public boolean isCmsVisible()
    {
        return m_cmsVisible;
    }

    /**
     * Sets the cmsVisible.
     * 
     * @param cmsVisible The cmsVisible to set
     */
    public void setCmsVisible(final boolean cmsVisible)
    {
        m_cmsVisible = cmsVisible;
    }

    /**
     * @return m_authenticationVisible Gets the authenticationVisible.
     */
    public boolean isAuthenticationVisible()
    {
        return m_authenticationVisible;
    }

    /**
     * Sets the authenticationVisible.
     * 
     * @param authenticationVisible The authenticationVisible to set
     */
    public void setAuthenticationVisible(final boolean authenticationVisible)
    {
        m_authenticationVisible = authenticationVisible;
    }

    /**
     * Gets the referer.
     * 
     * @return referer Returns the referer.
     */
    public String getReferer()
    {
        return m_referer;
    }

    /**
     * Sets the referer.
     * 
     * @param p_referer The referer to set.
     */
    public void setReferer(final String p_referer)
    {
        m_referer = p_referer;
    }

    /**
     * Gets the refererFormData.
     * 
     * @return refererFormData Returns the refererFormData.
     */
    public String getRefererFormData()
    {
        return m_refererFormData;
    }

    /**
     * Sets the refererFormData.
     * 
     * @param p_refererFormData The refererFormData to set.
     */
    public void setRefererFormData(final String p_refererFormData)
    {
        m_refererFormData = p_refererFormData;
    }

    /**
     * Sets the qryStr.
     * 
     * @param qryStr The qryStr to set
     */
    public void setQryStr(final String qryStr)
    {
        m_qryStr = qryStr;
    }

    /**
     * Gets the qryStr.
     * 
     * @return Returns the qryStr.
     */
    public String getQryStr()
    {
        return m_qryStr;
    }

    /**
     * Gets the isFromLogonPage.
     * 
     * @return Returns the isFromLogonPage.
     */
    public String getIsFromLogonPage()
    {
        return m_isFromLogonPage;
    }

    /**
     * Sets the isFromLogonPage.
     * 
     * @param isFromLogonPage The isFromLogonPage to set
     */
    public void setIsFromLogonPage(final String isFromLogonPage)
    {
        m_isFromLogonPage = isFromLogonPage;
    }
	
	/**
	 * Gets the afInstalled in Logon Form.
	 * @return Returns the afInstalled in Logon Form.
	 */
	public boolean isAfInstalled() {
		return m_afInstalled;
	}
	/**
	 * Sets the afInstalled in Logon Form.
	 * @param afInstalled The afInstalled to set
	 */
	public void setAfInstalled(boolean afInstalled) {
		m_afInstalled = afInstalled;
	}
}

package com.dranetor.ePortfolio.framework.logon;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Struts form bean for password change page.

 */
public class NewPasswordForm extends ActionForm
{
    /**
     * The old password.
     */
    private String m_oldPassword;

    /**
     * The new password.
     */
    private String m_newPassword;
    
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

    // docs inherited
    public ActionErrors validate(final ActionMapping mapping, final HttpServletRequest request)
    {
        ActionErrors errors = super.validate(mapping, request);
        errors = (errors == null) ? new ActionErrors() : errors;
        return errors;
    }

    /**
     * Sets the oldPassword.
     * 
     * @param oldPassword
     *            The oldPassword to set
     */
    public void setOldPassword(final String oldPassword)
    {
        m_oldPassword = oldPassword;
    }

    /**
     * Gets the oldPassword.
     * 
     * @return Returns the oldPassword.
     */
    public String getOldPassword()
    {
        return m_oldPassword;
    }
    
    /**
     * Sets the newPassword.
     * 
     * @param newPassword
     *            The newPassword to set
     */
    public void setNewPassword(final String newPassword)
    {
        m_newPassword = newPassword;
    }

    /**
     * Gets the newPassword.
     * 
     * @return Returns the newPassword.
     */
    public String getNewPassword()
    {
        return m_newPassword;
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
	 * Gets the referer.
	 * @return Returns the referer.
	 */
	public String getReferer() {
		return m_referer;
	}
	/**
	 * Sets the refererFormData.
	 * @param p_refererFormData The refererFormData to set.
	 */
	public void setRefererFormData(final String p_refererFormData) 
	{
		m_refererFormData = p_refererFormData;
	}
	/**
	 * Gets the refererFormData.
	 * @return Returns the refererFormData.
	 */
	public String getRefererFormData()
	{
		return m_refererFormData;
	}
	
    /**
     * Sets the qryStr.
     * 
     * @param qryStr The qryStr to set.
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
}

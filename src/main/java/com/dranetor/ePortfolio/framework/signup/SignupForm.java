/*
 * Struts form bean that carries the CMS name, full name, user name and password between the signup
 * page and SignupAction, plus a submit flag that tells the action whether to show the form or
 * create the account.
 */
package com.dranetor.ePortfolio.framework.signup;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Represents the signup form, a single pane with fields for user name, password, and full name.
 */

public class SignupForm extends ActionForm
{
	private String m_fullName;
    private String m_cms;
    private String m_userName;
    private String m_password;
    /**
     * Starts false, so a request that does not set it only shows the form; SignupAction clears it
     * after each read.
     */
    private boolean m_submitData = false;

    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request)
    {
		ActionErrors errors = super.validate(mapping, request);
		// Replaces a null result from the base class with an empty collection, so callers always
		// get an errors object; no field checks are added here.
		errors = (errors == null) ? new ActionErrors() : errors;
		return errors;
    }

    public String getCms()
    {
        return m_cms;
    }

    public void setCms(String cms)
    {
        m_cms = cms;
    }

    public void setFullName(String value)
    {
		m_fullName = value;
	}

    public String getFullName() 
    {
        return m_fullName;
    }

    public void setUserName(String value)
    {
		m_userName = value;
	}

    public String getUserName()
    {
        return m_userName;
    }

    public void setPassword(String value)
    {
		m_password = value;
	}

    public String getPassword()
    {
        return m_password;
    }

    public void setSubmitData(boolean submitData)
    {
        m_submitData = submitData;
    }

    public boolean getSubmitData()
    {
        return m_submitData;
    }
}

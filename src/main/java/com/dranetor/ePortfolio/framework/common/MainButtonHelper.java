/*
 * Decides, one button id at a time, whether a button is shown. The decision draws on servlet
 * context init parameters, on whether a logged-on identity exists in the "CE_Session" session
 * attribute, and on that identity's rights and system keycodes. Each branch returns its own
 * answer: checks that throw SDKException hide the button, and ids the method does not know are
 * shown.
 */
package com.dranetor.ePortfolio.framework.common;

import com.dranetor.client.logic.AdministrationLogic;
import com.dranetor.client.logic.IAdministrationLogic;
import com.dranetor.ePortfolio.framework.buttons.IButtonHelper;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.properties.IProperties;
import com.dranetor.sdk.properties.IProperty;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class MainButtonHelper implements IButtonHelper
{
    public boolean isButtonDisplayed(String buttonId, HttpServletRequest request)
    {
        ServletContext context = request.getSession().getServletContext();
        CrystalIdentity ident = (CrystalIdentity) request.getSession()
        .getAttribute("CE_Session");

        SchemaBean schema = (com.dranetor.ePortfolio.framework.common.SchemaBean) request.getSession().getAttribute("schema");
        if (schema == null) 

        {
            schema = new SchemaBean();
            schema.setPrefsFromCookie(request);
        }

        // Logged on means the session holds an identity that also has an enterprise session. Later
        // branches call ident methods only once this is true, except the categories and folders
        // branches, which check ident themselves.
        boolean isLoggedOn = null != ident && null != ident.getSession();
        
        if (buttonId.equals("logon"))
        {
            // new Boolean(String) is true only for "true" in any case, so a missing or misspelt
            // init parameter hides the button.
            return (new Boolean(context.getInitParameter("link.showlogon"))).booleanValue() && !isLoggedOn;
        }
        else if (buttonId.equals("exit"))
        {
            return false;
        }
        else if (buttonId.equals("organize"))
        {
        	try {
				return (new Boolean(context.getInitParameter("link.showorganize"))).booleanValue() && isLoggedOn && ident.getRights().isOrganizeAllowed();
			} catch (SDKException e) 
			{
				return false;
			}
        }
        else if (buttonId.equals("preferences"))
        {
        	try {
				// Preferences need all three: the user is logged on, holds the prefs right, and
				// the identity's own preference flag is set.
				return isLoggedOn && ident.getRights().isPrefsAllowed() && ident.isPreferencesShown();
			} catch (SDKException e) 
			{
				return false;
			}
        }
        else if (buttonId.equals("logoff"))
        {
            return isLoggedOn;            
        }
        else if (buttonId.equals("signup"))
        {
        	if ((new Boolean(context.getInitParameter("link.showsignup"))).booleanValue() && isLoggedOn)
        	{
        		try {
					IAdministrationLogic admin =  AdministrationLogic.getInstance();
					// With the config flag set and a user logged on, the answer comes from whether
					// that session may create users.
					return admin.canCreateUsers(ident.getSession(), ident.getInfoStore());
				} catch (SDKException e) {
					return false;
				}				
        	}
        	else
        		return false;
        }
        else if (buttonId.equals("newreport"))
          {
                if (!isLoggedOn) {
                    return false;
                }
                
				try {
					IProperties systemProperties = ident.getSession().getSystemInfoProperties();
        
					// first, we need a RAS keycode and an enable bv keycode
					IProperty property = systemProperties.getProperty(CePropertyID.SI_RAS_KEYCODE_PRESENT);
					boolean rasKeycode = property != null && ((Boolean) property.getValue()).booleanValue();
		    
		    
					property = systemProperties.getProperty(CePropertyID.SI_CAN_USE_METADATA);
					boolean bvKeycode = property != null && ((Boolean) property.getValue()).booleanValue();
		            
					property = systemProperties.getProperty(CePropertyID.SI_PRO_KEYCODE_PRESENT);
					boolean proKeycode = property != null && ((Boolean) property.getValue()).booleanValue();

					property = systemProperties.getProperty(CePropertyID.SI_PREMIUM_KEYCODE_PRESENT);
					boolean premKeycode = property != null && ((Boolean) property.getValue()).booleanValue();       
					// Needs the pro, RAS and metadata keycodes together, or the premium keycode
					// alone; a missing property counts as false. For example, pro and RAS without
					// metadata gives false, but adding premium gives true.
					return (proKeycode && rasKeycode && bvKeycode) || premKeycode; 
				} catch (Exception e) {
					// This broader catch also hides the button when a property value is not a
					// Boolean.
					return false;
				}
          }
        else if (buttonId.equals("password"))
        {
        	try {
				// Only users authenticated by secEnterprise get the change-password button.
				return (new Boolean(context.getInitParameter("link.showchangepassword"))).booleanValue() && isLoggedOn && "secEnterprise".equals(ident.getSession().getUserInfo().getAuthenMethod());
			} catch (SDKException e) {
				return false;
			}
        }
        else if (buttonId.equals("help"))
        {
            return (new Boolean(context.getInitParameter("link.showhelp"))).booleanValue();
        }
        else if (buttonId.equals("categories"))
        {
            // Categories and folders act as a toggle: whichever view is off gets the button. With
            // no identity, the categories button shows and the folders button does not.
            if (null != ident)
            	return !ident.isCategoriesOn();
            else
            	return true;
        }
        else if (buttonId.equals("folders"))
        {
            if (null != ident)
            	return ident.isCategoriesOn();
            else
            	return false;
        }
        else if (buttonId.equals("universe"))
        {
        	return isLoggedOn;
        }
        // Any id not matched above is shown.
        return true;
    }
}

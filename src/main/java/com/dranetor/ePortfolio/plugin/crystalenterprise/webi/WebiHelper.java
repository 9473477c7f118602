/*
 * Decides which Web Intelligence actions the desktop plugin offers for an object. specialCheck
 * combines the system licensing properties with three application custom rights. Those rights are
 * read through retrieveAppSecInfo and checkAppRight and cached in this instance's fields, so later
 * checks reuse them. The "viewlast" action targets the object's last successful instance, and the
 * view actions get a parentId parameter added.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.webi;

import com.dranetor.ePortfolio.appconfig.AbstractPluginHelper;
import com.dranetor.ePortfolio.appconfig.ActionBean;
import com.dranetor.ePortfolio.appconfig.IAction;
import com.dranetor.ePortfolio.appconfig.IDesktopPluginHelper;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.sdk.occa.infostore.ISecurityInfo;
import com.dranetor.sdk.properties.IProperty;

import java.util.Hashtable;
import java.util.Map;

public class WebiHelper extends AbstractPluginHelper implements IDesktopPluginHelper
{
	
	public final static String LICENSING_INTERACTIVE_REPORT = "SI_ENABLE_INTERACTIVE_REPORTING"; 
	public final static String LICENSING_PUBLISH_WEBI = "SI_ENABLE_WEBI";
	
	private final static String MODIFY = "modify";
	private final static String CREATE = "create";
	private final static String VIEW = "view";
	private final static String VIEWLAST = "viewlast";
	
	/**
	 * Cached on the first successful lookup; both fields stay null until a lookup succeeds, so a
	 * failure is retried on the next call.
	 */
	private ISecurityInfo appSecInfo = null;
	private Map rights = null;
	
	/**
	 * Returns true straight away once cached. Otherwise it queries the application objects and
	 * requires exactly one match; zero or several matches, or an SDKException, return false with
	 * nothing cached.
	 */
	protected boolean retrieveAppSecInfo(IEnterpriseSession session, IInfoStore iStore)
	{
		if(appSecInfo != null)
			return true;
		try 
		{
			if(iStore == null)
				iStore = (IInfoStore) session.getService("InfoStore");
			IInfoObjects appObjs = iStore.query("SELECT SI_ID, SI_KIND FROM CI_APPOBJECTS WHERE SI_PARENTID = 99 AND SI_PROGID = 'CrystalEnterprise.WebIntelligence'");
			if(appObjs.size() != 1)
				return false;
			IInfoObject app = (IInfoObject)appObjs.get(0);
			appSecInfo = app.getSecurityInfo();
		}
		catch (SDKException e)
		{
			return false;
		}
			
		return true;
	}
	
	protected boolean checkAppRight(IEnterpriseSession session, IInfoStore iStore, int rightId)
	{
		// An empty loaded map holds no rights, so every check returns false.
		if(rights != null && 0 == rights.size())
			return false;
		if(rights == null)
		{
			// The map is filled locally and cached only after the rights check succeeds, so a
			// failed retrieval or rights check is tried again on a later call.
			Map newRights = new Hashtable();
			if(!retrieveAppSecInfo(session, iStore))
				return false;
			
			// All three rights are checked in one call; the kinds array must stay the same length
			// as the IDs.
			int [] rightIDs = {32, 11, 14};
			String[] kindWebi = {"WebIntelligence", "WebIntelligence", "WebIntelligence"};
			boolean[] boolRights= null;
			try
			{
				// The returned flags are index-aligned with rightIDs, and each one is stored under
				// its boxed ID.
				boolRights = appSecInfo.checkCustomRights(rightIDs, kindWebi, false);
				for(int i = 0; i < boolRights.length; i++)
				{
					newRights.put(new Integer(rightIDs[i]), new Boolean(boolRights[i]));
				}
				rights = newRights;
			}
			catch (SDKException e)
			{
				return false;
				
			}
		}
	
		return ((Boolean) rights.get(new Integer(rightId))).booleanValue();
	}
	
	protected boolean specialCheck(IAction action, IEnterpriseSession session, IInfoStore iStore, IInfoObject object)
	{
		if(CREATE.equals(action.getName()))
		{
			// The && and || operators short-circuit, so when a licensing property fails, the
			// rights are never queried. Create also needs right 14, which modify does not.
			return checkSystemProperty(session, WebiHelper.LICENSING_PUBLISH_WEBI)&& checkSystemProperty(session, WebiHelper.LICENSING_INTERACTIVE_REPORT) &&
				   (checkAppRight(session, iStore, 32) || checkAppRight(session, iStore, 11)) &&
				    checkAppRight(session, iStore, 14);
		}
		else if(MODIFY.equals(action.getName()))
		{
			return checkSystemProperty(session, WebiHelper.LICENSING_INTERACTIVE_REPORT) && 
				   (checkAppRight(session, iStore, 32) || checkAppRight(session, iStore, 11));
		}
		else if(VIEWLAST.equals(action.getName()))
		{
			// "viewlast" is offered only when the object has a last successful instance property.
			return object.properties().getProperty(CePropertyID.SI_LAST_SUCCESSFUL_INSTANCE_ID) != null;
		}
	
		return super.specialCheck(action, session, iStore, object);
	}
	
	
	protected int getTargetID(IAction action, IEnterpriseSession session, IInfoObject object)
	{
		// The name is compared here without case, unlike in specialCheck; without the property,
		// the superclass picks the target.
		if (VIEWLAST.equalsIgnoreCase(action.getName())) 
		{
			IProperty prop = object.properties().getProperty(CePropertyID.SI_LAST_SUCCESSFUL_INSTANCE_ID);
			if (prop != null) 
			{
				return ((Integer) prop.getValue()).intValue();
			}

		}
	
		return super.getTargetID(action, session, object);
	}
	
	
	protected void setBeanParams(ActionBean bean, IEnterpriseSession session, IInfoObject object)
	{
		 super.setBeanParams(bean, session, object);
		// parentId is added after the superclass has set its parameters, as the object's ID in
		// string form, so 1234 becomes "1234".
		if(bean.getName().equals(VIEW) || bean.getName().equals(VIEWLAST))
	    {
		     Map params = bean.getParams();
		     params.put("parentId", object.getID()+"");
		}
	}

	public boolean checkPreferences(int productId) 
	{
		// product 1 gets no preference options
		if(1 == productId)
			return false;
		// Every other product id, including zero and negative values, gets preference options.
		return true;
	}


}

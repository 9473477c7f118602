/*
 * Filters desktop plugin actions by a system-wide switch. checkActions first reads the
 * BOE.EnableEncyclopedia system info property and returns an empty array when that switch is off.
 * Otherwise it hands the same arguments to the inherited action check.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.encyclopedia;

import com.dranetor.ePortfolio.appconfig.AbstractPluginHelper;
import com.dranetor.ePortfolio.appconfig.ActionBean;
import com.dranetor.ePortfolio.appconfig.IAction;
import com.dranetor.ePortfolio.appconfig.IDesktopPluginHelper;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.sdk.properties.IProperty;

public class EncyclopediaHelper extends AbstractPluginHelper implements IDesktopPluginHelper {
	
	
	/**
	 * Returns no actions at all when the encyclopedia is disabled on the system.
	 */
	public ActionBean[] checkActions(IAction[] actionModels,
			IEnterpriseSession enterpriseSession, 
			IInfoStore infoStore, 
			IInfoObject infoObject)
			throws SDKException {
		if( !isEncyclopediaEnabled(enterpriseSession))
			return new ActionBean[0];
		return super.checkActions(actionModels, enterpriseSession, infoStore, infoObject);
	}
	
	
	protected boolean isEncyclopediaEnabled(IEnterpriseSession enterpriseSession)
	{
		try {
			// Any failure here counts as disabled, because it lands in the catch. Examples are the
			// session giving no system properties, or the value not being an Integer, which throws
			// ClassCastException.
			IProperty enabledProp = (IProperty)
				enterpriseSession.getSystemInfoProperties().getProperty(
						"BOE.EnableEncyclopedia");
			// A value of 1, or any other non-zero integer, enables the encyclopedia; 0 or an
			// absent property disables it.
			if (enabledProp != null
					&& ((Integer) enabledProp.getValue()).intValue() != 0 )
				return true;
		} catch (Exception e) {
			/* treated as disabled */
		}
		return false;
		
	}

}

/*
 * Decides whether a desktop plugin action is allowed for a session. The action named "create"
 * needs two EPM rights, checked through AFUserInfo. Every other action needs the "AF" license from
 * the License singleton.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.analytic;

import com.dranetor.ePortfolio.appconfig.AbstractPluginHelper;
import com.dranetor.ePortfolio.appconfig.IAction;
import com.dranetor.ePortfolio.appconfig.IDesktopPluginHelper;
import com.dranetor.ePortfolio.framework.common.AFUserInfo;
import com.dranetor.ePortfolio.framework.common.License;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoStore;

public class AnalyticHelper extends AbstractPluginHelper implements IDesktopPluginHelper
{

	private static final String CREATE = "create";
	protected boolean specialCheck(IAction action, IEnterpriseSession session, IInfoStore iStore, IInfoObject object) 
	{
		boolean check = false;
		// Calling equals on the constant means a null action name causes no error; it simply takes
		// the license branch.
		if (CREATE.equals(action.getName())) 
        {
			if (hasAccessToNewAnalytic(session))
				check = true;
		}
        else
            check = License.getInstance().hasLicense(session, "AF");
		return check;
	}
    
	/**
	 * Checks that the user holds both EPM rights needed to create a new analytic.
	 */
	private boolean hasAccessToNewAnalytic(IEnterpriseSession session) 
	{
		AFUserInfo userinfo = new AFUserInfo();
		// Both rights must hold, and && skips the second lookup once the first one fails.
		return (userinfo.hasEPMRight(session, 11) && 
					userinfo.hasEPMRight(session, 55));
	}


	
}

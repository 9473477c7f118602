/*
 * Supplies the desktop plugin helper for flash objects, reusing the inherited action visibility
 * logic unchanged.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.flash;

import com.dranetor.ePortfolio.appconfig.AbstractPluginHelper;
import com.dranetor.ePortfolio.appconfig.IAction;
import com.dranetor.ePortfolio.appconfig.IDesktopPluginHelper;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoStore;

public class FlashHelper extends AbstractPluginHelper implements IDesktopPluginHelper
{

    /**
     * @return True if the action should display
     */
    protected boolean specialCheck(IAction action, IEnterpriseSession session, IInfoStore infoStore, IInfoObject infoObject)
    {
        // Delegates with the same arguments, so an action shows exactly when the base class's
        // specialCheck allows it.
        return super.specialCheck(action, session, infoStore, infoObject);
    }

}

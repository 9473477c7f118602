package com.dranetor.ePortfolio.plugin.crystalenterprise.xcelsius;

import com.dranetor.ePortfolio.appconfig.AbstractPluginHelper;
import com.dranetor.ePortfolio.appconfig.IAction;
import com.dranetor.ePortfolio.appconfig.IDesktopPluginHelper;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoStore;

/**
 * Plugin helper for Xcelsius objects; uses the default action checks.
 */
public class XcelsiusHelper extends AbstractPluginHelper implements IDesktopPluginHelper
{
    /**
     * Delegates to the default plugin helper check.
     */
    protected boolean specialCheck(IAction action, IEnterpriseSession session, IInfoStore iStore, IInfoObject object)
    {
        // This behaves exactly like the inherited check and adds no Xcelsius-specific rule.
        return super.specialCheck(action, session, iStore, object);
    }

}

package com.dranetor.ePortfolio.plugin.crystalenterprise.myinfoview;

import com.dranetor.ePortfolio.appconfig.AbstractPluginHelper;
import com.dranetor.ePortfolio.appconfig.IAction;
import com.dranetor.ePortfolio.appconfig.IDesktopPluginHelper;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoStore;

import java.util.StringTokenizer;

/**
 * Plugin helper for My Info View objects. Only the lowercase "create" action is restricted.
 */
public class MyInfoViewHelper extends AbstractPluginHelper
implements IDesktopPluginHelper
{

    protected boolean specialCheck(IAction action, IEnterpriseSession session, IInfoStore infoStore, IInfoObject infoObject)
    {
        // We just want to check the create action
        if (!action.getName().equals("create"))
            return true;

        boolean bDashboardManagerEnabled = false;

        // first, check if Dashboard Manager is enabled in the license (i.e., SI_ENABLE_DASHBOARD_MANAGER)
        bDashboardManagerEnabled = checkSystemProperty(session, CePropertyID.SI_ENABLE_DASHBOARD_MANAGER);

        // If Dashboard Manager is not enabled then stop.
        if (!bDashboardManagerEnabled)
            return false;

        // The "ndb" entry of the user's "desktopsettings" profile string
        // decides whether the create action is available.
        try {
            // The profile string has the form "key=value&key=value". The first "ndb" entry
            // decides: "ndb=infoview" allows the action, and any other value denies it.
            String settingsString = session.getUserInfo().getProfileString("desktopsettings");
            StringTokenizer ampToker = new StringTokenizer(settingsString, "&");
            while (ampToker.hasMoreTokens()) {
                StringTokenizer eqToker = new StringTokenizer(ampToker.nextToken(), "=");
                if (eqToker.nextToken().equals("ndb")) {
                    if (eqToker.hasMoreTokens() && eqToker.nextToken().equals("infoview"))
                        return true;
                    else
                        return false;
                    }
                }
        } catch (SDKException e) {
        }

        // If we got here, then either the preference has not been set yet
        // or reading it failed; either way the action is allowed.
        return true;
    }

}

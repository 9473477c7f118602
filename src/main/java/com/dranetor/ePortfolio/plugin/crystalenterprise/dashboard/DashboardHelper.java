package com.dranetor.ePortfolio.plugin.crystalenterprise.dashboard;

import com.dranetor.ePortfolio.appconfig.AbstractPluginHelper;
import com.dranetor.ePortfolio.appconfig.IAction;
import com.dranetor.ePortfolio.appconfig.IDesktopPluginHelper;
import com.dranetor.ePortfolio.framework.common.License;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoStore;

import java.util.StringTokenizer;

/**
 * The Dashboard plugin helper.
 *
 */
public class DashboardHelper extends AbstractPluginHelper implements IDesktopPluginHelper
{
    /**
     * We show the create link on the folder only when the desktop preference is AF.
     */
    protected boolean specialCheck(IAction action, IEnterpriseSession session, IInfoStore iStore, IInfoObject object)
    {
        // Check if this is the correct bo license.
        if (!License.getInstance().hasLicense(session, "AF"))
        {
            // Without the AF license every action is hidden, not just create.
            return false;
        }

        // if its not "create" then we don't do special checks
        if (!action.getName().equals("create"))
        {
            // Only create goes on to the system property and preference checks. Other actions show
            // as soon as the license is present.
            return true;
        }

        // if "Dashboard Managers are not allowed to create dashboards", then no create
        boolean bDashboardManagerEnabled = checkSystemProperty(session, CePropertyID.SI_ENABLE_DASHBOARD_MANAGER);
        if (!bDashboardManagerEnabled)
        {
            return false;
        }

        // check the user preference
        try {
            String settingsString = session.getUserInfo().getProfileString("desktopsettings");
            // The profile string is made of "&"-separated key=value pairs, so "x=1&ndb=af" returns
            // true. Only SDKException is caught below.
            StringTokenizer ampToker = new java.util.StringTokenizer(settingsString, "&");
            // if the "ndb" preference is not "af", then we don't show the action
            StringTokenizer eqToker = null;
            while (ampToker.hasMoreTokens())
            {
                eqToker = new java.util.StringTokenizer(ampToker.nextToken(), "=");
                // The first ndb pair decides and later ones are ignored. The match is
                // case-sensitive, so "AF" gives false. A bare "ndb" with no value also
                // gives false.
                if (eqToker.nextToken().equals("ndb"))
                {
                    if (eqToker.hasMoreTokens() && eqToker.nextToken().equals("af"))
                    {
                        return true;
                    }
                    else
                    {
                        return false;
                    }
                }
            }
            // Safety check if we don't find the desktop preference.
            return false;
        } catch (SDKException sdke) {
            // Safety check if we can't determine the desktop preference.
            return false;
        }
    }
}

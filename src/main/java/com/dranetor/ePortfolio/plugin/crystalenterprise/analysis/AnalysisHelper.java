/*
 * Decides which desktop actions the Analysis plugin offers. `checkActions` first probes the plugin
 * manager for the Analysis plugin and returns no actions when that lookup throws. Otherwise it
 * defers to the base helper's check, which calls `specialCheck` here. That method allows uploading
 * reports, creating reports and creating connections only when the system property
 * `SI_ENABLE_PUBLISH_CA` passes `checkSystemProperty`.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.analysis;

import com.dranetor.ePortfolio.appconfig.AbstractPluginHelper;
import com.dranetor.ePortfolio.appconfig.ActionBean;
import com.dranetor.ePortfolio.appconfig.IAction;
import com.dranetor.ePortfolio.appconfig.IDesktopPluginHelper;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoStore;

public class AnalysisHelper extends AbstractPluginHelper implements IDesktopPluginHelper {
    private static final String UPLOADREPORT = "uploadReport";
    private static final String CREATEREPORT = "createReport";
    private static final String CREATECONNECTION = "createConnection";
    private static final String LICENSING_PUBLISH_CA = "SI_ENABLE_PUBLISH_CA";

    private static boolean hasOlapObjs(IEnterpriseSession session, IInfoStore iStore)
            throws SDKException {
        // A null store is replaced by the session's InfoStore service, so callers may pass either
        // one.
        if (iStore == null) iStore = (IInfoStore)session.getService("InfoStore");

        // we just need to know if there are any Analysis plugins
        try {
            // The returned info is discarded; only whether the lookup throws matters, and any
            // `SDKException` counts as the plugin being absent.
            iStore.getPluginMgr().getPluginInfo("CrystalEnterprise.Analysis");
            return true;
        } catch (SDKException e) {
            return false;
        }
    }

    public ActionBean[] checkActions(IAction[] actions, IEnterpriseSession session,
            IInfoStore iStore, IInfoObject object) throws SDKException {
        if (!hasOlapObjs(session, iStore)) return new ActionBean[0];

        // otherwise check the actions the usual way
        return super.checkActions(actions, session, iStore, object);
    }

    protected boolean specialCheck(IAction action, IEnterpriseSession session, IInfoStore iStore,
            IInfoObject object) {
        // All three named actions depend on the same licensing property; any other action name
        // falls through to the base class check.
        if (UPLOADREPORT.equals(action.getName()))
            return checkSystemProperty(session, LICENSING_PUBLISH_CA);
        else if (CREATEREPORT.equals(action.getName()))
            return checkSystemProperty(session, LICENSING_PUBLISH_CA);
        else if (CREATECONNECTION.equals(action.getName()))
            return checkSystemProperty(session, LICENSING_PUBLISH_CA);
        return super.specialCheck(action, session, iStore, object);
    }
}

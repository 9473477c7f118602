/*
 * Decides which desktop actions the MDAnalysis plugin offers for an object. checkActions first
 * looks the plugin up in the InfoStore plugin manager and offers no actions when the lookup fails;
 * otherwise the base class handles the action list. specialCheck overrides the base per-action
 * check: View depends on one licensing system property, and Create depends on a second licensing
 * property plus at least one CommonConnection app object existing.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.mdanalysis;

import com.dranetor.ePortfolio.appconfig.AbstractPluginHelper;
import com.dranetor.ePortfolio.appconfig.ActionBean;
import com.dranetor.ePortfolio.appconfig.IAction;
import com.dranetor.ePortfolio.appconfig.IDesktopPluginHelper;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;

public class MDAnalysisHelper extends AbstractPluginHelper implements IDesktopPluginHelper
{

    private final static String VIEW_ACTION = "View";
    private final static String CREATE_ACTION = "Create";

    private final static String LICENSING_VIEW_IA = "SI_ENABLE_VIEW_IA";
    private final static String LICENSING_CREATE_IA = "SI_ENABLE_CREATE_IA";
    
    private   final static String MDANALYSIS_PLUGIN = "CrystalEnterprise.MDAnalysis";
      
    private static final String CONNECTION_QUERY = 
            "SELECT SI_KIND"
          + " FROM CI_APPOBJECTS"
          + " WHERE SI_KIND = 'CommonConnection'";

    /**
     * Check if the plugin objects are there
     */
    private static boolean hasPluginObjs(IEnterpriseSession session, IInfoStore iStore, String pluginKey) throws SDKException {
        
        // A null store is fetched from the session here; the reassignment is local, so the
        // caller's argument is unchanged.
        if (null==iStore) {
            iStore = (IInfoStore)session.getService("InfoStore");
        }
        
        try {
            // The returned plugin info is discarded; only whether the lookup throws SDKException
            // matters, and a throw is taken as the plugin being absent.
            iStore.getPluginMgr().getPluginInfo(pluginKey);
            return true;
        } catch (SDKException sdkex) {
            return false;
        }
    }

    public ActionBean[] checkActions(IAction[] actions, IEnterpriseSession session, IInfoStore iStore, IInfoObject object) throws SDKException {
        // is the plugin even available?
        if (!hasPluginObjs(session, iStore, MDANALYSIS_PLUGIN)) {
            // An empty array means no action at all is offered for the object.
            return (new ActionBean[]{});
        } else 
            return super.checkActions(actions, session, iStore, object);
    }

    protected boolean specialCheck(IAction action, IEnterpriseSession session, IInfoStore iStore, IInfoObject object) {
        
        // Names are compared exactly, so only "View" and "Create" are gated here and any other
        // name goes to the base check.
        if (VIEW_ACTION.equals(action.getName())) {
            return checkSystemProperty(session, LICENSING_VIEW_IA);
        } else if (CREATE_ACTION.equals(action.getName())) {
            return  canCreate (session, iStore, object);
        } else {
            return super.specialCheck(action, session, iStore, object);        
        }
    }

    private boolean canCreate (IEnterpriseSession session, IInfoStore iStore, IInfoObject object) {
        // The connection query runs only when the license flag is set, and any exception from it
        // counts as not allowed.
        boolean canCreate = checkSystemProperty(session, LICENSING_CREATE_IA);
        if ( canCreate)
            try {
                canCreate = hasAvailableConnections (session, iStore, object);
            }
            catch (Exception ex) {
                canCreate = false;
            }
        return (canCreate);   
    }

    private boolean hasAvailableConnections (IEnterpriseSession session, IInfoStore iStore, IInfoObject object) throws SDKException {
        
        if (null==iStore) {
            iStore = (IInfoStore)session.getService("InfoStore");
        }

        // Only the count of results is used, so the query reads just SI_KIND and a single
        // connection is enough.
        IInfoObjects objects = (IInfoObjects)iStore.query(CONNECTION_QUERY);      
        return objects.size() > 0;
    }
}

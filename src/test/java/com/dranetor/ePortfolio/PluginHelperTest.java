package com.dranetor.ePortfolio;

import static org.junit.Assert.assertEquals;

import com.dranetor.ePortfolio.appconfig.ActionBean;
import com.dranetor.ePortfolio.appconfig.IAction;
import com.dranetor.ePortfolio.appconfig.IDesktopPluginConfig;
import com.dranetor.sdk.framework.CrystalEnterprise;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.webapp.framework.AppMgrFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The plugins that have only a helper decide their actions, each helper loaded by its
 * class name from the plugin configuration (the encyclopedia's: MainFrameTest, through the applications menu).
 */
public class PluginHelperTest {

    /** The plugin's entry in the application's configuration. */
    private static IDesktopPluginConfig plugin(String progID) throws Exception {
        return (IDesktopPluginConfig) AppMgrFactory.getApplicationMgr().getApplication("ePortfolio").getPluginConfiguration(progID);
    }

    /** The names of the actions that the plugin's helper offers the user on the object. */
    private static List<String> offered(IDesktopPluginConfig config, IAction[] actions, String user, String password, int objectID) throws Exception {
        IEnterpriseSession session = CrystalEnterprise.getSessionMgr().logon(user, password, "localhost", "secEnterprise");
        IInfoStore store = (IInfoStore) session.getService("InfoStore");
        IInfoObject object = (IInfoObject) store.query("SELECT * FROM CI_INFOOBJECTS WHERE SI_ID=" + objectID).get(0);
        List<String> names = new ArrayList<String>();
        for (ActionBean bean : config.getPluginHelper().checkActions(actions, session, store, object))
            names.add(bean.getName());
        return names;
    }

    @Test
    public void eachHelperOffersTheActionsItsRulesAllowOnThisUnlicensedServer() throws Exception {
        IDesktopPluginConfig flash = plugin("CrystalEnterprise.Flash"), mdAnalysis = plugin("CrystalEnterprise.MDAnalysis"),
                analysis = plugin("CrystalEnterprise.Analysis");
        assertEquals(Arrays.asList("view"), offered(flash, flash.getActions(), "jsmith", "Smith123", 15003));
        assertEquals(Arrays.asList("view"), offered(plugin("CrystalEnterprise.Xcelsius"), plugin("CrystalEnterprise.Xcelsius").getActions(), "jsmith", "Smith123", 15003));
        assertEquals(Arrays.asList(), offered(mdAnalysis, mdAnalysis.getActions(), "jsmith", "Smith123", 15001));
        assertEquals(Arrays.asList(), offered(mdAnalysis, mdAnalysis.getCreateActions(), "jsmith", "Smith123", 15001));
        // the server holds neither the MDAnalysis nor the Analysis plugin
        assertEquals(Arrays.asList(), offered(analysis, analysis.getActions(), "jsmith", "Smith123", 15001));
        assertEquals(Arrays.asList(), offered(analysis, analysis.getCreateActions(), "jsmith", "Smith123", 15001));
    }
}

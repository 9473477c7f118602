package com.dranetor.ePortfolio;

import static org.junit.Assert.assertEquals;

import com.dranetor.ePortfolio.appconfig.ActionBean;
import com.dranetor.ePortfolio.appconfig.DesktopPluginConfigFactory;
import com.dranetor.ePortfolio.appconfig.IDesktopPluginConfig;
import com.dranetor.sdk.framework.CrystalEnterprise;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.sdk.server.Server;
import com.dranetor.webapp.util.persistence.IPersistentSupport;
import com.dranetor.webapp.util.persistence.XMLPersistentMgr;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Issue 15: the plugins that have only a helper decide their actions. Each helper is loaded by its
 * class name from a plugin file, read as the application manager reads one.
 */
public class PluginHelperTest {
    private static final String PLUGIN = "com.dranetor.ePortfolio.plugin.crystalenterprise.";

    /** The plugin file of the helper with the actions ("name" or "name:right"). */
    private static IDesktopPluginConfig plugin(String helper, String... actions) throws Exception {
        StringBuilder xml = new StringBuilder("<plugin><progID>CrystalEnterprise.Test</progID><helper><class>")
                .append(PLUGIN).append(helper).append("</class></helper><actions>");
        for (String action : actions) {
            String[] parts = action.split(":");
            xml.append("<action><name>").append(parts[0]).append("</name><path>/").append(parts[0]).append(".do</path>");
            if (parts.length > 1)
                xml.append("<right>").append(parts[1]).append("</right>");
            xml.append("</action>");
        }
        IDesktopPluginConfig config = (IDesktopPluginConfig) new DesktopPluginConfigFactory().makePluginConfiguration();
        new XMLPersistentMgr().streamToObject((IPersistentSupport) config,
                new ByteArrayInputStream(xml.append("</actions></plugin>").toString().getBytes(StandardCharsets.UTF_8)));
        return config;
    }

    /** The names of the actions that the plugin's helper offers the user on the object. */
    private static List<String> offered(IDesktopPluginConfig config, String user, String password, int objectID) throws Exception {
        IEnterpriseSession session = CrystalEnterprise.getSessionMgr().logon(user, password, "localhost", "secEnterprise");
        IInfoStore store = (IInfoStore) session.getService("InfoStore");
        IInfoObject object = (IInfoObject) store.query("SELECT * FROM CI_INFOOBJECTS WHERE SI_ID=" + objectID).get(0);
        List<String> names = new ArrayList<String>();
        for (ActionBean bean : config.getPluginHelper().checkActions(config.getActions(), session, store, object))
            names.add(bean.getName());
        return names;
    }

    @Test
    public void eachHelperOffersTheActionsItsRulesAllowOnThisUnlicensedServer() throws Exception {
        assertEquals(Arrays.asList("view"), offered(plugin("flash.FlashHelper", "view:VIEW", "schedule:SCHEDULE"), "jsmith", "Smith123", 15003));
        assertEquals(Arrays.asList("view"), offered(plugin("xcelsius.XcelsiusHelper", "view:VIEW", "schedule:SCHEDULE"), "jsmith", "Smith123", 15003));
        assertEquals(Arrays.asList("properties"),
                offered(plugin("mdanalysis.MDAnalysisHelper", "View:VIEW", "Create", "properties:VIEW"), "jsmith", "Smith123", 15001));
        assertEquals(Arrays.asList("view"),
                offered(plugin("analysis.AnalysisHelper", "view:VIEW", "uploadReport", "createReport", "createConnection"), "jsmith", "Smith123", 15001));
        assertEquals(Arrays.asList(), offered(plugin("encyclopedia.EncyclopediaHelper", "view:VIEW"), "jsmith", "Smith123", 15001));
    }

    @Test
    public void aRightTheUserLacksHidesItsAction() throws Exception {
        IDesktopPluginConfig flash = plugin("flash.FlashHelper", "view:VIEW", "modify:EDIT");
        assertEquals(Arrays.asList("view"), offered(flash, "Guest", "", 15003));
        assertEquals(Arrays.asList("view", "modify"), offered(flash, "Administrator", "Admin123", 15003));
    }

    @Test
    public void theEncyclopediaOffersItsActionsOnlyWhileTheSystemEnablesIt() throws Exception {
        IDesktopPluginConfig encyclopedia = plugin("encyclopedia.EncyclopediaHelper", "view:VIEW", "modify:EDIT");
        try {
            Server.get().getSystemInfo().setProperty("BOE.EnableEncyclopedia", 1);
            assertEquals(Arrays.asList("view"), offered(encyclopedia, "Guest", "", 15001));
            Server.get().getSystemInfo().setProperty("BOE.EnableEncyclopedia", 0);
            assertEquals(Arrays.asList(), offered(encyclopedia, "Guest", "", 15001));
        } finally {
            Server.get().getSystemInfo().remove("BOE.EnableEncyclopedia");
        }
    }
}

// Stand-in (stubs/) for the tag library's pairing of a plugin's configuration with the object a
// page shows it for.
package com.dranetor.sdk.ceTaglib.plugin;

import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.webapp.framework.IPluginConfiguration;

public class PluginConfigurationWrapper {
    private final IPluginConfiguration m_config;
    private final IInfoObject m_target;

    public PluginConfigurationWrapper(IPluginConfiguration config, IInfoObject target) {
        m_config = config;
        m_target = target;
    }

    public IPluginConfiguration getPluginConfig() {
        return m_config;
    }

    public IInfoObject getTarget() {
        return m_target;
    }
}

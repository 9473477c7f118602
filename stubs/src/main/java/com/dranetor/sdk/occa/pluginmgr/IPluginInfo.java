// Stand-in (stubs/) for an installed plugin.
package com.dranetor.sdk.occa.pluginmgr;

public interface IPluginInfo {
    String getProgID();
}

// Stand-in (stubs/) for the plugin manager: the installed plugins by prog id.
package com.dranetor.sdk.occa.pluginmgr;

import com.dranetor.sdk.exception.SDKException;

public interface IPluginMgr {
    IPluginInfo getPluginInfo(String progID) throws SDKException;
}

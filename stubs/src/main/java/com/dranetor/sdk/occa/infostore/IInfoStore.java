// Stand-in (stubs/) for the SDK's object store service of a session.
package com.dranetor.sdk.occa.infostore;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.pluginmgr.IPluginMgr;

public interface IInfoStore {
    IInfoObjects query(String query) throws SDKException;

    void commit(IInfoObjects objects) throws SDKException;

    IInfoObjects newInfoObjectCollection();

    void schedule(IInfoObjects objects) throws SDKException;

    void sendTo(IInfoObjects objects) throws SDKException;

    IPluginMgr getPluginMgr() throws SDKException;
}

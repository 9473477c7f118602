// Stand-in (stubs/) for a collection of stored objects, the result of a query or the objects to
// commit, schedule or send.
package com.dranetor.sdk.occa.infostore;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.pluginmgr.IPluginInfo;

import java.util.List;

public interface IInfoObjects extends List {
    /** A new object of the plugin with this prog id, to be stored by commit. */
    IInfoObject add(String progID) throws SDKException;

    IInfoObject add(IPluginInfo plugin) throws SDKException;

    /**
     * A copy of the object in this collection: with mode 0 the object itself (its id kept, its settings
     * copied), with another mode a new object; either is stored by commit.
     */
    IInfoObject copy(IInfoObject source, int copyMode) throws SDKException;

    /** Marks an object for deletion at the next commit. */
    void delete(IInfoObject object);

    int getResultSize();

    void merge(IInfoObjects objects);

    IBatchSecurityItems getBatchSecurityItems();
}

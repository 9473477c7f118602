// Stand-in (stubs/) for the client logic that fetches objects.
package com.dranetor.client.logic;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;

import java.util.List;

public interface ITraversalLogic {
    IInfoObject getInfoObject(IInfoStore store, int id, String properties) throws SDKException;

    IInfoObjects getInfoObjects(IInfoStore store, Query query) throws SDKException;

    IInfoObjects getInfoObjects(IInfoStore store, int[] ids, String properties) throws SDKException;

    Index getQueryIndex(IInfoStore store, Query query, int objsPerPage, int pagesPerIndex) throws SDKException;

    List[] getFolderPath(IInfoStore store, IInfoObject object) throws SDKException;
}

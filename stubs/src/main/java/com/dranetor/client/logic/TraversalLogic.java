// Stand-in (stubs/) for the client logic that fetches objects through the store's queries.
package com.dranetor.client.logic;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;

import java.util.ArrayList;
import java.util.List;

public class TraversalLogic implements ITraversalLogic {
    private static final TraversalLogic INSTANCE = new TraversalLogic();

    public static ITraversalLogic getInstance() {
        return INSTANCE;
    }

    /** The object with this id in any table; InvalidObjectID when there is none. */
    public IInfoObject getInfoObject(IInfoStore store, int id, String properties) throws SDKException {
        IInfoObjects found = store.query("SELECT " + properties
                + " FROM CI_INFOOBJECTS, CI_SYSTEMOBJECTS, CI_APPOBJECTS WHERE SI_ID=" + id);
        if (found.isEmpty())
            throw new SDKException.InvalidObjectID(id);
        return (IInfoObject) found.get(0);
    }

    public IInfoObjects getInfoObjects(IInfoStore store, Query query) throws SDKException {
        return store.query(query.toString());
    }

    /** The objects with these ids; none when no id is given. */
    public IInfoObjects getInfoObjects(IInfoStore store, int[] ids, String properties) throws SDKException {
        StringBuffer in = new StringBuffer();
        for (int i = 0; i < ids.length; i++)
            in.append(i == 0 ? "" : ",").append(ids[i]);
        return ids.length == 0 ? store.newInfoObjectCollection()
                : store.query("SELECT " + properties + " FROM CI_INFOOBJECTS WHERE SI_ID IN (" + in + ")");
    }

    /** The first index of the query's result, in pages of objsPerPage objects. */
    public Index getQueryIndex(IInfoStore store, Query query, int objsPerPage, int pagesPerIndex) throws SDKException {
        return Index.build(store, query, Math.max(1, objsPerPage), Math.max(1, pagesPerIndex), 1);
    }

    /** The folders above the object, from the top down: their names (list 0) and ids (list 1). */
    public List[] getFolderPath(IInfoStore store, IInfoObject object) throws SDKException {
        ArrayList names = new ArrayList();
        ArrayList ids = new ArrayList();
        for (int parent = object.getParentID(); parent != 0 && !ids.contains(Integer.valueOf(parent));) {
            IInfoObjects found = store.query("SELECT SI_NAME, SI_PARENTID FROM CI_INFOOBJECTS, CI_APPOBJECTS WHERE SI_ID=" + parent);
            if (found.isEmpty())
                break;
            IInfoObject folder = (IInfoObject) found.get(0);
            names.add(0, folder.getTitle());
            ids.add(0, Integer.valueOf(parent));
            parent = folder.getParentID();
        }
        return new List[] {names, ids};
    }
}

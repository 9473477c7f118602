// Stand-in (stubs/) for the client logic's paged view of a query's result. The result is cut into
// pages of objsPerPage objects, and the pages into indexes of pagesPerIndex pages; an Index holds
// the ids of its own pages (page numbers count from 1 across all indexes), and each page is read
// by id when it is asked for. Serialized as plain data, for the page to hand back.
package com.dranetor.client.logic;

import com.dranetor.client.logic.util.holder.IntHolder;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Index {
    private final Query m_query;
    private final int m_objsPerPage;
    private final int m_pagesPerIndex;
    private final int m_indexNum;
    private final int[][] m_pageIds;
    private final boolean m_hasNext;

    private Index(Query query, int objsPerPage, int pagesPerIndex, int indexNum, int[][] pageIds, boolean hasNext) {
        m_query = query;
        m_objsPerPage = objsPerPage;
        m_pagesPerIndex = pagesPerIndex;
        m_indexNum = indexNum;
        m_pageIds = pageIds;
        m_hasNext = hasNext;
    }

    /** Index indexNum (from 1) of the query's current result. */
    static Index build(IInfoStore store, Query query, int objsPerPage, int pagesPerIndex, int indexNum) throws SDKException {
        IInfoObjects all = store.query(new Query("SI_ID", query.getTable(), query.getWhere(), query.getOrderClause()).toString());
        int perIndex = objsPerPage * pagesPerIndex;
        int first = Math.min((indexNum - 1) * perIndex, all.size());
        int end = Math.min(first + perIndex, all.size());
        List pages = new ArrayList();
        for (int start = first; start < end; start += objsPerPage) {
            int[] ids = new int[Math.min(objsPerPage, end - start)];
            for (int i = 0; i < ids.length; i++)
                ids[i] = ((IInfoObject) all.get(start + i)).getID();
            pages.add(ids);
        }
        return new Index(query, objsPerPage, pagesPerIndex, indexNum, (int[][]) pages.toArray(new int[pages.size()][]),
                end < all.size());
    }

    public Query getQuery() {
        return m_query;
    }

    public int getIndexNum() {
        return m_indexNum;
    }

    public boolean getHasNext() {
        return m_hasNext;
    }

    public boolean getHasPrev() {
        return m_indexNum > 1;
    }

    /** The numbers of this index's pages. */
    public List getPages() {
        List pages = new ArrayList();
        for (int i = 0; i < m_pageIds.length; i++)
            pages.add(Integer.valueOf(firstPage() + i));
        return pages;
    }

    private int firstPage() {
        return (m_indexNum - 1) * m_pagesPerIndex + 1;
    }

    public Index getNext(IInfoStore store) throws SDKException {
        return build(store, m_query, m_objsPerPage, m_pagesPerIndex, m_indexNum + 1);
    }

    public Index getPrev(IInfoStore store) throws SDKException {
        return build(store, m_query, m_objsPerPage, m_pagesPerIndex, Math.max(1, m_indexNum - 1));
    }

    /** The objects of page pageNum, or of this index's first page when it holds no such page. */
    public IInfoObjects getObjectsByPage(IInfoStore store, int pageNum, IntHolder newPageNum) throws SDKException {
        int page = pageNum - firstPage();
        return objects(store, page >= 0 && page < m_pageIds.length ? page : 0, newPageNum);
    }

    /** The objects of the page that holds the object with id key (the first page when none does). */
    public IInfoObjects getObjectsByKey(IInfoStore store, int key, IntHolder newPageNum) throws SDKException {
        for (int page = 0; page < m_pageIds.length; page++)
            for (int i = 0; i < m_pageIds[page].length; i++)
                if (m_pageIds[page][i] == key)
                    return objects(store, page, newPageNum);
        return objects(store, 0, newPageNum);
    }

    private IInfoObjects objects(IInfoStore store, int page, IntHolder newPageNum) throws SDKException {
        newPageNum.set(firstPage() + page);
        if (m_pageIds.length == 0)
            return store.newInfoObjectCollection();
        final List ids = new ArrayList();
        StringBuffer in = new StringBuffer();
        for (int i = 0; i < m_pageIds[page].length; i++) {
            ids.add(Integer.valueOf(m_pageIds[page][i]));
            in.append(i == 0 ? "" : ",").append(m_pageIds[page][i]);
        }
        IInfoObjects objects = store.query(new Query(m_query.getFields(), m_query.getTable(), "SI_ID IN (" + in + ")", null).toString());
        Collections.sort(objects, new Comparator() {
            public int compare(Object a, Object b) {
                return ids.indexOf(Integer.valueOf(((IInfoObject) a).getID())) - ids.indexOf(Integer.valueOf(((IInfoObject) b).getID()));
            }
        });
        return objects;
    }

    public byte[] getSerialized() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            DataOutputStream out = new DataOutputStream(bytes);
            String[] parts = {m_query.getFields(), m_query.getTable(), m_query.getWhere(), m_query.getOrderClause()};
            for (int i = 0; i < parts.length; i++) {
                out.writeBoolean(parts[i] != null);
                out.writeUTF(parts[i] == null ? "" : parts[i]);
            }
            out.writeInt(m_objsPerPage);
            out.writeInt(m_pagesPerIndex);
            out.writeInt(m_indexNum);
            out.writeBoolean(m_hasNext);
            out.writeInt(m_pageIds.length);
            for (int page = 0; page < m_pageIds.length; page++) {
                out.writeInt(m_pageIds[page].length);
                for (int i = 0; i < m_pageIds[page].length; i++)
                    out.writeInt(m_pageIds[page][i]);
            }
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public static Index parseSerialized(byte[] data) throws SDKException {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            String[] parts = new String[4];
            for (int i = 0; i < parts.length; i++) {
                boolean present = in.readBoolean();
                String part = in.readUTF();
                parts[i] = present ? part : null;
            }
            int objsPerPage = in.readInt(), pagesPerIndex = in.readInt(), indexNum = in.readInt();
            boolean hasNext = in.readBoolean();
            int[][] pageIds = new int[in.readInt()][];
            for (int page = 0; page < pageIds.length; page++) {
                pageIds[page] = new int[in.readInt()];
                for (int i = 0; i < pageIds[page].length; i++)
                    pageIds[page][i] = in.readInt();
            }
            return new Index(new Query(parts[0], parts[1], parts[2], parts[3]), objsPerPage, pagesPerIndex, indexNum, pageIds, hasNext);
        } catch (IOException e) {
            throw new SDKException.InvalidArg();
        } catch (RuntimeException e) {
            throw new SDKException.InvalidArg();
        }
    }
}

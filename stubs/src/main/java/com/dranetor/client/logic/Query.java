// Stand-in (stubs/) for a query in parts: properties, table, condition and order.
package com.dranetor.client.logic;

import java.io.Serializable;

public class Query implements Serializable {
    private final String m_fields;
    private final String m_table;
    private final String m_where;
    private final String m_orderBy;
    private String m_text;

    public Query(String fields, String table, String where, String orderBy) {
        m_fields = fields;
        m_table = table;
        m_where = where;
        m_orderBy = orderBy;
    }

    /** A query given as its whole text. */
    public Query(String text) {
        this(null, null, null, null);
        m_text = text;
    }

    public String getFields() {
        return m_fields;
    }

    public String getTable() {
        return m_table;
    }

    public String getWhere() {
        return m_where;
    }

    public String getOrderClause() {
        return m_orderBy;
    }

    /** The query text, with the condition and order when given. */
    public String toString() {
        if (m_text != null)
            return m_text;
        StringBuffer q = new StringBuffer("SELECT ").append(m_fields).append(" FROM ").append(m_table);
        if (m_where != null && m_where.trim().length() > 0)
            q.append(" WHERE ").append(m_where);
        if (m_orderBy != null && m_orderBy.trim().length() > 0)
            q.append(" ORDER BY ").append(m_orderBy);
        return q.toString();
    }
}

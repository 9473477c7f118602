// Stand-in (stubs/) for the options of a search: how many instances each hit lists, and qualifiers
// (name = value) that every hit must meet.
package com.torvevia.search.sdk;

import java.util.HashMap;
import java.util.Map;

public class SearchOptions {
    private int m_maxInstances = 0;
    private final Map m_qualifiers = new HashMap();

    public int getMaxInstances() {
        return m_maxInstances;
    }

    public void setMaxInstances(int maxInstances) {
        m_maxInstances = maxInstances;
    }

    public void addQualifier(String name, String value) {
        m_qualifiers.put(name, value);
    }

    public String getQualifier(String name) {
        return (String) m_qualifiers.get(name);
    }
}

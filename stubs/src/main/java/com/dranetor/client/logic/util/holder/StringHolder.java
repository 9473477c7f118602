// Stand-in (stubs/) for an out parameter holding a String.
package com.dranetor.client.logic.util.holder;

public class StringHolder {
    private String m_value;

    public String get() {
        return m_value;
    }

    public void set(String value) {
        m_value = value;
    }
}

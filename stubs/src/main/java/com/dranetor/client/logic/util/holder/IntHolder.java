// Stand-in (stubs/) for an out parameter holding an int.
package com.dranetor.client.logic.util.holder;

public class IntHolder {
    private int m_value;

    public IntHolder(int value) {
        m_value = value;
    }

    public int get() {
        return m_value;
    }

    public void set(int value) {
        m_value = value;
    }
}

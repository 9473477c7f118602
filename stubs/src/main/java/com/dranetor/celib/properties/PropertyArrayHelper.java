// Stand-in (stubs/) for the SDK's view of a bag as an array: the count under a total property and
// the items under "1", "2", ... An item that is a bag is returned as the bag, else as its value.
package com.dranetor.celib.properties;

import java.util.AbstractList;

public class PropertyArrayHelper extends AbstractList {
    private final PropertyBag m_bag;
    private final Integer m_totalID;

    public PropertyArrayHelper(PropertyBag bag, Integer totalID) {
        m_bag = bag;
        m_totalID = totalID;
    }

    public int size() {
        return m_bag == null ? 0 : m_bag.getInt(m_totalID);
    }

    public Object get(int index) {
        if (index < 0 || index >= size())
            throw new IndexOutOfBoundsException(String.valueOf(index));
        return m_bag.getValue(String.valueOf(index + 1));
    }

    public void add(int index, Object value) {
        if (index != size())
            throw new UnsupportedOperationException();
        m_bag.setProperty(String.valueOf(index + 1), value);
        m_bag.setProperty(m_totalID, index + 1);
    }
}

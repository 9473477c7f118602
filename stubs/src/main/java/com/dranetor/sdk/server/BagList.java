// Stand-in (stubs/): a list kept in a bag as SI_TOTAL and the items "1".."n", each a value or a nested
// bag; a subclass shows the stored items as the SDK's types (one view per item, kept while the list is).
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;

import java.util.AbstractList;
import java.util.AbstractSet;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class BagList extends AbstractList {
    final PropertyBag m_bag;
    private final Map m_views = new IdentityHashMap();

    BagList(PropertyBag bag) {
        m_bag = bag;
    }

    /** The items of a list bag; none when there is no bag. */
    static List items(PropertyBag list) {
        return list == null ? Collections.EMPTY_LIST : new BagList(list);
    }

    /** The view of a stored item; the item itself by default. */
    protected Object view(Object stored) {
        return stored;
    }

    /** What is stored for an element given to the list: a copy of a view's bag, else the element. */
    protected Object stored(Object element) {
        return element instanceof BagView ? ((BagView) element).m_bag.copy() : element;
    }

    public int size() {
        return m_bag.getInt("SI_TOTAL");
    }

    private Object raw(int index) {
        if (index < 0 || index >= size())
            throw new IndexOutOfBoundsException(String.valueOf(index));
        return m_bag.getValue(String.valueOf(index + 1));
    }

    public Object get(int index) {
        Object stored = raw(index);
        if (!(stored instanceof PropertyBag))
            return view(stored);
        Object view = m_views.get(stored);
        if (view == null)
            m_views.put(stored, view = view(stored));
        return view;
    }

    public Object set(int index, Object element) {
        Object old = get(index);
        m_bag.setProperty(String.valueOf(index + 1), stored(element));
        return old;
    }

    public void add(int index, Object element) {
        int size = size();
        if (index < 0 || index > size)
            throw new IndexOutOfBoundsException(String.valueOf(index));
        Object stored = stored(element);
        for (int i = size; i > index; i--)
            m_bag.setProperty(String.valueOf(i + 1), m_bag.getValue(String.valueOf(i)));
        m_bag.setProperty(String.valueOf(index + 1), stored);
        m_bag.setProperty("SI_TOTAL", size + 1);
        modCount++;
    }

    public Object remove(int index) {
        Object old = get(index);
        int size = size();
        for (int i = index + 1; i < size; i++)
            m_bag.setProperty(String.valueOf(i), m_bag.getValue(String.valueOf(i + 1)));
        m_bag.remove(String.valueOf(size));
        m_bag.setProperty("SI_TOTAL", size - 1);
        modCount++;
        return old;
    }

    /** A part of an object kept in a nested bag. */
    static class BagView {
        final PropertyBag m_bag;

        BagView(PropertyBag bag) {
            m_bag = bag;
        }

        /** A text property, "" when the bag does not hold it. */
        String string(String name) {
            return BagList.string(m_bag, name);
        }
    }

    /** A text property of a bag, "" when the bag does not hold it. */
    static String string(PropertyBag bag, String name) {
        String value = bag.getString(name);
        return value == null ? "" : value;
    }

    /** A part that holds an account: SI_USERNAME and SI_PASSWORD. */
    static class Account extends BagView {
        Account(PropertyBag bag) {
            super(bag);
        }

        public String getUserName() {
            return string("SI_USERNAME");
        }

        public void setUserName(String user) {
            m_bag.setProperty("SI_USERNAME", user);
        }

        public void setPassword(String password) {
            m_bag.setProperty("SI_PASSWORD", password);
        }

        public boolean isPasswordSet() {
            return m_bag.getValue("SI_PASSWORD") != null;
        }

        public boolean isPasswordNotEmpty() {
            return string("SI_PASSWORD").length() > 0;
        }
    }

    /** A set of ids kept in a list bag. */
    static class IdSet extends AbstractSet {
        private final List m_ids;

        IdSet(PropertyBag bag) {
            m_ids = new BagList(bag);
        }

        public Iterator iterator() {
            return m_ids.iterator();
        }

        public int size() {
            return m_ids.size();
        }

        public boolean add(Object id) {
            return !m_ids.contains(id) && m_ids.add(id);
        }
    }

    /** Appends a new nested bag and answers its view. */
    Object addBag(PropertyBag item) {
        add(size(), item);
        return get(size() - 1);
    }
}

// Stand-in (stubs/) for the SDK's property: an id and a value. A nested bag is a value too.
package com.dranetor.celib.properties;

import com.dranetor.sdk.properties.IProperty;
import com.dranetor.sdk.properties.internal.PropertyIDs;

import java.io.Serializable;

public class Property implements IProperty, Serializable {
    private final Integer m_id;
    private Object m_value;

    public Property(Integer id, Object value) {
        m_id = id;
        m_value = value;
    }

    public Integer getID() {
        return m_id;
    }

    public String getName() {
        return PropertyIDs.name(m_id);
    }

    public Object getValue() {
        return m_value;
    }

    public void setValue(Object value) {
        m_value = value;
    }

    /** The value as a nested bag, or null when it holds none. */
    public PropertyBag getPropertyBag() {
        return m_value instanceof PropertyBag ? (PropertyBag) m_value : null;
    }

    public String toString() {
        return String.valueOf(m_value);
    }
}

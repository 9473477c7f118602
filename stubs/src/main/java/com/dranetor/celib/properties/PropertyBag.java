// Stand-in (stubs/) for the SDK's property bag: properties in insertion order, keyed by id, found by
// id or by name. Every object of the server stand-in is such a bag; nested bags hold its parts.
package com.dranetor.celib.properties;

import com.dranetor.sdk.properties.IProperties;
import com.dranetor.sdk.properties.IProperty;
import com.dranetor.sdk.properties.internal.PropertyIDs;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class PropertyBag extends LinkedHashMap implements IProperties {

    public Object get(Object key) {
        return super.get(PropertyIDs.id(key));
    }

    public boolean containsKey(Object key) {
        return super.containsKey(PropertyIDs.id(key));
    }

    public Object remove(Object key) {
        return super.remove(PropertyIDs.id(key));
    }

    public IProperty getProperty(Object key) {
        return (IProperty) get(key);
    }

    public Property getItem(String name) {
        return (Property) get(name);
    }

    public IProperty setProperty(Object key, Object value) {
        Property prop = (Property) get(key);
        if (prop == null) {
            Integer id = PropertyIDs.id(key);
            prop = new Property(id, value);
            super.put(id, prop);
        } else {
            prop.setValue(value);
        }
        return prop;
    }

    public IProperty setProperty(Object key, boolean value) {
        return setProperty(key, Boolean.valueOf(value));
    }

    public IProperty setProperty(Object key, int value) {
        return setProperty(key, Integer.valueOf(value));
    }

    /** The value of a property, or null when the bag does not hold it. */
    public Object getValue(Object key) {
        IProperty prop = getProperty(key);
        return prop == null ? null : prop.getValue();
    }

    public PropertyBag getPropertyBag(Object key) {
        Object value = getValue(key);
        return value instanceof PropertyBag ? (PropertyBag) value : null;
    }

    /** The nested bag under key, made empty first when it is missing. */
    public PropertyBag bag(Object key) {
        PropertyBag bag = getPropertyBag(key);
        if (bag == null) {
            bag = new PropertyBag();
            setProperty(key, bag);
        }
        return bag;
    }

    public String getString(Object key) {
        Object value = getValue(key);
        return value == null ? null : value.toString();
    }

    public int getInt(Object key) {
        Object value = getValue(key);
        if (value instanceof Number)
            return ((Number) value).intValue();
        if (value instanceof String && ((String) value).length() > 0)
            return Integer.parseInt((String) value);
        return 0;
    }

    public boolean getBoolean(Object key) {
        Object value = getValue(key);
        return value instanceof Boolean ? ((Boolean) value).booleanValue() : Boolean.valueOf(String.valueOf(value)).booleanValue();
    }

    public Date getDate(Object key) {
        return (Date) getValue(key);
    }

    /** A deep copy: nested bags are copied, other values are shared. */
    public PropertyBag copy() {
        PropertyBag copy = new PropertyBag();
        for (Iterator it = values().iterator(); it.hasNext();) {
            Property prop = (Property) it.next();
            Object value = prop.getValue();
            if (value instanceof PropertyBag)
                value = ((PropertyBag) value).copy();
            copy.setProperty(prop.getID(), value);
        }
        return copy;
    }

    public String toString() {
        StringBuffer buf = new StringBuffer("{");
        for (Iterator it = values().iterator(); it.hasNext();) {
            Property prop = (Property) it.next();
            buf.append(prop.getName()).append('=').append(prop.getValue());
            if (it.hasNext())
                buf.append(", ");
        }
        return buf.append('}').toString();
    }
}

// Stand-in (stubs/) for the SDK's property id registry: each property name gets one Integer id.
// Names are case-insensitive; a name made of digits (an array item such as "1") is its own number.
package com.dranetor.sdk.properties.internal;

import java.util.HashMap;
import java.util.Map;

public final class PropertyIDs {
    private static final Map IDS = new HashMap();
    private static final Map NAMES = new HashMap();
    private static int next = 100000;

    static {
        // SI_ALERT0, SI_ALERT1, ... are read as SI_ALERT0 + i, so their ids follow each other.
        for (int i = 0; i < 100; i++)
            id("SI_ALERT" + i);
    }

    public static final Integer SI_FORMAT = id("SI_FORMAT");
    public static final Integer SI_FORMAT_INFO = id("SI_FORMAT_INFO");
    public static final Integer SI_FULLCLIENT_PROMPTS = id("SI_FULLCLIENT_PROMPTS");
    public static final Integer SI_NAME = id("SI_NAME");
    public static final Integer SI_PARENT_FOLDER = id("SI_PARENT_FOLDER");
    public static final Integer SI_TOTAL = id("SI_TOTAL");
    public static final Integer SI_VALUES = id("SI_VALUES");

    /** The id of a property name, given a new id the first time the name is seen. */
    public static synchronized Integer id(String name) {
        String key = name.trim().toUpperCase();
        if (key.length() > 0 && key.chars().allMatch(Character::isDigit))
            return Integer.valueOf(key);
        Integer id = (Integer) IDS.get(key);
        if (id == null) {
            id = Integer.valueOf(next++);
            IDS.put(key, id);
            NAMES.put(id, key);
        }
        return id;
    }

    /** The id of a key given as an Integer id or as a name. */
    public static Integer id(Object key) {
        return key instanceof Integer ? (Integer) key : id(String.valueOf(key));
    }

    /** The name of an id; an item number is its own name. */
    public static synchronized String name(Integer id) {
        String name = (String) NAMES.get(id);
        return name != null ? name : String.valueOf(id);
    }
}

// Stand-in (stubs/) for the SDK's property collection: a map from property id (or name) to IProperty.
package com.dranetor.sdk.properties;

import java.util.Map;

public interface IProperties extends Map {
    IProperty getProperty(Object key);

    IProperty setProperty(Object key, Object value);

    IProperty setProperty(Object key, boolean value);

    IProperty setProperty(Object key, int value);
}

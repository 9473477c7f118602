// Stand-in (stubs/) for the SDK's property: one id and its value.
package com.dranetor.sdk.properties;

public interface IProperty {
    Object getValue();
}

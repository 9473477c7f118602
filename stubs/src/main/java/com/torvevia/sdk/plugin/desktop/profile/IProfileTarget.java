// Stand-in (stubs/) for a target of a profile: a class and variable of an object that the profile
// filters.
package com.torvevia.sdk.plugin.desktop.profile;

public interface IProfileTarget {
    /** The id of the object. */
    int getTargetID();

    String getUniverseClass();

    String getVariable();
}

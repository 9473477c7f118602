// Stand-in (stubs/) for a profile target of a publication: the variable of one of its documents that
// a profile filters.
package com.torvevia.sdk.plugin.desktop.publication;

public interface IPublicationProfileTarget {
    int getProfileID();

    void setProfileID(int profileID);

    /** The id of the document. */
    int getTargetID();

    void setTargetID(int targetID);

    String getVariable();

    void setVariable(String variable);
}

// Stand-in (stubs/) for the options of the inbox destination: the users and groups whose inboxes get
// the output, as a copy or a shortcut, under which name.
package com.dranetor.sdk.plugin.destination.managed;

import java.util.Set;

public interface IManagedOptions {
    /** The ids (Integer) of the users and groups whose inboxes get the output. */
    Set getDestinations();

    /** The ids of the objects to send; empty: the scheduled object's output. */
    Set getSourceObjects();

    /** 0 a copy, 1 a shortcut. */
    int getSendOption();

    void setSendOption(int option);

    /** 0 the inboxes. */
    void setDestinationOption(int option);

    /** The name of the new object ("" the object's own). */
    String getTargetObjectName();

    void setTargetObjectName(String name);

    boolean isInstanceAsParent();

    void setInstanceAsParent(boolean instanceAsParent);

    boolean isCreateNewObject();

    void setCreateNewObject(boolean createNewObject);
}

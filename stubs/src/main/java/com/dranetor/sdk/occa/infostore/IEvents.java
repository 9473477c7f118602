// Stand-in (stubs/) for the events a schedule waits for or triggers: a list of event ids.
package com.dranetor.sdk.occa.infostore;

import java.util.List;

public interface IEvents extends List {
    /** Adds the event with this id. */
    boolean add(int eventID);
}

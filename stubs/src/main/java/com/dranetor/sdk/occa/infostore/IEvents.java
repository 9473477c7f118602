// Stand-in (stubs/) for the events a schedule waits for or triggers: event ids.
package com.dranetor.sdk.occa.infostore;

public interface IEvents {
    int size();
}

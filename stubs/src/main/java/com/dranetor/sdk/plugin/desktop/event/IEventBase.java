// Stand-in (stubs/) for the kind of an event: 1 a file event, 2 a schedule event, 3 a custom event.
package com.dranetor.sdk.plugin.desktop.event;

public interface IEventBase {
    int getEventType();
}

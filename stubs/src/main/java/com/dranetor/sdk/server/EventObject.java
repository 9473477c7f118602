// Stand-in (stubs/): an event object; SI_EVENT_TYPE tells its kind (2 a schedule event).
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.plugin.desktop.event.IEvent;

public class EventObject extends InfoObject implements IEvent {

    public EventObject(InfoStore store, PropertyBag bag) {
        super(store, bag);
    }

    public int getEventType() {
        return m_bag.getInt("SI_EVENT_TYPE");
    }
}

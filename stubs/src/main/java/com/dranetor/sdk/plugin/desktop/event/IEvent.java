// Stand-in (stubs/) for an event object (kind Event) a schedule can wait for or trigger.
package com.dranetor.sdk.plugin.desktop.event;

import com.dranetor.sdk.occa.infostore.IInfoObject;

public interface IEvent extends IInfoObject, IEventBase {
}

// Stand-in (stubs/) for an object that can be sent to a destination (IInfoStore.sendTo).
package com.dranetor.sdk.occa.infostore;

public interface ISendable {
    IDestination getSendToDestination();
}

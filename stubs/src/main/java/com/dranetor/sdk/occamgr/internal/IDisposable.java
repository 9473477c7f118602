// Stand-in (stubs/) for the SDK's type of objects that are disposed when the web session holding
// them ends (SessionCleanupListener), lowest order first.
package com.dranetor.sdk.occamgr.internal;

public interface IDisposable {
    int getOrder();

    void dispose(boolean distributable);

    boolean isDisposed();
}

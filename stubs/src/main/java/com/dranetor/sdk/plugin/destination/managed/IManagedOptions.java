// Stand-in (stubs/) for the options of the inbox (managed) destination.
package com.dranetor.sdk.plugin.destination.managed;

public interface IManagedOptions {
    boolean isInstanceAsParent();

    boolean isCreateNewObject();
}

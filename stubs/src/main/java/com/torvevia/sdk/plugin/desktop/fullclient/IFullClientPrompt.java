// Stand-in (stubs/) for a prompt of a desktop-client document and its values.
package com.torvevia.sdk.plugin.desktop.fullclient;

import java.util.List;

public interface IFullClientPrompt {
    String getName();

    List getValues();
}

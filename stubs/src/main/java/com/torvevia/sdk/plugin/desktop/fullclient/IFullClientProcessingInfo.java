// Stand-in (stubs/) for the processing settings of a desktop-client document: its prompts and printing.
package com.torvevia.sdk.plugin.desktop.fullclient;

import java.util.List;

public interface IFullClientProcessingInfo {
    /** IFullClientPrompt items; the list is an IFullClientPrompts. */
    List getPrompts();

    boolean hasPrompts();

    IFullClientPrinterOptions getFullClientPrinterOptions();
}

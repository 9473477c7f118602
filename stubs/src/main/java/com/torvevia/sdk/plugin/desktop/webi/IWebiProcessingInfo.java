// Stand-in (stubs/) for the processing settings of a query document: its prompts.
package com.torvevia.sdk.plugin.desktop.webi;

import java.util.List;

public interface IWebiProcessingInfo {
    boolean hasPrompts();

    /** IWebiPrompt items. */
    List getPrompts();
}

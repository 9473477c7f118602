// Stand-in (stubs/) for the processing settings of a query document: its prompts, output format,
// precached formats and the locale the prompt values were entered in.
package com.torvevia.sdk.plugin.desktop.webi;

import java.util.List;

public interface IWebiProcessingInfo {
    boolean hasPrompts();

    /** IWebiPrompt items. */
    List getPrompts();

    IWebiFormatOptions getWebiFormatOptions();

    IPrecacheTypes getPrecacheTypes();

    void setUserInputLocaleName(String locale);
}

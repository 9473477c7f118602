// Stand-in (stubs/) for a prompt of a query document and its values.
package com.torvevia.sdk.plugin.desktop.webi;

import java.util.List;

public interface IWebiPrompt {
    String getName();

    List getValues();
}

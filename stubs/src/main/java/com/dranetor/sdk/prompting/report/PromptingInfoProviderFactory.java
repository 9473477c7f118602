// Stand-in (stubs/) for the maker of what the prompting engine may ask the server; the plain form
// needs no lists of values from it, so the provider holds nothing.
package com.dranetor.sdk.prompting.report;

import com.dranetor.sdk.prompting.IPromptingInfoProvider;

public class PromptingInfoProviderFactory {
    public static IPromptingInfoProvider createInfoProvider(String logonToken) {
        return new IPromptingInfoProvider() {
        };
    }
}

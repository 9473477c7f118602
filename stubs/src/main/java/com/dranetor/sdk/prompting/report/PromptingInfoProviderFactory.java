// Stand-in (stubs/): what the prompting engine may ask the server; the plain form needs no lists of
// values from it, so it only keeps the logon token.
package com.dranetor.sdk.prompting.report;

import com.dranetor.sdk.prompting.IPromptingInfoProvider;

public class PromptingInfoProviderFactory {
    public static IPromptingInfoProvider createInfoProvider(final String logonToken) {
        return new IPromptingInfoProvider() {
            public String toString() {
                return logonToken;
            }
        };
    }
}

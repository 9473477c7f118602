// Stand-in (stubs/) for the options of one prompting.
package com.dranetor.sdk.prompting;

public interface IPromptingOption {
    void setRenderOption(IPromptingRenderOption option);
}

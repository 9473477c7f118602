// Stand-in (stubs/) for the options of one prompting.
package com.dranetor.sdk.prompting;

public class PromptingOption implements IPromptingOption {
    private IPromptingRenderOption m_renderOption;

    public void setRenderOption(IPromptingRenderOption option) {
        m_renderOption = option;
    }

    public IPromptingRenderOption getRenderOption() {
        return m_renderOption;
    }
}

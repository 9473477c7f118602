// Stand-in (stubs/) for the prompting engine: it renders a form for some parameters and reads the
// answers back.
package com.dranetor.sdk.prompting;

public interface IPromptEngine {
    IPromptingResult startPrompting(IPromptingUnits units, IPromptingInfoProvider info, IPromptingOption option)
            throws PromptingException;

    IPromptingResult processPrompting(IPromptingHTMLFeedback feedback) throws PromptingException;
}

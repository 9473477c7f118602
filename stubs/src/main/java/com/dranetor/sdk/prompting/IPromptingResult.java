// Stand-in (stubs/) for the outcome of a prompting step: status 1 (more to answer, with the form to
// show) or 0 (answered, with the parameters).
package com.dranetor.sdk.prompting;

public interface IPromptingResult {
    int getStatus();

    /** The rendered form (an IPromptingHTMLRenderResult), while the status is 1. */
    Object getRenderResult();

    IPromptingResolveUnits getResolveUnits();
}

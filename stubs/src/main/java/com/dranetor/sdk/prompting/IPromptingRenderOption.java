// Stand-in (stubs/) for how the prompting engine renders its form.
package com.dranetor.sdk.prompting;

public interface IPromptingRenderOption {
}

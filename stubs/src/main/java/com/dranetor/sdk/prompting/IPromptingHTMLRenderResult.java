// Stand-in (stubs/) for a rendered prompting form.
package com.dranetor.sdk.prompting;

public interface IPromptingHTMLRenderResult {
    String getHTML();
}

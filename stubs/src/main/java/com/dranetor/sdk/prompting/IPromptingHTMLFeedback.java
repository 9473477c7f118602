// Stand-in (stubs/) for what the prompting form posted back: its context and its value field.
package com.dranetor.sdk.prompting;

public interface IPromptingHTMLFeedback {
    void setContext(String context);

    void setValues(String values);
}

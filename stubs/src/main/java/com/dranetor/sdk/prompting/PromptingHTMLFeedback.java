// Stand-in (stubs/) for what the prompting form posted back.
package com.dranetor.sdk.prompting;

public class PromptingHTMLFeedback implements IPromptingHTMLFeedback {
    private String m_context;
    private String m_values;

    public void setContext(String context) {
        m_context = context;
    }

    public String getContext() {
        return m_context;
    }

    public void setValues(String values) {
        m_values = values;
    }

    public String getValues() {
        return m_values;
    }
}

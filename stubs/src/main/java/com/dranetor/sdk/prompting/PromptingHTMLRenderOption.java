// Stand-in (stubs/) for how the prompting form is rendered.
package com.dranetor.sdk.prompting;

import com.dranetor.client.helper.LocaleID;

public class PromptingHTMLRenderOption implements IPromptingHTMLRenderOption {
    String m_formID = "promptForm";
    String m_valueID = "value";
    String m_contextID = "context";
    String m_postbackURL = "";
    boolean m_writeFormTag = true;

    public void setFormID(String formID) {
        m_formID = formID;
    }

    public void setValueID(String valueID) {
        m_valueID = valueID;
    }

    public void setContextID(String contextID) {
        m_contextID = contextID;
    }

    /** The plain form needs no scripts or images. */
    public void setResourceURL(String url) {
    }

    public void setWriteFormTag(boolean write) {
        m_writeFormTag = write;
    }

    /** The plain form shows values as they are written. */
    public void setLocaleID(LocaleID locale) {
    }

    public void setPostbackURL(String url) {
        m_postbackURL = url;
    }
}

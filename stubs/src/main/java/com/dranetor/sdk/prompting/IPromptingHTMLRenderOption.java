// Stand-in (stubs/) for the HTML rendering of the prompting form: the names of its form, value and
// context fields, where it posts to, its resources and locale.
package com.dranetor.sdk.prompting;

import com.dranetor.client.helper.LocaleID;

public interface IPromptingHTMLRenderOption extends IPromptingRenderOption {
    void setFormID(String formID);

    void setValueID(String valueID);

    void setContextID(String contextID);

    void setResourceURL(String url);

    /** Whether the HTML holds its own form element; otherwise the page holds the fields in its form. */
    void setWriteFormTag(boolean write);

    void setLocaleID(LocaleID locale);

    void setPostbackURL(String url);
}

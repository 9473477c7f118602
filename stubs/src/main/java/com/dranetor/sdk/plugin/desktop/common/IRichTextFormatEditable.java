// Stand-in (stubs/) for the options of the editable rich text format.
package com.dranetor.sdk.plugin.desktop.common;

import com.dranetor.sdk.exception.SDKException;

public interface IRichTextFormatEditable extends IPageFormat {
    boolean isPageBreakAfterEachReportPage() throws SDKException;

    void setPageBreakAfterEachReportPage(boolean pageBreak) throws SDKException;
}

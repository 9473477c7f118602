// Stand-in (stubs/) for the output format of a report: 1 Excel, 2 Word, 3 PDF, 4 rich text,
// 5 plain text, 6 paginated text, 8 character-separated text, 9 Excel data only, 11 editable rich
// text (0 the report format).
package com.dranetor.sdk.plugin.desktop.common;

import com.dranetor.sdk.exception.SDKException;

public interface IReportFormatOptions {
    int getFormat();

    void setFormat(int format);

    boolean isUseExportOptionsInReport();

    void setUseExportOptionsInReport(boolean use);

    /** The options of the current format (IExcelFormat, IPDFFormat, ...). */
    Object getFormatInterface() throws SDKException;
}

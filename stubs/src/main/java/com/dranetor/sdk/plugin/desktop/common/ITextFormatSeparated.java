// Stand-in (stubs/) for the options of a separated text format: separator, delimiter, export mode
// and which report and group sections are exported (0 all, 1 isolated, 2 none).
package com.dranetor.sdk.plugin.desktop.common;

import com.dranetor.sdk.exception.SDKException;

public interface ITextFormatSeparated {
    String getSeparator();

    void setSeparator(String separator);

    String getDelimiter();

    void setDelimiter(String delimiter);

    int getExportMode() throws SDKException;

    void setExportMode(int mode);

    int getReportSectionsOption() throws SDKException;

    void setReportSectionsOption(int option);

    int getGroupSectionsOption() throws SDKException;

    void setGroupSectionsOption(int option);
}

// Stand-in (stubs/) for a parameter of a report.
package com.dranetor.sdk.plugin.desktop.common;

public interface IReportParameter {
    IReportParameterValues getCurrentValues();

    String getEditMask();

    /** The value type; 2 is boolean. */
    int getValueType();
}

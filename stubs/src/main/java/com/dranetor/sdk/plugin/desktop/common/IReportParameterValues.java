// Stand-in (stubs/) for the values of a parameter, each single or a range.
package com.dranetor.sdk.plugin.desktop.common;

import java.util.List;

public interface IReportParameterValues extends List {
    IReportParameterSingleValue addSingleValue();

    IReportParameterRangeValue addRangeValue();
}

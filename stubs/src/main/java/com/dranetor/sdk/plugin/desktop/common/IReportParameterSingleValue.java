// Stand-in (stubs/) for a single (not range) value of a report parameter.
package com.dranetor.sdk.plugin.desktop.common;

public interface IReportParameterSingleValue extends IReportParameterValue {
    String getValue();
}

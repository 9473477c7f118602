// Stand-in (stubs/) for a report parameter: its kind of values, what the report allows, its default
// values and the current values a schedule runs with.
package com.dranetor.sdk.plugin.desktop.common;

import com.dranetor.sdk.exception.SDKException;

import java.util.Locale;

public interface IReportParameter {
    String getParameterName();

    /** The kind of its values: 0 number, 1 currency, 2 boolean, 3 date, 4 time, 5 date-time, 6 string. */
    int getValueType();

    IReportParameterValues getCurrentValues();

    IReportParameterValues getDefaultValues() throws SDKException;

    /** The current values as the user reads them, separated by "; ". */
    String getValueDisplayString(Locale locale) throws SDKException;

    boolean isInUse();

    boolean isDefaultValueSet();

    boolean isEditingDisallowed();

    String getEditMask();

    boolean isExclusiveGroupEnabled();

    int getGroupNumber();

    boolean isPartOfGroup();

    boolean isMultipleValuesEnabled();

    boolean isNullValueEnabled();

    boolean isRangeLimitEnabled();

    String getMinimumValue();

    String getMaximumValue();

    boolean isShowDescriptionOnlyEnabled();

    boolean isDiscreteValueSupported();

    boolean isRangeValueSupported();

    boolean isDynamicCascadePromptAvailable() throws SDKException;

    String getDynamicCascadePromptGroupID() throws SDKException;
}

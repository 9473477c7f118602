// Stand-in (stubs/) for a range value of a parameter: its two bounds, each included or not, or open.
package com.dranetor.sdk.plugin.desktop.common;

public interface IReportParameterRangeValue extends IReportParameterValue {
    IReportParameterSingleValue getFromValue();

    IReportParameterSingleValue getToValue();

    boolean isLowerBoundIncluded();

    void setLowerBoundIncluded(boolean included);

    boolean isLowerBoundNotAvailable();

    void setLowerBoundNotAvailable(boolean open);

    boolean isUpperBoundIncluded();

    void setUpperBoundIncluded(boolean included);

    boolean isUpperBoundNotAvailable();

    void setUpperBoundNotAvailable(boolean open);
}

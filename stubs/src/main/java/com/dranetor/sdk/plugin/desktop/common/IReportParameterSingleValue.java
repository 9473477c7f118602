// Stand-in (stubs/) for a single value of a parameter: the value as text and its description.
package com.dranetor.sdk.plugin.desktop.common;

public interface IReportParameterSingleValue extends IReportParameterValue {
    String getValue();

    void setValue(String value);

    void setNull(boolean isNull);

    String getDescription();

    void setDescription(String description);

    boolean isShowDescriptionOnly();

    void setShowDescriptionOnly(boolean show);
}

// Stand-in (stubs/) for one value of a report parameter.
package com.dranetor.sdk.plugin.desktop.common;

import java.util.Locale;

public interface IReportParameterValue {
    String makeDisplayString(Locale locale);
}

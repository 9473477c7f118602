// Stand-in (stubs/) for one value of a parameter.
package com.dranetor.sdk.plugin.desktop.common;

import java.util.Locale;

public interface IReportParameterValue {
    boolean isNull();

    /** The value as the user reads it: a single value, or a range "from..to" ("[" and "]" for included bounds). */
    String makeDisplayString(Locale locale);
}

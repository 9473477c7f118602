// Stand-in (stubs/) for the values of a report parameter: IReportParameterValue items.
package com.dranetor.sdk.plugin.desktop.common;

import java.util.Iterator;

public interface IReportParameterValues {
    int size();

    Iterator iterator();
}

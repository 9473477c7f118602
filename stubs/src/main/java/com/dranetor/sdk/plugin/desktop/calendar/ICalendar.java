// Stand-in (stubs/) for a calendar object (kind Calendar): the days a calendar schedule runs on.
package com.dranetor.sdk.plugin.desktop.calendar;

import com.dranetor.sdk.occa.infostore.IInfoObject;

public interface ICalendar extends IInfoObject, ICalendarBase {
}

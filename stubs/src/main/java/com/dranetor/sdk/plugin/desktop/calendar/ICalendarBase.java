// Stand-in (stubs/) for the run days of a calendar.
package com.dranetor.sdk.plugin.desktop.calendar;

import com.dranetor.sdk.exception.SDKException;

public interface ICalendarBase {
    /** Whether the calendar runs on this day (month 0-11). */
    boolean isRunDay(int day, int month, int year) throws SDKException;
}

// Stand-in (stubs/) for one run day of a calendar schedule.
package com.dranetor.sdk.occa.infostore;

public interface ICalendarDay {
    /** java.util.Calendar's day of the week. */
    int getDayOfWeek();

    /** The week of the month, 0 or less for every week. */
    int getWeekNumber();
}

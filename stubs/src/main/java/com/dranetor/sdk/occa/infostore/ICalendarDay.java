// Stand-in (stubs/) for one run day of a schedule or calendar; -1 stands for any.
package com.dranetor.sdk.occa.infostore;

public interface ICalendarDay {
    /** 1 Sunday to 7 Saturday, -1 any day. */
    int getDayOfWeek();

    /** The week of the month (1-5), -1 every week. */
    int getWeekNumber();
}

// Stand-in (stubs/) for the run days of a schedule or calendar: each a day (ICalendarDay) or a range
// of days, -1 standing for any.
package com.dranetor.sdk.occa.infostore;

import java.util.List;

public interface ICalendarRunDays extends List {
    /** Adds a run day: start day, month (0-11), year, end day, month, year, day of week (1 Sunday-7), week number (1-5). */
    ICalendarDay add(int startDay, int startMonth, int startYear, int endDay, int endMonth, int endYear, int dayOfWeek,
            int weekNumber);

    boolean addAll(ICalendarRunDays days);
}

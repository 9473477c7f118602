// Stand-in (stubs/) for the run days of a calendar schedule: ICalendarDay items.
package com.dranetor.sdk.occa.infostore;

public interface ICalendarRunDays {
    int size();

    Object get(int index);
}

// Stand-in (stubs/): a calendar object; its run days are in SI_TEMPLATE_DAYS.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.plugin.desktop.calendar.ICalendar;

public class CalendarObject extends InfoObject implements ICalendar {

    public CalendarObject(InfoStore store, PropertyBag bag) {
        super(store, bag);
    }

    public boolean isRunDay(int day, int month, int year) {
        return new SchedulingInfo.RunDays(m_bag.bag("SI_TEMPLATE_DAYS")).contains(day, month, year);
    }
}

// Stand-in (stubs/): an object's schedule settings, kept in its SI_SCHEDULEINFO bag: SI_SCHEDULE_TYPE,
// SI_RUN_NOW, SI_STARTTIME and SI_ENDTIME (the begin and end dates), the intervals, SI_SCHEDULE_FLAGS,
// SI_CALENDAR_TEMPLATE_ID, the run days (SI_RUN_DAYS), the server group (SI_MACHINE_CHOICE,
// SI_MACHINE), retries, the events (SI_DEPENDENCIES, SI_DEPENDANTS) and SI_DESTINATIONS.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.occa.infostore.ICalendarDay;
import com.dranetor.sdk.occa.infostore.ICalendarRunDays;
import com.dranetor.sdk.occa.infostore.IDestination;
import com.dranetor.sdk.occa.infostore.IDestinations;
import com.dranetor.sdk.occa.infostore.IEvents;
import com.dranetor.sdk.occa.infostore.ISchedulingInfo;
import com.dranetor.sdk.properties.IProperties;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

class SchedulingInfo extends BagList.BagView implements ISchedulingInfo {
    final InfoObject m_object;

    SchedulingInfo(InfoObject object, PropertyBag bag) {
        super(bag);
        m_object = object;
    }

    public IProperties properties() {
        return m_bag;
    }

    public int getStatus() {
        return m_object.bag().getInt("SI_SCHEDULE_STATUS");
    }

    public int getType() {
        return m_bag.getInt("SI_SCHEDULE_TYPE");
    }

    public void setType(int type) {
        m_bag.setProperty("SI_SCHEDULE_TYPE", type);
    }

    public boolean isRightNow() {
        return m_bag.getBoolean("SI_RUN_NOW");
    }

    public void setRightNow(boolean rightNow) {
        m_bag.setProperty("SI_RUN_NOW", rightNow);
    }

    /** The begin date; a schedule that never had one begins now. */
    public Date getBeginDate() {
        Date date = m_bag.getDate("SI_STARTTIME");
        return date != null ? date : new Date();
    }

    public void setBeginDate(Date date) {
        m_bag.setProperty("SI_STARTTIME", date);
    }

    /** The end date; a schedule that never had one ends ten years after its begin. */
    public Date getEndDate() {
        Date date = m_bag.getDate("SI_ENDTIME");
        if (date != null)
            return date;
        Calendar end = new GregorianCalendar();
        end.setTime(getBeginDate());
        end.add(Calendar.YEAR, 10);
        return end.getTime();
    }

    public void setEndDate(Date date) {
        m_bag.setProperty("SI_ENDTIME", date);
    }

    public int getIntervalMinutes() {
        return m_bag.getInt("SI_SCHEDULE_INTERVAL_MINUTES");
    }

    public void setIntervalMinutes(int minutes) {
        m_bag.setProperty("SI_SCHEDULE_INTERVAL_MINUTES", minutes);
    }

    public int getIntervalHours() {
        return m_bag.getInt("SI_SCHEDULE_INTERVAL_HOURS");
    }

    public void setIntervalHours(int hours) {
        m_bag.setProperty("SI_SCHEDULE_INTERVAL_HOURS", hours);
    }

    public int getIntervalDays() {
        return m_bag.getInt("SI_SCHEDULE_INTERVAL_NDAYS");
    }

    public void setIntervalDays(int days) {
        m_bag.setProperty("SI_SCHEDULE_INTERVAL_NDAYS", days);
    }

    public int getIntervalMonths() {
        return m_bag.getInt("SI_SCHEDULE_INTERVAL_MONTHS");
    }

    public void setIntervalMonths(int months) {
        m_bag.setProperty("SI_SCHEDULE_INTERVAL_MONTHS", months);
    }

    public int getIntervalNthDay() {
        return m_bag.getInt("SI_SCHEDULE_INTERVAL_NTHDAY");
    }

    public void setIntervalNthDay(int day) {
        m_bag.setProperty("SI_SCHEDULE_INTERVAL_NTHDAY", day);
    }

    public int getFlags() {
        return m_bag.getInt("SI_SCHEDULE_FLAGS");
    }

    public void setFlags(int flags) {
        m_bag.setProperty("SI_SCHEDULE_FLAGS", flags);
    }

    public int getCalendarTemplate() {
        return m_bag.getInt("SI_CALENDAR_TEMPLATE_ID");
    }

    public void setCalendarTemplate(int calendarID) {
        m_bag.setProperty("SI_CALENDAR_TEMPLATE_ID", calendarID);
    }

    public ICalendarRunDays getCalendarRunDays() {
        return new RunDays(m_bag.bag("SI_RUN_DAYS"));
    }

    public int getServerGroupChoice() {
        return m_bag.getInt("SI_MACHINE_CHOICE");
    }

    public void setServerGroupChoice(int choice) {
        m_bag.setProperty("SI_MACHINE_CHOICE", choice);
    }

    public int getServerGroup() {
        return m_bag.getInt("SI_MACHINE");
    }

    public void setServerGroup(int serverGroupID) {
        m_bag.setProperty("SI_MACHINE", serverGroupID);
    }

    public int getRetriesAllowed() {
        return m_bag.getInt("SI_RETRIES_ALLOWED");
    }

    public void setRetriesAllowed(int retries) {
        m_bag.setProperty("SI_RETRIES_ALLOWED", retries);
    }

    public int getRetryInterval() {
        return m_bag.getInt("SI_RETRY_INTERVAL");
    }

    public void setRetryInterval(int seconds) {
        m_bag.setProperty("SI_RETRY_INTERVAL", seconds);
    }

    public IEvents getDependencies() {
        return new Events(m_bag.bag("SI_DEPENDENCIES"));
    }

    public IEvents getDependants() {
        return new Events(m_bag.bag("SI_DEPENDANTS"));
    }

    public IDestinations getDestinations() {
        return new Destination.List(m_bag.bag("SI_DESTINATIONS"));
    }

    public IDestination getDestination() {
        IDestinations destinations = getDestinations();
        return (IDestination) (destinations.isEmpty() ? destinations.add("") : destinations.get(0));
    }

    /** No job server runs here, so no instance fails; a stored SI_ERROR_MESSAGE is shown as it is. */
    public String getErrorMessage(Locale locale) {
        return string("SI_ERROR_MESSAGE");
    }

    /** Whether the schedule repeats (it does not run now or once). */
    boolean isRecurring() {
        return !isRightNow() && getType() != 0;
    }

    /** Event ids. */
    static class Events extends BagList implements IEvents {
        Events(PropertyBag bag) {
            super(bag);
        }

        public boolean add(int eventID) {
            return add(Integer.valueOf(eventID));
        }
    }

    /** Run days, each a bag of start and end day, month and year, day of week and week number. */
    static class RunDays extends BagList implements ICalendarRunDays {
        static final String[] FIELDS = {"SI_START_DAY", "SI_START_MONTH", "SI_START_YEAR", "SI_END_DAY",
                "SI_END_MONTH", "SI_END_YEAR", "SI_DAY_OF_WEEK", "SI_WEEK_NUMBER"};

        RunDays(PropertyBag bag) {
            super(bag);
        }

        protected Object view(Object stored) {
            return new Day((PropertyBag) stored);
        }

        public ICalendarDay add(int startDay, int startMonth, int startYear, int endDay, int endMonth, int endYear,
                int dayOfWeek, int weekNumber) {
            int[] values = {startDay, startMonth, startYear, endDay, endMonth, endYear, dayOfWeek, weekNumber};
            PropertyBag day = new PropertyBag();
            for (int i = 0; i < FIELDS.length; i++)
                day.setProperty(FIELDS[i], values[i]);
            return (ICalendarDay) addBag(day);
        }

        public boolean addAll(ICalendarRunDays days) {
            return addAll((Collection) days);
        }

        /** Whether a day (month 0-11) is one of the run days. */
        boolean contains(int day, int month, int year) {
            Calendar date = new GregorianCalendar(year, month, day);
            for (int i = 0; i < size(); i++)
                if (((Day) get(i)).matches(date))
                    return true;
            return false;
        }
    }

    static class Day extends BagList.BagView implements ICalendarDay {
        Day(PropertyBag bag) {
            super(bag);
        }

        public int getDayOfWeek() {
            return m_bag.getInt("SI_DAY_OF_WEEK");
        }

        public int getWeekNumber() {
            return m_bag.getInt("SI_WEEK_NUMBER");
        }

        /** Within the start and end dates (-1 open) and on the day of week and week of the month (-1 any). */
        boolean matches(Calendar date) {
            int[] v = new int[RunDays.FIELDS.length];
            for (int i = 0; i < v.length; i++)
                v[i] = m_bag.getInt(RunDays.FIELDS[i]);
            long day = date.get(Calendar.YEAR) * 10000L + date.get(Calendar.MONTH) * 100 + date.get(Calendar.DAY_OF_MONTH);
            return (v[2] < 0 || day >= v[2] * 10000L + Math.max(v[1], 0) * 100 + Math.max(v[0], 1))
                    && (v[5] < 0 || day <= v[5] * 10000L + (v[4] < 0 ? 11 : v[4]) * 100 + (v[3] < 0 ? 31 : v[3]))
                    && (v[6] < 0 || v[6] == date.get(Calendar.DAY_OF_WEEK))
                    && (v[7] < 0 || v[7] == (date.get(Calendar.DAY_OF_MONTH) + 6) / 7);
        }
    }
}

// Stand-in (stubs/) for an object's schedule settings (SI_SCHEDULEINFO): when and how often it runs, on
// which server group, after and before which events, and where its output goes.
package com.dranetor.sdk.occa.infostore;

import com.dranetor.sdk.properties.IProperties;

import java.util.Date;
import java.util.Locale;

public interface ISchedulingInfo {
    IProperties properties();

    /** The status of the object (an instance: 9 pending, 8 paused, 1 success, 3 failed, 0 running). */
    int getStatus();

    /** 0 once, 1 hourly, 2 every n days, 4 every n months, 5 nth day of the month, 8 run days, 9 calendar. */
    int getType();

    void setType(int type);

    boolean isRightNow();

    void setRightNow(boolean rightNow);

    Date getBeginDate();

    void setBeginDate(Date date);

    Date getEndDate();

    void setEndDate(Date date);

    int getIntervalMinutes();

    void setIntervalMinutes(int minutes);

    int getIntervalHours();

    void setIntervalHours(int hours);

    int getIntervalDays();

    void setIntervalDays(int days);

    int getIntervalMonths();

    void setIntervalMonths(int months);

    int getIntervalNthDay();

    void setIntervalNthDay(int day);

    int getFlags();

    void setFlags(int flags);

    int getCalendarTemplate();

    void setCalendarTemplate(int calendarID);

    ICalendarRunDays getCalendarRunDays();

    /** 0 the first server available, 1 a preferred server group, 2 only that group. */
    int getServerGroupChoice();

    void setServerGroupChoice(int choice);

    int getServerGroup();

    void setServerGroup(int serverGroupID);

    int getRetriesAllowed();

    void setRetriesAllowed(int retries);

    int getRetryInterval();

    void setRetryInterval(int seconds);

    /** The events the schedule waits for. */
    IEvents getDependencies();

    /** The events the schedule triggers. */
    IEvents getDependants();

    IDestinations getDestinations();

    /** The first destination, made (the default location) when there is none. */
    IDestination getDestination();

    /** Why the instance failed ("" when it did not). */
    String getErrorMessage(Locale locale);
}

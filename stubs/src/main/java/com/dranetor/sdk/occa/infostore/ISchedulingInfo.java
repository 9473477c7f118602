// Stand-in (stubs/) for an object's schedule settings (SI_SCHEDULEINFO).
package com.dranetor.sdk.occa.infostore;

import com.dranetor.sdk.properties.IProperties;

import java.util.Locale;

public interface ISchedulingInfo {
    IProperties properties();

    int getStatus();

    // The settings below are read by the history and status pages of the document plugins. The
    // server stand-in keeps none of them yet: each default refuses.

    default IDestination getDestination() {
        throw new UnsupportedOperationException();
    }

    default int getType() {
        throw new UnsupportedOperationException();
    }

    default ICalendarRunDays getCalendarRunDays() {
        throw new UnsupportedOperationException();
    }

    default int getCalendarTemplate() {
        throw new UnsupportedOperationException();
    }

    default int getIntervalDays() {
        throw new UnsupportedOperationException();
    }

    default int getIntervalHours() {
        throw new UnsupportedOperationException();
    }

    default int getIntervalMinutes() {
        throw new UnsupportedOperationException();
    }

    default int getIntervalMonths() {
        throw new UnsupportedOperationException();
    }

    default int getIntervalNthDay() {
        throw new UnsupportedOperationException();
    }

    default IEvents getDependencies() {
        throw new UnsupportedOperationException();
    }

    default int getServerGroupChoice() {
        throw new UnsupportedOperationException();
    }

    default String getErrorMessage(Locale locale) {
        throw new UnsupportedOperationException();
    }
}

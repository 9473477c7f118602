// Stand-in (stubs/) for the client logic's time zone ids: a zone id is its place in ZONES.
package com.dranetor.client.logic.util.conversion;

import java.util.TimeZone;

public class TimeZoneConversion {
    public static final String[] ZONES = {"GMT", "Europe/London", "Europe/Paris", "Europe/Athens", "Europe/Moscow",
        "Asia/Dubai", "Asia/Kolkata", "Asia/Shanghai", "Asia/Tokyo", "Australia/Sydney", "Pacific/Auckland",
        "Pacific/Honolulu", "America/Anchorage", "America/Los_Angeles", "America/Denver", "America/Chicago",
        "America/New_York", "America/Halifax", "America/Sao_Paulo", "Atlantic/Azores"};

    public static TimeZone convertToTimeZone(int id) {
        return TimeZone.getTimeZone(ZONES[id >= 0 && id < ZONES.length ? id : 0]);
    }

    /** The id of the zone, or of the first zone with the same offset; 0 when none matches. */
    public static int convertToID(TimeZone zone) {
        for (int i = 0; i < ZONES.length; i++)
            if (ZONES[i].equals(zone.getID()))
                return i;
        for (int i = 0; i < ZONES.length; i++)
            if (TimeZone.getTimeZone(ZONES[i]).getRawOffset() == zone.getRawOffset())
                return i;
        return 0;
    }
}

package com.dranetor.ePortfolio.framework.common;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.util.LabelValueBean;

/**
 * Date helpers for the date and time pickers of the search and schedule forms.
 */
public class CalendarUtils
{
    /** The form of the dates that the pickers post: year.month.day. */
    public static final String PICKER_DATE_FORMAT = "yyyy.MM.dd";

    /** The form of the dates in server queries (in the server's time zone). */
    public static final String QUERY_DATE_FORMAT = "yyyy.MM.dd.HH.mm.ss";

    /**
     * The hours of a day for the time lists: the label in the user's time format, the value the
     * hour of the day (0-23).
     */
    public static List dateTimeLocalization(HttpServletRequest request)
    {
        SimpleDateFormat timeFormat = UserSettings.getTimeFormat(request);
        Calendar cal = new GregorianCalendar();
        cal.clear();
        List items = new ArrayList();
        for (int hour = 0; hour < 24; hour++)
        {
            cal.set(Calendar.HOUR_OF_DAY, hour);
            items.add(new LabelValueBean(timeFormat.format(cal.getTime()), Integer.toString(hour)));
        }
        return items;
    }

    /**
     * The state of one date picker: the chosen date (year.month.day) and the same date as the user
     * reads it.
     */
    public static class JavascriptCalendar implements Serializable
    {
        private String m_date = "";

        private String m_dummyDate = "";

        public String getDate()
        {
            return m_date;
        }

        public void setDate(String date)
        {
            m_date = date;
        }

        public String getDummyDate()
        {
            return m_dummyDate;
        }

        public void setDummyDate(String dummyDate)
        {
            m_dummyDate = dummyDate;
        }

        /**
         * The chosen date, the start of that day in the user's time zone, as a server query date.
         * A date that cannot be read gives today.
         */
        public String getQueryDate(HttpServletRequest request, CrystalIdentity ident)
        {
            SimpleDateFormat picker = new SimpleDateFormat(PICKER_DATE_FORMAT);
            picker.setTimeZone(UserSettings.getTimeZone(request, ident));
            java.util.Date day;
            try
            {
                day = picker.parse(m_date);
            }
            catch (ParseException e)
            {
                day = new java.util.Date();
            }
            return new SimpleDateFormat(QUERY_DATE_FORMAT).format(day);
        }

        /**
         * The client-script date format for a Java date pattern: the picker script reads the
         * pattern letters (d, M, y) as Java does.
         */
        public String getJsDateFormatter(Locale locale, TimeZone zone, String javaPattern)
        {
            return javaPattern;
        }
    }
}

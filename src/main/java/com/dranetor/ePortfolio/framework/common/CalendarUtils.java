package com.dranetor.ePortfolio.framework.common;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.util.LabelValueBean;

/**
 * Date helpers for the date pickers of the search, history and schedule forms.
 */
public class CalendarUtils
{
    /** The form of the dates that the pickers post and that server queries take: year.month.day. */
    public static final String PICKER_DATE_FORMAT = "yyyy.MM.dd";

    /**
     * The user's date and time settings for the pickers: the date format, the time format, the
     * time zone id and the AM and PM strings, each as a label (its name) and value.
     */
    public static List dateTimeLocalization(HttpServletRequest request)
    {
        UserSettings settings = new UserSettings();
        settings.init(request);
        List items = new ArrayList();
        items.add(new LabelValueBean("dateFormat", settings.getJSDateFormater()));
        items.add(new LabelValueBean("timeFormat", UserSettings.getTimeFormat(request).toPattern()));
        items.add(new LabelValueBean("timeZone", settings.getTimeZone().getID()));
        items.add(new LabelValueBean("am", settings.getAmString()));
        items.add(new LabelValueBean("pm", settings.getPmString()));
        return items;
    }

    /**
     * The state of one date picker: the chosen day (year.month.day) and the same day as the user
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
         * The chosen day as a server query date. A day compares with the date part of a stored
         * time, so a range of days holds both its first and its last day. A date that cannot be
         * read gives the user's today.
         */
        public String getQueryDate(HttpServletRequest request, CrystalIdentity ident)
        {
            SimpleDateFormat picker = new SimpleDateFormat(PICKER_DATE_FORMAT);
            picker.setLenient(false);
            try
            {
                return picker.format(picker.parse(m_date.trim()));
            }
            catch (ParseException e)
            {
                picker.setTimeZone(UserSettings.getTimeZone(request, ident));
                return picker.format(new Date());
            }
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

/*
 * Renders a schedule's run days as an HTML twelve-month calendar and translates between
 * destination plugin names, the select-list values the schedule pages compare against, and option
 * indexes. getCalendarHTML loads localized month and weekday labels, settles a starting year and
 * month, then asks the calendar object about each day and marks run days green. The three
 * destination mappers recognise the same four plugin names, and the DEST_ constants returned by
 * getIndexFromPlugin are also the slots initDestOptions fills, so the constants, the mapped
 * strings and the option array must change together.
 */
package com.dranetor.ePortfolio.framework.schedule;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.plugin.desktop.calendar.ICalendar;
import com.dranetor.sdk.plugin.desktop.calendar.ICalendarBase;
import com.dranetor.webapp.util.html.Encoder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

public class ScheduleUtility
{
    /**
     * Each constant is a slot in the five-entry destination option array and an index returned by
     * getIndexFromPlugin; DEST_DEFAULT is also the index for any unrecognised plugin.
     */
    public static final int DEST_MANAGED = 0;
    public static final int DEST_UNMANAGED = 1;
    public static final int DEST_FTP = 2;
    public static final int DEST_SMTP = 3;
    public static final int DEST_DEFAULT = 4;

    /*
     * Get the HTML table cell that shows the run-day calendar.
     */
    public static String getCalendarHTML(Locale locale,
                                         ICalendar calObj ,
                                         boolean bLinkPrevNextYear,
                                         String calYear,
                                         String calMonth)
        throws SDKException
    {
        // A null calendar yields an empty string rather than an empty table, so callers must cope
        // with no markup at all.
        if (calObj == null)
        	return "";

        String display = "<table><tr><td class='schedule'>";

        ResourceBundle bundle = ResourceBundle.getBundle("com.dranetor.ePortfolio.ApplicationResources", locale);
        // Labels are added in order so the list index equals the zero-based Calendar.MONTH value,
        // letting months.get(month) be used directly below.
        List months = new ArrayList(12);
        months.add(bundle.getString("schedule.calendar.jan"));
        months.add(bundle.getString("schedule.calendar.feb"));
        months.add(bundle.getString("schedule.calendar.mar"));
        months.add(bundle.getString("schedule.calendar.apr"));
        months.add(bundle.getString("schedule.calendar.may"));
        months.add(bundle.getString("schedule.calendar.jun"));
        months.add(bundle.getString("schedule.calendar.jul"));
        months.add(bundle.getString("schedule.calendar.aug"));
        months.add(bundle.getString("schedule.calendar.sep"));
        months.add(bundle.getString("schedule.calendar.oct"));
        months.add(bundle.getString("schedule.calendar.nov"));
        months.add(bundle.getString("schedule.calendar.dec"));

        //Current date
        int startYear = -1;
        int startMonth = -1;

        // Year and month from the request are honoured only when the year links are enabled; a
        // non-numeric value makes Integer.parseInt throw NumberFormatException.
        if (bLinkPrevNextYear)
        {
            if (!(calYear == null || calYear.equals("")))
                startYear = Integer.parseInt(calYear);
            if (!(calMonth == null || calMonth.equals("")))
                startMonth = Integer.parseInt(calMonth);
        }

        // Each missing part is filled from today independently, so a given year with an empty
        // month shows that year starting at the current month.
        if (startYear == -1 || startMonth == -1)
        {
             GregorianCalendar currentCal = new GregorianCalendar();
             if (startYear == -1 )
               startYear = currentCal.get(Calendar.YEAR);
            if (startMonth == -1)
               startMonth = currentCal.get(Calendar.MONTH);
        }

        // The view spans twelve months from startMonth, so it crosses into the next year unless it
        // starts in January: startMonth 0 shows one year, while startMonth 3 shows the year, a
        // dash and the following year.
        String heading = String.valueOf(startYear);
        if (startMonth != 0)
           heading += " - " + (startYear + 1);

        boolean monthBeforeYear = isMonthBeforeYear(locale);

        // The empty hidden calYear and calMonth fields are written only alongside the year links,
        // since only that mode reads those parameters back.
        if (bLinkPrevNextYear)
        {
            display += "<input type='hidden' name='calYear' value=''>";
            display += "<input type='hidden' name='calMonth' value=''>";
        }

        display += "<table border=1 cellspacing=0><tr><td class='list' colspan=3>";

        display += "<table width='100%'><tr>";
        // The back and forward links move the start one year either way but keep startMonth, so
        // the twelve-month window keeps its alignment.
        if (bLinkPrevNextYear)
           display += "<td class='list' align='left'><a class='list' href='javascript:changeCalendarYear(" + (startYear-1) + ", " + startMonth + ")'>&lt;&lt;</a></td>";
        display += "<td class='list' align=middle><b>" + Encoder.encodeHTML(heading) + "</b></td>";
        if (bLinkPrevNextYear)
           display += "<td class='list' align='right'><a class='list' href='javascript:changeCalendarYear(" + (startYear+1) + ", " + startMonth + ")'>&gt;&gt;</a></td>";
        display += "</tr></table>";


                display += "</td></tr>";

            //Step through 12 months
            GregorianCalendar cal = new GregorianCalendar();
            // Months are counted from startMonth and wrapped past 11 into the next year: with
            // startMonth 10, i=3 gives month 13, which becomes month 1 of year+1.
            for (int i=0; i<=11; i++)
            {
                int year = startYear;
                int month = i + (startMonth  - 0);
                while ((month) > 11)
                {
                    month = month - 12;
                    year = year + 1;
                }

                // Setting the date to 1 makes DAY_OF_WEEK below report the weekday of the month's
                // first day; the single calendar is reused, so all three fields are reset on every
                // pass.
                cal.set(Calendar.YEAR, year);
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.DATE,1);

                // A row opens when i%3 is 0 and closes when it is 2; twelve months divide evenly
                // by three, so every opened row gets closed.
                if (((i-0) % 3)==0)
                   display += "<tr>";
                display += "<td valign=top>";

                //Display month and year heading
                String formattedDate = null;
                // Languages with month-first order get the month name before the year, Japanese
                // gets the year first, separated by two non-breaking spaces.
                if (monthBeforeYear)
                   formattedDate = Encoder.encodeHTML((String) months.get(month)) + "&nbsp;&nbsp;" + year;
                else
                   formattedDate = String.valueOf(year) + "&nbsp;&nbsp;" +  Encoder.encodeHTML((String) months.get(month));

                display += "<table><tr><td class='list' colspan=7 align=middle><b>" + formattedDate + "</b></td></tr>";

                //Display Day of the week heading
				display += "<tr><td class='list' align=middle>" + Encoder.encodeHTML(bundle.getString("schedule.calendar.su")) + "</td>";
				display += "<td class='list' align=middle>" + Encoder.encodeHTML(bundle.getString("schedule.calendar.mo")) + "</td>";
				display += "<td class='list' align=middle>" + Encoder.encodeHTML(bundle.getString("schedule.calendar.tu")) + "</td>";
				display += "<td class='list' align=middle>" + Encoder.encodeHTML(bundle.getString("schedule.calendar.we")) + "</td>";
				display += "<td class='list' align=middle>" + Encoder.encodeHTML(bundle.getString("schedule.calendar.th")) + "</td>";
				display += "<td class='list' align=middle>" + Encoder.encodeHTML(bundle.getString("schedule.calendar.fr")) + "</td>";
				display += "<td class='list' align=middle>" + Encoder.encodeHTML(bundle.getString("schedule.calendar.sa")) + "</td></tr>";

                //Display weeks
                boolean firstWeek = true;
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), matching the Sunday-first
                // headings, so iWeekDay-1 blank cells pad the first week.
                int iWeekDay = cal.get(Calendar.DAY_OF_WEEK);

                display += "<tr>";
                for (int j=1; j < iWeekDay; j++)
                    display += "<td class='list'>&nbsp;</td>";

                // j is the day of the month; each week fills columns iWeekDay..7 and pads with
                // blanks once j passes lastDate. For a 30-day month starting Wednesday (4): three
                // blanks, days 1-4 in the first row, then full rows until day 30 and five blanks.
                int j = 1;
                int lastDate = cal.getActualMaximum(Calendar.DATE);
                while (j <= lastDate)
                {
                    if (!firstWeek)
                        display += "<tr>";

                    for (int w = iWeekDay; w <= 7; w++)
                    {
                        if (j <= lastDate)
                        {
                            // The run-day check is given the zero-based month as used in this
                            // loop, together with the wrapped year.
                            if (((ICalendarBase) calObj).isRunDay(j, month, year))
                                display += "<td class='list' align=middle bgcolor=#7fff00>" + j + "</td>";
                            else
                                display += "<td class='list' align=middle>" + j + "</td>";
                        }
                        else
                            display += "<td class='list'>&nbsp;</td>";

                        j++;
                    }
                    display += "</tr>";
                    firstWeek = false;
                    // After the first week every row starts on Sunday, so the column start resets
                    // to 1.
                    iWeekDay = 1;
                }

                //Back to outer table
                display += "</table>";
                display += "</td>";

                //Display 3 months per row
                if ((i-0) % 3 == 2)
                {
                    display += "</tr>";
                }
            }

            //Display rundays color box
            display += "</table>";
            display += "</td><td valign='top'>";


            // A legend cell in the same green as run-day cells sits beside the month grid,
            // labelled with the localized run-days text.
            display += "<table><tr><td class='list' bgcolor='#7fff00'>&nbsp;&nbsp;&nbsp;</td>";
            String rundaysTxt = bundle.getString("schedule.runtime.calendar.rundays");
            display += "<td class='schedule'>" + rundaysTxt + "</td></tr>";

            //Close html table
            display += "</table>";
            display += "</td></tr></table>";

        return display;
    }


    /**
     * Determines the order in which month and year is to be displayed.
     *
     * @param locale locale used
     * @return true if month must be displayed before year, false otherwise
     */
    private static boolean isMonthBeforeYear(Locale locale)
    {
        // Only Japanese returns false; English, French, German and every other language all return
        // true, so the first branch gives the same result as the default.
        String lang = locale.getLanguage();

        if ( lang.equals("en") || lang.equals("fr") || lang.equals("de") )
        {
            return true;
        }
        else
        {
            if ( lang.equals("ja"))
                return false;
            else
                return true;
        }
    }

    /**
     * Get web select list value from destination plugin.
     *
     * Destination webselect list value will be used on the jsp for compare.
     *
     * @param destPlugin   destination plugin name
     * @return the web select list value
     */
    public static String getDestValueFromPlugin(String destPlugin)
    {
       // Unknown or null plugin names give an empty string, which is the value of the DEST_DEFAULT
       // web option built in initDestOptions, so that option matches.
       String listValue = "";

       if ("CrystalEnterprise.Managed".equals(destPlugin))
       {
           listValue = "Managed";
       }
       else if ("CrystalEnterprise.Ftp".equals(destPlugin))
       {
           listValue = "Ftp";
       }
       else if ("CrystalEnterprise.Smtp".equals(destPlugin))
       {
           listValue = "Smtp";
       }
       else if ("CrystalEnterprise.DiskUnmanaged".equals(destPlugin))
       {
           listValue = "DiskUnmanaged";
       }

       return listValue;
    }

    /**
     * Get destination plugin from web select list value.
     *
     * @param listValue   destination web select list value
     * @return the pluginName
     */
    public static String getPluginFromDestValue(String listValue)
    {
       // Inverse of getDestValueFromPlugin for the four known values; anything else, including the
       // empty default value, maps to an empty plugin name.
       String pluginName;

       if ("Managed".equals(listValue))
       {
           pluginName = "CrystalEnterprise.Managed";
       }
       else if ("Ftp".equals(listValue))
       {
           pluginName = "CrystalEnterprise.Ftp";
       }
       else if ("Smtp".equals(listValue))
       {
           pluginName = "CrystalEnterprise.Smtp";
       }
       else if ("DiskUnmanaged".equals(listValue))
       {
           pluginName = "CrystalEnterprise.DiskUnmanaged";
       }
       else
           pluginName = "";

       return pluginName;
    }

    /**
     * Return the index of the destination.
     *
     * @param   destPlugin  destination plugin name
     *
     * @return  the index of the destination
     */
    public static int getIndexFromPlugin(String destPlugin)
    {
       // Starts at DEST_DEFAULT so null or unrecognised plugin names fall back to the web default
       // slot.
       int index=DEST_DEFAULT;

       if ("CrystalEnterprise.Managed".equals(destPlugin))
       {
           index=DEST_MANAGED;
       }
       else if ("CrystalEnterprise.Ftp".equals(destPlugin))
       {
           index=DEST_FTP;
       }
       else if ("CrystalEnterprise.Smtp".equals(destPlugin))
       {
           index=DEST_SMTP;
       }
       else if ("CrystalEnterprise.DiskUnmanaged".equals(destPlugin))
       {
           index=DEST_UNMANAGED;
       }

       return index;
    }

    //initialize dest options
    public static void initDestOptions(BasicScheduleForm basicScheduleForm,ResourceBundle resources)
    {
       // Entries are placed by DEST_ constant rather than in order, and their values are the same
       // strings getDestValueFromPlugin returns, so a plugin's index and list value point at the
       // same option.
       BasicScheduleForm.DestOption[] destOptions = new BasicScheduleForm.DestOption[5];

       destOptions[DEST_DEFAULT] = new BasicScheduleForm.DestOption("",resources.getString("schedule.destination.web"));
       destOptions[DEST_MANAGED] = new BasicScheduleForm.DestOption("Managed",resources.getString("schedule.destination.managed"));
       destOptions[DEST_FTP] = new BasicScheduleForm.DestOption("Ftp",resources.getString("schedule.destination.ftp"));
       destOptions[DEST_SMTP] = new BasicScheduleForm.DestOption("Smtp",resources.getString("schedule.destination.smtp"));
       destOptions[DEST_UNMANAGED] = new BasicScheduleForm.DestOption("DiskUnmanaged",resources.getString("schedule.destination.disk"));

       basicScheduleForm.setSelectedDestinations(destOptions);
    }
}

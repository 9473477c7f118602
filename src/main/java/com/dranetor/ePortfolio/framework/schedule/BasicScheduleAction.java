package com.dranetor.ePortfolio.framework.schedule;

import com.dranetor.client.logic.AdministrationLogic;
import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.Query;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.client.logic.util.conversion.LogicUtils;
import com.dranetor.ePortfolio.framework.common.AutoWrapExceptionAction;
import com.dranetor.ePortfolio.framework.common.CalendarUtils;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.CrystalEnterprise;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.framework.ISessionMgr;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.ICalendarDay;
import com.dranetor.sdk.occa.infostore.ICalendarRunDays;
import com.dranetor.sdk.occa.infostore.IDestination;
import com.dranetor.sdk.occa.infostore.IDestinationPlugin;
import com.dranetor.sdk.occa.infostore.IDestinations;
import com.dranetor.sdk.occa.infostore.IEvents;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.sdk.occa.infostore.ISchedulingInfo;
import com.dranetor.sdk.plugin.desktop.event.IEvent;
import com.dranetor.sdk.plugin.desktop.event.IEventBase;
import com.dranetor.sdk.plugin.destination.diskunmanaged.IDiskUnmanagedOptions;
import com.dranetor.sdk.plugin.destination.ftp.IFTPOptions;
import com.dranetor.sdk.plugin.destination.managed.IManagedOptions;
import com.dranetor.sdk.plugin.destination.smtp.IAttachment;
import com.dranetor.sdk.plugin.destination.smtp.IAttachments;
import com.dranetor.sdk.plugin.destination.smtp.ISMTPOptions;
import com.dranetor.sdk.properties.IProperties;
import com.dranetor.sdk.properties.IProperty;
import com.dranetor.webapp.util.html.CookieHelper;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The base class of all scheduling action classes.
 */

public class BasicScheduleAction extends AutoWrapExceptionAction
{
    //Placeholder shown instead of a stored password
    protected static String DEFAULT_PASSWORD = "********";

    //The list of destination plugins to be loaded
    protected static final String[] pluginsToLoad = {"CrystalEnterprise.DiskUnmanaged",
                                                     "CrystalEnterprise.Smtp",
                                                     "CrystalEnterprise.Ftp",
                                                     "CrystalEnterprise.Managed"};

    /** MEMBERS METHODS ***/
    /**
     * Queries the Enterprise system for all the required objects, like templates,
     * calendars, events etc. that are either shown to the user in some kind of form
     * or are required by the appropriate destination plugins.
     *
     * @param iStore is a reference to the information store on which the query should
     * be made.
     * @param form is the form bean in which all these objects are to be stored.
     */
    protected void querySchedulingObjects(IInfoStore iStore, BasicScheduleForm form)
                           throws SDKException
    {
        //Make the queries
        String props = "SI_ID, SI_NAME, SI_DESCRIPTION, SI_TEMPLATE_DAYS,SI_KIND, " +
                        "SI_PROGID, SI_DEST_GLOBALOPTIONS, SI_DEST_SCHEDULEOPTIONS," +
                        "SI_TYPE, SI_FEATURES";

        //Make the query for all matching objects
        String from = "CI_SYSTEMOBJECTS";

        //Make the query for the calendar objects
        String calendarWhere = "SI_PROGID = 'CrystalEnterprise.Calendar'";

        //Make the query for all server groups that are visible
        String serverGroupsWhere = "SI_PROGID='CrystalEnterprise.ServerGroup'";

        /*Make the query for all destination plugins loaded */
        String pluginString = "";

        for (int i = pluginsToLoad.length - 1; i >= 0; i--)
        {
            pluginString = pluginString + "'" + pluginsToLoad[i] + "'";

            if (i != 0)
                pluginString = pluginString + ", ";
        }

        //Get all objects that are destination plugins
        String destPluginsWhere = "SI_PARENTID=29 and SI_NAME in (" + pluginString + ")";

        //Make the query for all the events, sorted bythe name
        String eventsWhere = "SI_KIND = 'Event'";

        //Combine the where clauses
        String whereString = "(" + calendarWhere + ") OR ("
                                 + serverGroupsWhere + ") OR (" + destPluginsWhere
                                 + ") OR (" + eventsWhere + ")";

        //Do the actual query
        String orderBy = "SI_NAME";
        Query query = new Query(props, from, whereString, orderBy);
        ITraversalLogic traversal = TraversalLogic.getInstance();
        IInfoObjects objs = traversal.getInfoObjects(iStore, query);

        //Parse the objs
        IInfoObjects templates = iStore.newInfoObjectCollection();
        IInfoObjects destPlugins = iStore.newInfoObjectCollection();
        IInfoObjects serverGroups = iStore.newInfoObjectCollection();
        IInfoObjects events = iStore.newInfoObjectCollection();

        for (int i = 0; i < objs.size(); i++)
        {
            IInfoObject obj = (IInfoObject) objs.get(i);

            if (29 == obj.getParentID())
                destPlugins.copy(obj, 0);
            else if ("CrystalEnterprise.ServerGroup".equals(obj.getProgID()))
                serverGroups.copy(obj, 0);
            else if ("Event".equals(obj.getKind()))
                events.copy(obj, 0);
            else
                templates.copy(obj, 0);
        }

        form.setTemplates(templates);
        form.setDestPluginObjects(destPlugins);
        form.setServerGroups(serverGroups);
        form.setEventObjects(events);
    }

    /**
     * The main (INTERNAL ONLY ) overload that reads the scheduling information in
     * 'schedInfo' and populates the form bean with the appropriate values.
     *
     * @param request is the HTTPServletRequest for the relevant servlet.  Needed
     * to get the specified time zone.
     * @param form is the relevant form bean.
     * @param schedInfo is the ISchedulingInfo associated with the object for
     * which a schedule is to be set.
     */
    protected void getRuntime(HttpServletRequest request,
                            BasicScheduleForm form, ISchedulingInfo schedInfo)
                          throws SDKException
    {
        getRuntime(request, form, schedInfo, false);
    }


    /**
     * The main (INTERNAL ONLY ) overload that reads the scheduling information in
     * 'schedInfo' and populates the form bean with the appropriate values .
     * @param isInstance is a flag that indicates whether the requested schedule info
     * is for an instance. If it is, we must check to see if the chosen type is
     * really a type use by instances.
     *
     * @param request is the HTTPServletRequest for the relevant servlet. Needed
     * to get the specified time zone.
     * @param form is the relevant form bean.
     * @param schedInfo is the ISchedulingInfo associated with the object for
     * which a schedule is to be set.
     */
    protected void getRuntime(HttpServletRequest request,
                            BasicScheduleForm form, ISchedulingInfo schedInfo,
                            boolean isInstance)
            throws SDKException
    {
        // first, the recurrence-dependant stuff
        int type = schedInfo.getType();

        if (type == 1)
        {
            form.setMinutes(schedInfo.getIntervalMinutes());
            form.setHours(schedInfo.getIntervalHours());
        }
        else if (type == 2)
            form.setDays(schedInfo.getIntervalDays());
        else if (type == 4)
            form.setMonths(schedInfo.getIntervalMonths());
        else if (type == 5)
            form.setNthDay(schedInfo.getIntervalNthDay());
        else if (type == 8)
        {//Need to determine if these are weekly run days or an nth weekday
            ICalendarRunDays calRunDays = schedInfo.getCalendarRunDays();
            if (calRunDays.size() > 0)
            {
                ICalendarDay firstCalDay = (ICalendarDay) calRunDays.get(0);
                if (firstCalDay.getWeekNumber() == -1)
                {//weekly run days
                    type = 3;
                    for (int i = 0; i < calRunDays.size(); i++)
                    {
                        ICalendarDay calDay = (ICalendarDay) calRunDays.get(i);
                        int dayNum = calDay.getDayOfWeek();
                        List dayList = form.getDayList();
                        if (dayNum > 0)
                            dayList.set(dayNum - 1, new Boolean(true));
                    }
                }
                else
                {

                    form.setNthWeek(firstCalDay.getWeekNumber());
                    form.setXDay(firstCalDay.getDayOfWeek());
                }
            }
        }
        else if (type == 9)
            form.setCalendarTemplate(schedInfo.getCalendarTemplate());
        else if (isInstance == false && type != 0)
            type = -1;

        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");
        //only set form's templates value if it has not already been set
        if (null == form.getTemplates())
            querySchedulingObjects(ident.getInfoStore(), form);

        // next, the non recurrence-dependant stuff
        boolean rightNow = schedInfo.isRightNow();
        if (rightNow)
            form.setRuntimeType(-1);
        else
            form.setRuntimeType(type);

        // get locale and timezone settings
        SchemaBean schema = (SchemaBean) request.getSession().getAttribute("schema");
        if (schema == null)
        {
            schema = new SchemaBean();
            schema.setPrefsFromCookie(request);
        }
        TimeZone tz = UserSettings.getTimeZone(request, ident);
        SimpleDateFormat sdf = UserSettings.getDateFormat(request, ident);
        sdf.setTimeZone(tz);

        // starting time
        GregorianCalendar startCal = new GregorianCalendar(tz);
        if (type != -1)
            startCal.setTime(schedInfo.getBeginDate());
        form.setStartHour(startCal.get(GregorianCalendar.HOUR));
        if (form.getStartHour() == 0)
            form.setStartHour(12);
        form.setStartHour24(startCal.get(GregorianCalendar.HOUR_OF_DAY));
        form.setStartMinute(startCal.get(GregorianCalendar.MINUTE));
        form.setStartAMPM(startCal.get(GregorianCalendar.AM_PM));

        form.setStartDate(sdf.format(startCal.getTime()));

        // ending time
        GregorianCalendar endCal = new GregorianCalendar(tz);
        endCal.setTime(schedInfo.getEndDate());
        form.setEndHour(endCal.get(GregorianCalendar.HOUR));
        if (form.getEndHour() == 0)
            form.setEndHour(12);
        form.setEndHour24(endCal.get(GregorianCalendar.HOUR_OF_DAY));
        form.setEndMinute(endCal.get(GregorianCalendar.MINUTE));
        form.setEndAMPM(endCal.get(GregorianCalendar.AM_PM));
        form.setEndDate(sdf.format(schedInfo.getEndDate()));

        // set hidden fields that will be on form for safekeeping
        // unparsed
        SimpleDateFormat hdf = new SimpleDateFormat();
        hdf.applyPattern("yyyy.MM.dd"); //Hard code this in so we can make assumptions

        //later
        form.setStartDateHidden(hdf.format(startCal.getTime()));
        form.setEndDateHidden(hdf.format(schedInfo.getEndDate()));

        // finally, internationalization
        form.setTimeItems(CalendarUtils.dateTimeLocalization(request));
    }

    /**
     * The main  (INTERNAL ONLY ) overload that parses the scheduling information in the
     * form bean, and sets the appropriate values in 'schedInfo'.
     *
     * @param request is the HTTPServletRequest for the relevant servlet. Needed
     * to get the specified time zone.
     * @param form is the relevant form bean.
     * @param schedInfo is the ISchedulingInfo associated with the object for
     * which a schedule is to be set.
     */
    protected void setRuntime(HttpServletRequest request,
                            BasicScheduleForm form, ISchedulingInfo schedInfo)
                          throws SDKException
    {

        // first, see if it's "right now"
        int when = form.getRuntimeType();
        if (when == -1)
        {
            schedInfo.setType(0);
            schedInfo.setRightNow(true);
            ((List)schedInfo.getDependencies()).clear(); // runs immediately

            Date d = new Date();
            d.setYear(d.getYear() + 10);
            schedInfo.setEndDate(d);
        }
        else
        {
            schedInfo.setType(when);
            schedInfo.setRightNow(false);
        }


        // the recurrence-dependant stuff
        if (when == 1)
        {
            schedInfo.setIntervalMinutes(form.getMinutes());
            schedInfo.setIntervalHours(form.getHours());
        }
        else if (when == 2)
            schedInfo.setIntervalDays(form.getDays());
        else if (when == 3)
        {
            // when that happens, we need to load up the run days
            // this is a weekly everything, but we use custom types
            schedInfo.setType(8);
            List dayList = form.getDayList();
            ICalendarRunDays calRunDays = schedInfo.getCalendarRunDays();
            calRunDays.clear();
            for (int i = 0; i < dayList.size(); i++)
            {
                if (((Boolean) dayList.get(i)).booleanValue() == true)
                    calRunDays.add(-1, -1, -1, -1, -1, -1, i + 1, -1);
            }
        }
        else if (when == 4)
            schedInfo.setIntervalMonths(form.getMonths());
        else if (when == 5)
            schedInfo.setIntervalNthDay(form.getNthDay());
        else if (when == 8)
        {
            //Custom
            ICalendarRunDays calRunDays = schedInfo.getCalendarRunDays();
            calRunDays.clear();
            calRunDays.add(-1, -1, -1, -1, -1, -1, form.getXDay(),
                      form.getNthWeek());
        }
        else if (when == 9)
            schedInfo.setCalendarTemplate(form.getCalendarTemplate());


        // finally, the non recurrence-dependant stuff
        if (when != -1)
        {
            // get locale and timezone settings
            SchemaBean schema = (SchemaBean) request.getSession().getAttribute("schema");
            if (schema == null)
            {
                schema = new SchemaBean();
                schema.setPrefsFromCookie(request);
            }
            CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");
            TimeZone tz = UserSettings.getTimeZone(request, ident);
            SimpleDateFormat sdf = UserSettings.getDateFormat(request, ident);
            sdf.applyPattern("yyyy.MM.dd"); //Hard code this in so we can make assumptions
            sdf.setTimeZone(tz);


            // starting time
            GregorianCalendar startCal = new GregorianCalendar(tz);
            try
            {
                startCal.setTime(sdf.parse(form.getStartDateHidden()));
            }
            catch (ParseException e)
            {
                throw new SDKException.InvalidArg(form.getStartDateHidden());
            }
            if (form.getStartAMPM() == -1)
            {
                // no AM/PM given, use the 24 hour value
                startCal.set(GregorianCalendar.HOUR_OF_DAY,
                             form.getStartHour24());
            }
            else
            {
               int hour = form.getStartHour() == 12 ? 0 : form.getStartHour();
               startCal.set(GregorianCalendar.HOUR, hour);
               startCal.set(GregorianCalendar.AM_PM, form.getStartAMPM());
            }
            startCal.set(GregorianCalendar.MINUTE, form.getStartMinute());
            schedInfo.setBeginDate(startCal.getTime());

            // ending time
            GregorianCalendar endCal = new GregorianCalendar(tz);
            try
            {
                endCal.setTime(sdf.parse(form.getEndDateHidden()));
            }
            catch (ParseException e)
            {
                throw new SDKException.InvalidArg(form.getEndDateHidden());
            }


            if (form.getEndAMPM() == -1)
            {
                // no AM/PM given, use the 24 hour value
                endCal.set(GregorianCalendar.HOUR_OF_DAY, form.getEndHour24());
            }
            else
            {
                int hour = form.getEndHour() == 12 ? 0 : form.getEndHour();
                endCal.set(GregorianCalendar.HOUR, hour);
                endCal.set(GregorianCalendar.AM_PM, form.getEndAMPM());
            }
            endCal.set(GregorianCalendar.MINUTE, form.getEndMinute());
            schedInfo.setEndDate(endCal.getTime());
        }

    }

    /**
     * Called when the form bean should be populated with a new destination to
     * edit or view.
     * @param form is the relevant form bean.
     * @param ident is a reference to the user's CrystalIdentity.
     */
    protected void getNextDestination(BasicScheduleForm form, CrystalIdentity ident)
                               throws SDKException
    {
        String name = form.getNextDestinationName();
        form.setDestinationName(name);

        if (null == name || 0 == name.length() || null == form.getDestinationPlugins())
            return;

        String pluginChosen = ScheduleUtility.getPluginFromDestValue(name);

        if (form.getIsMultiDestination())
        {
            // need to load options for the destination that was missed during
            // the last customization of the selected destinations
            int index = ScheduleUtility.getIndexFromPlugin(pluginChosen);
            form.setIsDefaultDestination(form.getSelectedUseDefaults()[index]);
            form.setIsDeliverPerUser(form.getSelectedDeliverPerUser()[index]);
        }

        // check to see if this plugin is supported
        IDestinationPlugin destinationPlugin = (IDestinationPlugin) form.getDestinationPlugins().get(pluginChosen);

        if (null == destinationPlugin)
            return;

        if ("CrystalEnterprise.Managed".equals(pluginChosen))
        {
            // use a boolean to store whether to use defaults or not
            // since we are dealing with multidestinations here
            boolean isDefaultDest = true;

            if (form.getIsMultiDestination())
            {
                int index = ScheduleUtility.getIndexFromPlugin(pluginChosen);
                isDefaultDest = form.getSelectedUseDefaults()[index];
            }
            else
                isDefaultDest = form.getIsDefaultDestination();

            // only populate lists when not using the defaults
            if (!isDefaultDest)
            {
                // check boxes for previously selected
                List inboxList = null;
                Set selectedInboxes = buildDestinationInboxIDSet(form);

                if (form.getInboxShowUsersOrGroups().equals("groups"))
                    inboxList = form.getInboxGroups();
                else
                    inboxList = form.getInboxes();

                Iterator iter = inboxList.iterator();

                while (iter.hasNext())
                {
                    BasicScheduleForm.InboxData box = (BasicScheduleForm.InboxData) iter.next();
                    Integer idInt = new Integer(box.Id);

                    if (selectedInboxes.contains(idInt))
                        box.isSelected = true;
                    else
                        box.isSelected = false;
                }

                if (("groups".equals(form.getInboxShowUsersOrGroups()) && !form.getInboxGroupsInitDone())
                        ||
                    (!"groups".equals(form.getInboxShowUsersOrGroups()) && !form.getInboxUsersInitDone())
                        ||
                    !form.getInboxFilter().equals(form.getOldInboxFilter())
                        ||
                    form.getDoSearch())
                {
                    // Controller loaded, we need to preserve checkbox status
                    // or just filter changed
                    form.setDoSearch(false);
                    queryForInboxes(form, ident);
                    form.setOldInboxFilter(form.getInboxFilter());
                    form.setInboxCurrentlyUsed(form.getInboxShowUsersOrGroups());
                }
            }
        }

        // populate the password fields with defaults
        IProperty destOptions = destinationPlugin.properties().getProperty(CePropertyID.SI_DEST_SCHEDULEOPTIONS);

        if (destOptions == null || ((IProperties)destOptions.getValue()).isEmpty())
            return;

        if ("CrystalEnterprise.DiskUnmanaged".equals(pluginChosen))
        {
            IDiskUnmanagedOptions options = (IDiskUnmanagedOptions) destinationPlugin.getScheduleOptions();
            if (options.isPasswordSet() && options.isPasswordNotEmpty())
                form.setDiskPassword(DEFAULT_PASSWORD);
            else
                form.setDiskPassword("");
        }
        else if ("CrystalEnterprise.Smtp".equals(pluginChosen))
        {
            //there is no password...
        }
        else if ("CrystalEnterprise.Ftp".equals(pluginChosen))
        {
            IFTPOptions options = (IFTPOptions) destinationPlugin.getScheduleOptions();
            if (options.isPasswordSet() && options.isPasswordNotEmpty())
                form.setFtpPassword(DEFAULT_PASSWORD);
            else
                form.setFtpPassword("");
        }
        else if ("CrystalEnterprise.Managed".equals(pluginChosen))
        {
            //there is no password...
        }
    }

    /**
     * Called when the form bean should perform basic parsing and error checking of the
     * fields associated with a particular destination.
     *
     * @param form is the relevant form bean.
     */
    protected void setDestination(BasicScheduleForm form)
                           throws SDKException
    {
        if (!isSetDestinationAllowed(form))
            return;

        String destName = form.getDestinationName();

        if (destName == null || destName.length() == 0)
            return;

        String plugin = ScheduleUtility.getPluginFromDestValue(destName);

        // check to see if this plugin is supported
        IDestinationPlugin destinationPlugin = (IDestinationPlugin) form.getDestinationPlugins().get(plugin);

        if (null == destinationPlugin)
            return;

        if (form.getIsMultiDestination())
        {
            // need to cache the options for this plugin into the boolean arrays
            // Set the values for this new destination
            int index = ScheduleUtility.getIndexFromPlugin(plugin);
            boolean [] selectedUseDefaults = form.getSelectedUseDefaults();
            selectedUseDefaults[index] = form.getIsDefaultDestination();
            form.setSelectedUseDefaults(selectedUseDefaults);

            if (form.isShowDeliverPerUser())
            {
                boolean [] selectedDeliverPerUser = form.getSelectedDeliverPerUser();
                selectedDeliverPerUser[index] = form.getIsDeliverPerUser();
                form.setSelectedDeliverPerUser(selectedDeliverPerUser);
            }
        }

        if (plugin.equals("CrystalEnterprise.DiskUnmanaged"))
        {
            String diskPassword = form.getDiskPassword();
            if (!DEFAULT_PASSWORD.equals(diskPassword))
            {
                IDiskUnmanagedOptions options = (IDiskUnmanagedOptions) destinationPlugin.getScheduleOptions();
                options.setPassword(diskPassword);

                if (0 == diskPassword.length())
                    form.setDiskPassword("");
                else
                    form.setDiskPassword(DEFAULT_PASSWORD);
            }
        }
        else if (plugin.equals("CrystalEnterprise.Smtp"))
        {
            //there is no password...
        }
        else if (plugin.equals("CrystalEnterprise.Ftp"))
        {
            String ftpPassword = form.getFtpPassword();
            if (!DEFAULT_PASSWORD.equals(ftpPassword))
            {
                IFTPOptions options = (IFTPOptions) destinationPlugin.getScheduleOptions();
                options.setPassword(ftpPassword);

                if (0 == ftpPassword.length())
                    form.setFtpPassword("");
                else
                    form.setFtpPassword(DEFAULT_PASSWORD);
            }
        }
        else if (plugin.equals("CrystalEnterprise.Managed"))
        {
            //there is no password...
        }
    }

    /**
     * Called when performing an add of a new destination to the multi-destination list.
     *
     * @param form is the relevant form bean.
     */
    protected void addDestination(BasicScheduleForm form)
    {
        String addDestValue = form.getNextDestinationName();

        int index = ScheduleUtility.getIndexFromPlugin(ScheduleUtility.getPluginFromDestValue(addDestValue));
        form.getSelectedDestinations()[index].setIsSelected(true);
    }

    /**
     * Called when an attempt to remove a particular destination option from the
     * list of selected destinations.
     *
     * @param form is the relevant form bean.
     * @return the name of the next destination which should be shown after removing
     * the old destination.
     */
    protected String removeDestination(BasicScheduleForm form)
    {
        String removeDestValue = form.getNextDestinationName();
        int index = ScheduleUtility.getIndexFromPlugin(ScheduleUtility.getPluginFromDestValue(removeDestValue));

        form.getSelectedDestinations()[index].setIsSelected(false);

        BasicScheduleForm.DestOption [] destOptions = form.getSelectedDestinations();

        // make the default option selected when no other options are left
        if (!destOptions[4].getIsSelected() && !destOptions[2].getIsSelected() &&
            !destOptions[0].getIsSelected() && !destOptions[3].getIsSelected() &&
            !destOptions[1].getIsSelected())
        {
            form.getSelectedDestinations()[4].setIsSelected(true);
        }

        // find out the next destination that should be shown
        String nextName = destOptions[4].getDestName();

        for (int i = 0; i < 5; i++)
        {
            BasicScheduleForm.DestOption currOption = form.getSelectedDestinations()[i];

            if (currOption.getIsSelected())
            {
                nextName = currOption.getDestName();
                break;
            }
        }

        return nextName;
    }

    /**
     * Tests whether the user holds the right to set destinations on the object,
     * caching the result in the form bean.
     *
     * @param form is the relevant form bean.
     * @return whether destinations may be set.
     */
    protected boolean isSetDestinationAllowed(BasicScheduleForm form)
                               throws SDKException
    {
        if (form.getSetDestinationAllowed() == null)
        {
            IInfoObjects objs = form.getObj();
            IInfoObject obj = (IInfoObject) objs.get(0);
            form.setSetDestinationAllowed(new Boolean(obj.getSecurityInfo().checkRight(62)));
        }

        return form.getSetDestinationAllowed().booleanValue();
    }


    /**
     * Called when the actual destinations must be parsed and transferred
     * to the GUI representation.
     *
     * @param form is the relevant form bean.
     * @param schedInfo is the ISchedulingInfo associated with the object for
     * which a schedule is to be set.
     * @param ident is a reference to the user's CrystalIdentity.
     */
    protected void getInitialDestinations(BasicScheduleForm form,
                      ISchedulingInfo schedInfo, CrystalIdentity ident)
                          throws SDKException
    {
        getInitialDestinations(form, schedInfo, ident, false, null);
    }

    /**
     * Called when the actual destinations must be parsed and transferred
     * to the GUI representation.
     *
     * @param form is the relevant form bean.
     * @param schedInfo is the ISchedulingInfo associated with the object for
     * which a schedule is to be set.
     * @param ident is a reference to the user's CrystalIdentity.
     * @param isMultipleDest should be true if this
     * request is for the multiple destination schedule page, false o.w.
     */
    protected void getInitialDestinations(BasicScheduleForm form,
                      ISchedulingInfo schedInfo, CrystalIdentity ident,
                      boolean isMultipleDest, HttpServletRequest request)
                          throws SDKException
    {

        IEnterpriseSession es = ident.getSession();
        if(!AdministrationLogic.getInstance().canScheduleToDestinationBySystem(es))
        {
            form.setDestinationPlugins(null);
            return;
        }

        form.setIsMultiDestination(isMultipleDest);

        if (null == form.getDestinationPlugins())
            queryDestinationPlugins(form, ident);

        IDestinations destinations = schedInfo.getDestinations();
        IDestinationPlugin managedPlugin = (IDestinationPlugin) form.getDestinationPlugins().get("CrystalEnterprise.Managed");

        if (isMultipleDest)
        {
            Locale locale = UserSettings.getLocale(request, ident);
            ResourceBundle bundle = ResourceBundle.getBundle("com.dranetor.ePortfolio.ApplicationResources", locale);
            handleMultipleDest(destinations, form, bundle, managedPlugin);
        }


        boolean useDefaults = true;
        String selectedDestPlugin = "";
        IDestination destination = null;

        if (!destinations.isEmpty())
        {
            // we are interested in the relevant plugin
            destination = (IDestination) destinations.get(0);
            selectedDestPlugin = destination.getName();

            if (isMultipleDest)
            {
                // set the properties
                if (!"".equals(selectedDestPlugin))
                {
                    int index = ScheduleUtility.getIndexFromPlugin(selectedDestPlugin);
                    useDefaults = form.getSelectedUseDefaults()[index];
                    form.setIsDeliverPerUser(destination.isDeliverPerUser());
                }
            }
            else
                useDefaults = getDestUseDefaults(destination);

            form.setIsDefaultDestination(useDefaults);

            String destinationValue = ScheduleUtility.getDestValueFromPlugin(selectedDestPlugin);
            form.setNextDestinationName(destinationValue);
            form.setDestinationName(destinationValue);
        }

        removePasswords(pluginsToLoad, form.getDestPluginObjects(), useDefaults, selectedDestPlugin);

        if (!useDefaults && !isMultipleDest && null != destination)
        {
            // a single destination with its own options
            loadDestination(form, selectedDestPlugin, destination, ident);
        }
        else if (isMultipleDest)
        {
            for (int i = 0; i < destinations.size(); i++)
            {
                destination = (IDestination) destinations.get(i);
                String name = destination.getName();

                if ("".equals(name))
                    continue;

                if (!getDestUseDefaults(destination))
                    loadDestination(form, name, destination, ident);
            }
        }

        form.setCleanup(destinations.isCleanup());
    }

    protected void removePasswords(String [] pluginsToLoad, IInfoObjects plugins, boolean useDefaults, String selectedDestPlugin)
    {
        // remove options with the exception of defaults
        for (int i = 0; i < pluginsToLoad.length && i < plugins.size(); i++)
        {
            // get the destination object
            IInfoObject plugin = (IInfoObject) plugins.get(i);
            String curPlugin = plugin.getTitle();
            IDestinationPlugin destinationPlugin = (IDestinationPlugin) plugin;

            if (useDefaults || !selectedDestPlugin.equals(curPlugin))
            {
                if ("CrystalEnterprise.DiskUnmanaged".equals(curPlugin))
                {
                    IDiskUnmanagedOptions options = (IDiskUnmanagedOptions) destinationPlugin.getScheduleOptions();
                    options.setPassword("");
                }
                else if("CrystalEnterprise.Ftp".equals(curPlugin))
                {
                    IFTPOptions options = (IFTPOptions) destinationPlugin.getScheduleOptions();
                    options.setPassword("");
                }
            }
        }
    }

    protected void loadDestination(BasicScheduleForm form, String selectedDestPlugin, IDestination destination, CrystalIdentity ident)
                           throws SDKException
    {
        // populate the plugin specific fields
        if ("CrystalEnterprise.DiskUnmanaged".equals(selectedDestPlugin))
        {
            // get the destination object
            IDestinationPlugin destinationPlugin = (IDestinationPlugin) form.getDestinationPlugins().get(selectedDestPlugin);

            // "copy" the saved destinations back into the plugin
            destination.copyToPlugin(destinationPlugin);

            // get the options from the plugin
            IDiskUnmanagedOptions options = (IDiskUnmanagedOptions) destinationPlugin.getScheduleOptions();

            // don't load the password
            form.setDiskUser(options.getUserName());

            List files = options.getDestinationFiles();

            if (files.size() > 0)
            {
                String [] pathInfo = parseFile((String)files.get(0));
                form.setDiskDirectory(pathInfo[0]);
                form.setDiskFilename(pathInfo[1]);

                if (0 == pathInfo[1].length())
                    form.setDiskFileType("default");
                else
                    form.setDiskFileType("specified");
            }

            String fileName = form.getDiskFilename();

            if (null == fileName || 0 == fileName.length())
            {
                form.setDiskAddExtension(true);
                form.setDiskCreateUniqueFileName(true);
            }
            else
            {
                form.setDiskAddExtension(fileName.endsWith(".%EXT%"));
                form.setDiskCreateUniqueFileName(-1 != fileName.indexOf("%SI_ID%"));
            }
        }
        else if ("CrystalEnterprise.Smtp".equals(selectedDestPlugin))
        {
            // get the destination object
            IDestinationPlugin destinationPlugin = (IDestinationPlugin) form.getDestinationPlugins().get(selectedDestPlugin);

            // "copy" the saved destinations back into the plugin
            destination.copyToPlugin(destinationPlugin);

            // get the options from the plugin
            ISMTPOptions options = (ISMTPOptions) destinationPlugin.getScheduleOptions();

            form.setSmtpSender(options.getSenderAddress());
            form.setSmtpSubject(options.getSubject());
            form.setSmtpMessage(options.getMessage());
            form.setSmtpUseAttachment(options.isAttachmentsEnabled());
            form.setSmtpTo(createAddressString(options.getToAddresses()));
            form.setSmtpCc(createAddressString(options.getCCAddresses()));

            // the delivery file name field only contains a file name,
            // not a full path name
            IAttachments attachments = options.getAttachments();
            String filename = "";

            if (attachments.size() > 0)
            {
                IAttachment firstAttachment = (IAttachment) attachments.get(0);
                filename = firstAttachment.getEmbedName();
            }

            if (filename.length() == 0)
                form.setSmtpFileType("default");
            else
            {
                form.setSmtpFileType("specified");
                form.setSmtpFilename(filename);
            }

            String fileName = form.getSmtpFilename();

            if (null == fileName || 0 == fileName.length())
            {
                form.setSmtpAddExtension(true);
                form.setSmtpCreateUniqueFileName(true);
            }
            else
            {
                form.setSmtpAddExtension(fileName.endsWith(".%EXT%"));
                form.setSmtpCreateUniqueFileName(-1 != fileName.indexOf("%SI_ID%"));
            }
        }
        else if ("CrystalEnterprise.Ftp".equals(selectedDestPlugin))
        {
            // get the destination object
            IDestinationPlugin destinationPlugin = (IDestinationPlugin) form.getDestinationPlugins().get(selectedDestPlugin);

            // "copy" the saved destinations back into the plugin
            destination.copyToPlugin(destinationPlugin);

            // get the options from the plugin
            IFTPOptions options = (IFTPOptions) destinationPlugin.getScheduleOptions();

            form.setFtpAccount(options.getAccount());
            form.setFtpHost(options.getServerName());
            form.setFtpPort(options.getPort());
            form.setFtpUser(options.getUserName());

            List files = options.getDestinationFiles();

            if (files.size() > 0)
            {
                String [] pathInfo = parseFile((String)files.get(0));
                form.setFtpDirectory(pathInfo[0]);
                form.setFtpFilename(pathInfo[1]);

                if (0 == pathInfo[1].length())
                    form.setFtpFileType("default");
                else
                    form.setFtpFileType("specified");
            }

            String fileName = form.getFtpFilename();

            if (null == fileName || 0 == fileName.length())
            {
                form.setFtpAddExtension(true);
                form.setFtpCreateUniqueFileName(true);
            }
            else
            {
                form.setFtpAddExtension(fileName.endsWith(".%EXT%"));
                form.setFtpCreateUniqueFileName(-1 != fileName.indexOf("%SI_ID%"));
            }
        }
        else if ("CrystalEnterprise.Managed".equals(selectedDestPlugin))
        {
            // get the destination object
            IDestinationPlugin destinationPlugin = (IDestinationPlugin) form.getDestinationPlugins().get(selectedDestPlugin);

            // "copy" the saved destinations back into the plugin
            destination.copyToPlugin(destinationPlugin);

            // get the options from the plugin
            IManagedOptions options = (IManagedOptions) destinationPlugin.getScheduleOptions();

            String fileName = options.getTargetObjectName();

            if (null == fileName)
                fileName = "";

            form.setInboxFileName(fileName);

            if ("".equals(fileName))
                form.setInboxFileType("default");
            else
                form.setInboxFileType("specified");

            // 1 is the shortcut send option
            if (1 != options.getSendOption())
                form.setInboxSendAsShortcut(false);

            Set targetIds = options.getDestinations();
            StringBuffer sb = new StringBuffer(497);
            Iterator it = targetIds.iterator();

            if (it.hasNext())
            {
                while (it.hasNext())
                {
                    sb.append(it.next().toString());

                    if (it.hasNext())
                        sb.append(',');
                }
            }
            else
            {
                form.setInboxSelectedInboxes("");
                form.setInboxSelectedGroups("");
                return;
            }

            String where = "SI_ID in (" + sb.toString() + ")";
            Query query = new Query("SI_NAME, SI_ID, SI_PROGID", "CI_SYSTEMOBJECTS", where, "SI_NAME");
            IInfoObjects inboxes = TraversalLogic.getInstance().getInfoObjects(ident.getInfoStore(), query);
            int size = inboxes.size();
            StringBuffer users = new StringBuffer(512);
            StringBuffer groups = new StringBuffer(514);
            List userList = form.getInboxes();
            List groupList = form.getInboxGroups();
            BasicScheduleForm.InboxData box = null;

            for (int i = 0; i < size; i++)
            {
                IInfoObject obj = (IInfoObject) inboxes.get(i);

                if ("CrystalEnterprise.User".equals(obj.getProgID()))
                {
                    if (users.length() > 0)
                        users.append(",");

                    users.append(obj.getID());
                    box = new BasicScheduleForm.InboxData(obj.getTitle(), obj.getID());
                    box.isSelected = true;
                    userList.add(box);
                }
                else if ("CrystalEnterprise.UserGroup".equals(obj.getProgID()))
                {
                    if (groups.length() > 0)
                        groups.append(",");

                    groups.append(obj.getID());
                    box = new BasicScheduleForm.InboxData(obj.getTitle(), obj.getID());
                    box.isSelected = true;
                    groupList.add(box);
                }
            }

            form.setInboxSelectedInboxes(users.toString());
            form.setInboxSelectedGroups(groups.toString());
        }
    }

    protected void handleMultipleDest(IDestinations destinations, BasicScheduleForm form, ResourceBundle bundle, IDestinationPlugin managedPlugin)
                               throws SDKException
    {
        String destPlugin = "";
        boolean[] destUseDefaults = {true, true, true, true};
        boolean[] isDeliverPerUser = {false, false, false, false};

        ScheduleUtility.initDestOptions(form, bundle);

        if (destinations.isEmpty())
            form.getSelectedDestinations()[4].setIsSelected(true);

        for (int i = 0; i < destinations.size(); i++)
        {
            IDestination destination = (IDestination) destinations.get(i);
            destPlugin = destination.getName();
            int index = ScheduleUtility.getIndexFromPlugin(destPlugin);
            form.getSelectedDestinations()[index].setIsSelected(true);

            if (4 != index)
            {
                boolean currUseDefaults = getDestUseDefaults((IDestination)destinations.get(i));
                destUseDefaults[index] = currUseDefaults;
                isDeliverPerUser[index] = destination.isDeliverPerUser();
            }
        }

        form.setSelectedUseDefaults(destUseDefaults);
        form.setSelectedDeliverPerUser(isDeliverPerUser);
    }

    /**
     * Called as the final step of finishing off a destination, and is to be
     * perfomed by the relevant "set" action class.
     *
     * @param form is the relevant form bean.
     * @param schedInfo is the ISchedulingInfo associated with the object for
     * which a schedule is to be set.
     * @param ident is a reference to the user's CrystalIdentity.
     */
    protected void setFinalDestination(BasicScheduleForm form,
                                       ISchedulingInfo schedInfo, CrystalIdentity ident)
                                throws SDKException
    {
        if (!isSetDestinationAllowed(form))
            return;

        IEnterpriseSession es = ident.getSession();
        if(!AdministrationLogic.getInstance().canScheduleToDestinationBySystem(es))
            return;

        String destName = form.getDestinationName();
        IDestinations destinations = schedInfo.getDestinations();

        if ((destName == null || destName.length() == 0) && !form.getIsMultiDestination())
        {
            // empty the list of destinations and set the cleanup flag to false
            destinations.clear();
            destinations.setCleanup(false);
            return;
        }

        boolean cleanUpDest = form.isCleanup();

        if (form.getIsMultiDestination())
        {
            // clean up first
            destinations.clear();
            BasicScheduleForm.DestOption [] selectedDests = form.getSelectedDestinations();
            boolean [] useDefaultsArray = form.getSelectedUseDefaults();

            for (int i = 0; i < 5; i++)
            {
                if (selectedDests[i].getIsSelected())
                {
                    String plugin = ScheduleUtility.getPluginFromDestValue(selectedDests[i].getDestName());

                    if ("".equals(plugin))
                    {
                        // the default location gets an empty destination and no cleanup
                        cleanUpDest = false;
                        setEachFinalDestination(true, destinations, true, form, plugin, false);
                    }
                    else
                    {
                        boolean useDefaults = useDefaultsArray[ScheduleUtility.getIndexFromPlugin(plugin)];
                        setEachFinalDestination(useDefaults, destinations, true, form, plugin, form.getSelectedDeliverPerUser()[i]);
                    }
                }
            }
        }
        else
        {
            String plugin = ScheduleUtility.getPluginFromDestValue(destName);
            boolean useDefaults = form.getIsDefaultDestination();
            setEachFinalDestination(useDefaults, destinations, false, form, plugin, false);
        }

        setCleanup(form, cleanUpDest);
    }

    protected void setEachFinalDestination(boolean useDefaults, IDestinations destinations, boolean createDest, BasicScheduleForm form, String plugin, boolean deliverPerUser)
                                    throws SDKException
    {
        if ("".equals(plugin))
        {
            destinations.add("");
            return;
        }

        IDestination destination;

        if (createDest || destinations.isEmpty())
            destination = destinations.add(plugin);
        else
        {
            destination = (IDestination)destinations.get(0);
            destination.setName(plugin);
        }

        // get the current destination
        IDestinationPlugin destinationPlugin = (IDestinationPlugin) form.getDestinationPlugins().get(plugin);

        if (null == destinationPlugin)
            return;

        // clear options if exists
        if (useDefaults)
            destination.clear();
        else if (plugin.equals("CrystalEnterprise.DiskUnmanaged"))
        {
            IDiskUnmanagedOptions options = (IDiskUnmanagedOptions) destinationPlugin.getScheduleOptions();
            options.setUserName(form.getDiskUser());
            List files = options.getDestinationFiles();
            addFile(form.getDiskDirectory(), form.getDiskFileType(), form.getDiskFilename(), files);
            destination.setFromPlugin(destinationPlugin);
        }
        else if (plugin.equals("CrystalEnterprise.Smtp"))
        {
            ISMTPOptions options = (ISMTPOptions) destinationPlugin.getScheduleOptions();
            options.setSenderAddress(form.getSmtpSender());

            options.setSubject(form.getSmtpSubject());
            options.setMessage(form.getSmtpMessage());
            options.setAttachmentsEnabled(form.isSmtpUseAttachment());

            addAddresses(form.getSmtpTo(), options.getToAddresses());
            addAddresses(form.getSmtpCc(), options.getCCAddresses());

            IAttachments files = options.getAttachments();
            files.clear();

            // the delivery file name field only contains a file name,
            // not a full path name
            String filename = form.getSmtpFilename();

            if ("default".equals(form.getSmtpFileType()))
                filename = "";

            files.add("", filename);

            destination.setFromPlugin(destinationPlugin);
        }
        else if (plugin.equals("CrystalEnterprise.Ftp"))
        {
            IFTPOptions options = (IFTPOptions) destinationPlugin.getScheduleOptions();
            options.setAccount(form.getFtpAccount());
            options.setServerName(form.getFtpHost());
            options.setPort(form.getFtpPort());
            options.setUserName(form.getFtpUser());
            List files = options.getDestinationFiles();
            addFile(form.getFtpDirectory(), form.getFtpFileType(), form.getFtpFilename(), files);
            destination.setFromPlugin(destinationPlugin);
        }
        else if ("CrystalEnterprise.Managed".equals(plugin))
        {
            IManagedOptions options = (IManagedOptions) destinationPlugin.getScheduleOptions();
            options.setDestinationOption(0);

            // 1 sends a shortcut, 0 a copy
            if (form.getInboxSendAsShortcut())
                options.setSendOption(1);
            else
                options.setSendOption(0);

            String filename = form.getInboxFileName();

            if ("default".equals(form.getInboxFileType()))
                filename = "";

            options.setTargetObjectName(filename);

            Set destIds = options.getDestinations();
            destIds.clear();
            Set tmpIds = buildDestinationInboxIDSet(form);

            destIds.addAll(tmpIds);

            Set srcIds = options.getSourceObjects();
            srcIds.clear(); // no source objects are required in this case

            destination.setFromPlugin(destinationPlugin);
        }

        destination.setDeliverPerUser(deliverPerUser);
    }

    /**
     * Builds a comma separated list of the given events.
     *
     * @param selectedEvents is the collection of events to list.
     * @return the comma separated event list.
     */
    protected String updateSelectedEvents(IEvents selectedEvents)
    {
        String result = "";

        for (int i = 0; i < selectedEvents.size(); i++)
        {
            result = result + selectedEvents.get(i).toString();

            if (i != selectedEvents.size() - 1)
                result = result + ",";
        }

        return result;
    }

    /**
     * Called when the form bean should be populated with all events and the
     * events currently waited for or triggered by the schedule.
     *
     * @param form is the relevant form bean.
     * @param infoStore is a reference to the CMS information store associated
     * with the current session.
     * @param schedInfo is the ISchedulingInfo associated with the object for
     * which a schedule is to be set.
     */
    protected void getEvents(BasicScheduleForm form, IInfoStore infoStore, ISchedulingInfo schedInfo)
    {
        try
        {
            if (form.getEventObjects() == null)
                querySchedulingObjects(infoStore, form);

            IInfoObjects results = form.getEventObjects();
            int size = results.size();
            BasicScheduleForm.EventData [] eventsArray = new BasicScheduleForm.EventData[size];

            for (int i = 0; i < size; i++)
            {
                IEvent event = (IEvent) results.get(i);
                boolean isSchedule = false;

                // event type 2 is a schedule event
                if (((IEventBase) event).getEventType() == 2)
                    isSchedule = true;

                BasicScheduleForm.EventData eventItem = new BasicScheduleForm.EventData(((IInfoObject) event).getTitle(),
                                                                                      ((IInfoObject) event).getID(), isSchedule);
                eventsArray[i] = eventItem;
            }

            form.setEvents(eventsArray);
            form.setEventObjects(null);
            form.setEventSelectedWaitFors(updateSelectedEvents(schedInfo.getDependencies()));
            form.setEventSelectedTriggers(updateSelectedEvents(schedInfo.getDependants()));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Replaces the contents of an event collection with the event IDs in a comma
     * separated string.
     *
     * @param events is the event collection to be updated.
     * @param selectedEventsStr is the comma separated list of event IDs.
     */
    protected void updateEventCollection(IEvents events, String selectedEventsStr)
    {
        // empty the collection first
        while (!events.isEmpty())
            events.remove(0);

        if ("".equals(selectedEventsStr))
            return;

        String delim = ",";
        int startIndex = 0;
        int nextIndex = selectedEventsStr.indexOf(delim, startIndex);
        Integer eventID;

        while (nextIndex != -1)
        {
            eventID = new Integer(selectedEventsStr.substring(startIndex, nextIndex));
            events.add(eventID.intValue());
            startIndex = nextIndex + delim.length();
            nextIndex = selectedEventsStr.indexOf(delim, startIndex);
        }

        // the last ID has no trailing delimiter
        eventID = new Integer(selectedEventsStr.substring(startIndex));
        events.add(eventID.intValue());
    }

    /**
     * Called as the final step of performing a 'set' for the events and is to be asked
     * to be perfomed by the relevant "set" action class. It utilizes the
     * updateEventCollection method to do the actual work.
     *
     * @param form is the relevant form bean.
     * @param schedInfo is the ISchedulingInfo associated with the object for
     * which a schedule is to be set.
     */
    protected void setEvents(ActionForm form, ISchedulingInfo schedInfo)
    {
        BasicScheduleForm schedForm = (BasicScheduleForm) form;
        updateEventCollection(schedInfo.getDependencies(), schedForm.getEventSelectedWaitFors());
        updateEventCollection(schedInfo.getDependants(), schedForm.getEventSelectedTriggers());

    }

    /**
     * Called when the form bean should be properly intialized with all server group
     * information in preparation for a future view or edit of the server group
     * attributes.
     *
     * @param schedInfo is the ISchedulingInfo associated with the object for
     * which a schedule is to be set.
     * @param form is the relevant form bean.
     * @param infoStore is a reference to the CMS information store associated
     * with the current session.
     */
    protected void getServerGroups(ActionForm form, IInfoStore infoStore, ISchedulingInfo schedInfo)
    {
        BasicScheduleForm bform = (BasicScheduleForm) form;

        try
        {
            if (bform.getServerGroups() == null)
                querySchedulingObjects(infoStore, bform);

            //Get all objs, and Fill arrays for the serverids
            IInfoObjects results = bform.getServerGroups();
            List ids = new LinkedList();
            List names = new LinkedList();

            for (int i = 0; i < results.size(); i++)
            {
                IInfoObject sg = (IInfoObject) results.get(i);

                ids.add(new Integer(sg.getID()));
                names.add(sg.getTitle());
            }

            bform.setSelectableServerGroupIds(ids);
            bform.selectableServerGroupNames = names;

            switch (schedInfo.getServerGroupChoice())
            {
                case 0:
                    bform.setGroupChoice("firstavailable");
                    break;

                case 1:
                    bform.setGroupChoice("preferred");
                    bform.setPrefServerGroupId(schedInfo.getServerGroup());
                    bform.setSpecServerGroupId(schedInfo.getServerGroup());
                    break;

                case 2:
                    bform.setGroupChoice("specified");
                    bform.setPrefServerGroupId(schedInfo.getServerGroup());
                    bform.setSpecServerGroupId(schedInfo.getServerGroup());
                    break;
            }
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Called to perform the final update of a Server Group.
     *
     * @param form is the relevant form bean.
     * @param schedInfo is the ISchedulingInfo associated with the object for
     * which a schedule is to be set.
     */
    protected void setServerGroup(ActionForm form, ISchedulingInfo schedInfo)
                           throws SDKException
    {
        BasicScheduleForm bform = (BasicScheduleForm) form;

        String groupChoice = bform.getGroupChoice();
        int oldGroupChoice = schedInfo.getServerGroupChoice();

        // 0 = first available, 1 = preferred, 2 = specific server group
        if (groupChoice.equals("firstavailable"))
        {
            if (oldGroupChoice != 0)
            {
                schedInfo.setServerGroupChoice(0);
            }
        }
        else if (bform.groupChoice.equals("preferred"))
        {
            if (oldGroupChoice != 1)
            {
                schedInfo.setServerGroupChoice(1);
            }

            int oldGroup = schedInfo.getServerGroup();

            if (oldGroup != bform.getPrefServerGroupId())
            {
                schedInfo.setServerGroup(bform.getPrefServerGroupId());
            }
        }
        else if (bform.groupChoice.equals("specified"))
        {
            if (oldGroupChoice != 2)
            {
                schedInfo.setServerGroupChoice(2);
                schedInfo.setServerGroup(bform.getSpecServerGroupId());
            }

            int oldGroup = schedInfo.getServerGroup();

            if (oldGroup != bform.getSpecServerGroupId())
            {
                schedInfo.setServerGroup(bform.getSpecServerGroupId());
            }
        }
    }

    /** PRIVATE METHODS ***/
    private String [] parseFile(String file)
    {
        String [] result = {"", ""};


        if (file.length() == 0)
            return result;

        char dirSeparator = '/';
        int index = file.indexOf("/"); // need to check both slashes

        if (index == -1)
        {
            index = file.indexOf("\\");

            if (index == -1)
            {
                result[1] = file; // neither, assume its a file
                return result;
            }
            else
                dirSeparator = '\\';
        }

        file = unifyAllSlashes(file, dirSeparator);
        index = file.lastIndexOf(dirSeparator); // there is at least one such slash
        result[0] = file.substring(0, index);
        result[1] = file.substring(index + 1);


        return result;
    }

    private String unifyAllSlashes(String path, char dirSeparator)
    {
        char toReplace = dirSeparator == '/' ? '\\' : '/';
        return path.replace(toReplace, dirSeparator);
    }

    private String createAddressString(List addresses)
    {
        String result = "";

        for (int i = 0; i < addresses.size(); i++)
        {
            if (i > 0)
            {
                //this way, its easy to remove it from the last one...
                result += "; ";
            }

            result += addresses.get(i);
        }

        return result;
    }

    private void addFile(String directory, String fileType, String filename, List files)
    {
        if (directory.length() == 0)
            directory = "./";

        directory = directory.replace('\\', '/');

        if (directory.charAt(directory.length() - 1) != '/')
            directory = directory + "/";

        if ("default".equals(fileType))
            filename = "";

        files.clear();
        files.add(directory + filename);
    }

    private void addAddresses(String addresses, List addressList)
    {
        // clear the list first...
        addressList.clear();
        StringTokenizer tokenizer = new StringTokenizer(addresses, ";");

        while (tokenizer.hasMoreTokens())
            addressList.add((String) tokenizer.nextToken().trim());
    }


    /**
     * Called when doing an initial query requrest of the Enterprise system for
     * all matching inboxes or groups.
     *
     * @param form is the form bean for which the inbox info
     * is to be loaded.
     * @param ident is a reference to the user's CrystalIdentity.
     */
    private void queryForInboxes(BasicScheduleForm form, CrystalIdentity ident)
                          throws SDKException
    {
        String where = null;
        List inboxList = null;
        Set selectedInboxes = buildDestinationInboxIDSet(form);


        if (form.getInboxShowUsersOrGroups().equals("groups"))
        {
            where = "(SI_PROGID = 'CrystalEnterprise.UserGroup')";
            inboxList = form.getInboxGroups();
            form.setInboxGroupsInitDone(true);
        }
        else
        {
            where = "(SI_PROGID = 'CrystalEnterprise.User')";
            inboxList = form.getInboxes();
            form.setInboxUsersInitDone(true);
        }

        //save off the selected ones
        ArrayList l = new ArrayList(100);
        Iterator iter = inboxList.iterator();
        while (iter.hasNext())
        {
            BasicScheduleForm.InboxData box = (BasicScheduleForm.InboxData) iter.next();
            if (box.isSelected == true)
                l.add(box);
        }

        // repopulate list
        inboxList.clear();
        iter = l.iterator();
        inboxList.addAll(l);


        String filter = form.getInboxFilter();

        if (filter != null && filter.length() > 0)
            where = where + " AND (SI_NAME like '%" + LogicUtils.WrapWildCardCharsFromString(filter) + "%')";

        String query = "select top 100 SI_ID, SI_NAME from CI_SYSTEMOBJECTS where " + where + " ORDER BY SI_NAME";

        IInfoObjects inboxes = ident.getInfoStore().query(query);

        if (form.getInboxShowUsersOrGroups().equals("groups"))
            form.setInboxGroupsOverLimit(inboxes.getResultSize() > 100);
        else
            form.setInboxUsersOverLimit(inboxes.getResultSize() > 100);

        int size = inboxes.size();

        for (int i = 0; i < size; i++)
        {
            IInfoObject inbox = (IInfoObject) inboxes.get(i);
            Integer idInt = new Integer(inbox.getID());

            if (!selectedInboxes.contains(idInt))
            {
                BasicScheduleForm.InboxData box = new BasicScheduleForm.InboxData(inbox.getTitle(), inbox.getID());
                inboxList.add(box);
            }
        }
    }



    /**
     * A special helper function to build a Set of all selected Inbox IDs.
     * @param form is the form bean for which the inbox info
     * is to be loaded.
     * @return is the set of ID numbers for all Users or Groups that
     * are members of the current list of selected Users / Groups.
     */
    private Set buildDestinationInboxIDSet(BasicScheduleForm form)
    {
        Set IDs = new HashSet();
        String selectedInboxes = form.getInboxSelectedInboxes();
        String selectedGroups = form.getInboxSelectedGroups();

        StringTokenizer st = new StringTokenizer(selectedInboxes, ",");

        while (st.hasMoreTokens())
            IDs.add(new Integer(st.nextToken()));

        st = new StringTokenizer(selectedGroups, ",");

        while (st.hasMoreTokens())
            IDs.add(new Integer(st.nextToken()));

        return IDs;
    }

    private void setCleanup(BasicScheduleForm form, boolean cleanup)
                     throws SDKException
    {
        // get the object in question
        IInfoObjects objs = form.getObj();

        if (null != objs)
        {
            for (int i = 0; i < objs.size(); i++)
            {
                IInfoObject obj = (IInfoObject) objs.get(i);
                obj.getSchedulingInfo().getDestinations().setCleanup(cleanup);
            }
        }
    }

    protected boolean getDestUseDefaults(IDestination destination)
    {
        boolean useDefaults = false;

        IProperty destOptions = destination.properties().getProperty(CePropertyID.SI_DEST_SCHEDULEOPTIONS);
        if (destOptions == null  || ((IProperties)destOptions.getValue()).isEmpty())
            useDefaults = true;

        return useDefaults;
    }

    protected CrystalIdentity getCrystalIdentity(HttpServletRequest request, boolean tryToken)
    {
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");

        if (ident == null && tryToken)
        {
            IEnterpriseSession session  = null;
            try
            {
                String token = CookieHelper.getCookieValue(request.getCookies(), "CE_LogonToken");
                if (token == null || token.length() <= 0)
                    return null;

                boolean useLogonToken = true;
                try
                {
                    String s = getServlet().getServletContext().getInitParameter("logontoken.enabled");
                    if (s != null && s.length() > 0) {
                        Boolean b = new Boolean(s);
                        useLogonToken = b.booleanValue();
                    }
                }
                catch (Exception e) {}

                if(useLogonToken)
                {
                    ISessionMgr sessionMgr = CrystalEnterprise.getSessionMgr();
                    session = sessionMgr.logonWithToken(token);

                    // fill out the session and identity objects
                    ident = new CrystalIdentity(session, request.getSession().getServletContext());
                    request.getSession().setAttribute("CE_Session", ident);
                    request.getSession().setAttribute("CE_ENTERPRISESESSION", session);

                    // make the session available on the name passed in from IVS
                    String ivsEntSessionVar = CookieHelper.getCookieValue(request.getCookies(), "ivsEntSessionVar");
                    if (null != ivsEntSessionVar && ivsEntSessionVar.length() != 0)
                    {
                        // only a free name or one already holding an enterprise session is used
                        Object current = request.getSession().getAttribute(ivsEntSessionVar);
                        if (null == current || current instanceof IEnterpriseSession)
                            request.getSession().setAttribute(ivsEntSessionVar, session);
                    }

                    return ident;
                }

                return null;
            }
            catch (SDKException se)
            {
                if (null != session)
                {
                    session.logoff();
                }

                return null;
            }
        }

        return ident;
    }


    protected ActionForward forwardToLogonForm(ActionMapping mapping,
                   HttpServletRequest request)
            throws IOException, ServletException
    {
        request.setAttribute("CE_Action",
                             request.getServletPath());
        request.setAttribute("CE_Action_Form", "");

        return mapping.findForward("logonForm");
    }

    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping,
                       ActionForm form, HttpServletRequest request,
                       HttpServletResponse response)
                throws IOException, ServletException, SDKException
    {
        return null;
    }


    /**
     * Queries the Enterprise system for all the objects that represent each
     * destination plugin loaded.
     * @param form is the form bean.
     * @param ident is a reference to the user's CrystalIdentity.
     */
    protected void queryDestinationPlugins(BasicScheduleForm form, CrystalIdentity ident)
                               throws SDKException
    {
        form.setDestinationPlugins(new HashMap(pluginsToLoad.length));
        IInfoStore infoStore = ident.getInfoStore();

        IInfoObjects plugins = form.getDestPluginObjects();
        if(plugins == null)
        {
            querySchedulingObjects(infoStore, form);
            plugins = form.getDestPluginObjects();
        }

        for (int i = 0; i < pluginsToLoad.length && i < plugins.size(); i++)
        {
            // get the destination object
            IInfoObject plugin = (IInfoObject) plugins.get(i);
            String curPlugin = plugin.getTitle();
            IDestinationPlugin destinationPlugin = (IDestinationPlugin) plugin;

            form.getDestinationPlugins().put(curPlugin, destinationPlugin);
        }
    }
}

/*
 * Holds every value shown on or chosen from a Struts scheduling options page: start and end times,
 * recurrence settings, calendar templates, delivery destinations (disk, SMTP, FTP, inbox), event
 * triggers, server group choices and directory placeholders. The constructor calls clearForm,
 * which sets the defaults for most fields. reset only delegates to the superclass, so values stay
 * on the form between requests until clearForm is called again. The weekday checkboxes live in one
 * shared seven-entry list, m_dayList, that the per-day accessors read and write by index.
 * getCurrentCalendar is the only method with logic; it picks a calendar from the loaded templates
 * using the chosen template ID.
 */
package com.dranetor.ePortfolio.framework.schedule;

import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.plugin.desktop.calendar.ICalendar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * This form bean is used to store all form fields from the Scheduling Options page.
 */
public class BasicScheduleForm extends ActionForm
{
    /**
     * Adds nothing to the superclass reset, so fields keep the values set by earlier requests;
     * callers that need defaults must call clearForm themselves.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
        super.reset(mapping, request);        
    }
        
    /**
     * Creates a new instance of BasicScheduleForm
     */
    public BasicScheduleForm()
    {
        // Field initializers run before this body, so m_dayList already holds an empty ArrayList
        // when clearForm clears it and refills it.
        clearForm();
    }

    /**
     * Restores defaults for the page's fields but leaves groupChoice, prefServerGroupId,
     * specServerGroupId, the two selectable server group lists, m_destinationPlugins,
     * m_destPlugins, m_serverGroups and m_eventObjects untouched, so those survive a clear.
     */
    public void clearForm()
    {
        m_obj = null;
        m_runtimeType = 0;
        // The 12-hour and 24-hour start fields get separate defaults (12 and 0), and nothing in
        // this class keeps them consistent, so code that writes one must also write the other.
        m_startHour = 12;
        m_startHour24 = 0;
        m_startMinute = 0;
        m_startAMPM = 0;
        m_startDate = "";
        m_startDateHidden = "";
        m_endHour = 12;
        m_endHour24 = 0;
        m_endMinute = 0;
        m_endAMPM = 0;
        m_endDate = "";
        m_endDateHidden = "";
        m_timeItems = null;
        m_hours = 1;
        m_minutes = 0;
        m_days = 1;
        // Clearing first and then adding exactly seven entries keeps indices 0 to 6 valid for the
        // weekday accessors; without the clear, a second call would grow the list to fourteen
        // entries while the accessors still used only the first seven.
        m_dayList.clear();
        m_dayList.add(new Boolean(false));
        m_dayList.add(new Boolean(false));
        m_dayList.add(new Boolean(false));
        m_dayList.add(new Boolean(false));
        m_dayList.add(new Boolean(false));
        m_dayList.add(new Boolean(false));
        m_dayList.add(new Boolean(false));
        
        m_months = 1;
        m_nthDay = 1;
        m_xDay = 1;
        m_nthWeek = 1;
        m_calendarTemplate = 0;
        m_templates = null;
        m_sendToChoice = "";
        m_destinationName = "";
        m_nextDestinationName = "";
        m_showUnmanagedDestinations = true;
        m_diskDirectory = "";
        // The disk, SMTP, FTP and inbox file types all start as the literal "default" rather than
        // empty, so code that reads them can tell an unchosen type from a blank one.
        m_diskFileType = "default";
        m_diskFilename = "";
        m_diskUser = "";
        m_diskPassword = "";
        m_diskAddExtension = true;
        m_diskCreateUniqueFileName = true;
        m_smtpSender = "";
        m_smtpTo = "";
        m_smtpCc = "";
        m_smtpSubject = "";
        m_smtpMessage = "";
        m_smtpUseAttachment = false;
        m_smtpFileType = "default";
        m_smtpFilename = "";
        m_smtpAddExtension = true;
        m_smtpCreateUniqueFileName = true;
        m_smtpAttachmentsDisabled = false;
        m_ftpHost = "";
        // Port 21 is the standard FTP control port, used until the page supplies another.
        m_ftpPort = 21;
        m_ftpUser = "";
        m_ftpPassword = "";
        m_ftpAccount = "";
        m_ftpDirectory = "";
        m_ftpFileType = "default";
        m_ftpFilename = "";
        m_ftpAddExtension = true;
        m_ftpCreateUniqueFileName = true;
        m_cleanup = false;
        m_isDefaultDestination = true;
        m_multiDestination = false;
        m_selectedDestinations = null;
        m_selectedUseDefaults = null;
        // The 150 is only the ArrayList's starting capacity, not a size limit; the lists grow past
        // it, and the over-limit flags below are set separately by callers.
        m_inboxUsers = new ArrayList(150);
        m_inboxGroups = new ArrayList(150);
        m_inboxUsersOverLimit = false;
        m_inboxGroupsOverLimit = false;
        m_inboxSelectedInboxes = "";
        m_inboxSelectedGroups = "";
        // Unlike the other file name fields, which start as empty strings, this one starts null,
        // so readers must handle null.
        m_inboxFileName = null;
        m_inboxFileType = "default";
        m_inboxFilter = "";
        m_oldInboxFilter = "";
        m_doSearch = false;
        // Both the display mode and the current-use mode start as "users";
        // setInboxShowUsersOrGroups can switch the display between users, groups or both.
        m_inboxShowUsersOrGroups = "users";
        m_inboxCurrentlyUsed = "users";
        m_inboxSendAsShortcut = true;
        m_inboxGroupsInitDone = false;
        m_inboxUsersInitDone = false;
        m_inboxShowRecipients = true;
        // A Boolean object, not a primitive, so after clearForm it is null, meaning "not yet
        // decided", distinct from true or false.
        m_setDestinationAllowed = null;
        m_events = null;
        m_eventSelectedTriggers = "";
        m_eventSelectedWaitFors = "";
        m_placeholderData = null;
        m_showDirPlaceholders = false;
        m_isDeliverPerUser = false;
        m_selectedDeliverPerUser = null;
        m_showDeliverPerUser = false;
    }

    public IInfoObjects getObj()
    {
        return m_obj;
    }
    public void setObj(IInfoObjects obj)
    {
        m_obj = obj;
    }

    public int getRuntimeType()
    {
        return m_runtimeType;
    }
    public void setRuntimeType(int type)
    {
        m_runtimeType = type;
    }

    public int getStartHour()
    {
        return m_startHour;
    }
    public void setStartHour(int startHour)
    {
        m_startHour = startHour;
    }

    public int getStartHour24()
    {
        return m_startHour24;
    }
    public void setStartHour24(int startHour24)
    {
        m_startHour24 = startHour24;
    }

    public int getStartMinute()
    {
        return m_startMinute;
    }
    public void setStartMinute(int startMinute)
    {
        m_startMinute = startMinute;
    }

    public int getStartAMPM()
    {
        return m_startAMPM;
    }
    public void setStartAMPM(int startAMPM)
    {
        m_startAMPM = startAMPM;
    }

    public int getEndHour()
    {
        return m_endHour;
    }
    public void setEndHour(int endHour)
    {
        m_endHour = endHour;
    }

    public int getEndHour24()
    {
        return m_endHour24;
    }
    public void setEndHour24(int endHour24)
    {
        m_endHour24 = endHour24;
    }

    public int getEndMinute()
    {
        return m_endMinute;
    }
    public void setEndMinute(int endMinute)
    {
        m_endMinute = endMinute;
    }

    public int getEndAMPM()
    {
        return m_endAMPM;
    }
    public void setEndAMPM(int endAMPM)
    {
        m_endAMPM = endAMPM;
    }

    public String getStartDate()
    {
        return m_startDate;
    }

    public void setStartDate(String m_startDate)
    {
        this.m_startDate = m_startDate;
    }

    public String getStartDateHidden()
    {
        return m_startDateHidden;
    }
    public void setStartDateHidden(String value) { m_startDateHidden = value; }

    public String getEndDate()
    {
        return m_endDate;
    }

    public void setEndDate(String m_endDate)
    {
        this.m_endDate = m_endDate;
    }

    public String getEndDateHidden()
    {
        return m_endDateHidden;
    }
    public void setEndDateHidden(String value) { m_endDateHidden = value; }

    public void setTimeItems(List timeItems)
    {
        m_timeItems = timeItems;
    }
    public List getTimeItems()
    {
        return m_timeItems;
    }

    public int getHours()
    {
        return m_hours;
    }

    public void setHours(int m_hours)
    {
        this.m_hours = m_hours;
    }

    public int getMinutes()
    {
        return m_minutes;
    }

    public void setMinutes(int m_minutes)
    {
        this.m_minutes = m_minutes;
    }

    public int getDays()
    {
        return m_days;
    }

    public void setDays(int m_days)
    {
        this.m_days = m_days;
    }

    /**
     * Returns the live list, not a copy; changing its entries changes the weekday flags, and
     * removing entries makes the index-based day accessors throw IndexOutOfBoundsException.
     */
    public List getDayList()
    {
        return m_dayList;
    }

    /**
     * Days map to list positions Sunday=0, Monday=1 through Saturday=6, so Monday reads index 1,
     * not 0.
     */
    public boolean isMonday()
    {
        // The cast assumes every entry is a Boolean; a non-Boolean placed through getDayList
        // causes ClassCastException here.
        return ((Boolean) m_dayList.get(1)).booleanValue();
    }
    public void setMonday(boolean monday)
    {
        // set replaces the entry in place, so the list size stays at seven.
        m_dayList.set(1, new Boolean(monday));
    }

    public boolean isTuesday()
    {
        return ((Boolean) m_dayList.get(2)).booleanValue();
    }
    public void setTuesday(boolean tuesday)
    {
        m_dayList.set(2, new Boolean(tuesday));
    }

    public boolean isWednesday()
    {
        return ((Boolean) m_dayList.get(3)).booleanValue();
    }
    public void setWednesday(boolean wednesday)
    {
        m_dayList.set(3, new Boolean(wednesday));
    }

    public boolean isThursday()
    {
        return ((Boolean) m_dayList.get(4)).booleanValue();
    }
    public void setThursday(boolean thursday)
    {
        m_dayList.set(4, new Boolean(thursday));
    }

    public boolean isFriday()
    {
        return ((Boolean) m_dayList.get(5)).booleanValue();
    }
    public void setFriday(boolean friday)
    {
        m_dayList.set(5, new Boolean(friday));
    }

    public boolean isSaturday()
    {
        return ((Boolean) m_dayList.get(6)).booleanValue();
    }
    public void setSaturday(boolean saturday)
    {
        m_dayList.set(6, new Boolean(saturday));
    }

    /**
     * Sunday is the first entry, index 0, even though its accessor is declared after Saturday's.
     */
    public boolean isSunday()
    {
        return ((Boolean) m_dayList.get(0)).booleanValue();
    }
    public void setSunday(boolean sunday)
    {
        m_dayList.set(0, new Boolean(sunday));
    }

    public int getMonths()
    {
        return m_months;
    }

    public void setMonths(int m_months)
    {
        this.m_months = m_months;
    }

    public int getNthDay()
    {
        return m_nthDay;
    }

    public void setNthDay(int m_nthDay)
    {
        this.m_nthDay = m_nthDay;
    }

    public int getXDay()
    {
        return m_xDay;
    }

    public void setXDay(int m_xDay)
    {
        this.m_xDay = m_xDay;
    }

    public int getNthWeek()
    {
        return m_nthWeek;
    }

    public void setNthWeek(int m_nthWeek)
    {
        this.m_nthWeek = m_nthWeek;
    }

    public int getCalendarTemplate()
    {
        return m_calendarTemplate;
    }

    public void setCalendarTemplate(int calendarTemplate)
    {
        m_calendarTemplate = calendarTemplate;
    }

    public IInfoObjects getTemplates()
    {
        return m_templates;
    }

    public void setTemplates(IInfoObjects objs)
    {
        m_templates = objs;
    }

    /**
     * Returns the calendar whose ID equals m_calendarTemplate; if none matches it falls back to
     * the first template, and with no templates it returns null. m_templates must be set first,
     * since a null value makes the size() call throw NullPointerException.
     */
    public ICalendar getCurrentCalendar()
    {
        ICalendar calObj = null;
        // The IInfoObjects collection is cast to java.util.List for size and index access, so the
        // object passed to setTemplates must implement List or this throws ClassCastException.
        int numTemplates = ((java.util.List) this.getTemplates()).size();
        int i = 0;
        
        //figures out what calendar to give user. if no calendars, return null
        if (this.getCalendarTemplate() != 0)
        {
            // Example: template IDs [5, 9] with m_calendarTemplate 9 breaks at i=1 and returns the
            // second calendar; with 7, the loop finishes at i=2 with no match.
            for (i = 0; i < numTemplates; i++)
            {
                calObj = (ICalendar)((java.util.List) this.getTemplates()).get(i);
                // Each template must be both an ICalendar and an IInfoObject, since the same
                // element is cast to each type.
                if (((IInfoObject) calObj).getID() == this.getCalendarTemplate())
                    break;
            }

            // can't found necessory calendar, so use first one
            if (i == numTemplates && i > 0)
            {
                // Reached when the loop ran to the end without a break, e.g. IDs [5, 9] and
                // template 7 give i=2 equal to numTemplates. The i > 0 test skips this for an
                // empty list, where i stays 0 and calObj stays null.
                calObj = (ICalendar)((java.util.List) this.getTemplates()).get(0);
            }
            
        }
        else if (numTemplates > 0)
        {
            // A template ID of 0 means no specific choice, so the first template is used when one
            // exists.
            calObj = (ICalendar)((java.util.List) this.getTemplates()).get(0);
        }

        return calObj;

    }

    public String getSendToChoice()
    {
        return m_sendToChoice;
    }

    public void setSendToChoice(String choice)
    {
        m_sendToChoice = choice;
    }

    public Map getDestinationPlugins()
    {
        return m_destinationPlugins;
    }

    public void setDestinationPlugins(Map destinationPlugins)
    {
        m_destinationPlugins = destinationPlugins;
    }
    
    /**
     * Can return null right after clearForm, which callers must treat as a third state besides
     * TRUE and FALSE.
     */
    public Boolean getSetDestinationAllowed()
    {
        return m_setDestinationAllowed;
    }
    
    public void setSetDestinationAllowed(Boolean allowed)
    {
        this.m_setDestinationAllowed = allowed;
    }
    

    public String getFtpAccount()
    {
        return m_ftpAccount;
    }

    public void setFtpAccount(String ftpAccount)
    {
        m_ftpAccount = ftpAccount;
    }

    public String getDestinationName()
    {
        return m_destinationName;
    }

    public void setDestinationName(String destinationName)
    {
        m_destinationName = destinationName;
    }

    public String getNextDestinationName()
    {
        return m_nextDestinationName;
    }

    public void setNextDestinationName(String nextDestinationName)
    {
        m_nextDestinationName = nextDestinationName;
    }

    public boolean isShowUnmanagedDestinations()
    {
        return m_showUnmanagedDestinations;
    }

    public void setShowUnmanagedDestinations(boolean showUnmanagedDestinations)
    {
        m_showUnmanagedDestinations = showUnmanagedDestinations;
    }

    public String getDiskDirectory()
    {
        return m_diskDirectory;
    }

    public void setDiskDirectory(String diskDirectory)
    {
        m_diskDirectory = diskDirectory;
    }

    public String getDiskFileType()
    {
        return m_diskFileType;
    }

    public void setDiskFileType(String diskFileType)
    {
        m_diskFileType = diskFileType;
    }

    public String getDiskFilename()
    {
        return m_diskFilename;
    }

    public void setDiskFilename(String diskFilename)
    {
        m_diskFilename = diskFilename;
    }

    public String getDiskUser()
    {
        return m_diskUser;
    }

    public void setDiskUser(String diskUser)
    {
        m_diskUser = diskUser;
    }

    public String getDiskPassword()
    {
        return m_diskPassword;
    }

    public void setDiskPassword(String diskPassword)
    {
        m_diskPassword = diskPassword;
    }

    public boolean isDiskAddExtension()
    {
        return m_diskAddExtension;
    }

    public void setDiskAddExtension(boolean diskAddExtension)
    {
        m_diskAddExtension = diskAddExtension;
    }

    public boolean isDiskCreateUniqueFileName()
    {
        return m_diskCreateUniqueFileName;
    }

    public void setDiskCreateUniqueFileName(boolean diskCreateUniqueFileName)
    {
        m_diskCreateUniqueFileName = diskCreateUniqueFileName;
    }

    public String getSmtpSender()
    {
        return m_smtpSender;
    }

    public void setSmtpSender(String smtpSender)
    {
        m_smtpSender = smtpSender;
    }

    public String getSmtpTo()
    {
        return m_smtpTo;
    }

    public void setSmtpTo(String smtpTo)
    {
        m_smtpTo = smtpTo;
    }

    public String getSmtpCc()
    {
        return m_smtpCc;
    }

    public void setSmtpCc(String smtpCc)
    {
        m_smtpCc = smtpCc;
    }

    public String getSmtpSubject()
    {
        return m_smtpSubject;
    }

    public void setSmtpSubject(String smtpSubject)
    {
        m_smtpSubject = smtpSubject;
    }

    public String getSmtpMessage()
    {
        return m_smtpMessage;
    }

    public void setSmtpMessage(String smtpMessage)
    {
        m_smtpMessage = smtpMessage;
    }

    public boolean isSmtpUseAttachment()
    {
        return m_smtpUseAttachment;
    }

    public void setSmtpUseAttachment(boolean smtpUseAttachment)
    {
        m_smtpUseAttachment = smtpUseAttachment;
    }

    public String getSmtpFileType()
    {
        return m_smtpFileType;
    }

    public void setSmtpFileType(String smtpFileType)
    {
        m_smtpFileType = smtpFileType;
    }

    public String getSmtpFilename()
    {
        return m_smtpFilename;
    }

    public void setSmtpFilename(String smtpFilename)
    {
        m_smtpFilename = smtpFilename;
    }

    public boolean isSmtpAddExtension()
    {
        return m_smtpAddExtension;
    }

    public void setSmtpAddExtension(boolean smtpAddExtension)
    {
        m_smtpAddExtension = smtpAddExtension;
    }

    public boolean isSmtpCreateUniqueFileName()
    {
        return m_smtpCreateUniqueFileName;
    }

    public void setSmtpCreateUniqueFileName(boolean smtpCreateUniqueFileName)
    {
        m_smtpCreateUniqueFileName = smtpCreateUniqueFileName;
    }

    public boolean isSmtpAttachmentsDisabled()
    {
        return m_smtpAttachmentsDisabled;
    }

    public void setSmtpAttachmentsDisabled(boolean smtpAttachmentsDisabled)
    {
        m_smtpAttachmentsDisabled = smtpAttachmentsDisabled;
    }

    public String getFtpHost()
    {
        return m_ftpHost;
    }

    public void setFtpHost(String ftpHost)
    {
        m_ftpHost = ftpHost;
    }

    public int getFtpPort()
    {
        return m_ftpPort;
    }

    public void setFtpPort(int ftpPort)
    {
        m_ftpPort = ftpPort;
    }

    public String getFtpUser()
    {
        return m_ftpUser;
    }

    public void setFtpUser(String ftpUser)
    {
        m_ftpUser = ftpUser;
    }

    public String getFtpPassword()
    {
        return m_ftpPassword;
    }

    public void setFtpPassword(String ftpPassword)
    {
        m_ftpPassword = ftpPassword;
    }

    public String getFtpDirectory()
    {
        return m_ftpDirectory;
    }

    public void setFtpDirectory(String ftpDirectory)
    {
        m_ftpDirectory = ftpDirectory;
    }

    public String getFtpFileType()
    {
        return m_ftpFileType;
    }

    public void setFtpFileType(String ftpFileType)
    {
        m_ftpFileType = ftpFileType;
    }

    public String getFtpFilename()
    {
        return m_ftpFilename;
    }

    public void setFtpFilename(String ftpFilename)
    {
        m_ftpFilename = ftpFilename;
    }

    public boolean isFtpAddExtension()
    {
        return m_ftpAddExtension;
    }

    public void setFtpAddExtension(boolean ftpAddExtension)
    {
        m_ftpAddExtension = ftpAddExtension;
    }

    public boolean isFtpCreateUniqueFileName()
    {
        return m_ftpCreateUniqueFileName;
    }

    public void setFtpCreateUniqueFileName(boolean ftpCreateUniqueFileName)
    {
        m_ftpCreateUniqueFileName = ftpCreateUniqueFileName;
    }

    public boolean isCleanup()
    {
        return this.m_cleanup;
    }

    public void setCleanup(boolean cleanup)
    {
        this.m_cleanup = cleanup;
    }

    /**
     * The "get" prefix on a boolean makes the JavaBeans property name "isDefaultDestination",
     * which is how Struts and JSP tags refer to it; the same holds for getIsDeliverPerUser and
     * getIsMultiDestination.
     */
    public boolean getIsDefaultDestination()
    {
        return m_isDefaultDestination;
    }

    public void setIsDefaultDestination(boolean isDefaultDest)
    {
        m_isDefaultDestination = isDefaultDest;
    }

    public boolean getIsDeliverPerUser()
    {
        return m_isDeliverPerUser;
    }

    public void setIsDeliverPerUser(boolean deliverPerUser)
    {
        m_isDeliverPerUser = deliverPerUser;
    }

    public boolean isShowDeliverPerUser()
    {
        return m_showDeliverPerUser;
    }

    public void setShowDeliverPerUser(boolean show)
    {
        m_showDeliverPerUser = show;
    }

    public boolean getIsMultiDestination()
    {
        return m_multiDestination;
    }

    public void setIsMultiDestination(boolean isMultiDest)
    {
        m_multiDestination = isMultiDest;
    }

    /**
     * null after clearForm, as are the use-defaults and deliver-per-user arrays; nothing in this
     * class checks that these arrays have matching lengths.
     */
    public DestOption[] getSelectedDestinations()
    {
        return m_selectedDestinations;
    }

    public void setSelectedDestinations(DestOption[] selected)
    {
        m_selectedDestinations = selected;
    }

    public boolean[] getSelectedUseDefaults()
    {
        return m_selectedUseDefaults;
    }

    public void setSelectedUseDefaults(boolean[] useDefaultsArray)
    {
        m_selectedUseDefaults = useDefaultsArray;
    }

    public boolean[] getSelectedDeliverPerUser()
    {
        return m_selectedDeliverPerUser;
    }

    public void setSelectedDeliverPerUser(boolean[] deliverPerUserArray)
    {
        m_selectedDeliverPerUser = deliverPerUserArray;
    }

    /**
     * Utility class to represent the selections for multi-type
     * scheduling destinations
     */
    public static class DestOption
    {
        /**
         * m_selected is not set here, so a new option starts unselected through Java's default
         * false.
         */
        public DestOption(String destName, String displayName)
        {
            m_destName = destName;
            m_displayName = displayName;
        }

        public String getDestName()
        {
            return m_destName;
        }

        public String getDisplayName()
        {
            return m_displayName;
        }

        /**
         * Named getIsSelected so the bean property is "isSelected".
         */
        public boolean getIsSelected()
        {
            return m_selected;
        }
        public void setIsSelected(boolean value)
        {
            m_selected = value;
        }

        /**
         * Protected so subclasses can use them, but only the selection flag has a setter; name and
         * display name are fixed after construction.
         */
        protected boolean m_selected;
        protected String m_destName;
        protected String m_displayName;
    }

    /**
     * Not reset by clearForm, so a choice made earlier stays on the form until replaced.
     */
    public void setGroupChoice(String choice) {
       groupChoice = choice;
   }

   /**
    *  @return Returns the groupChoice.
    */
   public String getGroupChoice() {
       return groupChoice;
   }

    public void setPrefServerGroupId(int serverGroupId) {
        prefServerGroupId = serverGroupId;
    }

    /**
    *  @return Returns the prefServerGroupId.
    */
    public int getPrefServerGroupId() {
        return prefServerGroupId;
    }
   
    public void setSpecServerGroupId(int serverGroupId) {
        specServerGroupId = serverGroupId;
    }

    /**
    *  @return Returns the specServerGroupId.
    */
    public int getSpecServerGroupId() {
        return specServerGroupId;
    }      
   
   /**
    *  @return Selectable server groups IDs
    */
   public List getSelectableServerGroupIds() {
       // Package-private field with no default; it stays null until setSelectableServerGroupIds is
       // called, and clearForm does not clear it.
       return selectableServerGroupIds;
   }
   
   public void setSelectableServerGroupIds(List ids) {
       selectableServerGroupIds = ids;
   }
   
   /**
    *  @return Selectable server groups names
    */
   public List getSelectableServerGroupNames() {
       return selectableServerGroupNames;
   }
   
   public void setSelectableServerGroupNames(List names) {
       selectableServerGroupNames = names;
   }      
   
   /**
    * One user or group inbox entry with a name, ID and selection flag; the constructor always
    * starts it unselected.
    */
   public static class InboxData {
       public InboxData(String uname,int id){
           name=uname;
           Id=id;
           isSelected=false;
       }
       public String getName(){
           return name;
       }
       
       public void setName(String uname){
           name=uname;
       }
       public int getId(){
           return Id;
       }
       
       public void setId(int id){
           Id = id;
       }
       public boolean getIsSelected(){
           return isSelected;
       }
       public void setIsSelected(boolean val){
           isSelected=val;
       }
       
       /**
        * These fields are public, so code can change them directly without going through the
        * setters.
        */
       public int Id;
       public String name;
       public boolean isSelected;
       
   }
   
   
   /**
    * Reads and writes m_inboxUsers despite the shorter name; setInboxes replaces the list object,
    * not its contents.
    */
   public List getInboxes(){
       return m_inboxUsers;
   }
   public void setInboxes(List objs){
       m_inboxUsers=objs;
   }
   public List getInboxGroups(){
       return m_inboxGroups;
   }
   public void setInboxGroups(List objs){
       m_inboxGroups=objs;
   }
   
   /**
    * Flags for whether the user and group lists have been loaded; clearForm sets both back to
    * false so the lists are loaded again.
    */
   public boolean getInboxUsersInitDone(){
       return m_inboxUsersInitDone;
   }
   public void setInboxUsersInitDone(boolean val){
       m_inboxUsersInitDone=val;
   }
   public boolean getInboxGroupsInitDone(){
       return m_inboxGroupsInitDone;
   }
   public void setInboxGroupsInitDone(boolean val){
       m_inboxGroupsInitDone=val;
   }
   public boolean isInboxShowRecipients(){
       return m_inboxShowRecipients;
   }
   public void setInboxShowRecipients(boolean val){
       m_inboxShowRecipients=val;
   }
   /**
    * Held apart from the lists themselves; this class never compares list sizes with any limit.
    */
   public void setInboxUsersOverLimit(boolean val){
       m_inboxUsersOverLimit=val;
   }
   public boolean getInboxUsersOverLimit(){
       return m_inboxUsersOverLimit;
   }
   public void setInboxGroupsOverLimit(boolean val){
       m_inboxGroupsOverLimit=val;
   }
   public boolean getInboxGroupsOverLimit(){
       return m_inboxGroupsOverLimit;
   }
   public String getInboxSelectedInboxes(){
       return m_inboxSelectedInboxes;
   }
   public void setInboxSelectedInboxes(String val){
       m_inboxSelectedInboxes=val;
   }
   public String getInboxSelectedGroups(){
       return m_inboxSelectedGroups;
   }
   public void setInboxSelectedGroups(String val){
       m_inboxSelectedGroups=val;
   }
   /**
    * Set the users/groups/both inbox to be displayed
    */
   public void setInboxShowUsersOrGroups(String val){
       m_inboxShowUsersOrGroups=val;
   }
   public String getInboxShowUsersOrGroups(){
      return m_inboxShowUsersOrGroups;
   }
   
   public String getInboxFileName() {
       return m_inboxFileName;
    }
    
   public void setInboxFileName(String fileName) {
   m_inboxFileName = fileName;
    }    
      
   public void setInboxFileType(String fileType){
       m_inboxFileType=fileType;
   }
   public String getInboxFileType(){
       return m_inboxFileType;
   }
   public String getInboxFilter() {
       return m_inboxFilter;
    }
   public void setInboxFilter(String val) {
       m_inboxFilter = val;
    }
   /**
    * Held beside m_inboxFilter so callers can compare the current filter with the previous one;
    * both start empty.
    */
   public String getOldInboxFilter() {
       return m_oldInboxFilter;
    }
   public void setOldInboxFilter(String val) {
       m_oldInboxFilter = val;
    }
   public boolean getDoSearch(){
       return m_doSearch;
   }
   public void setDoSearch(boolean val){
       m_doSearch=val;
   }
   
    public String getInboxCurrentlyUsed(){
       return m_inboxCurrentlyUsed;
    }   
    public void setInboxCurrentlyUsed(String val){
        m_inboxCurrentlyUsed = val;    
    }
    public boolean getInboxSendAsShortcut() 
    {
        return m_inboxSendAsShortcut;
    }      
    public void  setInboxSendAsShortcut(boolean val)
    {
        m_inboxSendAsShortcut = val;
    }
    
   

      /**
       * One event entry with a name, ID and a flag marking whether it is a schedule-type event.
       */
      public static class EventData
   {
       /**
        * Unlike InboxData, this constructor sets every field from its arguments.
        */
       public EventData(String uname,int id,boolean isSchedule){
           name=uname;
           Id=id;
           this.isSchedule=isSchedule;
       }
       public String getName(){
           return name;
       }
       
       public void setName(String uname){
           name=uname;
       }
       public int getId(){
           return Id;
       }
       
       public void setId(int id){
           Id = id;
       }
       public boolean getIsSchedule(){
           return isSchedule;
       }
       public void getIsSchedule(boolean val){
           isSchedule=val;
       }
       
       public int Id;
       public String name;
       public boolean isSchedule;
   }
   
   public String getEventSelectedWaitFors()
   {
       return m_eventSelectedWaitFors;
   }
   public void setEventSelectedWaitFors(String eventWaitFor)
   {
       m_eventSelectedWaitFors=eventWaitFor;
   }
   public EventData [] getEvents(){
       return m_events;
   }
   public void setEvents(EventData[] events){
       this.m_events=events;
   }
   
   public String getEventSelectedTriggers(){
       return m_eventSelectedTriggers;
   }
   public void setEventSelectedTriggers(String val){
       m_eventSelectedTriggers=val;
   }
   /**
    * Backed by m_destPlugins, a separate field from the Map returned by getDestinationPlugins; the
    * two are set independently.
    */
   public IInfoObjects getDestPluginObjects()
   {
       return m_destPlugins;
   }
   public void setDestPluginObjects(IInfoObjects plugins)
   {
      m_destPlugins = plugins;
   }
   
   public IInfoObjects getServerGroups()                        
   {
       return m_serverGroups;
   }
   public void setServerGroups(IInfoObjects groups)
   {
      m_serverGroups = groups;
   }
   
   /**
    * Get the event objects
    */
   public IInfoObjects getEventObjects()
   {
       return m_eventObjects;
   }
   
   /**
    * Set the event objects
    */
   public void setEventObjects(IInfoObjects objs)
   {
       m_eventObjects=objs;     
   }

   /**
    * Get an array of placeholder data
    */
   public PlaceHolderData[] getPlaceHolderData()
   {
       return m_placeholderData;
   }

   /**
    * Set an array of placeholder data
    */
   public void setPlaceHolderData( PlaceHolderData[] data )
   {
	   m_placeholderData = data;
   }

   /**
    * Get whether to show directory placeholders
    */
   public boolean getShowDirPlaceholders()
   {
       return m_showDirPlaceholders;
   }

   /**
    * Set whether to show the placeholders
    * for directory destinations.
    */
   public void setShowDirPlaceholders( boolean flag )
   {
       m_showDirPlaceholders = flag;
   }

   /**
    * Class for stores names of the directory destination placeholders.
    */
   public static class PlaceHolderData
   {
       /**
        * The first argument is the value and the second the name, the reverse of how the getters
        * are listed, so callers must pass arguments in this order.
        */
       public PlaceHolderData( String phValue, String phName )
       {
           m_value = phValue;
           m_name = phName;
       }
       public String getName()
       {
           return m_name;
       }
       public String getValue()
       {
           return m_value;
       }
       protected String m_value;
       protected String m_name;
   }

    /**
     * Protected fields can be read and written by subclasses directly, bypassing the accessors.
     */
    protected IInfoObjects m_obj;
    protected int m_runtimeType;

    protected int m_startHour;
    protected int m_startHour24;
    protected int m_startMinute;
    protected int m_startAMPM;
    protected String m_startDate;
    protected String m_startDateHidden;

    protected int m_endHour;
    protected int m_endHour24;
    protected int m_endMinute;
    protected int m_endAMPM;
    protected String m_endDate;
    protected String m_endDateHidden;

    protected java.util.List m_timeItems;
    protected int m_hours;
    protected int m_minutes;

    protected int m_days;
    /**
     * Initialized here rather than in clearForm so the list object exists before the constructor's
     * clearForm call; clearForm then reuses this same list instead of replacing it.
     */
    protected java.util.List m_dayList = new java.util.ArrayList(7);

    protected int m_months;
    protected int m_nthDay;
    protected int m_xDay;
    protected int m_nthWeek;
    protected int m_calendarTemplate;
    protected IInfoObjects m_templates;

    // list of destination plugins
    protected IInfoObjects m_destPlugins;

    // server group info
    protected IInfoObjects m_serverGroups;

    // list of event objects
    protected IInfoObjects m_eventObjects;

    /**
     * Starts null through this initializer and is never reset by clearForm, so it keeps whatever
     * map was last set.
     */
    protected Map m_destinationPlugins = null;

    // destination info
    protected String m_sendToChoice;
    protected String m_destinationName;
    protected String m_nextDestinationName;
    protected boolean m_showUnmanagedDestinations;

    protected String m_diskDirectory;
    protected String m_diskFileType;
    protected String m_diskFilename;
    protected String m_diskUser;
    protected String m_diskPassword;
    protected boolean m_diskAddExtension;
    protected boolean m_diskCreateUniqueFileName;

    protected String m_smtpSender;
    protected String m_smtpTo;
    protected String m_smtpCc;
    protected String m_smtpSubject;
    protected String m_smtpMessage;
    protected boolean m_smtpUseAttachment;
    protected String m_smtpFileType;
    protected String m_smtpFilename;
    protected boolean m_smtpAddExtension;
    protected boolean m_smtpCreateUniqueFileName;
    protected boolean m_smtpAttachmentsDisabled;

    protected String m_ftpHost;
    protected int m_ftpPort;
    protected String m_ftpUser;
    protected String m_ftpPassword;
    protected String m_ftpAccount;
    protected String m_ftpDirectory;
    protected String m_ftpFileType;
    protected String m_ftpFilename;
    protected boolean m_ftpAddExtension;
    protected boolean m_ftpCreateUniqueFileName;

    protected Boolean m_setDestinationAllowed;

    protected boolean m_cleanup;

    protected boolean m_isDefaultDestination;
    protected boolean m_multiDestination;
    protected DestOption[] m_selectedDestinations;
    protected boolean[] m_selectedUseDefaults;

    // managed users' inbox destination
    protected List m_inboxUsers;
    protected List m_inboxGroups;
    protected boolean m_inboxUsersOverLimit;
    protected boolean m_inboxGroupsOverLimit;
    protected String m_inboxSelectedInboxes;
    protected String m_inboxSelectedGroups;
    protected String m_inboxFileName;
    protected String m_inboxFileType;
    protected String m_inboxFilter;
    protected String m_oldInboxFilter;
    protected boolean m_doSearch;
    protected String m_inboxShowUsersOrGroups;
    protected String m_inboxCurrentlyUsed;
    protected boolean m_inboxSendAsShortcut; 
    protected boolean m_inboxUsersInitDone;
    protected boolean m_inboxGroupsInitDone;
    protected boolean m_inboxShowRecipients;

    // event info for the event trigger
    protected EventData[] m_events;
    protected String m_eventSelectedTriggers;
    protected String m_eventSelectedWaitFors;

    // directory destination placeholder data
    protected PlaceHolderData[] m_placeholderData;
    protected boolean m_showDirPlaceholders;

    protected boolean m_isDeliverPerUser;

	protected boolean [] m_selectedDeliverPerUser;
	protected boolean m_showDeliverPerUser;
	

	protected String groupChoice;
	protected int prefServerGroupId;
	protected int specServerGroupId;		
	/**
	 * Package-private rather than protected, so only classes in this package can read these lists
	 * without the accessors.
	 */
	List selectableServerGroupIds; 			
	List selectableServerGroupNames;   	     	        	    							
	                               
}

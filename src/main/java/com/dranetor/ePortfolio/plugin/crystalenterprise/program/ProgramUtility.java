/*
 * Turns a scheduled program instance's info object into data for a history or status view.
 * PopulateScheduleStatus fills a ProgramRecord with an icon key, a status key and a timestamp. The
 * Add* methods each append LabelValuePair rows to a caller's list; each row pairs a resource label
 * key with a value and a type that says how to render it. Destination and recurrence text is
 * localized from one resource bundle, often through MessageFormat patterns, and file names and
 * mail subjects first have their percent-sign placeholders filled from the object's properties.
 * Several methods read a "CE_Session" attribute from the HTTP session, so the session must carry
 * that identity before they are called.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.program;

import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.Query;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.StringUtils;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.ICalendarDay;
import com.dranetor.sdk.occa.infostore.ICalendarRunDays;
import com.dranetor.sdk.occa.infostore.IDestination;
import com.dranetor.sdk.occa.infostore.IDestinationPlugin;
import com.dranetor.sdk.occa.infostore.IEvents;
import com.dranetor.sdk.occa.infostore.IFile;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.ISchedulingInfo;
import com.dranetor.sdk.plugin.destination.diskunmanaged.IDiskUnmanagedOptions;
import com.dranetor.sdk.plugin.destination.ftp.IFTPOptions;
import com.dranetor.sdk.plugin.destination.managed.IManagedOptions;
import com.dranetor.sdk.plugin.destination.smtp.ISMTPOptions;
import com.dranetor.sdk.properties.IProperties;
import com.dranetor.sdk.properties.IProperty;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * All members are static, and the helpers are protected, so they are called from this package or
 * from subclasses; the class keeps no per-call state.
 */
public class ProgramUtility {

   /**
    * Base name of the bundle that every label key below is read from, using the request's locale;
    * a key missing from it makes getString throw MissingResourceException.
    */
   private static final String RESOURCE_BUNDLE = "com.dranetor.ePortfolio.plugin.crystalenterprise.program.ProgramResources";

   /**
    * Property names that fillFilenamePlaceHolders looks for wrapped in percent signs, in this
    * order; for example "%SI_ID%" in a file name is replaced by the object's SI_ID value.
    */
   private static final String[] SUPPORTED_PLACEHOLDERS = {
      "SI_NAME", "SI_ID", "SI_OWNER",
      "SI_STARTTIME", "SI_EMAIL_ADDRESS",
      "SI_USERFULLNAME" };
   /**
    * Pattern for Date placeholder values: hyphen-separated fields with no spaces or colons, so the
    * formatted time can sit inside a file name.
    */
   private static final String DATE_FORMAT = "yyyy-MM-dd-HH-mm-ss";

   // declaring internal Classes
   public static class ProgramRecord {
      /**
       * Fields are protected so the enclosing class writes them directly, and only getters are
       * public; PopulateScheduleStatus sets only the icon key, status key, update time and the two
       * viewability flags, so the other fields keep these defaults unless other code sets them.
       */
      protected String            m_iconKey            = "";
      protected Date              m_updateTime         = null;
      protected String            m_title              = "";
      protected String            m_ranBy              = "";
      protected String            m_statusKey          = "";
      protected int               m_id;
      /**
       * Starts false and only status 1 sets it to true, while m_isStatusViewable starts true and
       * is cleared only for paused and unrecognised statuses.
       */
      protected boolean           m_isViewable         = false;
      protected boolean           m_isStatusViewable   = true;
      protected String            m_args               = "";
      protected boolean           m_showRescheduleLink = false;

      /**
       * @return Returns the iconKey.
       */
      public String getIconKey() {
         return m_iconKey;
      }

      /**
       * @return Returns the updateTime.
       */
      public Date getUpdateTime() {
         return m_updateTime;
      }

      /**
       * @return Returns the title.
       */
      public String getTitle() {
         return m_title;
      }

      /**
       * @return Returns the ranBy.
       */
      public String getRanBy() {
         return m_ranBy;
      }

      /**
       * @return Returns the statusKey.
       */
      public String getStatusKey() {
         return m_statusKey;
      }

      /**
       * @return Returns the id.
       */
      public int getId() {
         return m_id;
      }

      /**
       * @return Returns the args.
       */
      public String getArgs() {
         return m_args;
      }

      /**
       * @return Returns the isViewable.
       */
      public boolean isViewable() {
         return m_isViewable;
      }

      /**
       * @return Returns the m_isStatusViewable.
       */
      public boolean isStatusViewable() {
         return m_isStatusViewable;
      }

      /**
       * @return Returns the m_showRescheduleLink.
       */
      public boolean isShowRescheduleLink() {
         return m_showRescheduleLink;
      }

   }

   /**
    * One row of a status list: the label key is a resource key, and the value type tells the view
    * whether the value is plain text, a date, a key, a number, a list or absent.
    */
   public static class LabelValuePair {

      // various types of object values
      public static final int    KEY                  = 0;
      /**
       * These codes are stored in m_valueType; the instance getters below return the same
       * constants, so they can also be reached through an object reference.
       */
      public static final int    STRING               = 1;
      public static final int    DATE                 = 2;
      public static final int    NUM                  = 3;
      public static final int    LABEL_ONLY           = 4;
      public static final int    LIST                 = 5;

      public int getKeyType() {
         return KEY;
      }

      public int getStringType() {
         return STRING;
      }

      public int getDateType() {
         return DATE;
      }

      public int getNumType() {
         return NUM;
      }

      public int getLabelOnlyType() {
         return LABEL_ONLY;
      }

      public int getListType() {
         return LIST;
      }

      /**
       * Gives a null label and a null value with STRING type, which is not a container.
       */
      public LabelValuePair() {
         this(null, null);
      }

      /**
       * Defaults the type to STRING; a List value still becomes a container through the check in
       * the three-argument constructor.
       */
      public LabelValuePair(Object labelKey, Object value) {

         this(labelKey, value, STRING);
      }

      public LabelValuePair(Object labelKey, Object value, int valueType) {
         m_labelKey = labelKey;
         m_value = value;
         m_valueType = valueType;

         // Container status depends on either the declared type or the runtime value, so new
         // LabelValuePair("k", someList, DATE) reports isContainer true while getValueType still
         // returns DATE.
         if (valueType == LIST || value instanceof List) {
            m_isContainer = true;
         }
      }

      /**
       * Field initializers run before the constructor body, so the values assigned in the
       * constructors replace these defaults.
       */
      private Object  m_labelKey    = null;
      private Object  m_value       = null;
      private boolean m_isContainer = false;
      private int     m_valueType   = STRING;

      public Object getLabelKey() {
         return m_labelKey;
      }

      public Object getValue() {
         return m_value;
      }

      public boolean isContainer() {
         return m_isContainer;
      }

      public int getValueType() {
         return m_valueType;
      }

   }// end of internal classes

   /**
    * Maps an object's SI_PROGID to the text that fillFilenamePlaceHolders' partner
    * fillFileExtPlaceHolder puts in place of %EXT%; both entries give "txt". Capacity 2 with load
    * factor 1 holds the two entries without resizing, and the map is only read after this static
    * block.
    */
   private static final Map EXT_MAP               = new HashMap(2, 1);

   static {
      EXT_MAP
         .put("CrystalEnterprise.Txt", "txt");
      EXT_MAP.put(
         "CrystalEnterprise.Program", "txt");
   }

   /**
    * licensed - enterprise/professional schedule
    */
   protected static final String LICENSING_SCHEDULE      = "SI_ENABLE_SCHEDULE";

   /**
    * calculates the schedule status literal corresponding to the infoObject
    * status
    * 
    * @param propBag
    * @param iObj
    */
   protected static void PopulateScheduleStatus(ProgramRecord propBag,
         IInfoObject iObj) throws SDKException {
      // get the information required to populate the current record

      // get the schedule info
      ISchedulingInfo sInfo = iObj.getSchedulingInfo();
      // Each case below sets the icon and status resource keys and picks a timestamp: the finished
      // codes 1 and 3 use SI_ENDTIME, and every other code uses SI_UPDATE_TS.
      int si_status = sInfo.getStatus();

      // Null when the object has no SI_RECURRING property; the pending case treats null the same
      // as false.
      Boolean isRecurring = (Boolean) GetPropertyValue(iObj.properties(),
         CePropertyID.SI_RECURRING);

      switch (si_status) {
         case 1: // complete
            propBag.m_iconKey = "img.program.success";
            propBag.m_statusKey = "history.status.success";
            // m_updateTime stays null if the chosen time property is absent, because
            // GetPropertyValue returns null instead of throwing.
            propBag.m_updateTime = (Date) GetPropertyValue(iObj.properties(),
               CePropertyID.SI_ENDTIME);
            // Only a completed instance is marked viewable.
            propBag.m_isViewable = true;
            break;
         case 3: // failed
            propBag.m_iconKey = "img.program.failed";
            propBag.m_statusKey = "history.status.failed";
            propBag.m_updateTime = (Date) GetPropertyValue(iObj.properties(),
               CePropertyID.SI_ENDTIME);
            break;
         case 8: // paused
            propBag.m_iconKey = "img.program.paused";
            propBag.m_statusKey = "history.status.paused";
            propBag.m_isStatusViewable = false;
            propBag.m_updateTime = (Date) GetPropertyValue(iObj.properties(),
               CePropertyID.SI_UPDATE_TS);
            break;
         case 0: // running
            propBag.m_iconKey = "img.program.running";
            propBag.m_statusKey = "history.status.running";
            propBag.m_updateTime = (Date) GetPropertyValue(iObj.properties(),
               CePropertyID.SI_UPDATE_TS);
            break;
         case 9: // pending
            // A pending instance is shown as recurring only when SI_RECURRING is present and true.
            if (isRecurring != null && isRecurring.booleanValue()) {
               propBag.m_iconKey = "img.program.recurring";
               propBag.m_statusKey = "history.status.recurring";
            }
            else {
               propBag.m_iconKey = "img.program.pending";
               propBag.m_statusKey = "history.status.pending";
            }
            propBag.m_updateTime = (Date) GetPropertyValue(iObj.properties(),
               CePropertyID.SI_UPDATE_TS);
            break;
         // Unrecognised codes reuse the failed icon but get their own status key, and their status
         // detail is hidden.
         default:
            propBag.m_iconKey = "img.program.failed";
            propBag.m_statusKey = "history.status.undefined";
            propBag.m_isStatusViewable = false;
            propBag.m_updateTime = (Date) GetPropertyValue(iObj.properties(),
               CePropertyID.SI_UPDATE_TS);
            break;
      }
   }

   // generic function to get the property value from the property bag
   // will handle null properties
   protected static Object GetPropertyValue(IProperties props, Object propertyID) {

      // Returns null both when the property is missing and when its value is null, so callers
      // cannot tell the two apart; props itself must not be null.
      Object result = null;

      IProperty prop = props.getProperty(propertyID);

      if (prop != null) {

         result = prop.getValue();
      }
      return result;
   }

   /**
    * Always appends exactly one "history.status.externaldest" row. An empty destination name gives
    * the no-destination text. A name with no matching plugin gives the unknown text. A plugin
    * whose options are null gives a per-name default text, and otherwise getDestInfoString builds
    * detailed text from the options.
    */
   protected static void AddExternalDestinations(List result, IInfoObject iObj,
         HttpServletRequest request) throws SDKException {

      String destInfo = "";
      // This uses only the request's locale, while AddRecurrence also passes the session.
      ResourceBundle resources = ResourceBundle.getBundle(RESOURCE_BUNDLE,
         UserSettings.getLocale(request));
      // let's get the list of destinations that was specified

      IDestination destInst = iObj.getSchedulingInfo().getDestination();
      String destPluginName = destInst.getName();
      // Covers both a null and an empty name; the early return after the add keeps getDestPlugin
      // from running a lookup with no name.
      if ((destPluginName == null) || (destPluginName.length() <= 0)) {
         // no destination instance
         destInfo = resources.getString("history.status.nodest");

         result.add(new LabelValuePair("history.status.externaldest",
            destInfo));

         return;
      }
      IDestinationPlugin destPlugin = getDestPlugin(destInst.getName(),
         request);

      if (destPlugin == null) {
         // no matching destination plugin found
         destInfo = resources.getString("history.status.unknownDest");
      }
      else {
         // The instance's destination is copied into the fetched plugin object before that
         // object's schedule options are read, so the options come from the plugin object after
         // the copy.
         destInst.copyToPlugin(destPlugin);
         Object destOptions = destPlugin.getScheduleOptions();

         // With no options, the text depends on which of four known plugin names the destination
         // has; any other name falls back to the unknown-destination text.
         if (destOptions == null) {
            if ("CrystalEnterprise.Smtp".equals(destInst.getName())) {
               destInfo = resources.getString("history.status.defaultSmtp");
            }
            else if ("CrystalEnterprise.Ftp".equals(destInst.getName())) {
               destInfo = resources.getString("history.status.defaultFtp");
            }
            else if ("CrystalEnterprise.DiskUnmanaged".equals(destInst
               .getName())) {
               destInfo = resources.getString("history.status.defaultUdisk");
            }
            else if ("CrystalEnterprise.Managed".equals(destInst.getName())) {
               destInfo = resources.getString("history.status.inbox");
            }
            else {
               destInfo = resources.getString("history.status.unknownDest");
            }
         }
         else {
            destInfo = getDestInfoString(destOptions, iObj, resources, request);
         }
      }

      result.add(new LabelValuePair("history.status.externaldest",
         destInfo));
   }

   /**
    * Looks up a system object whose parent id is 29 and whose name equals destName, fetching its
    * prog id and schedule options, and returns the first match or null. It needs the "CE_Session"
    * attribute in the request's session.
    */
   protected static IDestinationPlugin getDestPlugin(String destName,
         HttpServletRequest request) throws SDKException {
      CrystalIdentity ceSession = (CrystalIdentity) request.getSession()
         .getAttribute("CE_Session");
      ITraversalLogic traverser = TraversalLogic.getInstance();

      Query qry = new Query("SI_PROGID , SI_DEST_SCHEDULEOPTIONS",
         "CI_SYSTEMOBJECTS", "SI_PARENTID = 29 and SI_NAME = '" + destName
            + "'", "");

      IInfoObjects iObjs = traverser
         .getInfoObjects(ceSession.getInfoStore(), qry);

      // The result collection is cast to List to get its size and first element; the first match
      // is cast to IDestinationPlugin.
      if (((List) iObjs).size() > 0) {
         return (IDestinationPlugin) ((List) iObjs).get(0);
      }

      return null;
   }

   /**
    * SMTP, FTP and unmanaged-disk options each set a pattern and an argument array that is
    * formatted at the end. Managed and unrecognised options set the text directly and leave the
    * arguments null. Any exception inside the try, such as an empty destination file list or a
    * null subject, gives the unknown-destination text.
    */
   protected static String getDestInfoString(Object destOptions,
         IInfoObject iObj, ResourceBundle resources,
         HttpServletRequest request) {

      String destInfo = null;
      String patternStr = null;
      MessageFormat assembler = new MessageFormat("");
      Object[] destInfoArgs = null;
      try {
         if (destOptions instanceof ISMTPOptions) {
            ISMTPOptions smtpOpt = (ISMTPOptions) destOptions;
            // The subject gets property placeholders first and %EXT% second; a null subject throws
            // NullPointerException in the first fill, and that is caught below.
            String subject = smtpOpt.getSubject();
            // need to fill in placeholders in the subject
            subject = fillFilenamePlaceHolders(subject, iObj, request);
            subject = fillFileExtPlaceHolder(subject, iObj);
            // A non-empty CC list selects the three-argument pattern {to, cc, subject}; otherwise
            // the two-argument pattern {to, subject} is used.
            if (smtpOpt.getCCAddresses().size() > 0) {
               // this message takes 3 args
               patternStr = resources.getString("history.status.smtp.cc");
               destInfoArgs = new Object[] { smtpOpt.getToAddresses(),
                  smtpOpt.getCCAddresses(), subject };
            }
            else {
               patternStr = resources.getString("history.status.smtp");
               destInfoArgs = new Object[] { smtpOpt.getToAddresses(),
                  subject };
            }
         }
         else if (destOptions instanceof IFTPOptions) {
            IFTPOptions ftpOpt = (IFTPOptions) destOptions;
            patternStr = resources.getString("history.status.ftp");
            List destFiles = ftpOpt.getDestinationFiles();
            // Only the first destination file is described; its full path is split into path [0]
            // and name [1].
            String filename_path = (String) destFiles.get(0);
            String[] fileInfo = splitPathFilename(filename_path);
            // An empty name, for example from "/out/", is replaced by the name of the object's
            // first file when it has one.
            if (fileInfo[1].length() == 0
               && ((List) iObj.getFiles()).size() > 0) {
               IFile iFile = (IFile) ((List) iObj.getFiles()).get(0);
               fileInfo[1] = iFile.getName();
            }

            // pending object, don't fill in file name place holders
            if (iObj.getSchedulingInfo().getStatus() != 9) {
               // Placeholders are filled only when the status is not 9, which
               // PopulateScheduleStatus treats as pending, so a pending instance shows a raw
               // pattern such as "%SI_ID%.%EXT%".
               fileInfo[1] = fillFilenamePlaceHolders(fileInfo[1], iObj,
                  request);
               fileInfo[1] = fillFileExtPlaceHolder(fileInfo[1], iObj);
            }

            // The order must match the resource pattern's arguments: {0} is the file name, {1} the
            // path and {2} the FTP server.
            destInfoArgs = new Object[] { fileInfo[1], // filename
               fileInfo[0], // path
               ftpOpt.getServerName() }; // server name
         }
         else if (destOptions instanceof IDiskUnmanagedOptions) {
            IDiskUnmanagedOptions udiskOpt = (IDiskUnmanagedOptions) destOptions;
            patternStr = resources.getString("history.status.udisk");
            List destFiles = udiskOpt.getDestinationFiles();
            String filename_path = (String) destFiles.get(0);
            String[] fileInfo = splitPathFilename(filename_path);
            if (fileInfo[1].length() == 0
               && ((List) iObj.getFiles()).size() > 0) {
               IFile iFile = (IFile) ((List) iObj.getFiles()).get(0);
               fileInfo[1] = iFile.getName();
            }
            // pending object, don't fill in file name place holders
            if (iObj.getSchedulingInfo().getStatus() != 9) {
               fileInfo[1] = fillFilenamePlaceHolders(fileInfo[1], iObj,
                  request);
               fileInfo[1] = fillFileExtPlaceHolder(fileInfo[1], iObj);
            }
            // Same layout as the FTP case but without a server argument, so the udisk pattern uses
            // only {0} and {1}.
            destInfoArgs = new Object[] { fileInfo[1], // filename
               fileInfo[0], // path
            };

         }
         else if (destOptions instanceof IManagedOptions) {
            IManagedOptions inboxOpt = (IManagedOptions) destOptions;
            // When both flags are set, the no-destination text is shown; any other combination
            // shows the inbox text.
            if (inboxOpt.isInstanceAsParent() && inboxOpt.isCreateNewObject()) {

               destInfo = resources.getString("history.status.nodest");
            }
            else {
               destInfo = resources.getString("history.status.inbox");
            }

         }
         else {
            // unknown destination
            destInfo = resources.getString("history.status.unknownDest");
         }
      }
      catch (Exception e) {
         // catch all error case
         destInfo = resources.getString("history.status.unknownDest");
         // Clearing the arguments keeps the final formatting step from running with a half-built
         // array, so destInfo stays as the unknown-destination text.
         destInfoArgs = null;
      }

      // Only the SMTP, FTP and disk cases reach here with arguments.
      if (destInfoArgs != null) {// the message has place holders to be
         // filled in
         destInfo = MessageFormat.format(patternStr, destInfoArgs);
      }

      return destInfo;
   }

   /*
    * splits a filename into its path and filename independent of the platform.
    * it is important that the file is the last item in the array.
    */
   protected static String[] splitPathFilename(String filename_path) {
      String filename = "";
      String path = "";

      // Takes the later of the last '/' and the last '\\', so either separator works. For example
      // "C:\\out/rep.txt" gives path "C:\\out" and name "rep.txt", "rep.txt" gives path "" and the
      // same name, and "dir/" gives path "dir" and name "". A null argument throws
      // NullPointerException.
      int seperatorLoc = Math.max(filename_path.lastIndexOf("/"),
         filename_path.lastIndexOf("\\"));

      if (seperatorLoc == -1) {
         // no path
         filename = filename_path;
      }
      else {
         filename = filename_path.substring(seperatorLoc + 1);
         path = filename_path.substring(0, seperatorLoc);
      }

      // Callers rely on this order: index 0 is the path and index 1 is the file name.
      return new String[] { path, filename };

   }

   protected static String fillFilenamePlaceHolders(String filename,
         IInfoObject iObj, HttpServletRequest request) {
      CrystalIdentity ceSession = (CrystalIdentity) request.getSession()
         .getAttribute("CE_Session");
      // For each supported name found in the input, the token is replaced by that property's
      // value; a property the object lacks leaves its token in place.
      String result = filename;
      int i;
      for (i = 0; i < SUPPORTED_PLACEHOLDERS.length; i++) {
         String replaceStr = "%" + SUPPORTED_PLACEHOLDERS[i] + "%";

         if (filename.indexOf(replaceStr) != -1) {
            // place holder is found so let's get the property value
            IProperty prop = iObj.properties().getProperty(
               SUPPORTED_PLACEHOLDERS[i]);
            if (prop != null) {
               Object value = prop.getValue();
               String valueStr = "";

               if (value instanceof Date) {
                  SimpleDateFormat dateFormat = new SimpleDateFormat(
                     DATE_FORMAT);
                  // Dates are formatted in the time zone from the request and session, so a start
                  // time in a file name reflects the user's zone.
                  dateFormat.setTimeZone(UserSettings.getTimeZone(request,
                     ceSession));
                  valueStr = dateFormat.format((Date) value);
               }
               else {
                  // A property that exists with a null value throws NullPointerException here;
                  // inside getDestInfoString that becomes the unknown-destination text.
                  valueStr = value.toString();
               }

               result = StringUtils
                  .replace(result, replaceStr, valueStr);
            }
         }
      }

      return result;
   }

   protected static String fillFileExtPlaceHolder(String filename,
         IInfoObject iObj) {
      // Returns the input unchanged when it has no %EXT% token, so SI_PROGID is read only when
      // needed; a missing SI_PROGID property then throws NullPointerException.
      if (filename.indexOf("%EXT%") == -1) {
         // no place holder is found
         return filename;
      }
      // place holder is found
      String progId = (String) iObj.properties().getProperty(
         CePropertyID.SI_PROGID).getValue();
      // A known prog id replaces the token, so "report.%EXT%" becomes "report.txt". An unknown one
      // removes ".%EXT%" along with its dot, so the same name becomes "report", while a bare
      // "%EXT%" without a leading dot is left as it is.
      String value = (String) EXT_MAP.get(progId);
      if (value != null) {
         return StringUtils.replace(filename, "%EXT%", value);
      }
      else {
         return StringUtils.replace(filename, ".%EXT%", "");
      }
   }

   /**
    * Appends one "history.status.recurrenceType" row only when a non-empty message results. Fixed
    * cases read a message directly, while patterned cases set patternStr and args and are
    * formatted after the switch. ceSession supplies the locale and the info store for the
    * calendar-template lookup.
    */
   protected static void AddRecurrence(List result, IInfoObject iObj,
         HttpServletRequest request, CrystalIdentity ceSession) {
      // get scheduling info
      ISchedulingInfo sinfo = iObj.getSchedulingInfo();

      // get resourceBundle for labels
      ResourceBundle resources = ResourceBundle.getBundle(RESOURCE_BUNDLE,
         UserSettings.getLocale(request, ceSession));

      String message = "";
      String patternStr = "";
      MessageFormat assembler = new MessageFormat("");
      Object[] args = null;

      int recurTypeID = sinfo.getType();

      switch (recurTypeID) {
         case 0: // once
            message = resources.getString("history.status.once");
            break;

         case 1: { // every n hours/minutes
            int hrs = sinfo.getIntervalHours();
            int min = sinfo.getIntervalMinutes();
            int days = 0;

            // Converts whole days out of the hour count, so 50 hours with 15 minutes gives args
            // {2, 2, 15}; hour counts up to 24 pass through unchanged with days 0.
            if (hrs > 24) {
               days = (int) Math.floor(hrs / 24);
               hrs = hrs % 24;
            }
            patternStr = resources.getString("history.status.every");
            // The argument order, days then hours then minutes, must match the "every" pattern's
            // placeholders.
            args = new Object[] { new Integer(days), new Integer(hrs),
               new Integer(min) };
            break;
         }
         case 2: // daily
            int nthDay = sinfo.getIntervalDays();
            patternStr = resources.getString("history.status.eachDay");
            args = new Object[] { new Integer(nthDay) };
            break;

         case 3: // weekly
            message = resources.getString("history.status.eachWeek");
            break;

         case 4: { // monthly
            int nthMonth = sinfo.getIntervalMonths();
            patternStr = resources.getString("history.status.months");
            args = new Object[] { new Integer(nthMonth) };
            break;
         }
         case 5: { // nth day of month
            int nThDay = sinfo.getIntervalNthDay();
            patternStr = resources.getString("history.status.dayOfMonth");
            args = new Object[] { new Integer(nThDay) };
            break;
         }
         case 6: // first monday of month
            message = resources.getString("history.status.1MonOfMonth");
            break;

         case 7: // last day of month
            message = resources.getString("history.status.lastOfMonth");
            break;

         case 8: // calendar run days
            ICalendarRunDays runDays = sinfo.getCalendarRunDays();
            // An empty run-day list adds no row, because the message stays empty; this check also
            // meets getCalScheduleString's need for at least one day.
            if (((List) runDays).size() > 0) {
               message = getCalScheduleString(runDays, resources, request);
            }
            break;

         case 9: // calendar template
            // The flag is set before the lookup, so it is present even when the template query
            // fails.
            request.setAttribute("showCalendarTemplate", new Boolean(true));

            int calendarID = sinfo.getCalendarTemplate();
            String calendarName = "";
            ITraversalLogic traverser = TraversalLogic.getInstance();
            try {
            // Looks up the template by id. An SDKException leaves calendarName empty and skips the
            // "calendarTemplate" attribute, which is set only when a match is found.
            Query qry = new Query(
               "SI_NAME, SI_DESCRIPTION, SI_TEMPLATE_DAYS",
               "CI_SYSTEMOBJECTS", "SI_ID = " + calendarID, null);

            IInfoObjects calendar = traverser.getInfoObjects(ceSession
               .getInfoStore(), qry);
            if (((List) calendar).size() > 0) {
               IInfoObject calendarTemplate = (IInfoObject) ((List) calendar).get(0);
               calendarName = calendarTemplate.getTitle();
               request.setAttribute("calendarTemplate", calendarTemplate);
            }
            }
            catch (SDKException e) {
               // don't care, default to no name
            }
            patternStr = resources.getString("history.status.calendar");
            args = new Object[] { calendarName };
            break;

         default:
            break;
      }

      // args is non-null only in cases 1, 2, 4, 5 and 9, which also set patternStr.
      if (args != null) {
         // we have a pattern string and parms, aka. MessageFormat
         message = MessageFormat.format(patternStr, args);
      }

      // Type 3 with an empty list, and unknown types, add no row.
      if (message != null && message.length() > 0) {
         result.add(new LabelValuePair("history.status.recurrenceType",
            message));
      }
   }

   protected static String getCalScheduleString(ICalendarRunDays runDays,
         ResourceBundle resources, HttpServletRequest request) {

      String message = "";
      // The calendar starts at the current date; setting only DAY_OF_WEEK moves it within the
      // current week, and only its weekday name is used.
      GregorianCalendar tmpCal = new GregorianCalendar();

      // The first day decides the mode: a week number of zero or less lists every day weekly, and
      // a positive one gives an nth-weekday-of-month text built from the first day only.
      ICalendarDay day = (ICalendarDay) ((List) runDays).get(0);
      SimpleDateFormat sdf = new SimpleDateFormat("EEEE",
         UserSettings.getLocale(request));

      Object[] args = null;

      if (day.getWeekNumber() <= 0) {
         // weekly scheduling
         message = resources.getString("history.status.weekly");

         for (int i = 0; i < ((List) runDays).size(); i++) {
            day = (ICalendarDay) ((List) runDays).get(i);
            // getDayOfWeek is used directly as a Calendar DAY_OF_WEEK value, so it must follow
            // Calendar's numbering, where 1 is Sunday and 7 is Saturday.
            tmpCal.set(GregorianCalendar.DAY_OF_WEEK, day.getDayOfWeek());
            Date date = tmpCal.getTime();
            if (i > 0) {
               // Days are appended after the weekly label, with " , " between days only; days 2
               // and 4 in an English locale give the label followed by "Monday , Wednesday".
               message += " , ";
            }
            message += sdf.format(date);
         }
      }
      else {
         // nth week of the month
         message = resources.getString("history.status.nthDayOfXWeek");
         tmpCal.set(GregorianCalendar.DAY_OF_WEEK, day.getDayOfWeek());

         Date date = tmpCal.getTime();
         // For the second Tuesday the arguments are {"Tuesday", 2}, filling the nthDayOfXWeek
         // pattern's {0} and {1}.
         args = new Object[] { sdf.format(date), new Integer(day.getWeekNumber()) };
         new MessageFormat("");
         message = MessageFormat.format(message, args);
         return message;
      }

      return message;
   }

   protected static void AddCreationTime(List result, IInfoObject iObj) {

      // display creation time if available
      IProperty prop = iObj.properties().getProperty(
         CePropertyID.SI_CREATION_TIME);
      if (prop != null) {
         // The row is DATE-typed; a property that exists with no value still adds a row with a
         // null date.
         Date createTime = (Date) prop.getValue();
         result.add(new LabelValuePair("history.status.creationtime", createTime,
            LabelValuePair.DATE));
      }
   }

   protected static void AddNextRunTime(List result, IInfoObject iObj) {

      // display next run time if available
      IProperty prop = iObj.properties()
         .getProperty(CePropertyID.SI_NEXTRUNTIME);
      if (prop != null) {
         Date nextRunTime = (Date) prop.getValue();
         result.add(new LabelValuePair("history.status.nextRunTime", nextRunTime,
            LabelValuePair.DATE));
      }
   }

   protected static void AddEventsInfo(List result, IInfoObject iObj) {
      // append Events dependencies flag
      IEvents dependencies = iObj.getSchedulingInfo().getDependencies();

      // When there is at least one event dependency, a label-only row with an empty value is
      // added; the view shows just the label.
      if (dependencies != null && ((List) dependencies).size() > 0) {

         result.add(new LabelValuePair("history.status.events", "",
            LabelValuePair.LABEL_ONLY));

      }

   }

   protected static void AddServerGroupInfo(List result, IInfoObject iObj) {

      // append Server Group Outcome to report
      // only if a server group was chosen
      int serverGroupOutcome = iObj.getSchedulingInfo()
         .getServerGroupChoice();

      String errorKey = "";
      // Only choices 1 and 2 add a label-only row; any other value returns without adding
      // anything.
      switch (serverGroupOutcome) {
         case 1: // preferred server group
            errorKey = "history.status.prefGroup";
            break;
         case 2: // required server group
            errorKey = "history.status.reqGroup";
            break;

         default:
            // no server group chosen, nothing to add
            return;
      }

      result.add(new LabelValuePair(errorKey, "", LabelValuePair.LABEL_ONLY));
   }

   protected static void AddStartTime(List result, IInfoObject iObj) {
      IProperty prop = iObj.properties().getProperty(
         CePropertyID.SI_STARTTIME);
      if (prop != null) {
         Date startTime = (Date) prop.getValue();
         result.add(new LabelValuePair("history.status.starttime", startTime,
            LabelValuePair.DATE));
      }
   }

   protected static void AddEndTime(List result, IInfoObject iObj) {
      IProperty prop = iObj.properties().getProperty(
         CePropertyID.SI_ENDTIME);
      if (prop != null) {
         Date endTime = (Date) prop.getValue();
         result.add(new LabelValuePair("history.status.endtime", endTime,
            LabelValuePair.DATE));
      }
   }

   protected static void AddMachineUsedInfo(List result, IInfoObject iObj) {
      // try to get machine used
      ISchedulingInfo schedInfo = iObj.getSchedulingInfo();
      // The machine is read from the scheduling info's properties, not the object's; its value is
      // added as returned, in a STRING-typed row.
      IProperties schedProps = schedInfo.properties();
      IProperty machineProp = schedProps
         .getProperty(CePropertyID.SI_MACHINE_USED);

      if (machineProp != null) {
         // list the machine used
         result.add(new LabelValuePair("history.status.serverused",
            machineProp.getValue()));
      }
   }

   protected static void AddErrorMsg(List result, IInfoObject iObj,
         HttpServletRequest request) {
      // get error Msg from scheduling info
      String errMsg = iObj.getSchedulingInfo().getErrorMessage(
         UserSettings.getLocale(request));

      // An error-message row is always added, with an empty string when there is no message, so
      // successful runs still get the row.
      if (errMsg != null) {
         result.add(new LabelValuePair("history.status.errMsg", errMsg));
      }
      else {
         result.add(new LabelValuePair("history.status.errMsg", ""));
      }

   }
}

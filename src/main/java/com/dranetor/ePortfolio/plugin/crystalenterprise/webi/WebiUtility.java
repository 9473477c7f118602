/*
 * Static helpers for the Web Intelligence history, scheduling and universe pages. Several methods
 * read an info object's scheduling data and turn it into display rows. PopulateScheduleStatus
 * fills a WebiRecord, and the Add* methods append LabelValuePair entries to a caller's list, using
 * labels from the WebiResources bundle in the user's locale. listUniverses runs paged InfoStore
 * queries for universes and their parent folders, then stores UniverseItem objects and the sort
 * settings as request attributes. Other helpers encode XML, split strings, pick a browser name,
 * build prompt strings and reuse one ReportEngines service per HTTP session. Destination lookups,
 * placeholder filling and universe listing read the CrystalIdentity stored in the session under
 * "CE_Session", so that attribute must already be set.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.webi;

import com.torvevia.rebean.wi.ReportEngine;
import com.torvevia.rebean.wi.ReportEngines;
import com.torvevia.sdk.plugin.desktop.webi.IWebiProcessingInfo;
import com.torvevia.sdk.plugin.desktop.webi.IWebiPrompt;
import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.Query;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.client.logic.util.conversion.LogicUtils;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.StringUtils;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.ICalendarDay;
import com.dranetor.sdk.occa.infostore.ICalendarRunDays;
import com.dranetor.sdk.occa.infostore.IContent;
import com.dranetor.sdk.occa.infostore.IDestination;
import com.dranetor.sdk.occa.infostore.IDestinationPlugin;
import com.dranetor.sdk.occa.infostore.IEvents;
import com.dranetor.sdk.occa.infostore.IFile;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.sdk.occa.infostore.ISchedulingInfo;
import com.dranetor.sdk.plugin.destination.diskunmanaged.IDiskUnmanagedOptions;
import com.dranetor.sdk.plugin.destination.ftp.IFTPOptions;
import com.dranetor.sdk.plugin.destination.managed.IManagedOptions;
import com.dranetor.sdk.plugin.destination.smtp.ISMTPOptions;
import com.dranetor.sdk.properties.IProperties;
import com.dranetor.sdk.properties.IProperty;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds only static members and two nested value types. Callers build their own result lists and
 * records, and these methods fill them in.
 */
public class WebiUtility {

    public static final String APPLET_PARAMS             = "appletparams";
    public static final String S_TOKEN_STORE             = "sentry";

    public static final String PLUGIN_PATH               = "viewrpt.javaPluginPath";
    public static final String APPLET_VER                = "applet.version";

    /**
     * Columns read for each universe; createUniverseItem reads SI_OWNER and SI_SHORTNAME from
     * them. listUniverses appends the chosen sort property so its value is present on the last row
     * of each page.
     */
    protected static final String UNV_PROPS  = "SI_ID, SI_NAME, SI_CUID, SI_OWNER, SI_PARENTID, SI_PROGID, SI_SHORTNAME";
    protected static final String PATH_PROPS = "SI_ID, SI_NAME, SI_PATH";
    /**
     * Folder ID that listUniverses looks for in a folder path; the domain text starts two entries
     * after it.
     */
    protected static final int ROOT_FOLDER_ID = 95;
    protected static final String UNV_LIST     = "unvlist";
    /**
     * Keys that createUniverseItem writes into a universe's connection string, as
     * UnivCUID=<cuid>;UnivName=<short name>.
     */
    protected static final String UNV_CUID   = "UnivCUID";
    protected static final String UNV_NAME   = "UnivName";

    private static final String RESOURCE_BUNDLE = "com.dranetor.ePortfolio.plugin.crystalenterprise.webi.WebiResources";
    /**
     * Property names that may appear in destination file names or subjects as %NAME% tokens, for
     * example %SI_NAME%. fillFilenamePlaceHolders replaces each token with the object's property
     * value.
     */
    private static final String[] SUPPORTED_PLACEHOLDERS = {"SI_NAME","SI_ID","SI_OWNER","SI_STARTTIME","SI_EMAIL_ADDRESS","SI_USERFULLNAME"};
    /**
     * Pattern for Date values substituted into file names. A start time becomes text such as
     * 2020-01-31-13-05-09, which has no characters that are awkward in file names.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd-HH-mm-ss";

    protected static final String LICENSING_SCHEDULE = "SI_ENABLE_SCHEDULE";
    
    // Map of valid report extensions
    private static final Map EXT_MAP = new HashMap(2, 1.0f);
    static {
        // Maps a report's SI_PROGID to the extension used for %EXT%. Any progId missing here makes
        // fillFileExtPlaceHolder drop the ".%EXT%" suffix instead.
        EXT_MAP.put("CrystalEnterprise.Excel", "xls");
        EXT_MAP.put("CrystalEnterprise.Pdf",   "pdf");
    }

 
    /**
     * Sets icon key, status key, update time and view flags on the record from the scheduling
     * status code. Only status 1 makes the instance viewable. Statuses 8 and unknown codes hide
     * the status link. Statuses 1 and 3 take their time from SI_ENDTIME, and all others take it
     * from SI_UPDATE_TS.
     */
    protected static void PopulateScheduleStatus(WebiRecord record, IInfoObject iObj) throws SDKException {

        int status = iObj.getSchedulingInfo().getStatus();
    // SI_RECURRING may be absent, so the Boolean can be null; status 9 checks for null before
    // unboxing.
    Boolean isRecurring = (Boolean)GetPropertyValue(iObj.properties(), CePropertyID.SI_RECURRING);

        switch (status) {
            case 0: {
                  record.m_iconKey  = "img.webi.running";
                  record.m_statusKey    = "history.status.running";
                  record.m_updateTime   = (Date)GetPropertyValue(iObj.properties(), CePropertyID.SI_UPDATE_TS);
            }
                break;
            case 1: {
            record.m_iconKey  = "img.webi.success";
                  record.m_statusKey    = "history.status.success";
                    record.m_updateTime   = (Date)GetPropertyValue(iObj.properties(), CePropertyID.SI_ENDTIME);
                    record.m_isViewable   = true;
            }
                break;
            case 3: {
            record.m_iconKey  = "img.webi.failed";
                  record.m_statusKey    = "history.status.failed";
                    record.m_updateTime   = (Date)GetPropertyValue(iObj.properties(), CePropertyID.SI_ENDTIME);
            }
                break;
            case 8:{
            record.m_iconKey  = "img.webi.paused";
                  record.m_statusKey    = "history.status.paused";
                    record.m_isStatusViewable = false;
                    record.m_updateTime   = (Date)GetPropertyValue(iObj.properties(), CePropertyID.SI_UPDATE_TS);
            }
                break;
            case 9:{
                // Status 9 is split by the recurring flag: a recurring schedule shows the
                // recurring icon, and anything else, including a missing flag, shows pending.
                if (isRecurring != null && isRecurring) {
                    record.m_iconKey  = "img.webi.recurring";
                    record.m_statusKey    = "history.status.recurring";
                } else {
                    record.m_iconKey  = "img.webi.pending";
                    record.m_statusKey    = "history.status.pending";
                }
                record.m_updateTime   = (Date)GetPropertyValue(iObj.properties(), CePropertyID.SI_UPDATE_TS);
            }
                break;
            default: {
            record.m_iconKey  = "img.webi.failed";
                  record.m_statusKey    = "history.status.undefined";
                    record.m_isStatusViewable = false;
                    record.m_updateTime   = (Date)GetPropertyValue(iObj.properties(), CePropertyID.SI_UPDATE_TS);
                }
                break;
        }

    }


    /**
     * Returns the property's value, or null when the key is absent, so callers never call getValue
     * on a missing property.
     */
    protected static Object GetPropertyValue(IProperties properties, Object key) {

        Object result = null;

        IProperty prop = properties.getProperty(key);
        if(prop != null) {
            result = prop.getValue();
        }

        return result;
    }

    
    /**
     * @param result
     * @param iObj
     * @param request
     * @throws SDKException
     */
    protected static void AddExternalDestinations(List result, IInfoObject iObj, HttpServletRequest request) throws SDKException {

        // Adds one "history.status.externaldest" row describing where the instance is delivered.
        // The text is chosen in this order: no destination name, then plugin not found, then
        // plugin without options (a fixed default text per plugin name), then a detailed string
        // from getDestInfoString. Each path that returns normally adds exactly one row.
        String destInfo = "";
        ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE, UserSettings.getLocale(request));

        IDestination dest = iObj.getSchedulingInfo().getDestination();

        String destPluginName = dest.getName();
        if (destPluginName == null || destPluginName.length() <= 0) {
            destInfo = bundle.getString("history.status.nodest");
            result.add(new LabelValuePair("history.status.externaldest", destInfo));
            return;
        }

    IDestinationPlugin destPlugin = getDestPlugin(dest.getName(), request);
    if (destPlugin == null) {
      destInfo = bundle.getString("history.status.unknownDest");
      result.add(new LabelValuePair("history.status.externaldest", destInfo));
      return;
    }

    // copy the options
    dest.copyToPlugin(destPlugin);
    Object destOptions = destPlugin.getScheduleOptions();

    if (destOptions == null) {
      if ("CrystalEnterprise.Smtp".equals(dest.getName())){
        destInfo = bundle.getString("history.status.defaultSmtp");
      } else if ("CrystalEnterprise.Ftp".equals(dest.getName())) {
        destInfo = bundle.getString("history.status.defaultFtp");
      } else if ("CrystalEnterprise.DiskUnmanaged".equals(dest.getName())){
        destInfo = bundle.getString("history.status.defaultUdisk");
      } else if ("CrystalEnterprise.Managed".equals(dest.getName())) {
        destInfo = bundle.getString("history.status.inbox");
      } else {
        destInfo = bundle.getString("history.status.unknownDest");
      }
    } else {
      destInfo = getDestInfoString(destOptions,iObj, bundle, request);
    }

            result.add(new LabelValuePair("history.status.externaldest", destInfo));

    }

    /**
     * Retrieves the plugin object that represents the destination.
     * Returns null if the destination cannot be found.
     *
     * @param pluginName
     * @param request
     * @return
     * @throws SDKException
     */
    protected static IDestinationPlugin getDestPlugin(String pluginName, HttpServletRequest request) throws SDKException {

      // Looks up the destination plugin object by name in the system objects, using the InfoStore
      // of the session's CrystalIdentity. Returns the first match or null. Callers must cast-check
      // nothing further, because the result is already cast to IDestinationPlugin.
      CrystalIdentity ident = (CrystalIdentity)request.getSession().getAttribute("CE_Session");

    ITraversalLogic traverse = TraversalLogic.getInstance();

    // Only SI_PROGID and SI_DEST_SCHEDULEOPTIONS are requested, which is all that copyToPlugin and
    // getScheduleOptions need afterwards.
    Query query = new Query(
        "SI_PROGID , SI_DEST_SCHEDULEOPTIONS",// Columns
        "CI_SYSTEMOBJECTS",                   // Kind
        "SI_PARENTID = 29 and SI_NAME = '" + pluginName + "'",    // Base Filter
        "");

    IInfoObjects iObjs = traverse.getInfoObjects(ident.getInfoStore(), query);
    if (iObjs.size() > 0){
      return (IDestinationPlugin)iObjs.get(0);
    }

    return null;
  }

    /**
     * @param destOptions
     * @param iObj
     * @param bundle
     * @param request
     * @return
     */
    protected static String getDestInfoString(Object destOptions, IInfoObject iObj, ResourceBundle bundle, HttpServletRequest request) {

        // Builds a localized one-line description of the destination options. Each option type
        // chooses a bundle pattern and argument array, and the pattern is filled at the end.
        // Managed and unknown types set destInfo directly and leave args null, so no formatting
        // happens. Any exception in a branch, such as an empty destination file list, falls back
        // to the unknownDest text.
        String destInfo     = null;
        String patternStr   = null;
        MessageFormat formatter = new MessageFormat("");
        Object args[]       = null;

        try {
            if (destOptions instanceof ISMTPOptions) {
                // smtp
        ISMTPOptions smtpOptions = (ISMTPOptions) destOptions;

        String subject = smtpOptions.getSubject();
                subject = fillFilenamePlaceHolders(subject, iObj, request);
                subject = fillFileExtPlaceHolder(subject, iObj);

        // With CC addresses the pattern gets three arguments, {0}=to, {1}=cc, {2}=subject. Without
        // them it gets two, {0}=to, {1}=subject, so each bundle pattern must match its argument
        // count.
        if (smtpOptions.getCCAddresses().size() > 0) {
                    patternStr = bundle.getString("history.status.smtp.cc");
                    args = new Object[]{smtpOptions.getToAddresses(), smtpOptions.getCCAddresses(), subject};
         } else {
                    patternStr = bundle.getString("history.status.smtp");
                    args = new Object[]{smtpOptions.getToAddresses(), subject};
                }
            } else if (destOptions instanceof IFTPOptions) {
                // ftp
        IFTPOptions ftpOptions = (IFTPOptions)destOptions;
        patternStr = bundle.getString("history.status.ftp");
        List fileList = ftpOptions.getDestinationFiles();
                // Only the first configured destination file is described. splitPathFilename
                // returns {path, filename}, so fileInfo[1] is the file name.
                String fullPath = (String)fileList.get(0);
        String[] fileInfo = splitPathFilename(fullPath);
        // An empty file name comes from a path ending in a separator or from an empty entry. In
        // that case the first file of the instance is shown, for example "/out/" with instance
        // file "r1.pdf" displays "r1.pdf".
        if (fileInfo[1].length() == 0 && iObj.getFiles().size() > 0) {
          // If filename is not specified in destination config, the system will use webi doc name or file names as filenames
          // In this case we display the first such file name to users.
          IFile file = (IFile)iObj.getFiles().get(0);
          fileInfo[1] = file.getName();
        }
        // Placeholders are filled only when the status is not 9, so a pending or recurring
        // schedule shows the raw template such as %SI_NAME%.%EXT%. Other statuses show the
        // resolved name.
        if (iObj.getSchedulingInfo().getStatus() != 9) {
          // fill placeholder names for history pages
          fileInfo[1] = fillFilenamePlaceHolders(fileInfo[1], iObj, request);
          // fill file extension if %EXT% is in the ftp/diskunmanaged file name
          fileInfo[1] = fillFileExtPlaceHolder(fileInfo[1], iObj);
        }
                // FTP pattern arguments: {0}=file name, {1}=folder path, {2}=server name.
                args = new Object[]{fileInfo[1], fileInfo[0], ftpOptions.getServerName()};

            } else if (destOptions instanceof IDiskUnmanagedOptions) {
        // udisk
        IDiskUnmanagedOptions udiskOptions = (IDiskUnmanagedOptions) destOptions;
        patternStr = bundle.getString("history.status.udisk");
        List fileList = udiskOptions.getDestinationFiles();
                String fullPath = (String)fileList.get(0);
        String[] fileInfo = splitPathFilename(fullPath);
        if (fileInfo[1].length() == 0 && iObj.getFiles().size() > 0) {
          // If filename is not specified in destination config, the system will use webi doc name or file names as filenames
          // In this case we display the first such file name to users.
          IFile file = (IFile)iObj.getFiles().get(0);
          fileInfo[1] = file.getName();
        }
        if (iObj.getSchedulingInfo().getStatus() != 9) {
          // fill names place holders style for history pages
          fileInfo[1] = fillFilenamePlaceHolders(fileInfo[1], iObj, request);
          // fill file extension if %EXT% is in the ftp/diskunmanaged file name
          fileInfo[1] = fillFileExtPlaceHolder(fileInfo[1], iObj);
        }
                // Unmanaged-disk pattern arguments: {0}=file name, {1}=folder path; there is no
                // server.
                args = new Object[]{fileInfo[1], fileInfo[0]};

            } else if (destOptions instanceof IManagedOptions) {
        // inbox
        IManagedOptions managedOpts = (IManagedOptions) destOptions;
        // When the instance is kept as parent and a new object is created, this shows the nodest
        // text; any other combination shows the inbox text.
        if(managedOpts.isInstanceAsParent() && managedOpts.isCreateNewObject()) {
          destInfo = bundle.getString("history.status.nodest");
        } else {
          destInfo = bundle.getString("history.status.inbox");
        }

            } else {
                destInfo = bundle.getString("history.status.unknownDest");
            }
        } catch (Exception e){
            // Clearing args here keeps the final format step from overwriting the fallback text
            // with a half-built pattern.
            destInfo = bundle.getString("history.status.unknownDest");
            args = null;
        }

        // args is non-null only for SMTP, FTP and unmanaged disk, the three branches that set a
        // pattern; the other results are already plain text.
        if (args != null) {
          destInfo = formatter.format(patternStr, args);
        }

    return destInfo;
    }

    /**
     * If filename contains %EXT% string, replace string with the appropriate file extension
     */
    protected static String fillFileExtPlaceHolder(String filename, IInfoObject iObj) {

      // Replaces %EXT% using the report's progId. For example, "Sales.%EXT%" with progId
      // CrystalEnterprise.Pdf gives "Sales.pdf", and with an unmapped progId it gives "Sales".
      // Only the literal ".%EXT%" is removed in the unmapped case.
      if (filename.indexOf("%EXT%") == -1) {
        // no need to go on.
        return  filename;
      } else {
        // look up the map to get corresponding file extension
        String progId = (String)iObj.properties().getProperty(com.dranetor.sdk.occa.infostore.CePropertyID.SI_PROGID).getValue();
        // Reads SI_PROGID directly, so the object must have been queried with that property; a
        // missing property fails on getValue.
        String extension = (String)EXT_MAP.get(progId);
        if (extension != null) {
          // supported report format: substitute its extension
          return StringUtils.replace(filename, "%EXT%", extension);
        } else {
          // Generally the extension is attached like this:  %NAME%.%EXT%
          // so remove the string '.%EXT%' as well
          return StringUtils.replace(filename, ".%EXT%", "");
        }
      }
    }

  /**
   * Split a file path to folder + filename
   * First try to use the last '/' or '\\' to split the path
   * If cannot find, use the whole string as filename
   */
  protected static String[] splitPathFilename(String fullPath) {
    // Returns {path, filename}, taking whichever of '/' or '\\' comes last. For example,
    // "C:\\out/a\\r.pdf" splits at the final backslash into {"C:\\out/a", "r.pdf"}. "r.pdf" gives
    // {"", "r.pdf"}, and "dir/" gives {"dir", ""}.
    String filename = "";
    String path = "";
    int splitIndex = Math.max(fullPath.lastIndexOf("/"), fullPath.lastIndexOf("\\"));
    if (splitIndex == -1) {
      filename = fullPath;
    } else {
      filename = fullPath.substring(splitIndex + 1);
      path = fullPath.substring(0, splitIndex);
    }
    return new String[] {path, filename};
  }

  /**
   * Replace all the supported placeholders in filename
   */
  protected static String fillFilenamePlaceHolders (String filename, IInfoObject iObj, HttpServletRequest request) {
    // Replaces each supported %NAME% token with the object's property of that name. Tokens whose
    // property is missing are left as they are. The presence check uses the original filename,
    // while replacements build on result, so earlier substitutions never create new matches.
    CrystalIdentity ident = (CrystalIdentity)request.getSession().getAttribute("CE_Session");
    String result = filename;
    for (int i = 0; i < SUPPORTED_PLACEHOLDERS.length; ++i) {
      String pattern = "%" + SUPPORTED_PLACEHOLDERS[i] + "%";
      // StringUtils.replace is applied to every occurrence; a token appearing twice is filled in
      // both places.
      if (filename.indexOf(pattern) != -1) {
        IProperty prop = iObj.properties().getProperty(SUPPORTED_PLACEHOLDERS[i]);
        if (prop != null) {
          Object value = prop.getValue();
          String valueStr = "";

          // Date values such as SI_STARTTIME are formatted with DATE_FORMAT in the user's time
          // zone, so the file name shows the user's local time. Other values use toString, for
          // example an SI_ID of 512 becomes "512".
          if (value instanceof java.util.Date) {
            SchemaBean schema = (SchemaBean)request.getSession().getAttribute("schema");
            if (schema == null) {
              schema = new SchemaBean();
              schema.setPrefsFromCookie(request);
            }
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
            sdf.setTimeZone(UserSettings.getTimeZone(request, ident));
            valueStr = sdf.format((java.util.Date)value);
          } else {
            valueStr = value.toString();
          }
          result = StringUtils.replace(result, pattern, valueStr);
        }
      }
    }
    return result;
  }

  /**
   * @param result
   * @param iObj
   * @param request
   * @param ident
   */
  protected static void AddRecurrence(List result, IInfoObject iObj, HttpServletRequest request, CrystalIdentity ident) {

    // Appends one "history.status.recurrenceType" row describing how the schedule repeats. Some
    // types use a fixed bundle string, and others use a pattern with numeric or name arguments. A
    // type with no case, or type 8 with no run days, leaves the message empty, and no row is
    // added.
    ISchedulingInfo sinfo = iObj.getSchedulingInfo();

    ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE, UserSettings.getLocale(request, ident));

    String message = "";
    String pattern = "";
    MessageFormat formatter = new MessageFormat("");
    Object args[] = null;

    // The type code selects the message. Codes 1, 2, 4, 5 and 9 fill pattern and args; codes 0, 3,
    // 6, 7 and 8 set message directly.
    switch (sinfo.getType()) {

      case 0: {
        message = bundle.getString("history.status.once");
      }
      break;

      case 1: {
        int hours = sinfo.getIntervalHours();
        int minutes = sinfo.getIntervalMinutes();
        int days = 0;
        // Hours over 24 are split into days and remaining hours, so 50 hours and 15 minutes become
        // args {2, 2, 15}. A value of exactly 24 stays as 24 hours and 0 days.
        if (hours > 24) {
          days  = (int)Math.floor(hours / 24);
          hours = hours % 24;
        }

        pattern = bundle.getString("history.status.every");
        args = new Object[]{new Integer(days), new Integer(hours), new Integer(minutes)};

      }
      break;

      case 2: {
        int days = sinfo.getIntervalDays();
        pattern = bundle.getString("history.status.eachDay");
        args = new Object[]{new Integer(days)};
      }
      break;

      case 3: {
        message = bundle.getString("history.status.eachWeek");
      }
      break;

      case 4: {
        int months = sinfo.getIntervalMonths();
        pattern = bundle.getString("history.status.months");
        args = new Object[]{new Integer(months)};
      }
      break;

      case 5: {
        int nThDay = sinfo.getIntervalNthDay();
        pattern = bundle.getString("history.status.dayOfMonth");
        args = new Object[]{new Integer(nThDay)};
      }
      break;

      case 6: {
        message = bundle.getString("history.status.1MonOfMonth");
      }
      break;

      case 7: {
        message = bundle.getString("history.status.lastOfMonth");
      }
      break;

      case 8: {
        // run on each XDay of each XWeek
        ICalendarRunDays runDays = sinfo.getCalendarRunDays();
        // Only the first run day's week number decides the wording in getCalScheduleString, which
        // is why an empty list is skipped here rather than passed on.
        if (runDays.size() > 0) {
          message = getCalScheduleString(runDays, bundle, request);
        }
      }
      break;

      case 9: {
        // Tells the page to show the calendar template. The template object itself is stored under
        // "calendarTemplate" only when the lookup finds it.
        request.setAttribute("showCalendarTemplate", new Boolean(true));

        //run on Calendar Template
        int template = sinfo.getCalendarTemplate();
        String calendarName = "";

        //Get the name of the template
        ITraversalLogic traversal = com.dranetor.client.logic.TraversalLogic.getInstance();
        try {
          String qry = "SI_NAME, SI_DESCRIPTION, SI_TEMPLATE_DAYS";
          // Fetches the calendar template by its ID to get its title for the pattern argument {0}.
          Query clqry = new Query(qry, "CI_SYSTEMOBJECTS", "SI_ID = " + template, null);

          IInfoObjects calendar = traversal.getInfoObjects(ident.getInfoStore(), clqry);
          if(calendar.size() > 0) {
            IInfoObject calendarTemplate = (IInfoObject)calendar.get(0);
            calendarName = calendarTemplate.getTitle();
            request.setAttribute("calendarTemplate", calendarTemplate);            
          }

        } catch (SDKException ex) {
          // if the calendar name can't be read, an empty name is shown
        }
        pattern = bundle.getString("history.status.calendar");
        args = new Object[]{calendarName};
      }
      break;
    }
    // Fills the pattern only for cases that built args; the fixed-text cases keep their message.
    if (args != null) message = formatter.format(pattern, args);

    // An empty message means nothing was recognized, so no row is added instead of a blank one.
    if (message != null && message.length() > 0) {
        result.add(new LabelValuePair("history.status.recurrenceType", message));
    }
  }

  /**
   * @param runDays
   * @param bundle
   * @return
   */
  protected static String getCalScheduleString(ICalendarRunDays runDays, ResourceBundle bundle, HttpServletRequest request) {

    // Describes a calendar run-day list. If the first day has no week number (zero or less), the
    // result is the weekly text followed by every weekday name, joined with " , ". Otherwise only
    // the first day is formatted into the nth-day-of-week pattern with {0}=weekday name and
    // {1}=week number.
    String message = "";
    GregorianCalendar calendar = new GregorianCalendar();
    ICalendarDay day = (ICalendarDay)runDays.get(0);
    SimpleDateFormat sdf = new SimpleDateFormat("EEEE", UserSettings.getLocale(request));

  MessageFormat formatter = null;
    Object args[] = null;

    // The mode is taken from the first entry alone. Later entries are read only in the weekly
    // mode.
    if (day.getWeekNumber() <= 0) {
      // Run on each x Weekday
      message = bundle.getString("history.status.weekly");
      for (int i = 0; i < runDays.size(); i++) {
        day = (ICalendarDay)runDays.get(i);
        // Moving the current week's calendar to the given Calendar.DAY_OF_WEEK value yields a date
        // whose "EEEE" format is that weekday's name in the user's locale. For example, 2 gives
        // Monday in English.
        calendar.set(Calendar.DAY_OF_WEEK, day.getDayOfWeek());
        Date date = calendar.getTime();
        if (i > 0) {
          message = message + " , ";
        }
        message += sdf.format(date);
    }
      return message;
    }

    // Run on x XWeek
    message = bundle.getString("history.status.nthDayOfXWeek");
    calendar.set(Calendar.DAY_OF_WEEK, day.getDayOfWeek());
    Date date = calendar.getTime();
    args = new Object[]{sdf.format(date), new Integer(day.getWeekNumber())};
    formatter = new MessageFormat("");
    message = formatter.format(message, args);

    return message;
  }

    /**
     * @param result
     * @param iObj
     */
    protected static void AddCreationTime(List result, IInfoObject iObj) {

        // Adds a DATE-typed creation-time row only when SI_CREATION_TIME is present, so the page
        // can format it as a date.
        IProperty prop = iObj.properties().getProperty(CePropertyID.SI_CREATION_TIME);
        if (prop != null) {
            Date createTime = (Date) prop.getValue();
            result.add(    new LabelValuePair("history.status.creationtime", createTime, LabelValuePair.DATE));
      }
    }

    
  /**
     * @param result
     * @param iObj
   */
    protected static void AddNextRunTime(List result, IInfoObject iObj) {

        // Adds a DATE-typed next-run row only when SI_NEXTRUNTIME is present on the object.
        IProperty prop = iObj.properties().getProperty(CePropertyID.SI_NEXTRUNTIME);
        if (prop != null) {
            Date nextRunTime = (Date) prop.getValue();
            result.add(   new LabelValuePair("history.status.nextRunTime", nextRunTime, LabelValuePair.DATE));

        }
    }

    /**
     * AddEventsInfo.
     * @param result
     * @param iObj
     */
    protected static void AddEventsInfo(List result, IInfoObject iObj) {

        // Adds a label-only row when the schedule depends on at least one event. The events
        // themselves are not listed.
        IEvents events = iObj.getSchedulingInfo().getDependencies();
        if (events != null && events.size() > 0){
            result.add(   new LabelValuePair("history.status.events", "", LabelValuePair.LABEL_ONLY));
      }

    }

    /**
     * Adds a label-only row for server-group choice 1 (preferred) or 2 (required). Any other
     * choice adds nothing.
     */
    protected static void AddServerGroupInfo(List result, IInfoObject iObj) {

        int choice = iObj.getSchedulingInfo().getServerGroupChoice();
        String msgKey = "";
        switch (choice) {
            case 1: {
                msgKey = "history.status.prefGroup";
            }
            break;
            case 2: {
                msgKey = "history.status.reqGroup";
            }
            break;
            default: return;
        }
        result.add(   new LabelValuePair(msgKey, "", LabelValuePair.LABEL_ONLY));
    }

    /**
     * @param result
     * @param iObj
     */
    protected static void AddStartTime(List result, IInfoObject iObj) {

        // Adds a DATE-typed start-time row when SI_STARTTIME is present.
        IProperty prop = iObj.properties().getProperty(CePropertyID.SI_STARTTIME);
        if (prop != null) {
            Date startTime = (Date) prop.getValue();
            result.add(     new LabelValuePair("history.status.starttime", startTime, LabelValuePair.DATE));
        }
    }

    /**
     * @param result
     * @param iObj
     */
    protected static void AddEndTime(List result, IInfoObject iObj) {

        // Adds a DATE-typed end-time row when SI_ENDTIME is present.
        IProperty prop = iObj.properties().getProperty(CePropertyID.SI_ENDTIME);
        if (prop != null) {
            Date endTime = (Date) prop.getValue();
            result.add(     new LabelValuePair("history.status.endtime", endTime, LabelValuePair.DATE));
        }
    }



    /**
     * AddMachineUsedInfo.
     * @param result
     * @param iObj
     */
    protected static void AddMachineUsedInfo(List result, IInfoObject iObj) {

        // SI_MACHINE_USED is read from the scheduling info's properties, not the object's own. Its
        // value is stored as it is, with the default STRING type.
        IProperty prop = iObj.getSchedulingInfo().properties().getProperty(CePropertyID.SI_MACHINE_USED);
        if (prop != null) {
      result.add(     new LabelValuePair("history.status.serverused", prop.getValue()));
    }

    }

    /**
     * @param result
     * @param iObj
     * @param request
     */
    protected static void AddErrorMsg(List result, IInfoObject iObj, HttpServletRequest request) {

        // Always adds the error row, with an empty string when there is no message, so the page
        // always has an errMsg entry. The message is requested in the user's locale.
        String errMsg = iObj.getSchedulingInfo().getErrorMessage(UserSettings.getLocale(request));
        if (errMsg != null) {
            result.add(     new LabelValuePair("history.status.errMsg", errMsg));
        }
        else {
            result.add(     new LabelValuePair("history.status.errMsg", ""));
        }

    }

  /**
   * Wraps a value in single quotes for use in a query.
   */
  protected static String quote(String s) {
    // Wraps the result of LogicUtils.QuoteObjectProp in single quotes. listUniverses uses it for
    // non-numeric sort values inside its paging filter.
    return "'" + LogicUtils.QuoteObjectProp(s) + "'";
  }

  /**
   * Builds the display item for a universe. The connection string always holds the CUID, and the
   * short name is appended only when SI_SHORTNAME exists. For example, CUID "Ab1" with short name
   * "sales" gives "UnivCUID=Ab1;UnivName=sales".
   */
  protected static UniverseItem createUniverseItem(IInfoObject universe, String domainName) throws SDKException {
    UniverseItem item = new UniverseItem();
    item.setDomain(domainName);
    item.setId(universe.getID());
    item.setName(universe.getTitle());
    item.setOwner((String)universe.properties().getProperty(CePropertyID.SI_OWNER).getValue());
    IProperty shortName = universe.properties().getProperty(CePropertyID.SI_SHORTNAME);
    // SI_OWNER above is read without a null check, so the universe must come from a query that
    // includes it, as UNV_PROPS does.
    String conn = UNV_CUID + "=" + universe.getCUID();
    if (null != shortName) {
      conn = conn + ";" + UNV_NAME + "=" + (String)shortName.getValue();
    }
    item.setConnection(conn);
    return item;
  }

  /**
   * Lists all universes with the folder path they live in and stores them in the request.
   */
  public static void listUniverses(HttpServletRequest request, IInfoStore iStore) throws SDKException {
    // The requested sort property is used only when it is one or more word characters, because it
    // is placed into the query text; anything else falls back to SI_NAME.
    String sortBy = request.getParameter("sortby");
    // only a plain property name may be placed in the query
    String sortProp = (sortBy != null && sortBy.length() > 0 && sortBy.matches("\\w+")) ? sortBy : "SI_NAME";
    // Any sort order other than "DESC" becomes the empty string, which sorts ascending and makes
    // the paging filter use ">".
    String sortOrder = request.getParameter("sortOrder");
    if (sortOrder == null || !sortOrder.equals("DESC")) {
      sortOrder = "";
    }

    ITraversalLogic traversal = TraversalLogic.getInstance();
    IInfoObjects results = null;
    // Holds each distinct parent folder ID as text. A set keeps the IN list free of repeats when
    // several universes share a folder.
    HashSet parentIds = new HashSet();
    ArrayList allUniverses = new ArrayList();
    ArrayList allFolders = new ArrayList();
    String queryAnd = "";
    int universeCount = 0;

    // fetch the universes page by page, continuing after the last one of each page
    do {
      // Keyset paging: each query after the first adds a filter that resumes after the last
      // universe of the previous page. That filter is (sortProp past last value) OR (sortProp =
      // last value AND SI_ID past last id), where "past" is > ascending and < for DESC. SI_ID is
      // the second sort key, so rows with equal sort values keep a fixed order and the filter can
      // continue through them. The loop runs while a page holds fewer objects than getResultSize
      // reports.
      Query universeQuery = new Query(UNV_PROPS + ", " + sortProp, "CI_APPOBJECTS", "SI_KIND='Universe' " + queryAnd,
          sortProp + " " + sortOrder + ",SI_ID " + sortOrder);
      results = traversal.getInfoObjects(iStore, universeQuery);
      // An empty page ends paging, even when the reported total says more rows exist.
      if (results.size() == 0) {
        break;
      }
      for (int i = 0; i < results.size(); i++) {
        IInfoObject universe = (IInfoObject)results.get(i);
        parentIds.add(String.valueOf(universe.getParentID()));
      }
      allUniverses.add(results);
      IInfoObject lastUniverse = (IInfoObject)results.get(results.size() - 1);
      IProperties properties = lastUniverse.properties();
      // The sort property of the last universe is used as it is when numeric and otherwise passed
      // through quote, so the value can be compared inside the next query's filter.
      Object lastSortValue = GetPropertyValue(properties, sortProp);
      // For example, after a page ending with a universe named "Sales" and ID 1201, sorted by
      // SI_NAME ascending, the next filter is AND (SI_NAME>'Sales' OR (SI_NAME='Sales' AND
      // SI_ID>1201)).
      String sortPropValue = (lastSortValue instanceof Number) ? lastSortValue.toString() : quote(String.valueOf(lastSortValue));
      queryAnd = MessageFormat.format("AND ({0}{3}{1} OR ({0}={1} AND SI_ID{3}{2}))",
          new String[]{sortProp, sortPropValue, String.valueOf(lastUniverse.getID()), sortOrder.equals("DESC") ? "<" : ">"});
      // Counts universes across all pages so the output array can be sized exactly before items
      // are built.
      universeCount += results.size();
    } while (results != null && results.size() < results.getResultSize());

    // fetch the parent folders of the universes, page by page
    if (parentIds.size() > 0) {
      // Joins the parent IDs with commas for the IN clause, for example "12,40,77".
      String parents = null;
      Iterator it = parentIds.iterator();
      while (it.hasNext()) {
        String id = (String)it.next();
        parents = (parents == null) ? id : parents + "," + id;
      }
      queryAnd = "";
      do {
        // Folders are sorted by SI_ID alone, so each next page simply resumes after the last
        // folder ID seen.
        Query folderPathQuery = new Query(PATH_PROPS, "CI_APPOBJECTS",
            "SI_KIND='Folder' AND SI_ID IN(" + parents + ") " + queryAnd, "SI_ID");
        results = traversal.getInfoObjects(iStore, folderPathQuery);
        if (results.size() == 0) {
          break;
        }
        allFolders.add(results);
        IInfoObject lastFolder = (IInfoObject)results.get(results.size() - 1);
        queryAnd = "AND SI_ID > " + String.valueOf(lastFolder.getID());
      } while (results.size() < results.getResultSize());
    }

    // Universes stay in query order, page after page, so the sort chosen by the user is kept in
    // the output array.
    UniverseItem[] universeItems = new UniverseItem[universeCount];
    int universeIndex = 0;
    for (int up = 0; up < allUniverses.size(); up++) {
      IInfoObjects universes = (IInfoObjects)allUniverses.get(up);
      for (int u = 0; u < universes.size(); u++) {
        IInfoObject universe = (IInfoObject)universes.get(u);
        IInfoObject folder = null;
        List[] path = null;
        boolean canBreak = false;
        // Searches every fetched folder page for the universe's parent and asks the traversal
        // logic for that folder's path. canBreak stops both loops at the first match.
        for (int fp = 0; fp < allFolders.size(); fp++) {
          IInfoObjects folders = (IInfoObjects)allFolders.get(fp);
          for (int f = 0; f < folders.size(); f++) {
            folder = (IInfoObject)folders.get(f);
            if (folder.getID() == universe.getParentID()) {
              path = traversal.getFolderPath(iStore, folder);
              canBreak = true;
              break;
            }
          }
          if (canBreak) {
            break;
          }
        }

        String domain = "";
        if (path != null) {
          // path[0] holds folder names and path[1] folder IDs, in matching order. The parent
          // folder itself is appended to both so it becomes the last step of the path.
          ArrayList pathFolders = (ArrayList)path[0];
          ArrayList pathIDs = (ArrayList)path[1];
          pathFolders.add(folder.getTitle());
          pathIDs.add(new Integer(folder.getID()));
          // the domain is the folder path below the root folder's child
          int index = pathIDs.indexOf(new Integer(ROOT_FOLDER_ID));
          // The domain starts two steps after the root folder. For IDs [95, 200, 301, 402] with
          // names [Root, Top, Sales, EU], the domain is "Sales/EU". If 95 is absent, indexOf gives
          // -1 and the domain starts at the second entry.
          int startIndex = index + 2;
          int endIndex = pathIDs.size();
          if (startIndex < endIndex) {
            List parents = pathFolders.subList(startIndex, endIndex);
            for (int p = 0; p < parents.size(); p++) {
              if (domain.length() == 0) {
                domain = parents.get(p).toString();
              } else {
                domain = domain + "/" + parents.get(p).toString();
              }
            }
          }
        } else {
          // When no fetched folder matched the universe's parent, there is no path, and the domain
          // shows the text under the insufficient-privileges key from the application resources.
          ResourceBundle resource = ResourceBundle.getBundle("com.dranetor.ePortfolio.ApplicationResources",
              UserSettings.getLocale(request));
          domain = resource.getString("listing.reportlist.insufficientprivileges");
        }
        universeItems[universeIndex] = createUniverseItem(universe, domain);
        universeIndex++;
      }
    }

    // The values actually used are stored back so the page can show the current sort and build
    // links from it.
    request.setAttribute("sortOrder", sortOrder);
    request.setAttribute("sortby", sortProp);
    request.setAttribute(UNV_LIST, universeItems);
  }


  /**
   * This class is for storing the labels and values to display on the History page.
   */
  public static class LabelValuePair {
        /**
         * Instance getters return the type constants, so code that only holds a pair instance can
         * compare getValueType against them.
         */
        public int getKeyType()         { return KEY; }
        public int getStringType()      { return STRING; }
        public int getDateType()        { return DATE; }
        public int getNumType()         { return NUM; }
        public int getLabelOnlyType()   { return LABEL_ONLY; }
        public int getListType()        { return LIST; }

        // default LabelValuePair constructor
        public LabelValuePair() {
            // A pair with a null label and value, typed STRING.
            this(null, null);
        }

        public LabelValuePair(Object labelKey, Object value) {
            this(labelKey, value, STRING);
        }

        public LabelValuePair(Object labelKey, Object value, int valueType) {
            // value types are taken into account for history to format
            // the values when they are displayed.
            m_labelKey = labelKey;
            m_value = value;
            m_valueType = valueType;

            // A pair is a container either when it is typed LIST or when its value is a List,
            // whatever type was passed.
            if ((valueType == LIST) || (value instanceof List)) {
                m_isContainer = true;
            }
        }

        public Object getLabelKey() { return m_labelKey; }
        public Object getValue() { return m_value; }
        public boolean isContainer() { return m_isContainer; }
        public int getValueType() { return m_valueType; }

        private Object m_labelKey = null;
        private Object m_value = null;
        private boolean m_isContainer = false;
        private int     m_valueType      = STRING;

        /**
         * Value-type codes that tell the history page how to format a value; for example, DATE
         * rows are rendered as dates, and LABEL_ONLY rows have an empty value.
         */
        final public static int KEY        = 0;
        final public static int STRING     = 1;
        final public static int DATE       = 2;
        final public static int NUM        = 3;
        final public static int LABEL_ONLY = 4;
        final public static int LIST       = 5;
    }

    // to store properties of an instance
    public static class WebiRecord {

        /**
         * Read-only view of one instance's row. PopulateScheduleStatus sets the icon, status,
         * update time and view flags, and the remaining fields are set through the protected
         * members.
         */
        public String   getIconKey()            { return m_iconKey; }
        public Date     getUpdateTime()         { return m_updateTime; }
        public String   getTitle()              { return m_title; }
        public String   getRanBy()              { return m_ranBy; }
        public String   getParametersStr()      { return m_parametersStr; }
        public String   getFormatStr()          { return m_formatStr; }
        public String   getStatusKey()          { return m_statusKey; }
    public int      getId()               { return m_id; }

        public boolean isViewable()             { return m_isViewable; }
        public boolean isStatusViewable()       { return m_isStatusViewable; }
        public boolean isShowRescheduleLink()   { return m_showRescheduleLink; }

        /**
         * Text fields default to empty strings, so a record that was never populated still renders
         * without nulls.
         */
        protected String    m_iconKey             = "";
        protected java.util.Date       m_updateTime          = null;
        protected String    m_title               = "";
        protected String    m_ranBy               = "";
        protected String    m_parametersStr       = "";
        protected String    m_formatStr           = "";
        protected String    m_statusKey           = "";
    protected int       m_id;

        protected boolean   m_isViewable          = false;
        /**
         * Status is shown by default. PopulateScheduleStatus turns it off only for paused and
         * unknown statuses.
         */
        protected boolean   m_isStatusViewable    = true;
        protected boolean   m_showRescheduleLink  = false;
    }

    /**
     * Splits a string into separate parts. Similar to Java 1.4's string.split().
     * @param indexstring   String to be split.
     * @param delim         The delimiter string used to split indexstring.
     * @return              java.util.List
     */
    public static java.util.List split(String indexstring, String delim) {
        // Splits on every exact occurrence of delim and keeps empty parts, including a trailing
        // one. For example, "a,,b," with "," gives ["a", "", "b", ""], and a string without the
        // delimiter gives a one-element list.
        java.util.List stringArr = new java.util.Vector();
        int startIndex = 0;
        int lenDelim = delim.length();
        int nextIndex = indexstring.indexOf(delim, startIndex);
        while (nextIndex != -1) {
            stringArr.add(indexstring.substring(startIndex, nextIndex));
            startIndex = nextIndex + lenDelim;
            nextIndex = indexstring.indexOf(delim, startIndex);
        }
        // The text after the last delimiter, or the whole string, is always added, so the result
        // is never empty.
        stringArr.add(indexstring.substring(startIndex));
        return stringArr;
    }


    public static String getBrowserName(HttpServletRequest req){
      // A missing User-Agent header is reported as "Other".
      String sUserAgent = req.getHeader("User-Agent");
      if (sUserAgent == null) return "Other";
      // MSIE is tested before Mozilla because Internet Explorer user agents also contain
      // "Mozilla".
      if (sUserAgent.indexOf("MSIE") > -1) return "IE";
      if (sUserAgent.indexOf("Mozilla") > -1) return "Netscape";
      else
          return "Other";
  }

/**
 * Encodes a String for use in XML.
 * Converts the following characters in the input String to
 * their respective XML entity codes:
 *<UL>
 *    <LI>&lt; => &amp;lt;</LI>
 *    <LI>&gt; => &amp;gt;</LI>
 *    <LI>&amp <=> &amp;amp;</LI>
 *    <LI>&quot; => &amp;quot;</LI>
 *    <LI>' => &amp;apos;</LI>
 *</UL>
 *
 * @param str String to be encoded.
 * @return    String   the encoded String
 */

public static String XMLEntityEncode(String str) {
    // Null input is returned as null rather than encoded.
    if (str == null) {
        return null;
    }

    // use a StringBuffer for building the return String
    // only initialize it if we have to
    StringBuffer buf = null;
    // The loop walks the characters once. The buffer is created only at the first character that
    // needs escaping, so input with nothing to escape causes no copy.
    char t[] = str.toCharArray();
    int i, pos, nbr;
    // pos marks the start of the run of characters not yet copied, and nbr is the length of that
    // run. Each escape first flushes the run and then appends the entity. Example: "a<b" becomes
    // "a&lt;b".
    for (i = pos = nbr = 0; i < t.length; i++) {
        switch (t[i]) {
        case '<':
            if (null == buf)
                buf = new StringBuffer(str.length() + 3);
            buf.append(t, pos, nbr);
            buf.append("&lt;");
            pos = i + 1;
            nbr = 0;
            break;
        case '>':
            if (null == buf)
                buf = new StringBuffer(str.length() + 3);
            buf.append(t, pos, nbr);
            buf.append("&gt;");
            pos = i + 1;
            nbr = 0;
            break;
        case '&':
            if (null == buf)
                buf = new StringBuffer(str.length() + 4);
            buf.append(t, pos, nbr);
            buf.append("&amp;");
            pos = i + 1;
            nbr = 0;
            break;
        case '"':
            if (null == buf)
                buf = new StringBuffer(str.length() + 5);
            buf.append(t, pos, nbr);
            buf.append("&quot;");
            pos = i + 1;
            nbr = 0;
            break;
        case '\'':
            if (null == buf)
                buf = new StringBuffer(str.length() + 5);
            buf.append(t, pos, nbr);
            buf.append("&apos;");
            pos = i + 1;
            nbr = 0;
            break;
        default: {
            nbr++;
        }
        }

    }
    // After any escape, pos is at least 1, so pos equal to 0 means nothing was escaped. Otherwise
    // the characters after the last escape are appended before the result is returned.
    if (pos == 0) {
        // there were no characters to escape
        // just return the original string.
        return str;
    }

    // at this point we've found at least one character to encode.
    buf.append(t, pos, str.length() - pos);

    return buf.toString();
}

  /**
   * @param obj
   * @return
   * @throws com.dranetor.sdk.exception.SDKException
   */
  public static IWebiProcessingInfo getWebiProcInfo(IInfoObject obj) throws SDKException {

    // Returns the Webi processing info for either a Webi instance or a content object. An object
    // whose kind is not "Webi" must implement IContent; otherwise the cast throws.
    IWebiProcessingInfo webiProcInfo;
    if (!"Webi".equals(obj.getKind())) {
      IContent content = (IContent) obj;
      webiProcInfo = (IWebiProcessingInfo) content.getPluginProcessingInterface("Webi");
    } else {
      // webi instance
      webiProcInfo = (IWebiProcessingInfo) obj;
    }

    return webiProcInfo;


  }

  /**
   * Looks up the display name for the output format under "history.format." + SI_PROGID. For
   * example, CrystalEnterprise.Pdf reads "history.format.CrystalEnterprise.Pdf". A missing key
   * throws MissingResourceException.
   */
  public static String GetFormatStr(IInfoObject iObj, Locale locale) {
    ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE, locale);
    String progId = (String)getPropertyValue(iObj.properties(), CePropertyID.SI_PROGID);
    return bundle.getString("history.format." + progId);
    }

  /**
   * Joins all prompt values with ';', across prompts as well as within one. For example, prompts
   * with values [x, y] and [z] give "x;y;z".
   */
  public static String GetParametersStr(IInfoObject iObj, Locale locale) throws SDKException {
    IWebiProcessingInfo webiProc = WebiUtility.getWebiProcInfo(iObj);
    String paramStr = "";
    // Returns the empty string unless the object reports prompts and also carries SI_WEBI_PROMPTS
    // in its processing info.
    if (!webiProc.hasPrompts() || has_SI_PROMPTS(iObj) == false) return paramStr;

    List prompts = webiProc.getPrompts();
    for (ListIterator i = prompts.listIterator(); i.hasNext();) {
      // hasPrevious is true for every prompt after the first, so the separator goes between
      // prompts and never at the start.
      if (i.hasPrevious()) paramStr = paramStr + ';';
      IWebiPrompt prompt = (IWebiPrompt) i.next();
      List values = prompt.getValues();
      for (ListIterator j = values.listIterator(); j.hasNext();) {
        if (j.hasPrevious()) {
          paramStr = paramStr + ';';
        }
        paramStr += j.next().toString();
      }
    }
    return paramStr;
  }


  /**
   * Reports whether the processing info holds an SI_WEBI_PROMPTS property. Any exception,
   * including a failed cast to Map, is reported as false.
   */
  public static boolean has_SI_PROMPTS(IInfoObject iObj) {

    try {
      // The processing-info properties are read as a Map keyed by property name, and the value
      // found is cast to IProperty.
      IProperty prop  = (IProperty) ((Map) iObj.getProcessingInfo().properties()).get("SI_WEBI_PROMPTS");
      return prop != null;
    } catch (Exception e) {
      return false;
    }

  }

  /**
   * Same lookup as GetPropertyValue: the value of the property, or null when the key is absent.
   */
  protected static Object getPropertyValue(IProperties properties, Object key) {

    Object result = null;

    IProperty prop = properties.getProperty(key);
    if(prop != null) {
      result = prop.getValue();
    }

    return result;
  }
  
  /**
   * Returns the view mode preference
   * @param ident
   * @param schema
   * @return
   */
  public static String getWebiViewModeFromPref(CrystalIdentity ident, SchemaBean schema) throws SDKException {
    // The stored view mode defaults to "H". An "I" preference becomes "H" when the user's rights
    // do not allow interactive viewing, and other values pass through unchanged.
    String viewMode = schema.getOtherPref("DOCUMENT_WIViewTechno", "H");
    if (!ident.getRights().isWebiInteractiveViewingAllowed() && viewMode.equals("I")) {
      viewMode = "H";
    }
    return viewMode;
  }
 
  /**
   * Returns the ReportEngines service cached in the HTTP session. The first call in a session
   * fetches it from the enterprise session and stores it, and later calls reuse it without
   * touching entSession.
   */
  public static ReportEngines getReportEngines(HttpServletRequest request, IEnterpriseSession entSession) throws SDKException {
    
    ReportEngines reportEngines = (ReportEngines)request.getSession().getAttribute("ReportEngines");
    if (null == reportEngines) {
      reportEngines = (ReportEngines)entSession.getService("ReportEngines");
      request.getSession().setAttribute("ReportEngines", reportEngines);
    }

    return reportEngines;
  }
  
  /**
   * Obtains the Web Intelligence report engine set to the user's locale
   * @param request
   * @param reportEngines
   * @return
   */
  public static ReportEngine getWIReportEngine(HttpServletRequest request, ReportEngines reportEngines ) {
    // Takes the Web Intelligence engine from the given service set, usually one obtained from
    // getReportEngines.
    ReportEngine engine = (ReportEngine)reportEngines.getService(ReportEngines.ReportEngineType.WI_REPORT_ENGINE); 

    Locale loc = UserSettings.getLocale(request);
    // The engine takes the locale as text, so a Locale for English in the US is passed as "en_US".
    String locString = loc.toString();
    engine.setLocale(locString);
    
    return engine; 
  }
}

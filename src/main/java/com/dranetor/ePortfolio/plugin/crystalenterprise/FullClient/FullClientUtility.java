package com.dranetor.ePortfolio.plugin.crystalenterprise.FullClient;

import com.torvevia.rebean.wi.InvalidParameterException;
import com.torvevia.rebean.wi.Prompt;
import com.torvevia.rebean.wi.Prompts;
import com.torvevia.rebean.wi.ReportEngine;
import com.torvevia.rebean.wi.ReportEngines;
import com.torvevia.sdk.plugin.desktop.fullclient.IFullClientProcessingInfo;
import com.torvevia.sdk.plugin.desktop.fullclient.IFullClientPrompt;
import com.torvevia.sdk.plugin.desktop.fullclient.IFullClientPrompts;
import com.dranetor.celib.properties.Property;
import com.dranetor.celib.properties.PropertyArrayHelper;
import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.Query;
import com.dranetor.client.logic.TraversalLogic;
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
import com.dranetor.sdk.occa.infostore.ISchedulingInfo;
import com.dranetor.sdk.plugin.destination.diskunmanaged.IDiskUnmanagedOptions;
import com.dranetor.sdk.plugin.destination.ftp.IFTPOptions;
import com.dranetor.sdk.plugin.destination.managed.IManagedOptions;
import com.dranetor.sdk.plugin.destination.smtp.ISMTPOptions;
import com.dranetor.sdk.properties.IProperties;
import com.dranetor.sdk.properties.IProperty;
import com.dranetor.sdk.properties.internal.PropertyIDs;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * This class contains utility methods for FullClient.
 *
 */

public class FullClientUtility {

	// applet attributes and params
	public static final String APPLET_PARAMS = "appletparams";
	public static final String S_TOKEN_STORE = "sentry";
	public static final String PLUGIN_PATH = "viewrpt.javaPluginPath";
	private static final String RESOURCE_BUNDLE = "com.dranetor.ePortfolio.plugin.crystalenterprise.FullClient.FullClientResources";

	/**
	 * Each name is used both as a %NAME% token in destination filenames and as the property it is
	 * filled from.
	 */
	private static final String[] SUPPORTED_PLACEHOLDERS = {
		"SI_NAME",
		"SI_ID",
		"SI_OWNER",
		"SI_STARTTIME",
		"SI_EMAIL_ADDRESS",
		"SI_USERFULLNAME" };
	/**
	 * Contains hyphens only, with no colons or slashes, so a date put into a filename adds no path
	 * separators.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd-HH-mm-ss";

	/**
	 * Capacity 3 with load factor 1.0 holds the three entries below without a rehash.
	 */
	private static final Map EXT_MAP = new HashMap(3, (float) 1.0);
	protected static final String LICENSING_SCHEDULE = "SI_ENABLE_SCHEDULE";
	static {
		EXT_MAP.put("CrystalEnterprise.FullClient", "rep");
		EXT_MAP.put("CrystalEnterprise.Pdf", "pdf");
		EXT_MAP.put("CrystalEnterprise.Excel", "xls");
	}

	/**
	 * Populates the supplied FullClientRecord with the correct m_iconKey,
	 * m_statusKey and m_updateTime as resolved by the current schedule status.
	 * 
	 * @param record
	 * @param iObj
	 * @throws SDKException
	 */
	protected static void PopulateScheduleStatus(
		FullClientRecord record,
		IInfoObject iObj)
		throws SDKException {

		// Success takes its time from SI_ENDTIME, like failed; the other states use SI_UPDATE_TS.
		// Only success sets m_isViewable, and only paused and unknown clear m_isStatusViewable.
		// The record's defaults therefore decide those flags in every other case.
		int status = iObj.getSchedulingInfo().getStatus();
		Boolean isRecurring =
			(Boolean) GetPropertyValue(
				iObj.properties(),
				CePropertyID.SI_RECURRING);

		switch (status) {
			case 0 : // running
				record.m_iconKey = "img.FullClient.running";
				record.m_statusKey = "history.status.running";
				record.m_updateTime =
					(java.util.Date) GetPropertyValue(
						iObj.properties(),
						CePropertyID.SI_UPDATE_TS);
				break;
			case 1 : // success
				record.m_iconKey = "img.FullClient.success";
				record.m_statusKey = "history.status.success";
				record.m_updateTime =
					(java.util.Date) GetPropertyValue(
						iObj.properties(),
						CePropertyID.SI_ENDTIME);
				record.m_isViewable = true;
				break;
			case 3 : // failed
				record.m_iconKey = "img.FullClient.failed";
				record.m_statusKey = "history.status.failed";
				record.m_updateTime =
					(java.util.Date) GetPropertyValue(
						iObj.properties(),
						CePropertyID.SI_ENDTIME);
				break;
			case 8 : // paused
				record.m_iconKey = "img.FullClient.paused";
				record.m_statusKey = "history.status.paused";
				record.m_isStatusViewable = false;
				record.m_updateTime =
					(java.util.Date) GetPropertyValue(
						iObj.properties(),
						CePropertyID.SI_UPDATE_TS);
				break;
			case 9 : // pending
				// Recurring pending jobs get their own icon and status text, separate from one-off
				// pending jobs.
				if (isRecurring != null && isRecurring.booleanValue()) {
					record.m_iconKey = "img.FullClient.recurring";
					record.m_statusKey = "history.status.recurring";
				} else {
					record.m_iconKey = "img.FullClient.pending";
					record.m_statusKey = "history.status.pending";
				}
				record.m_updateTime =
					(java.util.Date) GetPropertyValue(
						iObj.properties(),
						CePropertyID.SI_UPDATE_TS);
				break;
			default : // unknown
				record.m_iconKey = "img.FullClient.failed";
				record.m_statusKey = "history.status.undefined";
				record.m_isStatusViewable = false;
				record.m_updateTime =
					(java.util.Date) GetPropertyValue(
						iObj.properties(),
						CePropertyID.SI_UPDATE_TS);
				break;
		}

	}

	/**
	 * Returns null when the property is missing, so callers that cast and unbox the result need
	 * the property to be present.
	 */
	protected static Object GetPropertyValue(
		IProperties properties,
		Object key) {

		Object result = null;

		IProperty prop = properties.getProperty(key);
		if (prop != null) {
			result = prop.getValue();
		}
		return result;
	}

	/**
	 * Inserts a LabelValuePair corresponding to the external destination
	 * (SMTP, FTP, User Disk) for the supplied InfoObject. If a plugin is not
	 * found, then a string indicating unknown destination plugin is added.
	 * 
	 * @param result
	 * @param iObj
	 * @param request
	 * @throws SDKException
	 */
	protected static void AddExternalDestinations(
		List result,
		IInfoObject iObj,
		HttpServletRequest request)
		throws SDKException {

		// Always adds exactly one externaldest pair. A null or empty destination name gives the
		// no-destination text, an unknown plugin gives unknownDest, and a plugin with no options
		// gives the default text for its prog id.
		String destInfo = "";
		ResourceBundle bundle =
			ResourceBundle.getBundle(RESOURCE_BUNDLE,
				UserSettings.getLocale(request));

		IDestination dest = iObj.getSchedulingInfo().getDestination();
		String destPluginName = dest.getName();
		if (destPluginName != null && destPluginName.length() > 0) {
			// get the destination options
			IDestinationPlugin destPlugin = getDestPlugin(dest.getName(), request);

			if (destPlugin == null) {
				destInfo = bundle.getString("history.status.unknownDest");
			} else {
				// populate the destPlugin
				dest.copyToPlugin(destPlugin);
				Object destOptions = destPlugin.getScheduleOptions();
				if (destOptions == null) {
					if ("CrystalEnterprise.Smtp".equals(dest.getName())) {
						destInfo = bundle.getString("history.status.defaultSmtp");
					} else if ("CrystalEnterprise.Ftp".equals(dest.getName())) {
						destInfo = bundle.getString("history.status.defaultFtp");
					} else if ("CrystalEnterprise.DiskUnmanaged".equals(dest.getName())) {
						destInfo = bundle.getString("history.status.defaultUdisk");
					} else if ("CrystalEnterprise.Managed".equals(dest.getName())) {
						destInfo = bundle.getString("history.status.inbox");
					} else {
						destInfo = bundle.getString("history.status.unknownDest");
					}
				} else {
					destInfo = getDestInfoString(destOptions, iObj, bundle, request);
				}
			}
			result.add(
				new LabelValuePair("history.status.externaldest", destInfo));
		} else {
			destInfo = bundle.getString("history.status.nodest");
			result.add(
				new LabelValuePair("history.status.externaldest", destInfo));
		}
	}

	/**
	 * Looks the destination plugin up by name and returns the first match, or null when none
	 * exists. Needs the CE_Session attribute in the HTTP session.
	 */
	protected static IDestinationPlugin getDestPlugin(
		String pluginName,
		HttpServletRequest request)
		throws SDKException {	
	
     CrystalIdentity ident =
        (CrystalIdentity) request.getSession().getAttribute(
            "CE_Session");		
		ITraversalLogic traverse = TraversalLogic.getInstance();
		Query query =
			new Query(
				"SI_PROGID , SI_DEST_SCHEDULEOPTIONS",
				"CI_SYSTEMOBJECTS",
				"SI_PARENTID = 29 and SI_NAME = '" + pluginName + "'",
				"");

		IInfoObjects iObjs =
			traverse.getInfoObjects(ident.getInfoStore(), query);

		if (iObjs.size() > 0) {
			return (IDestinationPlugin) iObjs.get(0);
		} else {
			return null;
		}

	}

	/**
	 * Retrieves information pertaining to the destination options.
	 * 
	 * @param destOptions
	 * @param iObj
	 * @param bundle
	 * @param request
	 * @return a String representation of the destination options
	 */
	protected static String getDestInfoString(
		Object destOptions,
		IInfoObject iObj,
		ResourceBundle bundle,
		HttpServletRequest request) {

		// Builds the text shown for a destination. Only the SMTP, FTP and unmanaged-disk branches
		// set messageArgs and a pattern. The other branches set destInfo directly and skip
		// formatting.
		String destInfo = null;
		String patternStr = null;
		MessageFormat formatter = new MessageFormat("");
		Object[] messageArgs = null;

		try {
			if (destOptions instanceof ISMTPOptions) {

				ISMTPOptions smtpOptions = (ISMTPOptions) destOptions;
				String subject = smtpOptions.getSubject();
				subject = fillFilenamePlaceHolders(subject, iObj, request);
				subject = fillFileExtPlaceHolder(subject, iObj);

				// The CC pattern takes three arguments and the plain pattern takes two. Subject is
				// {2} in one and {1} in the other, so each pattern must match its own argument
				// list.
				if (smtpOptions.getCCAddresses().size() > 0) {
					patternStr = bundle.getString("history.status.smtp.cc");
					messageArgs =
						new Object[] {
							smtpOptions.getToAddresses(),
							smtpOptions.getCCAddresses(),
							subject };
				} else {
					patternStr = bundle.getString("history.status.smtp");
					messageArgs =
						new Object[] { smtpOptions.getToAddresses(), subject };
				}
			} else if (destOptions instanceof IFTPOptions) {

				IFTPOptions ftpOptions = (IFTPOptions) destOptions;
				patternStr = bundle.getString("history.status.ftp");

				List fileList = ftpOptions.getDestinationFiles();
				String fullPath = (String) fileList.get(0);
				String[] fileInfo = splitPathFilename(fullPath);

				if (fileInfo[1].length() == 0 && iObj.getFiles().size() > 0) {
					// no filename given, use the actual filename
					IFile file = (IFile) iObj.getFiles().get(0);
					fileInfo[1] = file.getName();
				}

				// fill in placeholders unless the job is still pending
				if (iObj.getSchedulingInfo().getStatus() != 9) {
					fileInfo[1] = fillFilenamePlaceHolders(fileInfo[1], iObj, request);
					fileInfo[1] = fillFileExtPlaceHolder(fileInfo[1], iObj);
				}

				// Pattern arguments: {0} is the filename, {1} is the path and {2} is the FTP
				// server.
				messageArgs =
					new Object[] {
						fileInfo[1],
						fileInfo[0],
						ftpOptions.getServerName()};
			} else if (destOptions instanceof IDiskUnmanagedOptions) {

				IDiskUnmanagedOptions udiskOptions = (IDiskUnmanagedOptions) destOptions;
				patternStr = bundle.getString("history.status.udisk");

				List fileList = udiskOptions.getDestinationFiles();
				String fullPath = (String) fileList.get(0);
				String[] fileInfo = splitPathFilename(fullPath);
				if (fileInfo[1].length() == 0 && iObj.getFiles().size() > 0) {
					// no filename given, use the actual filename
					IFile file = (IFile) iObj.getFiles().get(0);
					fileInfo[1] = file.getName();
				}

				// fill in placeholders unless the job is still pending
				if (iObj.getSchedulingInfo().getStatus() != 9) {
					fileInfo[1] = fillFilenamePlaceHolders(fileInfo[1], iObj, request);
					fileInfo[1] = fillFileExtPlaceHolder(fileInfo[1], iObj);
				}
				messageArgs = new Object[] { fileInfo[1], fileInfo[0]};
			} else if (destOptions instanceof IManagedOptions) {
					
				IManagedOptions managedOpts = (IManagedOptions) destOptions;
				if ( managedOpts.isInstanceAsParent() && managedOpts.isCreateNewObject() ) {
					//no subinstance destination for SI_NEWINSTANCE = create and isCreateNewObject = true	
					destInfo = bundle.getString("history.status.nodest");
				} else {
					destInfo = bundle.getString("history.status.inbox");
				}				
			} else {
				destInfo = bundle.getString("history.status.unknownDest");
			}
		} catch (Exception e) {
			// Any failure while reading the options shows the unknown-destination text. Clearing
			// messageArgs stops a half-built pattern from being formatted over it.
			destInfo = bundle.getString("history.status.unknownDest");
			messageArgs = null;
		}

		if (messageArgs != null) {
			destInfo = MessageFormat.format(patternStr, messageArgs);
		}

		return destInfo;
	}

	/**
	 * Splits a full path filename into its path and filename parts.
	 * 
	 * @return a String[] with path at index 0 and filename at 1.
	 */
	protected static String[] splitPathFilename(String fullPath) {
		// Splits at whichever '/' or '\' comes last, so mixed separators work: "C:\out/rep.pdf"
		// gives path "C:\out" and filename "rep.pdf". With no separator the path is "". A trailing
		// separator gives an empty filename, which callers treat as no filename given.
		String filename = "";
		String path = "";
		int splitIndex =
			Math.max(fullPath.lastIndexOf("/"), fullPath.lastIndexOf("\\"));

		if (splitIndex == -1) {
			filename = fullPath;
		} else {
			filename = fullPath.substring(splitIndex + 1);
			path = fullPath.substring(0, splitIndex);
		}

		return new String[] { path, filename };
	}

	/**
	 * Fills in occurrences of the supported placeholders.
	 * 
	 * @param filename
	 * @param iObj
	 * @param request
	 * @return the filename with placeholders filled in.
	 */
	protected static String fillFilenamePlaceHolders(
		String filename,
		IInfoObject iObj,
		HttpServletRequest request) {
			
	     // Replaces each %NAME% token from SUPPORTED_PLACEHOLDERS with the object's property of
	     // that name. The token is looked up in the original filename, but the replacement is
	     // applied to the accumulated result. If the property is missing, the token is left
	     // unchanged.
	     CrystalIdentity ident =
	        (CrystalIdentity) request.getSession().getAttribute(
	            "CE_Session");		

		String result = filename;
		for (int i = 0; i < FullClientUtility.SUPPORTED_PLACEHOLDERS.length;
			i++) {
			String pattern =
				"%" + FullClientUtility.SUPPORTED_PLACEHOLDERS[i] + "%";
			if (filename.indexOf(pattern) != -1) {
				IProperty prop =
					iObj.properties().getProperty(
						FullClientUtility.SUPPORTED_PLACEHOLDERS[i]);
				if (prop != null) {
					Object value = prop.getValue();
					String valueStr = "";
					if (value instanceof Date) {
						SchemaBean schema = (SchemaBean) request.getSession().getAttribute("schema");
	               		if( schema == null ) {
							schema = new SchemaBean();
							schema.setPrefsFromCookie( request );
	               		}						
						// Dates use DATE_FORMAT in the user's time zone rather than the server's,
						// so a date-based name matches what the user sees elsewhere.
						SimpleDateFormat sdf =
							new SimpleDateFormat(FullClientUtility.DATE_FORMAT);
						sdf.setTimeZone(UserSettings.getTimeZone(request, ident));
						valueStr = sdf.format((Date) value);
					} else {
						valueStr = value.toString();
					}
					result =
						StringUtils.replace(
							result,
							pattern,
							valueStr);
				}
			}
		}

		return result;
	}

	/**
	 * Fill in the %EXT% placeholder in the filename. If no correct extension
	 * was found, then the entire %EXT% sequence is removed.
	 * 
	 * @param filename
	 * @param iObj
	 * @return the filename with extension filled in, if suitable, or EXT
	 *         sequence removed otherwise.
	 */
	protected static String fillFileExtPlaceHolder(String filename, IInfoObject iObj) {
		// first check if "%EXT%" token is present in the filename.
		if (filename.indexOf("%EXT%") == -1)
			return filename;
		
		// Reached only when %EXT% is present. A prog id found in EXT_MAP fills in its extension:
		// "report.%EXT%" for CrystalEnterprise.Pdf becomes "report.pdf".
		String progId =
			(String) iObj.properties().getProperty(CePropertyID.SI_PROGID).getValue();
		String extension = (String) EXT_MAP.get(progId);
		if (extension != null) {
			return StringUtils.replace(filename,"%EXT%",extension);
		} else {
			// For an unknown prog id only the ".%EXT%" form is removed, dot included. A %EXT% with
			// no dot before it stays in the name.
			return StringUtils.replace(filename,".%EXT%","");
		}
	}

	/**
	 * Adds a list of LabelValuePair's indicating the Recurrence schedule
	 * information for the supplied IInfoObject.
	 * 
	 * @param result
	 * @param iObj
	 * @param request
	 * @param ident
	 */
    protected static void AddRecurrence(List result, IInfoObject iObj, HttpServletRequest request, CrystalIdentity ident ) {

		// Adds one recurrenceType pair, or nothing when the message ends up empty. That happens
		// for a calendar with no run days and for unknown types.
		ISchedulingInfo sinfo = iObj.getSchedulingInfo();
		ResourceBundle bundle =
			ResourceBundle.getBundle(RESOURCE_BUNDLE, UserSettings.getLocale(request, ident));

		String message = "";
		String pattern = "";
		MessageFormat formatter = new MessageFormat("");
		Object[] messageArgs = null;

		switch (sinfo.getType()) {
			case 8 : // calendar
				{
					ICalendarRunDays runDays = sinfo.getCalendarRunDays();
					if (runDays.size() > 0) {
						message = getCalScheduleString(runDays, bundle, request);
					}
					break;
				}
			case 9 : // calendar template
				{
					// The JSP reads these request attributes. showCalendarTemplate is always set
					// here, while calendarTemplate is set only when the lookup finds the object.
					request.setAttribute("showCalendarTemplate", new Boolean(true));
					int template = sinfo.getCalendarTemplate();
					String calendarName = "";
					ITraversalLogic traversal = TraversalLogic.getInstance();
					try {
						Query qry =
							new Query(
								"SI_NAME, SI_DESCRIPTION, SI_TEMPLATE_DAYS",
								"CI_SYSTEMOBJECTS",
								"SI_ID = " + template,
								null);
						IInfoObjects calendar =
							traversal.getInfoObjects(ident.getInfoStore(), qry);
						if (calendar.size() > 0) {
							IInfoObject calendarTemplate =
								(IInfoObject) calendar.get(0);
							calendarName = calendarTemplate.getTitle();
							request.setAttribute("calendarTemplate", calendarTemplate);
						}
					} catch (SDKException sdke) {
						// swallow exception
					}
					// If the lookup fails or finds nothing, calendarName stays "" and the message
					// is still built.
					pattern = bundle.getString("history.status.calendar");
					messageArgs = new Object[] { calendarName };
					break;
				}
			case 2 : // daily
				{
					int interval = sinfo.getIntervalDays();
					pattern = bundle.getString("history.status.eachDay");
					messageArgs = new Object[] { new Integer(interval)};
					break;
				}
			case 7 : // last day of month
				message = bundle.getString("history.status.lastOfMonth");
				break;
			case 1 : // hourly
				int hours = sinfo.getIntervalHours();
				int minutes = sinfo.getIntervalMinutes();
				// Hours above 24 are split into days and hours: 50 hours gives 2 days and 2 hours.
				// Exactly 24 stays as 0 days and 24 hours.
				int days = 0;
				if (hours > 24) {
					days = (int) Math.floor(hours / 24);
					hours = hours % 24;
				}
				pattern = bundle.getString("history.status.every");
				messageArgs =
					new Object[] { new Integer(days), new Integer(hours), new Integer(minutes)};
				break;
			case 4 : // monthly
				{
					int interval = sinfo.getIntervalMonths();
					pattern = bundle.getString("history.status.months");
					messageArgs = new Object[] { new Integer(interval)};
					break;
				}
			case 5 : // nth day of month
				{
					int interval = sinfo.getIntervalNthDay();
					pattern = bundle.getString("history.status.dayOfMonth");
					messageArgs = new Object[] { new Integer(interval)};
					break;
				}
			case 0 : // once
				message = bundle.getString("history.status.once");
				break;
			case 3 : // weekly
				message = bundle.getString("history.status.eachWeek");
				break;
			case 6 : // first Monday of month
				message = bundle.getString("history.status.1MonOfMonth");
				break;
			default :
				break;
		}

		if (messageArgs != null) {
			message = MessageFormat.format(pattern, messageArgs);
		}

		if (message != null && message.length() > 0) {
			result.add(
				new LabelValuePair("history.status.recurrenceType", message));
		}
	}

	/**
	 * Only the first run day's week number picks the layout. At 0 or below, every run day's
	 * weekday is listed, joined by " , ". Above 0, only the first run day and its week number are
	 * shown.
	 */
	protected static String getCalScheduleString(
		ICalendarRunDays runDays,
		ResourceBundle bundle,
		HttpServletRequest request) {

		String message = "";
		// The calendar only supplies a date with the wanted weekday, so the "EEEE" format can give
		// the localized day name. getDayOfWeek is passed straight to Calendar.DAY_OF_WEEK, so it
		// must use java.util.Calendar's numbering.
		GregorianCalendar calendar = new GregorianCalendar();
		ICalendarDay day = (ICalendarDay) runDays.get(0);
		SimpleDateFormat sdf =
			new SimpleDateFormat("EEEE", UserSettings.getLocale(request));
		Object[] messageArgs = null;

		if (day.getWeekNumber() <= 0) {
			message = bundle.getString("history.status.weekly");

			for (int i = 0; i < runDays.size(); i++) {
				day = (ICalendarDay) runDays.get(i);
				calendar.set(Calendar.DAY_OF_WEEK, day.getDayOfWeek());
				Date date = calendar.getTime();
				if (i > 0) {
					message += " , ";
				}
				message += sdf.format(date);
			}

		} else {
			message = bundle.getString("history.status.nthDayOfXWeek");
			calendar.set(Calendar.DAY_OF_WEEK, day.getDayOfWeek());
			Date date = calendar.getTime();
			messageArgs =
				new Object[] {
					sdf.format(date),
					new Integer(day.getWeekNumber())};
			MessageFormat formatter = new MessageFormat("");
			message = MessageFormat.format(message, messageArgs);
		}

		return message;
	}

	/**
	 * Inserts a LabelValuePair corresponding to the creation time of the
	 * supplied IInfoObject.
	 * 
	 * @param result
	 * @param iObj
	 */
	protected static void AddCreationTime(List result, IInfoObject iObj) {

		IProperty prop =
			iObj.properties().getProperty(CePropertyID.SI_CREATION_TIME);
		if (prop != null) {
			Date createTime = (Date) prop.getValue();
			result.add(
				new LabelValuePair(
					"history.status.creationtime",
					createTime,
					LabelValuePair.DATE));
		}
	}

	/**
	 * Inserts a LabelValuePair corresponding to the next run time of the
	 * supplied IInfoObject.
	 * 
	 * @param result
	 * @param iObj
	 */
	protected static void AddNextRunTime(List result, IInfoObject iObj) {

		IProperty prop =
			iObj.properties().getProperty(CePropertyID.SI_NEXTRUNTIME);
		if (prop != null) {
			Date nextRunTime = (Date) prop.getValue();
			result.add(
				new LabelValuePair(
					"history.status.nextRunTime",
					nextRunTime,
					LabelValuePair.DATE));
		}
	}

	/**
	 * Inserts a dependency label pair if the supplied IInfoObject has event
	 * dependencies.
	 * 
	 * @param result
	 * @param iObj
	 */
	protected static void AddEventsInfo(List result, IInfoObject iObj) {
		// Adds a label-only entry; the number of events is not shown.
		IEvents events = iObj.getSchedulingInfo().getDependencies();
		int eventsCount;
		if (events != null && (eventsCount = events.size()) > 0) {
			result.add(
				new LabelValuePair(
					"history.status.events",
					"",
					LabelValuePair.LABEL_ONLY));
		}
	}

	/**
	 * Inserts a server group info label pair if the supplied IInfoObject has
	 * server group info / choices.
	 * 
	 * @param result
	 * @param iObj
	 */
	protected static void AddServerGroupInfo(List result, IInfoObject iObj) {

		// Only choices 1 and 2 add an entry; any other value adds nothing.
		int choice = iObj.getSchedulingInfo().getServerGroupChoice();
		String msgKey = "";

		switch (choice) {
			case 1 : // preferred group
				msgKey = "history.status.prefGroup";
				break;
			case 2 : // required group
				msgKey = "history.status.reqGroup";
				break;
			default :
				return;
		}
		result.add(
			new LabelValuePair(
				msgKey,
				"",
				LabelValuePair.LABEL_ONLY));

	}

	/**
	 * Inserts a LabelValuePair corresponding to the start time of the supplied
	 * IInfoObject.
	 * 
	 * @param result
	 * @param iObj
	 */
	protected static void AddStartTime(List result, IInfoObject iObj) {
		IProperty prop =
			iObj.properties().getProperty(CePropertyID.SI_STARTTIME);
		if (prop != null) {
			Date startTime = (Date) prop.getValue();
			result.add(
				new LabelValuePair(
					"history.status.starttime",
					startTime,
					LabelValuePair.DATE));

		}
	}

	/**
	 * Inserts a LabelValuePair corresponding to the end time of the supplied
	 * IInfoObject.
	 * 
	 * @param result
	 * @param iObj
	 */
	protected static void AddEndTime(List result, IInfoObject iObj) {
		IProperty prop = iObj.properties().getProperty(CePropertyID.SI_ENDTIME);
		if (prop != null) {
			Date endTime = (Date) prop.getValue();
			result.add(
				new LabelValuePair(
					"history.status.endtime",
					endTime,
					LabelValuePair.DATE));
		}
	}

	/**
	 * Inserts a LabelValuePair corresponding to the server used to process the
	 * supplied IInfoObject.
	 * 
	 * @param result
	 * @param iObj
	 */
	protected static void AddMachineUsedInfo(List result, IInfoObject iObj) {

		IProperty prop =
			iObj.getSchedulingInfo().properties().getProperty(
				CePropertyID.SI_MACHINE_USED);
		if (prop != null) {
			result.add(new LabelValuePair("history.status.serverused", prop.getValue()));
		}

	}

	/**
	 * Inserts a LabelValuePair corresponding to the error message of the
	 * supplied IInfoObject.
	 * 
	 * @param result
	 * @param iObj
	 */
	protected static void AddErrorMsg(List result, IInfoObject iObj, HttpServletRequest request) {

		// Always adds an errMsg pair. A null message becomes "", so callers can rely on the entry
		// being present.
		String errMsg = iObj.getSchedulingInfo().getErrorMessage(UserSettings.getLocale(request));
		if (errMsg != null) {
			result.add(new LabelValuePair("history.status.errMsg", errMsg));
		} else {
			result.add(new LabelValuePair("history.status.errMsg", ""));
		}

	}

	/**
	 * Simple Label-Value pair. Defined as a static inner class for easy
	 * reference to constants.
	 * 
	 */
	public static class LabelValuePair {
		// indicates the type of subject in the LabelValuePair
		public static final int KEY = 0;
		public static final int STRING = 1;
		public static final int DATE = 2;
		public static final int NUM = 3;
		public static final int LABEL_ONLY = 4; // set only if the subject is a
												// KEY
		public static final int LIST = 5;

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
		 * Label and value are null, and the type is STRING.
		 */
		public LabelValuePair() {
			this(null, null);
		}

		public LabelValuePair(Object labelKey, Object value) {
			this(labelKey, value, STRING);
		}

		/**
		 * isContainer is true when the type is LIST or the value is a List, even if the type given
		 * is STRING.
		 */
		public LabelValuePair(Object labelKey, Object value, int valueType) {

			m_labelKey = labelKey;
			m_value = value;
			m_valueType = valueType;

			if (valueType == LIST
				|| value instanceof List) {
				m_isContainer = true;
			}
		}

		private Object m_labelKey;
		private Object m_value;
		private boolean m_isContainer;
		private int m_valueType;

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
	}

	/**
	 * Display fields for one history row. Strings default to "", m_isViewable to false and
	 * m_isStatusViewable to true.
	 */
	public static class FullClientRecord {
		protected String m_iconKey = "";
		protected java.util.Date m_updateTime = null;
		protected String m_title = "";
		protected String m_ranBy = "";
		protected String m_parametersStr = "";
		protected String m_formatStr = "";
		protected String m_statusKey = "";
		protected int m_id;
		protected boolean m_isViewable = false;
		protected boolean m_isStatusViewable = true;
		protected boolean m_showRescheduleLink = false;

		public String getIconKey() {
			return m_iconKey;
		}

		public Date getUpdateTime() {
			return m_updateTime;
		}

		public String getTitle() {
			return m_title;
		}

		public String getRanBy() {
			return m_ranBy;
		}

		public String getParametersStr() {
			return m_parametersStr;
		}

		public String getFormatStr() {
			return m_formatStr;
		}

		public String getStatusKey() {
			return m_statusKey;
		}

		public int getId() {
			return m_id;
		}

		public boolean isViewable() {
			return m_isViewable;
		}

		public boolean isStatusViewable() {
			return m_isStatusViewable;
		}

		public boolean isShowRescheduleLink() {
			return m_showRescheduleLink;
		}

	}

	/**
	 * Util function for processing a delimited list of params, tokens, ids
	 * 
	 * @param indexstring
	 * @param delim
	 * @return List of strings
	 */

	public static List split(String indexstring, String delim) {
		// Splits on the literal delimiter, not a regular expression, and keeps empty pieces.
		// "a,,b" split on "," gives [a, "", b], "a," gives [a, ""], and an empty input gives [""].
		// The result is never empty.
		int startIndex, lenDelim, nextIndex;
		List stringArr = new Vector();

		startIndex = 0;
		lenDelim = delim.length();

		nextIndex = indexstring.indexOf(delim, startIndex);

		while (nextIndex != -1) {
			stringArr.add(indexstring.substring(startIndex, nextIndex));
			// Skips the whole delimiter, so a delimiter of several characters is never matched
			// again inside itself.
			startIndex = nextIndex + lenDelim;
			nextIndex = indexstring.indexOf(delim, startIndex);
		}

		stringArr.add(indexstring.substring(startIndex));

		return stringArr;
	}

	/**
	 * "MSIE" is checked first because IE user agents also contain "Mozilla".
	 */
	public static String getBrowserName(HttpServletRequest req) {

		String sUserAgent = req.getHeader("User-Agent");
		if (sUserAgent == null) {
			return "Other";
		}

		if (sUserAgent.indexOf("MSIE") > -1) {
			return "IE";
		} else if (sUserAgent.indexOf("Mozilla") > -1) {
			return "Netscape";
		} else {
			return "Other";
		}

	}

	/**
	 * Escapes the five XML special characters. Runs of ordinary characters are tracked by pos
	 * (start of the run) and nbr (its length) and copied in one append each. The buffer is only
	 * created when the first special character is met. For example "a<b" becomes "a&lt;b", and
	 * null gives null.
	 */
	public static String XMLEntityEncode(String str) {
		if (str == null) {
			return null;
		}

		StringBuffer buf = null;
		char t[] = str.toCharArray();
		int i = 0;
		int pos = 0;
		int nbr = 0;

		for (i = 0; i < t.length; i++) {
			switch (t[i]) {
				case '"' : // quot
					{
						if (null == buf)
							buf = new StringBuffer(str.length() + 5);
						buf.append(t, pos, nbr);
						buf.append("&quot;");
						pos = i + 1;
						nbr = 0;
						break;
					}
				case '&' : // amp
					{
						if (null == buf)
							buf = new StringBuffer(str.length() + 4);
						buf.append(t, pos, nbr);
						buf.append("&amp;");
						pos = i + 1;
						nbr = 0;
						break;
					}
				case '\'' : // apos
					{
						if (null == buf)
							buf = new StringBuffer(str.length() + 5);
						buf.append(t, pos, nbr);
						buf.append("&apos;");
						pos = i + 1;
						nbr = 0;
						break;
					}
				case '<' : // lt
					{
						if (null == buf)
							buf = new StringBuffer(str.length() + 3);
						buf.append(t, pos, nbr);
						buf.append("&lt;");
						pos = i + 1;
						nbr = 0;
						break;
					}
				case '>' : // gt
					{
						if (null == buf)
							buf = new StringBuffer(str.length() + 3);
						buf.append(t, pos, nbr);
						buf.append("&gt;");
						pos = i + 1;
						nbr = 0;
						break;
					}
				default :
					{
						nbr++;
						break;
					}
			}
		}

		// pos moves past every escaped character, so pos is still 0 only when nothing was escaped.
		// In that case the input string itself is returned and no buffer exists.
		if (pos == 0) {
			return str;
		}
		// Copies the run of ordinary characters after the last escaped one. For "a<b" this appends
		// "b".
		buf.append(t, pos, str.length() - pos);
		return buf.toString();
	}

	/**
	 * Returns the FullClient processing info from the supplied IInfoObject.
	 * 
	 * @param obj
	 * @throws SDKException
	 */
	public static IFullClientProcessingInfo getFullClientProcInfo(IInfoObject obj)
		throws SDKException {
		// Objects of any kind other than "FullClient" must be IContent, or the cast fails.
		IFullClientProcessingInfo FullClientProcInfo;
		if (!"FullClient".equals(obj.getKind())) {
			IContent content = (IContent) obj;
			FullClientProcInfo =
				(IFullClientProcessingInfo) content.getPluginProcessingInterface("FullClient");
		} else {
			FullClientProcInfo = (IFullClientProcessingInfo) obj;
		}
		return FullClientProcInfo;
	}

	/**
	 * Returns the format Option Scheduling
	 * 
	 */
	public static String GetFormatOptionScheduling(IInfoObject iObj) {		
		
		// When SI_FORMAT_INFO is missing, the format is "FullClient".
		IProperties info = iObj.getProcessingInfo().properties();
		Property promptsProperties =
			(Property) info.getProperty(PropertyIDs.SI_FORMAT_INFO);
		String format;
		if (promptsProperties != null) { //SI_FORMAT_INFO exists
			PropertyBag formatOptions = (PropertyBag) promptsProperties.getPropertyBag();
			format = (String) formatOptions.getString(PropertyIDs.SI_FORMAT);								
		}else{ //SI_FORMAT_INFO does not exist
			format = "FullClient";
		}
		return format;
	}	

	/**
	 * Returns the format string for the supplied IInfoObject.
	 * 
	 * @param iObj
	 * @param locale
	 */
	public static String GetFormatStr(IInfoObject iObj, Locale locale) {
		// HTML returns the literal "HTML" without localizing it. Any other format is looked up as
		// "history.format." plus the prog id, such as "history.format.CrystalEnterprise.Pdf". A
		// missing key makes ResourceBundle throw MissingResourceException.
		String formatOptionScheduling = GetFormatOptionScheduling(iObj);
		if (formatOptionScheduling != null) {
			if (formatOptionScheduling.equals("HTML"))
				return "HTML";
		}
		ResourceBundle bundle =
			ResourceBundle.getBundle(RESOURCE_BUNDLE, locale);
		String progId =
			(String) FullClientUtility.getPropertyValue(
				iObj.properties(),
				CePropertyID.SI_PROGID);
		return bundle.getString("history.format." + progId);
	}

	/**	
	 * Returns the prompts(array list of prompts).
	 */
	public static PropertyArrayHelper getListPrompts(IInfoObject iObj)
		throws SDKException {

		// The prompt array's length is read from SI_TOTAL in the SI_FULLCLIENT_PROMPTS bag.
		String paramStr = "";

		IProperties info = iObj.getProcessingInfo().properties();
		Property promptsProperties =
			(Property) info.getProperty(PropertyIDs.SI_FULLCLIENT_PROMPTS);
		PropertyArrayHelper _bag = new PropertyArrayHelper(
				(PropertyBag) promptsProperties.getPropertyBag(),
				PropertyIDs.SI_TOTAL);
			
		return _bag;
	}	
	
	
	/**	
	 * Returns the prompts(with one string for every parameter ).
	 */
	public static String getPrompts(IInfoObject iObj) throws SDKException {

		// Flattens the values of all prompts into one ';'-joined string, so prompt boundaries are
		// not kept. [a, b] and [c] give "a;b;c". A prompt with no values still adds its separator:
		// [] and [c] give ";c".
		String paramStr = "";
		List _values  = null;

		IProperties info = iObj.getProcessingInfo().properties();
		Property promptsProperties =
			(Property) info.getProperty(PropertyIDs.SI_FULLCLIENT_PROMPTS);
		PropertyArrayHelper _bag = new PropertyArrayHelper(
				(PropertyBag) promptsProperties.getPropertyBag(),
				PropertyIDs.SI_TOTAL);
			
		for (int i = 0; i < _bag.size(); i++) {
			if (i > 0) {
				paramStr += ';';
			}                    
			IProperties promptsBag = (IProperties) _bag.get(i);
			IProperty param = promptsBag.getProperty(PropertyIDs.SI_NAME);
			
			// Read the values property bag
			Property propvalues = (Property) promptsBag.getProperty(PropertyIDs.SI_VALUES);
			_values = new PropertyArrayHelper(propvalues.getPropertyBag(),	
												PropertyIDs.SI_TOTAL);
			

			ListIterator j = _values.listIterator();			
			while (j.hasNext()) {
				if (j.hasPrevious()) {
					paramStr += ';';
				}
				paramStr += j.next().toString();
			}						
		}
		return paramStr;
	}

	/**
	 * Returns the prompts for each parameter.
	 * 
	 * @param iObj
	 * @param locale
	 */
	public static String GetParametersStr(IInfoObject iObj, Locale locale)
		throws SDKException {

		// For "FullClient" objects this produces the same ';' layout as getPrompts, built from the
		// processing interface. It returns "" when SI_FULLCLIENT_PROMPTS is absent.
		String paramStr = "";
		IFullClientPrompt prompt;
		IFullClientProcessingInfo FullClientProc = getFullClientProcInfo(iObj);

		if (!has_SI_PROMPTS(iObj))
			return paramStr;

		if ("FullClient".equals(iObj.getKind())) {
			List prompts = FullClientProc.getPrompts();
			ListIterator i = prompts.listIterator();
			while (i.hasNext()) {
				if (i.hasPrevious()) {
					paramStr += ';';
				}
				prompt = (IFullClientPrompt) i.next();
				List values = (List) prompt.getValues();
				ListIterator j = values.listIterator();
				while (j.hasNext()) {
					if (j.hasPrevious()) {
						paramStr += ';';
					}
					paramStr += j.next().toString();
				}
			}
		} else {
			paramStr = FullClientUtility.getPrompts(iObj);
		}
		return paramStr;
	}

	/**
	 * Returns whether or not the SI_FULLCLIENT_PROMPTS property is present.
	 * 
	 * @param iObj
	 */
	public static boolean has_SI_PROMPTS(IInfoObject iObj) {
		// Any exception while reading the property counts as absent.
		try {
			IProperty prop =
				(IProperty) iObj.getProcessingInfo().properties().get(
					"SI_FULLCLIENT_PROMPTS");
			return prop != null;
		} catch (Exception e2) {
			return false;
		}
	}	
	
    /**
     * Returns null when the property is missing. This is the lookup GetFormatStr uses.
     */
    protected static Object getPropertyValue(IProperties properties, Object key) {
        Object result = null;

        IProperty prop = properties.getProperty(key);
        if (prop != null) {
            result = prop.getValue();
        }
        return result;
    }
       
	/**
	 * Returns the view mode stored in the "DOCUMENT_DIViewTechno" preference.
	 * 
	 * By default, the return value is "H".
	 * 
	 * @param ident
	 * @param schema
	 * @return The view mode, as indicated by the user's preferences.
	 */
	public static String getFullClientViewModeFromPref(
		CrystalIdentity ident,
		SchemaBean schema) throws SDKException {

		// Returns "H" when the preference is unset.
		String viewMode =
			schema.getOtherPref("DOCUMENT_DIViewTechno", "H");

		return viewMode;
	}

	/**
	 * Get the ReportEngines object from the HTTP session, creating and storing
	 * one if it doesn't exist yet.
	 * 
	 * @param request
	 *            The HTTP request object
	 * @param entSession
	 *            The Enterprise session object
	 * @return The corresponding ReportEngines object
	 * @throws SDKException
	 */
	public static ReportEngines getReportEngines(
		HttpServletRequest request,
		IEnterpriseSession entSession)
		throws SDKException {

		// Kept in the HTTP session under "ReportEngines", so the service is fetched from the
		// enterprise session once per HTTP session.
		ReportEngines reportEngines =
			(ReportEngines) request.getSession().getAttribute("ReportEngines");

		if (null == reportEngines) // If it doesnt exist, create one
		{
			reportEngines =
				(ReportEngines) entSession.getService("ReportEngines");
			request.getSession().setAttribute("ReportEngines", reportEngines);
		}
		return reportEngines;
	}
	
	/**
	 * Return a ReportEngine object for FullClient use.
	 * @param	request			The HTTP request object
	 * @param	reportEngines			The object of ReportEngines
	 * @return	The FullClient ReportEngine with the user's locale set
	 */	
	public static ReportEngine getFCReportEngine(		
		HttpServletRequest request,
		ReportEngines reportEngines )
	{
		ReportEngine engine = reportEngines.getService (ReportEngines.ReportEngineType.FC_REPORT_ENGINE);
		
		//Set the locale.
		Locale loc = UserSettings.getLocale( request );
		// Locale.toString gives the language_COUNTRY form, such as "en_US".
		String locString = loc.toString();
		engine.setLocale( locString );
	    
		return engine;
	}
	/**
	 * Replaces the prompts of a IFullClientProcessingInfo object with prompts
	 * taken from a Prompts object.
	 * @throws SDKException	(see return value)
	 * 			SDK_INVALID_ARG : if <code>srcPrompts</code> is null.
	 */
	public static void populateFullClientPrompts(
	   Prompts srcPrompts,
	   IFullClientProcessingInfo dstWebi ) throws SDKException
	{
		// First empties the destination list by removing index 0 once per original entry. Then
		// each source prompt is added under its name.
		if (srcPrompts == null) {
			throw new SDKException.InvalidArg();
		}
		List dstPrompts = null;
		dstPrompts = dstWebi.getPrompts();
		
		int dstPromptsCount = dstPrompts.size();
		if ( dstPrompts != null ) {
			for (int i = 0; i < dstPromptsCount; i++) {
				dstPrompts.remove(0);
			}
		}
		
		int srcPromptsCount = srcPrompts.getCount();
		for (int i = 0; i < srcPromptsCount; i++) {
			Prompt srcPrompt = (Prompt) srcPrompts.getItem (i);
			String name = srcPrompt.getName();
			IFullClientPrompt dstPrompt = ((IFullClientPrompts)dstPrompts).add (name);
			List dstValues = dstPrompt.getValues();
			dstValues.clear();
			
			String[] srcValues = srcPrompt.getCurrentValues();
			// Current values take priority; previous values are used only when there are no
			// current ones.
			if (srcValues.length == 0) {
				srcValues = srcPrompt.getPreviousValues();	
			}
			for (int srcValuesIndex = 0; srcValuesIndex < srcValues.length; srcValuesIndex++) {
				dstValues.add (srcValues[srcValuesIndex]);
			}
		}		
	}
	
	/**
	 * Populate an Prompts with prompts taken from a IFullClientProcessingInfo object.
	 * The prompts objects will already have the necessary default values/prompt library values
	 * and the prompt objects will require manual population of these values.
	 * @throws SDKException	(see return value)
	 * 			SDK_INVALID_ARG : if <code>srcInfo</code> is null.
	 */
	public static void copyFullClientPromptValues(
	   IFullClientProcessingInfo srcInfo,
	   Prompts destPrompts ) throws SDKException
	{
		// Prompts that destPrompts does not have raise InvalidParameterException. These are logged
		// and skipped, so the remaining prompts are still copied.
		if (srcInfo == null) {
			throw new SDKException.InvalidArg();
		} 
		
		List srcPrompts = srcInfo.getPrompts ();
		int count = srcPrompts.size();
		for (int i = 0; i < count; i++) {
			IFullClientPrompt srcPrompt = (IFullClientPrompt) srcPrompts.get(i);
			Prompt prompt = null;
			try {
				prompt = destPrompts.getItem (srcPrompt.getName());

				List values = srcPrompt.getValues();
				String [] arrayValues = (String[])values.toArray (new String[values.size()]);
				prompt.enterValues( arrayValues );
			} catch (InvalidParameterException e) {
                        System.out.println("prompt missing:" + e);
            }
		}
	}	
}

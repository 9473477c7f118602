/*
 * Loads one schedulable info object named by the "statusObjId" request parameter, turns its
 * schedule state into an ordered list of LabelValuePair rows, stores that list in the request and
 * includes the "historystatus" view to render it. generateViewObjects picks which rows to build
 * from SI_SCHEDULE_STATUS, and each add* helper appends at most one row, with alerts nested as a
 * list inside a single row. Text comes from the ReportResources bundle in the user's locale, and
 * placeholder dates use the user's time zone. Several helpers read "CE_Session" from the session
 * again, so that attribute must hold a CrystalIdentity for the whole request.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.report;

import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.Query;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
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
import com.dranetor.sdk.plugin.desktop.common.IReportPrinterOptions;
import com.dranetor.sdk.plugin.desktop.common.IReportProcessingInfo;
import com.dranetor.sdk.plugin.destination.diskunmanaged.IDiskUnmanagedOptions;
import com.dranetor.sdk.plugin.destination.ftp.IFTPOptions;
import com.dranetor.sdk.plugin.destination.managed.IManagedOptions;
import com.dranetor.sdk.plugin.destination.smtp.ISMTPOptions;
import com.dranetor.sdk.properties.IProperties;
import com.dranetor.sdk.properties.IProperty;

import java.io.IOException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ReportHistoryStatusAction extends IdentityAwareAction
{
	/**
	 * Base name of the bundle; each getBundle call below resolves the locale-specific variant for
	 * the current user.
	 */
	private static final String RESOURCE_BUNDLE = "com.dranetor.ePortfolio.plugin.crystalenterprise.report.ReportResources";
	/**
	 * Tokens recognized as %NAME% in e-mail subjects and file names; each name is also the
	 * property looked up on the object, and a token whose property is absent stays in the text
	 * unchanged.
	 */
	private static final String[] SUPPORTED_PLACEHOLDERS = { 
		"SI_NAME",
		"SI_ID",
		"SI_OWNER",
		"SI_STARTTIME",
		"SI_EMAIL_ADDRESS",
		"SI_USERFULLNAME" };
	/**
	 * Dash-separated fields with no spaces or colons, so a formatted date can sit inside a file
	 * name.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd-HH-mm-ss";

	// mapping of PROGIDs with extensions
	private static final Map EXT_MAP = new HashMap(6, 1);
	static
	{
		EXT_MAP.put("CrystalEnterprise.Report", "rpt"); //$NON-NLS-1$ //$NON-NLS-2$
		EXT_MAP.put("CrystalEnterprise.Excel", "xls"); //$NON-NLS-1$ //$NON-NLS-2$
		EXT_MAP.put("CrystalEnterprise.Pdf", "pdf"); //$NON-NLS-1$ //$NON-NLS-2$
		EXT_MAP.put("CrystalEnterprise.Word", "doc"); //$NON-NLS-1$ //$NON-NLS-2$
		EXT_MAP.put("CrystalEnterprise.Txt", "txt"); //$NON-NLS-1$ //$NON-NLS-2$
		EXT_MAP.put("CrystalEnterprise.Rtf", "rtf"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Properties fetched with the object; the status, recurrence, PROGID, timestamp, file, alert
	 * and SI_COMPONENT values read later all come from this list.
	 */
	private static final String SEL_PROPS = "SI_ID, SI_NAME, SI_PROGID, SI_SCHEDULE_STATUS, SI_RECURRING, SI_STATUSINFO, " //$NON-NLS-1$
		+ "SI_OWNER, "
		+ "SI_CREATION_TIME, SI_NEXTRUNTIME, SI_STARTTIME, SI_FILES, SI_ENDTIME, "
		+ "SI_SCHEDULEINFO, "
		+ "SI_ALERTS, SI_PROCESSINFO.SI_PRINTER_INFO, SI_COMPONENT"; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * A missing parameter throws InvalidArg, and a non-numeric one makes parseInt throw
	 * NumberFormatException. Returns null because the view has already written the response
	 * through include, so Struts does no further forwarding.
	 */
	protected ActionForward autoWrapExceptionPerform(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws IOException, ServletException, SDKException
	{
		final String objIdStr = request.getParameter("statusObjId"); //$NON-NLS-1$
		if (objIdStr == null)
			throw new SDKException.InvalidArg();
		// The session must already hold a CrystalIdentity under this name, or the next call fails.
		CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session"); //$NON-NLS-1$
		ITraversalLogic traversal = TraversalLogic.getInstance();
		IInfoObject object = traversal.getInfoObject(ident.getInfoStore(), Integer.parseInt(objIdStr), SEL_PROPS);
		if (object == null)
			throw new SDKException.InvalidObjectID(Integer.parseInt(objIdStr));

		List viewObjs = generateViewObjects(object, request, ident);
		request.setAttribute("hstatus", viewObjs); //$NON-NLS-1$
		
		// SI_COMPONENT is fetched through SEL_PROPS and cast straight to Boolean for the view.
		Boolean iscomp = (Boolean)object.properties().getProperty(CePropertyID.SI_COMPONENT).getValue();
		request.setAttribute("iscomponent", iscomp);
		
		// Use the report name from the form if given, otherwise the object's title
		ReportHistoryForm reportHistoryForm = (ReportHistoryForm) form;
		// The form must be a ReportHistoryForm; a null report name falls back to the object's
		// title.
		if (reportHistoryForm.getReportName() != null)
			request.setAttribute("objectname", reportHistoryForm.getReportName());
		else
			request.setAttribute("objectname", object.getTitle());
		
		// Passed through unchanged, so it is null when the request has no backURL.
		request.setAttribute("backurl", request.getParameter("backURL"));
		
		// Include rather than forward, which is why this method returns null afterwards.
		request.getRequestDispatcher(mapping.findForward("historystatus").getPath()).include(request, response);
		return null;
	}

	/**
	 * Builds the rows in display order. Status 3, 0 and 1 show run details, and 9 shows schedule
	 * details. Any other status value yields an empty list. Each branch starts with a status row
	 * of type KEY, whose value is itself a bundle key for the view to resolve.
	 */
	protected List generateViewObjects(IInfoObject iObj, HttpServletRequest request, CrystalIdentity ident) throws SDKException
	{
		List result = new LinkedList();

		Integer status = (Integer)getPropertyValue(iObj.properties(), CePropertyID.SI_SCHEDULE_STATUS);
		Boolean isRecurring = (Boolean)getPropertyValue(iObj.properties(), CePropertyID.SI_RECURRING);

		switch (status.intValue())
		{
			case 3: // failed
				result.add(new LabelValuePair("history.status", "history.status.failed", LabelValuePair.KEY)); //$NON-NLS-1$ //$NON-NLS-2$
				addPrinterInfo(result, iObj, request);
				addExternalDestinations(result, iObj, request);
				addCreationTime(result, iObj);
				addStartTime(result, iObj);
				addEndTime(result, iObj);
				addMachineUsedInfo(result, iObj);
				addErrorMsg(result, iObj, request);
				break;

			case 0: // running
				result.add(new LabelValuePair("history.status", "history.status.running", LabelValuePair.KEY)); //$NON-NLS-1$ //$NON-NLS-2$
				addPrinterInfo(result, iObj, request);
				addExternalDestinations(result, iObj, request);
				addCreationTime(result, iObj);
				addStartTime(result, iObj);
				addMachineUsedInfo(result, iObj);

				break;

			case 1: // success
				result.add(new LabelValuePair("history.status", "history.status.success", LabelValuePair.KEY)); //$NON-NLS-1$ //$NON-NLS-2$
				addPrinterInfo(result, iObj, request);
				addExternalDestinations(result, iObj, request);
				addCreationTime(result, iObj);
				addStartTime(result, iObj);
				addEndTime(result, iObj);
				addMachineUsedInfo(result, iObj);
				addAlerts(result, iObj, request);

				break;

			case 9: // pending
				// A pending object is reported as recurring only when SI_RECURRING is present and
				// true; null counts as plain pending.
				if (isRecurring != null && isRecurring.booleanValue() == true)
				{
					result.add(new LabelValuePair("history.status", "history.status.recurring", LabelValuePair.KEY)); //$NON-NLS-1$ //$NON-NLS-2$
				}
				else
				{
					result.add(new LabelValuePair("history.status", "history.status.pending", LabelValuePair.KEY)); //$NON-NLS-1$ //$NON-NLS-2$
				}

				addPrinterInfo(result, iObj, request);
				addExternalDestinations(result, iObj, request);
				// Only pending objects get a recurrence row. addRecurrence may also set
				// calendar-template attributes on the request.
				addRecurrence(result, iObj, request, ident);
				addCreationTime(result, iObj);
				addNextRunTime(result, iObj);
				addEventsInfo(result, iObj);
				addServerGroupInfo(result, iObj);

				break;

			default:
		}

		return result;
	}

	/**
	 * Appends exactly one printer row with one of three texts: notPrinted when printing is
	 * disabled, defaultPrinter when enabled with no name, or customPrinter with the name filled
	 * into the pattern. The object must implement IReportProcessingInfo for the cast to work.
	 */
	protected void addPrinterInfo(List result, IInfoObject iObj, HttpServletRequest request) throws SDKException
	{
		ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE, UserSettings.getLocale(request));

		IReportProcessingInfo reportInfo = (IReportProcessingInfo)iObj;
		IReportPrinterOptions prtOpts = reportInfo.getReportPrinterOptions();
		String printerInfo = ""; //$NON-NLS-1$
		if (prtOpts.isEnabled())
		{
			String printerName = prtOpts.getPrinterName();
			if ((printerName != null) && (printerName.length() > 0))
			{
				// format here resolves to the static MessageFormat.format(pattern, args), so the
				// empty pattern of this instance plays no part.
				MessageFormat message = new MessageFormat(""); //$NON-NLS-1$
				String pattern = bundle.getString("history.status.customPrinter"); //$NON-NLS-1$
				printerInfo = message.format(pattern, printerName);
			}
			else
			{
				printerInfo = bundle.getString("history.status.defaultPrinter"); //$NON-NLS-1$
			}
		}
		else
		{
			printerInfo = bundle.getString("history.status.notPrinted"); //$NON-NLS-1$
		}

		result.add(new LabelValuePair("history.status.printer", printerInfo)); //$NON-NLS-1$
	}

	/**
	 * Always appends exactly one externaldest row. A null or empty destination name gives nodest,
	 * and a name with no matching plugin gives unknownDest. Otherwise the destination's settings
	 * are copied into the plugin so its schedule options reflect this object. Non-empty options
	 * are described in detail, and empty options fall back to a default text per known plugin
	 * name.
	 */
	protected void addExternalDestinations(List result, IInfoObject iObj, HttpServletRequest request) throws SDKException
	{
		String destInfo = ""; //$NON-NLS-1$
		ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE, UserSettings.getLocale(request));

		IDestination dest = iObj.getSchedulingInfo().getDestination();
		String destPluginName = dest.getName();
		if ((destPluginName != null) && (destPluginName.length() > 0))
		{
			IDestinationPlugin destPlugin = getDestPlugin(dest.getName(), request);
			if (destPlugin == null)
			{
				destInfo = bundle.getString("history.status.unknownDest"); //$NON-NLS-1$
			}
			else
			{
				// Must happen before getScheduleOptions, which otherwise would not carry this
				// object's settings.
				dest.copyToPlugin(destPlugin);
				Object destOptions = destPlugin.getScheduleOptions();

				// if there are no options, then use default messages for some pre-defined destination
				// plug-ins
				if ((destOptions != null) && (((IProperties)(dest.properties().getProperty(CePropertyID.SI_DEST_SCHEDULEOPTIONS).getValue())).size() != 0))
				{
					destInfo = getDestInfoString(destOptions, iObj, bundle, request);
				}
				else if ("CrystalEnterprise.Smtp".equals(dest.getName())) //$NON-NLS-1$
				{
					destInfo = bundle.getString("history.status.defaultSmtp"); //$NON-NLS-1$
				}
				else if ("CrystalEnterprise.Ftp".equals(dest.getName())) //$NON-NLS-1$
				{
					destInfo = bundle.getString("history.status.defaultFtp"); //$NON-NLS-1$
				}
				else if ("CrystalEnterprise.DiskUnmanaged".equals(dest.getName())) //$NON-NLS-1$
				{
					destInfo = bundle.getString("history.status.defaultUdisk"); //$NON-NLS-1$
				}
				else if ("CrystalEnterprise.Managed".equals(dest.getName())) //$NON-NLS-1$
				{
					destInfo = bundle.getString("history.status.inbox"); //$NON-NLS-1$
				}
				else
				{
					destInfo = bundle.getString("history.status.unknownDest"); //$NON-NLS-1$
				}
			}

			result.add(new LabelValuePair("history.status.externaldest", destInfo)); //$NON-NLS-1$

		}
		else
		{
			destInfo = bundle.getString("history.status.nodest"); //$NON-NLS-1$
			result.add(new LabelValuePair("history.status.externaldest", destInfo)); //$NON-NLS-1$
		}

	}

	/**
	 * Queries CI_SYSTEMOBJECTS for an object under parent id 29 whose SI_NAME equals the plugin
	 * name, and returns the first match or null when nothing matches.
	 */
	protected IDestinationPlugin getDestPlugin(String pluginName, HttpServletRequest request) throws SDKException
	{
		CrystalIdentity ident = (CrystalIdentity)request.getSession().getAttribute("CE_Session"); //$NON-NLS-1$
		ITraversalLogic traverse = TraversalLogic.getInstance();

		Query query = new Query(
			"SI_PROGID , SI_DEST_SCHEDULEOPTIONS", //$NON-NLS-1$
			"CI_SYSTEMOBJECTS", //$NON-NLS-1$
			new StringBuffer().append("SI_PARENTID = 29 and SI_NAME = '").append(pluginName).append("'").toString(), //$NON-NLS-1$ //$NON-NLS-2$
			""); //$NON-NLS-1$

		IInfoObjects iObjs = traverse.getInfoObjects(ident.getInfoStore(), query);

		if (iObjs.size() > 0)
			return (IDestinationPlugin)iObjs.get(0);
		else
			return null;
	}

	/**
	 * Picks a pattern and arguments by options type. SMTP gets to, optional cc and subject. FTP
	 * gets file, path and server. Unmanaged disk gets file and path. Managed gives nodest or inbox
	 * without formatting. Any exception, for example get(0) on an empty file list, yields
	 * unknownDest with args cleared so no formatting is attempted.
	 */
	protected String getDestInfoString(Object destOptions, IInfoObject iObj, ResourceBundle bundle, HttpServletRequest request)
	{

		String destInfo = null;
		String patternStr = null;
		MessageFormat message = new MessageFormat(""); //$NON-NLS-1$
		Object[] args = null;

		try
		{
			if (destOptions instanceof ISMTPOptions)
			{
				ISMTPOptions smtpOptions = (ISMTPOptions)destOptions;
				String subject = smtpOptions.getSubject();

				// The subject gets its %NAME% tokens first and then %EXT%; the same order is used
				// for file names below.
				subject = fillFilenamePlaceHolders(subject, iObj, request);
				subject = fillFileExtPlaceHolder(subject, iObj);

				// With cc addresses the smtp.cc pattern takes three arguments; otherwise the smtp
				// pattern takes to and subject only.
				if (smtpOptions.getCCAddresses().size() > 0)
				{
					patternStr = bundle.getString("history.status.smtp.cc"); //$NON-NLS-1$
					args = new Object[] { smtpOptions.getToAddresses(), smtpOptions.getCCAddresses(), subject };
				}
				else
				{
					patternStr = bundle.getString("history.status.smtp"); //$NON-NLS-1$
					args = new Object[] { smtpOptions.getToAddresses(), subject };
				}
			}
			else if (destOptions instanceof IFTPOptions)
			{
				IFTPOptions ftpOptions = (IFTPOptions)destOptions;
				patternStr = bundle.getString("history.status.ftp"); //$NON-NLS-1$

				List fileList = ftpOptions.getDestinationFiles();
				// Only the first destination file is described.
				String fullPath = (String)fileList.get(0);

				String[] fileInfo = splitPathFilename(fullPath);

				// When the path ends in a separator the file name is empty, so the name of the
				// object's first output file is used if it has one.
				if (fileInfo[1].length() == 0 && ((List)iObj.getFiles()).size() > 0)
				{
					IFile file = (IFile)((List)iObj.getFiles()).get(0);
					fileInfo[1] = file.getName();
				}

				// placeholders are only filled once the schedule is no longer pending
				if (iObj.getSchedulingInfo().getStatus() != 9)
				{
					// Runs only when status is not 9, so a pending schedule shows its raw tokens
					// because no run values exist yet.
					fileInfo[1] = fillFilenamePlaceHolders(fileInfo[1], iObj, request);
					fileInfo[1] = fillFileExtPlaceHolder(fileInfo[1], iObj);
				}

				// Order must match the pattern: {0} file name, {1} path, {2} server.
				args = new Object[3];

				args[0] = fileInfo[1]; // filename
				args[1] = fileInfo[0]; // path name
				args[2] = ftpOptions.getServerName(); // ftp server name
			}
			else if (destOptions instanceof IDiskUnmanagedOptions)
			{
				IDiskUnmanagedOptions udiskOptions = (IDiskUnmanagedOptions)destOptions;
				patternStr = bundle.getString("history.status.udisk"); //$NON-NLS-1$

				List fileList = udiskOptions.getDestinationFiles();
				String fullPath = (String)fileList.get(0);

				String[] fileInfo = splitPathFilename(fullPath);

				if (fileInfo[1].length() == 0 && ((List)iObj.getFiles()).size() > 0)
				{
					IFile file = (IFile)((List)iObj.getFiles()).get(0);
					fileInfo[1] = file.getName();
				}

				// Same rule as FTP: tokens are filled only when the status is not 9.
				if (iObj.getSchedulingInfo().getStatus() != 9)
				{
					fileInfo[1] = fillFilenamePlaceHolders(fileInfo[1], iObj, request);
					fileInfo[1] = fillFileExtPlaceHolder(fileInfo[1], iObj);
				}

				args = new Object[2];

				args[0] = fileInfo[1]; // filename
				args[1] = fileInfo[0]; // path name

			}
			else if (destOptions instanceof IManagedOptions)
			{
				IManagedOptions managedOpts = (IManagedOptions)destOptions;
				// Both flags together report nodest; any other combination reports the inbox.
				if (managedOpts.isInstanceAsParent() && managedOpts.isCreateNewObject())
				{
					destInfo = bundle.getString("history.status.nodest"); //$NON-NLS-1$
				}
				else
				{
					destInfo = bundle.getString("history.status.inbox"); //$NON-NLS-1$
				}

			}
			else
			{
				destInfo = bundle.getString("history.status.unknownDest"); //$NON-NLS-1$
			}
		}
		catch (Exception e)
		{
			destInfo = bundle.getString("history.status.unknownDest"); //$NON-NLS-1$
			args = null;
		}

		// args is null for the managed, unknown and exception cases, whose destInfo is already
		// final text.
		if (args != null)
			destInfo = message.format(patternStr, args);

		return destInfo;

	}

	/**
	 * Splits at the later of the last '/' and '\' and returns {path, name}. "out/rep/a.pdf" gives
	 * {"out/rep", "a.pdf"}, "a.pdf" gives {"", "a.pdf"}, and "dir/" gives {"dir", ""}, which
	 * triggers the fallback name in getDestInfoString.
	 */
	protected String[] splitPathFilename(String fullPath)
	{
		String filename = ""; //$NON-NLS-1$
		String path = ""; //$NON-NLS-1$

		// the path may use either separator
		int splitIndex = Math.max(fullPath.lastIndexOf("/"), fullPath.lastIndexOf("\\")); //$NON-NLS-1$ //$NON-NLS-2$

		if (splitIndex == -1)
			filename = fullPath;
		else
		{
			filename = fullPath.substring(splitIndex + 1);
			path = fullPath.substring(0, splitIndex);
		}

		return new String[] { path, filename };
	}

	/**
	 * Fills each %NAME% token found in the input with the object's property of that name, for
	 * example "%SI_NAME%_%SI_ID%" with name Sales and id 42 becomes "Sales_42". Presence is tested
	 * on the original input, while replacement is applied to the running result.
	 */
	protected String fillFilenamePlaceHolders(String filename, IInfoObject iObj, HttpServletRequest request)
	{
		CrystalIdentity ident = (CrystalIdentity)request.getSession().getAttribute("CE_Session"); //$NON-NLS-1$
		String result = filename;
		for (int i = 0; i < SUPPORTED_PLACEHOLDERS.length; i++)
		{
			String pattern = new StringBuffer().append("%").append(SUPPORTED_PLACEHOLDERS[i]).append("%").toString(); //$NON-NLS-1$ //$NON-NLS-2$
			if (filename.indexOf(pattern) != -1)
			{
				IProperty prop = iObj.properties().getProperty(SUPPORTED_PLACEHOLDERS[i]);
				if (prop != null)
				{
					Object value = prop.getValue();

					String valueStr = ""; //$NON-NLS-1$
					if (value instanceof Date)
					{
						// A new formatter per value, set to the user's time zone, so dates match
						// what the user sees elsewhere.
						SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
						sdf.setTimeZone(UserSettings.getTimeZone(request, ident));
						valueStr = sdf.format((Date)value);
					}
					else
					{
						// Non-date values use toString, so numbers such as SI_ID appear in plain
						// decimal form.
						valueStr = value.toString();
					}

					result = StringUtils.replace(result, pattern, valueStr);
				}
			}
		}

		return result;
	}

	// Replaces "%EXT%" in the filename with the extension mapped from the object's PROGID.
	protected String fillFileExtPlaceHolder(String filename, IInfoObject iObj)
	{

		// Input without %EXT% is returned untouched, so the PROGID is not read.
		if (filename.indexOf("%EXT%") == -1) //$NON-NLS-1$
			return filename;

		String progId = (String)iObj.properties().getProperty(CePropertyID.SI_PROGID).getValue();
		// With a known PROGID, "out.%EXT%" on a Pdf becomes "out.pdf". With an unknown one it
		// becomes "out", and a bare %EXT% without a leading dot stays in place.
		String extension = (String)EXT_MAP.get(progId);
		if (extension != null)
		{
			return StringUtils.replace(filename, "%EXT%", extension); //$NON-NLS-1$
		}
		else
		{
			// if extension for the report cannot be determined, replace ".%EXT%" with ""
			return StringUtils.replace(filename, ".%EXT%", ""); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Fixed-text types set message directly. Types with parameters set pattern and args, which are
	 * formatted after the switch. A row is added only when the final message is non-empty, so
	 * unknown types and calendar schedules with no run days add nothing.
	 */
	protected void addRecurrence(List result, IInfoObject iObj, HttpServletRequest request, CrystalIdentity ident)
	{

		ISchedulingInfo sinfo = iObj.getSchedulingInfo();
		ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE, UserSettings.getLocale(request, ident));

		String message = ""; //$NON-NLS-1$
		String pattern = ""; //$NON-NLS-1$
		MessageFormat format = new MessageFormat(""); //$NON-NLS-1$
		Object[] args = null;

		switch (sinfo.getType())
		{
			case 0:
				message = bundle.getString("history.status.once"); //$NON-NLS-1$
				break;
			case 5:
				int nThDay = sinfo.getIntervalNthDay();
				pattern = bundle.getString("history.status.dayOfMonth"); //$NON-NLS-1$
				args = new Object[] { new Integer(nThDay) };
				break;
			case 3:
				message = bundle.getString("history.status.eachWeek"); //$NON-NLS-1$
				break;
			case 1:
				int minutes = sinfo.getIntervalMinutes();
				int hours = sinfo.getIntervalHours();
				int days = 0;
				// Strictly greater than 24: 50 hours becomes 2 days and 2 hours, while exactly 24
				// stays as 0 days and 24 hours. Integer division already floors, so Math.floor
				// changes nothing.
				if (hours > 24)
				{
					// convert it to day and hour
					days = (int)Math.floor(hours / 24);
					hours = hours % 24;
				}

				pattern = bundle.getString("history.status.every"); //$NON-NLS-1$
				args = new Object[] { new Integer(days), new Integer(hours), new Integer(minutes) };
				break;

			case 2:
				// days is the variable declared in case 1; all cases of a switch share one scope,
				// so assigning it here is legal.
				days = sinfo.getIntervalDays();

				pattern = bundle.getString("history.status.eachDay"); //$NON-NLS-1$
				args = new Object[] { new Integer(days) };
				break;

			case 4:
				int months = sinfo.getIntervalMonths();
				pattern = bundle.getString("history.status.months"); //$NON-NLS-1$
				args = new Object[] { new Integer(months) };
				break;
			case 7:
				message = bundle.getString("history.status.lastOfMonth"); //$NON-NLS-1$
				break;
			case 6:
				message = bundle.getString("history.status.1MonOfMonth"); //$NON-NLS-1$
				break;

			case 8:
				ICalendarRunDays runDays = sinfo.getCalendarRunDays();

				if (runDays.size() > 0)
				{
					// Zero run days leaves message empty, so no recurrence row is added.
					message = getCalScheduleString(runDays, bundle, request);
				}

				break;

			case 9:
				// Set before the lookup, so the view is told to show a template even when the
				// lookup fails or finds nothing.
				request.setAttribute("showCalendarTemplate", new Boolean(true)); //$NON-NLS-1$
				int template = sinfo.getCalendarTemplate();

				String calendarName = ""; //$NON-NLS-1$

				ITraversalLogic traversal = TraversalLogic.getInstance();
				try
				{
					// The schedule's calendar template id is used as the SI_ID of the system
					// object to fetch.
					Query qry = new Query("SI_NAME, SI_DESCRIPTION, SI_TEMPLATE_DAYS", "CI_SYSTEMOBJECTS", "SI_ID = " + template, null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					IInfoObjects calendar = traversal.getInfoObjects(ident.getInfoStore(), qry);

					if (calendar.size() > 0)
					{
						IInfoObject calendarTemplate = (IInfoObject)calendar.get(0);
						calendarName = calendarTemplate.getTitle();
						request.setAttribute("calendarTemplate", calendarTemplate); //$NON-NLS-1$
					}
				}
				catch (SDKException sdk)
				{
					// do nothing;
				}

				// Reached even after a failed or empty lookup, giving an empty calendar name in
				// {0}.
				pattern = bundle.getString("history.status.calendar"); //$NON-NLS-1$
				args = new Object[] { calendarName };

				break;

			default:

		}

		if (args != null)
		{
			message = format.format(pattern, args);
		}

		// Types whose message was never set leave it as "", which this check skips.
		if (message != null && message.length() > 0)
			result.add(new LabelValuePair("history.status.recurrenceType", message)); //$NON-NLS-1$					

	}

	/**
	 * The first run day decides the layout. A week number of zero or less lists every run day's
	 * weekday name after the weekly text. Otherwise the nthDayOfXWeek pattern gets the first day's
	 * weekday and week number. Weekday names come from setting a calendar's DAY_OF_WEEK, so
	 * getDayOfWeek must use Calendar's numbering.
	 */
	protected String getCalScheduleString(ICalendarRunDays runDays, ResourceBundle bundle, HttpServletRequest request)
	{
		String message = ""; //$NON-NLS-1$

		GregorianCalendar calendar = new GregorianCalendar();
		ICalendarDay day = (ICalendarDay)runDays.get(0);

		// "EEEE" gives the full weekday name in the user's locale.
		SimpleDateFormat sdf = new SimpleDateFormat("EEEE", UserSettings.getLocale(request)); //$NON-NLS-1$
		Object[] args = null;

		// display if it is a weekly schedule or an nth day of month schedule
		if (day.getWeekNumber() <= 0)
		{
			// no week number, so list the days of the week
			message = bundle.getString("history.status.weekly"); //$NON-NLS-1$

			for (int i = 0; i < runDays.size(); i++)
			{
				day = (ICalendarDay)runDays.get(i);

				calendar.set(Calendar.DAY_OF_WEEK, day.getDayOfWeek());
				Date date = calendar.getTime();

				// Runs of Monday and Wednesday in an English locale append "Monday , Wednesday" to
				// the weekly text.
				if (i > 0)
					message = new StringBuffer().append(message).append(" , ").toString(); //$NON-NLS-1$

				message = new StringBuffer().append(message).append(sdf.format(date)).toString();

			}

			return message;
		}

		// other wise use the nth day of month information
		message = bundle.getString("history.status.nthDayOfXWeek"); //$NON-NLS-1$

		// we only use the first value
		calendar.set(Calendar.DAY_OF_WEEK, day.getDayOfWeek());
		Date date = calendar.getTime();

		// {0} is the localized weekday name and {1} the week number from the first run day only.
		args = new Object[2];
		args[0] = sdf.format(date);
		args[1] = new Integer(day.getWeekNumber());

		MessageFormat format = new MessageFormat(""); //$NON-NLS-1$
		message = format.format(message, args);

		return message;

	}
	
	/**
	 * Adds a DATE row so the view formats it; the row is skipped when the property is absent.
	 */
	protected void addCreationTime(List result, IInfoObject iObj)
	{
		IProperty prop = iObj.properties().getProperty(CePropertyID.SI_CREATION_TIME);
		if (prop != null)
		{
			Date createTime = (Date)prop.getValue();
			result.add(new LabelValuePair("history.status.creationtime", createTime, LabelValuePair.DATE)); //$NON-NLS-1$ 
		}

	}

	/**
	 * Same DATE-row pattern as creation time, using SI_NEXTRUNTIME.
	 */
	protected void addNextRunTime(List result, IInfoObject iObj)
	{
		IProperty prop = iObj.properties().getProperty(CePropertyID.SI_NEXTRUNTIME);
		if (prop != null)
		{
			Date nextRunTime = (Date)prop.getValue();
			result.add(new LabelValuePair("history.status.nextRunTime", nextRunTime, LabelValuePair.DATE)); //$NON-NLS-1$ 
		}

	}

	/**
	 * Adds a label-only row, with no value, when the schedule has at least one dependency event.
	 */
	protected void addEventsInfo(List result, IInfoObject iObj)
	{
		IEvents events = iObj.getSchedulingInfo().getDependencies();
		if (events != null && events.size() > 0)
		{
			result.add(new LabelValuePair("history.status.events", "", LabelValuePair.LABEL_ONLY)); //$NON-NLS-1$ //$NON-NLS-2$ 
		}
	}

	/**
	 * Choice 1 gives the preferred-group row and 2 the required-group row; any other value adds
	 * nothing.
	 */
	protected void addServerGroupInfo(List result, IInfoObject iObj)
	{
		int choice = iObj.getSchedulingInfo().getServerGroupChoice();
		String msgKey = ""; //$NON-NLS-1$

		switch (choice)
		{
			case 1 : // preferred
				msgKey = "history.status.prefGroup"; //$NON-NLS-1$
				break;
			case 2 : // required
				msgKey = "history.status.reqGroup"; //$NON-NLS-1$
				break;
			default:
				return;
		}

		result.add(new LabelValuePair(msgKey, "", LabelValuePair.LABEL_ONLY)); //$NON-NLS-1$

	}

	/**
	 * Same DATE-row pattern, using SI_STARTTIME.
	 */
	protected void addStartTime(List result, IInfoObject iObj)
	{
		IProperty prop = iObj.properties().getProperty(CePropertyID.SI_STARTTIME);
		if (prop != null)
		{
			Date startTime = (Date)prop.getValue();
			result.add(new LabelValuePair("history.status.starttime", startTime, LabelValuePair.DATE)); //$NON-NLS-1$ 
		}

	}

	/**
	 * Same DATE-row pattern, using SI_ENDTIME.
	 */
	protected void addEndTime(List result, IInfoObject iObj)
	{
		IProperty prop = iObj.properties().getProperty(CePropertyID.SI_ENDTIME);
		if (prop != null)
		{
			Date endTime = (Date)prop.getValue();
			result.add(new LabelValuePair("history.status.endtime", endTime, LabelValuePair.DATE)); //$NON-NLS-1$ 
		}

	}

	/**
	 * Read from the scheduling info's properties rather than the object's own; the value goes in
	 * as a STRING row.
	 */
	protected void addMachineUsedInfo(List result, IInfoObject iObj)
	{
		IProperty prop = iObj.getSchedulingInfo().properties().getProperty(CePropertyID.SI_MACHINE_USED);
		if (prop != null)
		{
			result.add(new LabelValuePair("history.status.serverused", prop.getValue())); //$NON-NLS-1$ 
		}

	}

	/**
	 * Adds nothing when the alert bag is absent or its count is null or not positive. Alert i is
	 * stored under key SI_ALERT0 + i for i from 1 to the count. The inner list starts with a
	 * header row of resolved text rather than keys, so 2 alerts give 3 inner rows inside one LIST
	 * row.
	 */
	protected void addAlerts(List result, IInfoObject iObj, HttpServletRequest request) throws SDKException
	{
		ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE, UserSettings.getLocale(request));

		IProperty alertsProp = iObj.properties().getProperty(CePropertyID.SI_ALERTS);
		if (alertsProp == null)
			return;

		IProperties alertsBag = (IProperties)alertsProp.getValue();

		Integer numAlerts = (Integer)alertsBag.getProperty(CePropertyID.SI_NUM_ALERTS).getValue();
		if (numAlerts == null || numAlerts.intValue() <= 0)
			return;

		List list = new LinkedList();

		// add the headers;
		list.add(new LabelValuePair(bundle.getString("history.status.alertName"), bundle.getString("history.status.alertMessage"))); //$NON-NLS-1$ //$NON-NLS-2$

		for (int i = 1; i <= numAlerts.intValue(); i++)
		{
			IProperties alert = (IProperties)alertsBag.getProperty(new Integer(CePropertyID.SI_ALERT0.intValue() + i)).getValue();

			String name = (String)alert.getProperty(CePropertyID.SI_ALERT_NAME).getValue();
			String msg = (String)alert.getProperty(CePropertyID.SI_ALERT_MESSAGE).getValue();

			list.add(new LabelValuePair(name, msg));
		}

		LabelValuePair container = new LabelValuePair("history.status.alerts", list, LabelValuePair.LIST); //$NON-NLS-1$
		result.add(container);

	}

	/**
	 * Always adds one error row, with an empty value when the scheduling info has no message for
	 * the user's locale.
	 */
	protected void addErrorMsg(List result, IInfoObject iObj, HttpServletRequest request)
	{
		String errMsg = iObj.getSchedulingInfo().getErrorMessage(UserSettings.getLocale(request));
		if (errMsg != null)
			result.add(new LabelValuePair("history.status.errMsg", errMsg)); //$NON-NLS-1$ 
		else
			result.add(new LabelValuePair("history.status.errMsg", "")); //$NON-NLS-1$ 
	}

	/**
	 * Returns null when the property is absent, which callers must handle before unboxing.
	 */
	protected Object getPropertyValue(IProperties properties, Object key)
	{
		Object result = null;
		IProperty prop = properties.getProperty(key);
		if (prop != null)
			result = prop.getValue();

		return result;
	}

	/**
	 * One display row: a label, usually a bundle key except for alert rows, and a value whose type
	 * code tells the view how to render it. The get*Type methods expose the constants as bean
	 * properties, so code that only calls getters can compare against them.
	 */
	public static class LabelValuePair
	{
		public static final int KEY = 0;
		public static final int STRING = 1;
		public static final int DATE = 2;
		public static final int NUM = 3;
		public static final int LABEL_ONLY = 4;
		public static final int LIST = 5;

		public int getKeyType(){ return KEY; }
		public int getStringType(){ return STRING; }
		public int getDateType(){ return DATE; }
		public int getNumType(){ return NUM; }
		public int getLabelOnlyType(){ return LABEL_ONLY; }
		public int getListType(){ return LIST; }

		/**
		 * Creates an empty STRING row with a null label and value.
		 */
		public LabelValuePair()
		{
			this(null, null);
		}

		public LabelValuePair(Object labelKey, Object value)
		{
			this(labelKey, value, STRING);
		}

		/**
		 * A row becomes a container either by LIST type or by holding any List value, even one
		 * declared STRING.
		 */
		public LabelValuePair(Object labelKey, Object value, int valueType)
		{
			m_labelKey = labelKey;
			m_value = value;
			m_valueType = valueType;
			if ((valueType == LIST) || (value instanceof List))
				m_isContainer = true;
		}

		private Object m_labelKey = null; // Key to the label in the resource bundle
		/**
		 * The value may be an object or list object. For list, it will be a multi-column display.
		 */
		private Object m_value = null;
		/**
		 * Set only by the three-argument constructor and never changed afterwards.
		 */
		private boolean m_isContainer = false;
		private int m_valueType = STRING;

		public Object getLabelKey()
		{
			return m_labelKey;
		}

		public Object getValue()
		{
			return m_value;
		}

		public boolean isContainer()
		{
			return m_isContainer;
		}

		public int getValueType()
		{
			return m_valueType;
		}
	}

}

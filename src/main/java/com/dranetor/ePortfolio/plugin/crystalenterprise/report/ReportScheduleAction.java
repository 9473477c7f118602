/*
 * Prepares and renders the report scheduling page by loading one report object's schedule,
 * processing, format and printer settings into a ReportScheduleForm and choosing which tab
 * sections to show or expand. An initial request carries objId: autoWrapExceptionPerform then
 * calls initializeForm, which clears the form, finds the object either in a session component list
 * or through an info store query, and fills the form through base-class helpers and getFilters,
 * getFormat and getPrinter. Later posts carry no objId and rely on what the form already holds;
 * they only toggle one section and refresh the data for the expanded destination and logon
 * sections. State is shared through the form and through session attributes such as componentlist
 * plus a package id, rptsource, CE_Session and schema. The response is always written by an
 * include or a no-access page, except on the logon and get forwards.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.report;

import com.dranetor.client.logic.AdministrationLogic;
import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.LanguageUtils;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.ePortfolio.framework.schedule.BasicScheduleAction;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.ISchedulingInfo;
import com.dranetor.sdk.plugin.desktop.common.IExcelDataOnlyFormat;
import com.dranetor.sdk.plugin.desktop.common.IExcelFormat;
import com.dranetor.sdk.plugin.desktop.common.IPDFFormat;
import com.dranetor.sdk.plugin.desktop.common.IPageFormat;
import com.dranetor.sdk.plugin.desktop.common.IReportFormatOptions;
import com.dranetor.sdk.plugin.desktop.common.IReportLogon;
import com.dranetor.sdk.plugin.desktop.common.IReportPrinterOptions;
import com.dranetor.sdk.plugin.desktop.common.IReportProcessingInfo;
import com.dranetor.sdk.plugin.desktop.common.IRichTextFormat;
import com.dranetor.sdk.plugin.desktop.common.IRichTextFormatEditable;
import com.dranetor.sdk.plugin.desktop.common.ITextFormatCharacterSeparated;
import com.dranetor.sdk.plugin.desktop.common.ITextFormatPaginated;
import com.dranetor.sdk.plugin.desktop.common.ITextFormatPlain;
import com.dranetor.sdk.plugin.desktop.common.ITextFormatSeparated;
import com.dranetor.sdk.plugin.desktop.common.IWordFormat;
import com.dranetor.sdk.properties.IProperty;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This class handles requests for scheduling a report.
 */
public class ReportScheduleAction extends BasicScheduleAction {

	/**
	 * Each tab key serves two roles: a request attribute name holding that tab's Boolean show
	 * flag, and a value of the form's next-tab field naming the section to toggle. RUNTIME, FORMAT
	 * and EVENTS are used here only as toggle keys.
	 */
	protected static final String RUNTIME = "runtime";
	protected static final String DBLOGON = "dblogon";
	protected static final String PARAMETERS = "parameters";
	protected static final String FILTERS = "filters";
	protected static final String DESTINATION = "destination";
	protected static final String FORMAT = "format";
	protected static final String PRINTER = "printer";
	protected static final String SERVERGROUPS = "servergroups";
	protected static final String LANGUAGES = "languages";
	protected static final String EVENTS = "events";


	/**
	 * Main action
	 */
	protected ActionForward autoWrapExceptionPerform( ActionMapping mapping, ActionForm form,
									HttpServletRequest request, HttpServletResponse response)
				     throws IOException, ServletException, SDKException {

		// The cast needs the mapping to supply a ReportScheduleForm; on non-initial requests the
		// id, logons and expanded flags read below must still be what an earlier initializeForm
		// put there.
		ReportScheduleForm schedForm = (ReportScheduleForm)form;
		// determine whether objID was passed in request
		// if so this is an initial request for this object
		// copy properties from object into form.
		// If objID was not passed, it's not an initial request
		// (objID is not passed for non-initial requests)
		// this request is a request to update a property, such as adding
		// a destination folder.
		boolean bIsInitialRequest = request.getParameter("objId") != null;

		// A null identity is handled right here: an initial request goes to the logon form, while
		// a follow-up post gets an inline error page, because it has no objId to restart from.
		CrystalIdentity ident = getCrystalIdentity(request, bIsInitialRequest);
		if (ident == null)
		{
			if (bIsInitialRequest)
				return forwardToLogonForm(mapping, request);
			else
			{
				// The error text is looked up in the report resources for the request locale; the
				// error page is included rather than forwarded, and null is returned so Struts
				// performs no further forward.
				ResourceBundle rbResources = ResourceBundle.getBundle("com.dranetor.ePortfolio.plugin.crystalenterprise.report.ReportResources", UserSettings.getLocale(request,null));
				request.setAttribute("errtype", "Exception");
				request.setAttribute("errnum", new Integer(0));
				request.setAttribute("errmsg", rbResources.getString("schedule.error.logon"));
				request.getRequestDispatcher(mapping.findForward("error").getPath()).include(request, response);
				return null;
			}
		}

		// check whether scheduling is enabled
		IProperty property = ident.getSession().getSystemInfoProperties().getProperty("SI_ENABLE_SCHEDULE");
		// Scheduling goes ahead only when the system property exists and holds true; a missing
		// property or false leads to the no-access page. The value is cast to Boolean.
		if ((null != property) && ((Boolean)property.getValue()).booleanValue())
		{
			if (bIsInitialRequest)
			{
				// initializeForm clears the form and reloads it from the object named by objId, so
				// every initial request drops any edits held from an earlier object.
				initializeForm (schedForm, request, ident);
				// non-component objects are handled by the "get" forward
				if (!schedForm.isComponentObject())
				{
					// Non-component objects leave an initial request through the get forward;
					// component objects fall through and are rendered by this same request.
					return mapping.findForward("get");
				}
			}

			// On non-initial requests this is the id that an earlier initializeForm stored.
			int id = schedForm.getId();

			// test for localized objects
			if (schedForm.isLangNeeded())
			{
				// Only when no language is chosen yet does the form get a default: a one-element
				// array holding, as a string, the localized object id for the request locale.
				if (schedForm.getLanguages() == null)
				{
               			 	String [] languages = {String.valueOf(LanguageUtils.getLocalizedObjectID(id,
                                                    ident.getInfoStore(), getLocale(request)))};
					schedForm.setLanguages(languages);
				}
				// The language list is rebuilt on every pass; getLanguages gives an empty or
				// partial list rather than failing.
				request.setAttribute("languageList", getLanguages(schedForm.getId(), request));
			}
			
			// Tab visibility: filters follow the identity's setting; destination needs a
			// non-component object, non-null destination plugins (set to null when
			// getInitialDestinations failed), isSetDestinationAllowed and the system right;
			// printing needs only the system right; server groups are hidden for component
			// objects.
			boolean bFiltersTabShown = ident.isScheduleFiltersShown();
			boolean bShowDestinationTab = ! schedForm.isComponentObject() && (null != schedForm.getDestinationPlugins()) && isSetDestinationAllowed(schedForm) && AdministrationLogic.getInstance().canScheduleToDestinationBySystem(ident.getSession());
			boolean bShowPrintingTab = AdministrationLogic.getInstance().canPrintReportssBySystem(ident.getSession());
			boolean bShowServerGroupTab = ! schedForm.isComponentObject();

			// These flags are recomputed on every request and put into the request, not the form,
			// so the display page reads them fresh each time.
			request.setAttribute(DBLOGON, new Boolean(schedForm.isLogonNeeded()));
			request.setAttribute(PARAMETERS, new Boolean(schedForm.isParamNeeded()));
			request.setAttribute(FILTERS, new Boolean(bFiltersTabShown));
			request.setAttribute(LANGUAGES, new Boolean(schedForm.isLangNeeded()));
			request.setAttribute(DESTINATION, new Boolean(bShowDestinationTab));
			request.setAttribute(PRINTER, new Boolean(bShowPrintingTab));
			request.setAttribute(SERVERGROUPS, new Boolean(bShowServerGroupTab));

			// check if there is a 'next tab' to be toggled
			String strNextTab = schedForm.getNextTab();
			// A null or empty next-tab means no toggle was asked for. Only component objects then
			// get a default section opened, the first true test in the chain winning: e.g. with no
			// logon needed but languages and parameters both needed, only languages opens.
			if (null==strNextTab || strNextTab.length()==0)
			{
				// no next tab specified
				// if this is a scheduled component then expand the 
				// first part of the tab.
				if (schedForm.isComponentObject())
				{
					// scheduled component object
					// preferentially select tabs in this order.
					// Runtime is never expanded
					schedForm.setRuntimeExpanded(false);

					if (schedForm.isLogonNeeded())
					{
						schedForm.setDbLogonExpanded(true);
					}
					else if (schedForm.isLangNeeded())
					{
						schedForm.setLanguagesExpanded(true);
					}
					else if (schedForm.isParamNeeded())
					{
						schedForm.setParametersExpanded(true);
					}
					else if (bFiltersTabShown)
					{
						schedForm.setFiltersExpanded(true);
					}
					else
					{
						schedForm.setFormatExpanded(true);
					}
				}
			}
			else if (RUNTIME.equals(strNextTab))
			{
				// A named tab flips its own expanded flag, so posting the same tab twice closes it
				// again; other sections keep their state, and an unrecognised name changes
				// nothing.
				schedForm.setRuntimeExpanded(!schedForm.isRuntimeExpanded());
			}
			else if (DBLOGON.equals(strNextTab))
			{
				schedForm.setDbLogonExpanded(!schedForm.isDbLogonExpanded());
			}
			else if (FILTERS.equals(strNextTab))
			{
				schedForm.setFiltersExpanded(!schedForm.isFiltersExpanded());
			}
			else if (DESTINATION.equals(strNextTab))
			{
				schedForm.setDestinationExpanded(!schedForm.isDestinationExpanded());
			}
			else if (PARAMETERS.equals(strNextTab))
			{
				schedForm.setParametersExpanded(!schedForm.isParametersExpanded());
			}
			else if (LANGUAGES.equals(strNextTab))
			{
				schedForm.setLanguagesExpanded(!schedForm.isLanguagesExpanded());
			}
			else if (FORMAT.equals(strNextTab))
			{
				schedForm.setFormatExpanded(!schedForm.isFormatExpanded());
			}
			else if (PRINTER.equals(strNextTab))
			{
				schedForm.setPrinterExpanded(!schedForm.isPrinterExpanded());
			}
			else if (SERVERGROUPS.equals(strNextTab))
			{
				schedForm.setServerGroupsExpanded(!schedForm.isServerGroupsExpanded());
			}
			else if (EVENTS.equals(strNextTab))
			{
				schedForm.setEventsExpanded(!schedForm.isEventsExpanded());
			}

			// if destination is expanded, set the top folder
			if (schedForm.isDestinationExpanded())
			{
				// This runs after the toggle, so a destination section opened on this very request
				// is filled before display.
				getNextDestination(schedForm, ident);
			}

			// if dbLogon is expanded, set the first logon to display
			if (schedForm.isDbLogonExpanded())
			{
				// getNextDBLogon reads the logon entry at the form's next-server index from the
				// list that initializeForm stored.
				getNextDBLogon(schedForm, request);
			}

			// for runtime type 9 the end time is fixed at 11:59 PM
			if ( schedForm.getRuntimeType() == 9)
			{
				// All four end-time fields are written so the 12-hour pair (hour 11, AM/PM value
				// 1) and the 24-hour value 23 agree whichever view shows them.
				schedForm.setEndHour(11);
				schedForm.setEndAMPM(1);
				schedForm.setEndHour24(23);
				schedForm.setEndMinute(59);
			}

			// Fixed flags for the display view, passed as the strings "false" and "true" rather
			// than Booleans.
			request.setAttribute("showCreateUniqueCheckbox", "false");
			request.setAttribute("hasExternalViewer", "true");

			// The display page is included into the response and null is returned below, so no
			// Struts forward follows.
			request.getRequestDispatcher( mapping.findForward("display").getPath() ).include(request, response);
		}
		else
		{
			// With scheduling disabled, the no-access page is written and null is still returned.
			WebUtils.gotoNoAccessPage(request, response);
		}
		return null;
	}


	/**
	 * Initializes the form
	 */
	protected void initializeForm (ReportScheduleForm schedForm, HttpServletRequest request, CrystalIdentity ident)
					throws IOException, ServletException, SDKException
	{
		int id = schedForm.getId();
		schedForm.clearForm();
		// objId must parse as an integer; a malformed value throws NumberFormatException. The form
		// was cleared just before, so no value from a previous object carries over.
		id = Integer.parseInt(request.getParameter("objId"));
		schedForm.setId(id);

		// check whether there is a packageId in this request
		int packageid = 0;
		// A packageId above zero switches the lookup to the component list held in the session; an
		// absent packageId or zero falls back to the info store query.
		String packId = request.getParameter("packageId");
		if (packId != null)
			packageid = Integer.parseInt(packId);
		IInfoObjects objs;
		IInfoObject obj;
		if (packageid > 0)
		{
			// get the component list from stored attribute
			IInfoObjects compList = (IInfoObjects)request.getSession().getAttribute("componentlist" + packageid);
			IInfoObject srcObj = null;
			int i;
			// This is a linear search by id. If no element matches, the loop ends with i equal to
			// the list size and the id is rejected; an empty list ends with i and size both 0 and
			// is rejected the same way.
			for (i = 0;  i < compList.size(); i++)
			{
				srcObj = (IInfoObject)compList.get(i);
				if (srcObj.getID() == id)
					break;
			}
			if (i == compList.size())
				throw new SDKException.InvalidObjectID(id);
			// the object to display is the one selected
			objs = ident.getInfoStore().newInfoObjectCollection();
			// objs is a fresh collection from the info store, and the form later stores objs, not
			// the session list.
			obj = objs.copy(srcObj, 0);
		}
		else
		{
			ITraversalLogic traversal = TraversalLogic.getInstance();
			// Only the listed properties are requested; the fields read further down, such as
			// SI_COMPONENT and SI_OWNERID, are among them.
			objs = traversal.getInfoObjects(ident.getInfoStore(), new int[]{id}, "SI_NAME, SI_SCHEDULEINFO, SI_PROCESSINFO, SI_COMPONENT, SI_PARENTID, SI_INSTANCE, SI_SCHEDULE_STATUS, SI_OWNERID, SI_LOC_NAMES, SI_LOC_ORIGINAL_LOCALE");

			// An id that is not found, by either path, ends the request with an InvalidObjectID
			// error.
			if (objs.size() == 0)
				throw new SDKException.InvalidObjectID(id);

			obj = (IInfoObject)objs.get(0);
		}

		// clear out existing report source
		request.getSession().removeAttribute("rptsource");

		// if this object is a component, keep that in mind
		Boolean iscomp = (Boolean) obj.properties().getProperty(CePropertyID.SI_COMPONENT).getValue();
		// This flag later decides between the get forward and inline display, and it hides the
		// destination and server-group tabs.
		schedForm.setComponentObject(iscomp);

		ISchedulingInfo schedInfo = obj.getSchedulingInfo();
		schedForm.setInstance(obj.isInstance());
		// Instances start with replace disallowed; it is switched on only for scheduling status 9
		// or 8 and only when the rights check below passes.
		if ( obj.isInstance() )
		{
			schedForm.setReplaceAllowed(false);
			if ( obj.getSchedulingInfo().getStatus() == 9 ||
				 obj.getSchedulingInfo().getStatus() == 8 )
			{
				// check for replace rights
				int userId = ident.getSession().getUserInfo().getUserID();
				int ownerId = ((Integer)obj.properties().getProperty("SI_OWNERID").getValue()).intValue();
				// Ownership matters only for right 536870950; right 38 allows replace whoever owns
				// the instance.
				if ( (userId == ownerId && obj.getSecurityInfo().checkRight( 536870950 )) || obj.getSecurityInfo().checkRight( 38 ) )
					schedForm.setReplaceAllowed(true);
			}

		}

		// The object is cast to IReportProcessingInfo; the logon, parameter, filter, format and
		// printer settings all come through procInfo.
		IReportProcessingInfo procInfo = (IReportProcessingInfo)obj;
		schedForm.setObj(objs);
		// The same localized title fills both the title and the instance title.
		String name = LanguageUtils.getLocalizedTitle(obj, getLocale(request));
		schedForm.setTitle(name);
		schedForm.setInstanceTitle(name);

		// get dblogon status
		schedForm.setLogonNeeded(procInfo.isLogonNeeded());

		// get parameter status
		schedForm.setParamNeeded(!procInfo.getReportParameters().isEmpty());

		// localization status
		schedForm.setLangNeeded((!obj.isInstance()) && LanguageUtils.isLocalizedObject(obj));

		// get runtime values
		super.getRuntime(request, schedForm, schedInfo, obj.isInstance());

		// get initial destinations
		try
		{
			super.getInitialDestinations(schedForm, schedInfo, ident);
		}
		catch (SDKException sdke)
		{
			// if getInitialDestinations fails, no destinations are offered
			schedForm.setDestinationPlugins(null);
		}

		// get server groups
		super.getServerGroups(schedForm, ident.getInfoStore(), schedInfo);

		// get event info
		super.getEvents(schedForm, ident.getInfoStore(), schedInfo);

		// get db logon values
		if (schedForm.isLogonNeeded())
		{
			// The saved-password array gets one slot per logon, so it lines up with the logon list
			// by the same index that getNextDBLogon uses.
			schedForm.setDbSavedPwds(new String[procInfo.getReportLogons().size()]);
			schedForm.setLogons(procInfo.getReportLogons());
		}

		// get the filters
		getFilters(schedForm, procInfo);

		// get the format
		getFormat(schedForm, procInfo);

		// get the printer
		getPrinter(request, schedForm, procInfo);

		// backURL comes from a request attribute, not a parameter, so it is null unless earlier
		// code handling this request set it.
		String strBackURL = (String)request.getAttribute("backURL");
		schedForm.setBackURL(strBackURL);

	}

	/**
	 * Holder pairing a language object's id with its display name for the language list; only
	 * getters are public, and getLanguages sets the fields directly.
	 */
	public static class LanguageRecord
	{
		protected Integer m_id = null;
		protected String m_name = null;

		public String getName()
		{
			return m_name;
		}

		public Integer getId()
		{
			return m_id;
		}
	}
	/**
	 * Builds the language choices for the object id: one record per code object that has a
	 * non-null language code, described in the request locale. A missing CE_Session, no code
	 * objects or any exception all return the list built so far, often empty, instead of an error.
	 */
	protected List getLanguages(int id, HttpServletRequest request)
	{
		// Retrieving languages from LanguageUtils
       	List result = new LinkedList();
		try
		{
			CrystalIdentity ident = 
			  (CrystalIdentity)request.getSession().getAttribute("CE_Session");
			if (ident == null)
			{
				return result;
			}

			LanguageRecord lang = null;
			IInfoObjects objects = LanguageUtils.getLanguageCodes(id, ident.getInfoStore());
			if(objects != null && objects.size() > 0)
			{
				String languageCode = null;
				for (Iterator it = objects.iterator(); it.hasNext();)
				{
					IInfoObject obj = (IInfoObject)it.next();
					languageCode = LanguageUtils.getLanguageCode(obj);
					if (languageCode != null)
					{
						lang = new LanguageRecord();
						lang.m_id = new Integer(obj.getID());
						lang.m_name = LanguageUtils.getLanguageDescription(languageCode, getLocale(request));
						result.add(lang);
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		return result;
	}

	/**
	 * Makes one of the saved logons the currently displayed one
	 */
	protected void getNextDBLogon (ReportScheduleForm schedForm, HttpServletRequest request)
					throws SDKException
	{
		// Here true means a password is present (set and not empty), and it is also the fallback
		// when a check throws; the form then shows DEFAULT_PASSWORD in place of the stored value.
		boolean bPassEmpty = true;

		// get the next logon
		int nServer = schedForm.getNextServer();
		// nextServer indexes the form's logon list; the same index becomes currentServer so that
		// later posts know which logon is on screen.
		IReportLogon logon = (IReportLogon)(schedForm.getLogons().get(nServer));
		schedForm.setCurrentServer(schedForm.getNextServer());

		// get the properties
		schedForm.setOlap(logon.isOLAPDataSource());
		// A logon that is not the original data source counts as custom, and then the server,
		// database and user come from the custom values rather than the original ones.
		schedForm.setCustom(! logon.isOriginalDataSource());
		if (schedForm.isCustom())
		{
			schedForm.setDbServer(logon.getCustomServerName());
			schedForm.setDbDatabase(logon.getCustomDatabaseName());
			schedForm.setDbUser(logon.getCustomUserName());
			try
			{
				bPassEmpty = (logon.isCustomPasswordSet() && logon.isCustomPasswordNotEmpty());
			}
			catch (SDKException sdkex)
			{
				bPassEmpty = true;
			}
		}
		else
		{
			schedForm.setDbServer(logon.getServerName());
			schedForm.setDbDatabase(logon.getDatabaseName());
			schedForm.setDbUser(logon.getUserName());
			try
			{
				bPassEmpty = ((logon.isPasswordSet()) && logon.isPasswordNotEmpty());
			}
			catch (SDKException sdkex)
			{
				bPassEmpty = true;
			}
		}

		// True fills the field with DEFAULT_PASSWORD, false with an empty string.
		if (bPassEmpty)
			schedForm.setDbPassword(DEFAULT_PASSWORD);
		else
			schedForm.setDbPassword("");
	}

	/**
	 * Displays existing filters
	 */
	protected void getFilters(ReportScheduleForm form, IReportProcessingInfo procInfo)
			  throws SDKException
	{
		// Group and record selection formulas are copied unchanged for the filters tab.
		form.setGroupFormula(procInfo.getGroupFormula());
		form.setRecordFormula(procInfo.getRecordFormula());
	}


	protected void getFormat(ReportScheduleForm form, IReportProcessingInfo procInfo)
			  throws SDKException
	{
		// Only the form fields for the stored format code are filled, each branch casting
		// getFormatInterface to the type the code expects for that number, e.g. 1 to IExcelFormat,
		// 3 to IPDFFormat, 8 to ITextFormatCharacterSeparated. A code with no branch, such as 7 or
		// 10, sets only the format type and the export-options flag.
		IReportFormatOptions formatOptions = procInfo.getReportFormatOptions();
		int nFormatType = formatOptions.getFormat();
		form.setFormatType(nFormatType);
		form.setUseExportOptions(formatOptions.isUseExportOptionsInReport());

		if (nFormatType == 1)
		{
			IExcelFormat excelOptions = (IExcelFormat)formatOptions.getFormatInterface();

			// Each option read sits in its own empty catch, so one option that fails leaves that
			// form field at its current value while the remaining options still load.
			try
			{
				form.setColWidthIsConstExcel(excelOptions.isConstColWidthUsed()?"true":"false");
			}
			catch (SDKException sdke)
			{
			}
			
			// The string compared is whatever the form holds after the read above; "true" loads
			// the constant width, anything else loads the base area settings instead.
			if (form.getColWidthIsConstExcel().equals("true"))
			{
				try
				{
					form.setColWidth(excelOptions.getConstColWidth());
				}
				catch (SDKException sdke)
				{
				}
			}
			else
			{
				try
				{
					form.setBaseAreaType(excelOptions.getBaseAreaType());
				}
				catch (SDKException sdke)
				{
				}
				
				// A group number is read only for base area types 3 and 5; other types leave it
				// unchanged.
				if (form.getBaseAreaType() == 3 || form.getBaseAreaType() == 5)
				{
					try
					{
						form.setBaseAreaGroupNum(excelOptions.getBaseAreaGroupNum());
					}
					catch (SDKException sdke)
					{
					}
				}
			}

			try
			{
				form.setExportPageHeaderFooter(excelOptions.getExportPageHeaderFooter());
			}
			catch (SDKException sdke)
			{
			}
			

			try
			{
				form.setCreatePageBreak(excelOptions.isPageBreakCreated());
			}
			catch (SDKException sdke)
			{
			}
			

			try
			{
				form.setConvertDateToString(excelOptions.isDateConvertedToString());
			}
			catch (SDKException sdke)
			{
			}
			

			try
			{
				form.setGridlineShown(excelOptions.isGridlineShown());
			}
			catch (SDKException sdke)
			{
			}
			
			try
			{
				// The all-pages state is stored as the string "true" or "false", and the page
				// range is read only when it is "false"; the same pattern repeats for types 2, 3,
				// 4 and 11.
				form.setExportAllPages(((IPageFormat)excelOptions).isAllPagesExported()?"true":"false");
			}
			catch (SDKException sdke)
			{
			}

			if (form.getExportAllPages().equals("false"))
			{
				try
				{
					form.setFormatStartPage(((IPageFormat)excelOptions).getStartPageNumber());
				}
				catch (SDKException sdke)
				{
				}

				try
				{
					form.setFormatEndPage(((IPageFormat)excelOptions).getEndPageNumber());
				}
				catch (SDKException sdke)
				{
				}
			}
		}
		else if (nFormatType == 2)
		{
			IWordFormat wordOptions = (IWordFormat)formatOptions.getFormatInterface();

			try
			{
				form.setExportAllPages(((IPageFormat)wordOptions).isAllPagesExported()?"true":"false");
			}
			catch (SDKException sdke)
			{
			}

			if (form.getExportAllPages().equals("false"))
			{
				try
				{
					form.setFormatStartPage(((IPageFormat)wordOptions).getStartPageNumber());
				}
				catch (SDKException sdke)
				{
				}

				try
				{
					form.setFormatEndPage(((IPageFormat)wordOptions).getEndPageNumber());
				}
				catch (SDKException sdke)
				{
				}
			}
		}
		else if(nFormatType == 3)
		{
			IPDFFormat pdfOptions = (IPDFFormat)formatOptions.getFormatInterface();

			try
			{
				form.setExportAllPages(((IPageFormat)pdfOptions).isAllPagesExported()?"true":"false");
			}
			catch (SDKException sdke)
			{
			}

			if (form.getExportAllPages().equals("false"))
			{
				try
				{
					form.setFormatStartPage(((IPageFormat)pdfOptions).getStartPageNumber());
				}
				catch (SDKException sdke)
				{
				}

				try
				{
					form.setFormatEndPage(((IPageFormat)pdfOptions).getEndPageNumber());
				}
				catch (SDKException sdke)
				{
				}
			}

			try
			{
				form.setCreateBookmarks(pdfOptions.isCreateBookmarksFromGroupTree());
			}
			catch (SDKException sdke)
			{
			}
		}
		else if(nFormatType == 4)
		{
			IRichTextFormat rtfOptions = (IRichTextFormat)formatOptions.getFormatInterface();

			try
			{
				form.setExportAllPages(((IPageFormat)rtfOptions).isAllPagesExported()?"true":"false");
			}
			catch (SDKException sdke)
			{
			}

			if (form.getExportAllPages().equals("false"))
			{
				try
				{
					form.setFormatStartPage(((IPageFormat)rtfOptions).getStartPageNumber());
				}
				catch (SDKException sdke)
				{
				}

				try
				{
					form.setFormatEndPage(((IPageFormat)rtfOptions).getEndPageNumber());
				}
				catch (SDKException sdke)
				{
				}
			}
		}
		else if(nFormatType == 11)
		{
			IRichTextFormatEditable ertfOptions = (IRichTextFormatEditable)formatOptions.getFormatInterface();

			try
			{
				form.setExportAllPages(((IPageFormat)ertfOptions).isAllPagesExported()?"true":"false");
			}
			catch (SDKException sdke)
			{
			}

			if (form.getExportAllPages().equals("false"))
			{
				try
				{
					form.setFormatStartPage(((IPageFormat)ertfOptions).getStartPageNumber());
				}
				catch (SDKException sdke)
				{
				}

				try
				{
					form.setFormatEndPage(((IPageFormat)ertfOptions).getEndPageNumber());
				}
				catch (SDKException sdke)
				{
				}
			}

			// Unlike the reads above, this one has no catch, so an SDKException here leaves
			// getFormat and initializeForm.
			form.setInsertPageBreaks(ertfOptions.isPageBreakAfterEachReportPage());	
		}
		else if (nFormatType == 5)
		{
			ITextFormatPlain textOptions = (ITextFormatPlain)formatOptions.getFormatInterface();

			// The plain and paginated text reads also have no catch, so their failures leave this
			// method too.
			form.setCharsPerInch(textOptions.getCharactersPerInch());
		}
		else if (nFormatType == 6)
		{
			ITextFormatPaginated paginatedOptions = (ITextFormatPaginated)formatOptions.getFormatInterface();

			form.setLinesPerPage(paginatedOptions.getLinesPerPage());
			form.setCharsPerInch(paginatedOptions.getCharactersPerInch());
		}
		else if (nFormatType == 8)
		{
			ITextFormatCharacterSeparated charOptions = (ITextFormatCharacterSeparated)formatOptions.getFormatInterface();

			form.setDelimiter(((ITextFormatSeparated)charOptions).getDelimiter());

			// A tab separator is kept as a flag rather than in the separator field: "\t" sets
			// tabSeparator true and leaves separator as it was, while ";" sets it false and stores
			// ";".
			if (((ITextFormatSeparated)charOptions).getSeparator().equals("\t"))
			{
				form.setTabSeparator(true);
			}
			else
			{
				form.setTabSeparator(false);
				form.setSeparator(((ITextFormatSeparated)charOptions).getSeparator());
			}

			try
			{
				// Export mode 0 maps to legacy, and any other value maps to standard.
				if (((ITextFormatSeparated)charOptions).getExportMode() == 0)
				{
					form.setCsvExportMode("legacy");
				}
				else
				{
					form.setCsvExportMode("standard");
				}
			}
			catch (SDKException sdke)
			{
			}

			try
			{
				// Section option 1 gives exportIsolated, 2 gives noExport and is the only case
				// setting the export flag to "false", and any other value gives export; group
				// sections below use the same mapping.
				switch (((ITextFormatSeparated)charOptions).getReportSectionsOption())
				{
					case 1:
					{
						form.setCsvReportSectionsOption("exportIsolated");
						form.setReportSectionsExport("true");
						break;
					}
					case 2:
					{
						form.setCsvReportSectionsOption("noExport");
						form.setReportSectionsExport("false");
						break;
					}
					default:
					{
						form.setCsvReportSectionsOption("export");
						form.setReportSectionsExport("true");
						break;
					}
				}
			}
			catch (SDKException sdke)
			{
			}

			try
			{
				switch (((ITextFormatSeparated)charOptions).getGroupSectionsOption())
				{
					case 1:
					{
						form.setCsvGroupSectionsOption("exportIsolated");
						form.setGroupSectionsExport("true");
						break;
					}
					case 2:
					{
						form.setCsvGroupSectionsOption("noExport");
						form.setGroupSectionsExport("false");
						break;
					}
					default:
					{
						form.setCsvGroupSectionsOption("export");
						form.setGroupSectionsExport("true");
						break;
					}
				}
			}
			catch (SDKException sdke)
			{
			}
		}
		else if (nFormatType == 9)
		{
			// The data-only branch follows type 1 for column width and base area but keeps the
			// constant-width flag in its own field, colWidthIsConstExcelData.
			IExcelDataOnlyFormat excelOptions = (IExcelDataOnlyFormat)formatOptions.getFormatInterface();

			try
			{
				form.setColWidthIsConstExcelData(excelOptions.isConstColWidthUsed()?"true":"false");
			}
			catch (SDKException sdke)
			{
			}
			
			if (form.getColWidthIsConstExcelData().equals("true"))
			{
				try
				{
					form.setColWidth(excelOptions.getConstColWidth());
				}
				catch (SDKException sdke)
				{
				}
			}
			else
			{
				try
				{
					form.setBaseAreaType(excelOptions.getBaseAreaType());
				}
				catch (SDKException sdke)
				{
				}

				if (form.getBaseAreaType() == 3 || form.getBaseAreaType() == 5)
				{
					try
					{
						form.setBaseAreaGroupNum(excelOptions.getBaseAreaGroupNum());
					}
					catch (SDKException sdke)
					{
					}
				}
			}

			try
			{
				form.setPageHeaderExported(excelOptions.isPageHeaderExported());
			}
			catch (SDKException sdke)
			{
			}

			try
			{
				form.setSimplifyPageHeader(excelOptions.isPageHeaderSimplified());
			}
			catch (SDKException sdke)
			{
			}
				
			try
			{
				form.setShowGroupOutlines(excelOptions.isShowGroupOutlines());
			}
			catch (SDKException sdke)
			{
			}
				
			try
			{
				form.setUseWorksheetFunc(excelOptions.isWorksheetFuncUsed());
			}
			catch (SDKException sdke)
			{
			}
			
			try
			{
				form.setRelativeObjPositionMaintained(excelOptions.isRelativeObjPositionMaintained());
			}
			catch (SDKException sdke)
			{
			}
					
			try
			{
				form.setUseFormat(excelOptions.isFormatUsed());
			}
			catch (SDKException sdke)
			{
			}
				
			try
			{
				form.setMaintainColAlignment(excelOptions.isColAlignmentMaintained());
			}
			catch (SDKException sdke)
			{
			}

			try
			{
				form.setExportImage(excelOptions.isImageExported());
			}
			catch (SDKException sdke)
			{
			}
		}

	}

	/**
	 * Displays the printing options settings
	 */
	protected void getPrinter(HttpServletRequest request, ReportScheduleForm form, IReportProcessingInfo procInfo)
			  throws SDKException
	{
		IReportPrinterOptions printerOptions = procInfo.getReportPrinterOptions();
		// All printing fields are loaded whether printing is enabled or not.
		form.setPrinterEnabled(printerOptions.isEnabled());

		int nLayoutSettings = printerOptions.getPageLayout();

		// Layout codes fold into three choices: 0 gives 0, 2 or 4 gives 1 and keeps the code in
		// layout, 1 or 3 gives 2; any other code leaves layoutSettings unchanged.
		if (nLayoutSettings == 0)
			form.setLayoutSettings(0);
		else if (nLayoutSettings == 2 || nLayoutSettings == 4)
		{
			form.setLayoutSettings(1);
			form.setLayout(nLayoutSettings);
		}
		else if (nLayoutSettings == 1 || nLayoutSettings == 3)
			form.setLayoutSettings(2);

		form.setPrinterName(printerOptions.getPrinterName());

		// An empty printer name selects default and any other name selects other; the name itself
		// is stored either way.
		if (printerOptions.getPrinterName().length() == 0)
			form.setSelectedPrinter("default");
		else
			form.setSelectedPrinter("other");

		form.setCopies(printerOptions.getCopies());

		int start = printerOptions.getFromPage();
		int end = printerOptions.getToPage();
		// Both 0 to 0 and 1 to 65535 count as all pages; e.g. 1 to 65534 instead gives range with
		// from 1 and to 65534.
		if ((start == 0 && end == 0) || (start == 1 && end == 65535))
			form.setPageRange("all");
		else
		{
			form.setPageRange("range");
			form.setPrinterFromPage(start);
			form.setPrinterToPage(end);
		}

		form.setLandscapeMode(printerOptions.isLandscapeMode()?"true":"false");

		form.setPageSize(printerOptions.getPageSize());

		// a zero page width or height is shown as page size 9
		if (printerOptions.getPageWidth() == 0 || printerOptions.getPageHeight() == 0)
			form.setPageSize(9);

		// get the unit preference for displaying paper width & height
		SchemaBean schema = (SchemaBean)request.getSession().getAttribute("schema");
		// The unit preference comes from the session schema bean when present, otherwise from a
		// new bean filled from cookies; this method does not put that new bean into the session.
		if (schema == null)
		{
			schema = new SchemaBean();
			schema.setPrefsFromCookie(request);
		}
		// A missing unit preference defaults to inch.
		String unit = schema.getPref("unit", "inch");

		form.setUnit(unit);
		// Width and height are stored as returned, next to the unit setting, and may still be 0
		// when the page size was forced to 9 above.
		form.setPrinterPageWidth(printerOptions.getPageWidth());
		form.setPrinterPageHeight(printerOptions.getPageHeight());

		form.setPrintCollationType(printerOptions.getPrintCollationType());
	}
}

/*
 * Handles the post of a report scheduling page, after checking that the session holds a logged-on
 * identity and that the SI_ENABLE_SCHEDULE system property is true. It then branches on the "cmd"
 * request parameter. "schedule" writes the ReportScheduleForm's runtime, destination, server
 * group, events, filter, format and printer settings into the first info object held by the form
 * and submits it, or submits the selected language reports instead, then redirects to the history
 * page. "apply" pushes the form's settings into a component list kept in the session, and then,
 * like "applied", redirects to the form's back URL when isLocalUrl accepts it. The copy helpers
 * move parameters, logons, formulas, schedule, format, destination and printer settings from one
 * info object to another, and most of them discard SDK errors block by block.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.report;

import com.dranetor.client.logic.AdministrationLogic;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.ePortfolio.framework.schedule.BasicScheduleAction;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.ICalendarRunDays;
import com.dranetor.sdk.occa.infostore.IDestination;
import com.dranetor.sdk.occa.infostore.IDestinationPlugin;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.sdk.occa.infostore.ISchedulingInfo;
import com.dranetor.sdk.occa.pluginmgr.IPluginInfo;
import com.dranetor.sdk.plugin.desktop.common.IExcelDataOnlyFormat;
import com.dranetor.sdk.plugin.desktop.common.IExcelFormat;
import com.dranetor.sdk.plugin.desktop.common.IPDFFormat;
import com.dranetor.sdk.plugin.desktop.common.IPageFormat;
import com.dranetor.sdk.plugin.desktop.common.IReportFormatOptions;
import com.dranetor.sdk.plugin.desktop.common.IReportLogon;
import com.dranetor.sdk.plugin.desktop.common.IReportParameter;
import com.dranetor.sdk.plugin.desktop.common.IReportParameterRangeValue;
import com.dranetor.sdk.plugin.desktop.common.IReportParameterSingleValue;
import com.dranetor.sdk.plugin.desktop.common.IReportParameterValues;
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
import com.dranetor.sdk.properties.ISDKList;

import java.io.IOException;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Runtime, final destination, server group and events are written by the inherited
 * BasicScheduleAction methods; this class adds the report-specific parts: record and group
 * formulas, export format, printer options, database logons, parameters and language reports.
 */
public class ReportSubmitScheduleAction extends BasicScheduleAction
{
    /**
     * Returns null when the response has already been written, either by an included page or by
     * the no-access page, and otherwise returns a redirecting ActionForward; SDK errors from the
     * info store or the SDK objects propagate to the caller.
     */
    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException, SDKException
    {
        // Check to see that we have definitely logged on
        CrystalIdentity ident = (CrystalIdentity)request.getSession().getAttribute("CE_Session");
        // A missing "CE_Session" attribute means no identity is attached to this HTTP session, so
        // nothing below may touch the info store.
        if( ident == null ) // We haven't logged on yet
        {
            // The logon error text is looked up in the report resource bundle for the locale that
            // UserSettings derives from the request.
            ResourceBundle bundle = ResourceBundle.getBundle("com.dranetor.ePortfolio.plugin.crystalenterprise.report.ReportResources", UserSettings.getLocale(request, null));
            request.setAttribute("errtype", "Exception"); 
            request.setAttribute("errnum", new Integer(0));
            request.setAttribute("errmsg", bundle.getString("schedule.error.logon"));
            // The error page is included rather than forwarded, so the response is produced here,
            // and returning null stops the framework from forwarding a second time.
            request.getRequestDispatcher(mapping.findForward("error").getPath()).include(request, response);
            return null;
        }
        // Scheduling is allowed only when the system property exists and its Boolean value is
        // true; a missing property leads to the no-access page below.
        IProperty property = ident.getSession().getSystemInfoProperties().getProperty("SI_ENABLE_SCHEDULE");
        if (null != property && ((Boolean)property.getValue()).booleanValue())
        {
            // Get the form
            ReportScheduleForm schedForm = (ReportScheduleForm)form;  

            // A null or unknown cmd fails every literal-first equals test below and falls through
            // to redisplaying the form.
            String cmd = request.getParameter("cmd");

            // In case there is already a dialog expanded, change its state to saved
            if (schedForm.isDbLogonExpanded())
                setDBLogon(schedForm, ident);
            else if (schedForm.isDestinationExpanded())
                setDestination(schedForm);

            // Schedule path: writes every setting from the form into the object, submits it, and
            // redirects to the history page.
            if ("schedule".equals(cmd))
            {
                // Get the IInfoObject
                IInfoObjects objs = schedForm.getObj();
                // Only the first object of the form's collection is edited, but the whole
                // collection objs is what is passed to schedule below.
                IInfoObject obj = (IInfoObject)objs.get(0);
                
                // Get scheduling info
                ISchedulingInfo schedInfo = obj.getSchedulingInfo();
                // procInfo is the same object as obj seen through the processing-info interface,
                // so the filter, format and printer setters below change obj itself.
                IReportProcessingInfo procInfo = (IReportProcessingInfo)obj;
                // set the scheduling info

                super.setRuntime(request, schedForm, schedInfo);
                // Without destination plugins in the form, the schedule info keeps whatever
                // destination it already had.
                if (null != schedForm.getDestinationPlugins())
                    super.setFinalDestination(schedForm, schedInfo, ident);
               
                // The inherited setters take the ActionForm as it arrived, not the cast
                // ReportScheduleForm.
                super.setServerGroup(form, schedInfo);
                super.setEvents(form, schedInfo);
                
                // These are written into obj before scheduleLanguages runs, because
                // copyScheduleParameters copies formulas, format and printer settings from obj
                // into each language report.
                setFilters(schedForm, procInfo);
                setFormat(schedForm, procInfo);
                setPrinter(schedForm, procInfo);

                // The instance title typed into the form becomes the object's title before it is
                // submitted.
                obj.setTitle(schedForm.getInstanceTitle());

                // schedule instance if no language is selected or schedule instance with selected languages
                if (!(scheduleLanguages(schedForm,ident.getInfoStore())))
                {
                    // Reached when scheduleLanguages returns false: the form is for an instance,
                    // or no language ids were selected.
                    ident.getInfoStore().schedule(objs);
                       
                    // remove the old object which is overwritten by schedule a new object
                     if (obj.isInstance() &&schedForm.getRescheduleOrReplace().equals("replace"))
                     {
                    	// Runs only after schedule has returned, since an exception from schedule
                    	// leaves this method before the old instance is deleted.
                    	AdministrationLogic.getInstance().deleteInfoObject(ident.getInfoStore(), obj.getID());
                     }
                }

                // The form is cleared and the "rptsource" session attribute removed only on this
                // successful schedule path.
                schedForm.clearForm();
                request.getSession().removeAttribute("rptsource");
                
                // History is shown for the report, not the instance: an instance with ID 42 and
                // parent 17 redirects to the history path with "?objId=17", while a report with ID
                // 17 uses its own ID.
                int historyId;
                if (obj.isInstance())
                    historyId = obj.getParentID();
                else 
                    historyId = obj.getID();                
                
                // The second argument true makes this a redirect, so the browser issues a new
                // request for the history page.
                return (new ActionForward(mapping.findForward("history").getPath() + "?" + "objId" + "=" + historyId, true));
            }
            else if ("apply".equals(cmd))
            {
                // Get the IInfoObject
                IInfoObjects objs = schedForm.getObj();
                // Apply path: the form's object is matched against the component list that an
                // earlier request stored in the session.
                IInfoObject obj = (IInfoObject)objs.get(0);
                // Get the component list
                int parentID = obj.getParentID();
                // The session key joins the prefix and the parent ID, for example
                // "componentlist17" for parent 17.
                IInfoObjects compList = (IInfoObjects)request.getSession().getAttribute("componentlist" + parentID);
                IInfoObject destObj = null;
                
                // Copy new settings to all objects
                if (schedForm.isPwdChanged())
                {
                    // iterate through each one and update its overall settings (default logon and formats)
                    for(int i = 0; i < compList.size(); i++)
                    {
                        // Is this the object that this form is for?
                        destObj = (IInfoObject)compList.get(i);
                        // Entries are matched by info object ID rather than by reference, so the
                        // session copy and the form's object count as the same report when their
                        // IDs agree.
                        if (obj.getID() != destObj.getID())
                        {
                            // Just copy the settings across
                            objs.copy(destObj, 0);
                        }
                        else
                        {
                            // Set the formats, printer settings and filter options
                            IReportProcessingInfo procInfo = (IReportProcessingInfo)obj;
  
                            // For the matching entry the settings are written into obj, the form's
                            // own object, not into destObj from the session list.
                            setFilters(schedForm, procInfo);
                            setFormat(schedForm, procInfo);
                            setPrinter(schedForm, procInfo);
                        }
                    }
                    
                    // Put the list back into the session
                    request.getSession().setAttribute("componentlist" + parentID, objs);
                }
                else
                {
                    // get the new report parameters
                    for(int i = 0; i < compList.size(); i++)
                    {
                        // Without a password change only the entry whose ID equals obj's is
                        // updated, and the break stops the loop after that first match; if no ID
                        // matches, the session list is left unchanged.
                        destObj = (IInfoObject)compList.get(i);
                        if (obj.getID() == destObj.getID())
                        {
                            // Copy the report parameters from the old object to the new object
                            IReportProcessingInfo procInfo = (IReportProcessingInfo)destObj;
                            IReportProcessingInfo srcProcInfo = (IReportProcessingInfo)obj;
                            // Parameters and logons move from the form's object into the session's
                            // object; both copy helpers return without copying when the two lists
                            // differ in size.
                            CopyReportParameters(srcProcInfo.getReportParameters(), procInfo.getReportParameters());
                            CopyReportLogons(srcProcInfo.getReportLogons(), procInfo.getReportLogons(), schedForm);

                            // Set the formats, printer settings and filter options
                            setFilters(schedForm, procInfo);
                            // Here the filter, format and printer settings are written into the
                            // session object procInfo rather than into obj.
                            setFormat(schedForm, procInfo);
                            setPrinter(schedForm, procInfo);

                            break;
                        }
                    }
                 
                }
                // forwardApplyCommand clears the form and redirects to the back URL or to the
                // display page.
                return forwardApplyCommand(mapping, schedForm, request, response);
            }
            else if ("applied".equals(cmd))
            {
                // Get the page they came from to see if they want to go back
                String url = schedForm.getBackURL();
                schedForm.clearForm();
                if (url == null || url.length() == 0 || !isLocalUrl(url))
                    return (new ActionForward(mapping.findForward("display").getPath(), true));
                return (new ActionForward(url, true));
            }
            else 
            {
                // By default, go back to schedule form
                request.getRequestDispatcher(mapping.findForward("display").getPath()).include(request, response);
                return null;
            }
        }
        else
        {
            // Scheduling switched off, or the property not set, leads to the no-access page
            // whatever the command was.
            WebUtils.gotoNoAccessPage(request, response);
            return null;
        }
    }
    
    // Store the database logon entered in the form into the logon of the current server
    protected void setDBLogon(ReportScheduleForm form, CrystalIdentity ident) throws SDKException    
    {
        // The logon edited is the one at the form's current server index, so the dialog updates
        // one entry of the form's logon list per post.
        int iCurrentServer = form.getCurrentServer();
        IReportLogon logon = (IReportLogon)form.getLogons().get(iCurrentServer);
        // Custom logons write server, database and user name through the custom setters; the other
        // branch writes only the user name.
        if (form.isCustom())
        {
            logon.setCustomServerName(form.getDbServer());
            logon.setCustomDatabaseName(form.getDbDatabase());
            logon.setCustomUserName(form.getDbUser());
            // The per-server custom flag recorded here is what CopyReportLogons later reads to
            // choose between custom and standard fields.
            form.setLogonCustom(form.getCurrentServer(), true);
            
            // A password equal to BasicScheduleAction.DEFAULT_PASSWORD leaves the stored password
            // as it is.
            if (!BasicScheduleAction.DEFAULT_PASSWORD.equals(form.getDbPassword()))
            {
                boolean doSetPwd = true;

                // An empty password is written only if the logon already reports a non-empty
                // custom password, so an empty field replaces a real password but is not written
                // where none was set.
                if ("".equals(form.getDbPassword()))
                {
                    try
                    {
                        // If the check throws, doSetPwd keeps its value true and the empty
                        // password is written anyway.
                        doSetPwd = (logon.isCustomPasswordSet() && logon.isCustomPasswordNotEmpty());
                    }
                    catch (SDKException e) 
                    {
                        // do nothing
                    }
                }   
                if (doSetPwd)
                {   
                    logon.setCustomPassword(form.getDbPassword());
                    // Setting pwdChanged makes the apply command take its branch that touches
                    // every entry of the component list.
                    form.setPwdChanged(true);
                    // The password is also kept in the form by server index; copyScheduleLogonInfo
                    // reads it at the same index for language reports.
                    form.setDbSavedPwd(iCurrentServer, form.getDbPassword());
                }
            }
        }
        else
        {
            // A standard logon takes only the user name from the form; server and database fields
            // are left as they are.
            logon.setUserName(form.getDbUser());
            form.setLogonCustom(form.getCurrentServer(), false);
            
            if (!BasicScheduleAction.DEFAULT_PASSWORD.equals(form.getDbPassword()))
            {
                boolean doSetPwd = true;

                // Same rule as the custom branch: an empty password is written only over an
                // existing non-empty one, or when the check throws.
                if ("".equals(form.getDbPassword()))
                {
                    try
                    {
                        doSetPwd = (logon.isPasswordSet() && logon.isPasswordNotEmpty());
                    }
                    catch (SDKException e) 
                    {
                        // do nothing
                    }
                }   
                if (doSetPwd)
                {
                    logon.setPassword(form.getDbPassword());
                    form.setPwdChanged(true);
                    form.setDbSavedPwd(iCurrentServer, form.getDbPassword());
                }
            }
        }
    }

    /**
     * Performs the redirect for the apply command: the back URL when isLocalUrl accepts it,
     * otherwise the display page.
     */
    protected ActionForward forwardApplyCommand(ActionMapping mapping, ReportScheduleForm schedForm, HttpServletRequest request, HttpServletResponse response) throws IOException, SDKException, ServletException
    {
        String url = schedForm.getBackURL();
        schedForm.clearForm();
        if (url == null || url.length() == 0 || !isLocalUrl(url))
            return (new ActionForward(mapping.findForward("display").getPath(), true));
        return (new ActionForward(url, true));
    }

    // A back URL must point inside this application: no scheme and no host part
    private static boolean isLocalUrl(String url)
    {
        // Any character below space, such as a tab, newline or carriage return, rejects the URL
        // before any further parsing.
        for (int i = 0; i < url.length(); i++)
        {
            if (url.charAt(i) < ' ')
                return false;
        }
        // Backslashes become slashes so that "\\host\x" turns into "//host/x" and is caught by the
        // next check like any other host-relative URL.
        String u = url.trim().replace('\\', '/');
        if (u.startsWith("//"))
            return false;
        // A URL with no colon at all has no scheme and is accepted, for example "report.do?id=5".
        int colon = u.indexOf(':');
        if (colon < 0)
            return true;
        // The colon counts as part of a query, path or fragment only if '/', '?' or '#' comes
        // before it: "/app/page?t=10:30" has prefix "/app/page?t=10" and is accepted, while
        // "javascript:x" has prefix "javascript" and is rejected.
        String prefix = u.substring(0, colon);
        return prefix.indexOf('/') >= 0 || prefix.indexOf('?') >= 0 || prefix.indexOf('#') >= 0;
    }
    

    /**
     * Both formulas are copied from the form as they are, with no check or conversion.
     */
    protected void setFilters(ReportScheduleForm form, IReportProcessingInfo procInfo)
    {
        procInfo.setGroupFormula(form.getGroupFormula());
        procInfo.setRecordFormula(form.getRecordFormula());
    }

    /**
     * The form's format code is stored first, and only after that is getFormatInterface asked for
     * the options object that each branch casts to match that code.
     */
    protected void setFormat(ReportScheduleForm form, IReportProcessingInfo procInfo) throws SDKException
    {
        IReportFormatOptions formatOptions = procInfo.getReportFormatOptions();
        
        // Codes 1, 3, 4, 6, 8, 9 and 11 honour the form's use-export-options flag and skip their
        // detailed settings when it is set; codes 2 and 5 write their settings without touching
        // the flag; any other code only sets the format.
        int formatType = form.getFormatType();
        formatOptions.setFormat(formatType);
        if (formatType == 1)
        {
            if (form.getUseExportOptions())
                formatOptions.setUseExportOptionsInReport(true);
            else
            {
                formatOptions.setUseExportOptionsInReport(false);
                IExcelFormat excelOptions = (IExcelFormat)formatOptions.getFormatInterface();
                // Column width is constant only when the form field equals "true"; otherwise the
                // base area type is written, and a group number is written only for base area
                // types 3 and 5.
                excelOptions.setConstColWidthUsed("true".equals(form.getColWidthIsConstExcel()));
                if (excelOptions.isConstColWidthUsed())
                    excelOptions.setConstColWidth(form.getColWidth());
                else
                {
                    excelOptions.setBaseAreaType(form.getBaseAreaType());
                    if (excelOptions.getBaseAreaType() == 3 || excelOptions.getBaseAreaType() == 5)
                        excelOptions.setBaseAreaGroupNum(form.getBaseAreaGroupNum());
                }
                // These Excel options are written whether or not the column width is constant.
                excelOptions.setExportPageHeaderFooter(form.getExportPageHeaderFooter());
                excelOptions.setPageBreakCreated(form.isCreatePageBreak());
                excelOptions.setDateConvertedToString(form.isConvertDateToString());
                excelOptions.setGridlineShown(form.isGridlineShown());
                ((IPageFormat)excelOptions).setAllPageExported("true".equals(form.getExportAllPages()));
                if (!((IPageFormat)excelOptions).isAllPagesExported())
                {
                    ((IPageFormat)excelOptions).setStartPageNumber(form.getFormatStartPage());
                   ((IPageFormat)excelOptions).setEndPageNumber(form.getFormatEndPage());
                }
            }
        }
        else if (formatType == 2)
        {
            // The page range setting is the only one written for format 2, and the
            // use-export-options flag is not changed.
            IWordFormat wordOptions = (IWordFormat)formatOptions.getFormatInterface();
            ((IPageFormat)wordOptions).setAllPageExported("true".equals(form.getExportAllPages()));
            if (!((IPageFormat)wordOptions).isAllPagesExported())
            {
                ((IPageFormat)wordOptions).setStartPageNumber(form.getFormatStartPage());
                ((IPageFormat)wordOptions).setEndPageNumber(form.getFormatEndPage());
            }
        }
        else if (formatType == 3)
        {
            if (form.getUseExportOptions())
                formatOptions.setUseExportOptionsInReport(true);
            else
            {
                formatOptions.setUseExportOptionsInReport(false);
                // Format 3 takes the same page range handling as format 1, plus the flag for
                // bookmarks built from the group tree.
                IPDFFormat pdfOptions = (IPDFFormat)formatOptions.getFormatInterface();
                ((IPageFormat)pdfOptions).setAllPageExported("true".equals(form.getExportAllPages()));
                if (!((IPageFormat)pdfOptions).isAllPagesExported())
                {
                    ((IPageFormat)pdfOptions).setStartPageNumber(form.getFormatStartPage());
                    ((IPageFormat)pdfOptions).setEndPageNumber(form.getFormatEndPage());
                }
                pdfOptions.setCreateBookmarksFromGroupTree(form.isCreateBookmarks());
            }
        }
        else if (formatType == 4)
        {
            if (form.getUseExportOptions())
                formatOptions.setUseExportOptionsInReport(true);
            else
            {
                formatOptions.setUseExportOptionsInReport(false);
                // Format 4 writes the page range only.
                IRichTextFormat rtfOptions = (IRichTextFormat)formatOptions.getFormatInterface();
                ((IPageFormat)rtfOptions).setAllPageExported("true".equals(form.getExportAllPages()));
                if (!((IPageFormat)rtfOptions).isAllPagesExported())
                {
                    ((IPageFormat)rtfOptions).setStartPageNumber(form.getFormatStartPage());
                    ((IPageFormat)rtfOptions).setEndPageNumber(form.getFormatEndPage());
                }
            }
        }
        else if (formatType == 11)
        {
            if (form.getUseExportOptions())
                formatOptions.setUseExportOptionsInReport(true);
            else
            {
                formatOptions.setUseExportOptionsInReport(false);
                // Format 11 writes the page range and the flag for a page break after each report
                // page.
                IRichTextFormatEditable ertfOptions = (IRichTextFormatEditable)formatOptions.getFormatInterface();
                ((IPageFormat)ertfOptions).setAllPageExported("true".equals(form.getExportAllPages()));
                if (!((IPageFormat)ertfOptions).isAllPagesExported())
                {
                    ((IPageFormat)ertfOptions).setStartPageNumber(form.getFormatStartPage());
                    ((IPageFormat)ertfOptions).setEndPageNumber(form.getFormatEndPage());
                }
                ertfOptions.setPageBreakAfterEachReportPage(form.isInsertPageBreaks());
            }
        }
        else if (formatType == 5)
        {
            // Format 5 writes characters per inch and ignores the use-export-options flag.
            ITextFormatPlain textOptions = (ITextFormatPlain)formatOptions.getFormatInterface();
            textOptions.setCharactersPerInch(form.getCharsPerInch());
        }
        else if (formatType == 6)
        {
            if (form.getUseExportOptions())
                formatOptions.setUseExportOptionsInReport(true);
            else
            {
                formatOptions.setUseExportOptionsInReport(false);
                // Format 6 writes lines per page and characters per inch from the form.
                ITextFormatPaginated paginatedOptions = (ITextFormatPaginated)formatOptions.getFormatInterface();
                paginatedOptions.setLinesPerPage(form.getLinesPerPage());
                paginatedOptions.setCharactersPerInch(form.getCharsPerInch());
            }
        }
        else if (formatType == 8)
        {
            if (form.getUseExportOptions())
                formatOptions.setUseExportOptionsInReport(true);
            else
            {
                formatOptions.setUseExportOptionsInReport(false);
                ITextFormatCharacterSeparated charOptions = (ITextFormatCharacterSeparated)formatOptions.getFormatInterface();
                ((ITextFormatSeparated)charOptions).setDelimiter(form.getDelimiter());
                // The tab checkbox takes precedence: when it is set the separator text field is
                // ignored and a tab character is stored.
                if (form.isTabSeparator())
                    ((ITextFormatSeparated)charOptions).setSeparator("\t");
                else
                    ((ITextFormatSeparated)charOptions).setSeparator(form.getSeparator());
                // "legacy" maps to export mode 0; any other value maps to 1.
                if (form.getCsvExportMode().equals("legacy"))
                    ((ITextFormatSeparated)charOptions).setExportMode(0);
                else
                    ((ITextFormatSeparated)charOptions).setExportMode(1);
                // Section options map "noExport" to 2 and "exportIsolated" to 1, and any other
                // value to 0; group sections use the same mapping.
                if (form.getCsvReportSectionsOption().equals("noExport"))
                    ((ITextFormatSeparated)charOptions).setReportSectionsOption(2); 
                else if (form.getCsvReportSectionsOption().equals("exportIsolated"))
                    ((ITextFormatSeparated)charOptions).setReportSectionsOption(1);
                else
                    ((ITextFormatSeparated)charOptions).setReportSectionsOption(0);
                if (form.getCsvGroupSectionsOption().equals("noExport"))
                    ((ITextFormatSeparated)charOptions).setGroupSectionsOption(2); 
                else if (form.getCsvGroupSectionsOption().equals("exportIsolated"))
                    ((ITextFormatSeparated)charOptions).setGroupSectionsOption(1);
                else
                    ((ITextFormatSeparated)charOptions).setGroupSectionsOption(0);
            }
        }
        else if (formatType == 9)
        {
            if (form.getUseExportOptions())
                formatOptions.setUseExportOptionsInReport(true);
            else
            {
                formatOptions.setUseExportOptionsInReport(false);
                IExcelDataOnlyFormat excelOptions = (IExcelDataOnlyFormat)formatOptions.getFormatInterface();
                // Format 9 reads its constant-width flag from a form field of its own, separate
                // from the one format 1 uses, while sharing the column width and base area fields.
                excelOptions.setConstColWidthUsed("true".equals(form.getColWidthIsConstExcelData()));
                if (excelOptions.isConstColWidthUsed())
                    excelOptions.setConstColWidth(form.getColWidth());
                else
                {
                    excelOptions.setBaseAreaType(form.getBaseAreaType());
                    if (excelOptions.getBaseAreaType() == 3 || excelOptions.getBaseAreaType() == 5)
                        excelOptions.setBaseAreaGroupNum(form.getBaseAreaGroupNum());
                }
                // These data-only Excel options are written whether or not the column width is
                // constant.
                excelOptions.setPageHeaderExported(form.isPageHeaderExported());
                excelOptions.setPageHeaderSimplified(form.isSimplifyPageHeader());
                excelOptions.setShowGroupOutlines(form.isShowGroupOutlines());
                excelOptions.setWorksheetFuncUsed(form.isUseWorksheetFunc());
                excelOptions.setRelativeObjPositionMaintained(form.isRelativeObjPositionMaintained());
                excelOptions.setFormatUsed(form.isUseFormat());
                excelOptions.setColAlignmentMaintained(form.isMaintainColAlignment());
                excelOptions.setImageExported(form.isExportImage());
            }
        }
    }


    /**
     * Writes the form's printer settings into the report's printer options; each setting is
     * written whether or not printing is enabled.
     */
    protected void setPrinter(ReportScheduleForm form, IReportProcessingInfo procInfo) throws SDKException
    {
        IReportPrinterOptions printerOptions = procInfo.getReportPrinterOptions();
        
     
        printerOptions.setEnabled(form.isPrinterEnabled());

        // Save layout settings
        int layoutSettings = form.getLayoutSettings();
        // Layout setting 0 stores layout 0, setting 1 stores the layout picked in the form, and
        // any other value chooses between 1 and 3 by printer selection; for example setting 2 with
        // an empty printer name stores 1.
        if (layoutSettings == 0){
            printerOptions.setPageLayout(0);
        }
        else if (layoutSettings == 1){
            printerOptions.setPageLayout(form.getLayout());		
        }
        // No specific printer chosen: take the printer settings from the preview
        else if (form.getPrinterName().length() == 0 || "default".equals(form.getSelectedPrinter())){
            printerOptions.setPageLayout(1);
        }
        // Otherwise take the printer settings from the specified printer
        else{
            printerOptions.setPageLayout(3);	
        }

        // set default printer name if case in default
        if ("default".equals(form.getSelectedPrinter()) )
          printerOptions.setPrinterName("");
        else
          printerOptions.setPrinterName(form.getPrinterName());
		
		
        printerOptions.setCopies(form.getCopies());

        // The "all" page range is stored as from page 0 and to page 0; any other value stores the
        // form's from and to pages.
        if ("all".equals(form.getPageRange())) { //they pick all
		
           printerOptions.setFromPage(0);
           printerOptions.setToPage(0);
        }
        else{
          printerOptions.setFromPage(form.getPrinterFromPage());
          printerOptions.setToPage(form.getPrinterToPage());
        }

        // Landscape is on only when the form field equals "true".
        printerOptions.setLandscapeMode("true".equals(form.getLandscapeMode()));

        printerOptions.setPageSize(form.getPageSize());
        // The page size is read back from the options after being set, and only size 0 also stores
        // an explicit width and height.
        if (printerOptions.getPageSize() == 0) {
            printerOptions.setPageWidth(form.getPrinterPageWidth());
            printerOptions.setPageHeight(form.getPrinterPageHeight());
        }
        printerOptions.setPrintCollationType(form.getPrintCollationType());
    }

	/**
	 * Logons are matched by list position; lists of different length are left untouched, and
	 * passwords are not copied here.
	 */
	protected static void CopyReportLogons(List srcLogons, List destLogons, ReportScheduleForm schedForm) throws SDKException
	{
		// if there isn't the same number of logons, then just return
		int size = srcLogons.size();
		if (size != destLogons.size())
			return;

		// For each source logon, copy its server, database and user to the destination logon
		for (int i=0; i<size; i++)
		{
			IReportLogon srclogon = (IReportLogon)srcLogons.get(i);
			IReportLogon destlogon = (IReportLogon)destLogons.get(i);

            // The custom flag comes from the form's per-index record set in setDBLogon, not from
            // either logon.
            if (schedForm.isLogonCustom(i))
            {
			    destlogon.setCustomServerName(srclogon.getCustomServerName());
			    destlogon.setCustomDatabaseName(srclogon.getCustomDatabaseName());
			    destlogon.setCustomUserName(srclogon.getCustomUserName());
            }
            else
                destlogon.setUserName(srclogon.getUserName());
		}
	
	}

    /**
     * Parameters are matched by list position; lists of different length are left untouched, and
     * each destination's current values are cleared before the source values are added.
     */
    protected void CopyReportParameters(List srcParams, List destParams)
    {
        // if there isn't the same number of parameters, then just return
        int size = srcParams.size();
        if (size != destParams.size())
            return;
    
        // For each source parameter, get the values and add to the destination parameter
        for (int i=0; i<size; i++)
        {
            IReportParameter srcparam = (IReportParameter)srcParams.get(i);
            IReportParameter destparam = (IReportParameter)destParams.get(i);
            
            IReportParameterValues srcVals = srcparam.getCurrentValues();
            IReportParameterValues destVals = destparam.getCurrentValues();
            // Clearing first makes the destination hold the source's values rather than the union
            // of old and new values.
            destVals.clear();
            
            for (int j=0; j<srcVals.size(); j++)
            {
                // A destination that does not allow multiple values is cleared before each source
                // value, so it ends up holding only the last one. A multi-value destination ends
                // up holding the source's values.
                if (!destparam.isMultipleValuesEnabled())
                    destVals.clear();
                Object srcval = srcVals.get(j);
                // Any value that is not a single value is treated as a range value.
                if (srcval instanceof IReportParameterSingleValue)
                {
                    IReportParameterSingleValue oldVal = (IReportParameterSingleValue)srcval;
                    IReportParameterSingleValue newVal = destVals.addSingleValue();
                    // The null flag is copied before the value, and the value itself only when the
                    // copy is not null.
                    newVal.setNull(oldVal.isNull());
                    if (!newVal.isNull())
                        newVal.setValue(oldVal.getValue());
                    newVal.setDescription(oldVal.getDescription());
                    newVal.setShowDescriptionOnly(oldVal.isShowDescriptionOnly());
                }
                else
                {
                    IReportParameterRangeValue oldVal = (IReportParameterRangeValue)srcval;
                    IReportParameterRangeValue newVal = destVals.addRangeValue();
                    newVal.setLowerBoundIncluded(oldVal.isLowerBoundIncluded());
                    newVal.setLowerBoundNotAvailable(oldVal.isLowerBoundNotAvailable());
                    // A bound's value, description and description-only flag are copied only when
                    // that bound is available; an open end keeps just its flags.
                    if (!newVal.isLowerBoundNotAvailable())
                    {
                        newVal.getFromValue().setValue(oldVal.getFromValue().getValue());
                        newVal.getFromValue().setDescription(oldVal.getFromValue().getDescription());
                        newVal.getFromValue().setShowDescriptionOnly(oldVal.getFromValue().isShowDescriptionOnly());
                    }
                    // The upper bound follows the same rule as the lower one.
                    newVal.setUpperBoundIncluded(oldVal.isUpperBoundIncluded());
                    newVal.setUpperBoundNotAvailable(oldVal.isUpperBoundNotAvailable());
                    if (!newVal.isUpperBoundNotAvailable()) {
                        newVal.getToValue().setValue(oldVal.getToValue().getValue());
                        newVal.getToValue().setDescription(oldVal.getToValue().getDescription());
                        newVal.getToValue().setShowDescriptionOnly(oldVal.getToValue().isShowDescriptionOnly());
                    }
                }
            }
        }
    
    }
    
    
    
    /**
     * @return true if have scheduled languages
     */
    protected boolean scheduleLanguages(ReportScheduleForm schedForm, IInfoStore iStore) throws SDKException
    {
        // only create new instance for language if the source object was scheduled as a parent, i.e. we are not scheduling an instance
        if (schedForm.isInstance()) 
            return false; 
        
        // Language reports receive the settings of the form's first object, which the caller has
        // already filled from the form.
        IInfoObjects objs = schedForm.getObj();
        IInfoObject obj = (IInfoObject)objs.get(0);

            try  
            {
                // The query fetches identity, program id, name, alias target, processing info and
                // schedule info, which the copy helpers below read and write.
                String strProps = "SI_ID, SI_PROGID, SI_NAME, SI_ALIAS_TARGETID, SI_PROCESSINFO, SI_SCHEDULEINFO";
                String strIds = "";
    
                // fetch all the language reports
                String[] selectedLangs = schedForm.getLanguages();
                // Null or empty language selection falls through to return false, and the caller
                // then schedules the form's own object.
                if ((selectedLangs != null) && (selectedLangs.length > 0))
                {
                    for (int i = 0; i < selectedLangs.length; i++)
                    {
                        if ((strIds.length() != 0))
                            strIds += ", ";
    
                        // only numeric ids go into the query
                        strIds += Integer.parseInt(selectedLangs[i].trim());
                    }
    
                    // The ids form a parenthesised list, for example ["12", " 15 "] gives "(12,
                    // 15)"; a non-numeric id throws NumberFormatException before the query is
                    // built.
                    strIds = "(" + strIds + ")";
    
                    IInfoObjects langReports;
    
                    // Ids that do not exist are simply absent from the result, so fewer reports
                    // than ids selected can come back.
                    langReports = iStore.query("SELECT " + strProps + " FROM CI_INFOOBJECTS WHERE SI_ID IN " + strIds);
    
                    // copy the schedule settings to each language report and schedule them
    
                    for (int i = 0; i < langReports.size(); i++)
                    {
                        // Parameter values are copied first, then logons with their saved
                        // passwords, then formulas, schedule, format, destination and printer
                        // settings.
                        copyScheduleParameterValues(obj, (IInfoObject)langReports.get(i));
                        copyScheduleLogonInfo(obj, (IInfoObject)langReports.get(i), schedForm);
                        copyScheduleParameters(obj, (IInfoObject)langReports.get(i), iStore);
                    }
    
                    // All language reports are submitted in one call; when true is returned the
                    // caller skips scheduling objs, so the source object itself is not submitted.
                    iStore.schedule(langReports);
                    // An exception anywhere in the try block, including in the schedule call,
                    // is passed on to the caller; a language id that is no number as InvalidArg.
                    return true;
                }
            }
            catch (NumberFormatException e)
            {
                // A non-numeric language id is reported to the caller as an SDK invalid-argument
                // error.
                throw new SDKException.InvalidArg();
            }
            return false;
    }
    
     /**
      * Copies logon user names and the passwords saved in the form, but only when the source
      * report needs a logon.
      */
     protected void copyScheduleLogonInfo(IInfoObject src, IInfoObject dest, ReportScheduleForm schedForm)
     {
          IReportProcessingInfo srcProcInfo = (IReportProcessingInfo)src;
          IReportProcessingInfo destProcInfo = (IReportProcessingInfo)dest;
         try
         {
             // Source and destination logons are matched by index; an SDKException at any step
             // ends the loop, leaving later logons unchanged.
             if (srcProcInfo.isLogonNeeded())
             {
                 ISDKList srcLogons = srcProcInfo.getReportLogons();
                 ISDKList destLogons = destProcInfo.getReportLogons();
                
                 for (int i=0; i<srcLogons.size(); i++)
                 {
                     IReportLogon srcReportLogon = (IReportLogon)srcLogons.get(i);
                     IReportLogon destReportLogon = (IReportLogon)destLogons.get(i);
                     // A null saved password at this index means none was entered for that server,
                     // so the destination keeps its current password.
                     String pwd = schedForm.getDbSavedPwds()[i];
                     // The destination's original-data-source flag chooses between the standard
                     // and the custom password and user fields.
                     if (destReportLogon.isOriginalDataSource())
                     {
                         if (null != pwd)
                            destReportLogon.setPassword(pwd);
                         
                         destReportLogon.setUserName(srcReportLogon.getUserName());
                     }
                     else
                     {
                         if (null != pwd)
                            destReportLogon.setCustomPassword(pwd);
                         
                         destReportLogon.setCustomUserName(srcReportLogon.getCustomUserName());
                     }
                 }
              }
         }
         catch (SDKException e)
         {
             
         }
     
     }
     
	/**
	 * Copies parameter values through CopyReportParameters and discards any SDKException from
	 * reading the parameter lists.
	 */
	protected void copyScheduleParameterValues(IInfoObject src, IInfoObject dest)
	{
        IReportProcessingInfo srcProcInfo = (IReportProcessingInfo)src;
        IReportProcessingInfo destProcInfo = (IReportProcessingInfo)dest;

        try
		{
            CopyReportParameters(srcProcInfo.getReportParameters(), destProcInfo.getReportParameters());
		}
		catch (SDKException e)
		{
		}
	}

    /**
     * Copies formulas, schedule, format, destination and printer settings; each block that can
     * raise SDKException has its own try, so a failure in one block does not stop the blocks after
     * it.
     */
    protected void copyScheduleParameters(IInfoObject src, IInfoObject dest, IInfoStore infoStore)
    {
        // get the processing information for both objects
        IReportProcessingInfo srcProcInfo = (IReportProcessingInfo)src;
        IReportProcessingInfo destProcInfo = (IReportProcessingInfo)dest;

        try
        {
            // Formulas are copied as strings; an error here leaves the destination's formulas as
            // they were.
            destProcInfo.setRecordFormula(srcProcInfo.getRecordFormula());
            destProcInfo.setGroupFormula(srcProcInfo.getGroupFormula());
        }
        catch (SDKException e)
        {
        }

        // get the scheduling info for both objects
        ISchedulingInfo destSchedulingInfo = dest.getSchedulingInfo();
        ISchedulingInfo srcSchedulingInfo = src.getSchedulingInfo();
        // Begin and end dates, flags, intervals, the right-now flag and the schedule type are
        // copied field by field.
        destSchedulingInfo.setBeginDate(srcSchedulingInfo.getBeginDate());
        destSchedulingInfo.setEndDate(srcSchedulingInfo.getEndDate());
        destSchedulingInfo.setFlags(srcSchedulingInfo.getFlags());
        destSchedulingInfo.setIntervalHours(srcSchedulingInfo.getIntervalHours());
        destSchedulingInfo.setIntervalMinutes(srcSchedulingInfo.getIntervalMinutes());
        destSchedulingInfo.setIntervalDays(srcSchedulingInfo.getIntervalDays());
        destSchedulingInfo.setIntervalMonths(srcSchedulingInfo.getIntervalMonths());
        destSchedulingInfo.setIntervalNthDay(srcSchedulingInfo.getIntervalNthDay());
        destSchedulingInfo.setRightNow(srcSchedulingInfo.isRightNow());
        destSchedulingInfo.setType(srcSchedulingInfo.getType());

        destSchedulingInfo.setCalendarTemplate(srcSchedulingInfo.getCalendarTemplate());
        ICalendarRunDays srcCalRunDays = srcSchedulingInfo.getCalendarRunDays();
        ICalendarRunDays destCalRunDays = destSchedulingInfo.getCalendarRunDays();
        // Run days are cleared before addAll, so the destination ends up with the source's days
        // instead of a merge of both lists.
        destCalRunDays.clear();
        destCalRunDays.addAll(srcCalRunDays);

        destSchedulingInfo.setServerGroupChoice(srcSchedulingInfo.getServerGroupChoice());
        // The server group itself is copied only when the choice is not 0.
        if (srcSchedulingInfo.getServerGroupChoice() != 0)
            destSchedulingInfo.setServerGroup(srcSchedulingInfo.getServerGroup());

        // Retry interval and number of retries are copied unchanged.
        destSchedulingInfo.setRetryInterval(srcSchedulingInfo.getRetryInterval());
        destSchedulingInfo.setRetriesAllowed(srcSchedulingInfo.getRetriesAllowed());
        

        // Copy basic format parameters
        IReportFormatOptions srcFormatOptions = srcProcInfo.getReportFormatOptions();
        IReportFormatOptions destFormatOptions = destProcInfo.getReportFormatOptions();
        try
        {
            // The format code is set on the destination first so that its getFormatInterface
            // returns options of the type cast to in each branch.
            int formatType = srcFormatOptions.getFormat();
            destFormatOptions.setFormat(formatType);

            // set the format options
            if (formatType == 1)
            {
                IExcelFormat srcExcelOptions = (IExcelFormat)srcFormatOptions.getFormatInterface();
                IExcelFormat destExcelOptions = (IExcelFormat)destFormatOptions.getFormatInterface();

                // Unlike setFormat, the group number and constant width are copied whatever the
                // width mode is, and start and end pages are copied even when all pages are
                // exported.
                destExcelOptions.setConstColWidthUsed(srcExcelOptions.isConstColWidthUsed());
                destExcelOptions.setConstColWidth(srcExcelOptions.getConstColWidth());
                destExcelOptions.setBaseAreaType(srcExcelOptions.getBaseAreaType());
                destExcelOptions.setBaseAreaGroupNum(srcExcelOptions.getBaseAreaGroupNum());
                destExcelOptions.setExportPageHeaderFooter(srcExcelOptions.getExportPageHeaderFooter());
                destExcelOptions.setPageBreakCreated(srcExcelOptions.isPageBreakCreated());
                destExcelOptions.setDateConvertedToString(srcExcelOptions.isDateConvertedToString());
                destExcelOptions.setGridlineShown(srcExcelOptions.isGridlineShown());
                ((IPageFormat)destExcelOptions).setAllPageExported(((IPageFormat)srcExcelOptions).isAllPagesExported());
                ((IPageFormat)destExcelOptions).setStartPageNumber(((IPageFormat)srcExcelOptions).getStartPageNumber());
                ((IPageFormat)destExcelOptions).setEndPageNumber(((IPageFormat)srcExcelOptions).getEndPageNumber());
            }
            else if (formatType == 2)
            {
                // Formats 2, 3 and 4 copy only the all-pages flag and the page range.
                IWordFormat srcWordOptions = (IWordFormat)srcFormatOptions.getFormatInterface();
                IWordFormat destWordOptions = (IWordFormat)destFormatOptions.getFormatInterface();
                ((IPageFormat)destWordOptions).setAllPageExported(((IPageFormat)srcWordOptions).isAllPagesExported());
                ((IPageFormat)destWordOptions).setStartPageNumber(((IPageFormat)srcWordOptions).getStartPageNumber());
                ((IPageFormat)destWordOptions).setEndPageNumber(((IPageFormat)srcWordOptions).getEndPageNumber());
            }
            else if (formatType == 3)
            {
                IPDFFormat srcPDFOptions = (IPDFFormat)srcFormatOptions.getFormatInterface();
                IPDFFormat destPDFOptions = (IPDFFormat)destFormatOptions.getFormatInterface();
                ((IPageFormat)destPDFOptions).setAllPageExported(((IPageFormat)srcPDFOptions).isAllPagesExported());
                ((IPageFormat)destPDFOptions).setStartPageNumber(((IPageFormat)srcPDFOptions).getStartPageNumber());
                ((IPageFormat)destPDFOptions).setEndPageNumber(((IPageFormat)srcPDFOptions).getEndPageNumber());
            }
            else if (formatType == 4)
            {
                IRichTextFormat srcRTFOptions = (IRichTextFormat)srcFormatOptions.getFormatInterface();
                IRichTextFormat destRTFOptions = (IRichTextFormat)destFormatOptions.getFormatInterface();
                ((IPageFormat)destRTFOptions).setAllPageExported(((IPageFormat)srcRTFOptions).isAllPagesExported());
                ((IPageFormat)destRTFOptions).setStartPageNumber(((IPageFormat)srcRTFOptions).getStartPageNumber());
                ((IPageFormat)destRTFOptions).setEndPageNumber(((IPageFormat)srcRTFOptions).getEndPageNumber());
            }
            else if (formatType == 5)
            {
                ITextFormatPlain srcTextOptions = (ITextFormatPlain)srcFormatOptions.getFormatInterface();
                ITextFormatPlain destTextOptions = (ITextFormatPlain)destFormatOptions.getFormatInterface();
                // Format 5 copies characters per inch only.
                destTextOptions.setCharactersPerInch(srcTextOptions.getCharactersPerInch());
            }
            else if (formatType == 6)
            {
                ITextFormatPaginated srcPaginatedOptions = (ITextFormatPaginated)srcFormatOptions.getFormatInterface();
                ITextFormatPaginated destPaginatedOptions = (ITextFormatPaginated)destFormatOptions.getFormatInterface();
                // Format 6 copies lines per page and characters per inch.
                destPaginatedOptions.setLinesPerPage(srcPaginatedOptions.getLinesPerPage());
                destPaginatedOptions.setCharactersPerInch(srcPaginatedOptions.getCharactersPerInch());
            }
            else if (formatType == 8)
            {
                ITextFormatCharacterSeparated srcCharOptions = (ITextFormatCharacterSeparated)srcFormatOptions.getFormatInterface();
                ITextFormatCharacterSeparated destCharOptions = (ITextFormatCharacterSeparated)destFormatOptions.getFormatInterface();
                ((ITextFormatSeparated)destCharOptions).setDelimiter(((ITextFormatSeparated)srcCharOptions).getDelimiter());
                ((ITextFormatSeparated)destCharOptions).setSeparator(((ITextFormatSeparated)srcCharOptions).getSeparator());
                ((ITextFormatSeparated)destCharOptions).setExportMode(((ITextFormatSeparated)srcCharOptions).getExportMode());
                ((ITextFormatSeparated)destCharOptions).setReportSectionsOption(((ITextFormatSeparated)srcCharOptions).getReportSectionsOption());
                ((ITextFormatSeparated)destCharOptions).setGroupSectionsOption(((ITextFormatSeparated)srcCharOptions).getGroupSectionsOption());
            }
            else if (formatType == 9)
            {
                IExcelDataOnlyFormat srcExcelOptions = (IExcelDataOnlyFormat)srcFormatOptions.getFormatInterface();
                IExcelDataOnlyFormat destExcelOptions = (IExcelDataOnlyFormat)destFormatOptions.getFormatInterface();
                // Format 9 copies the same width and base area fields as format 1 plus its
                // data-only flags.
                destExcelOptions.setConstColWidthUsed(srcExcelOptions.isConstColWidthUsed());
                destExcelOptions.setConstColWidth(srcExcelOptions.getConstColWidth());
                destExcelOptions.setBaseAreaType(srcExcelOptions.getBaseAreaType());
                destExcelOptions.setBaseAreaGroupNum(srcExcelOptions.getBaseAreaGroupNum());
                destExcelOptions.setPageHeaderExported(srcExcelOptions.isPageHeaderExported());
                destExcelOptions.setPageHeaderSimplified(srcExcelOptions.isPageHeaderSimplified());
                destExcelOptions.setWorksheetFuncUsed(srcExcelOptions.isWorksheetFuncUsed());
                destExcelOptions.setRelativeObjPositionMaintained(srcExcelOptions.isRelativeObjPositionMaintained());
                destExcelOptions.setFormatUsed(srcExcelOptions.isFormatUsed());
                destExcelOptions.setColAlignmentMaintained(srcExcelOptions.isColAlignmentMaintained());
                destExcelOptions.setImageExported(srcExcelOptions.isImageExported());
            }
            else if (formatType == 11)
            {
                IRichTextFormatEditable srcRichTextEditable = (IRichTextFormatEditable)srcFormatOptions.getFormatInterface();
                IRichTextFormatEditable destRichTextEditable = (IRichTextFormatEditable)destFormatOptions.getFormatInterface();
                // Format 11 copies only the page-break-after-each-page flag.
                destRichTextEditable.setPageBreakAfterEachReportPage(srcRichTextEditable.isPageBreakAfterEachReportPage());
            }
        }
        catch (SDKException e)
        {
        }

        // get destinations from source
        IDestination srcDest = srcSchedulingInfo.getDestination();
        IDestination destDest = destSchedulingInfo.getDestination();
        // The destination is cleared before the name is copied, so nothing of its old settings
        // survives.
        destDest.clear();
        try
        {
            destDest.setName(srcDest.getName());
            String name = destDest.getName();
            // A non-empty name selects a plugin; an empty or null name leaves the destination
            // cleared.
            if (name != null && name.length() != 0)
            {
                // A plugin object is added to a new, otherwise unused collection and serves as a
                // carrier between the two destinations.
                IInfoObjects objs = infoStore.newInfoObjectCollection();
                IDestinationPlugin destinationPlugin = null;
                if (name.equals("CrystalEnterprise.DiskUnmanaged"))
                {
                    IPluginInfo pluginInfo = infoStore.getPluginMgr().getPluginInfo("CrystalEnterprise.DiskUnmanaged");
                    destinationPlugin = (IDestinationPlugin)objs.add(pluginInfo);
                }
                else if (name.equals("CrystalEnterprise.Smtp"))
                {
                    IPluginInfo pluginInfo = infoStore.getPluginMgr().getPluginInfo("CrystalEnterprise.Smtp");
                    destinationPlugin = (IDestinationPlugin)objs.add(pluginInfo);
                }
                else if (name.equals("CrystalEnterprise.Ftp"))
                {
                    IPluginInfo pluginInfo = infoStore.getPluginMgr().getPluginInfo("CrystalEnterprise.Ftp");
                    destinationPlugin = (IDestinationPlugin)objs.add(pluginInfo);
                }


                // Names other than the three listed leave the destination with its name only and
                // no plugin settings.
                if (destinationPlugin != null)
                {
                    // The source writes its settings into the plugin, and the destination then
                    // reads them from it.
                    srcDest.copyToPlugin(destinationPlugin);
                    destDest.setFromPlugin(destinationPlugin);
                }
            }
            else
            {
                // The destination is cleared once more when the copied name is empty.
                destDest.clear();
            }
        }
        catch (SDKException e)
        {
        }

        // Printer settings are copied field by field, including width and height whatever the page
        // size is.
        IReportPrinterOptions srcPrinterOptions = srcProcInfo.getReportPrinterOptions();
        IReportPrinterOptions destPrinterOptions = destProcInfo.getReportPrinterOptions();
        try
        {
            destPrinterOptions.setEnabled(srcPrinterOptions.isEnabled());
            destPrinterOptions.setPageLayout(srcPrinterOptions.getPageLayout());
            destPrinterOptions.setPrinterName(srcPrinterOptions.getPrinterName());
            destPrinterOptions.setCopies(srcPrinterOptions.getCopies());
            destPrinterOptions.setFromPage(srcPrinterOptions.getFromPage());
            destPrinterOptions.setToPage(srcPrinterOptions.getToPage());
            destPrinterOptions.setLandscapeMode(srcPrinterOptions.isLandscapeMode());
            destPrinterOptions.setPageSize(srcPrinterOptions.getPageSize());
            destPrinterOptions.setPageWidth(srcPrinterOptions.getPageWidth());
            destPrinterOptions.setPageHeight(srcPrinterOptions.getPageHeight());
            destPrinterOptions.setPrintCollationType(srcPrinterOptions.getPrintCollationType());
        }
        catch (SDKException e)
        {
        }
    }
}

/*
 * Builds the status details page for one scheduled object, such as a publication instance, chosen
 * by the "statusObjId" request parameter. autoWrapExceptionPerform loads the object's properties
 * and passes them to generateViewObjects. That method switches on the schedule status and calls a
 * fixed sequence of add* helpers, each appending LabelValuePair rows to one shared list. The list
 * and a few other values go into request attributes, and the "historystatus" page is included to
 * render them. Destination rows are resolved by querying the destination plugin by name and
 * describing its options with patterns from the PublicationResources bundle.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.publication;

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
import com.dranetor.sdk.occa.infostore.IDestinations;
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
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This action is used to generate the content of the history status 
 * page.
 */
public class PublicationHistoryStatusAction extends IdentityAwareAction
{


    /**
     * resource bundle name
     */
    private static final String RESOURCE_BUNDLE = "com.dranetor.ePortfolio.plugin.crystalenterprise.publication.PublicationResources";
    /**
     * Names of info object properties that may appear in a filename or mail subject wrapped in
     * percent signs, such as %SI_ID%; fillFilenamePlaceHolders replaces each one found with that
     * property's value.
     */
    private static final String[] SUPPORTED_PLACEHOLDERS = {"SI_NAME",
                                                            "SI_ID",
                                                            "SI_OWNER",
                                                            "SI_STARTTIME",
                                                            "SI_EMAIL_ADDRESS",
                                                            "SI_USERFULLNAME",};
    /**
     * Pattern used to write Date-valued placeholders into filenames, so they contain only digits
     * and hyphens and no spaces or colons.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd-HH-mm-ss"; 
    /**
     * Maps an object's SI_PROGID to the extension that replaces %EXT%; a program id with no entry
     * makes fillFileExtPlaceHolder drop ".%EXT%" instead.
     */
    private static final Map EXT_MAP = new HashMap(3,1); // reports, pdf, excel
    static 
    {
        EXT_MAP.put( "CrystalEnterprise.FullClient", "rep");
        EXT_MAP.put( "CrystalEnterprise.Pdf", "pdf");
        EXT_MAP.put( "CrystalEnterprise.Excel", "xls");
    } 
    /**
     * Properties requested when the object is loaded; the status, recurrence, files, scheduling
     * info and component flag read by the methods below come from this selection.
     */
    private static final String SEL_PROPS = "SI_ID, SI_NAME, SI_PROGID, SI_SCHEDULE_STATUS, "
            + "SI_RECURRING, SI_STATUSINFO, SI_OWNER, SI_CREATION_TIME, "
            + "SI_NEXTRUNTIME, SI_STARTTIME, SI_FILES, SI_ENDTIME, "
            + "SI_SCHEDULEINFO, SI_ALERTS, SI_PROCESSINFO.SI_PRINTER_INFO, SI_COMPONENT";                                                         
    /**
     * Returns null after including the page itself, so the response is already written and Struts
     * has no forward to follow.
     */
    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, 
                                                     ActionForm form, 
                                                     HttpServletRequest request,
                                                     HttpServletResponse response) 
                                                             throws IOException, ServletException, SDKException
    {
        // The id arrives as a string and is parsed with Integer.parseInt, so a missing parameter
        // throws InvalidArg and a non-numeric one throws NumberFormatException.
        String objIdStr = request.getParameter("statusObjId");
        if (objIdStr == null )
        {
            throw new SDKException.InvalidArg();
        }
        
        CrystalIdentity ident = (CrystalIdentity)request.getSession().getAttribute("CE_Session");
        ITraversalLogic traversal = TraversalLogic.getInstance();
        IInfoObject object = traversal.getInfoObject(   ident.getInfoStore(), 
                                                        Integer.parseInt(objIdStr), 
                                                        SEL_PROPS );
        
        // No object for that id is reported as InvalidObjectID carrying the parsed id.
        if (object == null )
        {
            throw new SDKException.InvalidObjectID(Integer.parseInt(objIdStr));
        }
        // The rows are built before the page include so that "hstatus" is already set when the
        // page reads it.
        List viewObjs = generateViewObjects(object, request, ident);
        request.setAttribute("hstatus", viewObjs);
        Boolean iscomp = (Boolean)object.properties().getProperty(CePropertyID.SI_COMPONENT).getValue();
        request.setAttribute("iscomponent", iscomp);
        
        // get the publication name from the form
        PublicationHistoryForm publicationHistoryForm = (PublicationHistoryForm)form;
        // A publication name from the form takes priority; without one, the object's own title is
        // shown.
        if (publicationHistoryForm.getPublicationName() != null)
        {
            request.setAttribute("objectname", publicationHistoryForm.getPublicationName());
        }
        else
        {
            // the publication name is not available so use the title 
            request.setAttribute("objectname", object.getTitle());
        }
                
        // pass the back URL on to the page
        request.setAttribute( "backurl", request.getParameter( "backURL" ) );
        
        // include the jsp page
        request.getRequestDispatcher(mapping.findForward("historystatus").getPath()).include(request, response);                
        return null;
    }
    
    /**
     * Picks the rows by SI_SCHEDULE_STATUS: 1 and 3 show timing and the server used, 3 adds the
     * error message, 9 shows recurrence, next run, events and server group, and 0 shows the start
     * time only. Any other status returns an empty list. The order of the add* calls is the
     * display order.
     */
    protected List generateViewObjects(IInfoObject iObj, 
                                       HttpServletRequest request,
                                       CrystalIdentity ident) throws SDKException
    {
        List result = new LinkedList();
        
        // getPropertyValue returns null for a missing property, so SI_RECURRING may be null; it is
        // checked before use and is read only when the status is 9.
        Integer status = (Integer)getPropertyValue(iObj.properties(), CePropertyID.SI_SCHEDULE_STATUS);
        Boolean isRecurring = (Boolean)getPropertyValue(iObj.properties(), CePropertyID.SI_RECURRING);

        switch (status.intValue())
        {
        case 1: // success
        {
            result.add(new LabelValuePair("history.status", "history.status.success", LabelValuePair.KEY));
            addDestinations(result, iObj, request);
            addCreationTime(result, iObj);
            addStartTime(result, iObj);
            addEndTime(result, iObj);
            addMachineUsedInfo(result, iObj);
            break;
        }
        case 3: // failed
        {
            result.add(new LabelValuePair("history.status", "history.status.failed", LabelValuePair.KEY));
            addDestinations(result, iObj, request);
            addCreationTime(result, iObj);
            addStartTime(result, iObj);
            addEndTime(result, iObj);
            addMachineUsedInfo(result, iObj);
            addErrorMsg(result, iObj, request);
            break;
        }
        case 9: // pending or recurring
        {
            // A null or false SI_RECURRING counts as pending, not recurring.
            if (isRecurring != null && isRecurring.booleanValue()) 
            {
                result.add(new LabelValuePair("history.status", "history.status.recurring", LabelValuePair.KEY));
            }
            else
            {
                result.add(new LabelValuePair("history.status", "history.status.pending", LabelValuePair.KEY));              
            }
            addDestinations(result, iObj, request);            
            addRecurrence(result, iObj, request, ident);
            addCreationTime(result, iObj);             
            addNextRunTime(result, iObj);
            addEventsInfo(result, iObj);
            addServerGroupInfo(result, iObj);
            break;
        }
        case 0: // running
        {
            result.add(new LabelValuePair("history.status", "history.status.running", LabelValuePair.KEY));
            addDestinations(result, iObj, request);
            addCreationTime(result, iObj);
            addStartTime(result, iObj);
            addMachineUsedInfo(result, iObj);
            break;
        }
        } // end switch

        return result;
    }
    
    /**
     * Appends one "history.status.destination" row. With no destinations it is a plain string row
     * holding the default text. Otherwise it is a LIST row whose value holds one unlabeled string
     * pair per destination, in destination order.
     */
    protected void addDestinations(List result, IInfoObject iObj, HttpServletRequest request) throws SDKException
    {
        // Holds the text for the destination being handled; every branch in the loop assigns it
        // before it is added.
        String destInfo = "";        
        ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE, UserSettings.getLocale(request));
        IDestinations dests = iObj.getSchedulingInfo().getDestinations();
        // no destination: show the default description
        if (dests.size() == 0)
        {
            destInfo = bundle.getString("history.status.default");
            result.add(new LabelValuePair("history.status.destination", destInfo));
            return;
        }
        
        List list = new LinkedList();
        // Each destination yields exactly one entry, even when its plugin can't be found, so the
        // list size always equals dests.size().
        for (int ndx =0; ndx < dests.size(); ndx++)
        {
            IDestination dest = (IDestination)dests.get(ndx);
            String destPluginName = dest.getName();
            // a destination without a name gets the default description
            if (destPluginName != null && destPluginName.length() >0 )
            {
                // look up the destination plugin by name
                IDestinationPlugin destPlugin = getDestPlugin( dest.getName(), request );
                // A name with no matching plugin object is shown as an unknown destination instead
                // of failing the page.
                if (destPlugin == null)
                {    
                    destInfo = bundle.getString("history.status.unknownDest");                             
                }
                else
                {
                    // copy the destination settings into the plugin
                    dest.copyToPlugin( destPlugin );
                
                    Object destOptions = destPlugin.getScheduleOptions();
                    // Detailed text is built only when the plugin returns options and the
                    // destination's SI_DEST_SCHEDULEOPTIONS bag has at least one property; an
                    // empty bag falls back to the per-plugin default text below.
                    if (destOptions != null && ((IProperties)dest.properties().getProperty(CePropertyID.SI_DEST_SCHEDULEOPTIONS).getValue()).size() != 0 )
                    {               
                        // get the description based on the destination options
                        destInfo = getDestInfoString(destOptions, iObj, bundle, request );
                    }
                    else  // use default descriptions
                    {
                        
                        // The name is matched exactly against the four known plugin program names;
                        // any other name is reported as unknown.
                        if ("CrystalEnterprise.Smtp".equals(dest.getName()) )
                        {
                            // for smtp plugin
                            destInfo = bundle.getString("history.status.defaultSmtp"); 
                        }
                        else if ("CrystalEnterprise.Ftp".equals(dest.getName()) )
                        {
                            // for ftp plugin
                            destInfo = bundle.getString("history.status.defaultFtp");
                        }
                        else if ("CrystalEnterprise.DiskUnmanaged".equals(dest.getName()) )
                        {
                            // for unmanaged disk plugin
                            destInfo = bundle.getString("history.status.defaultUdisk");
                        }
                        else if ("CrystalEnterprise.Managed".equals(dest.getName()) )
                        {
                            // for managed  plugin
                            destInfo = bundle.getString("history.status.inbox");
                        }
                        else 
                        {
                          // unknown plugin                            
                          destInfo = bundle.getString("history.status.unknownDest");
                        }
                    }
                }
            }
            else
            {
                // A null or empty destination name gets the same default text as having no
                // destinations at all.
                destInfo = bundle.getString("history.status.default");
            }
            // create a list for a destination type property
            list.add(new LabelValuePair("", destInfo ));
        }
        // create an object with a list of LabelValuePair objects
        result.add( new LabelValuePair("history.status.destination", list, LabelValuePair.LIST));
    }
    
    /**
     * Looks up the destination plugin system object whose SI_NAME equals pluginName under parent
     * id 29, and returns the first match cast to IDestinationPlugin, or null when nothing matches.
     * Its only caller, addDestinations, shows a null result as an unknown destination.
     */
    protected  IDestinationPlugin getDestPlugin( String pluginName, HttpServletRequest request ) throws SDKException
    {
        CrystalIdentity ident = (CrystalIdentity)request.getSession().getAttribute("CE_Session");
        ITraversalLogic traverse = TraversalLogic.getInstance();
        // The name is placed inside a quoted literal in the query, so it goes through quoteLiteral
        // first.
        Query query = new Query("SI_PROGID , SI_DEST_SCHEDULEOPTIONS"
                                , "CI_SYSTEMOBJECTS"
                                , "SI_PARENTID = 29 and SI_NAME = '" + quoteLiteral(pluginName) + "'"
                                , "");
                
        IInfoObjects iObjs = traverse.getInfoObjects(ident.getInfoStore(), query);    
        if ( iObjs.size() > 0 )
        {
            return (IDestinationPlugin)iObjs.get(0);
        } 
        return null;
    }

    /**
     * Doubles each single quote so the value stays inside one quoted query literal: a name like
     * O'Neil becomes O''Neil. A null value becomes an empty string.
     */
    private static String quoteLiteral(String value)
    {
        return value == null ? "" : StringUtils.replace(value, "'", "''");
    }
    
    /**
     * Builds the text for one destination from its options type. SMTP and FTP or disk options fill
     * a bundle pattern with arguments. Managed options and unknown types pick a fixed bundle
     * string. Any exception, such as an empty destination file list making get(0) throw, turns the
     * result into the unknown destination text.
     */
    protected String getDestInfoString(Object destOptions, 
                                       IInfoObject iObj, 
                                       ResourceBundle bundle, 
                                       HttpServletRequest request )
    {
        String destInfo = null;
        String patternStr = null;
        MessageFormat mf = new MessageFormat("");
        Object[] args = null;
        try 
        {
            if ( destOptions instanceof ISMTPOptions)
            {
                ISMTPOptions smtpOptions = ((ISMTPOptions)destOptions);
                String subject = smtpOptions.getSubject();
                // fill the place holders
                subject = fillFilenamePlaceHolders(subject, iObj, request);
                // Named placeholders are filled before %EXT%, as in the FTP and disk branches.
                subject = fillFileExtPlaceHolder(subject, iObj);
                // With CC recipients the pattern gets three arguments, {0} to, {1} cc and {2}
                // subject; otherwise two, {0} to and {1} subject, so each bundle pattern must
                // match its argument count.
                if (smtpOptions.getCCAddresses().size() > 0)
                {
                    patternStr = bundle.getString("history.status.smtp.cc");
                    args = new Object[]{smtpOptions.getToAddresses(), 
                                        smtpOptions.getCCAddresses(),
                                        subject};
                }
                else
                {
                    patternStr = bundle.getString("history.status.smtp");
                    args = new Object[]{smtpOptions.getToAddresses(), subject};                    
                }
            }
            else if (destOptions instanceof IFTPOptions)
            {
                IFTPOptions ftpOptions = ((IFTPOptions)destOptions);
                patternStr = bundle.getString("history.status.ftp");
                List fileList =  ftpOptions.getDestinationFiles();
                // Only the first destination file is described, even when the options list more.
                String fullPath = (String)fileList.get(0);
                String[] fileInfo = splitPathFilename(fullPath);
                // the filename is empty -> get the filename from the report
                if (fileInfo[1].length() == 0 && iObj.getFiles().size() > 0) 
                {
                    IFile file = (IFile)iObj.getFiles().get(0);
                    fileInfo[1] = file.getName(); 
                }
                // For status 9 (pending) the filename keeps its placeholders as entered; for other
                // statuses they are replaced with the object's values.
                if (iObj.getSchedulingInfo().getStatus() != 9) 
                {
                      // if it isn't a pending publication, fill the place holders
                      fileInfo[1] = fillFilenamePlaceHolders(fileInfo[1], iObj, request);   
                      fileInfo[1] = fillFileExtPlaceHolder(fileInfo[1], iObj); 
                }          
                // Argument order is {0} filename, {1} path and {2} FTP server name.
                args = new Object[]{fileInfo[1], fileInfo[0],ftpOptions.getServerName()};
            }
            else if (destOptions instanceof IDiskUnmanagedOptions)
            {
                IDiskUnmanagedOptions udiskOptions = ((IDiskUnmanagedOptions)destOptions);
                patternStr = bundle.getString("history.status.udisk");
                List fileList =  udiskOptions.getDestinationFiles();
                String fullPath = (String)fileList.get(0);
                String[] fileInfo = splitPathFilename(fullPath);
                // the filename is empty -> get the filename from the report
                if (fileInfo[1].length() == 0 && iObj.getFiles().size() > 0) 
                {
                     IFile file = (IFile)iObj.getFiles().get(0);
                     fileInfo[1] = file.getName(); 
                }
                if (iObj.getSchedulingInfo().getStatus() != 9) 
                {
                     // if it isn't a pending publication, fill the place holders
                     fileInfo[1] = fillFilenamePlaceHolders(fileInfo[1], iObj, request);   
                     fileInfo[1] = fillFileExtPlaceHolder(fileInfo[1], iObj); 
                }                                                                   
                // Same as FTP but without a server: {0} filename and {1} path.
                args = new Object[]{fileInfo[1], fileInfo[0]};
            }
            else if ( destOptions instanceof IManagedOptions)
            {
                IManagedOptions managedOpts = (IManagedOptions)destOptions;
                
                // Both flags set gives the default destination text; any other combination is
                // described as the inbox.
                if ( managedOpts.isInstanceAsParent() &&
                     managedOpts.isCreateNewObject())
                {
                    // set the destination info string to default
                    destInfo = bundle.getString("history.status.default");
                }             
                else
                {
                    // set the destination info string to the inbox
                    destInfo = bundle.getString("history.status.inbox");
                }
            }
            else
            {
                // the destination plugin is unknown
                destInfo = bundle.getString("history.status.unknownDest");               
            }
        }
        catch (Exception e)
        {
            // args is reset so the pattern formatting below is skipped and the fallback text is
            // returned as is.
            destInfo = bundle.getString("history.status.unknownDest");
            args = null;
        }
        // Only the pattern branches set args; the others set destInfo directly and skip
        // formatting.
        if(args != null)
        {
            destInfo = mf.format(patternStr, args);
        }    
        return destInfo;
    }
    
    /**
     * @param fullPath file path
     * @return 0 path, 1 filename
     */
    protected String[] splitPathFilename(String fullPath)
    {
        String filename = "";
        String path = "";
        // The last slash or backslash, whichever comes later, separates path and name, so mixed
        // separators work. For example "C:\out/r.pdf" splits into "C:\out" and "r.pdf".
        int splitIndex = Math.max(fullPath.lastIndexOf("/"), fullPath.lastIndexOf("\\")); 
        // With no separator the whole string is the filename and the path is empty.
        if (splitIndex == -1)
        {
            filename = fullPath;
        }
        else
        {       
            filename = fullPath.substring(splitIndex + 1);  
            path = fullPath.substring(0, splitIndex);
        }
        return new String[] {path, filename};        
    }
    
    /**
     * Replaces each %NAME% placeholder from SUPPORTED_PLACEHOLDERS with the object's property
     * value. For example, with SI_ID 42, "%SI_ID%.txt" becomes "42.txt". Dates are written with
     * DATE_FORMAT in the user's time zone. A placeholder whose property the object lacks is left
     * in the text unchanged.
     */
    protected String fillFilenamePlaceHolders( String filename, 
                                               IInfoObject iObj,
                                               HttpServletRequest request )
    {
        CrystalIdentity ident = (CrystalIdentity)request.getSession().getAttribute("CE_Session");
        String result = filename;    
        for (int i =0; i < SUPPORTED_PLACEHOLDERS.length; i++)
        {
            String pattern = "%" + SUPPORTED_PLACEHOLDERS[i] + "%";
            // if one of the place holders was found
            if ( filename.indexOf(pattern) != -1 )
            {
                IProperty prop = iObj.properties().getProperty(SUPPORTED_PLACEHOLDERS[i]);
                if (prop != null)
                {
                    Object value = prop.getValue();    
                    String valueStr = "";
                    if (value instanceof Date) // convert the date value to string
                    {        
                      SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
                      sdf.setTimeZone(UserSettings.getTimeZone(request, ident));
                      valueStr = sdf.format((Date)value);
                    }
                    else
                    {
                      valueStr = value.toString();
                    }
                    result = StringUtils.replace(result, pattern, valueStr);      
                }    
            }  
        }
        
        return result;
    }
    
    /**
     * Resolves %EXT% from the object's SI_PROGID. For example, "report.%EXT%" becomes "report.pdf"
     * for the Pdf program id and "report" for an unmapped one. Text without %EXT% is returned
     * unchanged before SI_PROGID is read.
     */
    protected String fillFileExtPlaceHolder(String filename, IInfoObject iObj )
    {     
        if ( filename.indexOf("%EXT%") == -1)
        {
            return filename;
        }
        // find the right extension
        String progId = (String)iObj.properties().getProperty( CePropertyID.SI_PROGID ).getValue();
        String extension = (String)EXT_MAP.get(progId);
        if ( extension != null ) 
        {
            return StringUtils.replace(filename, "%EXT%", extension );
        }
        else //If no extension is found, then one must remove the '.' that is placed right before %EXT%.
        {
            // Only the form preceded by a dot is removed, so a bare %EXT% without a dot stays in
            // the text when no extension is known.
            return StringUtils.replace(filename, ".%EXT%", ""  );
        }
        
    }

    /**
     * Adds one "history.status.recurrenceType" row describing how the schedule repeats, chosen by
     * the scheduling info type. Fixed texts go into message directly. Parameterized ones set
     * pattern and args and are formatted after the switch. An empty message, from an unknown type
     * or type 8 with no run days, adds no row.
     */
    protected void addRecurrence(List result, IInfoObject iObj, HttpServletRequest request, CrystalIdentity ident)
    {
        ISchedulingInfo sinfo = iObj.getSchedulingInfo();
        ResourceBundle bundle = ResourceBundle.getBundle( RESOURCE_BUNDLE, UserSettings.getLocale(request, ident));
        String message = "";
        String pattern = "";
        MessageFormat mf = new MessageFormat("");
        Object[] args = null;
        switch (sinfo.getType()) 
        {
        case 0: // once
            message = bundle.getString("history.status.once");
            break;
        // Hours above 24 are split into whole days and remaining hours: 50 hours and 30 minutes
        // gives days 2, hours 2, minutes 30, i.e. arguments {0}=2, {1}=2, {2}=30.
        case 1: // every n hours and minutes
            int hours = sinfo.getIntervalHours();
            int minutes = sinfo.getIntervalMinutes();
            int days = 0;
            if (hours > 24) 
            {
                days = (int) Math.floor(hours / 24);
                hours = hours % 24;
            }
            pattern = bundle.getString("history.status.every");
            args = new Object[]{new Integer(days), new Integer(hours), new Integer(minutes)};
            break;
        case 2: // every n days
            // days is declared in case 1, but it is assigned here before use, so this case does
            // not depend on case 1 having run.
            days = sinfo.getIntervalDays();
            pattern = bundle.getString("history.status.eachDay");
            args = new Object[]{new Integer(days)};
            break;
        case 3: // weekly
            message = bundle.getString("history.status.eachWeek");
            break;
        case 4: // every n months
            int months = sinfo.getIntervalMonths();
            pattern = bundle.getString("history.status.months");
            args = new Object[]{new Integer(months)};
            break;
        case 5: // nth day of the month
            int nThDay = sinfo.getIntervalNthDay();
            pattern = bundle.getString("history.status.dayOfMonth");
            args = new Object[]{new Integer(nThDay)};
            break;
        case 6: // first monday of the month
            message = bundle.getString("history.status.1MonOfMonth");
            break;
        case 7: // last day of the month
            message = bundle.getString("history.status.lastOfMonth");
            break;
        case 8: // calendar run days
            ICalendarRunDays runDays = sinfo.getCalendarRunDays();
            // An empty run day list leaves message empty, so no recurrence row is added.
            if (runDays.size() > 0)
            {
                message = getCalScheduleString(runDays, bundle, request);
            }
            break;

        case 9: // calendar template
             // This attribute and "calendarTemplate" are set only for this type, letting the page
             // render the template details next to the text.
             request.setAttribute("showCalendarTemplate", new Boolean(true));            
             int template = sinfo.getCalendarTemplate();
             String calendarName = "";                 
             // load the calendar template
             ITraversalLogic traversal = TraversalLogic.getInstance();
             // A failed lookup is ignored: the name stays empty, the attribute is not set, and the
             // calendar pattern is still formatted with an empty name.
             try {
                   Query qry = new Query("SI_NAME, SI_DESCRIPTION, SI_TEMPLATE_DAYS", 
                                         "CI_SYSTEMOBJECTS",
                                          "SI_ID = " + template,
                                          null);
                   IInfoObjects calendar = traversal.getInfoObjects(ident.getInfoStore(), qry);
                   // get the first item from the list
                   if (calendar.size() > 0)
                   {
                       IInfoObject calendarTemplate = (IInfoObject)calendar.get(0);
                       calendarName = calendarTemplate.getTitle();          
                       // set the calendar template as request attribute  
                       request.setAttribute("calendarTemplate", calendarTemplate);       
                   }    
               } catch (SDKException sdke) {
               }
             pattern = bundle.getString("history.status.calendar");
             args = new Object[]{calendarName};
            break;
        default:
            break;
        }   
            
        // Applies to the parameterized types only, and replaces message with the formatted
        // pattern.
        if(args != null)
        {
            message = mf.format(pattern, args);
        }
        
        // add the recurrence description
        if (message != null && message.length() > 0)
        {
            result.add(new LabelValuePair("history.status.recurrenceType", message));
        }
    }
    
    /**
     * Describes calendar run days from the first day's week number. Zero or less lists every day's
     * weekday name after the "weekly" text, separated by " , ". A positive number uses only the
     * first day, with {0} weekday name and {1} week number. Only the first element decides the
     * mode, so a non-empty list is required.
     */
    protected String getCalScheduleString(ICalendarRunDays runDays, ResourceBundle bundle, HttpServletRequest request)
    {
        String message = "";    
        // The calendar starts at the current date; setting DAY_OF_WEEK moves it within the current
        // week, and "EEEE" then prints the full weekday name in the user's locale, for example
        // Calendar.MONDAY giving "Monday" in English.
        GregorianCalendar calendar = new GregorianCalendar();
        ICalendarDay day = (ICalendarDay)runDays.get(0);
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", UserSettings.getLocale(request));
        Object[] args = null;          

        // no week number: list the week days, otherwise describe the nth day of the week
        if (day.getWeekNumber() <= 0 )
        {
            // The list is appended straight after the bundle text with no separator, so any
            // spacing must come from the bundle string itself.
            message = bundle.getString("history.status.weekly");
            for (int i =0; i < runDays.size(); i++ )
            {
                day = (ICalendarDay)runDays.get(i);
                calendar.set(Calendar.DAY_OF_WEEK, day.getDayOfWeek());
                Date date = calendar.getTime();   
                if (i > 0 )
                { 
                    message += " , ";
                }
                message += sdf.format(date);
            }            
            return message;
        }
        else
        {
            message = bundle.getString("history.status.nthDayOfXWeek");                
            calendar.set(Calendar.DAY_OF_WEEK, day.getDayOfWeek());
            Date date = calendar.getTime();   
            args = new Object[]{sdf.format(date), new Integer(day.getWeekNumber())};
            MessageFormat mf = new MessageFormat("");
            message = mf.format(message, args);
            return message;   
        }          
    }

    /**
     * Adds a DATE row only when SI_CREATION_TIME is present; the page formats the Date value.
     */
    protected void addCreationTime(List result, IInfoObject iObj)
    {
        IProperty prop = iObj.properties().getProperty(CePropertyID.SI_CREATION_TIME); 
        if (prop != null )
        {
            Date createTime = (Date)prop.getValue();
            result.add(new LabelValuePair("history.status.creationtime", createTime, LabelValuePair.DATE));
        }
    }

    /**
     * Used only for status 9 (pending or recurring); skipped when SI_NEXTRUNTIME is absent.
     */
    protected void addNextRunTime(List result, IInfoObject iObj)
    {
        IProperty prop = iObj.properties().getProperty(CePropertyID.SI_NEXTRUNTIME);
        if (prop != null)
        {
            Date nextRunTime = (Date)prop.getValue();
            result.add(new LabelValuePair("history.status.nextRunTime", nextRunTime, LabelValuePair.DATE));
        }
    }

    /**
     * Adds a label-only row when the schedule has at least one event dependency; the events
     * themselves are not listed.
     */
    protected void addEventsInfo(List result, IInfoObject iObj)
    {
        IEvents events = iObj.getSchedulingInfo().getDependencies();
        if (events != null && events.size() > 0)
        {
            result.add(new LabelValuePair("history.status.events", "", LabelValuePair.LABEL_ONLY));  
        }
    }

    /**
     * Choice 1 adds the preferred server group label and 2 the required one; any other value adds
     * nothing.
     */
    protected void addServerGroupInfo(List result, IInfoObject iObj)
    {
        int choice = iObj.getSchedulingInfo().getServerGroupChoice();
        String msgKey = "";
        switch(choice)
        {
            case 1: // preferred server group
                msgKey = "history.status.prefGroup";
                break;
            case 2: // required server group
                msgKey = "history.status.reqGroup";
                break;
            default:
                return; 
        }
        result.add(new LabelValuePair(msgKey, "", LabelValuePair.LABEL_ONLY));  
    }
    
    /**
     * Not called for status 9, which shows the next run time instead.
     */
    protected void addStartTime(List result, IInfoObject iObj)
    {
        IProperty prop = iObj.properties().getProperty(CePropertyID.SI_STARTTIME);
        if (prop != null)
        {
            Date startTime = (Date)prop.getValue();
            result.add(new LabelValuePair("history.status.starttime", startTime, LabelValuePair.DATE));
        }        
    }
    
    /**
     * Only completed statuses (1 and 3) add an end time; the running status (0) does not.
     */
    protected void addEndTime(List result, IInfoObject iObj)
    {
        IProperty prop = iObj.properties().getProperty(CePropertyID.SI_ENDTIME); 
        if (prop != null)
        {
            Date endTime = (Date)prop.getValue();
            result.add(new LabelValuePair("history.status.endtime", endTime, LabelValuePair.DATE));
        }        
    }


    /**
     * The server used is read from the scheduling info's property bag, not from the object's own
     * properties, and its value is stored as a string row.
     */
    protected void addMachineUsedInfo(List result, IInfoObject iObj)
    {
        IProperty prop = iObj.getSchedulingInfo().properties().getProperty(CePropertyID.SI_MACHINE_USED);
        if (prop != null)
        {
            result.add(new LabelValuePair("history.status.serverused", prop.getValue()));   
        }         
    }
    
    /**
     * A null error message still adds the row, with an empty value, so a failed status always
     * shows the error label.
     */
    protected void addErrorMsg(List result, IInfoObject iObj, HttpServletRequest request)
    {
        String errMsg = iObj.getSchedulingInfo().getErrorMessage(UserSettings.getLocale(request));
        if (errMsg != null) 
        {                
            result.add(new LabelValuePair("history.status.errMsg", errMsg));   
        } 
        else 
        {
            result.add(new LabelValuePair("history.status.errMsg", ""));
        }
        
    }
    /**
     * Returns the property's value, or null when the key is absent, so callers must allow for
     * null.
     */
    protected Object getPropertyValue(IProperties properties, Object key)
    {
        Object result = null;
        IProperty prop = properties.getProperty(key);
        if (prop != null) 
        {
            result = prop.getValue();
        }
        return result;
    }

    /**
     * One display row for the status page. labelKey is a resource bundle key for the label, and
     * value is a string, Date, nested list or empty text. valueType is one of the constants below
     * and tells the page how to format the value.
     */
    public static class LabelValuePair 
    {
        public static final int KEY = 0;
        public static final int STRING = 1;
        public static final int DATE = 2;
        public static final int NUM = 3;
        public static final int LABEL_ONLY = 4;
        public static final int LIST = 5;
            
        /**
         * These instance getters return the type constants, so code that can only read bean
         * properties of an instance can still compare against getValueType.
         */
        public int getKeyType() { return KEY; }
        public int getStringType() { return STRING; }
        public int getDateType() { return DATE; }
        public int getNumType() { return NUM; }
        public int getLabelOnlyType() { return LABEL_ONLY; }
        public int getListType() { return LIST; }
       
        /**
         * Delegates with null label and value, so the type defaults to STRING.
         */
        public LabelValuePair()
        {
            this((Object)null, null);
        }
        
        /**
         * Constructor that assumes the value is a string
         * @param labelKey resource bundle key for label
         * @param value the value (assumes String type)
         */
        public LabelValuePair(Object labelKey, Object value)
        {
            // Used for plain text rows such as destination entries, error messages and the server
            // used.
            this(labelKey, value, STRING);
        }
        

        
        /**
         * Constructor
         * @param labelKey resource bundle key for label
         * @param value value can be anything here
         * @param valueType indication of what type of value to format it to
         */
        public LabelValuePair(Object labelKey, Object value, int valueType)
        {
            m_labelKey = labelKey;
            m_value = value;
            m_valueType = valueType; 
            // A row becomes a container either when the LIST type is given or when the value is a
            // List, whatever type was passed.
            if(valueType == LIST || (value instanceof List))
            {
                m_isContainer = true;
            }
        }
        
        /**
         * These initializers run before the constructor body, which then overwrites them; only
         * m_isContainer keeps its false default when the row is not a list.
         */
        private Object m_labelKey = null;
        private Object m_value = null;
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

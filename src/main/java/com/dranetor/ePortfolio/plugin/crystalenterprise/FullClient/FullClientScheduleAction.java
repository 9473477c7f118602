/*
 * Struts action that builds the scheduling page for a selected object and renders it by including
 * the "display" forward. It first requires a logged-on identity in the "CE_Session" session
 * attribute and the system scheduling flag. When an objId parameter arrives, handleNewSched clears
 * the form and fills it from the object's scheduling and processing info, and getPrinter fills the
 * printer fields. On every request the action then toggles the section a header click names,
 * decides whether destination and format options show, and, if the prompts section is open, has
 * preparePromptVar open the document and register a viewer ID in the session.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.FullClient;

import com.torvevia.ivcdzview.Utils;
import com.torvevia.rebean.wi.DocumentInstance;
import com.torvevia.rebean.wi.ReportEngine;
import com.torvevia.rebean.wi.ReportEngines;
import com.torvevia.sdk.plugin.desktop.fullclient.IFullClient;
import com.torvevia.sdk.plugin.desktop.fullclient.IFullClientBase;
import com.torvevia.sdk.plugin.desktop.fullclient.IFullClientFormatOptions;
import com.torvevia.sdk.plugin.desktop.fullclient.IFullClientPrinterOptions;
import com.torvevia.sdk.plugin.desktop.fullclient.IFullClientProcessingInfo;
import com.dranetor.client.logic.AdministrationLogic;
import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.ePortfolio.framework.schedule.BasicScheduleAction;
import com.dranetor.ePortfolio.framework.schedule.ScheduleUtility;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.ISchedulingInfo;
import com.dranetor.sdk.properties.IProperty;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This class is responsible for creating scheduling forms for a FullClient selected object
 */
public class FullClientScheduleAction extends BasicScheduleAction
{
   /**
    * Returns a forward only when a fresh request loads a non-component object, which goes to
    * "get"; every other path writes the response itself through an include or the no-access helper
    * and returns null, so Struts does no further forwarding.
    */
   protected ActionForward autoWrapExceptionPerform(ActionMapping actionMapping,
                             ActionForm form,
                             HttpServletRequest request,
                             HttpServletResponse response)
        throws IOException, ServletException, SDKException
   {
	   // Only ServletException is caught here, and it is printed and rethrown unchanged;
	   // IOException and SDKException pass straight to the caller.
	   try
	   {
		    // Get FullClient specific Schedule Form
		    FullClientScheduleForm schedForm = (FullClientScheduleForm) form;
		
		    // Every later step queries the repository through this identity, so its absence is
		    // checked before anything else.
		    CrystalIdentity ident = (CrystalIdentity)request.getSession().getAttribute("CE_Session");
		
		    if (null==ident) {
		    	// No identity exists yet, so null is passed where the locale lookup would
		    	// otherwise take one.
		    	ResourceBundle resourceBundle = ResourceBundle.getBundle("com.dranetor.ePortfolio.plugin.crystalenterprise.FullClient.FullClientResources", UserSettings.getLocale(request, null));
		        // The included "error" page reads these three request attributes; include is used
		        // instead of forward, so this method still returns null afterwards.
		        request.setAttribute("errtype","Exception");
		        request.setAttribute("errnum", new Integer(0));
		        request.setAttribute("errmsg", resourceBundle.getString("schedule.error.logon"));
		        request.getRequestDispatcher(actionMapping.findForward("error").getPath()).include(request, response);
		        return null;
		    }
		
		    // A missing SI_ENABLE_SCHEDULE property counts the same as false and sends the user to
		    // the no-access page.
		    IProperty prop = ident.getSession().getSystemInfoProperties().getProperty("SI_ENABLE_SCHEDULE");
		    if ((null == prop) || !((Boolean) prop.getValue()).booleanValue()) {
	            WebUtils.gotoNoAccessPage(request, response);
	            return null;
		    }
		
		    // see where we are coming from.  if it's not from on save/send button, then we clear the form values
		    if (request.getParameter("objId") != null) {
		        // The presence of objId marks first entry from a listing, so the form is rebuilt
		        // from the repository object instead of kept from the previous post.
		        handleNewSched(schedForm, request, ident, actionMapping.findForward("listing").getPath());
		        // Whatever backURL request attribute is present at this point is copied into the
		        // form for the page's back link.
		        String backURL = (String)request.getAttribute("backURL");
		        schedForm.setBackURL(backURL);
			    // Non-component objects stop here and go to "get"; component objects fall through
			    // and are rendered by this action.
			    if (!schedForm.isComponentObject()) return actionMapping.findForward("get");
		    }
		
		
		    // Stays false for component objects and when destination plugins are null, which
		    // handleNewSched sets when loading initial destinations fails.
		    boolean doDestination = false;
		
		    // null would mean destinations not allowed
		    if (!schedForm.isComponentObject() && null != schedForm.getDestinationPlugins())
		    {
		        // Both the form-level check and the system-wide check must pass.
		        doDestination = isSetDestinationAllowed(schedForm) && AdministrationLogic.getInstance().canScheduleToDestinationBySystem(ident.getSession());
		    }
		
		    // The display page reads this flag to decide whether to offer destinations.
		    request.setAttribute("destination", new Boolean(doDestination));
		
		    // nextTab names the header the user clicked; an empty or null value means no header
		    // was clicked.
		    String tab = schedForm.getNextTab();
		
		    // Each matching constant flips its section's expanded flag, so a second click on the
		    // same header collapses it again; a name matching no constant changes nothing.
		    if (tab!=null && !tab.equals("")) {
		        // if there's an action (header is clicked), then we will
		        // switch the boolean
		        if (RUNTIME.equals(tab)) {
		            schedForm.setRuntimeExpanded(!schedForm.isRuntimeExpanded());
		        } else if (PROMPTS.equals(tab)) {
		            schedForm.setPromptsExpanded(!schedForm.isPromptsExpanded());
		        } else if (PRECACHING.equals(tab)) {
		            schedForm.setPrecachingExpanded(!schedForm.isPrecachingExpanded());
		        } else if (DESTINATION.equals(tab)) {
		            schedForm.setDestinationExpanded(!schedForm.isDestinationExpanded());
		        } else if (FORMAT.equals(tab)) {
		            schedForm.setFormatExpanded(!schedForm.isFormatExpanded());
		        } else if (PRINTER.equals(tab)) {
		            schedForm.setPrinterExpanded(!schedForm.isPrinterExpanded());
		        } else if (SERVERGROUPS.equals(tab)) {
		            schedForm.setServerGroupsExpanded(!schedForm.isServerGroupsExpanded());
		        } else if (EVENTS.equals(tab)) {
		            schedForm.setEventsExpanded(!schedForm.isEventsExpanded());
		        }
		    } else
		    {
		        // No header clicked: component objects start with the runtime tab collapsed
		        if (schedForm.isComponentObject()) {
		            schedForm.setRuntimeExpanded(false);
		        }
		    }
		
		    // if destination tab expanded, to set appropriate info
		    if (schedForm.isDestinationExpanded())
		    {
		        // Destination details are refreshed before the send-to choice below, which may
		        // then override them.
		        getNextDestination(schedForm, ident);
		
		        // if the report is being emitted as HTML stream
		        boolean isHTMLstream = schedForm.getFormat() == 5;
		        // Format 5 forces the disk choice and the "DiskUnmanaged" name, which then feeds
		        // the plugin lookup below; any other format clears the choice.
		        if (isHTMLstream) {
		            schedForm.setSendToChoice("disk");
		            schedForm.setNextDestinationName("DiskUnmanaged");
		        } else {
		            schedForm.setSendToChoice("");
		        }
		    }
		
		    // dest is the plugin derived from the current destination name; null keeps the format
		    // options visible.
		    String dest = ScheduleUtility.getPluginFromDestValue(schedForm.getNextDestinationName());
		
		    // there are certain destinations that we do not allow custom settings
		    boolean showFullClientFormat = dest==null ||
		        (!"CrystalEnterprise.DiskUnmanaged".equals(dest) &&
		         !"CrystalEnterprise.Ftp".equals(dest));
		
		    // Format options are hidden only when dest equals the DiskUnmanaged or Ftp plugin
		    // name.
		    schedForm.setShowFullClientFormat(showFullClientFormat);
		
		    // for runtime type 9 the end time defaults to 11:59 PM
		    if (schedForm.getRuntimeType() == 9)
		    {
		        // The 12-hour hour, the AM/PM flag and the 24-hour hour are all set so the three
		        // fields agree with each other.
		        schedForm.setEndHour(11);
		        schedForm.setEndAMPM(1);
		        schedForm.setEndHour24(23);
		        schedForm.setEndMinute(59);
		    }
		
		    // Fixed page flags: the create-unique checkbox is hidden and an external viewer is
		    // declared present.
		    request.setAttribute("showCreateUniqueCheckbox", "false");
			
		    request.setAttribute("hasExternalViewer", "true");
		
		    String fwdPath = actionMapping.findForward("display").getPath();
		
		    // Prepare data for the unique prompts viewer: prompt variable, session variables and so on
		    if (schedForm.isPromptsExpanded()) {
		        // Prompts are prepared before the include because the display page needs the
		        // viewerID request attribute and session variables this call sets.
		        preparePromptVar(request, ident, schedForm);
		    }
		
		    request.getRequestDispatcher(fwdPath).include(request, response);
		    return null;
	   }
	   catch (ServletException ex)
	   {
		ex.printStackTrace();
		throw ex;
	   }
    }

    /**
     * Used to retrieve printer options from the processing info passed in
     *
     * @param request servlet request
     * @param form the ActionForm used to set printer options
     * @param procInfo the IFullClientProcessingInfo to be used
     * @throws SDKException SDKException whatever happens inside the SDK bubbles up
     */
    protected void getPrinter(HttpServletRequest request, FullClientScheduleForm form, IFullClientProcessingInfo procInfo)
      throws SDKException
    {
        // The enabled flag is always written; when it is false the method returns, leaving the
        // other printer fields as clearForm left them.
        IFullClientPrinterOptions printerOptions = procInfo.getFullClientPrinterOptions();

        boolean enabled = printerOptions.isEnabled();
        form.setPrinterEnabled(enabled);
        if (!enabled) {
            return;
        }
        // A layout value outside 0 to 4 matches no branch and leaves the layout settings
        // untouched.
        int layout = printerOptions.getPageLayout();

        //page layout: 0 -> setting 0, 2 or 4 -> setting 1 (keeps the layout), 1 or 3 -> setting 2
        if (layout == 0)
        {
            form.setLayoutSettings(0);
        }
        else if (layout == 2 ||
                 layout == 4)
        {
            form.setLayoutSettings(1);
            form.setLayout(layout);
        }
        else if (layout == 1 ||
                 layout == 3)
        {
            form.setLayoutSettings(2);
        }

        form.setPrinterName(printerOptions.getPrinterName());
        // An empty printer name selects "default"; any other name selects "other", and the name
        // itself is stored either way.
        if (printerOptions.getPrinterName().length() == 0) {
            form.setSelectedPrinter("default");
        } else {
            form.setSelectedPrinter("other");
        }

        form.setCopies(printerOptions.getCopies());
        
        // Both 0 to 0 and 1 to 65535 count as "all"; for example, from 2 to 5 gives "range" with 2
        // and 5 stored as the page bounds.
        if (((printerOptions.getFromPage() == 0) && (printerOptions.getToPage() == 0)) ||
            ((printerOptions.getFromPage() == 1) && (printerOptions.getToPage() == 65535)) ) {
            form.setPageRange("all");
        } else {
            form.setPageRange("range");
            form.setPrinterFromPage(printerOptions.getFromPage());
            form.setPrinterToPage(printerOptions.getToPage());
        }
        form.setLandscapeMode((printerOptions.isLandscapeMode()) ? "true" : "false");
        // Stored first and then overridden to 9 below when either dimension is zero.
        form.setPageSize(printerOptions.getPageSize());
        if ((0 == printerOptions.getPageWidth()) || (0 == printerOptions.getPageHeight()))
        {
            // For custom size, fall back to page size 9
            form.setPageSize(9);
        }

        // A schema bean built from cookies here is used only for this lookup and is not put into
        // the session; the unit defaults to "inch".
        SchemaBean schema = (SchemaBean) request.getSession().getAttribute("schema");
        if (schema == null) {
          schema = new SchemaBean();
          schema.setPrefsFromCookie(request);
        }
        String unit = schema.getPref("unit", "inch");
        form.setUnit(unit);

        // Width and height are copied as the options report them, with no conversion to the chosen
        // unit.
        form.setPrinterPageWidth(printerOptions.getPageWidth());
        form.setPrinterPageHeight(printerOptions.getPageHeight());
        form.setPrintCollationType(printerOptions.getPrintCollationType());
    }

    /**
     * Rebuilds the form for the object in the objId parameter, reading it either from a package's
     * component list cached in the session or from the repository, then fills runtime, server
     * groups, events, destinations, format, pre-cache, prompt and printer fields.
     */
    protected void handleNewSched(FullClientScheduleForm schedForm,
                                HttpServletRequest request,
                                CrystalIdentity ident,
                                String defaultListingPath)
        throws SDKException
    {
        // Clearing first ensures no field from a previously scheduled object survives into this
        // one.
        schedForm.clearForm();
        // A non-numeric objId makes parseInt throw NumberFormatException.
        int id = Integer.parseInt(request.getParameter("objId"));
        schedForm.setId(id);

        // now check to see if it's under the package
        String packId = request.getParameter("packageId");
        // A missing packageId, or one of zero or less, means the object is read from the
        // repository.
        int packageid = 0;
        if (packId != null) packageid = Integer.parseInt(packId);

        IInfoObjects objs;
        IInfoObject obj;
        if (packageid > 0) {
            // retrieve from memory

            // get session obj
            IInfoObjects compList = (IInfoObjects)(request.getSession().getAttribute("componentlist" + packageid));
            IInfoObject srcObj = null;

            int i;

            // Linear search by ID; the loop breaks on the first match, leaving i below the size.
            for (i = 0; i < compList.size(); i++)
            {
                srcObj = (IInfoObject) compList.get(i);
                if (srcObj.getID() == id) break;
            }

            // Reaching the size means no element had the ID, so the object ID is rejected.
            if (i == compList.size()) {
                throw new SDKException.InvalidObjectID(id);
            }

            objs = ident.getInfoStore().newInfoObjectCollection();
            // The found object is copied into a collection obtained from the info store, and that
            // collection is what the form keeps.
            obj= objs.copy(srcObj, 0);
        }
        else
        {
            ITraversalLogic traversal = TraversalLogic.getInstance();
            // Only these properties are fetched; the code below relies on the component flag,
            // scheduling status, owner ID and kind among them.
            objs = traversal.getInfoObjects(ident.getInfoStore(), new int[] { id }, "SI_NAME, SI_SCHEDULEINFO, SI_PROCESSINFO, SI_COMPONENT, SI_PARENTID, SI_INSTANCE, SI_SCHEDULE_STATUS, SI_OWNERID, SI_KIND, SI_PROGID_MACHINE");
            // An empty result means the ID matched nothing visible, so it is rejected like a
            // missing package component.
            if (objs.size() == 0)
            {
                throw new SDKException.InvalidObjectID(id);
            }
            obj = (IInfoObject) objs.get(0);
        }

        // SI_COMPONENT is read as a Boolean and decides whether perform renders this object
        // directly.
        Boolean iscomp = (Boolean)obj.properties().getProperty(CePropertyID.SI_COMPONENT).getValue();
        schedForm.setComponentObject(iscomp);

        // obtain scheduling property of report
        ISchedulingInfo schedInfo = obj.getSchedulingInfo();
        // Determine if the object is an instance object
        // True, if selected object is an instance, false otherwise
        schedForm.setInstance(obj.isInstance());

        if (obj.isInstance()) {
            // Instances start with replace disallowed; only scheduling status 9 or 8 can turn it
            // back on.
            schedForm.setReplaceAllowed(false);

            if ((obj.getSchedulingInfo().getStatus() == 9) || (obj.getSchedulingInfo().getStatus() == 8))
            {
                // the owner holding the owner right, or anyone holding right 38, may replace the instance
                int userId = ident.getSession().getUserInfo().getUserID();
                int ownerId = ((Integer) (obj.properties().getProperty("SI_OWNERID").getValue())).intValue();
                if ((userId == ownerId && obj.getSecurityInfo().checkRight(536870950)) ||
                    obj.getSecurityInfo().checkRight(38))
                {
                    schedForm.setReplaceAllowed(true);
                }
            }
        }

        // The whole collection is stored; preparePromptVar later reads its first element through a
        // List cast.
        schedForm.setObj(objs);

        // The object's title serves as both the schedule title and the instance title.
        schedForm.setTitle(obj.getTitle());
        schedForm.setInstanceTitle(obj.getTitle());

        // Get options from property bag
        super.getRuntime(request, schedForm, schedInfo, obj.isInstance());
        // The base-class helpers fill the form from the scheduling info, and each runs for every
        // object.
        super.getServerGroups(schedForm, ident.getInfoStore(), schedInfo);
        super.getEvents(schedForm, ident.getInfoStore(), schedInfo);
        try {
            // Only a failure loading destinations is absorbed; it sets the plugins to null, which
            // later disables destination choices in perform.
            super.getInitialDestinations(schedForm, schedInfo, ident);
        } catch (SDKException e) {
            schedForm.setDestinationPlugins(null);
        }

        // The same processing info is viewed as three interfaces: the base for pre-cache flags,
        // IFullClient for format, and the processing info for prompts.
        IFullClientBase FullClientProcInfo = (IFullClientBase)FullClientUtility.getFullClientProcInfo(obj);

        IFullClientFormatOptions formatOptions = ((IFullClient)FullClientProcInfo).getFullClientFormatOptions();
        schedForm.setFormat(formatOptions.getFormat());

        // pre-cache options
        if ("FullClient".equals(obj.getKind())) {
            schedForm.setIsPreCacheXls(FullClientProcInfo.isPreCacheXLSEnabled());
            schedForm.setIsPreCacheHtml(FullClientProcInfo.isPreCacheHTMLEnabled());
            schedForm.setIsPreCachePdf(FullClientProcInfo.isPreCachePDFEnabled());
        }
        // is prompt needed?
        schedForm.setIsPromptsNeeded(((IFullClientProcessingInfo) FullClientProcInfo).hasPrompts());

        // printer options
        getPrinter(request, schedForm, FullClientUtility.getFullClientProcInfo(obj));
    }

    /**
     * Opens the document once per form, stores its storage token as the sentry, then assigns a
     * viewer ID and sets the session variables the prompt viewer reads. Apart from viewerID, each
     * session variable is written only when absent, so values from the first call persist for the
     * session.
     */
    protected void preparePromptVar(HttpServletRequest request,
                                    CrystalIdentity ident,
                                    FullClientScheduleForm schedForm) throws SDKException
    {
        // Save the Document Instance for subsequent access
        if (null == schedForm.getSentry() || "".equals(schedForm.getSentry())){
            // An instance's prompts are edited on its parent document, so the parent ID replaces
            // the form ID.
            int docID = schedForm.getId();
            if (schedForm.isInstance()){
                 docID = ((IInfoObject)((List) schedForm.getObj()).get(0)).getParentID();
            }

            ReportEngines reportEngines = FullClientUtility.getReportEngines(request, ident.getSession());  // get report engines
            ReportEngine engine = FullClientUtility.getFCReportEngine(request, reportEngines); // Get reference to report Engine for this ePortfolio server
            DocumentInstance di = engine.openDocument(docID);
            
            if (schedForm.isInstance())
            {
                IFullClientProcessingInfo FullClientProc = FullClientUtility.getFullClientProcInfo((IInfoObject)((List)schedForm.getObj()).get(0));
                // The instance's saved prompt values are copied into the opened document and then
                // applied with setPrompts, so the viewer starts from the instance's answers.
                FullClientUtility.copyFullClientPromptValues(FullClientProc, di.getPrompts());
                di.setPrompts();
            }

            // Saving the token means later requests skip reopening while the sentry is non-empty.
            schedForm.setSentry(di.getStorageToken());
        }

        // set viewer id
        HttpSession session = request.getSession();

        // This object will handle all the session variables for resubmit and unique prompts viewer
        Utils objUtil = new Utils();
        // Check if a viewer ID is already present
        String strViewerID = objUtil.getOldViewerID("sentry", session);
        // With no viewer recorded for "sentry", a new ID is taken from the "CDZ.nbViewers"
        // counter: an absent or empty counter gives 1, and a stored "3" gives 4, which is written
        // back.
        if (null == strViewerID)
        {

            int iViewerID = 1;
            // retrieve session attribute used to calculate viewer IDs
            strViewerID = (String)session.getAttribute("CDZ.nbViewers");
            if (null != strViewerID && !"".equals(strViewerID)){
                iViewerID = Integer.parseInt(strViewerID);
                iViewerID++;
            } else {
                // Initialize viewer ID
                session.setAttribute("CDZ.nbViewers", Integer.toString(iViewerID));
            }

            // Store the new viewer count
            strViewerID = Integer.toString(iViewerID);
            session.setAttribute("CDZ.nbViewers", strViewerID);

            // update the attribute that store the sentry token used for each session
            Properties objSessionToken = (Properties)session.getAttribute("CDZ.TokenSessionStore");
            if (null == objSessionToken) {
                objSessionToken = new Properties();
            }
            // Each new viewer ID maps to the literal "sentry" in a properties store that is
            // created when missing and saved back to the session.
            objSessionToken.put(strViewerID, "sentry");
            session.setAttribute("CDZ.TokenSessionStore", objSessionToken);
        }
        // The viewer ID is set on every call, whether reused or newly assigned.
        request.setAttribute("viewerID", strViewerID);


        // Create session variables
        if (null==session.getAttribute("CDZ.Language")){
            // The language is fixed from the first call's locale for the rest of the session.
            Locale loc = UserSettings.getLocale(request, ident);
            session.setAttribute("CDZ.Language",loc.toString());
        }
        if (null==session.getAttribute("CE_ENTERPRISESESSION")) {
            // Stored under the same name the previous-URL string passes as its entSession
            // parameter.
            session.setAttribute("CE_ENTERPRISESESSION",ident.getSession());
        }
        // Initialize the previous URL information
        if (null == session.getAttribute("CDZ_Previous_URL")){
            // Built with this call's sentry token and viewer ID; because the attribute is set only
            // when missing, later viewer IDs add no entry to it.
            String prevUrl = "viewPrompt.jsp?sEntry=" +
                             schedForm.getSentry() +
                             "&entSession=" +
                             "CE_ENTERPRISESESSION" +
                             "&iViewerID=" +
                             strViewerID+
                             "&action=schedule";

            Properties urlProp = new Properties();
            urlProp.put(strViewerID, prevUrl);
            session.setAttribute("CDZ_Previous_URL", urlProp);
        }
        if (null == session.getAttribute("CDZ_Skin")){
            session.setAttribute("CDZ_Skin","skin_default");
        }
        if (null == session.getAttribute("CDZ_Skin_Type")){
            session.setAttribute("CDZ_Skin_Type","");
        }
        // To flag the session in the prompt page.
        if (null == session.getAttribute("isSessionAlive")){
            session.setAttribute("isSessionAlive", "yes");
        }
    }

    // Tab selector constants
    protected static final String RUNTIME = "runtime";
    /**
     * These strings are the values a header click sends as nextTab; perform matches them with
     * equals, so case must match exactly.
     */
    protected static final String PROMPTS = "prompts";
    protected static final String PRECACHING = "precaching";
    protected static final String DESTINATION = "destination";
    protected static final String FORMAT = "format";
    protected static final String SERVERGROUPS = "servergroups";
    protected static final String PRINTER = "printer";
    protected static final String EVENTS = "events";
}

/*
 * Serves the schedule page for a Web Intelligence document or instance in a Struts flow.
 * autoWrapExceptionPerform checks the logon identity and the system SI_ENABLE_SCHEDULE flag, then
 * loads the object into a WebiScheduleForm through handleNewSched when the request carries objId.
 * It then adjusts section expansion, destination and format state and includes the display page.
 * The form carries state between requests, so later submits without objId reuse what
 * handleNewSched put in it. When the prompts section is open, preparePromptVar opens the document
 * to get a storage token and fills the session keys that the prompt viewer page reads.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.webi;

import com.torvevia.ivcdzview.Utils;
import com.torvevia.rebean.wi.DocumentInstance;
import com.torvevia.rebean.wi.ReportEngine;
import com.torvevia.rebean.wi.ReportEngines;
import com.torvevia.sdk.ceutils.prompts.PromptsUtil;
import com.torvevia.sdk.plugin.desktop.webi.IPrecacheType;
import com.torvevia.sdk.plugin.desktop.webi.IPrecacheTypes;
import com.torvevia.sdk.plugin.desktop.webi.IWebiProcessingInfo;
import com.torvevia.sdk.plugin.desktop.webintelligence.IWebIntelligence;
import com.torvevia.sdk.plugin.desktop.webintelligence.IWebIntelligenceBase;
import com.dranetor.client.logic.AdministrationLogic;
import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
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
import java.util.ArrayList;
import java.util.Hashtable;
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

public class WebiScheduleAction
  extends BasicScheduleAction
{
  /**
   * Section names for the collapsible panels; the action compares nextTab against the same literal
   * strings rather than these constants.
   */
  protected static final String RUNTIME = "runtime";
  protected static final String PROMPTS = "prompts";
  protected static final String PRECACHING = "precaching";
  protected static final String DESTINATION = "destination";
  protected static final String FORMAT = "format";
  protected static final String SERVERGROUPS = "servergroups";
  protected static final String EVENTS = "events";
  
  public WebiScheduleAction() {}
  
  /**
   * Returns the logon or get forward in those two cases; every other branch includes a page itself
   * and returns null, so Struts does no further forwarding.
   */
  protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException, SDKException
  {
    WebiScheduleForm schedForm = (WebiScheduleForm)form;
    // An objId parameter marks the first request for an object; follow-up submits of the same form
    // omit it and rely on state already held in the form.
    boolean isNewRequest = request.getParameter("objId") != null;
    CrystalIdentity ident = getCrystalIdentity(request, isNewRequest);
    
    // Without an identity, a first request goes to logon, while a follow-up submit gets an inline
    // error whose text comes from the localized resource bundle.
    if (ident == null) {
      if (isNewRequest) {
        return forwardToLogonForm(mapping, request);
      }
      ResourceBundle bundle = ResourceBundle.getBundle("com.dranetor.ePortfolio.plugin.crystalenterprise.webi.WebiResources", UserSettings.getLocale(request, null));
      
      request.setAttribute("errtype", "Exception");
      request.setAttribute("errnum", new Integer(0));
      request.setAttribute("errmsg", bundle.getString("schedule.error.logon"));
      request.getRequestDispatcher(mapping.findForward("error").getPath()).include(request, response);
      return null;
    }
    

    IProperty property = ident.getSession().getSystemInfoProperties().getProperty("SI_ENABLE_SCHEDULE");
    // Scheduling is offered only when the system property exists and is true; otherwise the
    // no-access page is shown.
    if ((null != property) && (((Boolean)property.getValue()).booleanValue()))
    {

      if (isNewRequest) {
        // Clears and refills the form from the object named by objId, passing the listing path
        // along.
        handleNewSched(schedForm, request, ident, mapping.findForward("listing").getPath());
        

        // backURL is read from a request attribute, not computed here.
        String backURL = (String)request.getAttribute("backURL");
        schedForm.setBackURL(backURL);
        

        // Non-component objects are sent to the get forward on first load; component objects fall
        // through and render the display page at once.
        if (!schedForm.isComponentObject()) {
          return mapping.findForward("get");
        }
      }
      

      // Destination choices appear only under four conditions: the object is not a component, its
      // destination plugins loaded (handleNewSched sets them to null on failure), the form allows
      // setting a destination, and the system permits scheduling to destinations.
      boolean showDestination = (!schedForm.isComponentObject()) && (null != schedForm.getDestinationPlugins()) && (isSetDestinationAllowed(schedForm)) && (AdministrationLogic.getInstance().canScheduleToDestinationBySystem(ident.getSession()));
      


      request.setAttribute("destination", new Boolean(showDestination));
      
      // nextTab names the section whose expansion flips on this submit, and unknown names change
      // nothing; for example, nextTab format with the format section collapsed expands it.
      String tab = schedForm.getNextTab();
      if ((tab != null) && (!tab.equals(""))) {
        if ("runtime".equals(tab)) {
          schedForm.setRuntimeExpanded(!schedForm.isRuntimeExpanded());
        } else if ("prompts".equals(tab)) {
          schedForm.setPromptsExpanded(!schedForm.isPromptsExpanded());
        } else if ("precaching".equals(tab)) {
          schedForm.setPrecachingExpanded(!schedForm.isPrecachingExpanded());
        } else if ("destination".equals(tab)) {
          schedForm.setDestinationExpanded(!schedForm.isDestinationExpanded());
        } else if ("format".equals(tab)) {
          schedForm.setFormatExpanded(!schedForm.isFormatExpanded());
        } else if ("servergroups".equals(tab)) {
          schedForm.setServerGroupsExpanded(!schedForm.isServerGroupsExpanded());
        } else if ("events".equals(tab)) {
          schedForm.setEventsExpanded(!schedForm.isEventsExpanded());
        }
      } else if (schedForm.isComponentObject()) {
        schedForm.setRuntimeExpanded(false);
      }
      
      // With destinations open, format 0 hides unmanaged destinations and disables SMTP
      // attachments; any other format enables both.
      if (schedForm.isDestinationExpanded()) {
        getNextDestination(schedForm, ident);
        

        boolean webiFormat = schedForm.getFormat() == 0;
        schedForm.setShowUnmanagedDestinations(!webiFormat);
        schedForm.setSmtpAttachmentsDisabled(webiFormat);
      }
      

      // Unmanaged disk and FTP destinations hide format 0, and a form still at 0 is moved to 1; a
      // null plugin name keeps format 0 shown.
      String dest = ScheduleUtility.getPluginFromDestValue(schedForm.getNextDestinationName());
      boolean showWebiFormat = (dest == null) || ((("CrystalEnterprise.DiskUnmanaged".equals(dest)) || ("CrystalEnterprise.Ftp".equals(dest))) ? false : true);
      

      schedForm.setShowWebiFormat(showWebiFormat);
      if ((!showWebiFormat) && (0 == schedForm.getFormat())) {
        schedForm.setFormat(1);
      }
      

      // Runtime type 9 fixes the end time at 11:59 PM, given both as hour 11 with AM/PM value 1
      // and as hour 23 on the 24-hour clock.
      if (schedForm.getRuntimeType() == 9)
      {
        schedForm.setEndHour(11);
        schedForm.setEndAMPM(1);
        schedForm.setEndHour24(23);
        schedForm.setEndMinute(59);
      }
      request.setAttribute("showCreateUniqueCheckbox", "false");
      request.setAttribute("hasExternalViewer", "true");
      
      String fwdPath = mapping.findForward("display").getPath();
      
      // Prompt state must be in the session and request before the include on the next lines
      // renders the display page.
      if (schedForm.isPromptsExpanded()) {
        preparePromptVar(request, ident, schedForm);
      }
      request.getRequestDispatcher(fwdPath).include(request, response);
      return null;
    }
    WebUtils.gotoNoAccessPage(request, response);
    return null;
  }
  
  /**
   * Fills the form for the object in the objId parameter. A non-numeric objId or packageId throws
   * NumberFormatException, and an id that matches no object throws InvalidObjectID.
   */
  protected void handleNewSched(WebiScheduleForm schedForm, HttpServletRequest request, CrystalIdentity ident, String path)
    throws SDKException
  {
    schedForm.clearForm();
    int id = Integer.parseInt(request.getParameter("objId"));
    schedForm.setId(id);
    

    // A positive packageId means the object is a component found in a list stored in the session
    // under componentlist plus the package id, for example componentlist42.
    int packageid = 0;
    String packId = request.getParameter("packageId");
    if (packId != null) {
      packageid = Integer.parseInt(packId);
    }
    
    IInfoObjects objs;
    IInfoObject obj;
    if (packageid > 0)
    {
      IInfoObjects compList = (IInfoObjects)request.getSession().getAttribute(new StringBuffer().append("componentlist").append(packageid).toString());
      IInfoObject srcObj = null;
      
      int i;
      // Linear search by id; if the loop ends without a match, i equals the list size and the id
      // is rejected below.
      for (i = 0; i < compList.size(); i++) {
        srcObj = (IInfoObject)compList.get(i);
        if (srcObj.getID() == id) {
          break;
        }
      }
      
      if (i == compList.size()) {
        throw new SDKException.InvalidObjectID(id);
      }
      
      objs = ident.getInfoStore().newInfoObjectCollection();
      // The found object is placed in a new collection from the info store, so the form holds a
      // collection in both branches.
      obj = objs.copy(srcObj, 0);
    }
    else
    {
      ITraversalLogic traversal = TraversalLogic.getInstance();
      // Queries only the properties that this method and the form need, such as schedule info,
      // process info, component flag and owner id.
      objs = traversal.getInfoObjects(ident.getInfoStore(), new int[] { id }, "SI_NAME, SI_SCHEDULEINFO, SI_PROCESSINFO, SI_COMPONENT, SI_PARENTID, SI_INSTANCE, SI_SCHEDULE_STATUS, SI_OWNERID, SI_KIND, SI_PROGID_MACHINE");
      
      if (objs.size() == 0) {
        throw new SDKException.InvalidObjectID(id);
      }
      obj = (IInfoObject)objs.get(0);
    }
    
    // SI_COMPONENT must be present on the object, since its value is unboxed without a null check.
    Boolean iscomp = (Boolean)obj.properties().getProperty(CePropertyID.SI_COMPONENT).getValue();
    
    schedForm.setComponentObject(iscomp.booleanValue());
    
    ISchedulingInfo schedInfo = obj.getSchedulingInfo();
    

    schedForm.setInstance(obj.isInstance());
    // Instances default to no replace. Replacing is allowed only when the schedule status is 9 or
    // 8 and the user either owns the instance and holds right 536870950, or holds right 38.
    if (obj.isInstance()) {
      schedForm.setReplaceAllowed(false);
      if ((obj.getSchedulingInfo().getStatus() == 9) || (obj.getSchedulingInfo().getStatus() == 8))
      {
        int userId = ident.getSession().getUserInfo().getUserID();
        
        int ownerId = ((Integer)obj.properties().getProperty("SI_OWNERID").getValue()).intValue();
        
        if (((userId == ownerId) && (obj.getSecurityInfo().checkRight(536870950))) || 
          (obj.getSecurityInfo().checkRight(38))) { schedForm.setReplaceAllowed(true);
        }
      }
    }
    schedForm.setObj(objs);
    
    schedForm.setTitle(obj.getTitle());
    schedForm.setInstanceTitle(obj.getTitle());
    
    // The base class fills the runtime, server group and event sections from the scheduling info.
    super.getRuntime(request, schedForm, schedInfo, obj.isInstance());
    super.getServerGroups(schedForm, ident.getInfoStore(), schedInfo);
    super.getEvents(schedForm, ident.getInfoStore(), schedInfo);
    // A failure to load destinations is not fatal: the plugins are set to null, which later keeps
    // the destination section hidden.
    try {
      super.getInitialDestinations(schedForm, schedInfo, ident);
    }
    catch (SDKException e) {
      schedForm.setDestinationPlugins(null);
    }
    

    // The format and prompt flags come from the Webi processing info, and the same unmanaged/SMTP
    // rule the action reapplies when destinations are expanded is set here first.
    IWebiProcessingInfo webiProcInfo = WebiUtility.getWebiProcInfo(obj);
    boolean isWebiFormat = webiProcInfo.getWebiFormatOptions().getFormat() == 0;
    schedForm.setShowUnmanagedDestinations(!isWebiFormat);
    schedForm.setSmtpAttachmentsDisabled(isWebiFormat);
    

    schedForm.setFormat(webiProcInfo.getWebiFormatOptions().getFormat());
    schedForm.setIsPromptsNeeded(webiProcInfo.hasPrompts());
    

    Hashtable selectedMap = new Hashtable();
    IPrecacheTypes precacheTypes = webiProcInfo.getPrecacheTypes();
    

    // Only precache entries with at least one locale count; each sets its output-type flag (0
    // HTML, 2 XLS, 1 PDF) and marks its locales as selected.
    Object[] typeArr = precacheTypes.toArray();
    for (int i = 0; i < typeArr.length; i++) {
      IPrecacheType precacheType = (IPrecacheType)typeArr[i];
      List locales = precacheType.getLocales();
      if (locales.size() > 0) {
        int outputType = precacheType.getOutputType();
        if (0 == outputType) {
          schedForm.setIsPreCacheHtml(true);
        } else if (2 == outputType) {
          schedForm.setIsPreCacheXls(true);
        } else if (1 == outputType) {
          schedForm.setIsPreCachePdf(true);
        }
        for (int j = 0; j < locales.size(); j++) {
          selectedMap.put(locales.get(j), new Boolean(true));
        }
      }
    }
    // Content locale ids and their display names are read as parallel arrays, so displayLocales
    // must be at least as long as contentLocales.
    IWebIntelligence intelligenceObj = (IWebIntelligence)ident.getWebiAppObj();
    String[] contentLocales = ((IWebIntelligenceBase)intelligenceObj).getContentLocales();
    String[] displayLocales = ((IWebIntelligenceBase)intelligenceObj).getContentLocaleNames(UserSettings.getLocale(request, ident));
    
    List availableLocIds = new ArrayList();
    List availableLocNames = new ArrayList();
    String selectedLocales = "";
    // Every content locale becomes available, and those marked by precaching are joined with
    // semicolons in content-locale order; for ids en, fr, de with fr and de selected, the result
    // is fr;de.
    for (int i = 0; i < contentLocales.length; i++) {
      if (selectedMap.containsKey(contentLocales[i])) {
        if (!selectedLocales.equals("")) {
          selectedLocales = new StringBuffer().append(selectedLocales).append(";").toString();
        }
        selectedLocales = new StringBuffer().append(selectedLocales).append(contentLocales[i]).toString();
      }
      availableLocIds.add(contentLocales[i]);
      availableLocNames.add(displayLocales[i]);
    }
    
    schedForm.setAvailableLocIds(availableLocIds);
    schedForm.setAvailableLocNames(availableLocNames);
    schedForm.setSelectedLocaleIds(selectedLocales);
  }
  
  /**
   * Makes sure the form has a document storage token and that the session holds a viewer id and
   * the keys read by the prompt page; most session keys are set only when absent, so existing
   * values win.
   */
  protected void preparePromptVar(HttpServletRequest request, CrystalIdentity ident, WebiScheduleForm schedForm)
    throws SDKException
  {
    // An empty sentry means no document has been opened since the last clearForm; once it is set,
    // later calls skip reopening the document.
    if ((null == schedForm.getSentry()) || ("".equals(schedForm.getSentry()))) {
      int docID = schedForm.getId();
      // For an instance, the document to open is its parent, whose id comes from the object that
      // handleNewSched stored.
      if (schedForm.isInstance()) {
        docID = ((IInfoObject)schedForm.getObj().get(0)).getParentID();
      }
      

      ReportEngines reportEngines = WebiUtility.getReportEngines(request, ident.getSession());
      ReportEngine engine = WebiUtility.getWIReportEngine(request, reportEngines);
      
      DocumentInstance di = engine.openDocument(docID);
      
      // The instance's saved prompt values are copied into the opened document's prompts before
      // the token is taken, so the prompt page starts from them.
      if (schedForm.isInstance()) {
        IWebiProcessingInfo webiProc = WebiUtility.getWebiProcInfo((IInfoObject)schedForm.getObj().get(0));
        
        PromptsUtil.copyWebiPromptValues(webiProc, di.getPrompts());
        di.setPrompts();
      }
      
      schedForm.setSentry(di.getStorageToken());
    }
    

    HttpSession session = request.getSession();
    
    Utils objUtil = new Utils();
    // A viewer id already tied to sentry in the session is reused; otherwise a new one is
    // allocated.
    String strViewerID = objUtil.getOldViewerID("sentry", session);
    
    if (null == strViewerID)
    {
      strViewerID = (String)session.getAttribute("CDZ.nbViewers");
      int iViewerID = 1;
      // The viewer counter in CDZ.nbViewers is incremented, starting at 1 when absent; a stored 3
      // gives the new id 4, which is then mapped to sentry in CDZ.TokenSessionStore.
      if ((null != strViewerID) && (!"".equals(strViewerID))) {
        iViewerID = Integer.parseInt(strViewerID) + 1;
      }
      else
      {
        session.setAttribute("CDZ.nbViewers", Integer.toString(iViewerID));
      }
      strViewerID = Integer.toString(iViewerID);
      session.setAttribute("CDZ.nbViewers", strViewerID);
      Properties objSessionToken = (Properties)session.getAttribute("CDZ.TokenSessionStore");
      if (null == objSessionToken) {
        objSessionToken = new Properties();
      }
      objSessionToken.put(strViewerID, "sentry");
      session.setAttribute("CDZ.TokenSessionStore", objSessionToken);
    }

    // The prompt page reads the viewer id from this request attribute.
    request.setAttribute("viewerID", strViewerID);
    
    if (null == session.getAttribute("CDZ.Language")) {
      Locale loc = UserSettings.getLocale(request, ident);
      session.setAttribute("CDZ.Language", loc.toString());
    }
    if (null == session.getAttribute("CE_ENTERPRISESESSION")) {
      session.setAttribute("CE_ENTERPRISESESSION", ident.getSession());
    }
    // The previous-URL entry is built only on first use, with the sentry and viewer id current at
    // that time.
    if (null == session.getAttribute("CDZ_Previous_URL"))
    {
      String prevUrl = new StringBuffer().append("viewPrompt.jsp?sEntry=").append(schedForm.getSentry()).append("&entSession=").append("CE_ENTERPRISESESSION").append("&iViewerID=").append(strViewerID).append("&action=schedule").toString();
      
      Properties urlProp = new Properties();
      urlProp.put(strViewerID, prevUrl);
      session.setAttribute("CDZ_Previous_URL", urlProp);
    }
    if (null == session.getAttribute("CDZ_Skin"))
    {
      session.setAttribute("CDZ_Skin", "skin_default");
    }
    if (null == session.getAttribute("CDZ_Skin_Type"))
    {
      session.setAttribute("CDZ_Skin_Type", "");
    }
    if (null == session.getAttribute("isSessionAlive"))
    {
      session.setAttribute("isSessionAlive", "yes");
    }
  }
}

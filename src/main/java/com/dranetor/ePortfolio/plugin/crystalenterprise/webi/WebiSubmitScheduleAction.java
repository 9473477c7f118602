package com.dranetor.ePortfolio.plugin.crystalenterprise.webi;

import com.torvevia.rebean.wi.DocumentInstance;
import com.torvevia.rebean.wi.Prompts;
import com.torvevia.rebean.wi.ReportEngines;
import com.torvevia.sdk.ceutils.prompts.PromptsUtil;
import com.torvevia.sdk.plugin.desktop.webi.IPrecacheType;
import com.torvevia.sdk.plugin.desktop.webi.IPrecacheTypes;
import com.torvevia.sdk.plugin.desktop.webi.IWebiProcessingInfo;
import com.dranetor.client.logic.AdministrationLogic;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.ePortfolio.framework.schedule.BasicScheduleAction;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.ISchedulingInfo;
import com.dranetor.sdk.properties.IProperty;

import java.io.IOException;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This class is called when the schedule wizard finish button is clicked.
 */
public class WebiSubmitScheduleAction extends BasicScheduleAction
{

	 /* (non-Javadoc)
      * @see com.dranetor.webapp.framework.action.AutoWrapExceptionAction#autoWrapExceptionPerform(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
      */
     protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException, SDKException {
         // The cmd parameter picks the branch: "cancel"/"cancelapply", "updateprompt", "schedule",
         // "apply", or anything else (including none), which redisplays the wizard.
         WebiScheduleForm schedForm = (WebiScheduleForm)form;
         String cmd = request.getParameter("cmd");

         // get the crystal identity
         CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");
         // With no logged-on session, the error page is included into this response. Returning
         // null tells Struts not to forward anywhere else.
         if (null == ident){
             // if we don't have a session, show error page;
             ResourceBundle appRes = ResourceBundle.getBundle("com.dranetor.ePortfolio.plugin.crystalenterprise.webi.WebiResources",
                 UserSettings.getLocale(request, null));

             // Set some variables into the HeaderFooterError
             request.setAttribute("errtype" , "Exception");
             request.setAttribute("errnum" , new Integer(0));
             request.setAttribute("errmsg" , appRes.getString("schedule.error.logon"));

             // include the error page and stop the action's processing
             request.getRequestDispatcher(mapping.findForward("error").getPath()).include(request, response);
             return null;
         }

         // get the property of SI_ENABLE_SCHEDULE
         IProperty property = ident.getSession().getSystemInfoProperties().getProperty("SI_ENABLE_SCHEDULE");

         // Scheduling is refused when the system property is absent or false.
         if ((null == property) || !((Boolean) property.getValue()))
         {
             WebUtils.gotoNoAccessPage(request, response);
             return null;
         }

         // Read isComponentObject and the back URL before CleanDocInstance runs, because it clears
         // the form.
         if ("cancelapply".equals(cmd) || "cancel".equals(cmd))
         {
             // reset the scheduling info
             boolean isComponentObj = schedForm.isComponentObject();
             String backURL = schedForm.getBackURL();
             CleanDocInstance(schedForm, request, ident);
             String context = WebUtils.getContextPath(request);
             if (isComponentObj) {
                 // Both values are placed inside single-quoted script strings, so they are escaped
                 // first.
                 WebUtils.redirectToClientScript("parent.document.location.href = '" + escapeScriptString(context + (backURL == null ? "" : backURL)) +  "';", request, response);
             } else {
                 WebUtils.redirectToClientScript("showLastWorkspace('', '" + escapeScriptString(context) + "', '" + "/infoview" + "');", request, response);
            }
            return null;
         }

         // update the destination expansion info if the destination panel is expanded
         if (schedForm.isDestinationExpanded()) {
             // This runs before any command branch, so "schedule" and "apply" both see the
             // expanded destination settings.
             setDestination(schedForm);
         }

         // This branch does not return. After updating the prompts, control reaches the final else
         // and the wizard page is redisplayed.
         if ("updateprompt".equals(cmd)) {
             // get the prompts stored in the session for this viewer
             Prompts prompts = (Prompts)request.getSession().getAttribute("CDZ." + request.getParameter("iViewerID")+".Prompts");
             if(prompts != null){
                IInfoObjects objs = schedForm.getObj();
                // Prompts are written only to the first object. An empty list throws here.
                IInfoObject obj = (IInfoObject) ((List)objs).get(0);
                IWebiProcessingInfo webi = WebiUtility.getWebiProcInfo(obj);
                webi.setUserInputLocaleName(UserSettings.getLocale(request).toString());
                //we have a prompt, lets update the infoobject
                PromptsUtil.populateWebiPrompts(prompts, webi);
             }
         }

         // get the scheduling info from the infoobjects
         if ("schedule".equals(cmd))
         {
             IInfoObjects objs = schedForm.getObj();

             // only the first object is scheduled
             IInfoObject obj = (IInfoObject) ((List)objs).get(0);
             ISchedulingInfo schedInfo = obj.getSchedulingInfo();

             // get the scheduling info and update from user input
             super.setRuntime(request, schedForm, schedInfo);
             if (null != schedForm.getDestinationPlugins()) {
                 // if we set final destination to be different from the source documents, we should do it here             	
                 super.setFinalDestination(schedForm, schedInfo, ident);	
             }
			IWebiProcessingInfo webiProcInfo = WebiUtility.getWebiProcInfo(obj);

            obj.setTitle(schedForm.getInstanceTitle());
            webiProcInfo.setUserInputLocaleName(UserSettings.getLocale(request).toString());
            webiProcInfo.getWebiFormatOptions().setFormat(schedForm.getFormat());
            SetPreCaching(webiProcInfo, schedForm);
            super.setServerGroup(form, schedInfo);
            super.setEvents(form, schedInfo);

            // The old instance is deleted only after this call returns. If scheduling throws, the
            // instance being replaced is kept.
            ident.getInfoStore().schedule(objs);
			
			//clean up the old instance when the schedule is to replace the old one
			if (obj.isInstance() && schedForm.getRescheduleOrReplace().equals("replace"))
			{
				AdministrationLogic.getInstance().deleteInfoObject(ident.getInfoStore(), obj.getID());
			}
			
                     // This clears the form. obj is held locally, so the history ID below can
                     // still be computed.
                     CleanDocInstance(schedForm, request, ident);

			//go back to history display
            int historyId;
            // An instance's history is shown under its parent. For example, rescheduling instance
            // 57 of report 12 redirects with objId=12.
            if(obj.isInstance()){
                 historyId = obj.getParentID();
            }else{
                 historyId = obj.getID();
            }

             return new ActionForward(mapping.findForward("history").getPath() + "?" + "objId" + "=" + historyId, true);
         }
         else if ("apply".equals(cmd))
         {

            IInfoObjects objs = schedForm.getObj();

             // the user input is taken from the first object
             IInfoObject obj = (IInfoObject) ((List)objs).get(0);
             IWebiProcessingInfo webiProcInfo = WebiUtility.getWebiProcInfo(obj);
             webiProcInfo.getWebiFormatOptions().setFormat(schedForm.getFormat());
             SetPreCaching(webiProcInfo, schedForm);


             // Component lists are stored in the session per parent. For example, parent 12 uses
             // the key "componentlist12".
             int parentID = obj.getParentID();
             //lets get the component list to copy the user input to all other objects
             IInfoObjects ios = (IInfoObjects) request.getSession().getAttribute("componentlist" + parentID);
             for (int i = 0; i < ios.size(); i++)
             {
                 IInfoObject destinationObj = (IInfoObject) ((List)ios).get(i);
                 // The source object is skipped, so every other component is passed to objs.copy.
                 if (obj.getID() != destinationObj.getID())
                 {
                     objs.copy(destinationObj, 0);
                 }

             }

             //store the updated component list in the session under the parentID so its easy to load up the schedule page
             request.getSession().setAttribute("componentlist" + parentID, objs);

            //We have to preserve the back URL for component scheduling 
             String url = schedForm.getBackURL();
             // The URL was read above because clearForm discards it.
             schedForm.clearForm(); //clear the form so that another usage starts with a clean form
             // Only a context-relative path starting with "/" is followed. A null, empty, or other
             // URL falls back to the display page.
             if ((url ==null) || (url.length() == 0) || !url.startsWith("/"))
             {
                 //we have empty URL means that the display parent folder.
                 return new ActionForward(mapping.findForward("display").getPath(), true);

             }
             else
             {
                 return new ActionForward(url, true);
             }



         }
         else
         {
             // Unrecognised or missing commands include the display page and return null so no
             // forward happens.
             request.getRequestDispatcher(mapping.findForward("display").getPath()).include(request, response);
         }

         return null;
     }


     /**
      * Escapes a value for use inside a single or double quoted script string.
      */
     private static String escapeScriptString(String value) {
         StringBuffer sb = new StringBuffer(value.length());
         for (int i = 0; i < value.length(); i++) {
             char c = value.charAt(i);
             if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c < 0x20 || c == '\u2028' || c == '\u2029') {
                 String hex = Integer.toHexString(c);
                 sb.append("\\u");
                 for (int j = hex.length(); j < 4; j++) {
                     sb.append('0');
                 }
                 sb.append(hex);
             } else {
                 sb.append(c);
             }
         }
         return sb.toString();
     }

     /**
      * Cleans up the master doc instance on reports engines to prevent
      * it from staying open
      * @param ident
      */
     protected void CleanDocInstance(WebiScheduleForm schedForm, HttpServletRequest request, CrystalIdentity ident){
         //attempt to clean up
         String sEntry = schedForm.getSentry();
         // With no storage token there is no document to close, but the form is still cleared
         // below.
         if (null != sEntry && !"".equals(sEntry))
         {
             try
             {
                 ReportEngines reportEngines = WebiUtility.getReportEngines(request, ident.getSession());
                 DocumentInstance di = reportEngines.getDocumentFromStorageToken(schedForm.getSentry());
                 if (null != di)
                 {
                     di.closeDocument();
                 }
                 // This is reached only if the close attempt did not throw.
                 request.getSession().removeAttribute("CDZ_Previous_URL");
             }
             catch (Exception e)
             {
                 //this clean up reousrce is to make sure we don't leave any open document.
                 //lets not block the user from continuing when this fails
             }
         }

         // The form is cleared on every path, whether or not a token existed or cleanup failed.
         schedForm.clearForm(); //clear the form so that another usage starts with a clean form
     }

	/**
	 * Set pre cache types & locales to web format options
	 *
	 */
	protected void SetPreCaching(IWebiProcessingInfo webiProcInfo, WebiScheduleForm schedForm) 
		throws SDKException
	{
		// Types are cleared first, so a format that was unchecked since the last submit does not
		// survive.
		IPrecacheTypes precacheTypes = webiProcInfo.getPrecacheTypes();
		// clear first, then do a fresh validation and definition of the types to print
		precacheTypes.clear();
        
		// A list stays null when its format is unchecked, and that format then receives no
		// locales.
		List xlsLocales = null;
		List htmlLocales = null;
		List pdfLocales = null;
        
		// precache type ids: 2 = Excel, 0 = HTML, 1 = PDF
		if(schedForm.getIsPreCacheXls())
		{
			IPrecacheType ippt = precacheTypes.add(2);
			xlsLocales = ippt.getLocales();
		}
		if(schedForm.getIsPreCacheHtml())
		{
			IPrecacheType ippt = precacheTypes.add(0);
			htmlLocales = ippt.getLocales();
		}
		if(schedForm.getIsPreCachePdf())
		{
			IPrecacheType ippt = precacheTypes.add(1);
			pdfLocales = ippt.getLocales();
		}
			
		// Every selected locale is added to every checked format. For example, "en;fr" with Excel
		// and PDF checked gives both formats two locales. Empty tokens, as in "en;;fr", are
		// skipped.
		StringTokenizer sToken = new StringTokenizer(schedForm.getSelectedLocaleIds(), ";");
		while(sToken.hasMoreTokens())
		{		
			// possible seperator in selected LocaleIds would be ';' 
			String locId = sToken.nextToken();
			if(xlsLocales != null)
			{
				xlsLocales.add(locId);
			}
			if(htmlLocales != null)
			{
				htmlLocales.add(locId);
			}
			if(pdfLocales != null)
			{
				pdfLocales.add(locId);
			}		
		}
	}    
}

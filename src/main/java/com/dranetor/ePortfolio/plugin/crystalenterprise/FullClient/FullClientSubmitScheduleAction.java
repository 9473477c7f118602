/*
 * Handles submission of the full client schedule page, choosing its path from the cmd request
 * parameter. After confirming a logged-on session and that scheduling is enabled system-wide, it
 * takes one of four paths: cancel; fold viewer prompts into the object; schedule the object with
 * runtime, destination, format, precache and printer settings; or copy the settings across the
 * other components kept in session. On the prompt, schedule and apply paths, the object acted on
 * is the first entry of the form's info objects. CleanDocInstance closes any open document and
 * clears the form, and setPrinter maps the form's printer fields onto printer options for both the
 * schedule and apply paths.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.FullClient;

import com.torvevia.rebean.wi.DocumentInstance;
import com.torvevia.rebean.wi.Prompts;
import com.torvevia.rebean.wi.ReportEngines;
import com.torvevia.sdk.plugin.desktop.fullclient.IFullClient;
import com.torvevia.sdk.plugin.desktop.fullclient.IFullClientBase;
import com.torvevia.sdk.plugin.desktop.fullclient.IFullClientFormatOptions;
import com.torvevia.sdk.plugin.desktop.fullclient.IFullClientPrinterOptions;
import com.torvevia.sdk.plugin.desktop.fullclient.IFullClientProcessingInfo;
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
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 *  Submits a full client schedule, or applies it to the other component objects
 */
public class FullClientSubmitScheduleAction extends BasicScheduleAction
{
    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException, SDKException
    {
    	FullClientScheduleForm schedForm = (FullClientScheduleForm) form;
    	String cmd = request.getParameter("cmd");

    	// The session identity stored under CE_Session; if it is absent, the user is not logged
    	// on.
    	CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");

    	// If we're not logged on, show the error page w/ an error message

    	if (null == ident) {
    		// The message comes from the plugin's resource bundle in the user's locale; the error
    		// page is included and null returned, so Struts performs no further navigation.
    		ResourceBundle res = ResourceBundle.getBundle("com.dranetor.ePortfolio.plugin.crystalenterprise.FullClient.FullClientResources", UserSettings.getLocale(request, null));
    		request.setAttribute("errtype", "Exception");
    		request.setAttribute("errnum", new Integer(0));
    		request.setAttribute("errmsg", res.getString("schedule.error.logon"));
    		request.getRequestDispatcher(mapping.findForward("error").getPath()).include(request, response);
    		return null;    		
    	}

    	// scheduling must be enabled on the system
    	IProperty epProperty = ident.getSession().getSystemInfoProperties().getProperty("SI_ENABLE_SCHEDULE");
    	// A missing property is treated the same as scheduling being switched off.
    	if (null == epProperty || !(boolean) ((Boolean) epProperty.getValue()).booleanValue()) {
    		WebUtils.gotoNoAccessPage(request, response);
    		return null;
    	}    	

    	// cancel: clean up and go back
    	if ("cancelapply".equals(cmd) || "cancel".equals(cmd)) {
    		// Read before CleanDocInstance, because it clears the form and would reset these to
    		// false and an empty string.
    		boolean isComponentObj = schedForm.isComponentObject();
    		String backURL = schedForm.getBackURL();
    		CleanDocInstance(schedForm, request, ident);
    		// Only an empty, null or single-slash path is placed into the script; any other back
    		// address falls back to showLastWorkspace.
    		if (isComponentObj && (backURL == null || "".equals(backURL) || isContextRelative(backURL))) {
    			// escape the URL for use inside a quoted script string
    			String safeBackURL = backURL == null ? ""
    					: backURL.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3C");
    			// Backslashes are doubled first, so the backslashes added for quotes are not
    			// doubled again; for example /a'b becomes /a\'b, and each < becomes \x3C so the
    			// text cannot close a script tag.
    			WebUtils.redirectToClientScript("parent.document.location.href = '"
    					+ WebUtils.getContextPath(request) + safeBackURL + "';", request, response);
    		} else {
    			WebUtils.redirectToClientScript("showLastWorkspace();", request, response);
    		}
    		return null;
    	} else {
    		// Runs for every command except cancel, so destination fields are applied to the form
    		// before prompts, scheduling or applying.
    		if (schedForm.isDestinationExpanded())
    			setDestination(schedForm);

    		// update the prompts...
    		if ("updateprompt".equals(cmd)) {
    			// The prompts are read from the session under CDZ.<iViewerID>.Prompts; when none
    			// are there, this step does nothing.
    			Prompts prompts = (Prompts) request.getSession().getAttribute("CDZ." + request.getParameter("iViewerID") + ".Prompts");

    			if (prompts != null) {
    				IInfoObjects objs = schedForm.getObj();
    				IInfoObject obj = (IInfoObject) objs.get(0);

    				//get processingInfo of this FullClient
    				IFullClientProcessingInfo _FullClient = FullClientUtility.getFullClientProcInfo(obj);
    				// populate...
    				FullClientUtility.populateFullClientPrompts(prompts, _FullClient);

    				// Removed after use, so a later update does not apply the same prompts again.
    				request.getSession().removeAttribute("CDZ." + request.getParameter("iViewerID") + ".Prompts");
    			}
    		}

            // ready to schedule
    		if ("schedule".equals(cmd)) 
    		{
    			IInfoObjects objs = schedForm.getObj();
    			IInfoObject obj = (IInfoObject) objs.get(0);
    			// Runtime, destination, server group and event settings go into this scheduling
    			// info, while format, precache and printer options go into the object's full
    			// client processing info.
    			ISchedulingInfo schedInfo = obj.getSchedulingInfo();

    			// fill in the runtime and destination settings
    			super.setRuntime(request, schedForm, schedInfo);
    			// The final destination is only set when destination plugins are present on the
    			// form.
    			if (null != schedForm.getDestinationPlugins())
    				super.setFinalDestination(schedForm, schedInfo, ident);

                // The same processing info object is cast to IFullClient for format options and to
                // IFullClientBase for the precache flags.
                IFullClientProcessingInfo FullClientProcInfo = FullClientUtility.getFullClientProcInfo(obj);

                IFullClientFormatOptions formatOptions =  ((IFullClient)FullClientProcInfo).getFullClientFormatOptions();
                formatOptions.setFormat(schedForm.getFormat());

                ((IFullClientBase) FullClientProcInfo).setPreCacheXLSEnabled(schedForm.getIsPreCacheXls());
                ((IFullClientBase) FullClientProcInfo).setPreCacheHTMLEnabled(schedForm.getIsPreCacheHtml());
                ((IFullClientBase) FullClientProcInfo).setPreCachePDFEnabled(schedForm.getIsPreCachePdf());
                
                setPrinter (schedForm, FullClientProcInfo);

                // instance title
                obj.setTitle(schedForm.getInstanceTitle());

              //set server groups
                super.setServerGroup(form, schedInfo);

                //set events
                super.setEvents(form, schedInfo);
                
    			// make it happen
    			ident.getInfoStore().schedule(objs);

    			// if the user chose to replace the original instance, delete it
    			if (obj.isInstance() && schedForm.getRescheduleOrReplace().equals("replace"))
    				AdministrationLogic.getInstance().deleteInfoObject(ident.getInfoStore(), obj.getID());

    			// clean out in-memory objects
    			CleanDocInstance(schedForm, request, ident);

    			// For an instance, the parent's history is shown; for example, instance 512 with
    			// parent 500 redirects with objId=500, while a non-instance uses its own ID.
    			int id = 0;
    			//if the original document is an instance, use the parent instead...
    			if (obj.isInstance())	id = obj.getParentID(); else id = obj.getID();

    			return new ActionForward(mapping.findForward("history").getPath() + "?" + "objId" + "=" + id, true);

    		// Apply this schedule to the other components
    		} else if ("apply".equals(cmd)) {
    			IInfoObjects objs = schedForm.getObj();
    			IInfoObject obj = (IInfoObject) objs.get(0);
    			// Component lists are kept in the session under componentlist<parentID>, so the
    			// parent ID locates the list for this source.
    			int parentID = obj.getParentID();

    			//get the list of components
    			IInfoObjects compList = (IInfoObjects) request.getSession().getAttribute("componentlist" + parentID);
    			IInfoObject destObj = null;
    			// for each, update schedule simply by doing a copy from sourceObj
    			for (int i = 0; i < compList.size(); i++) {
    				// Each component other than the source, matched by ID, is passed to objs.copy.
    				destObj = (IInfoObject) compList.get(i);
    				// skip the source object itself
    				if (obj.getID() != destObj.getID()) {
    					objs.copy(destObj, 0);
    				}
    			}

                // Format, precache and printer settings are set on the source object after the
                // copy loop.
                IFullClientBase FullClientProcInfo = (IFullClientBase)FullClientUtility.getFullClientProcInfo(obj);

                IFullClientFormatOptions formatOptions =  ((IFullClient)FullClientProcInfo).getFullClientFormatOptions();
                formatOptions.setFormat(schedForm.getFormat());

                FullClientProcInfo.setPreCacheXLSEnabled(schedForm.getIsPreCacheXls());
                FullClientProcInfo.setPreCacheHTMLEnabled(schedForm.getIsPreCacheHtml());
                FullClientProcInfo.setPreCachePDFEnabled(schedForm.getIsPreCachePdf());

                setPrinter (schedForm, FullClientProcInfo);

    			//need to put it back...
    			request.getSession().setAttribute("componentlist" + parentID, objs);

    			// Read before clearForm, which resets the back URL to an empty string.
    			String url = schedForm.getBackURL();
    			schedForm.clearForm();
    			// A single-slash path is redirected to; anything else, including empty or null,
    			// goes to the display forward.
    			if (isContextRelative(url))
    				return new ActionForward(url, true);
    			else
    				return new ActionForward(mapping.findForward("display").getPath(), true);

    		// Just go back to the schedule page...
    		} else {
    			// Reached for updateprompt and for any other or missing cmd, redisplaying the
    			// schedule page from the form as it now stands.
    			request.getRequestDispatcher(mapping.findForward("display").getPath()).include(request, response);
    			return null;
    		}
    	}
    }
    
    // a path inside this web application, starting with a single slash
    private static boolean isContextRelative(String url)
    {
        return url != null && url.startsWith("/") && !url.startsWith("//") && !url.startsWith("/\\");
    }

    /**
     * Copies the form's printer fields onto the processing info's printer options; both schedule
     * and apply call it.
     */
    protected void setPrinter (FullClientScheduleForm form, IFullClientProcessingInfo procInfo) throws SDKException {
		
    	IFullClientPrinterOptions printerOptions =  procInfo.getFullClientPrinterOptions();
        printerOptions.setEnabled (form.isPrinterEnabled());

        int layoutSettings = form.getLayoutSettings();
        // Layout settings 0 sends layout 0 and 1 sends the form's layout; otherwise, selected
        // printer "custom" with name "P1" sends 3, while choosing "default" or leaving the name
        // empty sends 1.
        if (layoutSettings == 0) {
            printerOptions.setPageLayout (0);
        } else if (layoutSettings == 1){
            printerOptions.setPageLayout (form.getLayout());
        } else {
            if (form.getPrinterName().length() != 0 
            		&& (!"default".equals(form.getSelectedPrinter()))) {
                printerOptions.setPageLayout (3);
            } else {
                printerOptions.setPageLayout (1);
            }
        } 

        if("default".equals(form.getSelectedPrinter())) {
            printerOptions.setPrinterName ("");
        } else {
            printerOptions.setPrinterName (form.getPrinterName());
        }
        printerOptions.setCopies (form.getCopies());

        // For a range other than "all", the form's pages go through as given, e.g. 3 and 7.
        if("all".equals(form.getPageRange())) {
            printerOptions.setFromPage(0);
            printerOptions.setToPage(0);
        } else {
            printerOptions.setFromPage(form.getPrinterFromPage());
            printerOptions.setToPage(form.getPrinterToPage());
        }

        printerOptions.setLandscapeMode("true".equals(form.getLandscapeMode()));
        printerOptions.setPageSize (form.getPageSize());
        // Checks the value just stored, so custom width and height are sent only when page size 0
        // was chosen.
        if (printerOptions.getPageSize() == 0) {
            printerOptions.setPageWidth (form.getPrinterPageWidth());
            printerOptions.setPageHeight (form.getPrinterPageHeight());
        }
        printerOptions.setPrintCollationType (form.getPrintCollationType());
	}


    // Clean up after yourself!!
    protected void CleanDocInstance(FullClientScheduleForm schedForm, HttpServletRequest request, CrystalIdentity ident)
    {
        // Without a storage token there is no document to close, so only the form is cleared.
        String sEntry = schedForm.getSentry();
        if (null != sEntry && !"".equals(sEntry)) {
            // Any failure while closing is swallowed, so the form is still cleared and the
            // caller's response still goes out.
            try {
                ReportEngines reportEngines = FullClientUtility.getReportEngines(request, ident.getSession());
                DocumentInstance di = reportEngines.getDocumentFromStorageToken(schedForm.getSentry());
                if (null != di)
                    di.closeDocument();
                // The CDZ_Previous_URL session entry is removed only when the lookup and close
                // above complete without an exception.
                request.getSession().removeAttribute("CDZ_Previous_URL");
            } catch (Exception e) {
                // ignored
            }
        }

        // can clean the form on exit.
        schedForm.clearForm();
    }
}

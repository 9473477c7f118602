package com.dranetor.ePortfolio.plugin.crystalenterprise.report;

import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 *
 * This action only handles preferences for reports.
 * This handles viewing preferences. 
 * @see SchemaBean
 */
public class GetReportPrefsAction extends IdentityAwareAction
{

   protected ActionForward autoWrapExceptionPerform( ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException, SDKException

   {
      ReportPreferencesForm prefForm = (ReportPreferencesForm) form;

      CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");
      SchemaBean schema = null;
      if ( ! ident.isPreferencesShown() || !ident.getRights().isPrefsAllowed()) 
      {
         WebUtils.gotoNoAccessPage(request,response);
         return null;
      }

      schema = (SchemaBean) request.getSession().getAttribute("schema");
      if ( schema == null ) {
         // The schema bean wasn't in session, we must be on the first visit
         // we should display the cookie prefs and set session
         schema = new SchemaBean();
         schema.setPrefsFromCookie(request);
      }
     
        //--- Generic preferences ---//

    // default viewer as set via admin preferences tab
    int ceVwr = ident.getDefaultViewer();

    // Parse the viewer from the schema bean (if it exists)
    try {
      ceVwr = Integer.parseInt(schema.getPref("vwr"));
      }
     catch ( NumberFormatException e  ) 
        { 
            /* keep the default viewer */ 
        }

    // validate ceVwr; if it's not one of the supported viewers, fall back
    // to the default viewer set in the admin preferences.
    if ( (ceVwr != 0 ) 
        && (ceVwr != 6)
        && (ceVwr != 1)
        && (ceVwr != 4)
    )
     {
         ceVwr = ident.getDefaultViewer();
    } 

    // special validation for advanced DHTML
    if ( ceVwr == 6 &&
		  	   !ident.isAdvancedDHTMLShown() 
	)
    {
      // can't allow Advanced DHTML because it's not allowed to be shown
      ceVwr = 1 ;
    }

    prefForm.setVwr(ceVwr);
    
    // get DirtViewPrinting, actx or java.  default is actx
    String value  = schema.getPref("dvprint", "actx");
    prefForm.setDvprint(value);

    // grab unit, inch or cm.  default is inch
    value = schema.getPref("unit", "inch");
    prefForm.setUnit(value);

    // grab dpi.  default is 96
    value = schema.getPref("dpi", "96");
    int dpi = 96;
    try {
      dpi = Integer.parseInt(value);
    }
    catch ( NumberFormatException e ) {
      /* keep the default dpi */
    }
    prefForm.setDpi(dpi);

    // save in request scope for the included preferences page
    request.setAttribute("vwr_advdhtml", new Boolean(ident.isAdvancedDHTMLShown()));
                           

      request.getRequestDispatcher( mapping.findForward("default").getPath()).include(request,response);

      return null;
   }

}

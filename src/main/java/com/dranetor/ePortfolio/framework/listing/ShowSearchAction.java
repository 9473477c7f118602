package com.dranetor.ePortfolio.framework.listing;

import com.dranetor.ePortfolio.framework.common.CalendarUtils;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.RightsBean;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 
 * This class is called when user requests advanced search page
 * 
 */
public class ShowSearchAction extends IdentityAwareAction {
    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException, SDKException {


        String returnHandle = "default";
        
        
       
		// select/update cookies to maintain themes/schemas        
		CrystalIdentity ident = null;

		try {
			SchemaBean schema = (SchemaBean)request.getSession().getAttribute("schema");
			if (schema == null) {
				schema = new SchemaBean();
				schema.setPrefsFromCookie(request);
			}
			ident = (CrystalIdentity)request.getSession().getAttribute("CE_Session");
		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			response.sendError(HttpServletResponse.SC_BAD_REQUEST,
			               e.toString() + "\n" + e.getMessage() + "\n\n" + sw.toString());
			return null;
		}
		
		if (!ident.getRights().isAdvancedSearchAllowed()) {  // allow user to see page?
			WebUtils.gotoNoAccessPage(request, response);
            return null;
		}
		
		ReportListForm reportForm = (ReportListForm) form;
        
        if (reportForm.isAdvSearch()) {
            // try to issue a search, if possible. This is true when:
            // 1. at least one search constraint is specified (subject to user rights); and
            // 2. if the public folder is specified, a secondary constraint is specified
            
            RightsBean rights = ident.getRights();
    		boolean allowTypeFilter = rights.isObjectTypeFilterAllowed();

            // 1. Have one or more location constraints:
            boolean haveLocations = false; 
            if (reportForm.getUseCorporate() || reportForm.getUseInbox() || reportForm.getUsePersonal() || reportForm.getUsePrivate() || reportForm.getUsePublic()) {
                haveLocations = true;
            }
            
            // 1. Have one or more other constraints:
            boolean haveOtherConstraints = false;
            if (
                (reportForm.title != null && reportForm.title.length() != 0) ||
                (reportForm.description != null && reportForm.description.length() != 0) ||
                (reportForm.owner != null && reportForm.owner.length() != 0) ||
                (reportForm.keyword != null && reportForm.keyword.length() != 0) ||
                ((allowTypeFilter && reportForm.progID != null) && (!reportForm.progID.equalsIgnoreCase("all"))) ||
                (reportForm.dateRangeOption != 0)
               ) {
                haveOtherConstraints = true;
            }
                 
            // at this point, we know we can search if we didn't need to
            // process the Public folder
          
            // 2. Do we need to process the Public folder? 
            boolean usePublic = false;
            if (reportForm.usePublic) {
                // user's searching in the Public folder; then, we need to
                // perform secondary checks to see if we're issuing a search:
                usePublic = true;
            }
            if (usePublic && !haveOtherConstraints) {
                // no search; show the page again with an error message
                ResourceBundle bund = ResourceBundle.getBundle("com.dranetor.ePortfolio.ApplicationResources", UserSettings.getLocale(request));
                String errMsg = bund.getString("advsrch.limit.search");
                request.setAttribute("searchErrMsg", errMsg);
            } else if (haveLocations || haveOtherConstraints) {
                // we know we can perform a search
                returnHandle = "dosearch";
                // store the form on the session for the search target
                request.getSession().setAttribute("AdvancedSearchReportForm",reportForm);
                return mapping.findForward(returnHandle);        
            }
        } //set up initial dates...
        reportForm.timeItems = CalendarUtils.dateTimeLocalization(request);
        CalendarUtils.JavascriptCalendar beginCal = new CalendarUtils.JavascriptCalendar();
        CalendarUtils.JavascriptCalendar endCal = new CalendarUtils.JavascriptCalendar();

       	SimpleDateFormat sdf = UserSettings.getDateFormat(request, ident);			                  				                  	                  
       	sdf.setTimeZone(UserSettings.getTimeZone(request, ident));
       	Date dt = new	 Date();
       	//get the "current" date in the user's date format and set as the dummy field
       	beginCal.setDummyDate(sdf.format(dt));
       	endCal.setDummyDate(sdf.format(dt));
       	//get the "current" date in YYYY.MM.DD format and set as the value for
       	//the javascript calendars
       	sdf.applyPattern("yyyy.MM.dd");
       	beginCal.setDate(sdf.format(dt));
       	endCal.setDate(sdf.format(dt));
       	reportForm.setBeginCal(beginCal); 
       	reportForm.setEndCal(endCal); 
       	
        request.getRequestDispatcher(mapping.findForward(returnHandle).getPath()).include(request, response);
        
    	
        
       return null;
    }
}

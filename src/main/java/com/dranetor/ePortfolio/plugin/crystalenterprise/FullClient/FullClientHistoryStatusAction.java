/*
 * Serves the status page for one scheduled object: it reads the object id from the request, loads
 * that object's scheduling properties from the session's InfoStore, and turns its schedule status
 * into a list of label/value rows. autoWrapExceptionPerform does the lookup and stores the rows,
 * the component flag, the return URL and a display name as request attributes, then includes the
 * view mapped as historystatus. generateViewObjects builds the rows, handing each detail line to a
 * FullClientUtility helper. The session must already hold a CrystalIdentity under CE_Session.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.FullClient;

import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FullClientHistoryStatusAction extends IdentityAwareAction
{

    /**
     * Properties fetched for the object. Any property read here or by the FullClientUtility
     * helpers has to be in this list, since the query asks for only these.
     */
    private final static String SEL_PROPS = 

        "SI_ID, SI_NAME, SI_PROGID, SI_SCHEDULE_STATUS, SI_RECURRING, SI_STATUSINFO, " + 
        "SI_OWNER, SI_CREATION_TIME, SI_NEXTRUNTIME, SI_STARTTIME, SI_FILES, SI_ENDTIME, " +
        "SI_SCHEDULEINFO, SI_COMPONENT";

    protected ActionForward autoWrapExceptionPerform (
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
			throws IOException, ServletException, SDKException
	{

        // A missing id is rejected as an invalid argument, and a non-numeric one makes
        // Integer.parseInt below throw NumberFormatException.
        String objIdStr = request.getParameter("statusObjId");
        if (objIdStr == null)
            throw new SDKException.InvalidArg();

        CrystalIdentity ident = (CrystalIdentity)request.getSession().getAttribute("CE_Session");   
        ITraversalLogic traversal = TraversalLogic.getInstance();

        // A null result is reported as InvalidObjectID carrying the parsed id.
        IInfoObject object = traversal.getInfoObject(ident.getInfoStore(), Integer.parseInt(objIdStr), SEL_PROPS);
        if (object == null)
            throw new SDKException.InvalidObjectID(Integer.parseInt(objIdStr));
        
        List viewObjs = generateViewObjects(object, request, ident);
        request.setAttribute("hstatus", viewObjs);

        // SI_COMPONENT is read directly from the properties, so it must be listed in SEL_PROPS.
        Boolean iscomp = (Boolean)object.properties().getProperty(CePropertyID.SI_COMPONENT).getValue();
        request.setAttribute("iscomponent", iscomp);
        request.setAttribute("backurl", request.getParameter("backURL") );
        
        // Retrieve the name given to the report. Use the title of the object
        // if no name supplied.
        FullClientHistoryForm historyForm = (FullClientHistoryForm)form;
        if ( historyForm.getFullClientName() != null )
        	request.setAttribute("objectname", historyForm.getFullClientName() );
        else
        	request.setAttribute("objectname", object.getTitle());
        // The view is included only after every attribute is set. Returning null then tells Struts
        // that the response is already written, so no forward is processed.
        request.getRequestDispatcher(mapping.findForward("historystatus").getPath()).include(request,response);

        return null;
	}
    

   
    
    /**
     * Each handled status adds a status label key first, then its detail rows in display order.
     * For example, status 3 gives the failed label, then external destinations, creation, start
     * and end times, the machine used, and finally the error message.
     */
    protected List generateViewObjects (IInfoObject iObj, HttpServletRequest request, CrystalIdentity ident)
    	throws SDKException
	{

		List result = new LinkedList();
        // The status is unboxed by the switch, so the object must carry it.
        Integer status = (Integer)FullClientUtility.GetPropertyValue(iObj.properties(), CePropertyID.SI_SCHEDULE_STATUS);
        Boolean isRecurring = (Boolean)FullClientUtility.GetPropertyValue(iObj.properties(), CePropertyID.SI_RECURRING);
                
        switch (status.intValue())
        {
        case 9:
        	
            // A null SI_RECURRING counts as not recurring and yields the pending label.
            if (isRecurring != null && isRecurring.booleanValue())
                result.add(new FullClientUtility.LabelValuePair("history.status", "history.status.recurring", 0));
            else
                result.add(new FullClientUtility.LabelValuePair("history.status", "history.status.pending", 0));
            
        	// Only this branch adds recurrence, next run time, events and server group rows, and
        	// it adds no start, end or machine rows.
        	FullClientUtility.AddExternalDestinations(result, iObj, request);
    		FullClientUtility.AddRecurrence(result, iObj, request, ident);
        	FullClientUtility.AddCreationTime(result, iObj);
            FullClientUtility.AddNextRunTime(result, iObj);
            FullClientUtility.AddEventsInfo(result, iObj);
            FullClientUtility.AddServerGroupInfo(result, iObj);
        	break;
        
        case 0:
        	
            result.add(new FullClientUtility.LabelValuePair("history.status", "history.status.running", 0));
        	FullClientUtility.AddExternalDestinations(result, iObj, request);
        	FullClientUtility.AddCreationTime(result, iObj);
            FullClientUtility.AddStartTime(result, iObj);
            FullClientUtility.AddMachineUsedInfo(result, iObj);
            break;
            
        case 1:
        	
            result.add(new FullClientUtility.LabelValuePair("history.status", "history.status.success", 0));
        	FullClientUtility.AddExternalDestinations(result, iObj, request);
        	FullClientUtility.AddCreationTime(result, iObj);
            FullClientUtility.AddStartTime(result, iObj);
            FullClientUtility.AddEndTime(result, iObj);
            FullClientUtility.AddMachineUsedInfo(result, iObj);
            break;
            
        case 3: 
        	
            result.add(new FullClientUtility.LabelValuePair("history.status", "history.status.failed", 0));
        	FullClientUtility.AddExternalDestinations(result, iObj, request);
        	FullClientUtility.AddCreationTime(result, iObj);
            FullClientUtility.AddStartTime(result, iObj);
            FullClientUtility.AddEndTime(result, iObj);
            FullClientUtility.AddMachineUsedInfo(result, iObj);
            FullClientUtility.AddErrorMsg(result, iObj, request);
            break;
            
        // These values, and any unlisted value, add no rows, so the view receives an empty list.
        case 2: 
        case 4:
        case 5: 
        case 6:
        case 7: 
        case 8:
        default:
            break;
        }

        return result;
	}
}

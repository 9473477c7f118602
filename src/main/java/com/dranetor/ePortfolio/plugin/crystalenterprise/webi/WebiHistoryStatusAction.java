/*
 * Shows the status details of a single instance or schedule. autoWrapExceptionPerform loads the
 * object named by the statusObjId parameter with the SEL_PROPS properties and turns it into
 * label/value rows with generateViewObjects. It puts those rows, the SI_COMPONENT flag, the
 * passed-through backURL and a display name into request attributes, then includes the
 * historystatus forward. The display name comes from the history form when it holds one, so it
 * matches the history page's heading.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.webi;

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
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class WebiHistoryStatusAction extends IdentityAwareAction
{
   /**
    * Every property that the status rows or the action read must be listed here; SI_COMPONENT, for
    * one, is read directly for the iscomponent attribute.
    */
   private static final String SEL_PROPS = "SI_ID, SI_NAME, SI_PROGID, SI_SCHEDULE_STATUS, SI_RECURRING, SI_STATUSINFO, SI_OWNER, SI_CREATION_TIME, SI_NEXTRUNTIME, SI_STARTTIME, SI_FILES, SI_ENDTIME, SI_SCHEDULEINFO, SI_COMPONENT";

   protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException, SDKException
   {
      
      
      String objIdStr = request.getParameter("statusObjId");
      // Unlike the history action there is no fallback to the form, so a missing parameter fails
      // with InvalidArg.
      if (objIdStr == null)
      {
         throw new SDKException.InvalidArg();
      }

      CrystalIdentity ident = (CrystalIdentity)request.getSession().getAttribute("CE_Session");
      ITraversalLogic traversal = TraversalLogic.getInstance();
      IInfoObject object = traversal.getInfoObject(ident.getInfoStore(),
            Integer.parseInt(objIdStr),
            SEL_PROPS );
      // A null lookup result is reported as InvalidObjectID carrying the requested id.
      if (object == null)
      {
         throw new SDKException.InvalidObjectID(Integer.parseInt(objIdStr));
      }
            
      List viewObjs = generateViewObjects(object, request, ident);
      request.setAttribute("hstatus", viewObjs);
      
      
      Boolean iscomp = (Boolean) object.properties().getProperty(CePropertyID.SI_COMPONENT).getValue();
      request.setAttribute("iscomponent", iscomp);

      
      // backURL is handed to the view unchanged.
      request.setAttribute("backurl", request.getParameter("backURL"));
      
      WebiHistoryForm webiHistoryForm = (WebiHistoryForm)form;
      String objName;
      if (webiHistoryForm.getWebiName() != null)
         objName = webiHistoryForm.getWebiName();
      else
         objName = object.getTitle();
      
      request.setAttribute("objectname", objName);
     
      // As in WebiHistoryAction, the view is included and null is returned because the response is
      // already written.
      request.getRequestDispatcher(mapping.findForward("historystatus").getPath()).include(request, response);

      return null;
   }

   /**
    * Builds the rows for one object from SI_SCHEDULE_STATUS: a status row first, then the details
    * for that status. Rows are appended in call order, so the order of the Add calls is the row
    * order. Statuses other than 9, 1, 3 and 0 give an empty list.
    */
   protected List generateViewObjects(IInfoObject iObj, 
         HttpServletRequest request, CrystalIdentity ident) throws SDKException
   {
      List result = new LinkedList();
      
      Integer status = (Integer)WebiUtility.GetPropertyValue(iObj.properties(), CePropertyID.SI_SCHEDULE_STATUS);
      Boolean isRecurring = (Boolean)WebiUtility.GetPropertyValue(iObj.properties(), CePropertyID.SI_RECURRING);

      
      switch (status.intValue()){
      case 9:
         // Status 9 is labelled recurring only when SI_RECURRING is true; a missing or false value
         // gives pending.
         if (isRecurring != null && isRecurring.booleanValue()){
            // Recurring Schedule
            result.add(new WebiUtility.LabelValuePair("history.status",
               "history.status.recurring", 0));
         }else{
            // One Time Schedule
            result.add(new WebiUtility.LabelValuePair("history.status",
               "history.status.pending", 0));
         }
         // Status 9 gets recurrence, next run, events and server group rows, which none of the
         // instance cases below add.
         WebiUtility.AddExternalDestinations(result, iObj, request);
         WebiUtility.AddRecurrence(result, iObj, request, ident);
         WebiUtility.AddCreationTime(result, iObj);
         WebiUtility.AddNextRunTime(result, iObj);
         WebiUtility.AddEventsInfo(result, iObj);
         WebiUtility.AddServerGroupInfo(result, iObj);
         
         break;
      
      case 1:
         // Instance - Success
         result.add(new WebiUtility.LabelValuePair("history.status",
         "history.status.success", 0));
         WebiUtility.AddExternalDestinations(result, iObj, request);
         WebiUtility.AddCreationTime(result, iObj);
         WebiUtility.AddStartTime(result, iObj);
         WebiUtility.AddEndTime(result, iObj);
         WebiUtility.AddMachineUsedInfo(result, iObj);
                         
         break;
         
         // Failed instances get the same rows as successful ones, plus the error message row.
         case 3:
            // Instance - Failed
            result.add(new WebiUtility.LabelValuePair("history.status",
            "history.status.failed", 0));
            WebiUtility.AddExternalDestinations(result, iObj, request);
            WebiUtility.AddCreationTime(result, iObj);
            WebiUtility.AddStartTime(result, iObj);
            WebiUtility.AddEndTime(result, iObj);
            WebiUtility.AddMachineUsedInfo(result, iObj);
            WebiUtility.AddErrorMsg(result, iObj, request);
            break;
           
         // Running instances get no end time row.
         case 0:
            // Instance - Running
            result.add(new WebiUtility.LabelValuePair("history.status",
            "history.status.running", 0));
            WebiUtility.AddExternalDestinations(result, iObj, request);
            WebiUtility.AddCreationTime(result, iObj);
            WebiUtility.AddStartTime(result, iObj);
            WebiUtility.AddMachineUsedInfo(result, iObj);
            break;
      }         
      
      return result;
   }
}

/*
 * Builds the detail view for a single object package instance. It reads the instance ID from the
 * statusObjId request parameter, fetches that object with the SEL_PROPS property list, and turns
 * it into an ordered list of label/value rows chosen by its schedule status. The list goes into
 * the hstatus request attribute and the historystatus view is included. ObjectPackageUtility
 * helpers add each row.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.objectpackage;

import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;

import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ObjectPackageHistoryStatusAction extends IdentityAwareAction {

    // property string for doing query
    final private static String SEL_PROPS = "SI_ID, SI_NAME, SI_PROGID, SI_SCHEDULE_STATUS, SI_RECURRING, SI_STATUSINFO, "
            + "SI_OWNER, SI_CREATION_TIME, SI_NEXTRUNTIME, SI_STARTTIME, SI_FILES, SI_ENDTIME, SI_SCHEDULEINFO";

    /**
     * Takes an objectpackage instance and converts it into a List that can be consumed directly by
     * the view page.
     */
    protected List generateViewObjects(IInfoObject iObj, HttpServletRequest request, CrystalIdentity ident)
            throws SDKException {
        // Rows are added in display order, and the first row is the status label; for a status
        // code outside 0, 1, 3 and 9 nothing is added and an empty list is returned.
        List result = new LinkedList();
        // Cast to Integer and unboxed in the switch, so an object without this property throws
        // NullPointerException.
        Integer status = (Integer) ObjectPackageUtility.GetPropertyValue(iObj.properties(),
                CePropertyID.SI_SCHEDULE_STATUS);
        // May be null; the status 9 branch treats null the same as false and shows "pending".
        Boolean isRecurring = (Boolean) ObjectPackageUtility.GetPropertyValue(iObj.properties(),
                CePropertyID.SI_RECURRING);
        // Example: status 3 gives status failed, failed component, external destinations, creation
        // time, start time, end time, machine used and error message, in that order.
        switch (status.intValue()) {
        case 0: // running
            result.add(new ObjectPackageUtility.LabelValuePair("history.status", "history.status.running", 0));
            ObjectPackageUtility.AddFailedOnComponent(result, iObj);
            ObjectPackageUtility.AddExternalDestinations(result, iObj, request);
            ObjectPackageUtility.AddCreationTime(result, iObj);
            ObjectPackageUtility.AddStartTime(result, iObj);
            ObjectPackageUtility.AddMachineUsedInfo(result, iObj);
            break;
        case 9: // recurring or pending
            if (isRecurring != null && isRecurring.booleanValue())
                result.add(new ObjectPackageUtility.LabelValuePair("history.status", "history.status.recurring", 0));
            else
                result.add(new ObjectPackageUtility.LabelValuePair("history.status", "history.status.pending", 0));
            ObjectPackageUtility.AddFailedOnComponent(result, iObj);
            ObjectPackageUtility.AddExternalDestinations(result, iObj, request);
            // Only the recurring/pending branch adds recurrence, next run time, events and server
            // group rows, and it leaves out start and end times.
            ObjectPackageUtility.AddRecurrence(result, iObj, request, ident);
            ObjectPackageUtility.AddCreationTime(result, iObj);
            ObjectPackageUtility.AddNextRunTime(result, iObj);
            ObjectPackageUtility.AddEventsInfo(result, iObj);
            ObjectPackageUtility.AddServerGroupInfo(result, iObj);
            break;
        case 1: // success
            result.add(new ObjectPackageUtility.LabelValuePair("history.status", "history.status.success", 0));
            ObjectPackageUtility.AddFailedOnComponent(result, iObj);
            ObjectPackageUtility.AddExternalDestinations(result, iObj, request);
            ObjectPackageUtility.AddCreationTime(result, iObj);
            ObjectPackageUtility.AddStartTime(result, iObj);
            // Success and failed show an end time; running does not, since it shows only creation
            // and start times.
            ObjectPackageUtility.AddEndTime(result, iObj);
            ObjectPackageUtility.AddMachineUsedInfo(result, iObj);
            break;
        case 3: // failed
            result.add(new ObjectPackageUtility.LabelValuePair("history.status", "history.status.failed", 0));
            ObjectPackageUtility.AddFailedOnComponent(result, iObj);
            ObjectPackageUtility.AddExternalDestinations(result, iObj, request);
            ObjectPackageUtility.AddCreationTime(result, iObj);
            ObjectPackageUtility.AddStartTime(result, iObj);
            ObjectPackageUtility.AddEndTime(result, iObj);
            ObjectPackageUtility.AddMachineUsedInfo(result, iObj);
            // The error message row is added only for failed instances.
            ObjectPackageUtility.AddErrorMsg(result, iObj, request);
            break;
        default:
            break;
        }
        return result;
    }

    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws java.io.IOException, javax.servlet.ServletException, SDKException {
        // pick up id; if it's missing, throw an "invalid argument" exception
        String objIdStr = request.getParameter("statusObjId");
        // A missing statusObjId gives InvalidArg; a non-numeric one makes Integer.parseInt below
        // throw NumberFormatException.
        if (objIdStr == null)
            throw new SDKException.InvalidArg();
        // get login info
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");
        // defaults
        ITraversalLogic traversal = TraversalLogic.getInstance();
        IInfoObject object = traversal.getInfoObject(ident.getInfoStore(), Integer.parseInt(objIdStr), SEL_PROPS);
        if (object == null) {
            // The ID is parsed again just to report which object could not be found.
            throw new SDKException.InvalidObjectID(Integer.parseInt(objIdStr));
        }
        List viewObjs = generateViewObjects(object, request, ident);
        request.setAttribute("hstatus", viewObjs);
        // The view is included rather than forwarded, and returning null tells Struts the response
        // is already written.
        request.getRequestDispatcher(mapping.findForward("historystatus").getPath()).include(
                request, response);
        return null;
    }
}

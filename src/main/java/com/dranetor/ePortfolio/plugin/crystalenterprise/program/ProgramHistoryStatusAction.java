/*
 * Serves the history status view of one scheduled program object. The action loads the object
 * named by the statusObjId parameter with the SEL_PROPS property list and turns its schedule
 * status into an ordered list of label/value rows. It stores that list, the component flag, a
 * display name and the back URL as request attributes, then includes the historystatus page.
 * generateViewObjects picks the row set by the numeric SI_SCHEDULE_STATUS value, and
 * ProgramUtility helpers append rows to the shared list in call order.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.program;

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

public class ProgramHistoryStatusAction extends IdentityAwareAction {

	/**
	 * Properties fetched for the object; SI_COMPONENT, SI_SCHEDULE_STATUS and SI_RECURRING are
	 * read directly in this class, so they must stay in this list.
	 */
	private static final String SEL_PROPS =
		"SI_ID, SI_NAME" +
		", SI_PROGID" +
		", SI_SCHEDULE_STATUS" +
		", SI_RECURRING" +
		", SI_STATUSINFO" +
		", SI_OWNER" +
		", SI_CREATION_TIME" +
		", SI_NEXTRUNTIME" +
		", SI_STARTTIME"+
		", SI_FILES" +
		", SI_ENDTIME"+
		", SI_SCHEDULEINFO" +
		", SI_COMPONENT";


	protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)throws IOException, ServletException, SDKException {

		// A missing statusObjId raises InvalidArg; a non-numeric one makes Integer.parseInt throw
		// NumberFormatException during the lookup.
		String objIdStr = request.getParameter("statusObjId");
		if (objIdStr == null) {
			//e Check that an ID url parameter is specified.
			throw new SDKException.InvalidArg();
		}

		CrystalIdentity ident;
		// Requires a CrystalIdentity stored in the session under CE_Session, whose info store is
		// used for the lookup.
		ident = (CrystalIdentity)request.getSession().getAttribute("CE_Session");

		//e Get the program status object.
		ITraversalLogic traversal = TraversalLogic.getInstance();
        IInfoObject object = traversal.getInfoObject(
            ident.getInfoStore(),
            Integer.parseInt(objIdStr),
			SEL_PROPS);
		// A null result means no object with that ID exists, reported as InvalidObjectID with the
		// parsed ID.
		if (object == null) {
			//e If we're here, the program no longer exists.
			throw new SDKException.InvalidObjectID(Integer.parseInt(objIdStr));
		}

		//e Store the attribute in the request.
		List viewObjs = generateViewObjects(object, request, ident);
		request.setAttribute("hstatus", viewObjs);

		// look up the isComponent property and put it into request
		Boolean iscomp = (Boolean)(object.properties().getProperty(CePropertyID.SI_COMPONENT).getValue());
		request.setAttribute("iscomponent", iscomp);

		// Look up program name
		ProgramHistoryForm programHistoryForm = (ProgramHistoryForm)form;

		// A program name carried on the form takes precedence over the object's own title.
		if (programHistoryForm.getProgramName() != null)	{
			request.setAttribute("objectname", programHistoryForm.getProgramName());
		}
		else	{
			request.setAttribute("objectname", object.getTitle());
		}

        request.setAttribute("backurl", request.getParameter("backURL"));

		//e Set up the forward to JSP.
		request.getRequestDispatcher(mapping.findForward("historystatus").getPath()).include(request, response);
		// The page is already written by the include above, so returning null stops Struts from
		// forwarding again.
		return null;
	}

	/**
     * Put the table data into a view object so that the JSP will display it
	 */
	protected List generateViewObjects(IInfoObject iObj, HttpServletRequest request, CrystalIdentity ident) throws SDKException {

		// Rows are appended in call order, which is the display order; a status other than 3, 1, 9
		// or 0 matches no case and yields an empty list.
		List result = new LinkedList();

		Integer status = (Integer)ProgramUtility.GetPropertyValue(iObj.properties(), CePropertyID.SI_SCHEDULE_STATUS);
		Boolean isRecurring = (Boolean)ProgramUtility.GetPropertyValue(iObj.properties(), CePropertyID.SI_RECURRING);

		// For example, status 1 gives the success row, destinations, creation, start and end times
		// and machine info, while status 0 gives the same rows minus the end time.
		switch (status.intValue()) {
			case 3 :
				result.add(new ProgramUtility.LabelValuePair("history.status", "history.status.failed", 0));

				ProgramUtility.AddExternalDestinations(result, iObj, request);

				ProgramUtility.AddCreationTime(result, iObj);
				ProgramUtility.AddStartTime(result, iObj);
				ProgramUtility.AddEndTime(result, iObj);

                ProgramUtility.AddMachineUsedInfo(result, iObj);

				// Only the status 3 branch appends an error message row.
				ProgramUtility.AddErrorMsg(result, iObj, request);

				break;

			case 1 :
				result.add(new ProgramUtility.LabelValuePair("history.status", "history.status.success", 0));

				ProgramUtility.AddExternalDestinations(result, iObj, request);

				ProgramUtility.AddCreationTime(result, iObj);
				ProgramUtility.AddStartTime(result, iObj);
				ProgramUtility.AddEndTime(result, iObj);

				ProgramUtility.AddMachineUsedInfo(result, iObj);

				break;

			case 9 :
				// A null SI_RECURRING counts as not recurring, so status 9 then shows the pending
				// label.
				if (isRecurring != null && isRecurring.booleanValue())
					result.add(new ProgramUtility.LabelValuePair("history.status", "history.status.recurring", 0));
				else
					result.add(new ProgramUtility.LabelValuePair("history.status", "history.status.pending", 0));

				ProgramUtility.AddExternalDestinations(result, iObj, request);

				// Status 9 rows show recurrence, next run time, events and server group instead of
				// start, end and machine info.
				ProgramUtility.AddRecurrence(result, iObj, request, ident);

				ProgramUtility.AddCreationTime(result, iObj);
				ProgramUtility.AddNextRunTime(result, iObj);

				ProgramUtility.AddEventsInfo(result, iObj);
				ProgramUtility.AddServerGroupInfo(result, iObj);

				break;

			case 0 :
				result.add(new ProgramUtility.LabelValuePair("history.status", "history.status.running", 0));

				ProgramUtility.AddExternalDestinations(result, iObj, request);

				ProgramUtility.AddCreationTime(result, iObj);
				ProgramUtility.AddStartTime(result, iObj);

				ProgramUtility.AddMachineUsedInfo(result, iObj);

				break;
		}
		return result;
	}
}

/*
 * Handles a Struts form submission that either schedules a program object or applies its
 * arguments. The "cmd" request parameter chooses the path. "schedule" copies runtime, destination,
 * arguments, server group, events and title from the form onto the object and submits it to the
 * info store. "apply" copies only the arguments onto the matching object in a session-held list,
 * and any other value includes the display view. Every path first needs a logon identity stored in
 * the session under "CE_Session". Both submitting paths clear the form, and the apply redirect
 * target must pass a local-URL check.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.program;

import com.dranetor.client.logic.AdministrationLogic;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.ePortfolio.framework.schedule.BasicScheduleAction;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.ISchedulingInfo;
import com.dranetor.sdk.plugin.desktop.program.IBinaryProgram;
import com.dranetor.sdk.plugin.desktop.program.IJavaProgram;
import com.dranetor.sdk.plugin.desktop.program.IProgram;
import com.dranetor.sdk.plugin.desktop.program.IProgramPluginBase;
import com.dranetor.sdk.plugin.desktop.program.IScriptProgram;
import com.dranetor.sdk.properties.IProperty;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/** This action handles the schedule path for a program object. It sets parameters and schedules the program
 * @see com.dranetor.ePortfolio.framework.schedule.BasicScheduleAction
 */
public class ProgramSubmitScheduleAction extends BasicScheduleAction
{

	/**
	 * Returns null when the response is written here (error, no-access page or display include),
	 * and a redirecting forward otherwise.
	 */
	protected ActionForward autoWrapExceptionPerform(ActionMapping actionmapping, 
		ActionForm actionform, 
		HttpServletRequest httpservletrequest, 
		HttpServletResponse httpservletresponse
		)
		throws IOException, ServletException, SDKException
	{
		
		ProgramScheduleForm programscheduleform = (ProgramScheduleForm) actionform;

		String cmd = httpservletrequest.getParameter("cmd");
		String forward = "display";
		CrystalIdentity id = (CrystalIdentity) httpservletrequest.getSession().getAttribute("CE_Session");
		
		// Without a logon identity, the localized logon error is included in place of the page,
		// with type, number and message passed as request attributes.
		if (id == null)
		  {
        ResourceBundle bundle = ResourceBundle.getBundle("com.dranetor.ePortfolio.plugin.crystalenterprise.program.ProgramResources", httpservletrequest.getLocale() );
        httpservletrequest.setAttribute("errtype", "Exception");
        httpservletrequest.setAttribute("errnum", new Integer(0));
        httpservletrequest.setAttribute("errmsg", bundle.getString("schedule.error.logon") );
        httpservletrequest.getRequestDispatcher( actionmapping.findForward("error").getPath() ).include( httpservletrequest, httpservletresponse );
        return null;
			
      }
        		
		// Runs before the command check, so an expanded destination section is saved on every
		// path, including a plain redisplay.
		if (programscheduleform.isDestinationExpanded()) {
			setDestination(programscheduleform);
		}
		
		if ("schedule".equals(cmd))
		{
        // Scheduling is refused unless this system property exists and is true; a missing property
        // counts as disabled.
        IProperty property = id.getSession().getSystemInfoProperties().getProperty("SI_ENABLE_SCHEDULE");
        if (null == property || (!((Boolean) property.getValue()).booleanValue()) )
        {			
          WebUtils.gotoNoAccessPage(httpservletrequest, httpservletresponse);
          return null;
        }
				
				IInfoObjects infoobjects = programscheduleform.getObj();
				
				// Only the first object is configured, but the whole collection is passed to the
				// info store below.
				IInfoObject obj = (IInfoObject)infoobjects.get(0);


                ISchedulingInfo schedInfo = obj.getSchedulingInfo();
                
                super.setRuntime(httpservletrequest, programscheduleform, schedInfo);
                
                // Without destination plugins on the form, the scheduling info keeps whatever
                // destination it already has.
                if (null != programscheduleform.getDestinationPlugins())
                {
                    super.setFinalDestination(programscheduleform, schedInfo, id);
                }

				
				setParameters(programscheduleform, obj);
				
                super.setServerGroup(actionform, schedInfo);
                super.setEvents(actionform, schedInfo);
               			
				obj.setTitle(programscheduleform.getInstanceTitle());
				
				// Must come after every setter above, because the submitted object carries the
				// scheduling info, arguments and title set on it.
				id.getInfoStore().schedule(infoobjects);
				
				// The original instance is deleted only after the schedule call returns, so a
				// failing schedule leaves it in place.
				if (obj.isInstance() && programscheduleform.getRescheduleOrReplace().equals("replace"))
						AdministrationLogic.getInstance().deleteInfoObject(id.getInfoStore(), obj.getID());
					
				programscheduleform.clearForm();
				
				forward = "history";
				
				
				// History is shown for the program: an instance's parent, otherwise the object
				// itself.
				int historyId;
				if (obj.isInstance())
					historyId = obj.getParentID();
				else
					historyId = obj.getID();
				
				
				
				return new ActionForward(actionmapping.findForward(forward).getPath()
					+ "?"
					+ "objId"
					+ "=" + historyId, 
					true);
			
		}
		else if ("apply".equals(cmd)) {
					
                IInfoObjects infoobjects = programscheduleform.getObj();
                IInfoObject obj = (IInfoObject)infoobjects.get(0);
				int parentID = obj.getParentID();
								
				// The session key joins "componentlist" with the parent ID, so parent 42 reads
				// "componentlist42".
				IInfoObjects infoobjects1 = (IInfoObjects)httpservletrequest.getSession().getAttribute("componentlist"+parentID);
				
				IInfoObject destObj = null;
				// Objects are matched by ID; when no entry matches, no arguments are changed.
				for (int i=0; i < infoobjects1.size(); i++)
				{
					destObj = (IInfoObject)infoobjects1.get(i);
					if (obj.getID() == destObj.getID())
					{
					
						setParameters(programscheduleform, destObj);
						break;
					}
				}
				
				// The back URL is read before clearForm, which would otherwise lose it.
				String url = programscheduleform.getBackURL();
				programscheduleform.clearForm();
				// Redirects to the back URL only when it is non-empty and passes isLocalUrl;
				// otherwise it goes to the display forward.
				if (url != null && url.length() != 0 && isLocalUrl(url))
					return new ActionForward(url,
						true);
				else
					return new ActionForward(actionmapping.findForward("display").getPath(),
						true);
						
					
		}
		else {
			RequestDispatcher requestdispatcher = httpservletrequest.getRequestDispatcher(actionmapping.findForward(forward).getPath());
            requestdispatcher.include(httpservletrequest, httpservletresponse);
        }
		return null;
	}
	
	private static boolean isLocalUrl(String url)
	{
		for (int i = 0; i < url.length(); i++)
		{
			// Scans the untrimmed string, because trim would silently remove leading control
			// characters.
			if (url.charAt(i) < 0x20 || url.charAt(i) == 0x7f)
				return false;
		}
		String u = url.trim();
		if (u.startsWith("//") || u.startsWith("\\") || u.startsWith("/\\"))
			return false;
		int colon = u.indexOf(':');
		if (colon < 0)
			return true;
		for (int i = 0; i < colon; i++)
		{
			char c = u.charAt(i);
			if (c == '/' || c == '?' || c == '#')
				return true;
		}
		return false;
	}
	
	/**
	 * Casts the object to a program and sets the form's arguments on the interface its type names:
	 * 1 binary, 2 Java, 3 script; other types are left unchanged.
	 */
	protected void setParameters( ProgramScheduleForm programscheduleform, 
		IInfoObject programobj
		)
		throws SDKException
	{
		
		
		IProgram program = (IProgram)programobj;
		Object pintf = ((IProgramPluginBase)program).getProgramInterface();
			
		switch (((IProgramPluginBase) program).getProgramType()) {
			case 1 :
			{
				((IBinaryProgram)pintf).setArgs(programscheduleform.getArgs());
					break;
					
			}
			case 2 :
			{
				((IJavaProgram)pintf).setArgs(programscheduleform.getArgs());
					break;
						
			}
			case 3 :
			{
				((IScriptProgram)pintf).setArgs(programscheduleform.getArgs());
					break;
						
			}
		}

	
		
	}

}

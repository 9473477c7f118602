/*
 * Decides, per action name, whether a report action is offered for a selected info object, which
 * object ID it targets, and which extra request parameters its action bean carries. The overridden
 * hooks specialCheck, getTargetID and setBeanParams each match the action name against the
 * constants below and defer to the superclass for other names. Licence-gated actions rely on the
 * superclass's checkSystemProperty. createdatasource also requires the current user to belong,
 * directly or through nested subgroups, to the user group with SI_ID 2, found by info store
 * queries.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.report;

import com.dranetor.ePortfolio.appconfig.AbstractPluginHelper;
import com.dranetor.ePortfolio.appconfig.ActionBean;
import com.dranetor.ePortfolio.appconfig.IAction;
import com.dranetor.ePortfolio.appconfig.IDesktopPluginHelper;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.sdk.plugin.desktop.common.IReportProcessingInfo;
import com.dranetor.sdk.plugin.desktop.report.IReport;
import com.dranetor.sdk.plugin.desktop.usergroup.IUserGroup;
import com.dranetor.sdk.properties.IProperty;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReportHelper extends AbstractPluginHelper
                          implements IDesktopPluginHelper
{ 
    /** license */
    private static final String LICENSING_INTERACTIVE_REPORT = "SI_ENABLE_INTERACTIVE_REPORTING";
  
  	/**
  	 * Second licence flag: upload needs only this one, while create, modify and createdatasource
  	 * need it together with the interactive flag above.
  	 */
  	private static final String LICENSING_PUBLISH_CR         = "SI_ENABLE_PUBLISH_CR";
  	
  	/**
  	 * Action names are matched with equals in specialCheck and setBeanParams, so the comparison
  	 * there is case-sensitive.
  	 */
  	private static final String ALERTS                       = "alerts";
  	private static final String VIEW                         = "view";
  	private static final String VIEWLAST                     = "viewlast";
  	private static final String VIEWLASTINSTANCE             = "viewlastinstance";
  	private static final String VIEWINBOX                    = "inbox-view";
  	private static final String MODIFY                       = "modify";
  	private static final String CREATE                       = "create";
    private static final String UPLOAD                       = "upload";
    private static final String CREATEDATASOURCE             = "createdatasource";
    
	/**
	  * Override Abstract Implementation
	  * Checks for Special case scenarios between
	  * the action list and the selected Info Object
	  *
	  * @param anAction The Action
	  * @param session the IEnterpriseSession
	  * @param iStore the IInfoStore
	  * @param object the IInfoObject
	  * @return <tt>true</tt> if valid otherwise <tt>false</tt>
	  */
	protected boolean specialCheck(IAction anAction, 
								IEnterpriseSession session,
								IInfoStore iStore,
								IInfoObject object)
	{
		// check report alerts support
		if (ALERTS.equals(anAction.getName()))
		{
			// The alerts branch assumes the object is a report that also implements
			// IReportProcessingInfo; any other object fails these casts.
			IReport aReport = (IReport)object;
			IReportProcessingInfo aReportInfo = (IReportProcessingInfo)aReport;
			try 
			{
				// The alerts action is offered only when the report defines at least one alert; an
				// SDKException while reading them hides the action.
				List reportAlerts = (List)aReportInfo.getReportAlerts();
				if (reportAlerts.size()==0)
				{
					return false;
				}
				return true;
			} 
			catch (SDKException e)
			{
				return false;
			}			
		}
		// enable viewing of reports which have saved data
		else if (VIEW.equals(anAction.getName()) || VIEWINBOX.equals(anAction.getName()))
		{
			// An instance starts as viewable; a report with saved data is viewable outright,
			// otherwise it needs the right checked below.
			boolean ok = object.isInstance();
            boolean hasSavedData = false;

            // A missing SI_HASSAVEDDATA property counts as no saved data.
            IProperty hasSavedDataProp = object.properties().getProperty(CePropertyID.SI_HASSAVEDDATA);
            if(hasSavedDataProp != null)
            {
                hasSavedData = ((Boolean)hasSavedDataProp.getValue()).booleanValue();
            }
            

			if (hasSavedData)
			{
				return true;
			}
			try 
			{
				// Because of short-circuiting, the right is queried only for non-instances, and a
				// failure in that query hides the action.
				ok = ok || object.getSecurityInfo().checkRight(131131);															
			} 
			catch (SDKException e)
			{
				ok = false;
			}
			return ok;			
		}
        else if (VIEWLAST.equals(anAction.getName()) || VIEWLASTINSTANCE.equals(anAction.getName()))
        {
            // View-last actions are offered only when the object records a last successful
            // instance ID, which getTargetID then uses as the target.
            IProperty property = object.properties().getProperty(CePropertyID.SI_LAST_SUCCESSFUL_INSTANCE_ID);
            return null != property;
        }
        
		else if(CREATE.equals(anAction.getName()))
		{	
			// Create and modify need both licence flags, combined in checkCRExplorerLicense.
			if(checkCRExplorerLicense(session)){
			 return true;
			}
			return false;

		}
        else if(CREATEDATASOURCE.equals(anAction.getName()))
        {
            if(checkCRExplorerLicense(session))
            {
                // The group membership query runs only once the licence check has passed.
                return isAdministrator(session,iStore);
            }
            return false;
        }
        else if(MODIFY.equals(anAction.getName()))
        {
            if(checkCRExplorerLicense(session)){
                return true;
            }
            return false;
        }
        else if(UPLOAD.equals(anAction.getName()))
        {   
            return checkSystemProperty(session,LICENSING_PUBLISH_CR);        
        }
		// Every other action name falls through to the superclass check.
		return super.specialCheck(anAction, session, iStore, object);		
	}
	
	
	
    private boolean checkCRExplorerLicense(IEnterpriseSession session)
    {
        // Both flags must be set; the second is not read when the first is false.
        return checkSystemProperty(session,LICENSING_INTERACTIVE_REPORT) && checkSystemProperty(session,LICENSING_PUBLISH_CR);
        
    }
    

    
	protected int getTargetID(IAction anAction, IEnterpriseSession session,IInfoObject object)
	{
        // viewlast matches case-insensitively here while viewlastinstance must match exactly;
        // without the property the superclass supplies the target.
        if(VIEWLAST.equalsIgnoreCase(anAction.getName()) || VIEWLASTINSTANCE.equals(anAction.getName()))
        {
            IProperty property = object.properties().getProperty(CePropertyID.SI_LAST_SUCCESSFUL_INSTANCE_ID);
            
            if (null != property)
            {   
                // The property value is expected to be an Integer, so the action opens the last
                // successful instance instead of the object itself.
                return ((Integer)property.getValue()).intValue(); 
            }
        }
        return super.getTargetID(anAction, session, object);
        
	}
		
    protected void setBeanParams(ActionBean bean, IEnterpriseSession session,IInfoObject object)
    {
       // Superclass parameters go in first, so the entries below are added to them or overwrite
       // them.
       super.setBeanParams(bean, session, object);
       if (bean.getName().equals(VIEW)   ||
           bean.getName().equals(VIEWLAST) ||
           bean.getName().equals(VIEWLASTINSTANCE))
       {
           //to enable interactive viewing for the last instance.
           Map params = bean.getParams();
           params.put("init","connect");
           // IDs are stored as strings, e.g. object ID 42 gives parentId "42".
           params.put("parentId",object.getID()+"");
       }
       else if (bean.getName().equals(MODIFY))
       {
           Map params = bean.getParams();
           // Modify passes the object's ID as currID along with fixed flags marking a modify
           // session.
           params.put("currID",object.getID()+"");
           params.put("isModifying","true");
           params.put("restarted","true");
       }
       
    }
    
    
    private boolean isAdministrator(IEnterpriseSession session, IInfoStore iStore) 
    {
        boolean isAdmin = false;
        try 
        {   
            // A null info store is replaced by one fetched from the session's InfoStore service.
            if(null == iStore)
            {
                iStore = (IInfoStore)session.getService("", "InfoStore");
            }
            // Reads the direct members and subgroups of the group with SI_ID 2.
            String strGroups = "SELECT SI_SUBGROUPS, SI_GROUP_MEMBERS FROM CI_SYSTEMOBJECTS WHERE SI_PROGID='CrystalEnterprise.UserGroup' AND SI_ID=2";
            IInfoObjects oGroupsMembers = iStore.query(strGroups);
            
            if (oGroupsMembers.size() > 0) 
            {
                IUserGroup oUserGroup = (IUserGroup)oGroupsMembers.get(0);
                Object[] oUsers = oUserGroup.getUsers().toArray();
                String currentUserID = String.valueOf(session.getUserInfo().getUserID());
                // Direct membership is enough; otherwise the nested subgroups are searched through
                // checkGroups.
                if( true == checkUsers(oUsers,currentUserID) )
                {
                    return true;        
                }
                else
                {
                    Set subGroups = oUserGroup.getSubGroups();
                    if(subGroups.size() > 0 )
                    {
                        Object[] groups = subGroups.toArray();
                        return checkGroups(groups, currentUserID, iStore);
                    }
                }   
            }
        } 
        catch (Exception e) {}     
        // Any exception during the lookups or queries yields false, as does a missing group or a
        // user found nowhere.
        return false;
    }

    /**
     * Searches the given group IDs and their subgroups depth first for the user. The array must be
     * non-empty because the trailing comma is cut off below; both callers ensure this by checking
     * size > 0 first.
     */
    private boolean checkGroups(Object[] groups, String userID, IInfoStore infoStore) throws SDKException
    {
        String strGroupId= "";
        String strGroupQuery = "";
        Integer Id = null;
        
        for (int i = 0; i < groups.length; i++) 
        {
            Id = (Integer)groups[i];
            strGroupId = strGroupId + Id.toString() +",";
        }
        
        // For example, IDs 5 and 12 build "5,12,", which is trimmed to "5,12" for the IN clause.
        strGroupId = strGroupId.substring(0, strGroupId.length()-1);
        strGroupQuery = "SELECT SI_SUBGROUPS, SI_GROUP_MEMBERS FROM CI_SYSTEMOBJECTS WHERE SI_PROGID='CrystalEnterprise.UserGroup' AND SI_ID IN("+strGroupId+")"; 
        IInfoObjects oGroupsMembers = infoStore.query(strGroupQuery);  
          
        for(int index = 0; index <oGroupsMembers.size();index++)
        {
            IUserGroup oUserGroup = (IUserGroup)oGroupsMembers.get(index);
            Object[] oUsers = oUserGroup.getUsers().toArray();
            if( true == checkUsers(oUsers,userID) )
            {
                return true;        
            }
            else
            {
                // A group without the user has its own subgroups searched recursively, and the
                // loop moves on to the next group only if that search fails.
                Set subGroups = oUserGroup.getSubGroups();
                if(subGroups.size() > 0 )
                {
                    Object[] oGroups = subGroups.toArray();
                    if (checkGroups(oGroups,userID,infoStore))
                    {
                        return true;
                    }
                } 
            }   
        }  
        
        return false;
    }

    /**
     * Members are compared through their toString form, so a member whose string form is "17"
     * matches user ID 17.
     */
    private boolean checkUsers(Object[] oUsers,String userID)
    {
        for(int i=0;i<oUsers.length;i++)
        {
            String strUserID = oUsers[i].toString();
            if (strUserID.compareTo(userID) == 0)
            {
                return true;
            }
        }
        return false;
    }
    
  /**
   * no preference restricts this plugin
   */
  public boolean checkPreferences(boolean isCRServer)
  {
	// The server flag is ignored.
	return true;
  }
  
  /**
   * no preference restricts this plugin
   */
  public boolean checkPreferences(int productId)
  {
	// The product ID is ignored as well.
	return true;
  }

}

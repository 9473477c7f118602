package com.dranetor.ePortfolio.plugin.crystalenterprise.FullClient;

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
import com.dranetor.sdk.occa.infostore.ISecurityInfo;
import com.dranetor.sdk.properties.IProperty;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Adds license and app right checks for creating and modifying full client documents, and points
 * "view last" at the last successful instance.
 */
public class FullClientHelper extends AbstractPluginHelper implements IDesktopPluginHelper
{
    public final static String LICENSING_CAN_USE_FULLCLIENT = "SI_CAN_USE_FULLCLIENT";
    public final static String LICENSING_INTERACTIVE_REPORT = "SI_ENABLE_INTERACTIVE_REPORTING";
    
    private final static String MODIFY = "modify";
    private final static String CREATE = "create";
    private final static String VIEW = "view";
    private final static String VIEWLAST = "viewlast";
    
    /**
     * Security info for UA's app
     */
    private ISecurityInfo appSecInfo = null;
    /**
     * cache of rights for UA's app when checked
     * Integer -> right-object-id
     * Boolean -> true/false key
     */
    private Map rights = null;
    
    /**
     * gets the UA security info
     */
    protected boolean retrieveAppSecInfo(IEnterpriseSession session, IInfoStore iStore)
    {
        // already retrieved
        if (appSecInfo != null) return true;
        // Caches the security info of the single app object the query returns. If the query fails
        // or finds anything other than exactly one object, it returns false and caches nothing, so
        // a later call queries again.
        try
        {
            // Falls back to the session's InfoStore service when no store is passed.
            if (iStore == null) iStore = (IInfoStore)session.getService("InfoStore");
            IInfoObjects appObjs = (IInfoObjects)iStore.query("SELECT SI_ID, SI_KIND FROM CI_APPOBJECTS WHERE SI_PARENTID = 99 AND SI_PROGID = 'CrystalEnterprise.busobjReporter'");
            if (((List)appObjs).size() != 1) return false;
            IInfoObject app = (IInfoObject)((List)appObjs).get(0);
            appSecInfo = app.getSecurityInfo();
            return true;
        }
        catch (SDKException e)
        {
            return false;
        }
    }
    
    protected boolean checkAppRight(IEnterpriseSession session, IInfoStore iStore, int rightId)
    {
        // if app security info hasn't been retrieved, retrieve it and cache it here
        if (rights == null)
        {
            // The map is filled locally and cached only after the rights check succeeds, so a
            // failed retrieval or rights check is tried again on a later call.
            Map newRights = new Hashtable();
            if (!retrieveAppSecInfo(session, iStore)) return false;
            // custom right ids of the full client app; 1 is create document, 7 is modify document
            int[] rightIDs = new int[] {
                10,
                11,
                1,
                7};
            // One kind per right id, matched by index with rightIDs.
            String[] kindFullClient = new String[] {
                "busobjReporter",
                "busobjReporter",
                "busobjReporter",
                "busobjReporter"};
            try
            {
                boolean[] boolRights = appSecInfo.checkCustomRights(rightIDs, kindFullClient, false);
                for (int i = 0; i < boolRights.length; i++)
                    newRights.put(new Integer(rightIDs[i]), new Boolean(boolRights[i]));
                rights = newRights;
            }
            catch (SDKException e)
            {
                return false;
            }
        }
        Object obj = rights.get(new Integer(rightId));
        // A right id that is not in the cache counts as denied.
        return (obj == null ? false : ((Boolean)obj).booleanValue());
    }
    
    /**
     * additional check for Fullclient actions. Extra checks are:
     * - create and modify need the full client license and the matching app right
     * - "View Last" needs a last successful instance
     */
    protected boolean specialCheck(IAction action, IEnterpriseSession session, IInfoStore iStore, IInfoObject object)
    {
        // Create and modify need the license property and then right 1 or 7. The right is not
        // looked up when the license check fails.
        if (CREATE.equals(action.getName()))
        {
            return checkSystemProperty(session, LICENSING_CAN_USE_FULLCLIENT)
                && checkAppRight(session, iStore, 1);
        }
        else if (MODIFY.equals(action.getName()))
        {
            return checkSystemProperty(session, LICENSING_CAN_USE_FULLCLIENT)
                && checkAppRight(session, iStore, 7);
        }
        // View last is allowed only when the object has a last successful instance id. Other
        // actions use the superclass check.
        if (VIEWLAST.equals(action.getName()))
        {
            return (object.properties().getProperty(CePropertyID.SI_LAST_SUCCESSFUL_INSTANCE_ID) != null);
        }
        
        return super.specialCheck(action, session, iStore, object);
    }
    
    /**
     * find the id of the target if there's any
     * this is to handle the "View last" action, current selection is the master FC,
     * but the action is to be performed on the instance
     */
    protected int getTargetID(IAction action, IEnterpriseSession session, IInfoObject object)
    {
        // The name is matched case-insensitively here, unlike in specialCheck.
        if (VIEWLAST.equalsIgnoreCase(action.getName()))
        {
            IProperty prop = object.properties().getProperty(CePropertyID.SI_LAST_SUCCESSFUL_INSTANCE_ID);
            if (prop != null) return ((Integer)prop.getValue()).intValue();
        }
        // Without a last instance, the target is whatever the superclass picks for the object.
        return super.getTargetID(action, session, object);
    }
    
    /**
     * overridden to set the params of an action to bean
     */
    protected void setBeanParams(ActionBean bean, IEnterpriseSession session, IInfoObject object)
    {
        // execute default
        super.setBeanParams(bean, session, object);
        
        // set the parent id for viewlast and view
        if (bean.getName().equals(VIEW) || bean.getName().equals(VIEWLAST))
        {
            Map params = bean.getParams();
            // Stores the selected object's id as a string, so view and view last are opened with
            // the master as parent.
            params.put("parentId", object.getID() + "");
        }   
    }
}

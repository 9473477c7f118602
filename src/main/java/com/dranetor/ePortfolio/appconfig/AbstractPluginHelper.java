package com.dranetor.ePortfolio.appconfig;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.sdk.properties.IProperties;
import com.dranetor.sdk.properties.IProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class AbstractPluginHelper implements IDesktopPluginHelper
{

    /**
     * <p>Caches the system info properties of the session; returns null if they cannot be read.</p>
     */
    protected IProperties getSystemProperties(IEnterpriseSession session)
    {
        // The properties are cached only after a successful read. A failed read returns null and
        // is tried again on the next call. Once cached, they come from whichever session called
        // first, for the life of this helper.
        if ( systemProperties == null )
        {
            // Get System Config Properties
            try
            {
                systemProperties = session.getSystemInfoProperties();
            }
            catch (SDKException e)
            {
                return null;
            }
        }
        return systemProperties;
    }

    /**
     * <code>checkSystemProperty</code> returns the system config setting (boolean) corresponding with the passed in
     * String
     * 
     * @param session
     * @param name
     * @return true/false depending on whether the settings contain the boolean value, false if the entry is not valid
     */
    protected boolean checkSystemProperty(IEnterpriseSession session, String name)
    {
        try
        {
            // A null from getSystemProperties throws NullPointerException here, and a non-Boolean
            // value throws ClassCastException. The catch turns both into false, so a missing or
            // unreadable setting reads as off.
            IProperty property = getSystemProperties(session).getProperty(name);

            return null != property && ((Boolean)property.getValue()).booleanValue();
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * <code>checkSystemProperty</code> returns the system config setting (boolean) corresponding with passed in key
     * 
     * @param session
     * @param id
     * @return true/false depending on whether the settings contain the boolean value, false if the entry is not valid
     */
    protected boolean checkSystemProperty(IEnterpriseSession session, Integer id)
    {
        try
        {
            IProperty property = getSystemProperties(session).getProperty(id);

            return null != property && ((Boolean)property.getValue()).booleanValue();
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Inherits from IDesktopPluginHelper.
     */
    public void initialize()
    {
    }

    /**
     * Standard implementation - checks the rights of each <code>IAction</code> against the given object and returns
     * the actions that are granted.
     */
    public ActionBean[] checkActions(IAction[] actions,
                                     IEnterpriseSession session,
                                     IInfoStore iStore,
                                     IInfoObject object) throws SDKException
    {
        List result = new ArrayList(actions.length);

        // temp collects the rights in the order of the actions that declare one, and j counts
        // them. granteds starts true only for actions with no right.
        int[] temp = new int[actions.length];
        boolean[] granteds = new boolean[actions.length];
        // 'j' tracks the number of actual rights to be checked.
        int j = 0;
        for (int i = 0; i < actions.length; i++)
        {
            IAction action = actions[i];
            Integer right = action.getRight();
            if (right != null)
            {
                temp[j++] = right;
                granteds[i] = false;
            }
            else
            {
                granteds[i] = true;
            }
        }
        // Without an object no rights can be checked. Every action then goes straight to
        // specialCheck, whatever granteds holds.
        boolean haveObject = null != object;
        if (!haveObject)
        {
            // Can't check rights because we don't have an object.
            j = 0;
        }
        LOG.assertLog(j <= actions.length, "checkActions(): j shouldn't exceed the length of the actions");
        if (j > 0)
        {
            // copy the collected rights into an array of the right size.
            int[] toBeChecked = new int[j];
            System.arraycopy(temp, 0, toBeChecked, 0, j);

            // checked[k] lines up with toBeChecked[k]. k advances only over actions whose granteds
            // entry is false, in the same order temp was filled, so the k-th such action gets the
            // k-th result.
            boolean[] checked = object.getSecurityInfo().checkRights(toBeChecked, true);
            int k = 0;
            for (int i = 0; i < granteds.length; i++)
            {
                if (!granteds[i])
                {
                    // retry a denied right without the 0x20000000 flag
                    if ((!checked[k]) && ((toBeChecked[k] & 0x20000000) != 0))
                    {
                        // Masking with 0xdfffffff clears only that bit, e.g. 0x20000005 becomes
                        // 0x00000005.
                        checked[k] = object.getSecurityInfo().checkRight(
                                                                         toBeChecked[k] & 0xdfffffff);

                    }
                    granteds[i] = checked[k++];

                }
            }
        }
        for (int i = 0; i < granteds.length; ++i)
        {
            boolean granted = granteds[i];
            IAction action = actions[i];
            // With no object the granted flag is ignored, and the bean gets no target ID or
            // params.
            if ((!haveObject || granted) && specialCheck(action, session, iStore, object))
            {
                ActionBean bean = new ActionBean();
                bean.setAction(action);
                if (haveObject)
                {
                    // The target ID must be set first, because the default setBeanParams reads it
                    // back from the bean.
                    bean.setTargetID(getTargetID(action, session, object));
                    setBeanParams(bean, session, object);
                }
                result.add(bean);
            }
        }
        return (ActionBean[])result.toArray(new ActionBean[result.size()]);
    }

    /**
     * Used in checkAction() to determine the target of a particular action. By default it's the currently selected
     * object.
     * 
     * @param action
     * @param session
     * @param object
     */
    protected int getTargetID(IAction action, IEnterpriseSession session, IInfoObject object)
    {
        return object.getID();
    }

    /**
     * Used in checkAction() to allow subclasses to set additional parameters for an action
     * 
     * @param bean
     * @param session
     * @param object
     */
    protected void setBeanParams(ActionBean bean, IEnterpriseSession session, IInfoObject object)
    {
        Map params = bean.getParams();
        // objId is the target ID, which differs from the object's ID when getTargetID is
        // overridden.
        params.put("objId", new Integer(bean.getTargetID()));
    }

    private static final Logger LOG = Logger.getLogger(AbstractPluginHelper.class);

    private IProperties systemProperties = null;

    private static final String LICENSING_SCHEDULE = "SI_ENABLE_SCHEDULE";

    /**
     * If an action passes the right check, it passes through this special check to determine if an
     * additional/alternative check is needed. By default we call this method to check if scheduling is enabled in
     * the system properties.
     */
    protected boolean specialCheck(IAction action, IEnterpriseSession session, IInfoStore iStore, IInfoObject object)
    {
        // Only the "schedule" action is gated. A missing property, a non-Boolean value or any read
        // failure hides it.
        if (SCHEDULE.equals(action.getName()))
        {
            try
            {
                IProperty property = getSystemProperties(session).getProperty(LICENSING_SCHEDULE);

                return (null != property && ((Boolean)property.getValue()).booleanValue());

            }
            catch (Exception e)
            {
                return false;
            }
        }

        // all other actions - display
        return true;
    }

    private static final String SCHEDULE = "schedule";
    /**
     * Checks the isCRServer context object to determine whether this is an enterprise application type object. We
     * stubbornly believe that if we are not talking to CRSERVER, then we must be talking to enterprise.
     */
    public boolean checkPreferences(boolean isCRServer)
    {
        // Any server that is not CRServer counts as enterprise.
        if (isCRServer)
            return false;
        return true;
    }
    /**
     * If etepriseMode is set to Enterprise (i.e 0) we must be talking to enterprise.
     */
    public boolean checkPreferences(int productId)
    {
        // Only 0 matches; PRODUCT_CRServer (1) and PRODUCT_Cassini (2) both give false.
        return PRODUCT_ENTERPRISE == productId;
    }
}

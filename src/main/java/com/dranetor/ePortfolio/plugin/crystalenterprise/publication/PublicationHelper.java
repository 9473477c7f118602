package com.dranetor.ePortfolio.plugin.crystalenterprise.publication;

import com.torvevia.sdk.plugin.desktop.publication.IPublication;
import com.dranetor.ePortfolio.appconfig.AbstractPluginHelper;
import com.dranetor.ePortfolio.appconfig.ActionBean;
import com.dranetor.ePortfolio.appconfig.IAction;
import com.dranetor.ePortfolio.appconfig.IDesktopPluginHelper;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.sdk.properties.IProperty;

import java.util.Map;

/**
 * Decides per publication action, such as create, subscribe or viewlast, whether it is available
 * for an object and a session.
 */
public class PublicationHelper extends AbstractPluginHelper implements IDesktopPluginHelper
{
    private static final String CREATE = "create";
    private static final String MODIFY = "modify";
    private static final String SUBSCRIBE = "subscribe";
    private static final String UNSUBSCRIBE = "unsubscribe";
    private static final String VIEWLAST = "viewlast";

    protected boolean specialCheck(IAction action, IEnterpriseSession eSession, IInfoStore store, IInfoObject object)
    {
        // create is allowed only if BCAP is enabled
        if (CREATE.equals(action.getName()))
        {
            // Create and modify both depend only on the SI_ENABLE_BCAP system property.
            return checkSystemProperty(eSession, CePropertyID.SI_ENABLE_BCAP);
        }

        // modify is allowed only if BCAP is enabled
        else if (MODIFY.equals(action.getName()))
        {
            return checkSystemProperty(eSession, CePropertyID.SI_ENABLE_BCAP);
        }

        // check if this object has an SI_LAST_SUCCESSFUL_INSTANCE_ID. If it
        // does, then users can view the last instance.
        else if (VIEWLAST.equals(action.getName()))
        {
            // Only the presence of the property matters here, not its value.
            return (object.properties().getProperty(CePropertyID.SI_LAST_SUCCESSFUL_INSTANCE_ID) != null);
        }

        // subscribe requires BCAP and a user that is not yet subscribed
        else if (SUBSCRIBE.equals(action.getName()))
        {
            if (!checkSystemProperty(eSession, CePropertyID.SI_ENABLE_BCAP))
                return false;

            try
            {
                // If the object is not a publication, or the subscription lookup fails, the action
                // is hidden instead of raising an error.
                IPublication pub = (IPublication) object;
                // return true if the given user ID is not currently subscribed
                return (!pub.isSubscribed(eSession.getUserInfo().getUserID()));
            } catch (SDKException se)
            {
                return false;
            } catch (ClassCastException ce)
            {
                return false;
            }
        }

        // unsubscribe requires BCAP and a user that is subscribed
        else if (UNSUBSCRIBE.equals(action.getName()))
        {
            if (!checkSystemProperty(eSession, CePropertyID.SI_ENABLE_BCAP))
                return false;

            try
            {
                IPublication pub = (IPublication) object;
                // return true if the given user ID is subscribed
                return (pub.isSubscribed(eSession.getUserInfo().getUserID()));
            } catch (SDKException se)
            {
                return false;
            } catch (ClassCastException ce)
            {
                return false;
            }
        } else
        {
            // Action names not handled above go to the base class checks.
            return super.specialCheck(action, eSession, store, object);
        }
    }

    /**
     * Get the ID of the object for which we must show the action. For viewlast
     * it's the last successful instance, otherwise the default object's ID.
     */
    protected int getTargetID(IAction action, IEnterpriseSession eSession, IInfoObject object)
    {
        // The name match here ignores case, while specialCheck and setBeanParams compare exactly.
        if (VIEWLAST.equalsIgnoreCase(action.getName()))
        {
            IProperty prop = object.properties().getProperty(CePropertyID.SI_LAST_SUCCESSFUL_INSTANCE_ID);
            if (prop != null)
            {
                // The property value is read as an Integer instance ID. When the property is
                // absent, the object's own ID is used.
                return ((Integer) prop.getValue()).intValue();
            }
        }

        return super.getTargetID(action, eSession, object);
    }

    protected void setBeanParams(ActionBean bean, IEnterpriseSession eSession, IInfoObject object)
    {
        super.setBeanParams(bean, eSession, object);

        if (bean.getName().equals(VIEWLAST))
        {
            Map params = bean.getParams();
            // The viewlast action link gets init=connect added to its parameters.
            params.put("init", "connect");
        }
    }
}

package com.dranetor.ePortfolio.plugin.crystalenterprise.objectpackage;

import com.dranetor.ePortfolio.appconfig.AbstractPluginHelper;
import com.dranetor.ePortfolio.appconfig.IAction;
import com.dranetor.ePortfolio.appconfig.IDesktopPluginHelper;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.sdk.properties.IProperty;

/**
 * Filtering out of ObjectPackage commands
 */
public class ObjectPackageHelper extends AbstractPluginHelper implements IDesktopPluginHelper
{
  private static final String VIEWLAST = "viewlast";

  /**
   * For the viewlast action, return true if the parameter object has a last successful instance ID property
   * @param action Requested action
   * @param session Current Enterprise user session
   * @param iStore Current InfoStore
   * @param object candidate IInfoObject 
   * @return true if this action is enabled for this object.
   */
  protected boolean specialCheck(IAction action, IEnterpriseSession session, IInfoStore iStore, IInfoObject object)
  {
    // "viewlast" is enabled only when the object has a last successful instance. This check
    // matches the name exactly, while getTargetID ignores case.
    if (VIEWLAST.equals(action.getName()))
    {
      return (null != object.properties().getProperty(CePropertyID.SI_LAST_SUCCESSFUL_INSTANCE_ID));
    }

    return super.specialCheck(action, session, iStore, object);
  }

 /**
  * Find out what object ID the user wants to view
  * @param action Action selected by the user
  * @param session current Enterprise session
  * @param currentObject Object picked
  * @return The object ID upon which the action should be applied 
  */
  protected int getTargetID(IAction action, IEnterpriseSession session, IInfoObject currentObject)
  {
    // For "viewlast" the target is the last successful instance rather than the object itself.
    if (VIEWLAST.equalsIgnoreCase(action.getName()))
    {
      IProperty prop = currentObject.properties().getProperty(CePropertyID.SI_LAST_SUCCESSFUL_INSTANCE_ID);
      if (null != prop)
      {
        // The property value is assumed to be an Integer. If the property is missing, the default
        // target from the superclass is used.
        return ((Integer) prop.getValue()).intValue();
      }
    }
    return super.getTargetID(action, session, currentObject);
  }

}

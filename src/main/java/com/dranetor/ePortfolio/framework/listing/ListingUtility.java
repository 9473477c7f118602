/*
 * Finds the index of the default action in a list of ActionBean entries, returning -1 for a null
 * or empty list or when no entry qualifies.
 */
package com.dranetor.ePortfolio.framework.listing;

import com.dranetor.ePortfolio.appconfig.ActionBean;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;

import java.util.List;

public class ListingUtility
{
   protected static final String ACTION_VIEW = "view";
   protected static final String ACTION_VIEW_LATEST_INSTANCE = "viewlast";

    public static int FindDefaultAction(List actionBeans, boolean bDefaultActionSpecified, CrystalIdentity ident)
    {
        if (null == actionBeans || 0 == actionBeans.size())
            return -1; // No actions
        
        // When a default is specified only the first entry is considered; a later entry marked as
        // default is never chosen.
        if (bDefaultActionSpecified)
        {
            // The first action is the default if it is marked as such
            ActionBean firstAction = (ActionBean) actionBeans.get(0);
            if (firstAction.isDefault())
                return 0;
            return -1;
        }
        else
        {
            String defaultActionName;
            // Identity setting 1 selects view and 2 selects viewlast; any other value gives an
            // empty name, which matches only an action whose name is empty.
            switch (ident.getDefaultAction())
            {
                case 1:
                    defaultActionName = ACTION_VIEW;
                    break;
                case 2:
                    defaultActionName = ACTION_VIEW_LATEST_INSTANCE;
                    break;
                default:
                    defaultActionName = "";
                    break;
            }
            for (int i = 0; i < actionBeans.size(); i++)
            {
                ActionBean curAction = (ActionBean) actionBeans.get(i);
                // Names are lowercased before comparison, so View matches view, and the first
                // match in list order wins.
                if (defaultActionName.equals(curAction.getName().toLowerCase()))
                    return i;
            }
            return -1;
        }
    }    
}

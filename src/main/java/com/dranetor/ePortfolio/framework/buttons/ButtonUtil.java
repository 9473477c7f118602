package com.dranetor.ePortfolio.framework.buttons;

import com.dranetor.webapp.exception.WebException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class ButtonUtil
{

    /**
     * Get a list of the ButtonEntry objects to display
     * @param request the current request, passed to the button helpers
     * @param moduleName the name of the module that calls this, used to workout the location of the button config xml
     * @return the displayed buttons; empty if the configs can't be loaded
     */
    public static List getButtons(HttpServletRequest request, String moduleName)
    {
        // Buttons come out in config-file order, then in entry order within each file.
        List buttonList = new ArrayList();
            try
            {
                ButtonConfigsMgr mgr = ButtonConfigsMgrFactory.getButtonConfigsMgr();
                ButtonConfigs configs = mgr.getButtonConfigs(moduleName);
                List configList = configs.getButtonConfigList();
                Iterator itr = configList.iterator();
                while (itr.hasNext())
                {
                    ButtonConfig config = (ButtonConfig)itr.next();
                    ButtonEntry[] buttons = config.getButtons();
                    if (null != buttons)
                    {
                        for (int i=0; i<buttons.length; i++)
                        {
                            IButtonHelper helper;
                            try
                            {
                                helper = buttons[i].getClassObject();
                            }
                            catch (WebException e)
                            {
                                // This entry's helper can't be used; skip it and carry on with the rest.
                                e.printStackTrace();
                                continue;
                            }
                            // An entry without a helper is always shown; otherwise its helper
                            // decides for this request.
                            if (null == helper
                                || helper.isButtonDisplayed(buttons[i].getId(), request))
                            {
                                buttonList.add(buttons[i]);
                            }
                        }
                    }
                }
                
            }//try
            catch(WebException e)
            {
                
            }

        // A WebException is swallowed, so this method never throws it. When the configs can't be
        // loaded, the list is empty.
        return buttonList;
    }
    
}

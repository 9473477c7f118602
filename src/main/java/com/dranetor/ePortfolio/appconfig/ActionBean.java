package com.dranetor.ePortfolio.appconfig;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One action a plugin helper grants, as the views offer it: the configured action (name, path,
 * description, window properties, default flag), the object it acts on and the request parameters
 * of its link.
 */
public class ActionBean implements Serializable
{
    private String m_name;

    private String m_path;

    private String m_descriptionID;

    private String m_windowProps;

    private boolean m_isDefault;

    private int m_targetID;

    private final Map m_params = new HashMap();

    /**
     * Takes the name, path, description, window properties and default flag of the action.
     */
    public void setAction(IAction action)
    {
        m_name = action.getName();
        m_path = action.getPath();
        m_descriptionID = action.getDescriptionID();
        m_windowProps = action.getWindowProps();
        m_isDefault = action.isDefault();
    }

    public String getName()
    {
        return m_name;
    }

    public String getPath()
    {
        return m_path;
    }

    public String getDescriptionID()
    {
        return m_descriptionID;
    }

    public String getWindowProps()
    {
        return m_windowProps;
    }

    public boolean isDefault()
    {
        return m_isDefault;
    }

    public int getTargetID()
    {
        return m_targetID;
    }

    public void setTargetID(int targetID)
    {
        m_targetID = targetID;
    }

    /**
     * The parameters of the action's link (name to value), filled by the plugin helper.
     */
    public Map getParams()
    {
        return m_params;
    }
}

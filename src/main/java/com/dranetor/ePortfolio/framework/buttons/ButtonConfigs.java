package com.dranetor.ePortfolio.framework.buttons;

import com.dranetor.webapp.exception.WebException;
import com.dranetor.webapp.util.persistence.IPersistentSupport;
import com.dranetor.webapp.util.persistence.PersistentException;
import com.dranetor.webapp.util.persistence.XMLPersistentMgr;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the button config files of one button set. Files are named through setValue and parsed
 * lazily on the first getButtonConfigList call.
 */
public class ButtonConfigs implements IPersistentSupport
{

    /**
     * Constructor
     * 
     * @param name the name associated with the button set
     */
    ButtonConfigs(String name)
    {
        this.m_name = name;
        this.m_loaded = false;
    }

    /**
     * called from the Persistent mgr on setting the filename
     * 
     * @see com.dranetor.webapp.util.persistence.IPersistentSupport#setValue(java.lang.String, java.lang.Object)
     */
    public void setValue(String path, Object value)
    {
        // Only the "filename" path is kept. Each call appends, so a name given twice is loaded
        // twice.
        if (path.equals("filename"))
            m_configFilenames.add(value);
    }

    /**
     * @return the list of button configs, loading them on first use
     */
    public List getButtonConfigList() throws WebException
    {
        // Unlocked check, so calls after the first load skip the synchronized method.
        if (!m_loaded)
        {
            setButtonConfigList();
        }

        return m_configs;
    }

    /**
     * load all button configs
     */
    private synchronized void setButtonConfigList() throws WebException
    {
        // Rechecked under the lock so a caller that waited while another thread loaded does not
        // append every config again.
        if (!m_loaded)
        {
            m_configs.clear();
            Iterator itr = m_configFilenames.iterator();

            while (itr.hasNext())
                m_configs.add(loadButtonConfig((String)itr.next()));

            // Set only after every file has loaded. Filenames passed to setValue after this are
            // never loaded.
            m_loaded = true;
        }
    }

    /**
     * Load a newly created Button Config
     * 
     * @param name the name of the button config xml
     * @return The ButtonConfig, or null if no name is given
     */
    public ButtonConfig loadButtonConfig(String name) throws WebException
    {
        if (name != null)
        {
            // Create a new instance of the ButtonConfig
            ButtonConfig config = new ButtonConfig();

            // Create the resource path. META-INF/buttons/application name/filename
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            // For set "admin" and file "a.xml" this gives "META-INF/buttons/admin/a.xml".
            String configFile =
                new StringBuffer().append(BUTTONS_PREFIX).append("/").append(m_name).append("/").append(name).toString();
            // Get the file
            InputStream stream = loader.getResourceAsStream(configFile);
            // if it can't be found, handle as error
            if (stream == null)
                throw new WebException.ConfigurationError();
            try
            {
                XMLPersistentMgr mgr = new XMLPersistentMgr();
                // read stream into button config object
                mgr.streamToObject(config, stream);
            }
            catch (PersistentException e)
            {
                throw WebException.map(e);
            }
            finally
            {
                // A failed close is ignored so it cannot replace the parsed config or the mapped
                // exception.
                try
                {
                    stream.close();
                }
                catch (IOException e)
                {}
            }

            return config;
        }

        return null;
    }

    /** the base prefix for the buttons region of the META-INF folder */
    final static String BUTTONS_PREFIX = "META-INF/buttons";

    // list of button configs
    private List m_configs = new ArrayList();
    // the name associated with the button set
    private String m_name;
    // the list of filenames used to load a button config
    private List m_configFilenames = new ArrayList();
    // flag to determine if button configs have already been loaded,
    // i.e. XML already parsed
    private volatile boolean m_loaded;
}

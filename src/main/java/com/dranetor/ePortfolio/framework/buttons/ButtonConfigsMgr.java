/*
 * Keeps one shared cache of ButtonConfigs keyed by name, so each configuration file is parsed
 * once. On a cache miss, getButtonConfigs reads META-INF/buttons/<name>/config.xml through the
 * thread's context class loader, fills a new ButtonConfigs through XMLPersistentMgr and stores it
 * under the name. Both getInstance and getButtonConfigs are synchronized, so concurrent first
 * requests for one name load it only once.
 */
package com.dranetor.ePortfolio.framework.buttons;

import com.dranetor.webapp.exception.WebException;
import com.dranetor.webapp.util.persistence.PersistentException;
import com.dranetor.webapp.util.persistence.XMLPersistentMgr;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

// Manager class to hold all buttons configurations as objects, avoids doing XML Parsing on
// every page load since a buttons configuration file needs only to be loaded once.
public class ButtonConfigsMgr {
  private Map m_configs = new HashMap();
  private static ButtonConfigsMgr m_ourInstance = null;
  final static String BUTTONS_PREFIX = "META-INF/buttons"; //$NON-NLS-1$
  final static String CONFIG_FILE_NAME = "config.xml"; //$NON-NLS-1$

  public synchronized static ButtonConfigsMgr getInstance() {
    if (m_ourInstance == null) {
      m_ourInstance = new ButtonConfigsMgr();
    }
    return m_ourInstance;
  }

  private ButtonConfigsMgr() {
  }

  public synchronized ButtonConfigs getButtonConfigs(String name)
      throws WebException {
    if (name != null) {
      ButtonConfigs retval = (ButtonConfigs)m_configs.get(name);
      if (retval == null) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        ButtonConfigs config = new ButtonConfigs(name);
        // For the name "main" this builds "META-INF/buttons/main/config.xml".
        String configFile = new StringBuffer().append(BUTTONS_PREFIX)
                                                      .append("/")
                                                      .append(name)
                                                      .append("/")
                                                      .append(CONFIG_FILE_NAME)
                                                      .toString();

        InputStream stream = loader.getResourceAsStream(configFile);

        // A missing resource is a configuration error, and nothing is cached, so a later call
        // looks for the file again.
        if (stream == null) {
          throw new WebException.ConfigurationError();
        }
        try {
          XMLPersistentMgr mgr = new XMLPersistentMgr();
          mgr.streamToObject(config, stream);
        }  catch (PersistentException e) {
          // A parse failure also leaves the cache untouched, so the next request retries the load.
          throw WebException.map(e);
        } finally {
          // Close failures are ignored so they cannot replace the result or a mapped parse
          // exception.
          try {
            stream.close();
          } catch (IOException ioe) {}
        }
        m_configs.put(name, config);
        retval = config;
      }
      return retval;
    }

    // A null name returns null without touching the cache.
    return null;
  }
}

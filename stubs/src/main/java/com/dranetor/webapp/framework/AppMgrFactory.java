// Stand-in (stubs/) for the web framework's application manager. An application's configuration is
// the class path resource META-INF/applications/<name>/config.xml: the class of its plugin-entry
// factory (<factory>) and its plugin files (<plugin>, beside it). Each plugin file fills one entry
// made by the factory, through IPersistentSupport (see XMLPersistentMgr). Read once per application.
package com.dranetor.webapp.framework;

import com.dranetor.webapp.exception.WebException;
import com.dranetor.webapp.util.persistence.IPersistentSupport;
import com.dranetor.webapp.util.persistence.PersistentException;
import com.dranetor.webapp.util.persistence.XMLPersistentMgr;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppMgrFactory {
    private static final Map APPLICATIONS = new HashMap();

    private static final IApplicationMgr MGR = new IApplicationMgr() {
        public IApplication getApplication(String name) throws WebException {
            synchronized (APPLICATIONS) {
                IApplication app = (IApplication) APPLICATIONS.get(name);
                if (app == null) {
                    app = load(name);
                    APPLICATIONS.put(name, app);
                }
                return app;
            }
        }
    };

    public static IApplicationMgr getApplicationMgr() {
        return MGR;
    }

    private static IApplication load(String name) throws WebException {
        final String folder = "META-INF/applications/" + name + "/";
        final List files = new ArrayList();
        final String[] factoryClass = new String[1];
        read(folder + "config.xml", new IPersistentSupport() {
            public void setValue(String path, Object value) {
                if ("factory".equals(path))
                    factoryClass[0] = (String) value;
                else if ("plugin".equals(path))
                    files.add(value);
            }
        });
        IPluginConfigurationFactory factory;
        try {
            factory = (IPluginConfigurationFactory) Thread.currentThread().getContextClassLoader()
                    .loadClass(factoryClass[0]).newInstance();
        } catch (Exception e) {
            throw new WebException.ConfigurationError(e);
        }
        final List configs = new ArrayList();
        for (Iterator it = files.iterator(); it.hasNext();) {
            IPluginConfiguration config = factory.makePluginConfiguration();
            read(folder + it.next(), (IPersistentSupport) config);
            configs.add(config);
        }
        return new IApplication() {
            public Collection getPluginConfigurations() {
                return Collections.unmodifiableList(configs);
            }

            public IPluginConfiguration getPluginConfiguration(String progID) {
                for (Iterator it = configs.iterator(); it.hasNext();) {
                    IPluginConfiguration config = (IPluginConfiguration) it.next();
                    if (config.getProgID().equals(progID))
                        return config;
                }
                return null;
            }
        };
    }

    private static void read(String resource, IPersistentSupport target) throws WebException {
        InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(resource);
        if (in == null)
            throw new WebException.ConfigurationError(new IllegalArgumentException(resource));
        try {
            new XMLPersistentMgr().streamToObject(target, in);
        } catch (PersistentException e) {
            throw WebException.map(e);
        }
    }
}

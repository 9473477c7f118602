// Stand-in (stubs/) for a configured web application: its plugin entries.
package com.dranetor.webapp.framework;

import com.dranetor.webapp.exception.WebException;

import java.util.Collection;

public interface IApplication {
    /** The entries in configuration order. */
    Collection getPluginConfigurations() throws WebException;

    /** The entry of the plugin, or null when the application has none. */
    IPluginConfiguration getPluginConfiguration(String progID) throws WebException;
}

// Stand-in (stubs/) for the maker of an application's plugin entries, named in its configuration.
package com.dranetor.webapp.framework;

public interface IPluginConfigurationFactory {
    IPluginConfiguration makePluginConfiguration();
}

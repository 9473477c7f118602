// Stand-in (stubs/) for one plugin's entry in an application's configuration.
package com.dranetor.webapp.framework;

public interface IPluginConfiguration {
    String getProgID();

    String getResource();

    String getDescriptionID();
}

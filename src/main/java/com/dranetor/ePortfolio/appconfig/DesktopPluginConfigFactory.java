package com.dranetor.ePortfolio.appconfig;

import com.dranetor.webapp.framework.IPluginConfiguration;
import com.dranetor.webapp.framework.IPluginConfigurationFactory;

/**
 * Simple factory class that returns an instance of the PluginConfig object.
 */
public class DesktopPluginConfigFactory implements IPluginConfigurationFactory {
	
	/**
	 * Returns a new, empty config on every call. Its values are filled later through setValue.
	 */
	public IPluginConfiguration makePluginConfiguration() {
		return new DesktopPluginConfig();
	}
}

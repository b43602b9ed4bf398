package com.brivilio.cdc.server.configuration.interfaces;

/**
 * Interface to be implemented by class that would like to be notified on CDC configuration change.
 */
public interface CdcConfigurationUpdatable {
	
	/**
	 * Called after a configuration change so the implementer can react to the new data.
	 */
	public void configurationUpdated();
}

/*
 * Hands loading to one shared CdcConfigLoaderV1, passing in the configuration CdcConfiguration
 * currently holds, then installing the result there.
 */
package com.brivilio.cdc.server.configuration.loader;

import com.brivilio.cdc.common.configuration.interfaces.CdcConfigInfoInterface;
import com.brivilio.cdc.server.configuration.CdcConfiguration;
import com.brivilio.cdc.server.configuration.objects.CdcConfigData;

/**
 * Wrapper class for the CDC configuration data loader.
 */
public class CdcConfigLoader {
	
	private static CdcConfigLoaderV1 cdcConfigLoader = new CdcConfigLoaderV1();
	
	public static final int CONFIG_VERSION_1 = 1;
	
	/**
	 * Loads CDC configuration data.
	 */
	public static void loadConfig(CdcConfigInfoInterface cdcConfigData) throws Exception {
		// The current data is read first so that sections absent from the message can be carried
		// over; if load throws, the stored configuration stays as it was.
		CdcConfigData newCdcConfigData = cdcConfigLoader.load(cdcConfigData, CdcConfiguration.getCdcConfigData());
		CdcConfiguration.setCdcConfigData(newCdcConfigData);
	}
	
	public static boolean isConfigDataAvailable(Object data) {
		return data != null ? true : false;
	}
	
}

/*
 * Static entry point that passes incoming data, together with the configuration held by
 * CdcConfiguration, to one shared loader instance. It then stores whatever that loader returns as
 * the new configuration.
 */
package com.brivilio.cdc.configuration.loader;

import com.brivilio.cdc.configuration.CdcConfiguration;
import com.brivilio.cdc.configuration.object.CdcConfigData;

public class CdcConfigLoader {

    private static CdcConfigLoaderV1 cdcConfigLoader = new CdcConfigLoaderV1();

    public static final int CONFIG_VERSION_1 = 1;

    public static void loadConfig(CdcConfigData cdcConfigData) throws Exception {
        // If load throws, the exception propagates before setCdcConfigData runs, so the stored
        // configuration stays unchanged.
        CdcConfigData newCdcConfigData = cdcConfigLoader.load(cdcConfigData, CdcConfiguration.getCdcConfigData());
        CdcConfiguration.setCdcConfigData(newCdcConfigData);
    }

    /**
     * Only a null check: returns true for any non-null object, including an empty one.
     */
    public static boolean isConfigDataAvailable(Object data) {
        if (data != null) {
            return true;
        }
        return false;
    }
}

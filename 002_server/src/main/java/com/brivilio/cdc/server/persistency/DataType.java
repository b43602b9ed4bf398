/*
 * Holds the fixed file names that the JSON store appends to its repository or log directory.
 */
package com.brivilio.cdc.server.persistency;

public class DataType {
    public static final String CDC_NETWORK_UNITS_DATA =  "cdc_network_units.map";
	public static final String CDC_CONFIG_DATA = 	"cdc_configuration.conf";  
	public static final String CDC_NETUNIT_FILE = 	"cdc_last_netunit_config_file.dat";
}

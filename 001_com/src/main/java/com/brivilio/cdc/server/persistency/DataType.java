/*
 * File names for persisted rule engine data, each joined to a directory path by the persistence
 * code; the config read and write names are the same file.
 */
package com.brivilio.cdc.server.persistency;

public class DataType {
	public static final String RULE_ENGINE_NETWORK_UNITS_DATA = "rule_engine_network_units.map";
	public static final String RULE_ENGINE_CONFIG_DATA = "rule_engine_configuration.conf";
	public static final String RULE_ENGINE_CONFIG_DATA_READ = "rule_engine_configuration.conf";
	public static final String RULE_ENGINE_NETUNIT_FILE = "rule_engine_last_netunit_config_file.dat";
	public static final String RULE_ENGINE_SITE = "rule_engine_site.conf";
}

package com.brivilio.nms.infra.snmp.subagent;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * STAND-IN for the SNMP subagent library of the network management infrastructure, which is not
 * available. It loads the MIB classes that the properties file names (property "mibs", class names
 * separated by commas) and hands them out by class name; run() only reports the loaded MIBs, it
 * connects to no SNMP master agent.
 */
public class SnmpSubagent {

	private static final Logger log = LoggerFactory.getLogger(SnmpSubagent.class);
	private static final SnmpSubagent instance = new SnmpSubagent();

	private final Map<String, Object> mibs = new LinkedHashMap<>();

	public static SnmpSubagent getInstance() {
		return instance;
	}

	public void loadMibsFromConfig(String mibPropertiesFile) throws IOException, ReflectiveOperationException {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(mibPropertiesFile)) {
			properties.load(in);
		}
		for (String className : properties.getProperty("mibs", "").split(",")) {
			if (!className.trim().isEmpty()) {
				mibs.put(className.trim(), Class.forName(className.trim()).getDeclaredConstructor().newInstance());
			}
		}
		log.info("SNMP subagent stand-in: loaded {} MIB(s) from {}: {}", mibs.size(), mibPropertiesFile, mibs.keySet());
	}

	public void run() {
		log.info("SNMP subagent stand-in running with MIBs {} (no master agent is contacted)", mibs.keySet());
	}

	public Object getMib(String className) {
		return mibs.get(className);
	}
}

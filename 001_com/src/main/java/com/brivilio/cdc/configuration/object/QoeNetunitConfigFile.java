/*
 * Pairs a list of network-unit configurations with a string; both are stored as given, with no
 * accessors here.
 */
package com.brivilio.cdc.configuration.object;

import java.util.List;

public class QoeNetunitConfigFile {
	
	String qoeNetunitConfigFileZipped;
	List<NetunitConfigData> unitList;
	
	public QoeNetunitConfigFile(List<NetunitConfigData> unitList,
			String qoeNetunitConfigFileZipped) {
		super();
		this.unitList = unitList;
		this.qoeNetunitConfigFileZipped = qoeNetunitConfigFileZipped;
	}	

}

/*
 * Holds the rule elements that RuleAdapter writes and reads in place of the map.
 */
package com.brivilio.cdc.configuration.loader.cdcConfig;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

class RulesWrapper {
	@XmlElement(name = "rule")
	List<QOECatalogRule> ruleList = new ArrayList<QOECatalogRule>();
}

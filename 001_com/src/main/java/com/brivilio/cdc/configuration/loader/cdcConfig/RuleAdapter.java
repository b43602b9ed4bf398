/*
 * Converts between the rule map and RulesWrapper for XML binding: marshal turns each map entry
 * into one QOECatalogRule, and unmarshal rebuilds a HashMap from that list.
 */
package com.brivilio.cdc.configuration.loader.cdcConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.adapters.XmlAdapter;

class RuleAdapter extends XmlAdapter<RulesWrapper, Map<String, Integer>> {

	public RuleAdapter() {
	}

	@Override
	public RulesWrapper marshal(Map<String, Integer> arg0) throws Exception {
		RulesWrapper rw = new RulesWrapper();
		List<QOECatalogRule> rules = new ArrayList<QOECatalogRule>();
		// List order follows the map's iteration order.
		for (Map.Entry<String, Integer> entry : arg0.entrySet()) {
			rules.add(new QOECatalogRule(entry.getKey(), entry.getValue()));
		}
		rw.ruleList = rules;
		return rw;
	}

	@Override
	public Map<String, Integer> unmarshal(RulesWrapper arg0) throws Exception {
		Map<String, Integer> r = new HashMap<String, Integer>();
		// If two rules share a key, the later one in the list overwrites the earlier.
		for (QOECatalogRule mapelement : arg0.ruleList)
			r.put(mapelement.getKey(), mapelement.getValue());
		return r;
	}

}

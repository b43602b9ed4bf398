package com.brivilio.cdc.web.services;

import com.brivilio.cdc.configuration.loader.cdcConfig.RuleEngineConfigFile;
import com.brivilio.cdc.server.CdcServerManager;
import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.cdc.web.models.NetworkElement;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class RuleEngineService implements IRuleEngineService {

	/**
	 * fetches a list of all network elements which has one or more active
	 * rule in the rule engine; metrics are attached only when relevant
	 *
	 * @return list of all network elements which has one or more active
	 *         rule in the rule engine, or null if none are available
	 */
	@Override
	public List<NetworkElement> getNetworkElementsWithActiveRules() {
		List<NetworkUnitData> networkUnitsWithActiveRools = CdcServerManager.getInstance()
				.getNetworkElementsWithActiveRules();

		// A null result from the server manager is passed through as null. An empty list yields an
		// empty list.
		return networkUnitsWithActiveRools == null ? null : networkUnitsWithActiveRools.stream()
				.map(netUnit -> new NetworkElement(String.valueOf(netUnit.getNetworkUnitId()),
						netUnit.getActiveRules(),
						isMetricsRelevant(netUnit.getActiveRules()) ? netUnit.getMetrics() : null))
				.collect(Collectors.toList());
	}

	/**
	 * checks if the metrics should be displayed
	 *
	 * @param activeRules
	 * 			list of the active rules names
	 * @return true - if the metrics should be displayed
	 */
	public static boolean isMetricsRelevant(List<String> activeRules) {
		// When the machine-learning flag is off, metrics are never shown, whatever rules are
		// active.
		if(!RuleEngineConfigFile.getInstance().isMachineLearningFlag())
			return false;

		if (activeRules == null || activeRules.isEmpty()){
			return false;
		}
		// A lone "NetUnitFailure" rule suppresses metrics. If it appears together with any other
		// rule, metrics are shown.
		if (activeRules.size() == 1 && activeRules.get(0).equals("NetUnitFailure")){
			return false;
		}
		return true;
	}



}

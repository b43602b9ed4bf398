/*
 * Contract for listing network elements that have active rules.
 */
package com.brivilio.cdc.web.services;

import com.brivilio.cdc.web.models.NetworkElement;

import java.util.List;

public interface IRuleEngineService {

    List<NetworkElement> getNetworkElementsWithActiveRules();

}

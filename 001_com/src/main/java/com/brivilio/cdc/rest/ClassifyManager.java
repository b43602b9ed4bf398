/*
 * Groups network units by the classifier model that matches their inbound congestion state. Each
 * statistics entry is looked up as a live unit through the mapper. That unit's classifier data is
 * appended to its model's list, and each model is returned as one NetworkUnitDataObject.
 */
package com.brivilio.cdc.rest;

import com.brivilio.cdc.configuration.enums.NetunitState;
import com.brivilio.cdc.configuration.enums.NetunitStatusTypes;
import com.brivilio.cdc.rest.objects.NetworkUnitDataObject;
import com.brivilio.cdc.server.data.objects.DataForClassifier;
import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.cdc.server.maps.NetworkUnitMapper;
import com.brivilio.cdc.server.statistics.objects.NetunitStatisticsData;
import com.brivilio.cdc.utils.Util;
import com.brivilio.cdc.utils.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassifyManager {
	
	public static List<NetworkUnitDataObject> aggregateNetUnitsByModel(List<NetunitStatisticsData> netunitStatisticsDataList,final NetworkUnitMapper networkUnitMapper) {
		
		// Filled on the calling thread, since the stream is sequential, so a plain HashMap is
		// enough.
		final  Map<String, ArrayList<DataForClassifier>>  classifiedMap = new HashMap<String, ArrayList<DataForClassifier>>(); //<modelId, List<DataForClassifier> >
		
		netunitStatisticsDataList.stream().forEach(netUnit -> {
			// A failure for one unit, such as a missing congestion config, is logged, and the loop
			// goes on with the next unit.
			try {
				final NetworkUnitData networkUnit = networkUnitMapper.getNetworkUnitData(netUnit.getNetunitId());
				if (networkUnit==null) {return;}
				// Holding the unit's monitor keeps state, congestion status and config consistent
				// with code that locks the same object.
				synchronized(networkUnit) {
					if(networkUnit.getState() == NetunitState.DELETED) {
						return;
					}
					// CLEARED selects the in model and CONGESTED the out model. Any other or null
					// status leaves modelId null and ends in the warning below.
					String modelId = null;
					if(networkUnit.getInboundCongestionState()!=null && networkUnit.getInboundCongestionState().equals(NetunitStatusTypes.CLEARED)) {
						modelId = networkUnit.getCongestionControlNetunitConfig().getModelCongestionInID() ;
					} else if(networkUnit.getInboundCongestionState()!=null && networkUnit.getInboundCongestionState().equals(NetunitStatusTypes.CONGESTED)) {
						modelId = networkUnit.getCongestionControlNetunitConfig().getModelCongestionOutID() ;
					}
					
					if (modelId!=null && !modelId.isEmpty() && networkUnit.getDataForClassifier()!=null) {
						// Example: units a and b CLEARED with in model m1 and c CONGESTED with out
						// model m2 give m1 → [a, b] and m2 → [c].
						final ArrayList<DataForClassifier> dataForClassifierList = (classifiedMap.containsKey(modelId)) ? classifiedMap.get(modelId) : new ArrayList<DataForClassifier>();
						dataForClassifierList.add(networkUnit.getDataForClassifier());
						classifiedMap.put(modelId, dataForClassifierList);
					} else {
						LogUtils.warn(ClassifyManager.class, "Failed to get model id or data for classifier for unit id " + Util.intToLong(networkUnit.getNetworkUnitId()) + ", status is " + networkUnit.getInboundCongestionState());
					}
				}
			} catch (Exception ex) {
				LogUtils.error(ClassifyManager.class, "Failed to aggreagate Netunit by model", ex);
			}
		});
		
		final List<NetworkUnitDataObject> listToRet = new ArrayList<>();
		// Output order follows HashMap iteration, not input order.
		classifiedMap.keySet().stream().forEach(key -> {
			listToRet.add(new NetworkUnitDataObject(key,classifiedMap.get(key)));
		});
		
		return listToRet;
		
		
	}

}

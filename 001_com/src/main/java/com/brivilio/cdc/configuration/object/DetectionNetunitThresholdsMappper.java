/*
 * Works like the control mapper but for DetectionNetunitThresholds: loadNetunitList replaces the
 * map with a new one keyed by net unit ID. Lookups return null before any load or for an unknown
 * ID.
 */
package com.brivilio.cdc.configuration.object;

import com.brivilio.cdc.configuration.loader.CdcConfigLoader;

import java.util.HashMap;
import java.util.List;

public class DetectionNetunitThresholdsMappper {
    private HashMap<Integer, DetectionNetunitThresholds> detectionNetunitThresholdsMap = null;

    public void loadNetunitList(List<NetunitConfigData> unitList){
        detectionNetunitThresholdsMap = new HashMap<>();
        for (NetunitConfigData netunitConfigData: unitList){
            DetectionNetunitThresholds netunit = new DetectionNetunitThresholds(netunitConfigData);
            // A repeated net unit ID overwrites the earlier entry, and a null unitList throws
            // NullPointerException in the loop.
            detectionNetunitThresholdsMap.put(netunit.getNetUnitId(), netunit);
        }
    }

    public void setDetectionNetunitThresholdsMap(HashMap<Integer, DetectionNetunitThresholds> detectionNetunitThresholdsMap) {
        this.detectionNetunitThresholdsMap = detectionNetunitThresholdsMap;
    }

    public HashMap<Integer, DetectionNetunitThresholds> getDetectionNetunitThresholdsMap() {
        return detectionNetunitThresholdsMap;
    }

    public DetectionNetunitThresholds getDetectionNetunitThresholds(Integer networkUnitId) {
        return detectionNetunitThresholdsMap == null ? null : detectionNetunitThresholdsMap.get(networkUnitId);
    }

    public boolean isConfigDataAvailable(){
        // Hands the current map, which may be null, to CdcConfigLoader.
        return CdcConfigLoader.isConfigDataAvailable(detectionNetunitThresholdsMap);
    }
}

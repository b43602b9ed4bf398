/*
 * Builds and serves a lookup of ControlNetunitConfig by net unit ID. loadNetunitList turns a list
 * of NetunitConfigData into a new map, getControlNetunitConfig reads it and returns null before
 * any load or for an unknown ID.
 */
package com.brivilio.cdc.configuration.object;

import com.brivilio.cdc.configuration.loader.CdcConfigLoader;

import java.util.HashMap;
import java.util.List;

public class ControlNetunitConfigMapper {
    private HashMap<Integer, ControlNetunitConfig> controlNetunitConfigMap = null;

    public ControlNetunitConfigMapper(){}

    /**
     * Shares the other mapper's map object instead of copying it, so entry changes through either
     * mapper show in both until one of them loads or sets a new map.
     */
    public ControlNetunitConfigMapper(ControlNetunitConfigMapper controlNetunitConfigMapper){
        this.controlNetunitConfigMap = controlNetunitConfigMapper.getControlNetunitConfigMap();
    }

    public void loadNetunitList(List<NetunitConfigData> unitList){
        controlNetunitConfigMap = new HashMap<>();
        for (NetunitConfigData netunitConfigData: unitList){
            ControlNetunitConfig netunit = new ControlNetunitConfig(netunitConfigData);
            // A repeated net unit ID keeps only the later entry.
            controlNetunitConfigMap.put(netunit.getNetUnitId(), netunit);
        }
    }

    public void setControlNetunitConfigMap(HashMap<Integer, ControlNetunitConfig> controlNetunitConfigMap) {
        this.controlNetunitConfigMap = controlNetunitConfigMap;
    }

    public HashMap<Integer, ControlNetunitConfig> getControlNetunitConfigMap() {
        return controlNetunitConfigMap;
    }

    public ControlNetunitConfig getControlNetunitConfig(Integer networkUnitId){
        return controlNetunitConfigMap == null ? null : controlNetunitConfigMap.get(networkUnitId);
    }

    public boolean isConfigDataAvailable(){
        return CdcConfigLoader.isConfigDataAvailable(controlNetunitConfigMap);
    }
}

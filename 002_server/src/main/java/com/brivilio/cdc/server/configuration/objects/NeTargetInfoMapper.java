/*
 * Turns a collection of target interface objects into a set of NeTargetInfo copies. The set stays
 * null when the loader's availability check rejects the input. If the check passes, the set is
 * created, and it stays empty when the input is empty. Otherwise the set gets one new copy per
 * element.
 */
package com.brivilio.cdc.server.configuration.objects;

import com.brivilio.cdc.common.configuration.interfaces.NeTargetInfoInterface;
import com.brivilio.cdc.server.configuration.loader.CdcConfigLoader;
import com.brivilio.nms.infra.log.LogUtils;

import java.util.Collection;
import java.util.HashSet;

public class NeTargetInfoMapper {
    /**
     * Null means the no-arg constructor was used or the constructor's check failed, so callers
     * must test for null before iterating.
     */
    private HashSet<NeTargetInfo> neTargetInfoMap = null;

    public NeTargetInfoMapper() {
    }

    public NeTargetInfoMapper(Collection<NeTargetInfoInterface> neTargetInfoList) {
        if (!CdcConfigLoader.isConfigDataAvailable(neTargetInfoList)) {
            LogUtils.info(NeTargetInfoMapper.class, "NeTarget Info List is not set");
            return;
        }

        // The set is created before the emptiness test, so an accepted empty list yields an empty
        // set rather than null.
        this.neTargetInfoMap = new HashSet<>();

        if (neTargetInfoList.isEmpty()) {
            LogUtils.info(NeTargetInfoMapper.class, "NeTarget Info List is empty");
            return;
        }

        for (NeTargetInfoInterface neTargetInfo : neTargetInfoList) {
            LogUtils.debug(NeTargetInfoMapper.class, "load ne target " + neTargetInfo.getNeName() + "/" + neTargetInfo.getIp());
            // Each element is copied rather than stored, so later changes to the source objects do
            // not reach this set.
            this.neTargetInfoMap.add(new NeTargetInfo(neTargetInfo));
        }
    }

    public HashSet<NeTargetInfo> getNeTargetInfoMap() {
        return this.neTargetInfoMap;
    }

    public void setNeTargetInfoMap(HashSet<NeTargetInfo> neTargetInfoMap) {
        this.neTargetInfoMap = neTargetInfoMap;
    }

    /**
     * Applies the same loader check as the constructor, this time to the stored set.
     */
    public boolean isConfigDataAvailable() {
        return CdcConfigLoader.isConfigDataAvailable(this.neTargetInfoMap);
    }
}

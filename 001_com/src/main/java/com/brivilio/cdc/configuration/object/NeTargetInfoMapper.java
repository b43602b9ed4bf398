/*
 * Builds a set of copies of network-element targets from a collection. The set stays null when the
 * loader's availability check rejects the collection, and is empty when the collection is empty.
 * Otherwise it holds one copy per entry, so later changes to the caller's objects do not reach it.
 */
package com.brivilio.cdc.configuration.object;

import com.brivilio.cdc.configuration.loader.CdcConfigLoader;
import com.brivilio.cdc.utils.logging.LogUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class NeTargetInfoMapper {

	private HashSet<NeTargetInfo> neTargetInfoMap;

	public NeTargetInfoMapper(){
		this.neTargetInfoMap = null;
	}
	
	public NeTargetInfoMapper(Collection<NeTargetInfo> neTargetInfoList) { 
		super();
		this.neTargetInfoMap = null;
		
		if(!CdcConfigLoader.isConfigDataAvailable(neTargetInfoList)){			
			LogUtils.info(NeTargetInfoMapper.class, "NeTarget Info List is not set");
			return;
		}
		
		neTargetInfoMap = new HashSet<NeTargetInfo>();
		
		if (neTargetInfoList.isEmpty())
		{
			LogUtils.info(NeTargetInfoMapper.class, "NeTarget Info List is empty");
			return;
		}
		
		Iterator<NeTargetInfo> iterator = neTargetInfoList.iterator();
		NeTargetInfo neTargetInfo;
		while (iterator.hasNext())
		{
			neTargetInfo = iterator.next();
			// The check skips building the concatenated debug text when debug logging is off.
			if(LogUtils.isDebugEnabled(this.getClass())){
				LogUtils.debug(this.getClass(), "load ne target " + neTargetInfo.getNeName() + "/" + neTargetInfo.getIp());
			}

			// Entries that the set treats as equal are stored only once, so the set can end up
			// smaller than the input collection.
			this.neTargetInfoMap.add(new NeTargetInfo(neTargetInfo));

		}
	}

	
	
	public HashSet<NeTargetInfo> getNeTargetInfoMap() {
		return neTargetInfoMap;
	}

	public void setNeTargetInfoMap(HashSet<NeTargetInfo> neTargetInfoMap) {
		this.neTargetInfoMap = neTargetInfoMap;
	}
	
	/**
	 * Runs the same loader check on the stored set, so it reflects the null and empty cases left
	 * by the constructor or a later setter call.
	 */
	public boolean isConfigDataAvailable() {
		 return CdcConfigLoader.isConfigDataAvailable(neTargetInfoMap);
	}
}

/*
 * Adds a network unit id, and a channel id derived from it, to the FUP-version data of
 * NeCommandData, and appends both to the parent's text forms.
 */
package com.brivilio.cdc.server.ne.objects.messages;

import com.brivilio.cdc.server.utils.CdcServerUtils;
import com.brivilio.cdc.server.utils.Util;

public abstract class NeCommandHostData<T> extends NeCommandData<T> {

	private short channelId;
	private int networkUnitId;
	
	public void clean() {
		super.clean();
		// Both fields return to zero after the parent resets its bitmask, ready for pooled reuse.
		channelId = 0;
		networkUnitId = 0;
	} 	
	
	public void setCommonHostData(int networkUnitId) {
		setNetworkUnitId(networkUnitId);
	}
	
	/**
	 * @return the channelId
	 */
	public final short getChannelId() {
		return channelId;
	}	
	
	/**
	 * @param channelId the channelId to set
	 */
	public final void setChannelId(short channelId) {
		this.channelId = channelId;
	}
	
	/**
	 * @return the networkUnitId
	 */
	public int getNetworkUnitId() {
		return networkUnitId;
	}
	
	/**
	 * @param networkUnitId the networkUnitId to set
	 */
	public void setNetworkUnitId(int networkUnitId) {
		this.networkUnitId = networkUnitId;
		// channelId is recomputed from the unit id on every set, overwriting any value given
		// earlier through setChannelId.
		this.channelId = CdcServerUtils.calcChannelId(networkUnitId);
	}
	
	private void addToStr(StringBuilder str) {
        str.append("<networkUnitId: ").append(Util.intToLong(networkUnitId)).append(">").
        	append("<ABC[").append(channelId).append("]>");
	}

	@Override
	public String toString() {
		// Starts with the parent text, which is empty when no invalid versions are marked.
		StringBuilder str = new StringBuilder(super.toString());
		addToStr(str);
		
		return str.toString();
	}
	
	@Override
	public String toDebugString() {
		StringBuilder str = new StringBuilder(super.toDebugString());
		addToStr(str);
		
		return str.toString();		
	}	
}

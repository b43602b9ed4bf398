/*
 * Extends the invalid-FUP-version tracking of NeCommandData with a network unit id and a channel
 * id computed from it by CdcServerUtils.calcChannelId. Setting the network unit id always
 * recomputes the channel id, while setChannelId changes the channel alone, so whichever call comes
 * later wins. Both string forms append these values to the parent's text, which is empty when no
 * invalid versions are set.
 */
package com.brivilio.cdc.server.ne.objects.messages;

import com.brivilio.cdc.utils.CdcServerUtils;
import com.brivilio.cdc.utils.Util;

public abstract class NeCommandHostData<T> extends NeCommandData<T> {
	private short channelId;
	private int networkUnitId;		//the channel id is derived from it

	@Override
	public void clean() {
		super.clean();
		this.channelId = 0;
		this.networkUnitId = 0;
	}

	public void setCommonHostData(int networkUnitId) {
		setNetworkUnitId(networkUnitId);
	}

	public final short getChannelId() {
		return this.channelId;
	}

	public final void setChannelId(short channelId) {
		this.channelId = channelId;
	}

	public int getNetworkUnitId() {
		return this.networkUnitId;
	}

	public void setNetworkUnitId(int networkUnitId) {
		this.networkUnitId = networkUnitId;
		this.channelId = CdcServerUtils.calcChannelId(networkUnitId);
	}

	private void addToStr(StringBuilder str) {
		str.append("<networkUnitId: ").append(Util.intToLong(this.networkUnitId)).append(">")
				.append("<ABC[").append(this.channelId).append("]>");
	}

	@Override
	public String toString() {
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

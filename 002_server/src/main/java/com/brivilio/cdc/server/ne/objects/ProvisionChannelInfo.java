/*
 * Identifies a provision channel by IPv4 address and port, and carries the list of ABC channel ids
 * served through it. Address and port are fixed at construction, while the list can be replaced at
 * any time.
 */
package com.brivilio.cdc.server.ne.objects;

import com.brivilio.cdc.server.data.ABCList;
import com.brivilio.cdc.server.utils.Util;

public class ProvisionChannelInfo {
	
	public final static int PROVISION_CHANNEL_INFO_SIZE = 1030;
	
	private final int ipv4;
	private final short port;
	
	private ABCList abcList = new ABCList();
	
	
	public ProvisionChannelInfo(int ipv4, short port) {
		this.ipv4 = ipv4;
		this.port = port;
	}
	
	public int getIpv4() {
		return this.ipv4;
	}

	public short getPort() {
		return this.port;
	}

	public ABCList getAbcList() {
		return this.abcList;
	}
	
	public void setAbcList(ABCList abstractChannelList) {
		this.abcList = abstractChannelList;
	}

	
	/**
	 * Compares address and port only; the ABC lists of the two objects play no part in the result.
	 */
	public boolean match(ProvisionChannelInfo provisionChannelInfo) {
		return ((this.ipv4 == provisionChannelInfo.getIpv4()) &&
				(this.port == provisionChannelInfo.getPort()));
	}
	
	public String toString() {
		return new StringBuilder()
				.append("<ipv4: ").append(Util.intToIp(this.ipv4)).append(">")
				.append("<port: ").append(this.port).append(">")
				.toString();
	}
	
	/**
	 * Same output as toString with the ABC list appended, which toString leaves out.
	 */
	public String toDebugString() {
		return new StringBuilder()
				.append("<ipv4: ").append(Util.intToIp(this.ipv4)).append(">")
				.append("<port: ").append(this.port).append(">")
				.append("<abcList: ").append(this.abcList.toString()).append(">")
				.toString();
	}

	
	
}

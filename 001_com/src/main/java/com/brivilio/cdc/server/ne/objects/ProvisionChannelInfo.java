/*
 * Records one provision channel as an IPv4 address packed in an int and a port, plus a replaceable
 * list of ABCs. The address and port are fixed at construction and are the only fields match
 * compares; the ABC list appears only in toDebugString.
 */
package com.brivilio.cdc.server.ne.objects;

import com.brivilio.cdc.server.data.ABCList;
import com.brivilio.cdc.utils.Util;

/**
 * each FUP has a single provision channel that can send provision
 * commands to specific abcs
 */
public class ProvisionChannelInfo {
	public static final int PROVISION_CHANNEL_INFO_SIZE = 1030;

	private final int ipv4;
	private final short port;
	private ABCList abcList = new ABCList();	//list of ABC's in the FUP

	public ProvisionChannelInfo(int ipv4, short port) {
		this.ipv4 = ipv4;
		this.port = port;
	}

	public int getIpv4() {
		return ipv4;
	}

	public short getPort() {
		return port;
	}

	public ABCList getAbcList() {
		return abcList;
	}

	public void setAbcList(ABCList abstractChannelList) {
		this.abcList = abstractChannelList;
	}

	/**
	 * Two channels with the same address and port match even when their ABC lists differ.
	 */
	public boolean match(ProvisionChannelInfo provisionChannelInfo){
		return this.ipv4 == provisionChannelInfo.getIpv4() &&
				this.port == provisionChannelInfo.getPort();
	}

	@Override
	public String toString() {
		return "<ipv4: " + Util.intToIp(ipv4) + ">"
				+ "<port: " + port + ">";
	}

	public String toDebugString() {
		return "<ipv4: " + Util.intToIp(ipv4) + ">"
				+ "<port: " + port + ">" 
				+ "<abcList: " + abcList.toString() + ">";
	}
}

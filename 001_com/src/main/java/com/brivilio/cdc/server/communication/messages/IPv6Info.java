/*
 * Holds an IPv6 address as two 64-bit halves plus a prefix length, and supports unsigned ordering,
 * a text form that can be parsed back, and a short display form. Plain getters and setters give
 * shared access to the three fields. toString and stringToIPv6 form a pair: the text written by
 * one can be read back by the other.
 */
package com.brivilio.cdc.server.communication.messages;

import com.brivilio.cdc.utils.IPAddress;
import com.brivilio.cdc.utils.UnsignedLong;

import java.io.Serializable;
import java.math.BigInteger;

public class IPv6Info implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 17 is the byte prefix plus the two 8-byte halves; 16 is the address alone.
	 */
	private static final int IPV6_INFO_LEN = 17;
	private static final int IPV6_LEN = 16;

	byte prefixLen;
	long msb;
	long lsb;
	
	public IPv6Info() {
	}

	public IPv6Info(byte prefixLen, long msb, long lsb) {
		this.prefixLen = prefixLen;
		this.msb = msb;
		this.lsb = lsb;
	}
	
	public IPv6Info(IPv6Info ipv6){
		this.prefixLen = ipv6.getPrefixLen();
		this.msb = ipv6.getMsb();
		this.lsb = ipv6.getLsb();
	}

	public long getMsb() {
		return msb;
	}

	public void setMsb(long msb) {
		this.msb = msb;
	}

	public long getLsb() {
		return lsb;
	}

	public void setLsb(long lsb) {
		this.lsb = lsb;
	}

	public byte getPrefixLen() {
		return prefixLen;
	}

	public void setPrefixLen(byte prefixLen) {
		this.prefixLen = prefixLen;
	}
	
	public int getSize() {
		return IPV6_INFO_LEN;
	}
	
	public int getIv6Size() {
		return IPV6_LEN;
	}

	public boolean isEmpty() {
		return ((prefixLen == 0) && (msb == 0) && (lsb == 0));
	}

	/**
	 * Orders by the unsigned high half first, then the low half, ignoring the prefix. Example:
	 * equal msb, lsb -1 (0xffffffffffffffff) against 1 returns 1, because -1 is the largest
	 * unsigned value.
	 */
	public int compareTo(long newMsb, long newLsb) {
		if (msb == newMsb) {
			if (lsb == newLsb) {
				return 0;
			} else {
				return (UnsignedLong.isLessThan(lsb, newLsb) ? -1 : 1);
			}
		} else {
			return (UnsignedLong.isLessThan(msb, newMsb) ? -1 : 1);
		}
	}

	/**
	 * Also unsigned and prefix-blind, but it compares the argument against this object: -1 means
	 * the argument's address is the smaller one.
	 */
	public int compareTo(IPv6Info newIpInfo) {
		if (newIpInfo.msb == msb) {
			if (newIpInfo.lsb == lsb) {
				return 0;
			} else {
				return (UnsignedLong.isLessThan(newIpInfo.lsb, lsb) ? -1 : 1);
			}
		} else {
			return (UnsignedLong.isLessThan(newIpInfo.msb, msb) ? -1 : 1);
		}
	}

	/**
	 * An overload, not Object.equals, and unlike compareTo it also requires the same prefix
	 * length.
	 */
	public boolean equals(IPv6Info newIpInfo){
		if((newIpInfo.msb == msb)&&(newIpInfo.lsb == lsb)&&(newIpInfo.prefixLen == prefixLen)){
			return true;
		}
		return false;
	}
	@Override
	public String toString(){
		StringBuilder str = new StringBuilder();
		// toHexString prints the halves as unsigned, and &0xff shows a stored prefix of -128 as
		// 128.
		str.append(Long.toHexString(msb)).append(":").append(Long.toHexString(lsb)).append("/").append((int)(prefixLen&0xff));
		return str.toString();
	}
	
	public String toStringShortFormat(){
		IPAddress ipAdd = new IPAddress(Long.valueOf(msb), Long.valueOf(lsb), Integer.valueOf(prefixLen));
		
		return ipAdd.toString(IPAddress.IPAddressType.IPV6, true);		
	}
	/*
	 * Obtain the string format:msb(hexa):lsb(hexa)/prefix (dec)
	 * and change it to IPv6Info. Assume correct string format. 
	 */
	public static IPv6Info stringToIPv6(String ipStr) throws NumberFormatException {
		IPv6Info ipv6 = new IPv6Info();
		byte prefixLen = 0;
		long msb = 0;
		long lsb = 0;
		
		int lastIndex = ipStr.indexOf(":");
		msb = (new BigInteger(ipStr.substring(0,lastIndex),16)).longValue();
		int firstIndex = lastIndex+1;
		lastIndex = ipStr.indexOf("/");
		lsb = (new BigInteger(ipStr.substring(firstIndex,lastIndex),16)).longValue();
		// Parsed as int and narrowed to a byte, so "/128" reads back as toString writes it.
		prefixLen = (byte) Integer.parseInt(ipStr.substring(lastIndex+1));
		
		ipv6.setLsb(lsb);
		ipv6.setMsb(msb);
		ipv6.setPrefixLen(prefixLen);
			
		return ipv6;
	}
}

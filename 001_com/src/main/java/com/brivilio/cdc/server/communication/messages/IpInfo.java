/*
 * Carries an address that can be a single IPv4 address, an IPv4 range given by a second int,
 * and/or an IPv6Info, and it treats zero as unset. The is...Set checks read those zeros to tell
 * which form is present. toString and toStringV2 render it for logs.
 */
package com.brivilio.cdc.server.communication.messages;

import com.brivilio.cdc.utils.UnsignedInteger;
import com.brivilio.cdc.utils.Util;

import java.io.Serializable;

public class IpInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private int ipv4 = 0;
	private int ipv4Range = 0;
	private IPv6Info ipv6 = new IPv6Info();

	public IpInfo() {
	}

	/**
	 * The IPv6Info is stored by reference, so Mask or setters on it also change the caller's
	 * object; the copy constructor makes its own copy instead.
	 */
	public IpInfo(int ipv4, IPv6Info ipv6) {
		this.ipv4  = ipv4;
		this.ipv4Range = 0;
		this.ipv6 = ipv6;
	}
	
	public IpInfo(int ipv4) {
		this.ipv4 = ipv4;
	}

	public IpInfo(IPv6Info ipv6) {
		this.ipv6 = ipv6;
	}
	
	public IpInfo(IpInfo ipInfo) {
		this.ipv4 = ipInfo.getIpv4();
		this.ipv4Range = ipInfo.getIpv4Range();
		this.ipv6 = new IPv6Info(ipInfo.getIpv6());
	}

	public IpInfo(int ipv4, int ipv4Range) {
		this.ipv4  = ipv4;
		this.ipv4Range = ipv4Range;
	}
	
	public int getIpv4() {
		return ipv4;
	}	
	
	public long getIpv4LongValue() {
		return Util.intToLong(ipv4);
	}	


	public void setIpv4 (int ipv4) {
		this.ipv4 = ipv4;
	}
	
	public void setIpv4 (UnsignedInteger ipv4) {
		this.ipv4 = ipv4.getValue();
	}

	
	public int getIpv4Range() {
		return ipv4Range;
	}	
	
	public long getIpv4RangeLongValue() {
		return Util.intToLong(ipv4Range);
	}	


	public void setIpv4Range (int ipv4Range) {
		this.ipv4Range = ipv4Range;
	}


	public IPv6Info getIpv6() {
		return ipv6;
	}

	public void setIpv6(IPv6Info ipv6) {
		this.ipv6 = ipv6;
	}
	
	/**
	 * Changes the held IPv6Info in place and returns this so calls can be chained; the IPv4 fields
	 * are left untouched.
	 */
	public IpInfo Mask(IPv6InfoMask ipv6InfoMask){
		ipv6.setMsb(ipv6.getMsb() & ipv6InfoMask.getMsbMask());
		ipv6.setLsb(ipv6.getLsb() & ipv6InfoMask.getLsbMask());
		return this;
	}
	
	public boolean isIpInfoSet(){
		return isIPv4Set() || isIPv6Set() || isIPv4RangeSet();
	}
	
	public boolean isIPv4Set(){
		return this.getIpv4()!=0 &&!isIPv4RangeSet();
	}
	
	public boolean isIPv4OrRangeSet(){
		return this.getIpv4()!=0 || isIPv4RangeSet();
	}
	
	public boolean isIPv4RangeSet(){
		return this.getIpv4Range()!=0;
	}

	/**
	 * IPv6 presence is judged by the prefix length alone, so an address with prefix 0 counts as
	 * unset.
	 */
	public boolean isIPv6Set(){
		return this.getIpv6().getPrefixLen()!=0;
	}
	
	@Override
	public String toString(){
		StringBuilder str = new StringBuilder();
		str.append("<ipv4:").append(Util.intToIp(ipv4));
		if (isIPv4RangeSet()) {
			str.append("-").append(Util.intToIp(ipv4Range));
		}
		str.append("><ipv6:").append(ipv6).append(">");
		return str.toString();
	}
	
	/**
	 * Shows the IPv4 address when it is non-zero, otherwise the IPv6 short form, and never shows
	 * the range.
	 */
	public String toStringV2(){
		String str;
		if (ipv4 == 0) {
			str = ipv6.toStringShortFormat();
		} else {
			str = Util.intToIp(ipv4);
		}
		return str;
	}
	
	@Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        IpInfo ipInfo = (IpInfo) obj;
        // The range is not compared, so two objects that differ only in range end count as equal.
        if (this.ipv4 != ipInfo.getIpv4()) return false;
        return (this.getIpv6()).equals(ipInfo.getIpv6());
    }

	/**
	 * Uses only ipv4, which equal objects always share, so it stays consistent with equals.
	 */
	@Override
    public int hashCode() {
        return ipv4;
    }
	
}

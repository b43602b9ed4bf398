package com.brivilio.cdc.configuration.object;

import java.util.Objects;

/**
 * Address of a target host: port, ip and the site it belongs to. Two targets are equal when all
 * three are equal.
 */
public class TargetIpInfo {
	private Integer port;
	private String ip;
	private String site;

	public TargetIpInfo() {
		super();
	}

	/**
	 * Leaves site null, so this target equals only targets whose site is also null.
	 */
	public TargetIpInfo(Integer port, String ip) {
		this.port = port;
		this.ip = ip;
	}

	public TargetIpInfo(TargetIpInfo targetIpInfo) {
		this.port = targetIpInfo.getPort();
		this.ip = targetIpInfo.getIp();
		this.site = targetIpInfo.getSite();
	}

	public Integer getPort() {
		return port;
	}

	public String getIp() {
		return ip;
	}

	public String getSite() {
		return site;
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals, so equal targets hash alike in sets and maps.
		return Objects.hash(port, ip, site);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		TargetIpInfo other = (TargetIpInfo) obj;
		return Objects.equals(port, other.port) && Objects.equals(ip, other.ip) && Objects.equals(site, other.site);
	}
}

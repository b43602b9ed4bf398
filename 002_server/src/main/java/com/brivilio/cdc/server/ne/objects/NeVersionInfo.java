/*
 * Pairs a FUP DS version byte with an attribute bitmask and compares two such pairs by value.
 */
package com.brivilio.cdc.server.ne.objects;

import com.brivilio.cdc.server.utils.IntBitmask;

public class NeVersionInfo {

	private byte fupDsVersion;
	/**
	 * Each instance starts with its own bitmask; setFupAttributeBitmask replaces the reference, so
	 * the passed object is then shared with the caller.
	 */
	private IntBitmask fupAttributeBitmask = new IntBitmask();
	
	public NeVersionInfo() {}

	public NeVersionInfo(byte fupDsVersions, int fupAttributeBitmask) {
		this.fupDsVersion = fupDsVersions;
		this.fupAttributeBitmask.setValue(fupAttributeBitmask);
	}

	public byte getFupDsVersion() {
		return this.fupDsVersion;
	}

	public void setFupDsVersion(byte fupDsVersion) {
		this.fupDsVersion = fupDsVersion;
	}

	public IntBitmask getFupAttributeBitmask() {
		return this.fupAttributeBitmask;
	}

	public void setFupAttributeBitmask(IntBitmask fupAttributeBitmask) {
		this.fupAttributeBitmask = fupAttributeBitmask;
	}

	/**
	 * True only when both the version byte and the bitmask match, the latter through
	 * IntBitmask.equals_; a null argument throws NullPointerException.
	 */
	public boolean equals_(NeVersionInfo neVersionInfo) {
		return ((this.fupDsVersion == neVersionInfo.getFupDsVersion()) &&
				(this.fupAttributeBitmask.equals_(neVersionInfo.getFupAttributeBitmask())));
	}
	
	public String toString() {
		return new StringBuilder()
				.append("<DsVersions: ").append(this.fupDsVersion).append(">")
				.append("<AttributeBitSet: ").append(this.fupAttributeBitmask).append(">")
				.toString();
	}
}

package com.brivilio.cdc.server.communication.messages;

/**
 * Network mask of an IPv6 prefix, split into its two 64-bit halves.
 */
public class IPv6InfoMask {
	private long msbMask;
	private long lsbMask;

	/**
	 * Builds the mask from the prefix length of the given address (0 to 128).
	 */
	public void setIpv6Info(IPv6Info ipv6Info) {
		// Masking reads the byte as unsigned, 0 to 255.
		int prefixLen = ipv6Info.getPrefixLen() & 0xff;
		// Shift counts stay within 1 to 63, because Java takes a long shift count modulo 64. For
		// example, /48 sets the top 48 msb bits.
		msbMask = prefixLen == 0 ? 0 : (prefixLen >= 64 ? -1L : -1L << (64 - prefixLen));
		lsbMask = prefixLen <= 64 ? 0 : (prefixLen >= 128 ? -1L : -1L << (128 - prefixLen));
	}

	public long getMsbMask() {
		return msbMask;
	}

	public long getLsbMask() {
		return lsbMask;
	}
}

/*
 * Defines byte codes 0 to 3 for IPv4 address kinds as constants.
 */
package com.brivilio.cdc.server.ne.enums;

public class IPv4Types {
    public static final byte NOT_SET	= 0;
    public static final byte REGULAR_IP	= 1;
    public static final byte NAT_IP		= 2;
    public static final byte IPV4_RANGE	= 3;
}

/*
 * Maps the two byte domain mode codes, 0 for IP and 1 for Subscriber, to display names; getString
 * returns "Undefined" for any other byte.
 */
package com.brivilio.cdc.server.domainMgr.enums;

public class DomainMode {

    public static final byte IP = 0x0;
    public static final byte Subscriber = 0x1;

    public static String getString (byte en) {
        String str;
        switch (en) {
            case IP: {
                str = "IPDomain";
                break;
            }
            case Subscriber: {
                str = "SubscriberDomain";
                break;
            }
            default: {str = "Undefined";}
        }
        return str;
    }

}

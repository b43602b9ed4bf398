package com.brivilio.cdc.configuration.enums;

/**
 * Decides whether traffic is only detected or is also enforced.
 */
public enum InboundOutboundWorkingMode {
    DETECTION_ONLY,
    DETECTION_AND_ENFORCEMENT;
}

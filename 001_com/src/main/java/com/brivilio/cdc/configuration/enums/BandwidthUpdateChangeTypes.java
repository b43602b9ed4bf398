/*
 * Plain enum of two constants, with no codes, fields or methods.
 */
package com.brivilio.cdc.configuration.enums;

public enum BandwidthUpdateChangeTypes {
    IN_PERCENTAGE, IN_ABSOLUTE_VALUE
}

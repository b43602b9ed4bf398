/*
 * Plain enum of three constants, with no codes, fields or methods.
 */
package com.brivilio.cdc.configuration.enums;

public enum BandwidthEnforcementType {
    NA, STATIC, DYNAMIC
}

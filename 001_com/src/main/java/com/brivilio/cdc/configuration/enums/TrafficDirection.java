/*
 * Plain enum of four constants, with no codes, fields or methods.
 */
package com.brivilio.cdc.configuration.enums;

public enum TrafficDirection {
  UNKNOWN,
  INBOUND,
  OUTBOUND,
  BOTH;
}

/*
 * Maps each column of a CSV row to its zero-based index. Indices run from 0 to 30 in declaration
 * order, so each value equals the constant's ordinal, and there are 31 columns.
 */
package com.brivilio.cdc.configuration.enums;

public enum NetunitConfigCsvHeader {
  UNIT_ID(0),
  UNIT_NAME(1),
  INBOUND_MAX_BW(2),
  OUTBOUND_MAX_BW(3),
  INBOUND_BW_UPPER_LIMIT(4),
  INBOUND_BW_LOWER_LIMIT(5),
  OUTBOUND_BW_UPPER_LIMIT(6),
  OUTBOUND_BW_LOWER_LIMIT(7),
  INTERNAL_RTT_BASELINE(8),
  INBOUND_PACKET_DROP_BASELINE(9),
  OUTBOUND_PACKET_DROP_BASELINE(10),
  INTERNAL_RTT_CONGESTION_THRESHOLD(11),
  INTERNAL_RTT_CONGESTION_THRESHOLD_TYPE(12),
  INBOUND_PACKET_DROP_CONGESTION_THRESHOLD(13),
  INBOUND_PACKET_DROP_CONGESTION_THRESHOLD_TYPE(14),
  OUTBOUND_PACKET_DROP_CONGESTION_THRESHOLD(15),
  OUTBOUND_PACKET_DROP_CONGESTION_THRESHOLD_TYPE(16),
  INTERNAL_RTT_CLEARANCE_THRESHOLD(17),
  INTERNAL_RTT_CLEARANCE_THRESHOLD_TYPE(18),
  INBOUND_PACKET_DROP_CLEARANCE_THRESHOLD(19),
  INBOUND_PACKET_DROP_CLEARANCE_THRESHOLD_TYPE(20),
  OUTBOUND_PACKET_DROP_CLEARANCE_THRESHOLD(21),
  OUTBOUND_PACKET_DROP_CLEARANCE_THRESHOLD_TYPE(22),
  MODEL_CONGESTESTION_IN_ID(23),
  MODEL_CONGESTESTION_OUT_ID(24),
  CONGECTED_CONFIDENCE_THRESHOLD(25),
  CLEARING_CONFIDENCE_THRESHOLD(26),
  CELL_PRB_CAPACITY(27),
  NET_UNIT_FREQUENCY(28),
  NETWORK_UNIT_GROUP_ID(29),
  NETWORK_UNIT_GROUP_NAME(30);
  /**
   * Column position within a row; UNIT_ID is at 0 and NETWORK_UNIT_GROUP_NAME is at 30.
   */
  private final int value;

  private NetunitConfigCsvHeader(int value) {
    this.value = value;
  }
  /**
   * getHeaderLength counts constants rather than reading these values, so a new column must take
   * the next unused number (31) to keep the last index one less than the length.
   */
  public int toInt() {
    return value;
  }

  /**
   * Returns the number of values in the list, which determines the length of the csv header
   * @return length of the csv header
   */
  public static int getHeaderLength() {
    // With 31 constants this returns 31, so valid indices are 0 to 30.
    return NetunitConfigCsvHeader.values().length;
  }
}

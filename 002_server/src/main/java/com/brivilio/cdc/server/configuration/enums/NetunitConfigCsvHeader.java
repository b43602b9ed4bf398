/*
 * Names the 23 columns of a netunit configuration CSV row. Each constant carries its zero-based
 * column index, which matches its declaration position. The loader reads each field at its
 * constant's index, so reordering or inserting constants changes which CSV column a field is read
 * from.
 */
package com.brivilio.cdc.server.configuration.enums;

public enum NetunitConfigCsvHeader{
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
	OUTBOUND_PACKET_DROP_CLEARANCE_THRESHOLD_TYPE(22);
	
	private final int value;
	
	NetunitConfigCsvHeader(int value) {
		this.value = value;
	}
	
	public int toInt() {
		return value;
	}
	
	/**
	 * Counts the constants, giving the expected row width of 23.
	 */
	public static int getHeaderLength() {
		return NetunitConfigCsvHeader.values().length;
	}
}

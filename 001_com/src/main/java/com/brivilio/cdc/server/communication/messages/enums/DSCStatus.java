/*
 * Defines the status codes carried in data-source messages, each constant holding a fixed integer,
 * and turns a received integer back into its constant.
 */
package com.brivilio.cdc.server.communication.messages.enums;

public enum DSCStatus {

	DSC_SUCCESS(0),		
	DSC_FAILURE (1),
	DSC_PRIMARY_FAIL(2),
	DSC_SECONDARY_FAIL (3),
	DSC_INIT_FAIL (4),
	DSC_BAD_PARAMS (5),
	DSC_FAIL_BUSY (6),
	DSC_FAIL_BOTH (7),
	DSC_HOST_NOT_FOUND (8),
	DSC_TRIGGER_NOT_FOUND (9),
	DSC_HOST_CAPACITY_EXCEED (10),
	DSC_EVENT_CAPACITY_EXCEED (11),
	DSC_NEGOTIATION_VER_NOT_SUPPORTED(12),
	DSC_CHOSEN_VERSION_NOT_SUPPORTED(13),
	DSC_SESSION_CAPACITY_EXCEED(14),
	DSC_SESSION_NOT_FOUND(15),
	DSC_MESSAGE_ID_OUT_OF_SEQUENCE(16),
	DSC_SERVER_TYPE_NOT_SUPPORTED(17),
	DSC_TIME_OUT (99),
	;


	

	private int value;

	private DSCStatus(int value) {
		this.value = value;
	}

	public int toInt() {
		return value;
	}

	/**
	 * Scans every constant for a matching code; codes with no constant, such as 18 or 98, throw
	 * ArrayIndexOutOfBoundsException rather than returning null.
	 */
	public static DSCStatus convert(int value) throws ArrayIndexOutOfBoundsException {
		for (DSCStatus dscStatus : DSCStatus.class.getEnumConstants()) {
			if (dscStatus.value == value) {
				return dscStatus;
			}
		}

		throw new ArrayIndexOutOfBoundsException();
	}

	
}

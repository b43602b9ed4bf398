/*
 * Maps codes 0 and 1, held as shorts, to report-on-zero indicator constants.
 */
package com.brivilio.cdc.server.ne.enums;

public enum ReportOnZeroIndicatorTypes {
	VALUES_ONLY(	(short)0),
	VALUES_AND_ZERO(	(short)1);

	private short value;

	ReportOnZeroIndicatorTypes(short value){
		this.value = value;
	}

	public short toShort()
	{
		return value;
	}

	/**
	 * Widens each stored short for comparison; 0 gives VALUES_ONLY, 1 gives VALUES_AND_ZERO, and
	 * anything else throws ArrayIndexOutOfBoundsException.
	 */
	public static ReportOnZeroIndicatorTypes convert(int value) throws ArrayIndexOutOfBoundsException  {
		ReportOnZeroIndicatorTypes[] enumTypes = ReportOnZeroIndicatorTypes.class.getEnumConstants();
		for (ReportOnZeroIndicatorTypes bucketTypes: enumTypes){
			if(bucketTypes.value == value)
				return bucketTypes;
		}
		throw new ArrayIndexOutOfBoundsException();
	}
}

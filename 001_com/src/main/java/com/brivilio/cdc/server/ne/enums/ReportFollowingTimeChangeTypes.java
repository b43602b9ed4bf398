/*
 * Maps codes 0 and 1, stored as shorts, to report-following-time-change constants.
 */
package com.brivilio.cdc.server.ne.enums;

public enum ReportFollowingTimeChangeTypes {
	PRE_ONLY(	(short)0),
	PRE_AND_POST(	(short)1);

	private short value;

	ReportFollowingTimeChangeTypes(short value){
		this.value = value;
	}

	public short toShort()
	{
		return value;
	}

	/**
	 * The int argument is compared with the widened short, so 1 finds PRE_AND_POST and 2 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static ReportFollowingTimeChangeTypes convert(int value) throws ArrayIndexOutOfBoundsException  {
		ReportFollowingTimeChangeTypes[] enumTypes = ReportFollowingTimeChangeTypes.class.getEnumConstants();
		for (ReportFollowingTimeChangeTypes bucketTypes: enumTypes){
			if(bucketTypes.value == value)
				return bucketTypes;
		}
		throw new ArrayIndexOutOfBoundsException();
	}
}

/*
 * Maps activity change codes 0 to 2 to constants; convert scans the constants in order and throws
 * ArrayIndexOutOfBoundsException, with no message, for any other code.
 */
package com.brivilio.cdc.server.ne.enums;

public enum ActivityChange {
	UNDEFINED   (0),
	STOP   (1),
	START (2);

	private int value;

	ActivityChange(int value){
		this.value = value;
	}

	public int toInt()
	{
		return value;
	}

	public static ActivityChange convert(int value) throws ArrayIndexOutOfBoundsException  {
		ActivityChange[] enumTypes = ActivityChange.class.getEnumConstants();
		for (ActivityChange activityDirection: enumTypes){
			if(activityDirection.value == value)
				return activityDirection;
		}
		throw new ArrayIndexOutOfBoundsException();
	}
}

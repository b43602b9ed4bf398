/*
 * Maps direction codes 1 to 3 to constants; there is no code 0, so convert(0) throws
 * ArrayIndexOutOfBoundsException like any other unlisted code.
 */
package com.brivilio.cdc.server.ne.enums;

public enum SessionActivityDirections {
	Incoming	(1),
	Outgoing 	(2),
	Both 		(3);

	private int value;

	SessionActivityDirections(int value){
		this.value = value;
	}

	public int toInt()
	{
		return value;
	}

	public static SessionActivityDirections convert(int value) throws ArrayIndexOutOfBoundsException  {
		SessionActivityDirections[] enumTypes = SessionActivityDirections.class.getEnumConstants();
		for (SessionActivityDirections pureCondTypes: enumTypes){
			if(pureCondTypes.value == value)
				return pureCondTypes;
		}
		throw new ArrayIndexOutOfBoundsException();
	}
}

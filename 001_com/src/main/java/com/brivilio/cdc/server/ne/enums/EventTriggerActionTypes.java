/*
 * Maps event trigger action codes to constants and back; the codes skip 7, so convert(7), like any
 * unlisted code, throws ArrayIndexOutOfBoundsException.
 */
package com.brivilio.cdc.server.ne.enums;

public enum EventTriggerActionTypes {
	NotSet(					0),
	NotifyToSMPDeprecated(	1), // deprecated
	NotifyToSMP(  			2),
	Block(					3),
	Redirect(				4),
	NotifyToBucket (        5),
	CHANGE_SERVICE(6),
	ENFORCEMENT(8), 
	SERVICE_ACTIVATION(9);

	private int value;

	EventTriggerActionTypes(int value){
		this.value = value;
	}

	public int toInt()
	{
		return value;
	}

	/**
	 * Compares against each constant in declaration order, so code 1 still resolves to the
	 * deprecated constant.
	 */
	public static EventTriggerActionTypes convert(int value) throws ArrayIndexOutOfBoundsException  {
		EventTriggerActionTypes[] enumTypes = EventTriggerActionTypes.class.getEnumConstants();
		for (EventTriggerActionTypes type: enumTypes){
			if(type.value == value)
				return type;
		}
		throw new ArrayIndexOutOfBoundsException();
	}
}

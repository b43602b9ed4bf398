/*
 * Maps byte rule level codes 0 to 2 to constants.
 */
package com.brivilio.cdc.server.ne.enums;

public enum RuleLevelTypes {
	None(	 			(byte)0),
	SessionLevel(  		(byte)1),
	ApplicationLevel(	(byte)2);
	

	private byte value;

	RuleLevelTypes(byte value){
		this.value = value;
	}

	public byte toByte()
	{
		return value;
	}

	/**
	 * Unlisted codes, such as 3, return None instead of throwing.
	 */
	public static RuleLevelTypes convert(byte value) throws ArrayIndexOutOfBoundsException  {
		RuleLevelTypes[] typesEnum = RuleLevelTypes.class.getEnumConstants();
		for (RuleLevelTypes type: typesEnum){
			if(type.value == value)
				return type;
		}
		return None;
	}
}

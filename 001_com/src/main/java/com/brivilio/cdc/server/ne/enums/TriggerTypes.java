/*
 * Maps trigger codes 0 to 3 to constants.
 */
package com.brivilio.cdc.server.ne.enums;

public enum TriggerTypes {
	None(	 						0),
	ApplicationUseTrigger(  		1),
	MonitoringRuleTrigger(			2),
	EnforcementRule(				3);

	private int value;

	TriggerTypes(int value){
		this.value = value;
	}

	public int toInt()
	{
		return value;
	}

	/**
	 * Unlisted codes, for example 7, return None, so None also stands for unknown input.
	 */
	public static TriggerTypes convert(int value) throws ArrayIndexOutOfBoundsException  {
		TriggerTypes[] enumTypes = TriggerTypes.class.getEnumConstants();
		for (TriggerTypes type: enumTypes){
			if(type.value == value)
				return type;
		}
		return None;
	}
}

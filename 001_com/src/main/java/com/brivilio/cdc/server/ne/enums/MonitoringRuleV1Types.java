/*
 * Maps monitoring rule V1 codes to constants, with None as the fallback for unlisted codes.
 */
package com.brivilio.cdc.server.ne.enums;

public enum MonitoringRuleV1Types {
	None(					0),
	/**
	 * The byte 0x20 widens to the int 32, which is the code toInt returns and convert matches.
	 */
	CounterFollowingTimeChange(  			(byte) 0x20);
	
	private int value;
	
    MonitoringRuleV1Types(int value){
	    this.value = value;
    }
    
    public int toInt()
	{
		return value;
	}
	
	
	public static MonitoringRuleV1Types convert(int value) throws ArrayIndexOutOfBoundsException  {
	    MonitoringRuleV1Types[] enumTypes = MonitoringRuleV1Types.class.getEnumConstants();
	    for (MonitoringRuleV1Types monitoringRuleV1Types: enumTypes){
	      if(monitoringRuleV1Types.value == value)
	        return monitoringRuleV1Types;
	    }
	    return None;
	  }
}

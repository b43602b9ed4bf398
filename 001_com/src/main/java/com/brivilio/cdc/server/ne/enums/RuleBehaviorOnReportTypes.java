/*
 * Maps codes 0 to 3 for a rule's behaviour on report to constants.
 */
package com.brivilio.cdc.server.ne.enums;

public enum RuleBehaviorOnReportTypes {
	None(					0),
	DeleteRule(  			1),
	DeleteConditions(		2),
	ReportThresholdVal(		3);
	
	private int value;
	
    RuleBehaviorOnReportTypes(int value){
	    this.value = value;
    }
    
    public int toInt()
	{
		return value;
	}
	
	/**
	 * Unknown codes do not fall back to None here: a code like 4 throws
	 * ArrayIndexOutOfBoundsException, while 0 returns None.
	 */
	public static RuleBehaviorOnReportTypes convert(int value) throws ArrayIndexOutOfBoundsException  {
	    RuleBehaviorOnReportTypes[] enumTypes = RuleBehaviorOnReportTypes.class.getEnumConstants();
	    for (RuleBehaviorOnReportTypes ruleBehaviorOnReportTypes: enumTypes){
	      if(ruleBehaviorOnReportTypes.value == value)
	        return ruleBehaviorOnReportTypes;
	    }
	    throw new ArrayIndexOutOfBoundsException();
	}
}

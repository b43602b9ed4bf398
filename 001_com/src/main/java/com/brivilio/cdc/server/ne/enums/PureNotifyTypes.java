/*
 * Maps pure notification codes 28 to 30 to constants, matching the codes in
 * MeteringAndPureCondTypes; convert throws ArrayIndexOutOfBoundsException for any other code, for
 * example 31.
 */
package com.brivilio.cdc.server.ne.enums;

public enum PureNotifyTypes {
	SessionClose(			28),
	ReportRequest(			29),
	RuleDelete(				30);
	
	private int value;
	
    PureNotifyTypes(int value){
	    this.value = value;
    }
    
    public int toInt()
	{
		return value;
	}
	
	
	public static PureNotifyTypes convert(int value) throws ArrayIndexOutOfBoundsException  {
	    PureNotifyTypes[] enumTypes = PureNotifyTypes.class.getEnumConstants();
	    for (PureNotifyTypes pureNotiyTypes: enumTypes){
	      if(pureNotiyTypes.value == value)
	        return pureNotiyTypes;
	    }
	    throw new ArrayIndexOutOfBoundsException();
	  }
}

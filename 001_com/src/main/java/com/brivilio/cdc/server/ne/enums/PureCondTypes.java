/*
 * Maps pure condition codes 23 to 27 to constants, the same codes used in
 * MeteringAndPureCondTypes; convert throws ArrayIndexOutOfBoundsException on others, including
 * metering codes like 1.
 */
package com.brivilio.cdc.server.ne.enums;

public enum PureCondTypes {
	ValidityTime(   		23),
	CdrInterval(			24),
	SessionActivity(		25),
	TIME(					26),
	INACTIVITY_TIME(		27);
	
	
	private int value;
	
    PureCondTypes(int value){
	    this.value = value;
    }
    
    public int toInt()
	{
		return value;
	}
	
	
	public static PureCondTypes convert(int value) throws ArrayIndexOutOfBoundsException  {
	    PureCondTypes[] enumTypes = PureCondTypes.class.getEnumConstants();
	    for (PureCondTypes type: enumTypes){
	      if(type.value == value)
	        return type;
	    }
	    throw new ArrayIndexOutOfBoundsException();
	  }
}

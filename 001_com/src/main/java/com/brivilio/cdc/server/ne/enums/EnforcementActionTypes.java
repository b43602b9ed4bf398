/*
 * Maps enforcement action codes 0 to 2, stored as shorts, to constants; convert does a linear scan
 * and throws ArrayIndexOutOfBoundsException on unknown codes.
 */
package com.brivilio.cdc.server.ne.enums;

public enum EnforcementActionTypes {
	UNDEFINED(		(short)0),
	QOS(	    	(short)1),
	TOS(	    	(short)2);
	
	private short value;
	
    EnforcementActionTypes(short value){
	    this.value = value;
    }
    
    /**
     * Returns the stored short widened to int.
     */
    public int toShort()
	{
		return value;
	}
	
	public static EnforcementActionTypes convert(int value) throws ArrayIndexOutOfBoundsException  {
	    EnforcementActionTypes[] enumTypes = EnforcementActionTypes.class.getEnumConstants();
	    for (EnforcementActionTypes type: enumTypes){
	      if(type.value == value)
	        return type;
	    }
	    throw new ArrayIndexOutOfBoundsException();
	  }
}

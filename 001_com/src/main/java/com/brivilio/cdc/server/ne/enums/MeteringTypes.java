/*
 * Maps metering codes 0 to 9 to constants, with the same names and codes as the metering part of
 * MeteringAndPureCondTypes.
 */
package com.brivilio.cdc.server.ne.enums;

public enum MeteringTypes {
	None(					0),
	TotalVolume(  			1),
	UpVolume(  				2),
	DownVolume(				3),
	ActivityTime(			4),
	Event(		 			5),
	TotalVolumeL3(			6),
	UpVolumeL3(			    7),
	DownVolumeL3(			8),
	ContinuousTime(			9);
	
	private int value;
	
    MeteringTypes(int value){
	    this.value = value;
    }
    
    public int toInt()
	{
		return value;
	}
	
	
	/**
	 * Unknown codes, for example 10, fall back to None instead of failing.
	 */
	public static MeteringTypes convert(int value) throws ArrayIndexOutOfBoundsException  {
	    MeteringTypes[] enumTypes = MeteringTypes.class.getEnumConstants();
	    for (MeteringTypes meteringTypes: enumTypes){
	      if(meteringTypes.value == value)
	        return meteringTypes;
	    }
	    return None;
	  }
}

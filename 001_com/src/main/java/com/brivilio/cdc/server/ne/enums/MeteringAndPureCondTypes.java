/*
 * Combines metering codes 0 to 10 with pure condition, pure notification and app codes 23 to 31 in
 * one enum, so a single int field can be decoded against all of them.
 */
package com.brivilio.cdc.server.ne.enums;

public enum MeteringAndPureCondTypes {
	//metering
	None(					0),
	TotalVolume(  			1),
	UpVolume(  				2),
	DownVolume(				3),
	ActivityTime(			4),
	Event(		 			5),
	TotalVolumeL3(			6),
	UpVolumeL3(			 	7),
	DownVolumeL3(			8),
	ContinuousTime(			9),
	TOTAL_NOTIF(			10),
	//pure conditions
	ValidityTime(   		23),
	CdrInterval(			24),
	SessionActivity(		25),
	TIME(					26),
	INACTIVITY_TIME(		27),
	//Pure Notifications
	SessionClose(			28),
	ReportRequest(			29),
	RuleDelete(				30),
	//not pure condition
	APP(					31);
	
	private int value;
	
    MeteringAndPureCondTypes(int value){
	    this.value = value;
    }
    
    public int toInt()
	{
		return value;
	}
	
	
	/**
	 * Scans the constants in order; unknown codes such as 15 return None rather than throwing, so
	 * a result of None cannot tell code 0 from an unlisted code.
	 */
	public static MeteringAndPureCondTypes convert(int value) throws ArrayIndexOutOfBoundsException  {
		MeteringAndPureCondTypes[] enumTypes = MeteringAndPureCondTypes.class.getEnumConstants();
	    for (MeteringAndPureCondTypes meteringTypes: enumTypes){
	      if(meteringTypes.value == value)
	        return meteringTypes;
	    }
	    return None;
	  }
}

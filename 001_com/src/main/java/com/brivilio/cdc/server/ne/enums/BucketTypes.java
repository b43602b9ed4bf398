/*
 * Holds the single bucket type, code 14; convert returns it for 14 and throws
 * ArrayIndexOutOfBoundsException otherwise.
 */
package com.brivilio.cdc.server.ne.enums;

public enum BucketTypes {
	SessionUsageData(14);
	
	private int value;

    BucketTypes(int value){
	    this.value = value;
    }
    
    /**
     * Casts through byte and back to int, so 14 comes out as 14.
     */
    public int toByte()
	{
		return (byte) value;
	}
	
	public static BucketTypes convert(int value) throws ArrayIndexOutOfBoundsException  {
		BucketTypes[] enumTypes = BucketTypes.class.getEnumConstants();
	    for (BucketTypes bucketTypes: enumTypes){
	      if(bucketTypes.value == value)
	        return bucketTypes;
	    }
	    throw new ArrayIndexOutOfBoundsException();
	}
}

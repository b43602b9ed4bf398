/*
 * Maps byte rule context codes to constants; the codes run 1 to 9 and then 11, with no 0 or 10.
 */
package com.brivilio.cdc.server.ne.enums;

public enum RuleContextType {
    MONITORING_PCRF			((byte)1),
    APP_DETECT_PCRF_SD		((byte)2),
    APP_DETECT_OCS			((byte)3),
    MONITORING_OCS			((byte)4),
    MONITORING_CDR			((byte)5),
    MONITORING_SDR			((byte)6),
    MONITORING_SMP			((byte)7),
    SERVICE_ACTIVATION		((byte)8),
    DYNAMIC_ENFORCE			((byte)9),
    APP_USE_PCRF			((byte)11)
	;
    
    
    private byte value;

    RuleContextType(byte value){
	    this.value = value;
    }
    
    public byte value()
	{
		return value;
	}
    
    /**
     * Uses values(), which yields a fresh copy of the constants; convert((byte)10) or
     * convert((byte)0) throws ArrayIndexOutOfBoundsException because no constant has those codes.
     */
    public static RuleContextType convert(byte value) throws ArrayIndexOutOfBoundsException  {
 	      RuleContextType[] operationTypes =  values();
 	      for (RuleContextType op: operationTypes){
 	        if(op.value == value)
 	          return op;
 	      }
 	      throw new ArrayIndexOutOfBoundsException();
 	    }
    
    
}

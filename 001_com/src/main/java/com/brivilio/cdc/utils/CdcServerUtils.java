package com.brivilio.cdc.utils;

public class CdcServerUtils 
{
    /**
     * Returns the channel ID out of the network unit ID
     * @param networkUnitId the network unit ID
     * @return the channel ID
     */
    public static short calcChannelId(int networkUnitId)
    {
        // here goes the formula which calculates the channel Id.
        return (short)Math.abs(Util.calcHashCode(new Long(networkUnitId).hashCode(), 1024));
    }
    
    
    
}

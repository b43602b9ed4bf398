/*
 * Holds one group's inbound and outbound bandwidth, with lower and upper limits for each direction
 * and two enforcement flags; the current bandwidth can be either replaced or accumulated.
 */
package com.brivilio.cdc.server.data.objects;

/**
 * @category  GroupUnitData
 */

public class GroupUnitDataBw
{
    /**
     * Bandwidth figures and limits start at 0, so a value never set reads as 0 rather than null.
     */
    private Integer inboundBW = 0;
    private Integer outboundBW = 0;
    private Integer inboundLowerLimitBWForGroup = 0;
    private Integer inboundUpperLimitBWForGroup = 0;
    private Integer outboundLowerLimitBWForGroup = 0;
    private Integer outboundUpperLimitBWForGroup = 0;
    /**
     * Both group enforcement flags start as true until a setter changes them.
     */
    private Boolean netunitGroupInboundEnforcementStatus = true;
    private Boolean netunitGroupOutboundEnforcementStatus = true;

    public Integer getInboundBW()
    {
        return inboundBW;
    }

    /**
     * Setting null here makes a later addAndSetInboundBW call throw NullPointerException when the
     * value is unboxed.
     */
    public void setInboundBW(Integer inboundBW)
    {
        this.inboundBW = inboundBW;
    }
    
    /**
     * Adds to the running total: starting from 0, calls with 100 and then 50 leave 150; a null
     * argument throws on unboxing, and a sum past Integer.MAX_VALUE wraps negative.
     */
    public void addAndSetInboundBW(Integer inboundBW)
    {
        this.inboundBW += inboundBW;
    }

    public Integer getOutboundBW()
    {
        return outboundBW;
    }

    public void setOutboundBW(Integer outboundBW)
    {
        this.outboundBW = outboundBW;
    }

    /**
     * Works the same way as the inbound accumulation, applied to the outbound total.
     */
    public void addAndSetOutboundBW(Integer outboundBW)
    {
        this.outboundBW += outboundBW;
    }
    
    public Integer getInboundLowerLimitBWForGroup()
    {
        return inboundLowerLimitBWForGroup;
    }

    /**
     * Each limit is stored as given, independently of the other limits.
     */
    public void setInboundLowerLimitBWForGroup(Integer inboundLowerLimitBWForGroup)
    {
        this.inboundLowerLimitBWForGroup = inboundLowerLimitBWForGroup;
    }

    public Integer getInboundUpperLimitBWForGroup()
    {
        return inboundUpperLimitBWForGroup;
    }

    public void setInboundUpperLimitBWForGroup(Integer inboundUpperLimitBWForGroup)
    {
        this.inboundUpperLimitBWForGroup = inboundUpperLimitBWForGroup;
    }

    public Integer getOutboundLowerLimitBWForGroup()
    {
        return outboundLowerLimitBWForGroup;
    }

    public void setOutboundLowerLimitBWForGroup(Integer outboundLowerLimitBWForGroup)
    {
        this.outboundLowerLimitBWForGroup = outboundLowerLimitBWForGroup;
    }

    public Integer getOutboundUpperLimitBWForGroup()
    {
        return outboundUpperLimitBWForGroup;
    }

    public void setOutboundUpperLimitBWForGroup(Integer outboundUpperLimitBWForGroup)
    {
        this.outboundUpperLimitBWForGroup = outboundUpperLimitBWForGroup;
    }

	public Boolean getNetunitGroupInboundEnforcementStatus()
	{
		return netunitGroupInboundEnforcementStatus;
	}

	public void setNetunitGroupInboundEnforcementStatus(Boolean netunitGroupInboundEnforcementStatus)
	{
		this.netunitGroupInboundEnforcementStatus = netunitGroupInboundEnforcementStatus;
	}

	public Boolean getNetunitGroupOutboundEnforcementStatus()
	{
		return netunitGroupOutboundEnforcementStatus;
	}

	public void setNetunitGroupOutboundEnforcementStatus(Boolean netunitGroupOutboundEnforcementStatus)
	{
		this.netunitGroupOutboundEnforcementStatus = netunitGroupOutboundEnforcementStatus;
	}


  
}

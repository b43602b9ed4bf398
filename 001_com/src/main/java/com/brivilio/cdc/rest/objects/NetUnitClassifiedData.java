/*
 * Per-unit classification result holding a unit id and its outbound and inbound utilization. All
 * three are nullable boxed values that stay null after the no-arg constructor.
 */
package com.brivilio.cdc.rest.objects;

import com.brivilio.cdc.utils.Util;

import java.io.Serializable;

public class NetUnitClassifiedData implements Serializable {
	
	private static final long serialVersionUID = 5910237137272469111L;
	/**
	 * The fields are package-private, so code in this package can read them directly.
	 */
	Integer netUnitId;
	Float utilizationOut;
	Float	utilizationIn;
		
	public NetUnitClassifiedData() {
		
	}
	
	public NetUnitClassifiedData(Integer netUnitId,Float utilizationOut, Float utilizationIn,Integer confidence) {
		this.netUnitId = netUnitId;
		this.utilizationOut = utilizationOut;
		this.utilizationIn = utilizationIn;
		
	}
	
	/**
	 * Delegates to the four-argument constructor with a null confidence.
	 */
	public NetUnitClassifiedData(Integer netUnitId, Float utilizationOut, Float utilizationIn) {
		this(netUnitId,utilizationOut,utilizationIn,null);
	}

	public Integer getNetUnitId() {
		return netUnitId;
	}

	public void setNetUnitId(Integer netUnitId) {
		this.netUnitId = netUnitId;
	}
	
	@Override
	public String toString() {
		// Lists inbound before outbound, the reverse of the constructor order. The id is passed
		// through Util.intToLong.
		return "NetUnitClassifiedData [netUnitId= " + Util.intToLong(netUnitId) + ", utilizationIn= " + utilizationIn + ", utilizationOut= " + utilizationOut
				+ "]";
	}

	public Float getUtilizationOut() {
		return utilizationOut;
	}
	public void setUtilizationOut(Float utilizationOut) {
		this.utilizationOut = utilizationOut;
	}
	public Float getUtilizationIn() {
		return utilizationIn;
	}
	public void setUtilizationIn(Float utilizationIn) {
		this.utilizationIn = utilizationIn;
	}
		
}

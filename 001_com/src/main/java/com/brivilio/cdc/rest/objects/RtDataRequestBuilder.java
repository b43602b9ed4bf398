/*
 * Fluent builder for the real-time request body. Each setter returns the builder so calls chain,
 * and build copies the three values into a new RtDataRequestObject.
 */
package com.brivilio.cdc.rest.objects;

import java.time.ZonedDateTime;
import java.util.List;

public class RtDataRequestBuilder {
	List<String> enforcerIds = null;
	ZonedDateTime periodEndKey = null;
	List<String> lineInstanceKeys = null;
	
	public RtDataRequestBuilder() {
		
	}
	
	/**
	 * Takes enforcer ids first, unlike RtDataRequestObject's constructor, which takes line
	 * instance keys first.
	 */
	public RtDataRequestBuilder(List<String> enforcerIds,ZonedDateTime periodEndKey,List<String> lineInstanceKey) {
		this.enforcerIds = enforcerIds;
		this.periodEndKey = periodEndKey;
		this.lineInstanceKeys = lineInstanceKey;
	}
	public List<String> getEnforcerIds() {
		return enforcerIds;
	}
	public RtDataRequestBuilder setEnforcerIds(List<String> enforcerIds) {
		this.enforcerIds = enforcerIds;
		return this;
	}
	public ZonedDateTime getPeriodEndKey() {
		return periodEndKey;
	}
	public RtDataRequestBuilder setPeriodEndKey(ZonedDateTime periodEndKey) {
		this.periodEndKey = periodEndKey;
		return this;
	}
	public List<String> getLineInstanceKeys() {
		return lineInstanceKeys;
	}
	public RtDataRequestBuilder setLineInstanceKeys(List<String> lineInstanceKeys) {
		this.lineInstanceKeys = lineInstanceKeys;
		return this;
	}
	
	public RtDataRequestObject build() {
		// Arguments follow RtDataRequestObject's order: keys, period end, enforcer ids. Values
		// that were never set stay null.
		return new RtDataRequestObject(getLineInstanceKeys(),getPeriodEndKey(),getEnforcerIds());
	}
	

}

/*
 * Body of the analyze-by-enforcer POST, holding line instance keys, a period end and enforcer ids,
 * each null unless set.
 */
package com.brivilio.cdc.rest.objects;

import java.io.Serializable;
import java.time.ZonedDateTime;
import java.util.List;

public class RtDataRequestObject implements Serializable {

	private static final long serialVersionUID = -1802548961630150169L;
	
	/**
	 * The snake-case names carry through the getters, so the Jackson converter emits
	 * line_instance_key, period_end_key and enforcer_id as JSON fields.
	 */
	List<String> line_instance_key = null;
	ZonedDateTime period_end_key = null;
	List<String> enforcer_id = null;
	
	public RtDataRequestObject() {
		
	}
	
	/**
	 * The lists are stored by reference, not copied.
	 */
	public RtDataRequestObject(List<String> lineInstanceKey,ZonedDateTime periodEndKey,List<String> enforcerIds) {
		this.line_instance_key = lineInstanceKey;
		this.period_end_key = periodEndKey;
		this.enforcer_id = enforcerIds;
		
	}
	
	public List<String> getEnforcer_id() {
		return enforcer_id;
	}
	public void setEnforcer_id(List<String> enforcer_id) {
		this.enforcer_id = enforcer_id;
	}
	public ZonedDateTime getPeriod_end_key() {
		return period_end_key;
	}
	public void setPeriod_end_key(ZonedDateTime period_end_key) {
		this.period_end_key = period_end_key;
	}
	public List<String> getLine_instance_key() {
		return line_instance_key;
	}
	public void setLine_instance_key(List<String> line_instance_key) {
		this.line_instance_key = line_instance_key;
	}
	
	

}

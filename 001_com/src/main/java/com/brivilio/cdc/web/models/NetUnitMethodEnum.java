package com.brivilio.cdc.web.models;

import java.io.Serializable;

/**
 * This class has the mapping between WEB names and CDC labels for CDC Method
 * */
public enum NetUnitMethodEnum implements Serializable {

	/**
	 * The id values 1 and 2 are returned by getId; changing them changes that mapping.
	 */
	ABSOLUTE("Absolute", "ABSOLUTE", 1),
	RELATIVE("Relative", "RELATIVE", 2);

	private final String label;
	private final String cdcLabel;
	private final Integer id;

	/**
	 * label is the web-facing name and cdcLabel is the name used on the CDC side.
	 */
	NetUnitMethodEnum(String label, String cdcLabel, Integer id) {
		this.label = label;
		this.cdcLabel = cdcLabel;
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public Integer getId() {
		return id;
	}

	public String getCdcLabel() {
		return cdcLabel;
	}
}

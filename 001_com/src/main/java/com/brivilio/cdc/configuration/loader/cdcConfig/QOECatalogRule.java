package com.brivilio.cdc.configuration.loader.cdcConfig;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * One entry of the QoE rule catalog: the rule name and its code, written as key and value
 * elements of a rule element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class QOECatalogRule {
	/**
	 * JAXB fills the fields directly through field access, so the element names come from the
	 * field names key and value.
	 */
	@XmlElement
	private String key;
	@XmlElement
	private Integer value;

	/**
	 * JAXB needs this no-argument constructor to build an entry while reading.
	 */
	public QOECatalogRule() {
	}

	public QOECatalogRule(String key, Integer value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public Integer getValue() {
		return value;
	}
}

/*
 * Holds a named QoE rule catalog bound from XML by field: ruleName as a plain element, and
 * ruleMap, a name-to-integer map, converted by RuleAdapter into a list of rule elements.
 */
package com.brivilio.cdc.configuration.loader.cdcConfig;

import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class QoeRulesCatalog {
	/**
	 * Created eagerly when the class loads and returned by getInstance; both fields start null.
	 */
	private static QoeRulesCatalog qoeRulesCatalogSingleInstance = new QoeRulesCatalog();
	@XmlElement
	private String ruleName;
	@XmlJavaTypeAdapter(RuleAdapter.class)
	private Map<String, Integer> ruleMap;

	public static QoeRulesCatalog getInstance() {
		return qoeRulesCatalogSingleInstance;
	}

	public String getRuleName() {
		return ruleName;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	/**
	 * Returns the stored map itself, so changes made through it show in this catalog.
	 */
	public Map<String, Integer> getQoeRulesCatalog() {
		return ruleMap;
	}

	public void setQoeRulesCatalog(Map<String, Integer> ruleMap) {
		this.ruleMap = ruleMap;
	}

}

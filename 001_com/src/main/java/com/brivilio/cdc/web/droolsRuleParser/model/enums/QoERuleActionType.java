package com.brivilio.cdc.web.droolsRuleParser.model.enums;

/**
 * What a QoE rule action does to its QoE rule, with the name it is shown under.
 */
public enum QoERuleActionType {
    ACTIVATE("Activate");

    private final String str;

    QoERuleActionType(String str) {
        this.str = str;
    }

    /**
     * Display name, for example "Activate" for ACTIVATE; it differs from name().
     */
    public String getStr() {
        return str;
    }
}

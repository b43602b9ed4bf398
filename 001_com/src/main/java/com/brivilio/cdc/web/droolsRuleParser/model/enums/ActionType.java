package com.brivilio.cdc.web.droolsRuleParser.model.enums;

/**
 * Kind of a rule action, with the name it is shown under.
 */
public enum ActionType {
    QOE_RULE("QoERule"), LOG("Log");

    private final String str;

    ActionType(String str) {
        this.str = str;
    }

    /**
     * Display name, for example "QoERule" for QOE_RULE; it differs from name().
     */
    public String getStr() {
        return str;
    }
}

/*
 * Maps free text to a comparison operator kind.
 */
package com.brivilio.cdc.web.droolsRuleParser.model.enums;

public enum OperandType {
    GREATER_THAN, EQUALS, LESS_THAN;

    public static OperandType convert(String string) {
        // Case-insensitive substring test; "greater" is checked before "less", and any other text
        // gives EQUALS.
        if (string.toLowerCase().contains("greater"))
            return GREATER_THAN;
        else if (string.toLowerCase().contains("less"))
            return LESS_THAN;
        else
            return EQUALS;
    }
}

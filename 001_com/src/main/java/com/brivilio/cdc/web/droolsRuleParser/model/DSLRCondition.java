package com.brivilio.cdc.web.droolsRuleParser.model;

import com.brivilio.cdc.web.droolsRuleParser.model.enums.OperandType;

/**
 * One condition line of a rule: the object it tests, the comparison, the value compared with, and
 * the whole line as written.
 */
public class DSLRCondition {

    /**
     * All fields start null, and nothing here checks that condition agrees with the parsed parts.
     */
    private String object;
    private OperandType operand;
    private String value;
    private String condition;

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public OperandType getOperand() {
        return operand;
    }

    public void setOperand(OperandType operand) {
        this.operand = operand;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }
}

package com.brivilio.cdc.server.data.objects;

/**
 * Represent rule determined for net unit
 */
public class QoeRule {
    /**
     * rule name
     */
    private String ruleName;
    /**
     * rule data
     */
    private DroolsData droolsData;
    /**
     * rule state
     */
    private Integer ruleState;
    /**
     * time stamp of last change
     */
    private Long timeStamp;

    /**
     * The timestamp is set to the time of creation, in epoch milliseconds.
     */
    public QoeRule(String ruleName, DroolsData droolsData, Integer ruleState) {
        this.ruleName = ruleName;
        this.droolsData = droolsData;
        this.ruleState = ruleState;
        this.timeStamp = System.currentTimeMillis();
    }

    /**
     * Leaves timeStamp null. getTimeStamp throws NullPointerException until a setter or
     * setTimeStamp has run.
     */
    public QoeRule() {

    }

    /**
     * @return the rule name
     */
    public String getRuleName() {
        return ruleName;
    }

    /**
     * @param ruleName the ruleName to set
     */
    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
        // Every setter refreshes the timestamp, so it records the time of the last change to any
        // field, not only to the state.
        this.setTimeStamp();
    }

    /**
     * @return the drools data
     */
    public DroolsData getDroolsData() {
        return droolsData;
    }

    /**
     * @param droolsData the droolsData to set
     */
    public void setDroolsData(DroolsData droolsData) {
        this.droolsData = droolsData;
        this.setTimeStamp();
    }

    /**
     * @return the rule state
     */
    public Integer getRuleState() {
        return ruleState;
    }

    /**
     * @param ruleState the rule state set
     */
    public void setRuleState(Integer ruleState) {
        this.ruleState = ruleState;
        this.setTimeStamp();
    }

    /**
     * @return the time stamp of last change
     */
    public long getTimeStamp() {
        // Unboxes the Long field, so it throws if the rule came from the no-argument constructor
        // and has not been modified since.
        return timeStamp;
    }

    /**
     * Sets the time stamp to the current time.
     */
    public void setTimeStamp() {
        // Uses the wall clock, so values can jump if the system time is changed.
        this.timeStamp = System.currentTimeMillis();
    }
}

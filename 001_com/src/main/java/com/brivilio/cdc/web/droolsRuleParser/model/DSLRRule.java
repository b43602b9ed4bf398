/*
 * A named rule model that keeps a list of DSLRCondition entries and a list of DSLRAction entries,
 * exposed through plain getters and setters.
 */
package com.brivilio.cdc.web.droolsRuleParser.model;

import com.brivilio.cdc.web.droolsRuleParser.model.actionRules.DSLRAction;

import java.util.ArrayList;
import java.util.List;

public class DSLRRule {

    private String name;
    /**
     * Both lists start as empty ArrayLists, so a new rule has no conditions or actions but still
     * has a list to add to; getters return the stored list itself.
     */
    private List<DSLRCondition> dslrConditionList = new ArrayList<>();
    private List<DSLRAction> dslrActionList = new ArrayList<>();


    public List<DSLRCondition> getDslrConditionList() {
        return dslrConditionList;
    }

    public void setDslrConditionList(List<DSLRCondition> dslrConditionList) {
        this.dslrConditionList = dslrConditionList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<DSLRAction> getDslrActionList() {
        return dslrActionList;
    }

    public void setDslrActionList(List<DSLRAction> dslrActionList) {
        this.dslrActionList = dslrActionList;
    }
}

package com.brivilio.cdc.web.droolsRuleParser.model.actionRules;

import java.util.HashMap;
import java.util.Map;

/**
 * One action line of a rule: the line as written, its action type and its named parameters. The
 * parameter map starts empty and the getter hands out the live map.
 */
public class DSLRAction {

    private String actionString;
    private String actionType;
    private Map<String, String> paramsMap = new HashMap<>();

    public String getActionString() {
        return actionString;
    }

    public void setActionString(String actionString) {
        this.actionString = actionString;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public Map<String, String> getParamsMap() {
        return paramsMap;
    }

    /**
     * Replaces the map. Passing null makes getParamsMap return null.
     */
    public void setParamsMap(Map<String, String> paramsMap) {
        this.paramsMap = paramsMap;
    }
}

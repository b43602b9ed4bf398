/*
 * Holds a DSL text together with two string-to-string maps, one for conditions and one for
 * consequences, all as plain mutable properties.
 */
package com.brivilio.cdc.web.droolsRuleParser.model;

import java.util.HashMap;

public class DSLBuild {


    private String wholeDSL;
    /**
     * Both maps start empty rather than null, and each getter returns the stored map itself, so
     * callers can add entries to it directly.
     */
    private HashMap<String, String> conditions = new HashMap<>();
    private HashMap<String, String> consequences = new HashMap<>();


    public String getWholeDSL() {
        return wholeDSL;
    }

    public void setWholeDSL(String wholeDSL) {
        this.wholeDSL = wholeDSL;
    }

    public HashMap<String, String> getConditions() {
        return conditions;
    }

    public void setConditions(HashMap<String, String> conditions) {
        this.conditions = conditions;
    }

    public HashMap<String, String> getConsequences() {
        return consequences;
    }

    public void setConsequences(HashMap<String, String> consequences) {
        this.consequences = consequences;
    }


}

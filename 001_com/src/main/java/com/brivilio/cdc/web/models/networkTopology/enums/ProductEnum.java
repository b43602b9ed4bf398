package com.brivilio.cdc.web.models.networkTopology.enums;

/**
 * Kinds of node in the topology chart: this rule engine, a statistics service, a network element.
 */
public enum ProductEnum {
    /**
     * name() returns these exactly as written, in mixed case.
     */
    CDC, ClearSee, AOS
}

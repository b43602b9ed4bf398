package com.brivilio.cdc.web.models;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A network unit as reported to a caller: its id, the names of its active rules and, where they
 * are relevant, its metrics (null otherwise).
 */
public class NetworkElement implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private List<String> activeRules;
    private Map<String, String> metrics;

    /**
     * Keeps the given list and map themselves; metrics may be null.
     */
    public NetworkElement(String id, List<String> activeRules, Map<String, String> metrics) {
        this.id = id;
        this.activeRules = activeRules;
        this.metrics = metrics;
    }

    public String getId() {
        return id;
    }

    public List<String> getActiveRules() {
        return activeRules;
    }

    public Map<String, String> getMetrics() {
        return metrics;
    }
}

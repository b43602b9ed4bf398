package com.brivilio.cdc.web.models.networkTopology.objects;

/**
 * A link of the topology chart between two nodes, with its state ("good" or "bad").
 */
public class TopologyLink {
    private final int id;
    private final TopologyNode from;
    private final TopologyNode to;
    private final String status;

    /**
     * The status is stored unchecked; nothing here limits it to "good" or "bad".
     */
    public TopologyLink(int id, TopologyNode from, TopologyNode to, String status) {
        this.id = id;
        this.from = from;
        this.to = to;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public TopologyNode getFrom() {
        return from;
    }

    public TopologyNode getTo() {
        return to;
    }

    public String getStatus() {
        return status;
    }
}

package com.brivilio.cdc.web.models.networkTopology.objects;

import com.brivilio.cdc.web.models.networkTopology.enums.ProductEnum;

/**
 * A node of the topology chart: its chart id, its kind and its address.
 */
public class TopologyNode {
    /**
     * The fields are final and set only by the constructor, so a node never changes once built.
     */
    private final String id;
    private final ProductEnum product;
    private final String ip;

    /**
     * Values are kept as given, with no null checks, so any of them may be null.
     */
    public TopologyNode(String id, ProductEnum product, String ip) {
        this.id = id;
        this.product = product;
        this.ip = ip;
    }

    public String getId() {
        return id;
    }

    public ProductEnum getProduct() {
        return product;
    }

    public String getIp() {
        return ip;
    }
}

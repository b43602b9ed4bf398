/*
 * Holds the node and link lists for a topology chart; the references are final, but the lists are
 * stored and returned as passed, so their contents can still change.
 */
package com.brivilio.cdc.web.models.networkTopology;

import com.brivilio.cdc.web.models.networkTopology.objects.TopologyLink;
import com.brivilio.cdc.web.models.networkTopology.objects.TopologyNode;

import java.util.ArrayList;

public class TopologyChart {
    private final ArrayList<TopologyNode> nodes;
    private final ArrayList<TopologyLink> links;

    public TopologyChart(ArrayList<TopologyNode> nodes, ArrayList<TopologyLink> links) {
        this.nodes = nodes;
        this.links = links;
    }

    public ArrayList<TopologyNode> getNodes() {
        return nodes;
    }

    public ArrayList<TopologyLink> getLinks() {
        return links;
    }
}

package com.brivilio.cdc.web.models;

import java.io.Serializable;
import java.util.List;

/**
 * The network units with active rules, with the request's ids and the time of the answer. The
 * no-argument form is the empty answer: every field null.
 */
public class ActiveRuleNetworkElementsResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<NetworkElement> networkElements;
    private String transactionId;
    private String originNode;
    /**
     * The timestamp is carried as text; this class sets no format.
     */
    private String timestamp;

    public ActiveRuleNetworkElementsResponse() {
    }

    /**
     * Stores the given list itself, not a copy, so later changes to it show through
     * getNetworkElements.
     */
    public ActiveRuleNetworkElementsResponse(List<NetworkElement> networkElements, String transactionId, String originNode, String timestamp) {
        this.networkElements = networkElements;
        this.transactionId = transactionId;
        this.originNode = originNode;
        this.timestamp = timestamp;
    }

    public List<NetworkElement> getNetworkElements() {
        return networkElements;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getOriginNode() {
        return originNode;
    }

    public String getTimestamp() {
        return timestamp;
    }
}

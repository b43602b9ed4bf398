/*
 * A plain serializable holder of two ids, set through setters and printed by toString; it has no
 * logic of its own.
 */
package com.brivilio.cdc.web.models;

import java.io.Serializable;

/**
 * Request for the network units with active rules; both ids are echoed in the response.
 */
public class ActiveRuleNetworkElementsRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String transactionId;
    private String originNode;

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getOriginNode() {
        return originNode;
    }

    public void setOriginNode(String originNode) {
        this.originNode = originNode;
    }

    @Override
    public String toString() {
        // Unset ids print as the word null, so a request missing either id still shows both
        // labels.
        return "ActiveRuleNetworkElementsRequest [transactionId=" + transactionId + ", originNode=" + originNode + "]";
    }
}

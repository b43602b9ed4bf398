package com.brivilio.cdc.server.domainMgr.objects;

/**
 * Base of the receivers of NE commands; holds the receiver (fup) id.
 */
public class Receiver {
    private int receiverId;

    /**
     * The id is fixed here and there is no setter.
     */
    public Receiver(int receiverId) {
        this.receiverId = receiverId;
    }

    public int getReceiverId() {
        return receiverId;
    }
}

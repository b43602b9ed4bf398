/*
 * Records one link between a command receiver id and a domain id, with its own row id and an int
 * admin flag; fields are plain values with getters and setters.
 */
package com.brivilio.cdc.server.domainMgr.objects;

public class Receiver2Domain {
    private int id;
    // CmdReceiver
    private int recevierId;
    // DomainInfo
    private int domainId;
    // is Domain Administrator
    private int admin;

    /**
     * Stores the values as given with no checks, so the ids need not match any existing receiver
     * or domain.
     */
    public Receiver2Domain(int id, int recevierId, int domainId, int admin) {
        this.id = id;
        this.recevierId = recevierId;
        this.domainId = domainId;
        this.admin = admin;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRecevierId() {
        return recevierId;
    }

    public void setRecevierId(int recevierId) {
        this.recevierId = recevierId;
    }

    public int getDomainId() {
        return domainId;
    }

    public void setDomainId(int domainId) {
        this.domainId = domainId;
    }

    public int getAdmin() {
        return admin;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }
}

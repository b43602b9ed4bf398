/*
 * Carries the settings of one command receiver, its receiver id plus its primary NE's IP, id, name
 * and group, from DomainManager into a new CmdReceiver or into updateReceiver on an existing one.
 */
package com.brivilio.cdc.server.domainMgr.objects;

public class FupData extends Receiver {
    // ip of the primary NE
    private int primaryNeIp = 0;
    private int primaryNeId = 0;
    private String primaryNeName = null;
    private String neGroupId;


    public FupData(int receiverId, int primaryNeIp, int primaryNeId, String primaryNeName, String neGroupId){
        // The receiver id goes to the Receiver base class; a primaryNeIp of 0 makes CmdReceiver
        // skip creating an NE manager.
        super(receiverId);
        this.primaryNeIp = primaryNeIp;
        this.primaryNeId = primaryNeId;
        this.primaryNeName = primaryNeName;
        this.neGroupId = neGroupId;

    }

    public String getPrimaryNeName() {
        return primaryNeName;
    }

    public void setPrimaryNeName(String primaryNeName) {
        this.primaryNeName = primaryNeName;
    }

    public void setPrimaryNeIp(int primaryNeIp) {
        this.primaryNeIp = primaryNeIp;
    }

    public int getPrimaryNeIp() {
        return primaryNeIp;
    }

    public int getPrimaryNeId() {
        return primaryNeId;
    }

    public void setPrimaryNeId(int primaryNeId) {
        this.primaryNeId = primaryNeId;
    }

    public String getNeGroupId() {
        return neGroupId;
    }

    public void setNeGroupId(String neGroupId) {
        this.neGroupId = neGroupId;
    }
}

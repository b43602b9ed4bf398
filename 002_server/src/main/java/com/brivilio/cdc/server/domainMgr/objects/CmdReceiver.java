/*
 * Wraps at most one NeManager, the primary one, for a single NE target and forwards commands,
 * activation and lookups to it. The constructor copies the FupData values and creates the manager
 * only when the NE IP is non-zero; with no manager every forwarding call does nothing and lookups
 * return null. DomainManager creates, activates, updates and deactivates these objects.
 */
package com.brivilio.cdc.server.domainMgr.objects;

import com.brivilio.cdc.server.ne.NeManager;
import com.brivilio.cdc.server.ne.objects.NeVersionInfo;
import com.brivilio.cdc.server.ne.objects.transport.NeCommand;
import com.brivilio.cdc.server.utils.Util;
import com.brivilio.nms.infra.log.LogUtils;

/**
 *  This class is responsible to manage the NeManager Operation.
 */
public class CmdReceiver {
    private Class<? extends CmdReceiver> thisClass = getClass();

    // prime NeManager
    private NeManager primaryNeManager = null;
    private String primaryNeName;

    /**
     * Fixed at construction; updateReceiver does not change it, so DomainManager's lookups by fup
     * id stay stable.
     */
    private int fupId;

    /**
     * Local default reported by getDsVersion while no NE manager exists.
     */
    private NeVersionInfo neVersionInfo = new NeVersionInfo();

    // ip of the primary NE
    private int primaryNeIp = 0;
    private int primaryNeId = 0;

    private String neGroupId;
    public CmdReceiver (FupData fupData) {
        fupId 	      = fupData.getReceiverId();
        primaryNeIp  = fupData.getPrimaryNeIp();
        primaryNeId  = fupData.getPrimaryNeId();
        primaryNeName = fupData.getPrimaryNeName();
        neGroupId     = fupData.getNeGroupId();

        // Starts the DS version at 30 before any is resolved from the NE; this same object is
        // passed to the NeManager below.
        neVersionInfo.setFupDsVersion((byte)30);
        LogUtils.info(thisClass, "load fupId: " + fupId);
        LogUtils.info(thisClass, "ds version: " + neVersionInfo.getFupDsVersion());

        // An IP of 0 means no NE manager, so primaryNeManager stays null.
        if(primaryNeIp != 0)
        {
            LogUtils.info(thisClass, "creating primary NE, IP: " + Util.intToIp(primaryNeIp));
            primaryNeManager = new NeManager(fupId, primaryNeIp, neVersionInfo, true, primaryNeName);
        }
    }

    private void sendCommand(NeManager neManager, NeCommand neCommand){
        if (neManager != null) {
            neManager.sendCommand(neCommand);
        }
    }
    public void sendCommand(NeCommand neCommand) {
        sendCommand (primaryNeManager, neCommand);
    }

    public NeManager getPrimaryNeManager() {
        return primaryNeManager;
    }
    public int getFupId() {
        return fupId;
    }

    public NeVersionInfo getDsVersion() {
        //returns prime's DS version
        if(primaryNeManager != null) {
            // Once a manager exists, its last resolved version is returned instead of the local
            // default.
            return primaryNeManager.getLastResolvedDsVersion();
        }
        return neVersionInfo;
    }


    private void stop(NeManager neManager)
    {
        if (neManager != null)
        {
            neManager.deactivate();
        }
    }


    public void deactivate() {
        stop(primaryNeManager);
    }

    private void activate(NeManager neManager)
    {
        if (neManager != null)
        {
            neManager.activate();
        }
    }

    public void activate() {
        activate(primaryNeManager);
    }

    public NeManager getNeManager(int neManagerIp)
    {
        // Returns the manager only when the IP equals the primary NE IP; for a receiver built with
        // IP 0, asking for 0 still yields null because no manager was created.
        return (primaryNeIp == neManagerIp) ? primaryNeManager : null;
    }

    /** Look for the NeManager that manages the specific NE ip. In case that no manager
     *  was found return null.
     *
     * @param neIp NE ip address
     * @return the associated NeManager
     */
    public NeManager neManagerLookup (int neIp) {
        NeManager neManager;

        // Unlike getNeManager, the match is decided by the manager's isManagingNeIp, not by
        // comparing with primaryNeIp.
        if ((neManager = neManagerLookup (neIp, primaryNeManager)) != null) return neManager;

        return null;
    }

    private NeManager neManagerLookup (int neIp, NeManager neManager) {
        return (neManager == null) ? null
                : (neManager.isManagingNeIp (neIp)) ? neManager : null;
    }


    public void setPrimaryNeId(int primaryNeId) {
        this.primaryNeId = primaryNeId;
    }

    public int getPrimaryNeId() {
        return primaryNeId;
    }


    private void clearOutOfSequenceCounter(NeManager neManager) {
        if (neManager != null) {
            neManager.clearOutOfSequenceCounter();
        }
    }

    public void clearOutOfSequenceCounter() {
        clearOutOfSequenceCounter(primaryNeManager);
    }


    /**
     * Only the name and group change; the IP, NE id and existing NeManager are kept, and the new
     * name is passed to that manager when one exists.
     */
    public void updateReceiver(FupData fup) {

        this.primaryNeName = fup.getPrimaryNeName();
        this.neGroupId     = fup.getNeGroupId();

        if (primaryNeManager != null) {
            primaryNeManager.setName(this.primaryNeName);
            setNeGroupId(this.neGroupId);
        }
    }

    public String getNeGroupId() {
        return neGroupId;
    }

    public void setNeGroupId(String neGroupId) {
        this.neGroupId = neGroupId;
    }

    public int getPrimaryNeIp() {
        return primaryNeIp;
    }

    public String getPrimaryNeName() {
        return primaryNeName;
    }
}

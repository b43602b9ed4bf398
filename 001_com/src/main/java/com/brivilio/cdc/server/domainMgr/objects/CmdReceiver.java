/*
 * Represents one configured NE target and wraps at most one NeManager for its primary ip. The
 * manager is created only for a nonzero ip, and every command, activate, deactivate, counter-reset
 * and lookup call goes to it, doing nothing or returning null when it is absent. The version info
 * starts as a local default and is replaced by the manager's last resolved version once a manager
 * exists. updateReceiver changes only the name and group, while the id and ip fixed at
 * construction stay.
 */
package com.brivilio.cdc.server.domainMgr.objects;

import com.brivilio.cdc.server.ne.NeManager;
import com.brivilio.cdc.server.ne.objects.NeVersionInfo;
import com.brivilio.cdc.server.ne.objects.transport.NeCommand;
import com.brivilio.cdc.utils.Util;
import com.brivilio.cdc.utils.logging.LogUtils;

public class CmdReceiver {

    private Class<? extends CmdReceiver> thisClass = this.getClass();

    /**
     * Stays null when the FupData ip is 0, which turns the forwarding methods into no-ops.
     */
    private NeManager primaryNeManager = null;

    private String primaryNeName;
    private int fupId;
    private NeVersionInfo neVersionInfo = new NeVersionInfo();
    private int primaryNeIp = 0;
    private int primaryNeId = 0;
    private String neGroupId;

    public CmdReceiver(FupData fup) {
        super();
        fupId = fup.getReceiverId();
        primaryNeIp = fup.getPrimaryNeIp();
        primaryNeId = fup.getPrimaryNeId();
        primaryNeName = fup.getPrimaryNeName();
        neGroupId = fup.getNeGroupId();

        // The version object is seeded with the fixed value 30 before it is handed to the
        // NeManager and returned as the fallback.
        neVersionInfo.setFupDsVersion((byte) 30 );

        LogUtils.info(thisClass, "load fupId: " + fupId);
        LogUtils.info(thisClass, "ds version: " + neVersionInfo.getFupDsVersion());

        if (primaryNeIp != 0) {
            LogUtils.info(thisClass, "creating primary NE, IP: " + Util.intToIp(primaryNeIp));
            primaryNeManager = new NeManager(fupId, primaryNeIp, neVersionInfo,true, primaryNeName);
        }
    }

    private void sendCommand(NeManager neManager, NeCommand<?> cmd) {
        if (neManager != null) {
            neManager.sendCommand(cmd);
        }
    }

    public void sendCommand(NeCommand<?> cmd) {
        sendCommand(primaryNeManager, cmd);
    }

    public NeManager getPrimaryNeManager() {
        return primaryNeManager;
    }

    public int getFupId() {
        return fupId;
    }

    /**
     * The manager's last resolved version is preferred; the seeded default is returned only when
     * there is no manager.
     */
    public NeVersionInfo getDsVersion() {
        if (primaryNeManager != null) {
            return primaryNeManager.getLastResolvedDsVersion();
        }

        return neVersionInfo;
    }

    private void stop(NeManager neManager) {
        if (neManager != null) {
            neManager.deactivate();
        }
    }

    public void deactivate() {
        stop(primaryNeManager);
    }

    private void activate(NeManager neManager) {
        if (neManager != null) {
            neManager.activate();
        }
    }

    public void activate(){
        activate(primaryNeManager);
    }

    /**
     * Matches only the exact primary ip, whereas neManagerLookup asks the manager which ips it
     * manages.
     */
    public NeManager getNeManager(int neManagerIp) {
        if(primaryNeIp == neManagerIp){
            return primaryNeManager;
        }
        return null;
    }

    /**
     * Can match any ip the manager reports through isManagingNeIp, not just primaryNeIp.
     */
    public NeManager neManagerLookup(int neIp){
        NeManager neManager;

        if((neManager = neManagerLookup(neIp,primaryNeManager)) != null){
            return neManager;
        }
        return null;
    }

    private NeManager neManagerLookup(int neIp, NeManager manager){
        return (manager == null) ? null : (manager.isManagingNeIp(neIp)) ? manager : null;
    }

    /**
     * Changes only the stored id; the NeManager built at construction is not told.
     */
    public void setPrimaryNeId(int primaryNeId) {
        this.primaryNeId = primaryNeId;
    }

    public int getPrimaryNeId() {
        return primaryNeId;
    }

    private void clearOutOfSequenceCounter(NeManager neManager){
        if(neManager != null) {
            neManager.clearOutOfSequenceCounter();
        }
    }

    public void clearOutOfSequenceCounter(){
        clearOutOfSequenceCounter(primaryNeManager);
    }

    /**
     * When there is no manager, only the stored name and group fields change; otherwise the
     * manager is also renamed.
     */
    public void updateReceiver(FupData dbReceiver) {
        primaryNeName = dbReceiver.getPrimaryNeName();
        neGroupId = dbReceiver.getNeGroupId();
        if(primaryNeManager != null){
            primaryNeManager.setName(primaryNeName);
            setNeGroupId(neGroupId);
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

    public String getPrimaryNeName(){
        return primaryNeName;
    }
}

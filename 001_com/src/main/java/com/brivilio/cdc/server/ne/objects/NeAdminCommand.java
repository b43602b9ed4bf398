package com.brivilio.cdc.server.ne.objects;

import com.brivilio.cdc.server.ne.enums.FupTargetTypes;
import com.brivilio.cdc.utils.admin.CdcAdminCommand;
import com.brivilio.cdc.utils.admin.enums.CdcAdminCommandTypes;

/**
 * Each instance of this class represents an admin command that can be sent to the data source.
 * 
 */
public class NeAdminCommand extends CdcAdminCommand {

    private static final long serialVersionUID = -7807838367366639966L;

    /**
     * Same value as the default fupId, so a command whose fupId is never set carries ALL_FUPS.
     */
    public static final int ALL_FUPS = 0;

    /**
     * Defaults give a command with no FUP target, no flags set, an empty NE address and version 0
     * until the setters change them.
     */
    private FupTargetTypes fupTargetType = FupTargetTypes.NONE;
    private int fupId = 0;
    private boolean statisticsCmd = false;
    private boolean purgeCmd = false;
    private boolean stopCmd = false;
    private boolean restartCmd = false;
    private boolean printListCmd = false;
    /**
     * Starts as an empty string rather than null, so toString and callers reading it never see
     * null unless setNeIP(null) is called.
     */
    private String neIP = "";
    private int dsVersion = 0;
    private boolean resetCounters = false; //request to reset the statistics counters

    /**
     * Constructor
     * 
     * @param cmdType Ds Command Type to send
     */
    public NeAdminCommand(CdcAdminCommandTypes cmdType) {
        // Only the command type goes to the base class. Every field below keeps its default until
        // a setter is called.
        super(cmdType);
    }
    
    @Override
    public String toString() {
        // Prints only the fields declared in this class. State held by CdcAdminCommand, such as
        // the command type, is not part of this text.
        return "fupTargetType=" + this.fupTargetType + " ,fupId=" + this.fupId + " ,statisticsCmd=" + this.statisticsCmd
                + " ,purgeCmd=" + this.purgeCmd + " ,stopCmd=" + this.stopCmd + " ,restartCmd=" + this.restartCmd 
                + " ,printListCmd=" + this.printListCmd + " ,neIP=" + this.neIP + " ,dsVersion=" + this.dsVersion
                + " ,resetCounters=" + this.resetCounters + " ";
    }

    /**
     * @return the fupTargetType
     */
    public FupTargetTypes getFupTargetType() {
        return this.fupTargetType;
    }

    /**
     * @param fupTargetType the fupTargetType to set
     */
    public void setFupTargetType(FupTargetTypes fupTargetType) {
        this.fupTargetType = fupTargetType;
    }

    /**
     * @return the fupId
     */
    public int getFupId() {
        return this.fupId;
    }

    /**
     * @param fupId the fupId to set
     */
    public void setFupId(int fupId) {
        // No range check is made. Passing ALL_FUPS here is how a caller asks for every FUP rather
        // than a single one.
        this.fupId = fupId;
    }

    /**
     * @return the statisticsCmd
     */
    public boolean isStatisticsCmd() {
        return this.statisticsCmd;
    }

    /**
     * @param statisticsCmd the statisticsCmd to set
     */
    public void setStatisticsCmd(boolean statisticsCmd) {
        this.statisticsCmd = statisticsCmd;
    }

    /**
     * @return the purgeCmd
     */
    public boolean isPurgeCmd() {
        return this.purgeCmd;
    }

    /**
     * @param purgeCmd the purgeCmd to set
     */
    public void setPurgeCmd(boolean purgeCmd) {
        this.purgeCmd = purgeCmd;
    }

    /**
     * @return the stopCmd
     */
    public boolean isStopCmd() {
        return this.stopCmd;
    }

    /**
     * @param stopCmd the stopCmd to set
     */
    public void setStopCmd(boolean stopCmd) {
        this.stopCmd = stopCmd;
    }

    /**
     * @return the restartCmd
     */
    public boolean isRestartCmd() {
        return this.restartCmd;
    }

    /**
     * @param restartCmd the restartCmd to set
     */
    public void setRestartCmd(boolean restartCmd) {
        this.restartCmd = restartCmd;
    }

    /**
     * @return the printListCmd
     */
    public boolean isPrintListCmd() {
        return this.printListCmd;
    }

    /**
     * @param printListCmd the printListCmd to set
     */
    public void setPrintListCmd(boolean printListCmd) {
        this.printListCmd = printListCmd;
    }

    /**
     * @return the neIP
     */
    public String getNeIP() {
        return this.neIP;
    }

    /**
     * @param neIP the neIP to set
     */
    public void setNeIP(String neIP) {
        // Stored as given, with no format check and no null check.
        this.neIP = neIP;
    }

    /**
     * @return the dsVersion
     */
    public int getDsVersion() {
        return this.dsVersion;
    }

    /**
     * @param dsVersion the dsVersion to set
     */
    public void setDsVersion(int dsVersion) {
        // Stored as given. Zero is also the value when no version has been set.
        this.dsVersion = dsVersion;
    }

    /**
     * @return the resetCounters
     */
    public boolean isResetCounters() {
        return this.resetCounters;
    }

    /**
     * @param resetCounters the resetCounters to set
     */
    public void setResetCounters(boolean resetCounters) {
        // This only marks the request to reset the statistics counters. Nothing in this class acts
        // on the flag.
        this.resetCounters = resetCounters;
    }
}

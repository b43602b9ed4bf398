/*
 * Admin command carrying options for network-element handling: a FUP target type and id, several
 * action flags, an NE IP, a DS version and a counter-reset flag. Only the command type is given at
 * construction and passed to CdcAdminCommand; every other option is set through setters afterwards
 * and read back by whoever executes the command. toString lists all options on one line.
 */
package com.brivilio.cdc.server.ne.objects;

import com.brivilio.cdc.server.ne.enums.FupTargetTypes;
import com.brivilio.cdc.server.utils.admin.CdcAdminCommand;
import com.brivilio.cdc.server.utils.admin.CdcAdminCommandTypes;

public class NeAdminCommand extends CdcAdminCommand {

	/**
	 * Java serialization compares this id when reading an instance back, so it must stay fixed for
	 * stored or transmitted commands to remain readable.
	 */
	private static final long serialVersionUID = -7807838367366639966L;

	
	public static final int ALL_FUPS = 0;
	
	/**
	 * Unless a setter changes them, the target type is NONE and the id is ALL_FUPS, which is 0.
	 */
	private FupTargetTypes fupTargetType = FupTargetTypes.NONE;
	private int fupId = ALL_FUPS;
	
	/**
	 * The action flags are separate booleans, so several may be set at once; nothing in this class
	 * makes them exclusive.
	 */
	private boolean statisticsCmd = false;
	private boolean purgeCmd = false;
	private boolean stopCmd = false;
	private boolean restartCmd = false;
	private boolean printListCmd = false;
	
	/**
	 * An empty string and 0 are the defaults when no NE IP or DS version is given.
	 */
	private String neIP = "";
	private int dsVersion = 0;
	
	private boolean resetCounters = false;
	
	

	public NeAdminCommand(CdcAdminCommandTypes type) {
		super(type);
	}

	@Override
	public String toString() {
		return "fupTargetType=" + fupTargetType + " ,fupId=" + fupId
				+ " ,statisticsCmd=" + statisticsCmd + " ,purgeCmd=" + purgeCmd
				+ " ,stopCmd=" + stopCmd + " ,restartCmd="
				+ restartCmd + " ,printListCmd="
				+ printListCmd + " ,neIP=" + neIP + " ,dsVersion=" + dsVersion 
				+ " ,resetCounters=" + resetCounters + " ";
	}

	public FupTargetTypes getFupTargetType() {
		return fupTargetType;
	}

	public void setFupTargetType(FupTargetTypes fupTargetType) {
		this.fupTargetType = fupTargetType;
	}

	public int getFupId() {
		return fupId;
	}

	public void setFupId(int fupId) {
		this.fupId = fupId;
	}

	public boolean isStatisticsCmd() {
		return statisticsCmd;
	}

	public void setStatisticsCmd(boolean statisticsCmd) {
		this.statisticsCmd = statisticsCmd;
	}

	public boolean isPurgeCmd() {
		return purgeCmd;
	}

	public void setPurgeCmd(boolean purgeCmd) {
		this.purgeCmd = purgeCmd;
	}


	public boolean isStopCmd() {
		return stopCmd;
	}

	public void setStopCmd(boolean stopCmd) {
		this.stopCmd = stopCmd;
	}

	public boolean isRestartCmd() {
		return restartCmd;
	}

	public void setRestartCmd(boolean restartCmd) {
		this.restartCmd = restartCmd;
	}

	public boolean isPrintListCmd() {
		return printListCmd;
	}

	public void setPrintListCmd(boolean printListCmd) {
		this.printListCmd = printListCmd;
	}

	public String getNeIP() {
		return neIP;
	}

	public void setNeIP(String neIP) {
		this.neIP = neIP;
	}

	public int getDsVersion() {
		return dsVersion;
	}

	public void setDsVersion(int dsVersion) {
		this.dsVersion = dsVersion;
	}

	public boolean isResetCounters() {
		return resetCounters;
	}

	public void setResetCounters(boolean resetCounters) {
		this.resetCounters = resetCounters;
	}

}

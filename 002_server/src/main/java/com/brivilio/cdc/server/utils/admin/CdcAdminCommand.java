/*
 * Serializable command sent from the client to the listener: a command type plus an optional
 * string value.
 */
package com.brivilio.cdc.server.utils.admin;

import java.io.Serializable;

public class CdcAdminCommand implements Serializable {
	/**
	 * Client and server must load the same value, or deserialization fails with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -4495910464880400940L;
	CdcAdminCommandTypes commandType;
	String value;

	public CdcAdminCommand() {
	}

	public CdcAdminCommand(CdcAdminCommandTypes commandType) {
		this.commandType = commandType;
	}

	public CdcAdminCommand(CdcAdminCommandTypes commandType, String value) {
		this.commandType = commandType;
		this.value = value;
	}

	public CdcAdminCommandTypes getCommandType() {
		return commandType;
	}

	public void setCommandType(CdcAdminCommandTypes commandType) {
		this.commandType = commandType;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}

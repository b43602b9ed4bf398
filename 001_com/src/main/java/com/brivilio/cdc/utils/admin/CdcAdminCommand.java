/*
 * Serializable message that pairs a CdcAdminCommandTypes kind with an optional string value. The
 * no-arg constructor and setters let the fields be filled after creation, and constructors that
 * omit the value leave it null.
 */
package com.brivilio.cdc.utils.admin;

import com.brivilio.cdc.utils.admin.enums.CdcAdminCommandTypes;

import java.io.Serializable;

/**
 * 
 * a generic admin command send to all administration items.
 */
public class CdcAdminCommand implements Serializable{

	/**
	 * Fixed id, so changing it makes instances serialized under the current id fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -4495910464880400940L;
	CdcAdminCommandTypes commandType;
	String value;
	
	public CdcAdminCommand() {
	}
	
	public CdcAdminCommand(CdcAdminCommandTypes commandType) {
		super();
		this.commandType = commandType;
	}
	
	public CdcAdminCommand(CdcAdminCommandTypes commandType, String value) {
		super();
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

/*
 * One SNMP table row, split into snmp4j index values and column values, as read by
 * SNMPUtils.addRow.
 */
package com.brivilio.cdc.utils.snmp;

import org.snmp4j.smi.Variable;

public interface DataRow {
	public Variable[] createIndex();
	public Variable[] createColumns();
}

/*
 * Static helpers for the SNMP subagent: addRow turns a DataRow into a row of a mutable snmp4j
 * table, and the two getters fetch registered MIB objects from the SnmpSubagent singleton by class
 * name.
 */
package com.brivilio.cdc.utils.snmp;

import com.brivilio.cdc.configuration.CdcConstants;
import com.brivilio.nms.infra.snmp.mibs.AllotMdMib;
import com.brivilio.nms.infra.snmp.mibs.AllotMib;
import com.brivilio.nms.infra.snmp.subagent.SnmpSubagent;

import org.snmp4j.agent.mo.DefaultMOMutableTableModel;
import org.snmp4j.agent.mo.MOTable;
import org.snmp4j.agent.mo.MOTableRow;
import org.snmp4j.smi.OID;

public class SNMPUtils {

	/**
	 * Built once at class load by joining the configuration directory path with the file name.
	 */
	public static final String MIB_PROPERTIES_FILE =  CdcConstants.getCdcConfPath() + "mib.properties";
	
	public static void addRow(MOTable table, DataRow rowData)
	{
		// A null table or row is ignored silently instead of raising an error.
		if((table == null) || (rowData == null))
			return;
		
		// The table must use a DefaultMOMutableTableModel, otherwise this cast throws
		// ClassCastException.
		DefaultMOMutableTableModel model = ((DefaultMOMutableTableModel) table.getModel());
		// The table's own index definition encodes the row's index variables into the row OID.
		OID index = table.getIndexDef().getIndexOID(rowData.createIndex());
		MOTableRow row = model.createRow(index, rowData.createColumns());
		model.addRow(row);
	}
	
	public static AllotMdMib getAllotMdMib()
	{
		// The lookup key is the fully qualified class name, and the cast requires an AllotMdMib to
		// be registered under it.
		return (AllotMdMib) SnmpSubagent.getInstance().getMib(AllotMdMib.class.getName());
	}
	
	public static AllotMib getAllotMib()
	{
		return (AllotMib) SnmpSubagent.getInstance().getMib(AllotMib.class.getName());
	}
	
}

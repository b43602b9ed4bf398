/*
 * Holds the integer codes that identify data-source message types and turns a code into a readable
 * label. The codes are plain int constants rather than an enum, so any int, known or not, can be
 * passed to toString and still gets a label.
 */
package com.brivilio.cdc.server.communication.messages.enums;

public class DataSourceMessageType {

	/**
	 * Codes are not contiguous: values such as 2, 7, 8, 10 and 12 to 17 have no constant here.
	 */
	public final static int DSC_M_NOT_SET=0;
	public final static int DSC_M_UPD_HOST_IPAS=1;
	public final static int DSC_M_UPD_HOST_INTERNAL=3;
	public final static int DSC_M_DEL_HOST_IPAS=4;
	public final static int DSC_M_DEL_IP=5;
	public final static int DSC_M_KEEPALIVE=6;
	public final static int DSC_M_SYNC=9;
	public final static int DSC_M_RET_BASIC_GRP=11;
	public final static int DSC_M_ACK_FUP=18;
	public final static int DSC_M_FUP_NEGOTIATION_REP=19;
	public final static int DSC_M_UNIT_BW_REPORT=23;
	public final static int DSC_M_START_NEW_REPORT=24;
	public final static int DSC_M_END_OF_REPORT=25;
	public final static int DSC_M_MULTIPLE_GEN=26;
	public final static int DSC_M_ENHANCE_UPD=28; // UpdateHostIpas with extended capacity capability
	public final static int DSC_M_EVENT_TRIGGER=29; // Trigger metadata event update for one or more triggers 
	public final static int DSC_M_NOTIFY_DEPRECATED=30; // notify of mapping occurrences
	public final static int DSC_M_SYNC_ENHANCE=31;
	public final static int DSC_M_FUP_NEGOTIATION_REQ=32;
	public final static int DSC_M_NOTIFY=33;
	public final static int DSC_M_FUP_NEGOTIATION_RES=34;
	public final static int DSC_M_FUP_SYNC_REQ=35;
	public final static int DSC_M_FUP_SYNC_STATUS=36;
	public final static int DSC_M_UPD_ABC_IP=37; // ABC map update
	
	public final static int DSC_M_FUP_THIN_SYN_REQ=38;
	public final static int DSC_M_DEL_SESSION=39;
	
	
	//QOS DCM + CONGESTION DETECTION
	public final static int DSC_M_NET_UNIT_SET=40;
	public final static int DSC_M_NET_UNIT_DELETE=41;
	public final static int DSC_M_NET_UNIT_SYNC_REQ=42;
	public final static int DSC_M_NET_UNIT_SYNC_ENHANCE=43;
	public final static int DSC_M_NET_UNIT_SYNC_STATUS=44;
	public final static int DSC_M_CMTS_MESSAGE_DATA=45; 
	//NetworkAware II
	public final static int DSC_M_NETAWARE_UNIT_DATA=46;
	/**
	 * Set to 47, one above the highest defined code, 46.
	 */
	public final static int _MESSAGE_TYPE_UPPER_BOUND_=47; 


	/**
	 * Returns a fixed label per known code; codes 1 and 3 share the label "Start Message", so the
	 * label alone does not tell them apart.
	 */
	public static String toString(int dataSourceMessageType) {
		// Each case label is a compile-time constant, so a new code must differ from every
		// existing one or the switch no longer compiles.
		switch (dataSourceMessageType) {

		case DataSourceMessageType.DSC_M_NOT_SET: return "Not Set";	
		case DataSourceMessageType.DSC_M_UPD_HOST_IPAS: return "Start Message";	
		case DataSourceMessageType.DSC_M_UPD_HOST_INTERNAL: return "Start Message";	
		case DataSourceMessageType.DSC_M_DEL_IP: return "Delete IP Message";	 
		case DataSourceMessageType.DSC_M_DEL_HOST_IPAS: return "Stop Message";	
		case DataSourceMessageType.DSC_M_KEEPALIVE: return "Keep Alive Message";	

		// Java switch selects by value, so placing this case ahead of lower codes does not change
		// any result.
		case DataSourceMessageType.DSC_M_FUP_SYNC_STATUS: return "Fup Sync Status";


		case DataSourceMessageType.DSC_M_SYNC: return "Sync Message";	
		case DataSourceMessageType.DSC_M_ACK_FUP: return "ACK Message"; 
		case DataSourceMessageType.DSC_M_SYNC_ENHANCE: return "Sync Enhance Message";
		case DataSourceMessageType.DSC_M_MULTIPLE_GEN: return "Multiple Gen Message";
		case DataSourceMessageType.DSC_M_ENHANCE_UPD: return "Enhance Update Message"; 
		case DataSourceMessageType.DSC_M_EVENT_TRIGGER: return "Event Trigger Message";
		case DataSourceMessageType.DSC_M_NOTIFY_DEPRECATED: return "Notify Deprecated";
		case DataSourceMessageType.DSC_M_FUP_NEGOTIATION_REQ: return "Fup Negotiation Request";
		case DataSourceMessageType.DSC_M_FUP_NEGOTIATION_REP: return "Fup Negotiation Reply";
		case DataSourceMessageType.DSC_M_FUP_NEGOTIATION_RES: return "Fup Negotiation Resolution";
		case DataSourceMessageType.DSC_M_NOTIFY: return "Notify Message";
		case DataSourceMessageType.DSC_M_UPD_ABC_IP: return "ABC Map Update";
		case DataSourceMessageType.DSC_M_FUP_THIN_SYN_REQ: return "Thin Sync Request";
		case DataSourceMessageType.DSC_M_DEL_SESSION: return "Delete Session";

		//QOS DCM + Congestion DETECTION
		case DataSourceMessageType.DSC_M_NET_UNIT_SET: return "Set Network Unit";
		case DataSourceMessageType.DSC_M_NET_UNIT_DELETE: return "Delete Network Unit";
		case DataSourceMessageType.DSC_M_NET_UNIT_SYNC_REQ: return "Network Unit Sync Req";
		case DataSourceMessageType.DSC_M_NET_UNIT_SYNC_ENHANCE: return "Network Unit Sync Enhance";
		case DataSourceMessageType.DSC_M_NET_UNIT_SYNC_STATUS: return "Network Unit Sync Status";
		case DataSourceMessageType.DSC_M_CMTS_MESSAGE_DATA: return "CMTS Message Data";
		case DataSourceMessageType.DSC_M_NETAWARE_UNIT_DATA: return "Net Aware Unit Data Message";
		
		// Reached by any code without a case, including the defined codes 11, 23, 24, 25 and 35;
		// for 35 the result is "undefind (35)".
		default: return "undefind (" +dataSourceMessageType + ")";


		}
	}	

	


}

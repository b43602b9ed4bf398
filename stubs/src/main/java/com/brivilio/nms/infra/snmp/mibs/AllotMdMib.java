package com.brivilio.nms.infra.snmp.mibs;

/**
 * STAND-IN for the AllotMdMib MIB class of the network management infrastructure, which is not
 * available: a plain object that the SNMP subagent stand-in loads and hands out by class name.
 */
public class AllotMdMib {
}

/*
 * Declares an empty record type with no fields or behaviour.
 */
package com.brivilio.cdc.server.report.objects;

public class NetunitLateArrivalRecordData {}

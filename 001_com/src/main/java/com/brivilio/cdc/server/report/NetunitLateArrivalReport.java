/*
 * Declares an empty report class with no fields or methods.
 */
package com.brivilio.cdc.server.report;

public class NetunitLateArrivalReport {

}

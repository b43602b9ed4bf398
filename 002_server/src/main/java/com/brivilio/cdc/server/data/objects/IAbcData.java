/*
 * Declares no methods; NetworkUnitData is one class that implements it.
 */
package com.brivilio.cdc.server.data.objects;

public interface IAbcData {
}

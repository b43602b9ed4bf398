/*
 * Declares no methods and serves as the item type in CommonDataAccess.
 */
package com.brivilio.cdc.server.data.interfaces;

public interface IAbcData {
}

/*
 * Callback contract with one method that takes no arguments and returns nothing.
 */
package com.brivilio.cdc.configuration.interfaces;

public interface CdcConfigurationUpdatable {
  void configurationUpdated();
}

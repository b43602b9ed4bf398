/*
 * Immutable counts of network units: a total plus how many are congested and cleared, stored as
 * given with no check that the parts fit the total.
 */
package com.brivilio.cdc.server.dto;

public class NetUnitsDTO {
  private final int totalNetUnits;
  private final int totalCongested;
  private final int totalCleared;

  public NetUnitsDTO(int totalNetUnits, int totalCongested, int totalCleared) {
    this.totalNetUnits = totalNetUnits;
    this.totalCongested = totalCongested;
    this.totalCleared = totalCleared;
  }

  public int getTotalNetUnits() {
    return totalNetUnits;
  }

  public int getTotalCongested() {
    return totalCongested;
  }

  public int getTotalCleared() {
    return totalCleared;
  }
}

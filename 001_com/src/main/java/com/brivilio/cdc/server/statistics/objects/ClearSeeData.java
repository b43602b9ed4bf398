package com.brivilio.cdc.server.statistics.objects;

import com.brivilio.cdc.configuration.object.TargetIpInfo;

/**
 * ClearSee data that describes the connect and retry mechanism to send reported
 * CS data.
 */
public class ClearSeeData {

  /**
   * Whether the ClearSee feature is active
   */
  private Boolean csActivationState;

  /**
   * The number of connection retries
   */
  private Integer numberOfRetries;

  /**
   * The target ip information. IP and port
   */
  private TargetIpInfo targetIpInfo;

  /**
   * Values are stored as given; any of them may be null.
   */
  public ClearSeeData(Boolean csActivationState,
                      Integer numberOfRetries,
                      TargetIpInfo targetIpInfo) {
    this.csActivationState = csActivationState;
    this.numberOfRetries = numberOfRetries;
    setTargetIpInfo(targetIpInfo);
  }

  /**
   * Returns the wrapper Boolean, so callers unboxing it get a NullPointerException when the state
   * is unset.
   */
  public Boolean isCsActive() {
    return csActivationState;
  }

  public Boolean getCsActivationState() {
    return csActivationState;
  }

  public void setCsActivationState(Boolean csActivationState) {
    this.csActivationState = csActivationState;
  }

  public Integer getNumberOfRetries() {
    return numberOfRetries;
  }

  public void setNumberOfRetries(Integer numberOfRetries) {
    this.numberOfRetries = numberOfRetries;
  }

  public TargetIpInfo getTargetIpInfo() {
    return targetIpInfo;
  }

  public void setTargetIpInfo(TargetIpInfo targetIpInfo) {
    this.targetIpInfo = targetIpInfo;
  }
}

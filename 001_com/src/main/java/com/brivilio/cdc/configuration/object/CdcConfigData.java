/*
 * Carries one CDC configuration snapshot: the QualaTro switch, detection and control configs,
 * network-element target info held in a NeTargetInfoMapper, the ClearSee target list, a zipped QoE
 * netunit config string and several boolean flags. Detection and control configs each have one
 * setter that stores a new copy and one that stores the given reference.
 */
package com.brivilio.cdc.configuration.object;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class CdcConfigData {

  /**
   * Boxed, so it may be null; isQualaTroEnabled treats null as false.
   */
  private Boolean qualaTroEnabled;

  private DetectionConfig detectionConfig;

  private ControlConfig controlConfig;

  private NeTargetInfoMapper neTargetInfoMapper;

  /**
   * Starts empty, but the setter stores whatever list it receives, null included, and the getter
   * returns that same list.
   */
  private List<TargetIpInfo> clearSeeTargetList = new ArrayList<TargetIpInfo>();

  private String qoeNetunitConfigFileZipped;

  /**
   * Primitive flags behind Boolean accessors: getters never return null, and passing null to those
   * setters throws a NullPointerException on unboxing.
   */
  private boolean qoeNetunitConfigFileZippedFlag;
  private boolean neTargetInfoListFlag;
  private boolean clearSeeServiceInfoFlag;
  private boolean congestionConfigFlag;
  private boolean globalBwMode;

  public Boolean getQualaTroEnabled() {
    return qualaTroEnabled;
  }

  public void setQualaTroEnabled(Boolean qualaTroEnabled) {
    this.qualaTroEnabled = qualaTroEnabled;
  }

  public DetectionConfig getCongestionDetectionConfig() {
    return detectionConfig;
  }

  /**
   * Stores a new object built by DetectionConfig's copy constructor instead of the argument;
   * setDetectionConfig below keeps the given reference.
   */
  public void setCongestionDetectionConfig(DetectionConfig detectionConfig) {
    this.detectionConfig = new DetectionConfig(detectionConfig);
  }

  public void setDetectionConfig(DetectionConfig detectionConfig) {
    this.detectionConfig = detectionConfig;
  }

  public ControlConfig getCongestionControlConfig() {
    return controlConfig;
  }

  /**
   * Same copy-versus-reference split as detection: this setter copies, setControlConfig keeps the
   * reference.
   */
  public void setCongestionControlConfig(ControlConfig controlConfig) {
    this.controlConfig = new ControlConfig(controlConfig);
  }

  public void setControlConfig(ControlConfig controlConfig) {
    this.controlConfig = controlConfig;
  }

  public NeTargetInfoMapper getNeTargetInfoMapper() {
    return neTargetInfoMapper;
  }

  public void setNeTargetInfoMapper(NeTargetInfoMapper neTargetInfoMapper) {
    this.neTargetInfoMapper = neTargetInfoMapper;
  }

  public void setQoeNetunitConfigFileZipped(String qoeNetunitConfigFileZipped) {
    this.qoeNetunitConfigFileZipped = qoeNetunitConfigFileZipped;
  }

  public String getQoeNetunitConfigFileZipped() {
    return qoeNetunitConfigFileZipped;
  }

  /**
   * Builds a fresh HashSet each call, so entries equal to each other collapse into one; returns
   * null when the mapper or its map is missing.
   */
  public Collection<NeTargetInfo> getNeTargetInfoList() {
    if (neTargetInfoMapper != null && neTargetInfoMapper.getNeTargetInfoMap() != null) {
      return new HashSet<NeTargetInfo>(neTargetInfoMapper.getNeTargetInfoMap());
    } else {
      return null;
    }
  }

  /**
   * Replaces the whole mapper, discarding any set before.
   */
  public void setNeTargetInfoList(Collection<NeTargetInfo> neTargetInfoList) {
    this.neTargetInfoMapper = new NeTargetInfoMapper(neTargetInfoList);
  }

  public boolean isQualaTroEnabled() {
    return (qualaTroEnabled != null) && qualaTroEnabled;
  }

  public Boolean getQoeNetunitConfigFileZippedFlag() {
    return qoeNetunitConfigFileZippedFlag;
  }

  public void setQoeNetunitConfigFileZippedFlag(Boolean qoeNetunitConfigFileZippedFlag) {
    this.qoeNetunitConfigFileZippedFlag = qoeNetunitConfigFileZippedFlag;
  }

  public Boolean getNeTargetInfoListFlag() {
    return neTargetInfoListFlag;
  }

  public void setNeTargetInfoListFlag(Boolean neTargetInfoListFlag) {
    this.neTargetInfoListFlag = neTargetInfoListFlag;
  }

  public Boolean getClearSeeServiceInfoFlag() {
    return clearSeeServiceInfoFlag;
  }

  public void setClearSeeServiceInfoFlag(Boolean clearSeeServiceInfoFlag) {
    this.clearSeeServiceInfoFlag = clearSeeServiceInfoFlag;
  }

  public Boolean getCongestionConfigFlag() {
    return congestionConfigFlag;
  }

  public void setCongestionConfigFlag(Boolean congestionConfigFlag) {
    this.congestionConfigFlag = congestionConfigFlag;
  }
  public boolean isGlobalBwMode() {
    return globalBwMode;
  }

  public void setGlobalBwMode(boolean globalBwMode) {
    this.globalBwMode = globalBwMode;
  }
public List<TargetIpInfo> getClearSeeTargetList() {
	return clearSeeTargetList;
}

public void setClearSeeTargetList(List<TargetIpInfo> clearSeeTargetList) {
	this.clearSeeTargetList = clearSeeTargetList;
}
}

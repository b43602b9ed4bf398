/*
 * Mutable bean describing one network element: identifiers, bandwidth and congestion values all
 * held as strings, plus nested control, detection and statistics objects. Each field has a plain
 * getter and setter with no checks or conversion. Every field starts null until set, and any
 * string, numeric or not, is stored and returned as given.
 */
package com.brivilio.cdc.server.dto;

public class NetworkElementDTO {
    private String id;
    private String name;
    private String neABCId;
    private String unitGroup;
    private String paramBitmask;
    /**
     * Each direction keeps a bandwidth value and a separate LUT value, and the two are
     * independent: setting one never updates the other.
     */
    private String inboundMaxBandwidth;
    private String inboundMaxBandwidthLUT;
    private String outboundMaxBandwidth;
    private String outboundMaxBandwidthLUT;
    /**
     * Congestion state per direction, stored as free text with no set of allowed values enforced
     * here.
     */
    private String inboundCongestionState;
    private String outboundCongestionState;
    /**
     * A separate bwLUT value, set and read on its own, with no link in this class to the inbound
     * and outbound LUT fields.
     */
    private String bwLUT;
    /**
     * The three nested objects are stored by reference: setters keep the object passed in and
     * getters hand that same object back, so changes made to it through any holder show through
     * this DTO.
     */
    private ControlConfigDTO controlConfig;
    private DetectionConfigDTO detectionConfig;
    private NetworkElementStatisticsDTO networkElementStatistics;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNeABCId() {
        return neABCId;
    }

    public void setNeABCId(String neABCId) {
        this.neABCId = neABCId;
    }

    public String getUnitGroup() {
        return unitGroup;
    }

    public void setUnitGroup(String unitGroup) {
        this.unitGroup = unitGroup;
    }

    public String getParamBitmask() {
        return paramBitmask;
    }

    public void setParamBitmask(String paramBitmask) {
        this.paramBitmask = paramBitmask;
    }

    public String getInboundMaxBandwidth() {
        return inboundMaxBandwidth;
    }

    public void setInboundMaxBandwidth(String inboundMaxBandwidth) {
        this.inboundMaxBandwidth = inboundMaxBandwidth;
    }

    public String getInboundMaxBandwidthLUT() {
        return inboundMaxBandwidthLUT;
    }

    public void setInboundMaxBandwidthLUT(String inboundMaxBandwidthLUT) {
        this.inboundMaxBandwidthLUT = inboundMaxBandwidthLUT;
    }

    public String getOutboundMaxBandwidth() {
        return outboundMaxBandwidth;
    }

    public void setOutboundMaxBandwidth(String outboundMaxBandwidth) {
        this.outboundMaxBandwidth = outboundMaxBandwidth;
    }

    public String getOutboundMaxBandwidthLUT() {
        return outboundMaxBandwidthLUT;
    }

    public void setOutboundMaxBandwidthLUT(String outboundMaxBandwidthLUT) {
        this.outboundMaxBandwidthLUT = outboundMaxBandwidthLUT;
    }

    public String getInboundCongestionState() {
        return inboundCongestionState;
    }

    public void setInboundCongestionState(String inboundCongestionState) {
        this.inboundCongestionState = inboundCongestionState;
    }

    public String getOutboundCongestionState() {
        return outboundCongestionState;
    }

    public void setOutboundCongestionState(String outboundCongestionState) {
        this.outboundCongestionState = outboundCongestionState;
    }

    public String getBwLUT() {
        return bwLUT;
    }

    public void setBwLUT(String bwLUT) {
        this.bwLUT = bwLUT;
    }

    public ControlConfigDTO getControlConfig() {
        return controlConfig;
    }

    public void setControlConfig(ControlConfigDTO controlConfig) {
        this.controlConfig = controlConfig;
    }

    public DetectionConfigDTO getDetectionConfig() {
        return detectionConfig;
    }

    public void setDetectionConfig(DetectionConfigDTO detectionConfig) {
        this.detectionConfig = detectionConfig;
    }

    public NetworkElementStatisticsDTO getNetworkElementStatistics() {
        return networkElementStatistics;
    }

    public void setNetworkElementStatistics(NetworkElementStatisticsDTO networkElementStatistics) {
        this.networkElementStatistics = networkElementStatistics;
    }
}

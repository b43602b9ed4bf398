/*
 * Plain holder for four update sensitivity settings: a minimum interval, a
 * BandwidthUpdateChangeTypes value, a percentage change and an absolute change. No method
 * validates or relates them; the copy constructor duplicates all four into a new instance.
 */
package com.brivilio.cdc.configuration.object;

import com.brivilio.cdc.configuration.enums.BandwidthUpdateChangeTypes;

public class ControlSensitivityLevel {
    private Integer updatesMinimumInterval;
    private BandwidthUpdateChangeTypes bandwidthUpdateChangeType;
    /**
     * Percentage and absolute change are separate nullable fields, and both can be set at once;
     * nothing here picks between them.
     */
    private Float bandwidthUpdateChangeInPercentage;
    private Integer bandwidthUpdateChangeInAbsoluteValue;

    public ControlSensitivityLevel(){}

    /**
     * All four fields are immutable types (Integer, Float and an enum), so copying the references
     * gives a copy that cannot change with the source; a null sensitivityLevel throws
     * NullPointerException.
     */
    public ControlSensitivityLevel(ControlSensitivityLevel sensitivityLevel){
        this.updatesMinimumInterval = sensitivityLevel.getUpdatesMinimumInterval();
        this.bandwidthUpdateChangeType = sensitivityLevel.getBandwidthUpdateChangeType();
        this.bandwidthUpdateChangeInPercentage = sensitivityLevel.getBandwidthUpdateChangeInPercentage();
        this.bandwidthUpdateChangeInAbsoluteValue = sensitivityLevel.getBandwidthUpdateChangeInAbsoluteValue();
    }

    public Integer getUpdatesMinimumInterval() {
        return updatesMinimumInterval;
    }

    public void setUpdatesMinimumInterval(Integer updatesMinimumInterval) {
        this.updatesMinimumInterval = updatesMinimumInterval;
    }

    public BandwidthUpdateChangeTypes getBandwidthUpdateChangeType() {
        return bandwidthUpdateChangeType;
    }

    public void setBandwidthUpdateChangeType(BandwidthUpdateChangeTypes bandwidthUpdateChangeType) {
        this.bandwidthUpdateChangeType = bandwidthUpdateChangeType;
    }

    public Float getBandwidthUpdateChangeInPercentage() {
        return bandwidthUpdateChangeInPercentage;
    }

    public void setBandwidthUpdateChangeInPercentage(Float bandwidthUpdateChangeInPercentage) {
        this.bandwidthUpdateChangeInPercentage = bandwidthUpdateChangeInPercentage;
    }

    public Integer getBandwidthUpdateChangeInAbsoluteValue() {
        return bandwidthUpdateChangeInAbsoluteValue;
    }

    public void setBandwidthUpdateChangeInAbsoluteValue(Integer bandwidthUpdateChangeInAbsoluteValue) {
        this.bandwidthUpdateChangeInAbsoluteValue = bandwidthUpdateChangeInAbsoluteValue;
    }
}

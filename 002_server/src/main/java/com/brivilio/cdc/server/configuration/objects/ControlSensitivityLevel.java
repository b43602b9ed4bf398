package com.brivilio.cdc.server.configuration.objects;

import com.brivilio.cdc.common.configuration.enums.BandwidthUpdateChangeTypes;
import com.brivilio.cdc.common.configuration.interfaces.CongestionControlSensitivityLevelInterface;

/**
 * class implements {@link CongestionControlSensitivityLevelInterface} which contains the sensitivity level for CongestionControl module
 * 
 *
 */
public class ControlSensitivityLevel implements CongestionControlSensitivityLevelInterface {

	/**
	 * Holds milliseconds when built from the interface constructor. The setter stores whatever it
	 * is given.
	 */
	private Integer updatesMinimumInterval;
	private BandwidthUpdateChangeTypes bandwidthUpdateChangeType;
	private Float bandwidthUpdateChangeInPercentage;
	private Integer bandwidthUpdateChangeInAbsoluteValue;

	/**
	 * Leaves every field null.
	 */
	public ControlSensitivityLevel() {
	}

	/**
	 * c-ctor for {@link ControlSensitivityLevel} which converts the updates
	 * minimum interval from seconds to milliseconds
	 * 
	 * @param sensitivityLevel
	 */
	public ControlSensitivityLevel(CongestionControlSensitivityLevelInterface sensitivityLevel) {

		// Converts seconds to milliseconds, for example 5 becomes 5000. A null interval throws
		// NullPointerException on unboxing. Values above 2147483 seconds overflow int and wrap.
		this.updatesMinimumInterval = sensitivityLevel.getUpdatesMinimumInterval() * 1000; // seconds to miliseconds
		// The change type, percentage and absolute value are copied unchanged.
		this.bandwidthUpdateChangeType = sensitivityLevel.getBandwidthUpdateChangeType();
		this.bandwidthUpdateChangeInPercentage = sensitivityLevel.getBandwidthUpdateChangeInPercentage();
		this.bandwidthUpdateChangeInAbsoluteValue = sensitivityLevel.getBandwidthUpdateChangeInAbsoluteValue();
	}

	/**
	 * @return the updatesMinimumInterval
	 */
	@Override
	public Integer getUpdatesMinimumInterval() {
		return updatesMinimumInterval;
	}

	/**
	 * @param updatesMinimumInterval
	 *            the updatesMinimumInterval to set
	 */
	@Override
	public void setUpdatesMinimumInterval(Integer updatesMinimumInterval) {
		// No conversion happens here. Pass milliseconds to stay consistent with the constructor.
		this.updatesMinimumInterval = updatesMinimumInterval;
	}

	/**
	 * @return the bandwidthUpdateChangeType
	 */
	@Override
	public BandwidthUpdateChangeTypes getBandwidthUpdateChangeType() {
		return bandwidthUpdateChangeType;
	}

	/**
	 * @param bandwidthUpdateChangeType
	 *            the bandwidthUpdateChangeType to set
	 */
	@Override
	public void setBandwidthUpdateChangeType(BandwidthUpdateChangeTypes bandwidthUpdateChangeType) {
		this.bandwidthUpdateChangeType = bandwidthUpdateChangeType;
	}

	/**
	 * @return the bandwidthUpdateChangeInPercentage
	 */
	@Override
	public Float getBandwidthUpdateChangeInPercentage() {
		return bandwidthUpdateChangeInPercentage;
	}

	/**
	 * @param bandwidthUpdateChangeInPercentage
	 *            the bandwidthUpdateChangeInPercentage to set
	 */
	@Override
	public void setBandwidthUpdateChangeInPercentage(Float bandwidthUpdateChangeInPercentage) {
		this.bandwidthUpdateChangeInPercentage = bandwidthUpdateChangeInPercentage;
	}

	/**
	 * @return the bandwidthUpdateChangeInAbsoluteValue
	 */
	@Override
	public Integer getBandwidthUpdateChangeInAbsoluteValue() {
		return bandwidthUpdateChangeInAbsoluteValue;
	}

	/**
	 * @param bandwidthUpdateChangeInAbsoluteValue
	 *            the bandwidthUpdateChangeInAbsoluteValue to set
	 */
	@Override
	public void setBandwidthUpdateChangeInAbsoluteValue(Integer bandwidthUpdateChangeInAbsoluteValue) {
		this.bandwidthUpdateChangeInAbsoluteValue = bandwidthUpdateChangeInAbsoluteValue;
	}

}

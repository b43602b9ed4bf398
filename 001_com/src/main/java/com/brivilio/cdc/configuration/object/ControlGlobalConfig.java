/*
 * Holds the global dynamic bandwidth switches and lower limits for each direction, plus a
 * sensitivity level. The default constructor leaves all values null, and the copy constructor
 * copies each of the five values from another instance.
 */
package com.brivilio.cdc.configuration.object;

public class ControlGlobalConfig {

	/**
	 * Boxed Boolean, so an unset switch stays null; a caller that unboxes it into a boolean gets a
	 * NullPointerException.
	 */
	private Boolean enableGlobalDynamicBWInbound;
	private Boolean enableGlobalDynamicBWOutbound;
	private ControlSensitivityLevel sensitivityLevel;
	/**
	 * The lower limits are stored as given, with no range check.
	 */
	private Integer globalDynamicInboundBWLowerLimit;
	private Integer globalDynamicOutboundBWLowerLimit;

	public ControlGlobalConfig() {

	}

	/**
	 * A null source throws NullPointerException. The Boolean and Integer values are immutable, so
	 * copying them is enough. The sensitivity level goes through its setter by reference, so both
	 * instances share that same object.
	 */
	public ControlGlobalConfig(ControlGlobalConfig controlGlobalConfig) {
		enableGlobalDynamicBWInbound = controlGlobalConfig.getEnableGlobalDynamicBWInbound();
		enableGlobalDynamicBWOutbound = controlGlobalConfig.getEnableGlobalDynamicBWOutbound();
		setSensitivityLevel(controlGlobalConfig.getSensitivityLevel());
		globalDynamicInboundBWLowerLimit = controlGlobalConfig.getGlobalDynamicInboundBWLowerLimit();
		globalDynamicOutboundBWLowerLimit = controlGlobalConfig.getGlobalDynamicOutboundBWLowerLimit();
	}

	public Boolean getEnableGlobalDynamicBWInbound() {
		return enableGlobalDynamicBWInbound;
	}

	public void setEnableGlobalDynamicBWInbound(Boolean enableGlobalDynamicBWInbound) {
		this.enableGlobalDynamicBWInbound = enableGlobalDynamicBWInbound;
	}

	public Boolean getEnableGlobalDynamicBWOutbound() {
		return enableGlobalDynamicBWOutbound;
	}

	public void setEnableGlobalDynamicBWOutbound(Boolean enableGlobalDynamicBWOutbound) {
		this.enableGlobalDynamicBWOutbound = enableGlobalDynamicBWOutbound;
	}

	public ControlSensitivityLevel getSensitivityLevel() {
		return sensitivityLevel;
	}

	public void setSensitivityLevel(final ControlSensitivityLevel sensitivityLevel) {
		this.sensitivityLevel = sensitivityLevel;
	}

	public Integer getGlobalDynamicInboundBWLowerLimit() {
		return globalDynamicInboundBWLowerLimit;
	}

	public void setGlobalDynamicInboundBWLowerLimit(Integer globalDynamicInboundBWLowerLimit) {
		this.globalDynamicInboundBWLowerLimit = globalDynamicInboundBWLowerLimit;
	}

	public Integer getGlobalDynamicOutboundBWLowerLimit() {
		return globalDynamicOutboundBWLowerLimit;
	}

	public void setGlobalDynamicOutboundBWLowerLimit(Integer globalDynamicOutboundBWLowerLimit) {
		this.globalDynamicOutboundBWLowerLimit = globalDynamicOutboundBWLowerLimit;
	}

}

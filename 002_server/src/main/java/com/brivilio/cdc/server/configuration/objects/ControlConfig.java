/*
 * Presents the congestion control settings through CongestionControlConfigInterface by forwarding
 * every interface getter and setter to a held ControlGlobalConfig. A separate
 * ControlNetunitConfigMapper carries the per-net-unit settings. Both constructors create an empty
 * mapper whose map stays null until loadNetunitList or setControlNetunitConfigMap is called on it,
 * so per-unit lookups return null before then.
 */
package com.brivilio.cdc.server.configuration.objects;

import com.brivilio.cdc.common.configuration.interfaces.CongestionControlConfigInterface;
import com.brivilio.cdc.common.configuration.interfaces.CongestionControlSensitivityLevelInterface;

/**
 * class implements {@link CongestionControlConfigInterface} which contains CongestionControl config
 * It contains the network units configuration as well as global mode configuration
 * 
 *
 */
public class ControlConfig implements CongestionControlConfigInterface {
	
	private ControlGlobalConfig controlGlobalConfig;
	private ControlNetunitConfigMapper controlNetunitConfigMapper;
	
	
	/**
	 * Leaves every global value null, including the sensitivity level, so the delegating getters
	 * return null until a setter is called.
	 */
	public ControlConfig(){
		this.controlGlobalConfig = new ControlGlobalConfig();
		this.controlNetunitConfigMapper = new ControlNetunitConfigMapper();
	}
	
	/**
	 * C-TOR which basically parses the
	 * {@link CongestionControlConfigInterface} to
	 * {@link ControlGlobalConfig}
	 * 
	 * @param controlConfig
	 */
	public ControlConfig(CongestionControlConfigInterface controlConfig) {
		// Copies the global values from the given interface. The sensitivity level is wrapped in a
		// new ControlSensitivityLevel, which multiplies the interval by 1000, so 5 becomes 5000. A
		// null sensitivity level or a null interval throws NullPointerException.
		this.controlGlobalConfig = new ControlGlobalConfig(controlConfig);
		this.controlNetunitConfigMapper = new ControlNetunitConfigMapper();
	}
	
	/**
	 * Returns the held object itself, so changes made through it show up in this class's interface
	 * getters.
	 */
	public ControlGlobalConfig getCongestionControlGlobalConfig() {
		return controlGlobalConfig;
	}

	/**
	 * @param controlNetunitConfigMapper the controlNetunitConfigMapper to set
	 */
	public void setControlNetunitConfigMapper(ControlNetunitConfigMapper controlNetunitConfigMapper) {
		// Replaces the mapper by reference, and getControlNetunitConfigMapper returns this same
		// object.
		this.controlNetunitConfigMapper = controlNetunitConfigMapper;
	}

	/**
	 * @return the controlNetunitConfigMapper
	 */
	public ControlNetunitConfigMapper getControlNetunitConfigMapper() {
		return controlNetunitConfigMapper;
	}

	@Override
	public Boolean getEnableGlobalDynamicBWInbound() {
		return this.controlGlobalConfig.getEnableGlobalDynamicBWInbound();
	}

	@Override
	public void setEnableGlobalDynamicBWInbound(Boolean enableDynamicBWInbound) {
		this.controlGlobalConfig.setEnableGlobalDynamicBWInbound(enableDynamicBWInbound);
	}

	@Override
	public Boolean getEnableGlobalDynamicBWOutbound() {
		return this.controlGlobalConfig.getEnableGlobalDynamicBWOutbound();
	}

	@Override
	public void setEnableGlobalDynamicBWOutbound(Boolean enableDynamicBWOutbound) {
		 this.controlGlobalConfig.setEnableGlobalDynamicBWOutbound(enableDynamicBWOutbound);
	}

	@Override
	public CongestionControlSensitivityLevelInterface getSensitivityLevel() {
		return this.controlGlobalConfig.getSensitivityLevel();
	}

	/**
	 * The argument's static type is the interface, so ControlGlobalConfig's wrapping overload
	 * runs. The interval is multiplied by 1000 again even when a ControlSensitivityLevel is passed
	 * in, for example 5000 becomes 5000000.
	 */
	@Override
	public void setSensitivityLevel(CongestionControlSensitivityLevelInterface sensitivityLevel) {
		this.controlGlobalConfig.setSensitivityLevel(sensitivityLevel);
	}

	@Override
	public Integer getGlobalDynamicInboundBWLowerLimit() {
		return this.controlGlobalConfig.getGlobalDynamicInboundBWLowerLimit();
	}

	@Override
	public void setGlobalDynamicInboundBWLowerLimit(Integer globalDynamicInboundBWLowerLimit) {
		this.controlGlobalConfig.setGlobalDynamicInboundBWLowerLimit(globalDynamicInboundBWLowerLimit);
	}

	@Override
	public Integer getGlobalDynamicOutboundBWLowerLimit() {
		return this.controlGlobalConfig.getGlobalDynamicOutboundBWLowerLimit();
	}

	@Override
	public void setGlobalDynamicOutboundBWLowerLimit(Integer globalDynamicOutboundBWLowerLimit) {
		this.controlGlobalConfig.setGlobalDynamicOutboundBWLowerLimit(globalDynamicOutboundBWLowerLimit);
	}

	
}

package com.brivilio.cdc.server.configuration.objects;

import com.brivilio.cdc.common.configuration.interfaces.CongestionControlConfigInterface;
import com.brivilio.cdc.common.configuration.interfaces.CongestionControlSensitivityLevelInterface;

/**
 * class which contains the global CongestionControl configuration parsed from {@link CongestionControlConfigInterface}
 * 
 *
 */
public class ControlGlobalConfig {

	/**
	 * All fields are boxed and stay null when the default constructor is used.
	 */
	private Boolean enableGlobalDynamicBWInbound;
	private Boolean enableGlobalDynamicBWOutbound;
	private ControlSensitivityLevel sensitivityLevel;
	private Integer globalDynamicInboundBWLowerLimit;
	private Integer globalDynamicOutboundBWLowerLimit;

	public ControlGlobalConfig() {
	}
	
	/**
	 * C-ctor for {@link ControlGlobalConfig}
	 * which basically parses the
	 * {@link CongestionControlConfigInterface} to
	 * {@link ControlGlobalConfig}
	 * 
	 * @param controlConfig
	 *            {@link CongestionControlConfigInterface}
	 */
	public ControlGlobalConfig(CongestionControlConfigInterface controlConfig) {
		
		// Values are copied as they are, so nulls in the source stay null. controlConfig itself
		// must not be null.
		this.enableGlobalDynamicBWInbound = controlConfig.getEnableGlobalDynamicBWInbound();
		this.enableGlobalDynamicBWOutbound = controlConfig.getEnableGlobalDynamicBWOutbound();

		// parse to ControlSensitivityLevel
		this.setSensitivityLevel(controlConfig.getSensitivityLevel());
		this.globalDynamicInboundBWLowerLimit = controlConfig.getGlobalDynamicInboundBWLowerLimit();
		this.globalDynamicOutboundBWLowerLimit = controlConfig.getGlobalDynamicOutboundBWLowerLimit();
	}

	/**
	 * @return the enableGlobalDynamicBWInbound
	 */
	public Boolean getEnableGlobalDynamicBWInbound() {
		return enableGlobalDynamicBWInbound;
	}

	/**
	 * @param enableGlobalDynamicBWInbound
	 *            the enableGlobalDynamicBWInbound to set
	 */
	public void setEnableGlobalDynamicBWInbound(Boolean enableGlobalDynamicBWInbound) {
		this.enableGlobalDynamicBWInbound = enableGlobalDynamicBWInbound;
	}

	/**
	 * @return the enableGlobalDynamicBWOutbound
	 */
	public Boolean getEnableGlobalDynamicBWOutbound() {
		return enableGlobalDynamicBWOutbound;
	}

	/**
	 * @param enableGlobalDynamicBWOutbound
	 *            the enableGlobalDynamicBWOutbound to set
	 */
	public void setEnableGlobalDynamicBWOutbound(Boolean enableGlobalDynamicBWOutbound) {
		this.enableGlobalDynamicBWOutbound = enableGlobalDynamicBWOutbound;
	}

	
	/**
	 * @return the sensitivityLevel
	 */
	public ControlSensitivityLevel getSensitivityLevel() {
		return sensitivityLevel;
	}

	/**
	 * @param controlSensitivityLevel
	 *            the sensitivityLevel to set
	 */
	public void setSensitivityLevel(ControlSensitivityLevel controlSensitivityLevel) {
		// Stores the level unchanged, with no seconds-to-milliseconds conversion. The caller must
		// already hold milliseconds.
		this.sensitivityLevel = controlSensitivityLevel;
	}

	/**
	 * @return the globalDynamicInboundBWLowerLimit
	 */
	public Integer getGlobalDynamicInboundBWLowerLimit() {
		return globalDynamicInboundBWLowerLimit;
	}

	/**
	 * @param globalDynamicInboundBWLowerLimit
	 *            the globalDynamicInboundBWLowerLimit to set
	 */
	public void setGlobalDynamicInboundBWLowerLimit(Integer globalDynamicInboundBWLowerLimit) {
		this.globalDynamicInboundBWLowerLimit = globalDynamicInboundBWLowerLimit;
	}

	/**
	 * @return the globalDynamicOutboundBWLowerLimit
	 */
	public Integer getGlobalDynamicOutboundBWLowerLimit() {
		return globalDynamicOutboundBWLowerLimit;
	}

	/**
	 * @param globalDynamicOutboundBWLowerLimit
	 *            the globalDynamicOutboundBWLowerLimit to set
	 */
	public void setGlobalDynamicOutboundBWLowerLimit(Integer globalDynamicOutboundBWLowerLimit) {
		this.globalDynamicOutboundBWLowerLimit = globalDynamicOutboundBWLowerLimit;
	}
	
	/**
	 * This overload always converts through the ControlSensitivityLevel constructor, multiplying
	 * the interval by 1000. The constructor above reaches it because its argument is typed as the
	 * interface. Which overload runs depends on the declared type, not the runtime type. A null
	 * argument throws NullPointerException inside the constructor.
	 */
	public void setSensitivityLevel(CongestionControlSensitivityLevelInterface sensitivityLevel) {
		this.sensitivityLevel = new ControlSensitivityLevel(sensitivityLevel);
	}

}

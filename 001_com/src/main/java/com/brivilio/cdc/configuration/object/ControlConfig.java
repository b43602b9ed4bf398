/*
 * Bundles the global control settings with the per-unit config mapper. The default constructor
 * fills both parts with fresh instances, so the getters return non-null until a setter stores
 * null. The copy constructor builds new instances of both parts from the source's.
 */
package com.brivilio.cdc.configuration.object;

public class ControlConfig {

	private ControlGlobalConfig controlGlobalConfig;
	private ControlNetunitConfigMapper controlNetunitConfigMapper;

	public ControlConfig() {
		controlGlobalConfig = new ControlGlobalConfig();
		controlNetunitConfigMapper = new ControlNetunitConfigMapper();
	}

	/**
	 * The source must be non-null; each part is rebuilt through its own copy constructor rather
	 * than shared.
	 */
	public ControlConfig(ControlConfig controlConfig) {
		controlGlobalConfig = new ControlGlobalConfig(controlConfig.getCongestionControlGlobalConfig());
		controlNetunitConfigMapper = new ControlNetunitConfigMapper(controlConfig.getControlNetunitConfigMapper());
	}

	public ControlGlobalConfig getCongestionControlGlobalConfig() {
		return controlGlobalConfig;
	}

	/**
	 * The setters store the given object itself without copying, unlike the copy constructor.
	 */
	public void setCongestionControlGlobalConfig(ControlGlobalConfig controlGlobalConfig) {
		this.controlGlobalConfig = controlGlobalConfig;
	}

	public void setControlNetunitConfigMapper(ControlNetunitConfigMapper controlNetunitConfigMapper) {
		this.controlNetunitConfigMapper = controlNetunitConfigMapper;
	}

	public ControlNetunitConfigMapper getControlNetunitConfigMapper() {
		return controlNetunitConfigMapper;
	}

}

/*
 * Holds the global congestion detection thresholds for the baseline, congestion and clearance
 * stages behind CongestionDetectionConfigInterface, plus a mapper for per-net-unit thresholds.
 * Each interface setter wraps its argument in a new DetectionThresholds, and the getters return
 * those wrapped objects.
 */
package com.brivilio.cdc.server.configuration.objects;

import com.brivilio.cdc.common.configuration.interfaces.CongestionDetectionConfigInterface;
import com.brivilio.cdc.common.configuration.interfaces.CongestionDetectionThresholdsInterface;

/**
 * class implements {@link CongestionDetectionConfigInterface} which contains
 * CongestionDetection config It contains the network units configuration as well
 * as global mode configuration
 * 
 * 
 */
public class DetectionConfig implements CongestionDetectionConfigInterface {

	private DetectionThresholds detectionGlobalBaseLine;
	private DetectionThresholds detectionGlobalCongestion;
	private DetectionThresholds detectionGlobalClearance;
	private DetectionNetunitThresholdsMappper detectionNetunitThresholdsMapper;

	/**
	 * Unlike the other constructor, this one leaves the mapper null as well as the three
	 * thresholds. Until a mapper is set, getDetectionNetunitThresholdsMapper returns null.
	 */
	public DetectionConfig() {
	}

	/**
	 * C-ctor for {@link DetectionConfig} which basically parses the
	 * {@link CongestionDetectionConfigInterface} to {@link DetectionConfig}
	 * 
	 * @param detectionConfig
	 *            {@link CongestionDetectionConfigInterface} from which we take
	 *            the values
	 */
	public DetectionConfig(CongestionDetectionConfigInterface detectionConfig) {

		// Goes through the setters so that each stage is wrapped in DetectionThresholds the same
		// way later updates are.
		this.setCongestionDetectionGlobalBaseLine(detectionConfig.getCongestionDetectionGlobalBaseLine());
		this.setCongestionDetectionGlobalCongestion(detectionConfig.getCongestionDetectionGlobalCongestion());
		this.setCongestionDetectionGlobalClearance(detectionConfig.getCongestionDetectionGlobalClearance());

		// The mapper starts with a null map, so its lookups return null until loadNetunitList
		// fills it from the net unit list.
		detectionNetunitThresholdsMapper = new DetectionNetunitThresholdsMappper();

	}

	/**
	 * Returns the DetectionThresholds built by the setter, not the object that was passed in.
	 */
	@Override
	public DetectionThresholds getCongestionDetectionGlobalBaseLine() {
		return detectionGlobalBaseLine;
	}

	@Override
	public void setCongestionDetectionGlobalBaseLine(CongestionDetectionThresholdsInterface detectionGlobalBaseLine) {
		this.detectionGlobalBaseLine = new DetectionThresholds(detectionGlobalBaseLine);
	}

	@Override
	public DetectionThresholds getCongestionDetectionGlobalCongestion() {
		return detectionGlobalCongestion;
	}

	@Override
	public void setCongestionDetectionGlobalCongestion(CongestionDetectionThresholdsInterface detectionGlobalCongestion) {
		this.detectionGlobalCongestion = new DetectionThresholds(detectionGlobalCongestion);
	}

	@Override
	public DetectionThresholds getCongestionDetectionGlobalClearance() {
		return detectionGlobalClearance;
	}

	@Override
	public void setCongestionDetectionGlobalClearance(CongestionDetectionThresholdsInterface detectionGlobalClearance) {
		this.detectionGlobalClearance = new DetectionThresholds(detectionGlobalClearance);
	}

	/**
	 * @return the detectionNetunitThresholdsMapper
	 */
	public DetectionNetunitThresholdsMappper getDetectionNetunitThresholdsMapper() {
		return detectionNetunitThresholdsMapper;
	}

	/**
	 * @param detectionNetunitThresholdsMapper
	 *            the detectionNetunitThresholdsMapper to set
	 */
	public void setDetectionNetunitThresholdsMapper(DetectionNetunitThresholdsMappper detectionNetunitThresholdsMapper) {
		this.detectionNetunitThresholdsMapper = detectionNetunitThresholdsMapper;
	}

}

/*
 * Groups three global detection threshold sets with a per-unit threshold mapper. Each global
 * setter stores a new DetectionThresholds built from its argument, not the argument itself. The
 * mapper setter keeps the reference it is given.
 */
package com.brivilio.cdc.configuration.object;

public class DetectionConfig {
    private DetectionThresholds detectionGlobalBaseLine;
    private DetectionThresholds detectionGlobalCongestion;
    private DetectionThresholds detectionGlobalClearance;
    private DetectionNetunitThresholdsMappper detectionNetunitThresholdsMapper;

    public DetectionConfig(){}

    /**
     * Copies the three global sets through their setters, so the copy gets its own
     * DetectionThresholds instances. It gets a new, empty mapper whose map stays null until
     * loadNetunitList is called, so the source's per-unit thresholds are not carried over.
     */
    public DetectionConfig(DetectionConfig detectionConfig){
        setCongestionDetectionGlobalBaseLine(detectionConfig.getCongestionDetectionGlobalBaseLine());
        setCongestionDetectionGlobalCongestion(detectionConfig.getCongestionDetectionGlobalCongestion());
        setCongestionDetectionGlobalClearance(detectionConfig.getCongestionDetectionGlobalClearance());
        setDetectionNetunitThresholdsMapper(new DetectionNetunitThresholdsMappper());
    }

    /**
     * Returns the stored instance itself, not a new one.
     */
    public DetectionThresholds getCongestionDetectionGlobalBaseLine() {
        return detectionGlobalBaseLine;
    }

    public void setCongestionDetectionGlobalBaseLine(DetectionThresholds detectionGlobalBaseLine) {
        this.detectionGlobalBaseLine = new DetectionThresholds(detectionGlobalBaseLine);
    }

    public DetectionThresholds getCongestionDetectionGlobalCongestion() {
        return detectionGlobalCongestion;
    }

    public void setCongestionDetectionGlobalCongestion(DetectionThresholds detectionGlobalCongestion) {
        this.detectionGlobalCongestion = new DetectionThresholds(detectionGlobalCongestion);
    }

    public DetectionThresholds getCongestionDetectionGlobalClearance() {
        return detectionGlobalClearance;
    }

    public void setCongestionDetectionGlobalClearance(DetectionThresholds detectionGlobalClearance) {
        this.detectionGlobalClearance = new DetectionThresholds(detectionGlobalClearance);
    }

    public DetectionNetunitThresholdsMappper getDetectionNetunitThresholdsMapper() {
        return detectionNetunitThresholdsMapper;
    }

    public void setDetectionNetunitThresholdsMapper(DetectionNetunitThresholdsMappper detectionNetunitThresholdsMapper) {
        this.detectionNetunitThresholdsMapper = detectionNetunitThresholdsMapper;
    }

}

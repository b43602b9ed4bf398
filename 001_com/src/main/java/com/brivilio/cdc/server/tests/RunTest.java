/*
 * Builds one CdcConfigData by hand and drives a CdcClientManager through init, then three
 * updateConfigration calls on that same object. The config carries one ClearSee target and one
 * network element target. It also holds congestion control and detection settings from the two
 * helper methods, and a fixed zipped netunit config string.
 * NetunitReportService.clearseeSimulatorFlag is set and log4j gets its basic console setup before
 * any manager call. Command-line arguments can replace the two default target addresses.
 */
package com.brivilio.cdc.server.tests;

import com.brivilio.cdc.CdcClientManager;
import com.brivilio.cdc.configuration.enums.BandwidthUpdateChangeTypes;
import com.brivilio.cdc.configuration.enums.ThresholdTypes;
import com.brivilio.cdc.configuration.object.CdcConfigData;
import com.brivilio.cdc.configuration.object.CdcPacketDropThresholdValue;
import com.brivilio.cdc.configuration.object.CdcRTTThresholdValue;
import com.brivilio.cdc.configuration.object.ControlConfig;
import com.brivilio.cdc.configuration.object.ControlGlobalConfig;
import com.brivilio.cdc.configuration.object.ControlSensitivityLevel;
import com.brivilio.cdc.configuration.object.DetectionConfig;
import com.brivilio.cdc.configuration.object.DetectionThresholds;
import com.brivilio.cdc.configuration.object.NeTargetInfo;
import com.brivilio.cdc.configuration.object.TargetIpInfo;
import com.brivilio.cdc.server.statistics.NetunitReportService;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import org.apache.log4j.BasicConfigurator;

public class RunTest {

	public static void main(String[] args) throws Exception {

		Integer initialdelaySeconds = 33;
		Integer j = 33;
		BasicConfigurator.configure();
		NetunitReportService.clearseeSimulatorFlag = true;

		String neIp = "10.50.9.12";
		String clearSeeIp = "10.50.92.124";

		// Any argument switches to command-line addresses, and then both are read: args[0] is the
		// network element address and args[1] the ClearSee address, so a single argument throws
		// ArrayIndexOutOfBoundsException.
		if (args.length != 0) {
			neIp = args[0];
			clearSeeIp = args[1];
		}

		CdcConfigData cdcConfigData = new CdcConfigData();
		cdcConfigData.setCongestionConfigFlag(true);
		cdcConfigData.setClearSeeServiceInfoFlag(true);
		cdcConfigData.setNeTargetInfoListFlag(true);
		cdcConfigData.setQualaTroEnabled(true);
		// A singleton list holds exactly one ClearSee target, on port 8888.
		cdcConfigData.setClearSeeTargetList(Collections.singletonList(new TargetIpInfo(8888, clearSeeIp)));

		Collection<NeTargetInfo> neTargetInfoList = new HashSet<NeTargetInfo> ();
		// The set holds a single network element entry; its address comes from neIp, while the
		// name string stays fixed whatever address is passed.
		neTargetInfoList.add(new NeTargetInfo(5555, neIp, 1, "SG9.5k-10.50.9.12",  "C"));
		cdcConfigData.setNeTargetInfoList(neTargetInfoList);

		cdcConfigData.setCongestionControlConfig(loadCongestionControlConfig());
		cdcConfigData.setCongestionDetectionConfig(loadCongestionDetectionConfig());
		cdcConfigData.setNeTargetInfoListFlag(true);

		String qoeNetunitConfigFileZipped = "1f8b08000000000000003332303334b130303636d431344a323436b0e032020b191a591a81854ce0424646a6c6602153a0100040ab3f3739000000";

		cdcConfigData.setQoeNetunitConfigFileZippedFlag(true);
		cdcConfigData.setQoeNetunitConfigFileZipped(qoeNetunitConfigFileZipped);
		// Reaches through the control config into the sensitivity object that
		// loadCongestionControlConfig attached, and lowers its minimum update interval from 60 to
		// 1 before init.
		cdcConfigData.getCongestionControlConfig().getCongestionControlGlobalConfig().getSensitivityLevel().setUpdatesMinimumInterval(1);

		CdcClientManager cdcClientManager = new CdcClientManager();
		// init gets the fully built config first; the later updates reuse the same instance, with
		// the ClearSee and zipped-config flags set to true again before them.
		cdcClientManager.init(cdcConfigData);
		cdcConfigData.setClearSeeServiceInfoFlag(true);
		cdcConfigData.setQoeNetunitConfigFileZippedFlag(true);
		cdcClientManager.updateConfigration(cdcConfigData);
		cdcClientManager.updateConfigration(cdcConfigData);
		cdcConfigData.setClearSeeServiceInfoFlag(true);
		cdcClientManager.updateConfigration(cdcConfigData);
	}

	/**
	 * Builds three detection threshold sets (baseline, clearance and congestion), each holding
	 * inbound and outbound packet-drop values and an internal RTT value. Baseline is ABSOLUTE
	 * throughout. Clearance and congestion use ABSOLUTE for packet drop but RELATIVE for RTT; for
	 * example, congestion pairs drop values 3.4 and 1.2 with RTT 3.
	 */
	private static DetectionConfig
	loadCongestionDetectionConfig() {

		DetectionConfig detectionConfig = new DetectionConfig();

		// global base line
		DetectionThresholds detectionGlobalBaseLine = new DetectionThresholds();
		detectionGlobalBaseLine
		.setInboundPacketDrop(new CdcPacketDropThresholdValue(
				ThresholdTypes.ABSOLUTE, 10000.0f));
		detectionGlobalBaseLine
		.setOutboundPacketDrop(new CdcPacketDropThresholdValue(
				ThresholdTypes.ABSOLUTE, 20000.0f));

		detectionGlobalBaseLine
		.setInternalRTT(new CdcRTTThresholdValue(ThresholdTypes.ABSOLUTE, 30000));

		detectionConfig
		.setCongestionDetectionGlobalBaseLine(detectionGlobalBaseLine);

		// global clearance
		DetectionThresholds detectionGlobalClearance = new DetectionThresholds();
		detectionGlobalClearance
		.setInboundPacketDrop(new CdcPacketDropThresholdValue(
				ThresholdTypes.ABSOLUTE, 40000.0f));
		detectionGlobalClearance
		.setOutboundPacketDrop(new CdcPacketDropThresholdValue(
				ThresholdTypes.ABSOLUTE, 50000.0f));

		detectionGlobalClearance
		.setInternalRTT(new CdcRTTThresholdValue(ThresholdTypes.RELATIVE, 60000));
		detectionConfig
		.setCongestionDetectionGlobalClearance(detectionGlobalClearance);

		// global congestion
		DetectionThresholds detectionGlobalCongestion = new DetectionThresholds();
		detectionGlobalCongestion
		.setInboundPacketDrop(new CdcPacketDropThresholdValue(
				ThresholdTypes.ABSOLUTE, 3.4f));
		detectionGlobalCongestion
		.setOutboundPacketDrop(new CdcPacketDropThresholdValue(
				ThresholdTypes.ABSOLUTE, 1.2f));

		detectionGlobalCongestion
		.setInternalRTT(new CdcRTTThresholdValue(ThresholdTypes.RELATIVE, 3));
		detectionConfig
		.setCongestionDetectionGlobalCongestion(detectionGlobalCongestion);
		return detectionConfig;
	}

	/**
	 * Fills the ControlGlobalConfig that the new ControlConfig already holds, so it depends on
	 * that getter returning a non-null object; both dynamic bandwidth directions are enabled, with
	 * lower limits 10000 inbound and 2000 outbound.
	 */
	private static ControlConfig loadCongestionControlConfig() {
		ControlConfig controlConfig = new ControlConfig();
		ControlGlobalConfig globalConfig = controlConfig.getCongestionControlGlobalConfig();
		globalConfig.setEnableGlobalDynamicBWInbound(true);
		globalConfig.setEnableGlobalDynamicBWOutbound(true);
		globalConfig.setGlobalDynamicInboundBWLowerLimit(10000);
		globalConfig.setGlobalDynamicOutboundBWLowerLimit(2000);
		ControlSensitivityLevel sensitivityLevel = new ControlSensitivityLevel();
		sensitivityLevel.setBandwidthUpdateChangeInAbsoluteValue(1);
		sensitivityLevel.setBandwidthUpdateChangeInPercentage(2f);
		// Both an absolute step of 1 and a percentage of 2 are stored, but the change type selects
		// the absolute value.
		sensitivityLevel
				.setBandwidthUpdateChangeType(BandwidthUpdateChangeTypes.IN_ABSOLUTE_VALUE);
		sensitivityLevel.setUpdatesMinimumInterval(60);
		globalConfig.setSensitivityLevel(sensitivityLevel);
		return controlConfig;
	}
}

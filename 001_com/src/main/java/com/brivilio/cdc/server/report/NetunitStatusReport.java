/*
 * Answers a status query over all network units known to NetworkUnitMapper, returning one
 * CdcNetunitStatusReport per unit that passes the filter. The public method picks units by name or
 * by inbound/outbound congestion state. For each chosen unit it calls the private builder, which
 * copies the unit's live state and pulls baselines, limits and thresholds from CdcConfiguration
 * and the global control config. Errors for a single unit drop only that unit; errors elsewhere
 * end the scan and return whatever was gathered.
 */
package com.brivilio.cdc.server.report;

import com.brivilio.cdc.configuration.CdcConfiguration;
import com.brivilio.cdc.configuration.enums.InboundOutboundWorkingMode;
import com.brivilio.cdc.configuration.enums.NetunitStatusTypes;
import com.brivilio.cdc.configuration.object.CdcConfigData;
import com.brivilio.cdc.configuration.object.CdcNetunitStatusReport;
import com.brivilio.cdc.configuration.object.ControlGlobalConfig;
import com.brivilio.cdc.configuration.object.ControlNetunitConfig;
import com.brivilio.cdc.configuration.object.DetectionNetunitThresholds;
import com.brivilio.cdc.configuration.object.DetectionThresholds;
import com.brivilio.cdc.server.CdcServerManager;
import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.cdc.server.maps.NetworkUnitMapper;
import com.brivilio.cdc.server.statistics.objects.NetunitStatisticsData;
import com.brivilio.cdc.utils.Util;
import com.brivilio.cdc.utils.logging.LogUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

/**
 *
 * This class gets a report request, reads all relevant information from the network unit data objects and return it
 *
 */

public class NetunitStatusReport {

	/**
	 * Filter precedence: a null name list with both statuses null, or an empty name list, selects
	 * every unit. A non-empty name list selects by name and ignores both statuses. Otherwise both
	 * statuses are used, then inbound alone, then outbound alone. For example, names [] with
	 * inboundStatus set still returns all units, while names null with only outboundStatus set
	 * returns the units whose outbound state equals it.
	 */
	public static Collection<CdcNetunitStatusReport> createNetunitStatusReport(Collection<String> networkUnitNameList, NetunitStatusTypes inboundStatus,
			NetunitStatusTypes outboundStatus) {

		// A HashSet, so the returned reports carry no order; it is also the value returned on
		// early exit or failure.
		Collection<CdcNetunitStatusReport> filteredList = new HashSet<CdcNetunitStatusReport>();

		boolean addAll = false;

		NetworkUnitMapper networkUnitMapper = NetworkUnitMapper.getInstance();

		if (LogUtils.isDebugEnabled(NetunitStatusReport.class)) {
			LogUtils.debug(NetunitStatusReport.class,
					"got netunit status report request: " + networkUnitNameList + " inboundStatus = " + inboundStatus + " outboundStatus = " + outboundStatus);
		}

		try {

			Collection<NetworkUnitData> networkUnitList = networkUnitMapper.getAllNetworkUnits();

			// Returns the empty set directly, so the final count is not logged in this case.
			if ((networkUnitList == null) || networkUnitList.isEmpty()) {
				if (LogUtils.isDebugEnabled(NetunitStatusReport.class)) {
					LogUtils.debug(NetunitStatusReport.class, "got netunit status report request but maps are empty");
				}
				return filteredList;
			}

			if ((networkUnitNameList == null) && ((inboundStatus == null) && (outboundStatus == null))) {
				LogUtils.debug(NetunitStatusReport.class, "netunit status report: adding all");
				addAll = true;
			}

			Set<String> sortedNetworkUnitNameFilterList = null;

			if (networkUnitNameList != null) {
				if (networkUnitNameList.isEmpty()) {
					addAll = true;
				} else {
					// Case-insensitive set, so a request for "site-a" matches a unit named
					// "Site-A", and names differing only in case collapse to one entry.
					sortedNetworkUnitNameFilterList = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
					sortedNetworkUnitNameFilterList.addAll(networkUnitNameList);
					if (LogUtils.isDebugEnabled(NetunitStatusReport.class)) {
						sortedNetworkUnitNameFilterList.forEach(name -> LogUtils.debug(NetunitStatusReport.class, "sorted member: " + name));
					}
				}
			}

			for (NetworkUnitData networkUnitData : networkUnitList) {

				boolean addToList = false;

				if (addAll) {
					addToList = true;

				} else if (sortedNetworkUnitNameFilterList != null) {
					// Units without a control config are left out of a name-filtered report, since
					// the name compared comes from that config.
					if (networkUnitData.getCongestionControlNetunitConfig() != null) {

						if (sortedNetworkUnitNameFilterList.isEmpty()) {
							addToList = true;

							if (addToList && LogUtils.isDebugEnabled(NetunitStatusReport.class)) {
								LogUtils.debug(NetunitStatusReport.class, "netunit status report: added netunit (empty name filter): "
										+ Util.intToLong(networkUnitData.getNetworkUnitId()) + "/" + networkUnitData.getCongestionControlNetunitConfig().getNetUnitName());
							}

						} else {
							addToList = sortedNetworkUnitNameFilterList.contains(networkUnitData.getCongestionControlNetunitConfig().getNetUnitName());
							if (LogUtils.isDebugEnabled(NetunitStatusReport.class)) {
								LogUtils.trace(NetunitStatusReport.class,
										"is contains: " + addToList + " [" + networkUnitData.getCongestionControlNetunitConfig().getNetUnitName() + "]");
							}
							if (addToList && LogUtils.isDebugEnabled(NetunitStatusReport.class)) {
								LogUtils.debug(NetunitStatusReport.class, "netunit status report: added netunit (name filter): "
										+ Util.intToLong(networkUnitData.getNetworkUnitId()) + "/" + networkUnitData.getCongestionControlNetunitConfig().getNetUnitName());
							}
						}
					}

				} else if ((inboundStatus != null) && (outboundStatus != null)) {
					// Both directions must match exactly; a unit matching only one of them is
					// skipped.
					addToList = filterInByStatus(networkUnitData, inboundStatus, outboundStatus);
					if (addToList && LogUtils.isDebugEnabled(NetunitStatusReport.class)) {
						LogUtils.debug(NetunitStatusReport.class, "netunit status report: added netunit (both directions): "
								+ Util.intToLong(networkUnitData.getNetworkUnitId()) + "/" + networkUnitData.getCongestionControlNetunitConfig().getNetUnitName());
					}

				} else if (inboundStatus != null) {
					addToList = filterInByStatus(networkUnitData.getInboundCongestionState(), inboundStatus);
					if (addToList && LogUtils.isDebugEnabled(NetunitStatusReport.class)) {
						LogUtils.debug(NetunitStatusReport.class, "netunit status report: added netunit (inbound direction): "
								+ Util.intToLong(networkUnitData.getNetworkUnitId()) + "/" + networkUnitData.getCongestionControlNetunitConfig().getNetUnitName());
					}

				} else if (outboundStatus != null) {
					addToList = filterInByStatus(networkUnitData.getOutboundCongestionState(), outboundStatus);
					if (addToList && LogUtils.isDebugEnabled(NetunitStatusReport.class)) {
						LogUtils.debug(NetunitStatusReport.class, "netunit status report: added netunit (outbound direction): "
								+ Util.intToLong(networkUnitData.getNetworkUnitId()) + "/" + networkUnitData.getCongestionControlNetunitConfig().getNetUnitName());
					}
				}

				if (addToList) {
					// Per-unit try, so a unit with missing config or an unboxing failure is logged
					// at info and skipped while the scan goes on.
					try {
						filteredList.add(createNetunitStatusReport(networkUnitData));
					} catch (Exception ex) {
						LogUtils.info(NetunitStatusReport.class, "fail to create netunit status report for netunit "
								+ Util.intToLong(networkUnitData.getNetworkUnitId()) + ": " + ex);
					}
				}
			}

		} catch (Exception ex) {
			// A failure outside the per-unit block, such as one from the mapper, stops the scan;
			// the partly filled set is still returned below.
			LogUtils.debug(NetunitStatusReport.class, "fail to create netunit status report", ex);
		}

		LogUtils.info(NetunitStatusReport.class, "netunit status report: the number of units returned is " + filteredList.size());
		// Guarded because concatenating every report's toString could be large and is only needed
		// at debug level.
		if (LogUtils.isDebugEnabled(NetunitStatusReport.class)) {
			StringBuilder sb = new StringBuilder();
			filteredList.stream().forEach(rep -> sb.append(rep.toString()));
			LogUtils.debug(NetunitStatusReport.class, "netUnit status reports data:" + sb.toString());
		}
		return filteredList;
	}

	/**
	 * Builds one report from a single unit. It reads the unit's detection thresholds and control
	 * config without null checks, so a unit missing either throws here and the caller drops it.
	 * The name comes from the detection thresholds, while the group name comes from the control
	 * config.
	 */
	private static CdcNetunitStatusReport createNetunitStatusReport(NetworkUnitData networkUnitData) {

		CdcConfigData cdcConfigData = CdcConfiguration.getCdcConfigData();
		CdcNetunitStatusReport cdcNetunitStatusReport = new CdcNetunitStatusReport();
		cdcNetunitStatusReport.setNetUnitId(networkUnitData.getNetworkUnitId());
		cdcNetunitStatusReport.setNetUnitName(networkUnitData.getCongestionDetectionNetunitThresholds().getNetUnitName());
		cdcNetunitStatusReport.setNetworkUnitGroupName(networkUnitData.getCongestionControlNetunitConfig().getNetworkUnitGroupName());

		cdcNetunitStatusReport.setInboundStatus(networkUnitData.getInboundCongestionState());
		cdcNetunitStatusReport.setInboundStatusLastUpdate(networkUnitData.getInboundMaxBWLastUpdateTime());
		cdcNetunitStatusReport.setOutboundStatus(networkUnitData.getOutboundCongestionState());
		cdcNetunitStatusReport.setOutboundStatusLastUpdate(networkUnitData.getOutboundMaxBWLastUpdateTime());

		// Baselines are looked up per unit through CdcConfiguration rather than read from the unit
		// directly.
		cdcNetunitStatusReport.setInternalRTTBaseline(CdcConfiguration.getNetunitBaseLineInternalRTT(networkUnitData).getThresholdValue());
		cdcNetunitStatusReport.setInboundPacketDropBaseline(CdcConfiguration.getNetunitBaseLineInboundPacketDrop(networkUnitData).getThresholdValue());
		cdcNetunitStatusReport.setOutboundPacketDropBaseline(CdcConfiguration.getNetunitBaseLineOutboundPacketDrop(networkUnitData).getThresholdValue());

		ControlNetunitConfig netunitControlConfig = networkUnitData.getCongestionControlNetunitConfig();
		ControlGlobalConfig controlGlobalConfig = cdcConfigData.getCongestionControlConfig().getCongestionControlGlobalConfig();

		// Working mode follows only the global inbound dynamic-BW flag: false gives DETECTION_ONLY
		// and true gives DETECTION_AND_ENFORCEMENT. A null flag throws on unboxing, and the caller
		// drops the unit.
		cdcNetunitStatusReport
				.setInboundWorkingMode((!controlGlobalConfig.getEnableGlobalDynamicBWInbound().booleanValue()) ? InboundOutboundWorkingMode.DETECTION_ONLY
						: InboundOutboundWorkingMode.DETECTION_AND_ENFORCEMENT);
		cdcNetunitStatusReport.setInboundMaxBWType(CdcServerManager.getMaxBWType(netunitControlConfig.getInboundMaxBW(), controlGlobalConfig.getEnableGlobalDynamicBWInbound()));

		// Reads the mode just set, so this must stay after setInboundWorkingMode. In
		// DETECTION_ONLY the reported max BW is null even if the unit holds a value; for example,
		// flag false and unit max BW 500 gives null.
		cdcNetunitStatusReport
				.setInboundMaxBW(cdcNetunitStatusReport.getInboundWorkingMode().equals(InboundOutboundWorkingMode.DETECTION_ONLY) ? null : networkUnitData.getInboundMaxBW());
		cdcNetunitStatusReport.setInboundBWUpperLimit(netunitControlConfig.getInboundBWUpperLimit());
		// The lower limit is resolved through CdcConfiguration from the netunit config, while the
		// upper limit above is copied straight from it.
		Integer netunitInboundBWLowerLimit = CdcConfiguration.getNetunitInboundBWLowerLimit(netunitControlConfig);
		cdcNetunitStatusReport.setInboundBWLowerLimit(netunitInboundBWLowerLimit);

		// Same rule as inbound, driven by the global outbound flag, so the two directions can be
		// in different modes.
		cdcNetunitStatusReport
				.setOutboundWorkingMode((!controlGlobalConfig.getEnableGlobalDynamicBWOutbound().booleanValue()) ? InboundOutboundWorkingMode.DETECTION_ONLY
						: InboundOutboundWorkingMode.DETECTION_AND_ENFORCEMENT);
		cdcNetunitStatusReport.setOutboundMaxBWType(CdcServerManager.getMaxBWType(netunitControlConfig.getOutboundMaxBW(), controlGlobalConfig.getEnableGlobalDynamicBWOutbound()));
		cdcNetunitStatusReport
				.setOutboundMaxBW(cdcNetunitStatusReport.getOutboundWorkingMode().equals(InboundOutboundWorkingMode.DETECTION_ONLY) ? null : networkUnitData.getOutboundMaxBW());
		cdcNetunitStatusReport.setOutboundBWUpperLimit(netunitControlConfig.getOutboundBWUpperLimit());
		Integer netunitOutboundBWLowerLimit = CdcConfiguration.getNetunitOutboundBWLowerLimit(netunitControlConfig);
		cdcNetunitStatusReport.setOutboundBWLowerLimit(netunitOutboundBWLowerLimit);

		DetectionNetunitThresholds detectionNetunitThresholds = networkUnitData.getCongestionDetectionNetunitThresholds();
		DetectionThresholds detectionNetunitCongestion = detectionNetunitThresholds.getCongestionDetectionNetunitCongestion();
		// Congestion and clearance thresholds are optional; when a set is absent, its three report
		// fields are left untouched rather than failing the unit.
		if (detectionNetunitCongestion != null) {
			cdcNetunitStatusReport.setInternalRTTCongestionThreshold(CdcConfiguration.getNetunitCongestionInternalRTT(detectionNetunitCongestion).getThresholdValue());
			cdcNetunitStatusReport.setInboundPacketDropCongestionThresholds(CdcConfiguration.getNetunitCongestionInboundPacketDrop(detectionNetunitCongestion).getThresholdValue());
			cdcNetunitStatusReport
					.setOutboundPacketDropCongestionThresholds(CdcConfiguration.getNetunitCongestionOutboundPacketDrop(detectionNetunitCongestion).getThresholdValue());
		}

		DetectionThresholds netunitClearanceThresholds = detectionNetunitThresholds.getCongestionDetectionNetunitClearance();
		if (netunitClearanceThresholds != null) {
			cdcNetunitStatusReport.setInternalRTTClearanceThreshold(CdcConfiguration.getNetunitClearanceInternalRTT(netunitClearanceThresholds).getThresholdValue());
			cdcNetunitStatusReport
					.setInboundPacketDropClearanceThresholds(CdcConfiguration.getNetunitClearanceInboundPacketDrop(netunitClearanceThresholds).getThresholdValue());
			cdcNetunitStatusReport
					.setOutboundPacketDropClearanceThresholds(CdcConfiguration.getNetunitClearanceOutboundPacketDrop(netunitClearanceThresholds).getThresholdValue());
		}

		// Window measurements come only from the latest statistics sample; a unit with no sample
		// yet still gets a report without them.
		NetunitStatisticsData lastNetunitStatisticsData = networkUnitData.getLastNetunitStatisticsData();
		if (lastNetunitStatisticsData != null) {
			cdcNetunitStatusReport.setLastInternalWindowRTT(lastNetunitStatisticsData.getInternalWindowRTT());
			cdcNetunitStatusReport.setLastInboundWindowPacketDrop(lastNetunitStatisticsData.getInboundWindowPacketDrop());
			cdcNetunitStatusReport.setLastOutboundWindowPacketDrop(lastNetunitStatisticsData.getOutboundWindowPacketDrop());
		}

		return cdcNetunitStatusReport;
	}

	/**
	 * Identity comparison of enum values; a null unit state never matches a non-null filter.
	 */
	private static boolean filterInByStatus(NetunitStatusTypes networkUnitStatus, NetunitStatusTypes filterStatus) {
		return (networkUnitStatus == filterStatus);
	}

	/**
	 * Used only when both filters are given; true just when the inbound and outbound states each
	 * equal their filter.
	 */
	private static boolean filterInByStatus(NetworkUnitData networkUnitData, NetunitStatusTypes filterInboundStatus, NetunitStatusTypes filterOutboundStatus) {
		return ((networkUnitData.getInboundCongestionState() == filterInboundStatus) && (networkUnitData.getOutboundCongestionState() == filterOutboundStatus));
	}

}

/*
 * Builds status records for the network units held by the mapper, optionally filtered by name or
 * by inbound and outbound congestion status. The public method picks one filter mode and scans
 * every unit. For each unit that passes, it calls the private builder, which copies current
 * states, baselines, bandwidth limits, congestion and clearance thresholds and the last statistics
 * window into a report object. Errors are logged and not thrown: a failing unit is skipped, and a
 * failure elsewhere returns what was gathered so far. Results go into a HashSet, so input order is
 * not kept.
 */
package com.brivilio.cdc.server.report;

import com.brivilio.cdc.common.configuration.enums.NetunitStatusTypes;
import com.brivilio.cdc.common.configuration.interfaces.CdcNetunitStatusReportInterface;
import com.brivilio.cdc.server.cdcServer.CdcServerManager;
import com.brivilio.cdc.server.cdcServer.maps.NetworkUnitMapper;
import com.brivilio.cdc.server.configuration.CdcConfiguration;
import com.brivilio.cdc.server.configuration.objects.CdcConfigData;
import com.brivilio.cdc.server.configuration.objects.CdcNetunitStatusReport;
import com.brivilio.cdc.server.configuration.objects.ControlGlobalConfig;
import com.brivilio.cdc.server.configuration.objects.ControlNetunitConfig;
import com.brivilio.cdc.server.configuration.objects.DetectionNetunitThresholds;
import com.brivilio.cdc.server.configuration.objects.DetectionThresholds;
import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.cdc.server.statisticsServices.objects.NetunitStatisticsData;
import com.brivilio.cdc.server.utils.Util;
import com.brivilio.nms.infra.log.LogUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public class NetunitStatusReport {	
	
	// if no filter is specified (networkUnitNameList, inbound and outbound statuses), all instantiated units will be inserted.
	// the order of the returned collection does not necessarily reflect the order of the input list.
	public static Collection<CdcNetunitStatusReportInterface> createNetunitStatusReport (Collection<String> networkUnitNameList, NetunitStatusTypes inboundStatus, NetunitStatusTypes outboundStatus) {
		// Filled in place and returned even when the outer catch fires, so a failure mid-scan
		// still yields the records built before it.
		Collection<CdcNetunitStatusReportInterface> filteredList = new HashSet<CdcNetunitStatusReportInterface>();
		boolean addAll = false;
		NetworkUnitMapper networkUnitMapper = NetworkUnitMapper.getInstance();

		if (LogUtils.isDebugEnabled(NetunitStatusReport.class) ) {
			LogUtils.debug(NetunitStatusReport.class, "got netunit status report request: " + networkUnitNameList + " inboundStatus = " + inboundStatus + " outboundStatus = " + outboundStatus);
		}
            
		try {
			Collection<NetworkUnitData> networkUnitList = networkUnitMapper.getAllNetworkUnits();
			// A null or empty mapper result returns the empty set at once, skipping the final
			// count log.
			if (networkUnitList == null || networkUnitList.isEmpty()) {
				if (LogUtils.isDebugEnabled(NetunitStatusReport.class) ) {
					LogUtils.debug(NetunitStatusReport.class, "got netunit status report request but maps are empty");
				}
				return filteredList;
			}
			
			// No arguments at all means an unfiltered report; an empty name list below has the
			// same effect.
			if (networkUnitNameList == null && inboundStatus == null && outboundStatus == null) {
				LogUtils.debug(NetunitStatusReport.class, "netunit status report: adding all");
				addAll = true;
			}
			
			Set<String> sortedNetworkUnitNameFilterList = null;		// a quick set for scan by names
			if (networkUnitNameList != null) {
				if (networkUnitNameList.isEmpty()) {	// deal with empty list as if the requestor want to to do a full scan
					addAll = true;
				}
				else {	// in order to optimize the search, we create a set
					// using TreeSet instead of HashSet in order to have case insensitive addressing of elements
					sortedNetworkUnitNameFilterList = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
					// Example: the filter ["Unit-A", "unit-a"] holds one entry, and
					// contains("UNIT-A") is true, because the TreeSet compares with the
					// case-insensitive comparator instead of equals.
					sortedNetworkUnitNameFilterList.addAll(networkUnitNameList);
					
					if (LogUtils.isDebugEnabled(NetunitStatusReport.class) ) {
						sortedNetworkUnitNameFilterList.forEach(member -> LogUtils.debug(NetunitStatusReport.class, "sorted member: " + member));
					}
				}
			}
			
			// Only one filter mode applies per call, chosen in this order: all, name list, both
			// statuses, inbound only, outbound only. A non-empty name list therefore makes the
			// status arguments ignored.
			for (NetworkUnitData n : networkUnitList) {
				boolean addToList = false;
				
				if (addAll) {
					addToList = true;
				}
				
				else if (sortedNetworkUnitNameFilterList != null) {	//filter by netunit name is required
					// In name mode a unit without a control config is never added, since its name
					// is read from that config.
					if (n.getCongestionControlNetunitConfig() != null) {
						if (sortedNetworkUnitNameFilterList.isEmpty()) {	// do a full scan
							addToList = true;
							if (addToList && LogUtils.isDebugEnabled(NetunitStatusReport.class) ) {
								LogUtils.debug(NetunitStatusReport.class, "netunit status report: added netunit (empty name filter): " + Util.intToLong(n.getNetworkUnitId()) + "/" + n.getCongestionControlNetunitConfig().getNetUnitName());
							}
								
						}
						else {	// is the network unit contained in the filter list ?
							// Matching uses the name from the control config, whereas the record
							// built later takes its name from the detection thresholds.
							addToList = sortedNetworkUnitNameFilterList.contains(n.getCongestionControlNetunitConfig().getNetUnitName());
							if (LogUtils.isDebugEnabled(NetunitStatusReport.class) ) {
								LogUtils.trace(NetunitStatusReport.class, "is contains: "+ addToList + " ["+ n.getCongestionControlNetunitConfig().getNetUnitName() + "]");
							}
							
							if (addToList && LogUtils.isDebugEnabled(NetunitStatusReport.class) ) {
								LogUtils.debug(NetunitStatusReport.class, "netunit status report: added netunit (name filter): " + Util.intToLong(n.getNetworkUnitId()) + "/" + n.getCongestionControlNetunitConfig().getNetUnitName());
							}
						}
					}
				}
				
				else if (inboundStatus!=null && outboundStatus!=null) {			// filter for both directions is required
					// Both the inbound and the outbound state must equal their filters; for
					// example, a matching inbound state with a different outbound state gives
					// false.
					addToList = filterInByStatus(n, inboundStatus, outboundStatus);
					if (addToList && LogUtils.isDebugEnabled(NetunitStatusReport.class) ) {
						LogUtils.debug(NetunitStatusReport.class, "netunit status report: added netunit (both directions): " + Util.intToLong(n.getNetworkUnitId()) + "/" + n.getCongestionControlNetunitConfig().getNetUnitName());
					}	
				}
				
				else if (inboundStatus!=null) {								// search only in inbound direction
					// With only an inbound filter, the unit's outbound state is not looked at.
					addToList = filterInByStatus(n.getInboundCongestionState(), inboundStatus);
					if (addToList && LogUtils.isDebugEnabled(NetunitStatusReport.class) ) {
						LogUtils.debug(NetunitStatusReport.class, "netunit status report: added netunit (inbound direction): " + Util.intToLong(n.getNetworkUnitId()) + "/" + n.getCongestionControlNetunitConfig().getNetUnitName());
					}	
				}
				
				else if (outboundStatus!=null) {								// filter only in outbound direction
					// Mirror of the inbound case: only the outbound state is compared.
					addToList = filterInByStatus(n.getOutboundCongestionState(), outboundStatus);
					if (addToList && LogUtils.isDebugEnabled(NetunitStatusReport.class) ) {
						LogUtils.debug(NetunitStatusReport.class, "netunit status report: added netunit (outbound direction): " + Util.intToLong(n.getNetworkUnitId()) + "/" + n.getCongestionControlNetunitConfig().getNetUnitName());
					}	
				}
				
				// A unit whose record cannot be built is logged and skipped; the scan goes on.
				if (addToList) {										// add a record to the response
					try {
						filteredList.add(createNetunitStatusReport(n));
					}
					catch (Exception ex) {
						LogUtils.info(NetunitStatusReport.class, "fail to create netunit status record for netunit " + Util.intToLong(n.getNetworkUnitId()) + ": " + ex);
						LogUtils.debug(NetunitStatusReport.class, "fail to create netunit status record", ex);
					}
				}
			}
		}
		catch (Exception ex) {
			// Logged at info level; the stack trace is logged only at debug.
			LogUtils.info(NetunitStatusReport.class, "fail to create netunit status report: " + ex);
			LogUtils.debug(NetunitStatusReport.class, "fail to create netunit status report", ex);
		}

		// Counts the records actually built, which can be fewer than the units that passed the
		// filter when record creation failed.
		LogUtils.info(NetunitStatusReport.class, "netunit status report: the number of units returned is " + filteredList.size());
		return filteredList;
	}
	
	// called for every filtered in network unit
	private static  CdcNetunitStatusReportInterface createNetunitStatusReport (NetworkUnitData networkUnitData) {
		// The global configuration is read on each call. The detection thresholds, control config,
		// global control section and the three baseline lookups are used without null checks, so a
		// null in any of them throws and the caller skips this unit. Only the congestion
		// thresholds, clearance thresholds and last statistics are optional.
		CdcConfigData cdcConfigData = CdcConfiguration.getCdcConfigData();

		CdcNetunitStatusReport cdcNetunitStatusReport = new CdcNetunitStatusReport();

		cdcNetunitStatusReport.setNetUnitId(networkUnitData.getNetworkUnitId());
		// The reported name comes from the detection thresholds, which must be present or the
		// record build throws.
		cdcNetunitStatusReport.setNetUnitName(networkUnitData.getCongestionDetectionNetunitThresholds().getNetUnitName());
		cdcNetunitStatusReport.setInboundStatus(networkUnitData.getInboundCongestionState());
		// Each status's last-update time is the unit's maximum bandwidth last-update time for that
		// direction.
		cdcNetunitStatusReport.setInboundStatusLastUpdate(networkUnitData.getInboundMaxBWLastUpdateTime());
		cdcNetunitStatusReport.setOutboundStatus(networkUnitData.getOutboundCongestionState());
		cdcNetunitStatusReport.setOutboundStatusLastUpdate(networkUnitData.getOutboundMaxBWLastUpdateTime());
		// Baseline lookups must not return null, otherwise this unit is left out of the report.
		cdcNetunitStatusReport.setInternalRTTBaseline(CdcConfiguration.getNetunitBaseLineInternalRTT(networkUnitData).getThresholdValue());
		cdcNetunitStatusReport.setInboundPacketDropBaseline(CdcConfiguration.getNetunitBaseLineInboundPacketDrop(networkUnitData).getThresholdValue());
		cdcNetunitStatusReport.setOutboundPacketDropBaseline(CdcConfiguration.getNetunitBaseLineOutboundPacketDrop(networkUnitData).getThresholdValue());

		ControlNetunitConfig netunitControlConfig = networkUnitData.getCongestionControlNetunitConfig();
		ControlGlobalConfig controlGlobalConfig = cdcConfigData.getCongestionControlConfig().getCongestionControlGlobalConfig();

		cdcNetunitStatusReport.setInboundMaxBW(networkUnitData.getInboundMaxBW());
		// The max bandwidth type comes from the unit's configured inbound max bandwidth combined
		// with the global dynamic-bandwidth switch for inbound. The outbound side below does the
		// same with outbound values.
		cdcNetunitStatusReport.setInboundMaxBWType(CdcServerManager.getMaxBWType(netunitControlConfig.getInboundMaxBW(),controlGlobalConfig.getEnableGlobalDynamicBWInbound()));
		cdcNetunitStatusReport.setInboundBWUpperLimit(netunitControlConfig.getInboundBWUpperLimit());

		// update the inbound BW lower limit
		Integer netunitInboundBWLowerLimit = CdcConfiguration.getNetunitInboundBWLowerLimit(netunitControlConfig);
		// The lower limit is resolved by the configuration helper from the unit's control config,
		// whereas the upper limit above is copied directly.
		cdcNetunitStatusReport.setInboundBWLowerLimit(netunitInboundBWLowerLimit);

		cdcNetunitStatusReport.setOutboundMaxBW(networkUnitData.getOutboundMaxBW());
		cdcNetunitStatusReport.setOutboundMaxBWType(CdcServerManager.getMaxBWType(netunitControlConfig.getOutboundMaxBW(),controlGlobalConfig.getEnableGlobalDynamicBWOutbound()));
		cdcNetunitStatusReport.setOutboundBWUpperLimit(netunitControlConfig.getOutboundBWUpperLimit());

		// update the outbound BW lower limit
		Integer netunitOutboundBWLowerLimit = CdcConfiguration.getNetunitOutboundBWLowerLimit(netunitControlConfig);
		cdcNetunitStatusReport.setOutboundBWLowerLimit(netunitOutboundBWLowerLimit);

		DetectionNetunitThresholds detectionNetunitThresholds = networkUnitData.getCongestionDetectionNetunitThresholds();

		DetectionThresholds detectionNetunitCongestion = detectionNetunitThresholds.getCongestionDetectionNetunitCongestion();
		// Without congestion thresholds the three congestion fields keep whatever default the
		// report object starts with; the clearance block below works the same way.
		if (detectionNetunitCongestion != null) {
			cdcNetunitStatusReport.setInternalRTTCongestionThreshold( CdcConfiguration.getNetunitCongestionInternalRTT(detectionNetunitCongestion).getThresholdValue());
			cdcNetunitStatusReport.setInboundPacketDropCongestionThresholds(CdcConfiguration.getNetunitCongestionInboundPacketDrop(detectionNetunitCongestion).getThresholdValue());
			cdcNetunitStatusReport.setOutboundPacketDropCongestionThresholds( CdcConfiguration.getNetunitCongestionOutboundPacketDrop(detectionNetunitCongestion).getThresholdValue());
		}

		DetectionThresholds detectionNetunitClearance = detectionNetunitThresholds.getCongestionDetectionNetunitClearance();
		if (detectionNetunitClearance != null) {
			cdcNetunitStatusReport.setInternalRTTClearanceThreshold( CdcConfiguration.getNetunitClearanceInternalRTT(detectionNetunitClearance).getThresholdValue());
			cdcNetunitStatusReport.setInboundPacketDropClearanceThresholds( CdcConfiguration.getNetunitClearanceInboundPacketDrop(detectionNetunitClearance).getThresholdValue());
			cdcNetunitStatusReport.setOutboundPacketDropClearanceThresholds( CdcConfiguration.getNetunitClearanceOutboundPacketDrop(detectionNetunitClearance).getThresholdValue());
		}

		NetunitStatisticsData netunitStatisticsData = networkUnitData.getLastNetunitStatisticsData();
		// When no last statistics are held, the three last-window fields stay unset.
		if (netunitStatisticsData != null){
			cdcNetunitStatusReport.setLastInternalWindowRTT(netunitStatisticsData.getInternalWindowRTT());
			cdcNetunitStatusReport.setLastInboundWindowPacketDrop(netunitStatisticsData.getInboundWindowPacketDrop());
			cdcNetunitStatusReport.setLastOutboundWindowPacketDrop(netunitStatisticsData.getOutboundWindowPacketDrop());
		}
		return cdcNetunitStatusReport;
	}

	/**
	 * Enum constants are compared by identity. Callers pass a non-null filter, so a unit whose
	 * state is null never matches.
	 */
	private static boolean filterInByStatus(NetunitStatusTypes networkUnitStatus, NetunitStatusTypes filterStatus) {
		return (networkUnitStatus == filterStatus);
	}

	/**
	 * Called only when both filters are non-null; a unit passes just if both directions match at
	 * once.
	 */
	private static boolean filterInByStatus(NetworkUnitData networkUnitData, NetunitStatusTypes filterInboundStatus, NetunitStatusTypes filterOutboundStatus) {
		return (networkUnitData.getInboundCongestionState() == filterInboundStatus) &&
				(networkUnitData.getOutboundCongestionState() == filterOutboundStatus);
	}
}

package com.brivilio.cdc.server.data.objects;

import com.brivilio.cdc.common.configuration.enums.NetunitState;
import com.brivilio.cdc.common.configuration.enums.NetunitStatusTypes;
import com.brivilio.cdc.server.cdcServer.maps.AbcMapper;
import com.brivilio.cdc.server.configuration.objects.CdcRTTThresholdValue;
import com.brivilio.cdc.server.configuration.objects.ControlNetunitConfig;
import com.brivilio.cdc.server.configuration.objects.DetectionNetunitThresholds;
import com.brivilio.cdc.server.statisticsServices.TableGenerator;
import com.brivilio.cdc.server.statisticsServices.objects.NetunitStatisticsData;
import com.brivilio.cdc.server.utils.Util;
import com.brivilio.nms.common.logging.LogUtils;

import java.util.ArrayList;

/**
 * @category ChannelData
 * 
 *           The class represents a network unit, which can be controlled by SR, for fairness.
 * 
 *           For each network unit, the data contains information about unit parameters and current status (e.g. congestion),
 *           as well as settings of maximuum upload and download bandwidth for the unit.
 */
public class NetworkUnitData implements IAbcData {
	// ~ Instance fields ===============================================//

	// ---- Unit Settings Data ----//
	/**
	 * Unit ID
	 */
	private int networkUnitId;

	/**
	 * Group ID
	 */
	private String networkUnitGroup;

	/**
	 * Update Parameters Bitmask
	 */
	private byte updateParametersBitmask;

	/**
	 * Max inbound bandwidth - represents the inbound bandwidth limit for this network unit
	 */
	private Integer inboundMaxBW = null;

	/**
	 * Inbound Max bandwidth last update time - represents time of last received bandwidth update for this unit
	 */
	private Long inboundMaxBWLastUpdateTime;

	/**
	 * Max outbound bandwidth - represents the outbound bandwidth limit for this network unit
	 */
	private Integer outboundMaxBW = null;

	/**
	 * Outbound Max bandwidth last update time - represents time of last received bandwidth update for this unit
	 */
	private Long outboundMaxBWLastUpdateTime;

	// ---- Unit Status And Measures Data ---- //
	/**
	 * Inbound Congestion Status -  for this network unit
	 */
	private NetunitStatusTypes inboundCongestionState = NetunitStatusTypes.UNKNOWN;

	/**
	 * Outbound Congestion Status -  for this network unit
	 */
	private NetunitStatusTypes outboundCongestionState = NetunitStatusTypes.UNKNOWN;

	/**
	 * Network Unit Enabled Status 
	 */
	private NetunitState state = NetunitState.ACTIVE;

	/**
	 * Last time in which the BW for the net unit was measured
	 */
	private long bwLastUpdateTime = 0;

	/**
	 * Last collected statistics data from the net unit
	 */
	private NetunitStatisticsData lastNetunitStatisticsData;

	/**
	 * Group Unit data
	 */
	private GroupUnitData groupUnitData = new GroupUnitData();

	/**
	 * Inbound Enforcement status for the net unit 
	 */
	private Boolean netunitInboundEnforcementStatus = false;

	/**
	 * Outbound Enforcement status for the net unit 
	 */
	private Boolean netunitOutboundEnforcementStatus = false;

	/**
	 * Internal RTT congestion threshold for the net unit 
	 */
	private CdcRTTThresholdValue netunitCongestionInternalRTT;
	
	/**
	 * Internal window RTT congestion delta
	 */
	private Integer internalWindowRTTCongestionDelta;		

	// ---- Transient Configuration Data ---- //
	
	/**
	 * Control Net Unit Configuration Data
	 */
	private transient ControlNetunitConfig controlNetunitConfig;

	/**
	 * Detection Net Unit Thresholds (transient)
	 */
	private transient DetectionNetunitThresholds detectionNetunitThresholds;
	
	
	/**
	 * An object for locking reads and writes to the control and detection units config 
	 */
	private transient Object lockConfig = new Object();
	// ~ Constructors ==================================================//

	public NetworkUnitData() {

	}

	/**
	 * Auto-unboxes netUnitId, so a null id throws NullPointerException.
	 */
	public NetworkUnitData(Integer netUnitId, NetunitState state) {
		networkUnitId = netUnitId;
		this.state = state;
	}

	// ~ Methods =======================================================//

	/**
	 * @return the networkUnitId
	 */
	public int getNetworkUnitId() {
		return networkUnitId;
	}

	/**
	 * @param networkUnitId
	 *            the networkUnitId to set
	 */
	public void setNetworkUnitId(int networkUnitId) {
		this.networkUnitId = networkUnitId;
	}

	public String getNetworkUnitGroup() {
		return networkUnitGroup;
	}

	public void setNetworkUnitGroup(String networkUnitGroup) {
		this.networkUnitGroup = networkUnitGroup;
	}

	/**
	 * @return the updateParametersBitmask
	 */
	public byte getUpdateParametersBitmask() {
		return updateParametersBitmask;
	}

	/**
	 * @param updateParametersBitmask
	 *            the updateParametersBitmask to set
	 */
	public void setUpdateParametersBitmask(byte updateParametersBitmask) {
		this.updateParametersBitmask = updateParametersBitmask;
	}

	/**
	 * @return the inboundMaxBW
	 */
	public Integer getInboundMaxBW() {
		return inboundMaxBW;
	}

	/**
	 * @param inboundMaxBW
	 *            the inboundMaxBW to set
	 */
	public void setInboundMaxBW(Integer inboundMaxBW) {
		this.inboundMaxBW = inboundMaxBW;
	}

	/**
	 * @return the inboundMaxBWLastUpdateTime
	 */
	public Long getInboundMaxBWLastUpdateTime() {
		return inboundMaxBWLastUpdateTime;
	}

	/**
	 * @param inboundMaxBWLastUpdateTime
	 *            the inboundMaxBWLastUpdateTime to set
	 */
	public void setInboundMaxBWLastUpdateTime(Long inboundMaxBWLastUpdateTime) {
		this.inboundMaxBWLastUpdateTime = inboundMaxBWLastUpdateTime;
	}

	/**
	 * @return the outboundMaxBW
	 */
	public Integer getOutboundMaxBW() {
		return outboundMaxBW;
	}

	/**
	 * @param outboundMaxBW
	 *            the outboundMaxBW to set
	 */
	public void setOutboundMaxBW(Integer outboundMaxBW) {
		this.outboundMaxBW = outboundMaxBW;
	}

	/**
	 * @return the outboundMaxBWLastUpdateTime
	 */
	public Long getOutboundMaxBWLastUpdateTime() {
		return outboundMaxBWLastUpdateTime;
	}

	/**
	 * @param outboundMaxBWLastUpdateTime
	 *            the outboundMaxBWLastUpdateTime to set
	 */
	public void setOutboundMaxBWLastUpdateTime(Long outboundMaxBWLastUpdateTime) {
		this.outboundMaxBWLastUpdateTime = outboundMaxBWLastUpdateTime;
	}

	/**
	 * @return the inboundCongestionState
	 */
	public NetunitStatusTypes getInboundCongestionState() {
		return inboundCongestionState;
	}

	/**
	 * @param inboundCongestionState
	 *            the inboundCongestionState to set
	 */
	public void setInboundCongestionState(NetunitStatusTypes inboundCongestionState) {
		this.inboundCongestionState = inboundCongestionState;
	}

	/**
	 * @return the outboundCongestionState
	 */
	public NetunitStatusTypes getOutboundCongestionState() {
		return outboundCongestionState;
	}

	/**
	 * @param outboundCongestionState
	 *            the outboundCongestionState to set
	 */
	public void setOutboundCongestionState(NetunitStatusTypes outboundCongestionState) {
		this.outboundCongestionState = outboundCongestionState;
	}

	public ControlNetunitConfig getCongestionControlNetunitConfig() {
		// Reads take the same lock as setCongestionNetunitConfig so the latest values set there
		// are visible across threads.
		synchronized (lockConfig) {
			return controlNetunitConfig;
		}
	}
	
	public DetectionNetunitThresholds getCongestionDetectionNetunitThresholds() {
		synchronized (lockConfig) {
			return detectionNetunitThresholds;
		}
	}
	
	
	/**
	 * Both configs are swapped under one lock so a reader holding lockConfig never sees a control
	 * config paired with detection thresholds from another update.
	 */
	public void setCongestionNetunitConfig(ControlNetunitConfig controlNetunitConfig , DetectionNetunitThresholds detectionNetunitThresholds) {
		synchronized (lockConfig) {
			this.controlNetunitConfig = controlNetunitConfig;
			this.detectionNetunitThresholds = detectionNetunitThresholds;
		}
	}

	/**
	 * @return the bwLastUpdateTime
	 */
	public long getBwLastUpdateTime() {
		return bwLastUpdateTime;
	}

	/**
	 * @param bwLastUpdateTime
	 *            the bwLastUpdateTime to set
	 */
	public void setBwLastUpdateTime(long bwLastUpdateTime) {
		this.bwLastUpdateTime = bwLastUpdateTime;
	}

	/**
	 * @return the lastNetunitStatisticsData
	 */
	public NetunitStatisticsData getLastNetunitStatisticsData() {
		return lastNetunitStatisticsData;
	}

	/**
	 * @param lastNetworkUnitStatisticsData
	 *            the lastNetworkUnitStatisticsData to set
	 */
	public void setLastNetunitStatisticsData(NetunitStatisticsData lastNetworkUnitStatisticsData) {
		this.lastNetunitStatisticsData = lastNetworkUnitStatisticsData;
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		try {
			// controlNetunitConfig is read here without lockConfig; when it is null the append
			// throws, the error is logged and an empty string is returned.
			stringBuilder.append(controlNetunitConfig.toString()).append(
					"<neAbcId: " + AbcMapper.calcChannelId(networkUnitId) + ">").append(
					"<networkUnitGroup: " + networkUnitGroup + ">")

			.append("<updateParametersBitmask: " + updateParametersBitmask + ">")
					.append("<inboundMaxBW: " + inboundMaxBW + ">").append(
							"<inboundMaxBWLastUpdateTime: " + inboundMaxBWLastUpdateTime + ">").append(
							"<outboundMaxBW: " + outboundMaxBW + ">").append(
							"<outboundMaxBWLastUpdateTime: " + outboundMaxBWLastUpdateTime + ">").append(
							"<inboundCongestionState: " + inboundCongestionState + ">").append(
							"<outboundCongestionState: " + outboundCongestionState + ">").append(
							"<bwLastUpdateTime: " + bwLastUpdateTime + ">").append(
							"<lastNetunitStatisticsData: " + lastNetunitStatisticsData + ">"
							);
		} catch (Exception ex) {
			// Util.intToLong is used for the unit id in the log text rather than the raw int.
			LogUtils.error(NetworkUnitData.class, Util.intToLong(networkUnitId) + " net unit - failed to format to string: ", ex);
		}

		return stringBuilder.toString();
	}

	/**
	 * generateIDNameTable is called first and prints NA for the unit id and name when no control
	 * config is set, as the later lines do for a null config.
	 */
	public String printTable() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(generateIDNameTable())
				.append("\n")
				.append(generateStatisticsTable())
				.append("\n")
				.append(controlNetunitConfig == null ? "Control config: NA" : "Control config: \n" + controlNetunitConfig.printTable())
				.append("\n")
				.append(detectionNetunitThresholds == null ? "Detection config: NA" : "Detection config: \n" + detectionNetunitThresholds.printTable())
				.append("\n")
				.append(lastNetunitStatisticsData == null ? "Statistics Data: NA" : "Statistics Data: \n" + lastNetunitStatisticsData.printTable())
				.append("\n\n");
		return stringBuilder.toString();
	}

	/**
	 * The header and row lists must stay the same length and in the same order, one value per
	 * column.
	 */
	private String generateStatisticsTable() {
		TableGenerator tableGenerator = new TableGenerator();
		ArrayList<String> headerList = new ArrayList<String>();
		headerList.add("NeABC ID");
		headerList.add("UNIT GR");
		headerList.add("PARAM BitMask");
		headerList.add("InB MAX BW");
		headerList.add("InB MAX BW LUT");
		headerList.add("OutB MAX BW");
		headerList.add("OutB MAX BW LUT");
		headerList.add("InB Congestion");
		headerList.add("OutB Congestion");
		headerList.add("BW LUT");
		ArrayList<String> rowList = new ArrayList<String>();
		// Shows the channel id derived by AbcMapper from the unit id, not the unit id itself.
		rowList.add(String.valueOf(AbcMapper.calcChannelId(networkUnitId)));
		rowList.add(String.valueOf(networkUnitGroup));
		rowList.add(String.valueOf(updateParametersBitmask));
		rowList.add(String.valueOf(inboundMaxBW));
		rowList.add(String.valueOf(inboundMaxBWLastUpdateTime));
		rowList.add(String.valueOf(outboundMaxBW));
		rowList.add(String.valueOf(outboundMaxBWLastUpdateTime));
		rowList.add(String.valueOf(inboundCongestionState));
		rowList.add(String.valueOf(outboundCongestionState));
		rowList.add(String.valueOf(bwLastUpdateTime));
		// Tables are generated with width 180.
		return tableGenerator.generateTable(new StringBuilder(), headerList, rowList, 180);
	}

	private String generateIDNameTable() {
		TableGenerator tableGenerator = new TableGenerator();
		ArrayList<String> headerList = new ArrayList<String>();
		headerList.add("Unit ID");
		headerList.add("Unit Name");
		ArrayList<String> rowList = new ArrayList<String>();
		// The unit id and name are taken from the control config, not from networkUnitId.
		rowList.add(controlNetunitConfig == null ? "NA" : (String.valueOf(controlNetunitConfig.getNetUnitId())));
		rowList.add(controlNetunitConfig == null ? "NA" : controlNetunitConfig.getNetUnitName());
		return tableGenerator.generateTable(new StringBuilder(), headerList, rowList, 180);

	}

	/**
	 * Returns the live object; callers change group data in place through it.
	 */
	public GroupUnitData getGroupUnitData()
	{
		return groupUnitData;
	}

	public void setGroupUnitData(GroupUnitData groupUnitData)
	{
		this.groupUnitData = groupUnitData;
	}

	public CdcRTTThresholdValue getNetunitCongestionInternalRTT() {
		return netunitCongestionInternalRTT;
	}

	public void setNetunitCongestionInternalRTT(CdcRTTThresholdValue netunitCongestionInternalRTT) {
		this.netunitCongestionInternalRTT = netunitCongestionInternalRTT;
	}

	public Integer getInternalWindowRTTCongestionDelta() {
		return internalWindowRTTCongestionDelta;
	}

	public void setInternalWindowRTTCongestionDelta(Integer internalWindowRTTCongestionDelta) {
		this.internalWindowRTTCongestionDelta = internalWindowRTTCongestionDelta;
	}

	public NetunitState getState() {
		return state;
	}

	public void setState(NetunitState netUnitState) {
		this.state = netUnitState;
	}

	public Boolean getNetunitInboundEnforcementStatus() {
		return netunitInboundEnforcementStatus;
	}

	public void setNetunitInboundEnforcementStatus(Boolean netunitInboundEnforcementStatus) {
		this.netunitInboundEnforcementStatus = netunitInboundEnforcementStatus;
	}

	public Boolean getNetunitOutboundEnforcementStatus() {
		return netunitOutboundEnforcementStatus;
	}

	public void setNetunitOutboundEnforcementStatus(Boolean netunitOutboundEnforcementStatus) {
		this.netunitOutboundEnforcementStatus = netunitOutboundEnforcementStatus;
	}

}

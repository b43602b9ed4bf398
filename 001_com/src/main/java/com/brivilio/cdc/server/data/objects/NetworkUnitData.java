package com.brivilio.cdc.server.data.objects;

import com.brivilio.cdc.configuration.enums.NetunitState;
import com.brivilio.cdc.configuration.enums.NetunitStatusTypes;
import com.brivilio.cdc.configuration.loader.cdcConfig.RuleEngineConfigFile;
import com.brivilio.cdc.configuration.object.CDCConfigUtilizationThresholdValue;
import com.brivilio.cdc.configuration.object.CdcRTTThresholdValue;
import com.brivilio.cdc.configuration.object.ControlNetunitConfig;
import com.brivilio.cdc.configuration.object.DetectionNetunitThresholds;
import com.brivilio.cdc.server.data.interfaces.IAbcData;
import com.brivilio.cdc.server.maps.AbcMapper;
import com.brivilio.cdc.server.statistics.TableGenerator;
import com.brivilio.cdc.server.statistics.objects.NetunitStatisticsData;
import com.brivilio.cdc.utils.Util;
import com.brivilio.cdc.utils.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per Net Unit data
 */
public class NetworkUnitData implements IAbcData {
    /**
     * Passed to AbcMapper.calcChannelId when printing, and widened through Util.intToLong when
     * logging.
     */
    private int networkUnitId;
    private String sgGroupName; // needed to display for CDCNetUnits, else it's NA.
    /**
     * has bit to represents net unit parameter which has been updated in last config recalculation
     */
    private byte updateParametersBitmask;
    /**
     * in Mbps, 0 is "No Platform Resources" and null for "Setting up"
     */
    private Integer inboundMaxBW = null;
    /**
     * gets when decided on inbound max bandwidth
     */
    private Long inboundMaxBWLastUpdateTime;
    /**
     * in Mbps, 0 is "No Platform Resources" and null for "Setting up"
     */
    private Integer outboundMaxBW = null;
    /**
     * gets when decided on outbound max bandwidth
     */
    private Long outboundMaxBWLastUpdateTime;
    /**
     * current congestion state of inbound traffic of unit (determining by bandwidths calculations)
     */
    private NetunitStatusTypes inboundCongestionState = NetunitStatusTypes.UNKNOWN;
    /**
     * current congestion state of outbound traffic of unit (determining by bandwidths calculations)
     */
    private NetunitStatusTypes outboundCongestionState = NetunitStatusTypes.UNKNOWN;
    /**
     * indicates if net unit is active or not
     */
    private NetunitState state = NetunitState.ACTIVE;
    /**
     * time of last stat record (of bw) that cause congestion state change
     */
    private long bwLastUpdateTime = 0;
    /**
     * last detection STAT record
     */
    private NetunitStatisticsData lastNetunitStatisticsData;
    /**
     * the congestion data
     */
    private GroupUnitData groupUnitData = new GroupUnitData();
    /**
     * the congestion internal RTT threshold
     */
    private CdcRTTThresholdValue netunitCongestionInternalRTT;
    /**
     * the internal window RTT congestion delta
     */
    private Integer internalWindowRTTCongestionDelta;
    /**
     * user for drool rules engine
     */
    private DroolsData droolsData;
    /**
     * Rebuilt on each three-argument statistics update, but only when the machine-learning flag is
     * on.
     */
    private DataForClassifier dataForClassifier;
    /**
     * is traffic should get redirected in Inbound direction
     */
    private Boolean netunitInboundEnforcementStatus = false;
    /**
     * is traffic should get redirected in Outbound direction
     */
    private Boolean netunitOutboundEnforcementStatus = false;

    /**
     * Null until a classifier result is set. getMetrics reports it as the text "null" in that
     * case.
     */
    private Float classifierCongestionConfidencePrediction = null;

    /**
     * Null until set. It is printed only by toString.
     */
    private Float classifierClearanceConfidencePrediction = null;

    /**
     * internal config for Congestion network unit object
     */
    private transient ControlNetunitConfig controlNetunitConfig;
    /**
     * internal config for Detection network unit object
     */
    private transient DetectionNetunitThresholds detectionNetunitThresholds;
    /**
     * lock object
     */
    private transient Object lockConfig = new Object();

    /**
     * No-argument constructor. It keeps the field defaults: id 0, state ACTIVE, both congestion
     * states UNKNOWN, max bandwidths null, and no config. Several methods below dereference the
     * config, so it must be set before they are used.
     */
    public NetworkUnitData() {
    }

    /**
     * Auto-unboxing of networkUnitId throws NullPointerException if a null id is passed.
     */
    public NetworkUnitData(Integer networkUnitId, NetunitState state) {
        this.networkUnitId = networkUnitId;
        this.state = state;
    }

    public int getNetworkUnitId() {
        return networkUnitId;
    }

    public void setNetworkUnitId(int networkUnitId) {
        this.networkUnitId = networkUnitId;
    }

    public byte getUpdateParametersBitmask() {
        return updateParametersBitmask;
    }

    public void setUpdateParametersBitmask(byte updateParametersBitmask) {
        this.updateParametersBitmask = updateParametersBitmask;
    }

    /**
     * @return in Mbps, 0 is "No Platform Resources" and null for "Setting up"
     */
    public Integer getInboundMaxBW() {
        return inboundMaxBW;
    }

    /**
     * @param inboundMaxBW in Mbps, 0 is "No Platform Resources" and null for "Setting up"
     */
    public void setInboundMaxBW(Integer inboundMaxBW) {
        this.inboundMaxBW = inboundMaxBW;
    }

    /**
     * @return gets when decided on inbound max bandwidth
     */
    public Long getInboundMaxBWLastUpdateTime() {
        return inboundMaxBWLastUpdateTime;
    }

    /**
     * @param inboundMaxBWLastUpdateTime gets when decided on inbound max bandwidth
     */
    public void setInboundMaxBWLastUpdateTime(Long inboundMaxBWLastUpdateTime) {
        this.inboundMaxBWLastUpdateTime = inboundMaxBWLastUpdateTime;
    }

    /**
     * @return in Mbps, 0 is "No Platform Resources" and null for "Setting up"
     */
    public Integer getOutboundMaxBW() {
        return outboundMaxBW;
    }

    /**
     * @param outboundMaxBW in Mbps, 0 is "No Platform Resources" and null for "Setting up"
     */
    public void setOutboundMaxBW(Integer outboundMaxBW) {
        this.outboundMaxBW = outboundMaxBW;
    }

    /**
     * @return gets when decided on outbound max bandwidth
     */
    public Long getOutboundMaxBWLastUpdateTime() {
        return outboundMaxBWLastUpdateTime;
    }

    /**
     * @param outboundMaxBWLastUpdateTime gets when decided on outbound max bandwidth
     */
    public void setOutboundMaxBWLastUpdateTime(Long outboundMaxBWLastUpdateTime) {
        this.outboundMaxBWLastUpdateTime = outboundMaxBWLastUpdateTime;
    }

    /**
     * @return current congestion state of inbound traffic of unit (determining by bandwidths calculations)
     */
    public NetunitStatusTypes getInboundCongestionState() {
        return inboundCongestionState;
    }

    /**
     * @param inboundCongestionState current congestion state of inbound traffic of unit (determining by bandwidths calculations)
     */
    public void setInboundCongestionState(NetunitStatusTypes inboundCongestionState) {
        this.inboundCongestionState = inboundCongestionState;
    }

    /**
     * @return current congestion state of outbound traffic of unit (determining by bandwidths calculations)
     */
    public NetunitStatusTypes getOutboundCongestionState() {
        return outboundCongestionState;
    }

    /**
     * @param outboundCongestionState current congestion state of outbound traffic of unit (determining by bandwidths calculations)
     */
    public void setOutboundCongestionState(NetunitStatusTypes outboundCongestionState) {
        this.outboundCongestionState = outboundCongestionState;
    }

    /**
     * @return congestion config for network unit (Control)
     */
    public ControlNetunitConfig getCongestionControlNetunitConfig() {
        ControlNetunitConfig result;
        // Both config references are read and written under lockConfig, so readers see a value
        // published by setCongestionNetunitConfig. They may see a different pair than a concurrent
        // reader of the other getter.
        synchronized (lockConfig) {
            result = controlNetunitConfig;
        }
        return result;
    }

    /**
     * @return the congestion object to use
     */
    public DetectionNetunitThresholds getCongestionDetectionNetunitThresholds() {
        DetectionNetunitThresholds result;
        // A separate lock section from the control getter, so calling both getters back to back
        // can mix configs from two different updates.
        synchronized (lockConfig) {
            result = detectionNetunitThresholds;
        }
        return result;
    }

    /**
     * @param controlNetunitConfig all control parameters for network unit
     * @param detectionNetunitThresholds all control parameters for network unit
     */
    public void setCongestionNetunitConfig(ControlNetunitConfig controlNetunitConfig, DetectionNetunitThresholds detectionNetunitThresholds) {
        // Both configs are replaced inside one synchronized block, so a reader that takes
        // lockConfig never sees one updated without the other. Either argument may be null.
        synchronized (lockConfig) {
            this.controlNetunitConfig = controlNetunitConfig;
            this.detectionNetunitThresholds = detectionNetunitThresholds;
        }
    }

    /**
     * @return time of last stat record (of bw) that cause congestion state change
     */
    public long getBwLastUpdateTime() {
        return bwLastUpdateTime;
    }

    /**
     * @param bwLastUpdateTime time of last stat record (of bw) that cause congestion state change
     */
    public void setBwLastUpdateTime(long bwLastUpdateTime) {
        this.bwLastUpdateTime = bwLastUpdateTime;
    }

    /**
     * @return last detection STAT record
     */
    public NetunitStatisticsData getLastNetunitStatisticsData() {
        return lastNetunitStatisticsData;
    }

    /**
     * @param lastNetunitStatisticsData sets the last detection netunit
     */
    public void setLastNetunitStatisticsData(NetunitStatisticsData lastNetunitStatisticsData,
                                             CDCConfigUtilizationThresholdValue cdcConfigUtilizationClearnceThreodholdValue,
                                             CDCConfigUtilizationThresholdValue cdcConfigUtilizationCongestionThreodholdValue) {
        // The statistics record is stored first and unconditionally. The rule-engine and
        // classifier objects below are rebuilt only when machine learning is enabled. Otherwise
        // the previous DroolsData and DataForClassifier stay in place, possibly built from an
        // older record.
        this.lastNetunitStatisticsData = lastNetunitStatisticsData;
        // Set the drools object
        if(RuleEngineConfigFile.getInstance().isMachineLearningFlag()) {
            // DroolsData captures the inbound and outbound congestion states as they are at this
            // moment. Update the congestion states before calling this method if the rules should
            // see the new values.
            setDroolsData(new DroolsData(lastNetunitStatisticsData, cdcConfigUtilizationClearnceThreodholdValue, cdcConfigUtilizationCongestionThreodholdValue, getInboundCongestionState(), getOutboundCongestionState()));
            // This reads controlNetunitConfig directly, outside lockConfig. It must already be set
            // through setCongestionNetunitConfig, or this call throws NullPointerException.
            // lastNetunitStatisticsData must also be non-null here.
            setDataForClassifier(new DataForClassifier(
                    lastNetunitStatisticsData.getNetunitId(),
                    lastNetunitStatisticsData.getRecordStartTime(),
                    lastNetunitStatisticsData.getRecordEndTime(),
                    lastNetunitStatisticsData.getLineTemplateName(),
                    lastNetunitStatisticsData.getNewConnections(),
                    lastNetunitStatisticsData.getInboundBW(),
                    lastNetunitStatisticsData.getOutboundBW(),
                    lastNetunitStatisticsData.getInboundWindowBW(),
                    lastNetunitStatisticsData.getOutboundWindowBW(),
                    lastNetunitStatisticsData.getExternalRTT(),
                    lastNetunitStatisticsData.getInternalRTT(),
                    lastNetunitStatisticsData.getVolumeIn(),
                    lastNetunitStatisticsData.getVolumeOut(),
                    lastNetunitStatisticsData.getRttInternalSumWindowAvg(),
                    lastNetunitStatisticsData.getRttInternalEventsWindowAvg(),
                    lastNetunitStatisticsData.getNewConnectionWindowAvg(),
                    lastNetunitStatisticsData.getTcpDataSegmentInWindowAvg(),
                    lastNetunitStatisticsData.getVolumeInWindowAvg(),
                    lastNetunitStatisticsData.getRttInternalSumWindowVar(),
                    lastNetunitStatisticsData.getRttInternalEventsWindowVar(),
                    lastNetunitStatisticsData.getNewConnectionWindowVar(),
                    lastNetunitStatisticsData.getTcpDataSegmentInWindowVar(),
                    lastNetunitStatisticsData.getVolumeInWindowVar(),
                    lastNetunitStatisticsData.getNumberActualRecords(),
                    lastNetunitStatisticsData.getNumberExpectedRecords(),
                    controlNetunitConfig.getFrequency_L07(),
                    controlNetunitConfig.getFrequency_L09(),
                    controlNetunitConfig.getFrequency_L18(),
                    controlNetunitConfig.getFrequency_L21(),
                    controlNetunitConfig.getFrequency_L23(),
                    controlNetunitConfig.getFrequency_L26(),
                    controlNetunitConfig.getFrequency_L35(),
                    controlNetunitConfig.getCellPRBCapacity()
            ));
        }
    }

    /**
     * Unlike the three-argument overload, this always replaces DroolsData, passing null for both
     * thresholds and both congestion states. It also leaves DataForClassifier untouched.
     */
    public void setLastNetunitStatisticsData(NetunitStatisticsData lastNetunitStatisticsData) {
        this.lastNetunitStatisticsData = lastNetunitStatisticsData;
        // Set the drools object
        setDroolsData(new DroolsData(lastNetunitStatisticsData, null, null, null, null));
    }

    /**
     * @return the internal RTT
     */
    public Integer InternalRTT() {
        // Throws NullPointerException if no statistics record has been set yet. The result may
        // itself be null, because the getter returns Integer.
        return getLastNetunitStatisticsData().getInternalRTT();
    }

    @Override
    public String toString() {
        // Fields are appended in a fixed order, each wrapped as <name: value>, and null values
        // print as "null".
        StringBuilder st = new StringBuilder();

        // If any step throws, for example when controlNetunitConfig is still null, the error is
        // logged. Whatever was built up to that point is returned, so the output can be cut short
        // rather than failing.
        try {
            st.append("<state: ").append(state.name()).append(">");
            // Dereferences the control config without lockConfig, and throws when it is unset;
            // that case is handled by the catch below.
            st.append(controlNetunitConfig.toString());
            st.append("<neAbcId: ").append(AbcMapper.calcChannelId(networkUnitId)).append(">");
            st.append("<updateParametersBitmask: ").append(updateParametersBitmask).append(">");
            st.append("<inboundMaxBW: ").append(inboundMaxBW).append(">");
            st.append("<inboundMaxBWLastUpdateTime: ").append(inboundMaxBWLastUpdateTime).append(">");
            st.append("<outboundMaxBW: ").append(outboundMaxBW).append(">");
            st.append("<outboundMaxBWLastUpdateTime: ").append(outboundMaxBWLastUpdateTime).append(">");
            st.append("<inboundCongestionState: ").append(inboundCongestionState).append(">");
            st.append("<outboundCongestionState: ").append(outboundCongestionState).append(">");
            st.append("<bwLastUpdateTime: ").append(bwLastUpdateTime).append(">");
            st.append("<lastNetunitStatisticsData: ").append(lastNetunitStatisticsData).append(">");
            st.append("<classifierClearanceConfidencePrediction: ").append(classifierClearanceConfidencePrediction).append(">");
            st.append("<classifierCongestionConfidencePrediction: ").append(classifierCongestionConfidencePrediction).append(">");
        } catch (Exception ex) {
            // The id is widened to long only for the log message.
            LogUtils.error(NetworkUnitData.class, Util.intToLong(networkUnitId) + " net unit - failed to format to string: ", ex);
        }

        return st.toString();
    }

    public String printTable(){
        StringBuilder st = new StringBuilder();
        // The control, detection and statistics sections print "NA" when null. generateIDNameTable
        // runs first and prints "NA" for id and name if controlNetunitConfig is null.
        st.append(generateIDNameTable()).append("\n").append(generateStatisticsTable()).append("\n")
        .append(this.controlNetunitConfig == null ? "Control config: NA" : "Control config: \n" + controlNetunitConfig.printTable()).append("\n")
        .append(this.detectionNetunitThresholds == null ? "Detection config: NA" : "Detection config: \n" + detectionNetunitThresholds.printTable())
        .append("\n")
        .append(lastNetunitStatisticsData == null ? "Statistics Data: NA" : "Statistics Data: \n" + lastNetunitStatisticsData.printTable())
        .append("\n\n");
        return st.toString();
    }

    /**
     * Headers must stay in the same order and count as the values produced by getPropertiesRow,
     * because the table pairs them by position.
     */
    private String generateStatisticsTable() {
        TableGenerator tableGenerator = new TableGenerator();
        ArrayList<String> headers = new ArrayList();
        headers.add("NeABC ID");
        headers.add("UNIT GR");
        headers.add("PARAM BitMask");
        headers.add("InB MAX BW");
        headers.add("InB MAX BW LUT");
        headers.add("OutB MAX BW");
        headers.add("OutB MAX BW LUT");
        headers.add("InB Congestion");
        headers.add("OutB Congestion");
        headers.add("BW LUT");
        ArrayList<String> row = this.getPropertiesRow();
        // 180 is passed to TableGenerator together with a fresh builder for each call.
        return tableGenerator.generateTable(new StringBuilder(), headers, row, 180);
    }

    /**
     * Every value goes through String.valueOf, so null fields show up as the text "null" instead
     * of throwing. The order matches the headers in generateStatisticsTable.
     */
    public ArrayList<String> getPropertiesRow() {
        ArrayList<String> row = new ArrayList();
        // The channel id is printed, not the raw networkUnitId.
        row.add(String.valueOf(AbcMapper.calcChannelId(networkUnitId)));
        row.add(String.valueOf(sgGroupName));
        row.add(String.valueOf(updateParametersBitmask));
        row.add(String.valueOf(inboundMaxBW));
        row.add(String.valueOf(inboundMaxBWLastUpdateTime));
        row.add(String.valueOf(outboundMaxBW));
        row.add(String.valueOf(outboundMaxBWLastUpdateTime));
        row.add(String.valueOf(inboundCongestionState));
        row.add(String.valueOf(outboundCongestionState));
        row.add(String.valueOf(bwLastUpdateTime));
        return row;
    }

    private String generateIDNameTable() {
        TableGenerator tableGenerator = new TableGenerator();
        ArrayList<String> headers = new ArrayList();
        headers.add("Unit ID");
        headers.add("Unit Name");
        ArrayList<String> row = new ArrayList<>();
        // Takes the id and name from the control config, not from networkUnitId. Prints "NA" if
        // the config is unset.
        row.add(controlNetunitConfig == null ? "NA" : String.valueOf(controlNetunitConfig.getNetUnitId()));
        row.add(controlNetunitConfig == null ? "NA" : controlNetunitConfig.getNetUnitName());
        return tableGenerator.generateTable(new StringBuilder(), headers, row, 180);
    }

    /**
     * @return the congestion per group unit
     */
    public GroupUnitData getGroupUnitData() {
        return groupUnitData;
    }

    /**
     * @param groupUnitData the congestion data to set
     */
    public void setGroupUnitData(GroupUnitData groupUnitData) {
        this.groupUnitData = groupUnitData;
    }

    /**
     * @return the sgGroupName
     */
    public String getSgGroupName() {
        return sgGroupName;
    }

    /**
     * @param sgGroupName the sgGroupName to set
     */
    public void setSgGroupName(String sgGroupName) {
        this.sgGroupName = sgGroupName;
    }


    /**
     * @return the netunitCongestionInternalRTT
     */
    public CdcRTTThresholdValue getNetunitCongestionInternalRTT() {
        return netunitCongestionInternalRTT;
    }

    /**
     * @param netunitCongestionInternalRTT the netunitCongestionInternalRTT to set
     */
    public void setNetunitCongestionInternalRTT(CdcRTTThresholdValue netunitCongestionInternalRTT) {
        this.netunitCongestionInternalRTT = netunitCongestionInternalRTT;
    }

    /**
     * @return the internalWindowRTTCongestionDelta
     */
    public Integer getInternalWindowRTTCongestionDelta() {
        return internalWindowRTTCongestionDelta;
    }

    /**
     * @param internalWindowRTTCongestionDelta the internalWindowRTTCongestionDelta to set
     */
    public void setInternalWindowRTTCongestionDelta(Integer internalWindowRTTCongestionDelta) {
        this.internalWindowRTTCongestionDelta = internalWindowRTTCongestionDelta;
    }

    /**
     * @return the droolsData
     */
    public DroolsData getDroolsData() {
        return droolsData;
    }

    /**
     * @param droolsData the droolsData to set
     */
    public void setDroolsData(DroolsData droolsData) {
        this.droolsData = droolsData;
    }

    /**
     * @return the state
     */
    public NetunitState getState() {
        return state;
    }

    /**
     * @param state the state to set
     */
    public void setState(NetunitState state) {
        this.state = state;
    }

    /**
     * @return the dataForClassifier
     */
    public DataForClassifier getDataForClassifier() {
        return dataForClassifier;
    }

    /**
     * @param dataForClassifier the dataForClassifier to set
     */
    public void setDataForClassifier(DataForClassifier dataForClassifier) {
        this.dataForClassifier = dataForClassifier;
    }

    /**
     * @return the netunitInboundEnforcementStatus
     */
    public Boolean getNetunitInboundEnforcementStatus() {
        return netunitInboundEnforcementStatus;
    }

    /**
     * @param netunitInboundEnforcementStatus the netunitInboundEnforcementStatus to set
     */
    public void setNetunitInboundEnforcementStatus(Boolean netunitInboundEnforcementStatus) {
        this.netunitInboundEnforcementStatus = netunitInboundEnforcementStatus;
    }

    /**
     * @return the netunitOutboundEnforcementStatus
     */
    public Boolean getNetunitOutboundEnforcementStatus() {
        return netunitOutboundEnforcementStatus;
    }

    /**
     * @param netunitOutboundEnforcementStatus the netunitOutboundEnforcementStatus to set
     */
    public void setNetunitOutboundEnforcementStatus(Boolean netunitOutboundEnforcementStatus) {
        this.netunitOutboundEnforcementStatus = netunitOutboundEnforcementStatus;
    }

    /**
     * @return the classifierCongestionConfidencePrediction
     */
    public Float getClassifierCongestionConfidencePrediction() {
        return classifierCongestionConfidencePrediction;
    }
    

    /**
     * @param classifierCongestionConfidencePrediction the classifierCongestionConfidencePrediction to set
     */
    public void setClassifierCongestionConfidencePrediction(Float classifierCongestionConfidencePrediction) {
        this.classifierCongestionConfidencePrediction = classifierCongestionConfidencePrediction;
    }
    

    /**
     * @return the classifierClearanceConfidencePrediction
     */
    public Float getClassifierClearanceConfidencePrediction() {
        return classifierClearanceConfidencePrediction;
    }
    

    /**
     * @param classifierClearanceConfidencePrediction the classifierClearanceConfidencePrediction to set
     */
    public void setClassifierClearanceConfidencePrediction(Float classifierClearanceConfidencePrediction) {
        this.classifierClearanceConfidencePrediction = classifierClearanceConfidencePrediction;
    }

    /**
     * Names returned by getActiveRules. Callers compare against these strings.
     */
    public static final String RULE_CONGESTION = "Congestion";
    public static final String RULE_NET_UNIT_FAILURE = "NetUnitFailure";

    /** 
     * Get a list of active rules on this net unit
     */
    public List<String> getActiveRules() {
        // Returns a new list on every call, which is empty when no rule holds. Congestion is
        // always listed before NetUnitFailure.
        List<String> rules = new ArrayList<>();
        // Holding lockConfig here does not guard the congestion states or droolsData, because
        // their setters do not take this lock.
        synchronized (lockConfig) {
            // Congestion
            if(isCongested()) {
                rules.add(RULE_CONGESTION);
            }
            // Net unit failure
            if(getNetUnitFailure()) {
                rules.add(RULE_NET_UNIT_FAILURE);
            }

        }
        return rules;
    }

    public Map<String, String>  getMetrics() {
        // The key is present only while congested. Its value may be "null" if no classifier
        // prediction has been set.
        Map<String, String> matricsMap = new HashMap<>();
        synchronized (lockConfig) {
            // Congestion
            if(isCongested()) {
                matricsMap.put("congestionConfidence", String.valueOf(getClassifierCongestionConfidencePrediction()));
            }
        }
        return matricsMap;
    }
    
    // Is the either InB or OutB perspective is congested
    private boolean isCongested() {
        // True when either direction is CONGESTED. UNKNOWN and every other state count as not
        // congested.
        return getInboundCongestionState() == NetunitStatusTypes.CONGESTED || getOutboundCongestionState() == NetunitStatusTypes.CONGESTED;
    }

    /**
     * @return true if the net unit failure drools rule is raised
     */
    public Boolean getNetUnitFailure() {
        // Returns false when no DroolsData exists. Throws NullPointerException if DroolsData
        // returns a null failure flag.
        return getDroolsData() == null ? false : getDroolsData().getNetUnitFailure().booleanValue();
    }
}

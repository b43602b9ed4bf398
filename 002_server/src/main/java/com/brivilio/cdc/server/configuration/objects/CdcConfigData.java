/*
 * Carries one CDC configuration behind CdcConfigInfoInterface. Setters that take interface types
 * build concrete objects through constructors (DetectionConfig, ControlConfig, TargetIpInfo,
 * NeTargetInfoMapper). The overloads that take the concrete classes store the given reference as
 * is. The ClearSee service info is kept only when CdcConfigLoader.isConfigDataAvailable accepts
 * it, and otherwise becomes null. The NE target list is held as a NeTargetInfoMapper and rebuilt
 * into a new set on each read. The four flags are primitive booleans exposed as Boolean, so they
 * read false until set.
 */
package com.brivilio.cdc.server.configuration.objects;

import com.brivilio.cdc.common.configuration.interfaces.CdcConfigInfoInterface;
import com.brivilio.cdc.common.configuration.interfaces.CongestionControlConfigInterface;
import com.brivilio.cdc.common.configuration.interfaces.CongestionDetectionConfigInterface;
import com.brivilio.cdc.common.configuration.interfaces.NeTargetInfoInterface;
import com.brivilio.cdc.common.configuration.interfaces.TargetIpInfoInterface;
import com.brivilio.cdc.server.configuration.loader.CdcConfigLoader;

import java.util.Collection;
import java.util.HashSet;

public class CdcConfigData implements CdcConfigInfoInterface {

    /**
     * Boxed, so it can be null, true or false; isQualaTroEnabled folds null into false.
     */
    private Boolean qualaTroEnabled;
    private DetectionConfig detectionConfig;
    private ControlConfig controlConfig;
    private NeTargetInfoMapper neTargetInfoMapper;
    private TargetIpInfo clearSeeServiceInfo = null;
    private String qoeNetunitConfigFileZipped;

    /**
     * Primitive fields, so a getter never returns null. Passing a null Boolean to a flag setter
     * throws NullPointerException on unboxing.
     */
    private boolean qoeNetunitConfigFileZippedFlag;
    private boolean neTargetInfoListFlag;
    private boolean clearSeeServiceInfoFlag;
    private boolean congestionConfigFlag;

    private boolean globalBwMode = false;

    @Override
    public Boolean getQualaTroEnabled() {
        return qualaTroEnabled;
    }

    @Override
    public void setQualaTroEnabled(Boolean qualaTroEnabled) {
        this.qualaTroEnabled = qualaTroEnabled;
    }

    @Override
    public DetectionConfig getCongestionDetectionConfig() {
        return detectionConfig;
    }

    @Override
    public void setCongestionDetectionConfig(CongestionDetectionConfigInterface detectionConfig) {
        // The argument is turned into a DetectionConfig by its constructor, so any implementation
        // of the interface is accepted, and getCongestionDetectionConfig returns the concrete
        // type.
        this.detectionConfig = new DetectionConfig(detectionConfig);
    }

    /**
     * Stores the given object directly, without going through the DetectionConfig constructor that
     * the interface setter uses.
     */
    public void setDetectionConfig(DetectionConfig detectionConfig) {
        this.detectionConfig = detectionConfig;
    }

    @Override
    public ControlConfig getCongestionControlConfig() {
        return controlConfig;
    }

    @Override
    public void setCongestionControlConfig(CongestionControlConfigInterface controlConfig) {
        // Same pattern as the detection config: the interface argument is passed through the
        // ControlConfig constructor.
        this.controlConfig = new ControlConfig(controlConfig);
    }

    public void setControlConfig(ControlConfig controlConfig) {
        this.controlConfig = controlConfig;
    }

    public NeTargetInfoMapper getNeTargetInfoMapper() {
        return neTargetInfoMapper;
    }

    public void setNeTargetInfoMapper(NeTargetInfoMapper neTargetInfoMapper) {
        this.neTargetInfoMapper = neTargetInfoMapper;
    }

    @Override
    public TargetIpInfo getClearSeeServiceInfo() {
        return clearSeeServiceInfo;
    }

    @Override
    public void setClearSeeServiceInfo(TargetIpInfoInterface clearSeeServiceInfo) {
        // Only input that the loader judges available is turned into a TargetIpInfo. Anything else
        // clears the field to null rather than keeping an older value.
        if(CdcConfigLoader.isConfigDataAvailable(clearSeeServiceInfo)) {
            this.clearSeeServiceInfo = new TargetIpInfo(clearSeeServiceInfo);
        }
        else {
            this.clearSeeServiceInfo = null;
        }
    }

    /**
     * Chosen by overload resolution when the argument's static type is TargetIpInfo; it skips the
     * availability check and stores the reference.
     */
    public void setClearSeeServiceInfo(TargetIpInfo clearSeeServiceInfo) {
        this.clearSeeServiceInfo = clearSeeServiceInfo;
    }

    @Override
    public void setQoeNetunitConfigFileZipped(String qoeNetunitConfigFileZipped) {
        this.qoeNetunitConfigFileZipped = qoeNetunitConfigFileZipped;
    }

    @Override
    public String getQoeNetunitConfigFileZipped() {
        return qoeNetunitConfigFileZipped;
    }

    @Override
    public Collection<NeTargetInfoInterface> getNeTargetInfoList() {
        // Returns null, not an empty collection, when no list or mapper has been set.
        if (neTargetInfoMapper == null){
            return null;
        }
        // Builds a fresh HashSet from the mapper's collection on every call, so changes to the
        // result do not reach the mapper, and entries equal to each other appear once.
        return new HashSet<>(neTargetInfoMapper.getNeTargetInfoMap());
    }

    @Override
    public void setNeTargetInfoList(Collection<NeTargetInfoInterface> neTargetInfoList) {
        // Replaces any previous mapper with one built from the given list; getNeTargetInfoList
        // later reads back through it.
        this.neTargetInfoMapper = new NeTargetInfoMapper(neTargetInfoList);
    }

    /**
     * Reports whether the CDC service is enabled; an unset value counts as disabled,
     * so this does not tell whether the config is defined.
     */
    public boolean isQualaTroEnabled() {
        return (qualaTroEnabled != null && qualaTroEnabled);
    }

    @Override
    public Boolean getQoeNetunitConfigFileZippedFlag() {
        // The primitive field is autoboxed on return.
        return qoeNetunitConfigFileZippedFlag;
    }

    @Override
    public void setQoeNetunitConfigFileZippedFlag(Boolean qoeNetunitConfigFileZippedFlag) {
        this.qoeNetunitConfigFileZippedFlag = qoeNetunitConfigFileZippedFlag;
    }

    @Override
    public Boolean getNeTargetInfoListFlag() {
        return neTargetInfoListFlag;
    }

    @Override
    public void setNeTargetInfoListFlag(Boolean neTargetInfoListFlag) {
        this.neTargetInfoListFlag = neTargetInfoListFlag;
    }

    @Override
    public Boolean getClearSeeServiceInfoFlag() {
        return clearSeeServiceInfoFlag;
    }

    @Override
    public void setClearSeeServiceInfoFlag(Boolean clearSeeServiceInfoFlag) {
        this.clearSeeServiceInfoFlag = clearSeeServiceInfoFlag;
    }

    @Override
    public Boolean getCongestionConfigFlag() {
        return congestionConfigFlag;
    }

    @Override
    public void setCongestionConfigFlag(Boolean congestionConfigFlag) {
        this.congestionConfigFlag = congestionConfigFlag;
    }

    @Override
    public boolean isGlobalBwMode() {
        return globalBwMode;
    }

    @Override
    public void setGlobalBwMode(boolean globalBwMode) {
        this.globalBwMode = globalBwMode;
    }
}

/*
 * Holds the control settings of one network unit, on top of the fields it inherits from
 * CdcNetunit: inbound and outbound bandwidth caps and limits, seven 0/1 band flags, a PRB
 * capacity, two model congestion IDs and the unit's group identity. The NetunitConfigData
 * constructor copies the values across and turns the single band string into the flags through
 * setNetUnitFrequency. printTable renders every field as a one-row text table through
 * TableGenerator. Apart from setNetUnitFrequency, no method checks or derives a value, so caps and
 * limits are never compared with each other here.
 */
package com.brivilio.cdc.configuration.object;

import com.brivilio.cdc.configuration.enums.FrequencyEnum;
import com.brivilio.cdc.server.statistics.TableGenerator;

import java.util.ArrayList;

/**
 * Instances built with the no-argument constructor keep every field of this class null, band flags
 * included, until setters run; only setNetUnitFrequency makes sure all seven flags hold 0 or 1.
 */
public class ControlNetunitConfig extends CdcNetunit {
    // Control Configuration
    private Integer inboundMaxBW;
    /**
     * Bandwidth figures are nullable Integer, so a missing value stays null and printTable shows
     * it as the text null.
     */
    private Integer outboundMaxBW;
    private Integer inboundBWUpperLimit;
    private Integer inboundBWLowerLimit;
    private Integer outboundBWUpperLimit;
    private Integer outboundBWLowerLimit;
    /**
     * Seven band flags, each 0 or 1 once setNetUnitFrequency has run, with at most one of them set
     * to 1.
     */
    private Byte frequency_L07;
    private Byte frequency_L09;
    private Byte frequency_L18;
    private Byte frequency_L21;
    private Byte frequency_L23;
    private Byte frequency_L26;
    private Byte frequency_L35;
    // Model Congestion
    private Integer cellPRBCapacity;
    /**
     * Both model congestion IDs are stored as given; printTable adds them to the row without
     * String.valueOf, so a null ID reaches TableGenerator as a null element.
     */
    private String modelCongestionInID;
    private String modelCongestionOutID;

    // Network unit group
    private Long networkUnitGroupId;
    /**
     * The NetunitConfigData constructor fills group ID and name together, but they can be set
     * separately and nothing in this class keeps them consistent.
     */
    private String networkUnitGroupName;

    /**
     * Leaves all fields of this class null, so setNetUnitFrequency must be called before
     * printTable shows 0 or 1 in the flag columns.
     */
    public ControlNetunitConfig(){
        super();
    }

    /**
     * Copies each value from netunitConfigData one to one, except the band, which arrives as one
     * string and is expanded into seven flags; a null netunitConfigData throws
     * NullPointerException at the latest on the first getter call.
     */
    public ControlNetunitConfig(NetunitConfigData netunitConfigData){
        super(netunitConfigData);
        this.inboundMaxBW = netunitConfigData.getInboundMaxBW();
        this.outboundMaxBW = netunitConfigData.getOutboundMaxBW();
        this.inboundBWUpperLimit = netunitConfigData.getInboundBWUpperLimit();
        this.inboundBWLowerLimit = netunitConfigData.getInboundBWLowerLimit();
        this.outboundBWUpperLimit = netunitConfigData.getOutboundBWUpperLimit();
        this.outboundBWLowerLimit = netunitConfigData.getOutboundBWLowerLimit();

        // Goes through setNetUnitFrequency instead of assigning flags, so every flag ends up 0 or
        // 1 even when the band string is missing or not recognised.
        setNetUnitFrequency(netunitConfigData.getNetUnitFrequency());
        this.cellPRBCapacity = netunitConfigData.getCellPRBCapacity();
        this.modelCongestionInID = netunitConfigData.getModelCongestionInID();
        this.modelCongestionOutID = netunitConfigData.getModelCongestionOutID();
        setNetworkUnitGroupId(netunitConfigData.getNetworkUnitGroupId());
        setNetworkUnitGroupName(netunitConfigData.getNetworkUnitGroupName());
    }

    public Integer getInboundMaxBW() {
        return inboundMaxBW;
    }

    public void setInboundMaxBW(Integer inboundMaxBW) {
        this.inboundMaxBW = inboundMaxBW;
    }

    public Integer getOutboundMaxBW() {
        return outboundMaxBW;
    }

    public void setOutboundMaxBW(Integer outboundMaxBW) {
        this.outboundMaxBW = outboundMaxBW;
    }

    public Integer getInboundBWUpperLimit() {
        return inboundBWUpperLimit;
    }

    public void setInboundBWUpperLimit(Integer inboundBWUpperLimit) {
        this.inboundBWUpperLimit = inboundBWUpperLimit;
    }

    public Integer getInboundBWLowerLimit() {
        return inboundBWLowerLimit;
    }

    public void setInboundBWLowerLimit(Integer inboundBWLowerLimit) {
        this.inboundBWLowerLimit = inboundBWLowerLimit;
    }

    public Integer getOutboundBWUpperLimit() {
        return outboundBWUpperLimit;
    }

    public void setOutboundBWUpperLimit(Integer outboundBWUpperLimit) {
        this.outboundBWUpperLimit = outboundBWUpperLimit;
    }

    public Integer getOutboundBWLowerLimit() {
        return outboundBWLowerLimit;
    }

    public void setOutboundBWLowerLimit(Integer outboundBWLowerLimit) {
        this.outboundBWLowerLimit = outboundBWLowerLimit;
    }

    public Byte getFrequency_L07() {
        return frequency_L07;
    }

    public void setFrequency_L07(Byte frequency_L07) {
        this.frequency_L07 = frequency_L07;
    }

    public Byte getFrequency_L09() {
        return frequency_L09;
    }

    public void setFrequency_L09(Byte frequency_L09) {
        this.frequency_L09 = frequency_L09;
    }

    public Byte getFrequency_L18() {
        return frequency_L18;
    }

    public void setFrequency_L18(Byte frequency_L18) {
        this.frequency_L18 = frequency_L18;
    }

    public Byte getFrequency_L21() {
        return frequency_L21;
    }

    public void setFrequency_L21(Byte frequency_L21) {
        this.frequency_L21 = frequency_L21;
    }

    public Byte getFrequency_L23() {
        return frequency_L23;
    }

    public void setFrequency_L23(Byte frequency_L23) {
        this.frequency_L23 = frequency_L23;
    }

    public Byte getFrequency_L26() {
        return frequency_L26;
    }

    public void setFrequency_L26(Byte frequency_L26) {
        this.frequency_L26 = frequency_L26;
    }

    public Byte getFrequency_L35() {
        return frequency_L35;
    }

    public void setFrequency_L35(Byte frequency_L35) {
        this.frequency_L35 = frequency_L35;
    }

    /**
     * Clears all seven flags before it reads the input, so a unit that changes or loses its band
     * never keeps a stale 1 from an earlier call.
     */
    public void setNetUnitFrequency(String netUnitFrequency) {
        setFrequency_L07( (byte) 0);
        setFrequency_L09( (byte) 0);
        setFrequency_L18( (byte) 0);
        setFrequency_L21( (byte) 0);
        setFrequency_L23( (byte) 0);
        setFrequency_L26( (byte) 0);
        setFrequency_L35( (byte) 0);

        // Sets the one flag matching the converted band, e.g. a value converting to L18 gives L18
        // = 1 and the other six 0. A missing or unknown band (convert gives null) leaves all flags
        // at 0.
        FrequencyEnum frequency = FrequencyEnum.convert(netUnitFrequency);
        // The null check must come before the switch, because switching on a null enum reference
        // throws NullPointerException.
        if (frequency == null)
            return;
        // There is no default branch: any FrequencyEnum constant without a case here also leaves
        // every flag at 0.
        switch (frequency){
            case L07 -> setFrequency_L07( (byte) 1);
            case L09 -> setFrequency_L09( (byte) 1);
            case L18 -> setFrequency_L18( (byte) 1);
            case L21 -> setFrequency_L21( (byte) 1);
            case L23 -> setFrequency_L23( (byte) 1);
            case L26 -> setFrequency_L26( (byte) 1);
            case L35 -> setFrequency_L35( (byte) 1);
        }
    }

    public Integer getCellPRBCapacity() {
        return cellPRBCapacity;
    }

    public void setCellPRBCapacity(Integer cellPRBCapacity) {
        this.cellPRBCapacity = cellPRBCapacity;
    }

    public String getModelCongestionInID() {
        return modelCongestionInID;
    }

    public void setModelCongestionInID(String modelCongestionInID) {
        this.modelCongestionInID = modelCongestionInID;
    }

    public String getModelCongestionOutID() {
        return modelCongestionOutID;
    }

    public void setModelCongestionOutID(String modelCongestionOutID) {
        this.modelCongestionOutID = modelCongestionOutID;
    }

    public Long getNetworkUnitGroupId() {
        return networkUnitGroupId;
    }

    public void setNetworkUnitGroupId(Long networkUnitGroupId) {
        this.networkUnitGroupId = networkUnitGroupId;
    }

    public String getNetworkUnitGroupName() {
        return networkUnitGroupName;
    }

    public void setNetworkUnitGroupName(String networkUnitGroupName) {
        this.networkUnitGroupName = networkUnitGroupName;
    }

    /**
     * Builds two parallel lists, header names and one row of values, adding to both in the same
     * step so header i always labels value i; keep that pairing when adding or moving a column.
     */
    public String printTable() {
        TableGenerator tableGenerator = new TableGenerator();

        ArrayList<String> headers = new ArrayList<>();
        ArrayList<String> firstRow = new ArrayList<>();

        headers.add("InB Max BW");
        // String.valueOf on a null Integer, Byte or Long yields the text null rather than
        // throwing, so unset fields still print.
        firstRow.add(String.valueOf(this.inboundMaxBW));

        headers.add("OutB Max BW");
        firstRow.add(String.valueOf(this.outboundMaxBW));

        headers.add("InB BW Upper Limit");
        firstRow.add(String.valueOf(this.inboundBWUpperLimit));

        headers.add("OutB BW Upper Limit");
        firstRow.add(String.valueOf(this.outboundBWUpperLimit));

        headers.add("InB BW Lower Limit");
        firstRow.add(String.valueOf(this.inboundBWLowerLimit));

        headers.add("OutB BW Lower Limit");
        firstRow.add(String.valueOf(this.outboundBWLowerLimit));

        headers.add("frequency_L07");
        firstRow.add(String.valueOf(this.getFrequency_L07()));

        headers.add("frequency_L09");
        firstRow.add(String.valueOf(this.getFrequency_L09()));

        headers.add("frequency_L18");
        firstRow.add(String.valueOf(this.getFrequency_L18()));

        headers.add("frequency_L21");
        firstRow.add(String.valueOf(this.getFrequency_L21()));

        headers.add("frequency_L23");
        firstRow.add(String.valueOf(this.getFrequency_L23()));

        headers.add("frequency_L26");
        firstRow.add(String.valueOf(this.getFrequency_L26()));

        headers.add("frequency_L35");
        firstRow.add(String.valueOf(this.getFrequency_L35()));

        headers.add("Cell PRB Capacity");
        firstRow.add(String.valueOf(this.cellPRBCapacity));

        headers.add("Model Congestion In ID");
        firstRow.add(this.modelCongestionInID);

        headers.add("Model Congestion Out ID");
        firstRow.add(this.modelCongestionOutID);

        headers.add("Network Unit Group ID");
        firstRow.add(String.valueOf(this.networkUnitGroupId));

        headers.add("Network Unit Group Name");
        firstRow.add(this.networkUnitGroupName);

        // Passes a fresh StringBuilder and the fixed argument 180 to TableGenerator and returns
        // its text, with 18 columns in all.
        return tableGenerator.generateTable(new StringBuilder(), headers, firstRow, 180);
    }
}

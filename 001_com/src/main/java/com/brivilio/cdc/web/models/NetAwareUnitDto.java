/*
 * Serializable data holder for a network-aware unit's capacity, congestion-rate and location
 * values. Each CSV-bound field carries two column numbers through the AllotCsvParser annotation:
 * one for import and one for output. Values are set through plain accessors. Two row builders turn
 * them back into comma-separated text: a full row that ends with zone, region and city, and a
 * shorter row that stops at action. status is the only field without the annotation, and neither
 * row writes it.
 */
package com.brivilio.cdc.web.models;

import java.io.Serializable;

public class NetAwareUnitDto implements Serializable {

    private static final long serialVersionUID = -1185464143036544865L;

    /**
     * Only the output column is given; the import column keeps the annotation default of 0, while
     * the other annotated fields use import columns 1 through 13.
     */
    @AllotCsvParser(positionInOutputCsv = 1)
    private Integer id;

    /**
     * The output column is one past the import column (10 to 11) because id takes output column 1.
     * The same +1 shift holds for every field except label, groupID and unitID, which are
     * reordered.
     */
    @AllotCsvParser(positionInCsv = 10 , positionInOutputCsv = 11)
    private Integer action;

    @AllotCsvParser(positionInCsv = 4, positionInOutputCsv = 5)
    private Integer capacityIn;

    @AllotCsvParser(positionInCsv = 5, positionInOutputCsv = 6)
    private Integer capacityOut;

    @AllotCsvParser(positionInCsv = 2, positionInOutputCsv = 2)
    private String groupID;

    @AllotCsvParser(positionInCsv = 8, positionInOutputCsv = 9)
    private Integer inCongestionClearRate;

    @AllotCsvParser(positionInCsv = 6, positionInOutputCsv = 7)
    private Integer inCongestionRate;

    /**
     * Read from import column 1 but written at output column 4, after id, groupID and unitID,
     * matching the order in which toCsvRow appends them.
     */
    @AllotCsvParser(positionInCsv = 1, positionInOutputCsv = 4)
    private String label;

    @AllotCsvParser(positionInCsv = 9, positionInOutputCsv = 10)
    private Integer outCongestionClearRate;

    @AllotCsvParser(positionInCsv = 7, positionInOutputCsv = 8)
    private Integer outCongestionsRate;

    @AllotCsvParser(positionInCsv = 3, positionInOutputCsv = 3)
    private String unitID;

    // Additional NetAwareness properties, placed last in the CSV
    @AllotCsvParser(positionInCsv = 11 , positionInOutputCsv = 12)
    private String zone;

    @AllotCsvParser(positionInCsv = 12 , positionInOutputCsv = 13)
    private String region;

    @AllotCsvParser(positionInCsv = 13 , positionInOutputCsv = 14)
    private String city;

    /**
     * Starts at 0 instead of null, unlike the other Integer fields.
     */
    private Integer status = 0;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getAction() {
        return action;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public Integer getCapacityIn() {
        return capacityIn;
    }

    public void setCapacityIn(Integer capacityIn) {
        this.capacityIn = capacityIn;
    }

    public Integer getCapacityOut() {
        return capacityOut;
    }

    public void setCapacityOut(Integer capacityOut) {
        this.capacityOut = capacityOut;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public Integer getInCongestionClearRate() {
        return inCongestionClearRate;
    }

    public void setInCongestionClearRate(Integer inCongestionClearRate) {
        this.inCongestionClearRate = inCongestionClearRate;
    }

    public Integer getInCongestionRate() {
        return inCongestionRate;
    }

    public void setInCongestionRate(Integer inCongestionRate) {
        this.inCongestionRate = inCongestionRate;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Integer getOutCongestionClearRate() {
        return outCongestionClearRate;
    }

    public void setOutCongestionClearRate(Integer outCongestionClearRate) {
        this.outCongestionClearRate = outCongestionClearRate;
    }

    public Integer getOutCongestionsRate() {
        return outCongestionsRate;
    }

    public void setOutCongestionsRate(Integer outCongestionsRate) {
        this.outCongestionsRate = outCongestionsRate;
    }

    public String getUnitID() {
        return unitID;
    }

    public void setUnitID(String unitID) {
        this.unitID = unitID;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Appends the 14 columns in positionInOutputCsv order, so a change to an output position must
     * be mirrored here. Values are written as is, without quoting or escaping, and a null field
     * becomes the text null. For example, id 7, groupID g, unitID u and label L, with everything
     * else null, gives "7,g,u,L,null,null,null,null,null,null,null,null,null,null".
     */
    public String toCsvRow() {
        StringBuilder sb = new StringBuilder();
        sb.append(id).append(",").append(groupID).append(",").append(unitID).append(",").append(label)
                .append(",");
        sb.append(capacityIn).append(",").append(capacityOut).append(",").append(inCongestionRate).append(",")
                .append(outCongestionsRate).append(",");
        sb.append(inCongestionClearRate).append(",").append(outCongestionClearRate).append(",").append(action)
                .append(",").append(zone).append(",").append(region).append(",").append(city);

        return sb.toString();
    }

    /**
     * Writes the same first 11 columns as toCsvRow but stops after action, leaving out zone,
     * region and city; a change to a shared column has to be made in both builders.
     */
    public String toCsvSMPRow() {
        StringBuilder sb = new StringBuilder();
        sb.append(id).append(",").append(groupID).append(",").append(unitID).append(",").append(label)
                .append(",");
        sb.append(capacityIn).append(",").append(capacityOut).append(",").append(inCongestionRate).append(",")
                .append(outCongestionsRate).append(",");
        sb.append(inCongestionClearRate).append(",").append(outCongestionClearRate).append(",").append(action);

        return sb.toString();
    }

    @Override
    public String toString() {
        // Unlike the CSV rows, includes status and tags each value with its field name.
        return "NetAwareUnitDto [id=" + id + ", action=" + action + ", capacityIn=" + capacityIn
                + ", capacityOut=" + capacityOut + ", groupID=" + groupID + ", inCongestionClearRate="
                + inCongestionClearRate + ", inCongestionRate=" + inCongestionRate + ", label=" + label
                + ", outCongestionClearRate=" + outCongestionClearRate + ", outCongestionsRate="
                + outCongestionsRate + ", unitID=" + unitID + ", status=" + status + ", zone=" + zone
                + ", region=" + region + ", city=" + city + "]";
    }

}

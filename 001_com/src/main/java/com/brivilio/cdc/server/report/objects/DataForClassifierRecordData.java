/*
 * Flattens one network unit's state into a fixed row of 42 report values and renders that row, or
 * the matching header, as comma-separated text. The `NetworkUnitData` constructor copies values
 * from four nested sources: the netunit config, the drools data, the last statistics record and
 * the classifier input data. Each nested source is null-checked, so a missing source leaves its
 * columns null instead of failing. `initCSV` gives the header line and `getCSVformat` gives one
 * data line. The two must list their columns in the same order.
 */
package com.brivilio.cdc.server.report.objects;

import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.cdc.utils.Util;

/**
 * One report row per network unit. It holds no logic beyond copying values in and writing them
 * out, and it has no setters, so its values are fixed once the constructor returns.
 */
public class DataForClassifierRecordData {

	/**
	 * Column separator shared by the header and data methods. Changing it here changes both in
	 * step, which keeps header and rows aligned.
	 */
	public static final String COMMA = ",";

	/**
	 * Null when the unit has no netunit config, and then written as the text "null" in the CSV.
	 */
	private String netunitName;
	/**
	 * Always set by the full constructor, since the id is read with no null guard. It is converted
	 * through `Util.intToLong` and stored as decimal text.
	 */
	private String netunitId;
	/**
	 * Text of the inbound congestion state held before the rules ran, taken with `toString()`.
	 */
	private String stateBeforeClassification;
	/**
	 * Enum constant name of the inbound state chosen by the drools data. It is null if the drools
	 * data or its state is absent.
	 */
	private String stateAfterClassification;
	private String recordStartTime;
	private String recordEndTime;
	/**
	 * Stored as text from `String.valueOf`, so a numeric prediction of 0.75 is kept as "0.75". It
	 * stays null if no prediction exists.
	 */
	private String classifierCongestionConfidencePrediction;
	private String classifierClearanceConfidencePrediction;
	private String lineTemplateName;
	private String inboundBW;
	private String outboundBW;
	private String inboundWindowBW;
	private String outboundWindowBW;
	private String newConnections;
	private String internalRTT;
	private String externalRTT;
	/**
	 * This field and the ones after it come straight from the classifier input object and keep
	 * their boxed types. All of them are null together when that object is absent.
	 */
	private Integer volumeIn;
	private Integer volumeOut;
	/**
	 * Float values are later written with `Float.toString` formatting, so 12.5f appears as "12.5"
	 * and very large or small values may use exponent form.
	 */
	private Float rttInternalSumWindowAvg;
	private Float rttInternalEventsWindowAvg;
	private Float newConnectionWindowAvg;
	private Float tcpDataSegmentInWindowAvg;
	private Float volumeInWindowAvg;
	private Float rttInternalSumWindowVar;
	private Float rttInternalEventsWindowVar;
	private Float newConnectionWindowVar;
	private Float tcpDataSegmentInWindowVar;
	private Float volumeInWindowVar;
	/**
	 * Actual and expected record counts are copied as is, with no ratio or check between them.
	 */
	private Integer numberActualRecords;
	private Integer numberExpectedRecords;
	/**
	 * The seven frequency columns are `Byte` values, so each is written as a signed decimal from
	 * -128 to 127.
	 */
	private Byte frequencyL07;
	private Byte frequencyL09;
	private Byte frequencyL18;
	private Byte frequencyL21;
	private Byte frequencyL23;
	private Byte frequencyL26;
	private Byte frequencyL35;
	/**
	 * Last column in both the header and the data line.
	 */
	private Integer cellPRBCapacity;
	private String modelCongestionInID;
	private String modelCongestionOutID;
	/**
	 * Threshold number pulled from the drools config entry for utilization congestion. It is null
	 * if either the drools data or that entry is missing.
	 */
	private Integer congestionThreodholdValue;
	private Integer clearanceThreodholdValue;

	/**
	 * Leaves every field null, so `getCSVformat` on this object yields 42 "null" cells joined by
	 * 41 commas.
	 */
	public DataForClassifierRecordData() {
		super();
	}

	/**
	 * `networkUnitData` itself must be non-null, because its getters are called with no guard.
	 * Only the nested objects returned by those getters are checked.
	 */
	public DataForClassifierRecordData(final NetworkUnitData networkUnitData) {
		super();
		// The config is fetched again for each field rather than kept in a local, so each getter
		// is called several times per construction.
		this.netunitName = networkUnitData.getCongestionControlNetunitConfig() != null ? networkUnitData.getCongestionControlNetunitConfig().getNetUnitName() : null;
		// `getNetworkUnitId()` is passed through `Util.intToLong`, and the resulting long is
		// printed in base 10 to give the id text.
		this.netunitId = Long.toString(Util.intToLong(networkUnitData.getNetworkUnitId()));
		// Uses `toString()` here, while the after-state below uses `name()`. The two columns can
		// therefore differ in form even for the same state.
		this.stateBeforeClassification = networkUnitData.getInboundCongestionState() != null ? networkUnitData.getInboundCongestionState().toString() : null;
		// Both the drools data and its state must be non-null. The `&&` short-circuits, so the
		// second getter is never called when the drools data is null.
		this.stateAfterClassification = networkUnitData.getDroolsData() != null && networkUnitData.getDroolsData().getDroolsInboundCongestionState() != null ?
				networkUnitData.getDroolsData().getDroolsInboundCongestionState().name() : null;
		// Same double guard as the state. A present drools object with a null prediction still
		// yields a null column.
		this.classifierCongestionConfidencePrediction = networkUnitData.getDroolsData() != null && networkUnitData.getDroolsData().getClassifierCongestionConfidencePrediction() != null ?
				String.valueOf(networkUnitData.getDroolsData().getClassifierCongestionConfidencePrediction()) : null;
		this.classifierClearanceConfidencePrediction = networkUnitData.getDroolsData() != null && networkUnitData.getDroolsData().getClassifierClearanceConfidencePrediction() != null ?
				String.valueOf(networkUnitData.getDroolsData().getClassifierClearanceConfidencePrediction()) : null;
		// Reads `getThresholdValue()` from the congestion threshold entry, guarded at both levels.
		this.congestionThreodholdValue  = networkUnitData.getDroolsData() != null && networkUnitData.getDroolsData().getCdcConfigUtilizationCongestionThreodholdValue() != null ?
				networkUnitData.getDroolsData().getCdcConfigUtilizationCongestionThreodholdValue().getThresholdValue() : null;
		this.clearanceThreodholdValue = networkUnitData.getDroolsData() != null && networkUnitData.getDroolsData().getCdcConfigUtilizationClearanceThreodholdValue() != null ?
				networkUnitData.getDroolsData().getCdcConfigUtilizationClearanceThreodholdValue().getThresholdValue() : null;
		// Both model IDs depend only on the config, so they are null together when it is absent.
		this.modelCongestionInID = networkUnitData.getCongestionControlNetunitConfig() != null ? networkUnitData.getCongestionControlNetunitConfig().getModelCongestionInID() : null;
		this.modelCongestionOutID = networkUnitData.getCongestionControlNetunitConfig() != null ? networkUnitData.getCongestionControlNetunitConfig().getModelCongestionOutID() : null;
		// These three fields need only the statistics record itself. They are plain strings copied
		// without conversion.
		this.recordStartTime = networkUnitData.getLastNetunitStatisticsData() != null ? networkUnitData.getLastNetunitStatisticsData().getRecordStartTime() : null;
		this.recordEndTime = networkUnitData.getLastNetunitStatisticsData() != null ? networkUnitData.getLastNetunitStatisticsData().getRecordEndTime() : null;
		this.lineTemplateName = networkUnitData.getLastNetunitStatisticsData() != null ? networkUnitData.getLastNetunitStatisticsData().getLineTemplateName() : null;
		// Each numeric statistic is narrowed with `intValue()` before `Util.intToLong` and
		// `Long.toString`, so a value of 42.9 is stored as "42". A null statistic gives a null
		// column rather than a conversion.
		this.newConnections = networkUnitData.getLastNetunitStatisticsData() != null && networkUnitData.getLastNetunitStatisticsData().getNewConnections() != null ?
				Long.toString(Util.intToLong(networkUnitData.getLastNetunitStatisticsData().getNewConnections().intValue())) : null;
		this.inboundBW = networkUnitData.getLastNetunitStatisticsData() != null && networkUnitData.getLastNetunitStatisticsData().getInboundBW() != null ?
				Long.toString(Util.intToLong(networkUnitData.getLastNetunitStatisticsData().getInboundBW().intValue())) : null;
		this.outboundBW = networkUnitData.getLastNetunitStatisticsData() != null && networkUnitData.getLastNetunitStatisticsData().getOutboundBW() != null ?
				Long.toString(Util.intToLong(networkUnitData.getLastNetunitStatisticsData().getOutboundBW().intValue())) : null;
		this.inboundWindowBW = networkUnitData.getLastNetunitStatisticsData() != null && networkUnitData.getLastNetunitStatisticsData().getInboundWindowBW() != null ?
				Long.toString(Util.intToLong(networkUnitData.getLastNetunitStatisticsData().getInboundWindowBW().intValue())) : null;
		this.outboundWindowBW = networkUnitData.getLastNetunitStatisticsData() != null && networkUnitData.getLastNetunitStatisticsData().getOutboundWindowBW() != null ?
				Long.toString(Util.intToLong(networkUnitData.getLastNetunitStatisticsData().getOutboundWindowBW().intValue())) : null;
		this.internalRTT = networkUnitData.getLastNetunitStatisticsData() != null && networkUnitData.getLastNetunitStatisticsData().getInternalRTT() != null ?
				Long.toString(Util.intToLong(networkUnitData.getLastNetunitStatisticsData().getInternalRTT().intValue())) : null;
		this.externalRTT = networkUnitData.getLastNetunitStatisticsData() != null && networkUnitData.getLastNetunitStatisticsData().getExternalRTT() != null ?
				Long.toString(Util.intToLong(networkUnitData.getLastNetunitStatisticsData().getExternalRTT().intValue())) : null;
		this.recordStartTime = networkUnitData.getLastNetunitStatisticsData() != null ? networkUnitData.getLastNetunitStatisticsData().getRecordStartTime() : null;
		// Plain copies from the classifier input object. The null check guards only the object,
		// and each returned value, null or not, is stored as is.
		this.volumeIn = networkUnitData.getDataForClassifier() != null ? networkUnitData.getDataForClassifier().getVolumeIn(): null;
		this.volumeOut = networkUnitData.getDataForClassifier() != null ? networkUnitData.getDataForClassifier().getVolumeOut() : null ;
		this.rttInternalSumWindowAvg = networkUnitData.getDataForClassifier() != null ? networkUnitData.getDataForClassifier().getRttInternalSumWindowAvg() : null ;
		this.rttInternalEventsWindowAvg = networkUnitData.getDataForClassifier() != null ? networkUnitData.getDataForClassifier().getRttInternalEventsWindowAvg() : null ;
		this.newConnectionWindowAvg = networkUnitData.getDataForClassifier() != null ? networkUnitData.getDataForClassifier().getNewConnectionWindowAvg() : null ;
		this.tcpDataSegmentInWindowAvg = networkUnitData.getDataForClassifier() != null ? networkUnitData.getDataForClassifier().getTcpDataSegmentInWindowAvg() : null ;
		this.volumeInWindowAvg = networkUnitData.getDataForClassifier() != null ? networkUnitData.getDataForClassifier().getVolumeInWindowAvg() : null ;
		this.rttInternalSumWindowVar = networkUnitData.getDataForClassifier() != null ? networkUnitData.getDataForClassifier().getRttInternalSumWindowVar() : null ;
		this.rttInternalEventsWindowVar = networkUnitData.getDataForClassifier() != null ? networkUnitData.getDataForClassifier().getRttInternalEventsWindowVar() : null ;
		this.newConnectionWindowVar = networkUnitData.getDataForClassifier() != null ? networkUnitData.getDataForClassifier().getNewConnectionWindowVar() : null ;
		this.tcpDataSegmentInWindowVar = networkUnitData.getDataForClassifier() != null ? networkUnitData.getDataForClassifier().getTcpDataSegmentInWindowVar() : null ;
		this.volumeInWindowVar = networkUnitData.getDataForClassifier() != null ? networkUnitData.getDataForClassifier().getVolumeInWindowVar() : null ;
		this.numberActualRecords = networkUnitData.getDataForClassifier() != null ? networkUnitData.getDataForClassifier().getNumberActualRecords() : null;
		this.numberExpectedRecords = networkUnitData.getDataForClassifier() != null ? networkUnitData.getDataForClassifier().getNumberExpectedRecords() : null;
		this.frequencyL07 = networkUnitData.getDataForClassifier() != null ? networkUnitData.getDataForClassifier().getFrequencyL07() : null;
		this.frequencyL09 = networkUnitData.getDataForClassifier() != null ? networkUnitData.getDataForClassifier().getFrequencyL09() : null;
		this.frequencyL18 = networkUnitData.getDataForClassifier() != null ? networkUnitData.getDataForClassifier().getFrequencyL18() : null;
		this.frequencyL21 = networkUnitData.getDataForClassifier() != null ? networkUnitData.getDataForClassifier().getFrequencyL21() : null;
		this.frequencyL23 = networkUnitData.getDataForClassifier() != null ? networkUnitData.getDataForClassifier().getFrequencyL23() : null;
		this.frequencyL26 = networkUnitData.getDataForClassifier() != null ? networkUnitData.getDataForClassifier().getFrequencyL26() : null;
		this.frequencyL35 = networkUnitData.getDataForClassifier() != null ? networkUnitData.getDataForClassifier().getFrequencyL35() : null;
		this.cellPRBCapacity = networkUnitData.getDataForClassifier() != null ? networkUnitData.getDataForClassifier().getCellPRBCapacity() : null;
	}

	/**
	 * Builds the header line with no trailing newline, so the caller must add line breaks between
	 * the header and the data rows. The order here intentionally differs from field declaration
	 * order: model IDs and thresholds come right after the two states.
	 */
	public String initCSV() {
		final StringBuilder record = new StringBuilder();

		// Names are written unquoted. Any name added must not contain the separator, or every
		// later column would shift.
		record.append("NETUNIT NAME");
		record.append(COMMA);
		record.append("NETUNIT ID");
		record.append(COMMA);
		record.append("STATE BEFORE CLASSIFICATION");
		record.append(COMMA);
		record.append("STATE AFTER CLASSIFICATION");
		record.append(COMMA);
		// The model ID columns sit before the threshold and prediction pairs. `getCSVformat`
		// writes `modelCongestionInID` at this same position.
		record.append("MODEL CONGESTION IN ID");
		record.append(COMMA);
		record.append("MODEL CONGESTION OUT ID");
		record.append(COMMA);	
		// Each threshold precedes its prediction, so columns 7 to 10 read congestion threshold,
		// congestion prediction, clearance threshold and clearance prediction.
		record.append("CONGESTION THREODHOLD VALUE");
		record.append(COMMA);
		record.append("CLASSIFIER CONGESTION CONFIDENCE PREDICTION");
		record.append(COMMA);
		record.append("CLEARANCE THREODHOLD VALUE");
		record.append(COMMA);
		record.append("CLASSIFIER CLEARANCE CONFIDENCE PREDICTION");
		record.append(COMMA);
		record.append("RECORD START TIME");
		record.append(COMMA);
		record.append("RECORD END TIME");
		record.append(COMMA);
		record.append("LINE TEMPLATE NAME");
		record.append(COMMA);
		record.append("NEW CONNECTIONS");
		record.append(COMMA);
		record.append("INBOUND BW");
		record.append(COMMA);
		record.append("OUTBOUND BW");
		record.append(COMMA);
		record.append("INBOUND WINDOW BW");
		record.append(COMMA);
		record.append("OUTBOUND WINDOW BW");
		record.append(COMMA);
		record.append("INTERNAL RTT");
		record.append(COMMA);
		record.append("EXTERNAL RTT");
		record.append(COMMA);
		record.append("VOLUME IN");
		record.append(COMMA);
		record.append("VOLUME OUT");
		record.append(COMMA);
		record.append("RTT INTERNAL SUM WINDOW AVG");
		record.append(COMMA);
		record.append("RTT INTERNAL EVENTS WINDOW AVG");
		record.append(COMMA);
		record.append("NEW CONNECTION WINDOW AVG");
		record.append(COMMA);
		record.append("TCP DATA SEGMENT IN WINDOW AVG");
		record.append(COMMA);
		record.append("VOLUME IN WINDOW AVG");
		record.append(COMMA);
		record.append("RTT INTERNAL SUM WINDOW VAR");
		record.append(COMMA);
		record.append("RTT INTERNAL EVENTS WINDOW VAR");
		record.append(COMMA);
		record.append("NEW CONNECTION WINDOW VAR");
		record.append(COMMA);
		record.append("TCP DATA SEGMENT IN WINDOW VAR");
		record.append(COMMA);
		record.append("VOLUME IN WINDOW VAR");
		record.append(COMMA);
		record.append("NUMBER ACTUAL RECORDS");
		record.append(COMMA);
		record.append("NUMBER EXPECTED RECORDS");
		record.append(COMMA);
		record.append("FREQUENCY L07");
		record.append(COMMA);
		record.append("FREQUENCY L09");
		record.append(COMMA);
		record.append("FREQUENCY L18");
		record.append(COMMA);
		record.append("FREQUENCY L21");
		record.append(COMMA);
		record.append("FREQUENCY L23");
		record.append(COMMA);
		record.append("FREQUENCY L26");
		record.append(COMMA);
		record.append("FREQUENCY L35");
		record.append(COMMA);
		// No separator follows the last name, so the header has 42 names and 41 commas.
		record.append("CELL PRB CAPACITY");

		// Returns a new string on each call, and this method does not read any field.
		return record.toString();
	}

	/**
	 * Writes one data line in exactly the header's column order, also with no trailing newline.
	 * Adding, removing or moving a column requires the same change in `initCSV`, or values will
	 * sit under the wrong headings.
	 */
	public String getCSVformat() {
		final StringBuilder record = new StringBuilder();

		// `StringBuilder.append` writes a null reference as the four letters "null", so absent
		// values show as "null" rather than as empty cells.
		record.append(this.netunitName);
		record.append(COMMA);
		record.append(this.netunitId);
		record.append(COMMA);
		record.append(this.stateBeforeClassification);
		record.append(COMMA);
		record.append(this.stateAfterClassification);
		record.append(COMMA);
		record.append(this.modelCongestionInID);
		record.append(COMMA);
		record.append(this.modelCongestionOutID);
		record.append(COMMA);
		// The threshold is an `Integer` and is appended in decimal, while the prediction beside it
		// is already text.
		record.append(this.congestionThreodholdValue);
		record.append(COMMA);
		record.append(this.classifierCongestionConfidencePrediction);
		record.append(COMMA);
		record.append(this.clearanceThreodholdValue);
		record.append(COMMA);
		record.append(this.classifierClearanceConfidencePrediction);
		record.append(COMMA);
		record.append(this.recordStartTime);
		record.append(COMMA);
		record.append(this.recordEndTime);
		record.append(COMMA);
		record.append(this.lineTemplateName);
		record.append(COMMA);
		record.append(this.newConnections);
		record.append(COMMA);
		record.append(this.inboundBW);
		record.append(COMMA);
		record.append(this.outboundBW);
		record.append(COMMA);
		record.append(this.inboundWindowBW);
		record.append(COMMA);
		record.append(this.outboundWindowBW);
		record.append(COMMA);
		record.append(this.internalRTT);
		record.append(COMMA);
		record.append(this.externalRTT);
		record.append(COMMA);
		record.append(this.volumeIn);
		record.append(COMMA);
		record.append(this.volumeOut);
		record.append(COMMA);
		// The window averages and variances are appended as `Float` objects, so null gives "null"
		// and 0.5f gives "0.5".
		record.append(this.rttInternalSumWindowAvg);
		record.append(COMMA);
		record.append(this.rttInternalEventsWindowAvg);
		record.append(COMMA);
		record.append(this.newConnectionWindowAvg);
		record.append(COMMA);
		record.append(this.tcpDataSegmentInWindowAvg);
		record.append(COMMA);
		record.append(this.volumeInWindowAvg);
		record.append(COMMA);
		record.append(this.rttInternalSumWindowVar);
		record.append(COMMA);
		record.append(this.rttInternalEventsWindowVar);
		record.append(COMMA);
		record.append(this.newConnectionWindowVar);
		record.append(COMMA);
		record.append(this.tcpDataSegmentInWindowVar);
		record.append(COMMA);
		record.append(this.volumeInWindowVar);
		record.append(COMMA);
		record.append(this.numberActualRecords);
		record.append(COMMA);
		record.append(this.numberExpectedRecords);
		record.append(COMMA);
		// Each frequency `Byte` is appended as a decimal, for example 3 as "3".
		record.append(this.frequencyL07);
		record.append(COMMA);
		record.append(this.frequencyL09);
		record.append(COMMA);
		record.append(this.frequencyL18);
		record.append(COMMA);
		record.append(this.frequencyL21);
		record.append(COMMA);
		record.append(this.frequencyL23);
		record.append(COMMA);
		record.append(this.frequencyL26);
		record.append(COMMA);
		record.append(this.frequencyL35);
		record.append(COMMA);
		// The last value has no separator after it, which matches the 42-column header.
		record.append(this.cellPRBCapacity);
		
		// The result is rebuilt from the current fields on every call, and since there are no
		// setters repeated calls return equal strings.
		return record.toString();
	}

}

/*
 * Keeps the rule engine's tunable settings, each with a built-in default, in one eagerly created
 * shared instance that XML binding fills through the annotated setters. Every getter and setter
 * reads or writes the fields of that static instance rather than this, so any object of the class
 * sees and changes the same values. Setters with a range check keep the current value when the
 * input falls outside the range and raise no error. Each setter then logs the value now in effect,
 * so the "updated" message appears even when the input was refused.
 */
package com.brivilio.cdc.configuration.loader.cdcConfig;

import com.brivilio.cdc.utils.logging.LogUtils;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class RuleEngineConfigFile {

	private static final String DEFAULT_CS_SIMULATOR_IP  = null;
	private static final float DEFAULT_CS_VALIDATION_VALUE  = (float) 0.9;
	private static final String DEFAULT_ENDPOINT = "/";
	private static final String DEFAULT_CLASSIFIER_URI = "http://127.0.0.1:5000/";
	private static final boolean DEFAULT_MACHINE_LEARNING_FLAG_VALUE = true;
	private static final boolean DEFAULT_DROOL_FLAG_VALUE = false;
	/**
	 * 60 * 20 * 100 = 120000 milliseconds, the 2 minutes stated.
	 */
	private static final long DEFAULT_LATE_ARRIVAL_VALUE = 60 * 20 * 100;  // 2 minutes ( in miliSeconds )
	/**
	 * setLateArrivalParam requires a value strictly above this, so exactly 30000 is refused too.
	 */
	private static final long MIN_LATE_ARRIVAL_VALUE = 30000;  // cannot accept values less than 30 seconds ( in miliSeconds )

	/**
	 * These boxed defaults are assigned by the static initializer in textual order, before the
	 * singleton below is built; moving the singleton declaration above them would leave its
	 * Integer fields null.
	 */
	private static final Integer  DEFAULT_CS_UPDATE_INTERVAL        = 15;
	private static final Integer  DEFAULT_NUMBER_OF_RETRIES_FOR_CS = 2;
	private static final Integer  DEFAULT_CS_UPDATE_INTERVAL_UNTIL_REACTIVATION = 1;
    /**
     * Runtime class of each object, used only as the logging category in the setters.
     */
    private Class<? extends RuleEngineConfigFile> thisClass = getClass();

	// single tone class :
	private static RuleEngineConfigFile ruleEngineConfigFileSingleInstance = new RuleEngineConfigFile();

	/**
	 * Private, so outside code reaches the shared object only through getInstance.
	 */
	private RuleEngineConfigFile() {

	}

	public static RuleEngineConfigFile getInstance() {
		return ruleEngineConfigFileSingleInstance;
	}

	/**
	 * In any object other than the shared one these fields stay at their defaults, because the
	 * accessors never touch this.
	 */
	private Integer interim = 5;
	private double netunitLimitPerGroupPercent = 0.10;
	private long lateArrivalParam = DEFAULT_LATE_ARRIVAL_VALUE;
	private boolean droolFlag = DEFAULT_DROOL_FLAG_VALUE;
	private boolean machineLearningFlag = DEFAULT_MACHINE_LEARNING_FLAG_VALUE;
	private String classifierUri = DEFAULT_CLASSIFIER_URI;
	private String classifierEndPoint = DEFAULT_ENDPOINT;
	private float csValidationValue = DEFAULT_CS_VALIDATION_VALUE;
	private String csSimulatorIp = DEFAULT_CS_SIMULATOR_IP;
	private Integer csUpdateInterval  = DEFAULT_CS_UPDATE_INTERVAL;
	private Integer numberOfRetriesForCS = DEFAULT_NUMBER_OF_RETRIES_FOR_CS;
	private Integer csUpdateIntervalUntilReactivation = DEFAULT_CS_UPDATE_INTERVAL_UNTIL_REACTIVATION;

	public Integer getInterim() {
		return ruleEngineConfigFileSingleInstance.interim;
	}

	@XmlElement
	public void setInterim(Integer interim) {
		// A null argument fails on unboxing with a NullPointerException before anything is stored;
		// 0 or 31 leave the previous value, such as the default 5.
		if ((interim >= 1) && (interim <= 30)) { // check value set by user is between 1 to 30
			ruleEngineConfigFileSingleInstance.interim = interim;
		}
		LogUtils.info(thisClass,"interim value was updated "+ruleEngineConfigFileSingleInstance.interim);
	}

	public double getNetunitLimitPerGroupPercent() {
		return ruleEngineConfigFileSingleInstance.netunitLimitPerGroupPercent;
	}

	@XmlElement
	public void setNetunitLimitPerGroupPercent(double netunitLimitPerGroupPercent) {
		// The value is a fraction in (0, 1]: 0.25 is stored, while 25 or 0 is refused and the
		// default 0.10 stays.
		if ((netunitLimitPerGroupPercent > 0) && (netunitLimitPerGroupPercent <= 1)) {
			ruleEngineConfigFileSingleInstance.netunitLimitPerGroupPercent = netunitLimitPerGroupPercent;
		}
		LogUtils.info(thisClass,"netunitLimitPerGroupPercent value was updated "+ruleEngineConfigFileSingleInstance.netunitLimitPerGroupPercent);
	}

	public long getLateArrivalParam() {
		return ruleEngineConfigFileSingleInstance.lateArrivalParam;
	}

	@XmlElement
	public void setLateArrivalParam(long lateArrivalParam) {
		// For example, 45000 replaces the 120000 default, while 30000 or 20000 leaves it in place.
		if (lateArrivalParam > MIN_LATE_ARRIVAL_VALUE) {
			ruleEngineConfigFileSingleInstance.lateArrivalParam = lateArrivalParam;
		}
		LogUtils.info(thisClass,"lateArrivalParam value was updated "+ruleEngineConfigFileSingleInstance.lateArrivalParam);
	}

	public boolean isDroolFlag() {
		return ruleEngineConfigFileSingleInstance.droolFlag;
	}

	@XmlElement
	public void setDroolFlag(boolean droolFlag) {
		if (droolFlag || (!droolFlag)) { // condition always holds
			ruleEngineConfigFileSingleInstance.droolFlag = droolFlag;
		}
		LogUtils.info(thisClass,"droolFlag value was updated "+ruleEngineConfigFileSingleInstance.droolFlag);
	}

	public boolean isMachineLearningFlag() {
		return ruleEngineConfigFileSingleInstance.machineLearningFlag;
	}

	@XmlElement
	public void setMachineLearningFlag(boolean machineLearningFlag) {
		if (machineLearningFlag || (!machineLearningFlag)) { // condition always holds
			ruleEngineConfigFileSingleInstance.machineLearningFlag = machineLearningFlag;
		}
		LogUtils.info(thisClass,"machineLearningFlag value was updated "+ruleEngineConfigFileSingleInstance.machineLearningFlag);
	}

	public String getClassifierUri() {
		return ruleEngineConfigFileSingleInstance.classifierUri;
	}

	@XmlElement
	public void setClassifierUri(String classifierUri) {
		// Stored without any check, so null is accepted.
		ruleEngineConfigFileSingleInstance.classifierUri = classifierUri;
		LogUtils.info(thisClass,"classifierUri value was updated "+ruleEngineConfigFileSingleInstance.classifierUri);
	}

	public String getClassifierEndPoint() {
		return ruleEngineConfigFileSingleInstance.classifierEndPoint;
	}

	@XmlElement
	public void setClassifierEndPoint(String classifierEndPoint) {
		ruleEngineConfigFileSingleInstance.classifierEndPoint = classifierEndPoint;
		LogUtils.info(thisClass,"classifierEndPoint value was updated "+ruleEngineConfigFileSingleInstance.classifierEndPoint);
	}

	public float getCsValidationValue() {
		return ruleEngineConfigFileSingleInstance.csValidationValue;
	}

	@XmlElement
	public void setCsValidationValue(float csValidationValue) {
		// Both ends are included, so 0 and 1.0 pass while 1.01 is refused and the default 0.9
		// stays.
		if ((csValidationValue >= 0.0) && (csValidationValue <= 1.0)) { // check value set by user is between 0 to 1
			ruleEngineConfigFileSingleInstance.csValidationValue = csValidationValue;
		}
		LogUtils.info(thisClass,"csValidationValue value was updated "+ruleEngineConfigFileSingleInstance.csValidationValue);
	}

	public String getCsSimulatorIp() {
		return ruleEngineConfigFileSingleInstance.csSimulatorIp;
	}

	@XmlElement
	public void setCsSimulatorIp(String csSimulatorIp) {
		ruleEngineConfigFileSingleInstance.csSimulatorIp = csSimulatorIp;
		LogUtils.info(thisClass,"csSimulatorIp value was updated "+ruleEngineConfigFileSingleInstance.csSimulatorIp);
	}

	public Integer getCsUpdateInterval() {
		return ruleEngineConfigFileSingleInstance.csUpdateInterval;
	}
	@XmlElement
	public void setCsUpdateInterval(Integer csUpdateInterval) {
		// The upper bound always holds for an Integer, so only values below 1 are refused; null
		// fails on unboxing.
		if ((csUpdateInterval >= 1) && (csUpdateInterval <= Integer.MAX_VALUE)) { // check value set by user is between 1 to MAX
			ruleEngineConfigFileSingleInstance.csUpdateInterval = csUpdateInterval;
		}
		LogUtils.info(thisClass,"csUpdateInterval value was updated "+ruleEngineConfigFileSingleInstance.csUpdateInterval);
	}

	public Integer getNumberOfRetriesForCS() {
		return ruleEngineConfigFileSingleInstance.numberOfRetriesForCS;
	}

	public void setNumberOfRetriesForCS(Integer numberOfRetriesForCS) {
		// Zero is accepted here, unlike csUpdateInterval; only negatives are refused, so -1 keeps
		// the default 2.
		if ((numberOfRetriesForCS >= 0) && (numberOfRetriesForCS <= Integer.MAX_VALUE)) { // check value set by user is between 0 to MAX
			ruleEngineConfigFileSingleInstance.numberOfRetriesForCS = numberOfRetriesForCS;
		}
		LogUtils.info(thisClass,"numberOfRetriesForCS value was updated "+ruleEngineConfigFileSingleInstance.numberOfRetriesForCS);
	}

	public Integer getCsUpdateIntervalUntilReactivation() {
		return ruleEngineConfigFileSingleInstance.csUpdateIntervalUntilReactivation;
	}

	public void setCsUpdateIntervalUntilReactivation(Integer csUpdateIntervalUntilReactivation) {
		// Likewise only negatives are refused, so 0 replaces the default 1.
		if ((csUpdateIntervalUntilReactivation >= 0) && (csUpdateIntervalUntilReactivation <= Integer.MAX_VALUE)) { // check value set by user is between 0 to MAX
			ruleEngineConfigFileSingleInstance.csUpdateIntervalUntilReactivation = csUpdateIntervalUntilReactivation;
		}
		LogUtils.info(thisClass,"csUpdateIntervalUntilReactivation value was updated "+ruleEngineConfigFileSingleInstance.csUpdateIntervalUntilReactivation);
	}

}

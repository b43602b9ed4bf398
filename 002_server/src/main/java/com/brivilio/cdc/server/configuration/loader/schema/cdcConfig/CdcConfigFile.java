/*
 * Holds three tuning values for the CDC server as a JAXB root element, with a shared instance that
 * getInstance returns. Each setter checks its argument against a range and writes the shared
 * instance, not the object it was called on, so values bound by an unmarshaller that builds its
 * own object still end up in the shared copy. Getters also read the shared copy. An out-of-range
 * value is dropped and the previous value kept, but the info log line is written either way and
 * shows the value now in force.
 */
package com.brivilio.cdc.server.configuration.loader.schema.cdcConfig;

import com.brivilio.nms.infra.log.LogUtils;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class CdcConfigFile {

    /**
     * Exclusive lower bound in milliseconds, so 30000 itself is rejected by setLateArrivalParam.
     */
    private static final long MIN_LATE_ARRIVAL_VALUE = 30*1000; //ms: 30 sec
    private static final long DEFAULT_LATE_ARRIVAL_VALUE = 120*1000; //ms: 120 sec

    /**
     * Used only as the class tag for the log lines the setters write.
     */
    private Class<? extends CdcConfigFile> thisClass = this.getClass ();

    /**
     * Created eagerly when the class loads; every getter and setter reads or writes this object.
     */
    private static CdcConfigFile cdcConfigFileSingleInstance = new CdcConfigFile();

    private Integer interim = 5;
    private double netunitLimitPerGroupPercent = 0.1;
    private long lateArrivalParam = DEFAULT_LATE_ARRIVAL_VALUE;

    public static CdcConfigFile getInstance() {
        return cdcConfigFileSingleInstance;
    }


    public Integer getInterim() {
        return cdcConfigFileSingleInstance.interim;
    }

    @XmlElement
    public void setInterim(Integer interim) {
        // Accepts 2 to 30 inclusive. For example, 1 or 31 keeps the current value, which is 5
        // until a valid value is set. The argument is unboxed here, so a null Integer throws
        // NullPointerException.
        if ((interim >= 2) && (interim <= 30)) {
            cdcConfigFileSingleInstance.interim = interim;
        }
        LogUtils.info (thisClass, "interim value was updated " + cdcConfigFileSingleInstance.interim);
    }


    public double getNetunitLimitPerGroupPercent() {
        return cdcConfigFileSingleInstance.netunitLimitPerGroupPercent;
    }

    @XmlElement
    public void setNetunitLimitPerGroupPercent(double netunitLimitPerGroupPercent) {
        // Accepts values above 0.0 up to and including 1.0, so 0.0 and 1.5 are dropped and 1.0 is
        // kept.
        if ((netunitLimitPerGroupPercent > 0.0) && (netunitLimitPerGroupPercent <= 1.0)) {
            cdcConfigFileSingleInstance.netunitLimitPerGroupPercent = netunitLimitPerGroupPercent;
        }
        LogUtils.info (thisClass, "netunitLimitPerGroupPercent value was updated " + cdcConfigFileSingleInstance.netunitLimitPerGroupPercent);
    }

    public long getLateArrivalParam() {
        return cdcConfigFileSingleInstance.lateArrivalParam;
    }

    @XmlElement
    public void setLateArrivalParam(long lateArrivalParam) {
        // Must be strictly greater than 30000 ms. For example, 45000 is stored and 30000 keeps the
        // prior value, which starts at 120000.
        if (lateArrivalParam > MIN_LATE_ARRIVAL_VALUE) {
            cdcConfigFileSingleInstance.lateArrivalParam = lateArrivalParam;
        }
        LogUtils.info (thisClass, "lateArrivalParam value was updated " + cdcConfigFileSingleInstance.lateArrivalParam);
    }
}

/*
 * Holds a network unit's numeric id and name, with a copy constructor duplicating both and a
 * toString rendering them as tagged pairs.
 */
package com.brivilio.cdc.configuration.object;

import com.brivilio.cdc.utils.Util;
import com.brivilio.cdc.utils.logging.LogUtils;

public class CdcNetunit {
	private Integer networkUnitId;
	private String netUnitName;

	public CdcNetunit() {

	}

	/**
	 * The source must not be null, since its getters are called directly.
	 */
	public CdcNetunit(CdcNetunit cdcNetunit) {
		this.networkUnitId = cdcNetunit.getNetUnitId();
		this.netUnitName = cdcNetunit.getNetUnitName();
	}

	public Integer getNetUnitId() {
		return networkUnitId;
	}

	public void setNetUnitId(Integer netUnitId) {
		this.networkUnitId = netUnitId;
	}

	public String getNetUnitName() {
		return netUnitName;
	}

	public void setNetUnitName(String netUnitName) {
		this.netUnitName = netUnitName;
	}

	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		// If formatting throws, the error is logged and whatever was appended before the failure
		// is returned, possibly empty.
		try {
			stringBuilder.append("<networkUnitId: ").append(Util.intToLong(networkUnitId)).append(">")
					.append("<netUnitName:").append(netUnitName).append(">");
		} catch (Exception ex) {
			LogUtils.error(getClass(), "Failed to format to string: ", ex);
		}
		return stringBuilder.toString();
	}
}

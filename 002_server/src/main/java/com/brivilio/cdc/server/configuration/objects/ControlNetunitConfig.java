package com.brivilio.cdc.server.configuration.objects;

import com.brivilio.cdc.server.statisticsServices.TableGenerator;

import java.util.ArrayList;

/**
 * Class contains configuration for CongestionControl module 
 * for each net unit, or the general settings for inbound/outbound settings
 * 
 
 */
public class ControlNetunitConfig extends CdcNetunit {

	


	/**
	 * Every value is copied unchanged from NetunitConfigData and is null where the source gave
	 * none.
	 */
	private Integer inboundMaxBW;
	private Integer outboundMaxBW;
	
	private Integer inboundBWUpperLimit;
	private Integer inboundBWLowerLimit;
	
	private Integer outboundBWUpperLimit;
	private Integer outboundBWLowerLimit;

	/**
	 * Leaves all bandwidth fields null. printTable then shows "null" in each cell.
	 */
	public ControlNetunitConfig() {
	}

	/**
	 * @param netunitConfigData
	 *            {@link NetunitConfigData} from which we take the parameters
	 *            needed
	 */
	public ControlNetunitConfig(NetunitConfigData netunitConfigData) {
		
		// The superclass must be built first. It supplies the netunit ID that the mapper uses as
		// its key.
		super(netunitConfigData);
		
		// Netunit specific configuration
		this.inboundMaxBW = netunitConfigData.getInboundMaxBW();
		this.outboundMaxBW = netunitConfigData.getOutboundMaxBW();
		
		this.inboundBWUpperLimit = netunitConfigData.getInboundBWUpperLimit();
		this.inboundBWLowerLimit = netunitConfigData.getInboundBWLowerLimit();
		
		this.outboundBWUpperLimit = netunitConfigData.getOutboundBWUpperLimit();
		this.outboundBWLowerLimit = netunitConfigData.getOutboundBWLowerLimit();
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
	 * @return the inboundBWUpperLimit
	 */
	public Integer getInboundBWUpperLimit() {
		return inboundBWUpperLimit;
	}

	/**
	 * @param inboundBWUpperLimit
	 *            the inboundBWUpperLimit to set
	 */
	public void setInboundBWUpperLimit(Integer inboundBWUpperLimit) {
		this.inboundBWUpperLimit = inboundBWUpperLimit;
	}

	/**
	 * @return the inboundBWLowerLimit
	 */
	public Integer getInboundBWLowerLimit() {
		return inboundBWLowerLimit;
	}

	/**
	 * @param inboundBWLowerLimit
	 *            the inboundBWLowerLimit to set
	 */
	public void setInboundBWLowerLimit(Integer inboundBWLowerLimit) {
		this.inboundBWLowerLimit = inboundBWLowerLimit;
	}

	/**
	 * @return the outboundBWUpperLimit
	 */
	public Integer getOutboundBWUpperLimit() {
		return outboundBWUpperLimit;
	}

	/**
	 * @param outboundBWUpperLimit
	 *            the outboundBWUpperLimit to set
	 */
	public void setOutboundBWUpperLimit(Integer outboundBWUpperLimit) {
		this.outboundBWUpperLimit = outboundBWUpperLimit;
	}

	/**
	 * @return the outboundBWLowerLimit
	 */
	public Integer getOutboundBWLowerLimit() {
		return outboundBWLowerLimit;
	}

	/**
	 * @param outboundBWLowerLimit
	 *            the outboundBWLowerLimit to set
	 */
	public void setOutboundBWLowerLimit(Integer outboundBWLowerLimit) {
		this.outboundBWLowerLimit = outboundBWLowerLimit;
	}

	/**
	 * Prints the current config as table
	 * 
	 * @return the table as String
	 */
	public String printTable() {
		// Each header must be added together with its row value, or the columns shift. The column
		// order is all max values, then upper limits, then lower limits, which is not the field
		// order.
		TableGenerator tableGenerator = new TableGenerator();

		ArrayList<String> headers = new ArrayList<String>();
		ArrayList<String> firstRow = new ArrayList<String>();

		headers.add("InB Max BW");
		// String.valueOf on a null Integer yields "null", so missing values are printed rather
		// than throwing.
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
				
		return tableGenerator.generateTable(new StringBuilder(), headers, firstRow, 180);
	}

}

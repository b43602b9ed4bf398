/*
 * Holds one flat record of a network unit's traffic statistics together with per-unit
 * configuration values, as input for a classifier. An instance is filled either field by field
 * through the long positional constructor, or from a NetunitStatisticsData snapshot plus a
 * ControlNetunitConfig. The frequency and cell capacity values come from the config, and every
 * other value comes from the statistics object. After construction each field can be read or
 * replaced on its own through plain accessors. toString renders every field in one line for
 * logging.
 */
package com.brivilio.cdc.server.data.objects;

import com.brivilio.cdc.configuration.object.ControlNetunitConfig;
import com.brivilio.cdc.server.statistics.objects.NetunitStatisticsData;
import com.brivilio.cdc.utils.Util;

public class DataForClassifier
{
	public static final String DATA_NA_STR = "n/a";

	/**
	 * Every field uses a boxed type, so any of them may be null; a caller that unboxes a getter
	 * result, as in int v = getVolumeIn(), throws NullPointerException when the stored value is
	 * null.
	 */
	private Integer networkUnitId;
	/**
	 * Start and end times are kept as the text supplied and are neither parsed nor checked against
	 * each other here.
	 */
	private String recordStartTime;
	private String recordEndTime;
	private String lineTemplateName;
	private Integer newConnections;
	private Integer inboundBW;
	private Integer outboundBW;
	private Integer inboundWindowBW;
	private Integer outboundWindowBW;
	/**
	 * Fields are declared internal before external, but the positional constructor takes them the
	 * other way round.
	 */
	private Integer internalRTT;
	private Integer externalRTT;
	private Integer volumeIn;
	private Integer volumeOut;
	/**
	 * Window averages and variances are stored as Float, and the class places no constraint
	 * linking an average to its variance.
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
	 * Actual and expected record counts are stored independently, and nothing here relates one to
	 * the other.
	 */
	private Integer numberActualRecords;
	private Integer numberExpectedRecords;
	/**
	 * The frequency values are Byte and so hold signed values from -128 to 127; they are taken
	 * from ControlNetunitConfig rather than from the statistics data.
	 */
	private Byte frequencyL07;
	private Byte frequencyL09;
	private Byte frequencyL18;
	private Byte frequencyL21;
	private Byte frequencyL23;
	private Byte frequencyL26;
	private Byte frequencyL35;
	/**
	 * Like the frequencies, the PRB capacity comes from the configuration side when the
	 * two-argument constructor is used.
	 */
	private Integer cellPRBCapacity;
	
	/**
	 * Arguments are positional and externalRTT comes before internalRTT; both are Integer, so
	 * passing them in the declared field order still compiles but stores each value in the other
	 * field.
	 */
	public DataForClassifier(Integer networkUnitId, String recordStartTime,
							 String recordEndTime, String lineTemplateName,
							 Integer newConnections, Integer inboundBW,
							 Integer outboundBW, Integer inboundWindowBW,
							 Integer outboundWindowBW, Integer externalRTT,
							 Integer internalRTT, Integer volumeIn,
							 Integer volumeOut, Float rttInternalSumWindowAvg,
							 Float rttInternalEventsWindowAvg,
							 Float newConnectionWindowAvg,
							 Float tcpDataSegmentInWindowAvg,
							 Float volumeInWindowAvg,
							 Float rttInternalSumWindowVar,
							 Float rttInternalEventsWindowVar,
							 Float newConnectionWindowVar,
							 Float tcpDataSegmentInWindowVar,
							 Float volumeInWindowVar,
							 Integer numberActualRecords,
							 Integer numberExpectedRecords,
							 Byte frequency_L07,
							 Byte frequency_L09,
							 Byte frequency_L18,
							 Byte frequency_L21,
							 Byte frequency_L23,
							 Byte frequency_L26,
							 Byte frequency_L35,
							 Integer cellPRBCapacity) {

		// Each argument is stored as given, with no null check, range check or conversion.
		this.networkUnitId = networkUnitId;
		this.recordStartTime = recordStartTime;
		this.recordEndTime = recordEndTime;
		this.lineTemplateName = lineTemplateName;
		this.newConnections = newConnections;
		this.inboundBW = inboundBW;
		this.outboundBW = outboundBW;
		this.inboundWindowBW = inboundWindowBW;
		this.outboundWindowBW = outboundWindowBW;
		// The assignment is by name, so within the object external and internal stay correctly
		// paired despite the parameter order.
		this.externalRTT = externalRTT;
		this.internalRTT = internalRTT;
		this.volumeIn = volumeIn;
		this.volumeOut = volumeOut;
		this.rttInternalSumWindowAvg = rttInternalSumWindowAvg;
		this.rttInternalEventsWindowAvg = rttInternalEventsWindowAvg;
		this.newConnectionWindowAvg = newConnectionWindowAvg;
		this.tcpDataSegmentInWindowAvg = tcpDataSegmentInWindowAvg;
		this.volumeInWindowAvg = volumeInWindowAvg;
		this.rttInternalSumWindowVar = rttInternalSumWindowVar;
		this.rttInternalEventsWindowVar = rttInternalEventsWindowVar;
		this.newConnectionWindowVar = newConnectionWindowVar;
		this.tcpDataSegmentInWindowVar = tcpDataSegmentInWindowVar;
		this.volumeInWindowVar = volumeInWindowVar;
		this.numberActualRecords = numberActualRecords;
		this.numberExpectedRecords = numberExpectedRecords;
		// Parameters named with underscores map onto the camel-case frequency fields of the same
		// number.
		this.frequencyL07 = frequency_L07;
		this.frequencyL09 = frequency_L09;
		this.frequencyL18 = frequency_L18;
		this.frequencyL21 = frequency_L21;
		this.frequencyL23 = frequency_L23;
		this.frequencyL26 = frequency_L26;
		this.frequencyL35 = frequency_L35;
		this.cellPRBCapacity = cellPRBCapacity;
	}
	
	/**
	 * Both arguments must be non-null, or the first getter call on the null one throws
	 * NullPointerException. Each value is read once here, and all field types are immutable
	 * wrappers or String, so later changes to either source object do not show up in this record.
	 */
	public DataForClassifier(NetunitStatisticsData lastNetunitStatisticsData, ControlNetunitConfig controlNetunitConfig)
	{
		
		// Fields from here through numberExpectedRecords are copied from the statistics snapshot,
		// with each getter matched to the field of the same meaning.
		this.networkUnitId = lastNetunitStatisticsData.getNetunitId();
		this.recordStartTime = lastNetunitStatisticsData.getRecordStartTime();
		this.recordEndTime = lastNetunitStatisticsData.getRecordEndTime();
		this.lineTemplateName = lastNetunitStatisticsData.getLineTemplateName();
		this.newConnections = lastNetunitStatisticsData.getNewConnections();
		this.inboundBW = lastNetunitStatisticsData.getInboundBW();
		this.outboundBW = lastNetunitStatisticsData.getOutboundBW();
		this.inboundWindowBW = lastNetunitStatisticsData.getInboundWindowBW();
		this.outboundWindowBW = lastNetunitStatisticsData.getOutboundWindowBW();
		// External and internal RTT are read through their own getters, so the reversed parameter
		// order of the positional constructor plays no part here.
		this.externalRTT = lastNetunitStatisticsData.getExternalRTT();
		this.internalRTT = lastNetunitStatisticsData.getInternalRTT();
		this.volumeIn = lastNetunitStatisticsData.getVolumeIn();
		this.volumeOut = lastNetunitStatisticsData.getVolumeOut();
		this.rttInternalSumWindowAvg = lastNetunitStatisticsData.getRttInternalSumWindowAvg();
		this.rttInternalEventsWindowAvg = lastNetunitStatisticsData.getRttInternalEventsWindowAvg();
		this.newConnectionWindowAvg = lastNetunitStatisticsData.getNewConnectionWindowAvg();
		this.tcpDataSegmentInWindowAvg = lastNetunitStatisticsData.getTcpDataSegmentInWindowAvg();
		this.volumeInWindowAvg = lastNetunitStatisticsData.getVolumeInWindowAvg();
		this.rttInternalSumWindowVar = lastNetunitStatisticsData.getRttInternalSumWindowVar();
		this.rttInternalEventsWindowVar = lastNetunitStatisticsData.getRttInternalEventsWindowVar();
		this.newConnectionWindowVar = lastNetunitStatisticsData.getNewConnectionWindowVar();
		this.tcpDataSegmentInWindowVar = lastNetunitStatisticsData.getTcpDataSegmentInWindowVar();
		this.volumeInWindowVar = lastNetunitStatisticsData.getVolumeInWindowVar();
		this.numberActualRecords = lastNetunitStatisticsData.getNumberActualRecords();
		this.numberExpectedRecords = lastNetunitStatisticsData.getNumberExpectedRecords();
		// From this line on the values come from the configuration object, not from the statistics
		// data.
		this.frequencyL07 = controlNetunitConfig.getFrequency_L07();
		this.frequencyL09 = controlNetunitConfig.getFrequency_L09();
		this.frequencyL18 = controlNetunitConfig.getFrequency_L18();
		this.frequencyL21 = controlNetunitConfig.getFrequency_L21();
		this.frequencyL23 = controlNetunitConfig.getFrequency_L23();
		this.frequencyL26 = controlNetunitConfig.getFrequency_L26();
		this.frequencyL35 = controlNetunitConfig.getFrequency_L35();
		this.cellPRBCapacity = controlNetunitConfig.getCellPRBCapacity();
	}

	/**
	 * Accessors neither validate nor copy anything: a setter overwrites the field even with null,
	 * so setVolumeIn(null) leaves toString showing volumeIn=null.
	 */
	public Integer getNetworkUnitId()							{ return this.networkUnitId;						}
	public void setNetworkUnitId(Integer networkUnitId) 		{ this.networkUnitId = networkUnitId;				}
	public String getRecordStartTime() 							{ return this.recordStartTime;						}
	public void setRecordStartTime(String recordStartTime) 		{ this.recordStartTime = recordStartTime;			}
	public String getRecordEndTime() 							{ return this.recordEndTime;						}
	public void setRecordEndTime(String recordEndTime) 			{ this.recordEndTime = recordEndTime;				}
	public String getLineTemplateName() 						{ return this.lineTemplateName;						}
	public void setLineTemplateName(String lineTemplateName) 	{ this.lineTemplateName = lineTemplateName;			}
	public Integer getNewConnections() 							{ return this.newConnections;						}
	public void setNewConnections(Integer newConnections)		{ this.newConnections = newConnections;				}
	public Integer getInboundBW()								{ return this.inboundBW;							}
	public void setInboundBW(Integer inboundBW) 				{ this.inboundBW = inboundBW;						}
	public Integer getOutboundBW()								{ return this.outboundBW;							}
	public void setOutboundBW(Integer outboundBW) 				{ this.outboundBW = outboundBW;						}
	public Integer getInboundWindowBW() 						{ return this.inboundWindowBW;						}
	public void setInboundWindowBW(Integer inboundWindowBW) 	{ this.inboundWindowBW = inboundWindowBW;			}
	public Integer getOutboundWindowBW() 						{ return this.outboundWindowBW;						}
	public void setOutboundWindowBW(Integer outboundWindowBW) 	{ this.outboundWindowBW = outboundWindowBW;			}
	public Integer getInternalRTT() 							{ return this.internalRTT;							}
	public void setInternalRTT(Integer internalRTT) 			{ this.internalRTT = internalRTT;					}
	public Integer getExternalRTT() 							{ return this.externalRTT;							}
	public void setExternalRTT(Integer externalRTT) 			{ this.externalRTT = externalRTT;					}
	public Integer getVolumeIn() 								{ return this.volumeIn;								}
	public void setVolumeIn(Integer volumelIn) 					{ this.volumeIn = volumelIn;						}
	public Integer getVolumeOut() 								{ return this.volumeOut;							}
	public void setVolumeOut(Integer volumeOut) 				{ this.volumeOut = volumeOut;						}
	public Float getRttInternalSumWindowAvg() 					{ return this.rttInternalSumWindowAvg;				}
	public void setRttInternalSumWindowAvg(Float rttInternalSumWindowAvg) { this.rttInternalSumWindowAvg = rttInternalSumWindowAvg; }
	public Float getRttInternalEventsWindowAvg() 				{ return this.rttInternalEventsWindowAvg;			}
	public void setRttInternalEventsWindowAvg(Float rttInternalEventsWindowAvg) { this.rttInternalEventsWindowAvg = rttInternalEventsWindowAvg;	}
	public Float getNewConnectionWindowAvg()					{ return this.newConnectionWindowAvg;				}
	public void setNewConnectionWindowAvg(Float newConnectionWindowAvg) { this.newConnectionWindowAvg = newConnectionWindowAvg; }
	public Float getTcpDataSegmentInWindowAvg() 				{ return this.tcpDataSegmentInWindowAvg;			}
	public void setTcpDataSegmentInWindowAvg(Float tcpDataSegmentInWindowAvg) { this.tcpDataSegmentInWindowAvg = tcpDataSegmentInWindowAvg; }
	public Float getVolumeInWindowAvg()							{ return this.volumeInWindowAvg;					}
	public void setVolumeInWindowAvg(Float volumeInWindowAvg) 	{ this.volumeInWindowAvg = volumeInWindowAvg;		}
	public Float getRttInternalSumWindowVar() 					{ return this.rttInternalSumWindowVar;				}
	public void setRttInternalSumWindowVar(Float rttInternalSumWindowVar) { this.rttInternalSumWindowVar = rttInternalSumWindowVar; }
	public Float getRttInternalEventsWindowVar() 				{ return this.rttInternalEventsWindowVar;			}
	public void setRttInternalEventsWindowVar(Float rttInternalEventsWindowVar) { this.rttInternalEventsWindowVar = rttInternalEventsWindowVar;	}
	public Float getNewConnectionWindowVar() 					{ return this.newConnectionWindowVar;				}
	public void setNewConnectionWindowVar(Float newConnectionWindowVar) { this.newConnectionWindowVar = newConnectionWindowVar;	}
	public Float getTcpDataSegmentInWindowVar() 				{ return this.tcpDataSegmentInWindowVar;			}
	public void setTcpDataSegmentInWindowVar(Float tcpDataSegmentInWindowVar) { this.tcpDataSegmentInWindowVar = tcpDataSegmentInWindowVar; }
	public Float getVolumeInWindowVar()							{ return this.volumeInWindowVar;					}
	public void setVolumeInWindowVar(Float volumeInWindowVar) 	{ this.volumeInWindowVar = volumeInWindowVar;		}
	public Integer getNumberActualRecords() 					{ return this.numberActualRecords;					}
	public void setNumberActualRecords(Integer numberActualRecords) { this.numberActualRecords = numberActualRecords; }
	public Integer getNumberExpectedRecords() 					{ return this.numberExpectedRecords;				}
	public void setNumberExpectedRecords(Integer numberExpectedRecords) { this.numberExpectedRecords = numberExpectedRecords; 	}
	public Byte getFrequencyL07() 								{ return this.frequencyL07;							}
	public void setFrequencyL07(Byte frequencyL07) 				{ this.frequencyL07 = frequencyL07;					}
	public Byte getFrequencyL09() 								{ return this.frequencyL09;							}
	public void setFrequencyL09(Byte frequencyL09) 				{ this.frequencyL09 = frequencyL09;					}
	public Byte getFrequencyL18() 								{ return this.frequencyL18;							}
	public void setFrequencyL18(Byte frequencyL18) 				{ this.frequencyL18 = frequencyL18;					}
	public Byte getFrequencyL21() 								{ return this.frequencyL21;							}
	public void setFrequencyL21(Byte frequencyL21) 				{ this.frequencyL21 = frequencyL21;					}
	public Byte getFrequencyL26() 								{ return this.frequencyL26;							}
	public void setFrequencyL26(Byte frequencyL26) 				{ this.frequencyL26 = frequencyL26;					}
	public Byte getFrequencyL35() 								{ return this.frequencyL35;							}
	public void setFrequencyL35(Byte frequencyL35) 				{ this.frequencyL35 = frequencyL35;					}
	/**
	 * The capacity getter and the L23 accessors sit out of the order the other pairs follow, so
	 * look them up by name.
	 */
	public Integer getCellPRBCapacity() 						{ return this.cellPRBCapacity;						}
	public Byte getFrequencyL23() 								{ return this.frequencyL23;							}
	public void setFrequencyL23(Byte frequencyL23) 				{ this.frequencyL23 = frequencyL23;					}
	public void setCellPRBCapacity(Integer cellPRBCapacity) 	{ this.cellPRBCapacity = cellPRBCapacity;			}
	/**
	 * Fields are joined by string concatenation, so a null field prints as null and a Float such
	 * as 2.5f prints as 2.5. Only networkUnitId goes through Util.intToLong, so its text depends
	 * on that helper. The RTT values are printed internal first, matching the field order rather
	 * than the constructor order.
	 */
	public String toString() {
		
		return "DataForClassifier [networkUnitId=" + Util.intToLong(networkUnitId) + 
				", recordStartTime=" + recordStartTime + 
				", recordEndTime=" + recordEndTime + 
				", lineTemplateName=" + lineTemplateName + 
				", newConnections=" + newConnections + 
				", inboundBW=" + inboundBW + 
				", outboundBW=" + outboundBW + 
				", inboundWindowBW=" + inboundWindowBW + 
				", outboundWindowBW=" + outboundWindowBW + 
				", internalRTT=" + internalRTT + 
				", externalRTT=" + externalRTT + 
				", volumeIn=" + volumeIn + 
				", volumeOut=" + volumeOut +
				", rttInternalSumWindowAvg=" + rttInternalSumWindowAvg +
				", rttInternalEventsWindowAvg=" + rttInternalEventsWindowAvg +
				", newConnectionWindowAvg=" + newConnectionWindowAvg +
				", tcpDataSegmentInWindowAvg=" + tcpDataSegmentInWindowAvg +
				", volumeInWindowAvg=" + volumeInWindowAvg +
				", rttInternalSumWindowVar=" + rttInternalSumWindowVar +
				", rttInternalEventsWindowVar=" + rttInternalEventsWindowVar +
				", newConnectionWindowVar=" + newConnectionWindowVar +
				", tcpDataSegmentInWindowVar=" + tcpDataSegmentInWindowVar +
				", volumeInWindowVar=" + volumeInWindowVar +
				", numberActualRecords=" + numberActualRecords + 
				", numberExpectedRecords=" + numberExpectedRecords +
				", frequencyL07=" + frequencyL07 + 
				", frequencyL09=" + frequencyL09 +
				", frequencyL18=" + frequencyL18 + 
				", frequencyL21=" + frequencyL21 + 
				", frequencyL23=" + frequencyL23 + 
				", frequencyL26=" + frequencyL26 +
				", frequencyL35=" + frequencyL35 + 
				", cellPRBCapacity=" + cellPRBCapacity + "]";
	}
	
}

/*
 * Carries the negotiation reply: a header from the superclass, then a one-byte negotiation
 * version, an int entry count, and one packed int per supported version. readFromStream rebuilds
 * the map from those ints, keyed by ds version, and writeToStream packs them back after setting
 * the length from size(). versionListSize is kept beside the map and is the count that gets
 * written, so the two must agree. The negotiation version field also serves as the sync flag read
 * by isSyncRequested.
 */
package com.brivilio.cdc.server.ne.objects.messages.neNegotiation;

import com.brivilio.cdc.server.ne.objects.NeVersionInfo;
import com.brivilio.cdc.server.ne.objects.messages.AckReply;
import com.brivilio.cdc.utils.logging.LogUtils;
import com.brivilio.cdc.server.communication.messages.enums.DataSourceMessageType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Collection;
import java.util.HashMap;

/**
 * <b> Protocol Version Management . </b>
 * 
 * <p>Negotiation reply carrying the negotiation version and the list of supported versions.<br>
 * Each version entry is packed as an int: the attribute bitmask above the low byte, the ds version in the low byte.</p>
 */
public class NeNegotiationReplyCommand extends AckReply
{
    /**
     * Kept so the logging calls in readFromStream need not call getClass() each time.
     */
    private Class<? extends NeNegotiationReplyCommand> thisClass = this.getClass();
    
	/**
	 * One byte of negotiation version plus four bytes of entry count, before any entries.
	 */
	private static final int MESSAGE_HEADER_NEGOTIATION_REP_SIZE = 5;
	public static final byte FUP_NEGOTIATION_REP_VERSION_2 = 2;
	private static final int VERSION_NUMBER_FLD_SIZE = 8;

	/**
	 * Holds either the negotiation version or the sync flag; the value 1 means sync was requested.
	 */
	private int negotiationVersion = 0;
	private int versionListSize = 0;
	private HashMap<Byte, NeVersionInfo> supportedVersionList = new HashMap<Byte, NeVersionInfo>() ;
	
	public NeNegotiationReplyCommand()	{
		super(DataSourceMessageType.DSC_M_FUP_NEGOTIATION_REP);
	}
	
    /**
     * copy constructor.
     * 
     * @param src  - AckReply. 
     */
    public NeNegotiationReplyCommand(AckReply src) {
    	// The map stays empty and versionListSize stays 0 until readFromStream or a setter fills
    	// them.
    	super(src); 
    }	

    public NeNegotiationReplyCommand(HashMap<Byte, NeVersionInfo> supportedVersionList)	{
    	super(DataSourceMessageType.DSC_M_FUP_NEGOTIATION_REP);
    	// Because the version is 2 here, isSyncRequested returns false for replies built this way.
    	this.negotiationVersion = FUP_NEGOTIATION_REP_VERSION_2;
		this.supportedVersionList = supportedVersionList;
		this.versionListSize = this.supportedVersionList.size();
	}
    

	@Override
	public void readFromStream(DataInputStream stream, int dsVersion) throws IOException {
    	try 
		{
    		this.negotiationVersion = stream.readByte();
    		int supportedVersionNum;
    		supportedVersionNum = stream.readInt();
    		// The map is cleared before reading; if a read then fails part way, the map keeps the
    		// entries already read while versionListSize keeps its old value.
    		this.supportedVersionList.clear();
    		if (supportedVersionNum > 0) {//if the version list non empty then read else ignore
    			for (int idx = 0; idx < supportedVersionNum; idx  ++) { 
    				NeVersionInfo neVersionInfo = new NeVersionInfo();
    				int versionInfo = stream.readInt();
    				// The low byte becomes the ds version, and the cast keeps its sign; for the
    				// int 0x00000305 this gives ds version 5.
    				neVersionInfo.setFupDsVersion((byte)versionInfo);
    				// The unsigned shift moves the rest down to form the bitmask; for 0x00000305
    				// that is 3.
    				neVersionInfo.getFupAttributeBitmask().setValue(versionInfo>>>8);
    				// Entries are keyed by ds version, so a repeated ds version replaces the
    				// earlier entry.
    				this.supportedVersionList.put(neVersionInfo.getFupDsVersion(), neVersionInfo);
    			}
    		}    			
    		// Taken from the map, not from the count read off the wire, so repeated ds versions
    		// make it smaller.
    		this.versionListSize = supportedVersionList.size();
			
		} catch (EOFException ex) {
                LogUtils.warn(this.getClass(), "fail to read NegotiationReply msg. Socket Timeout (EOF)");
			throw ex;
		} catch (SocketTimeoutException ex) {
                LogUtils.warn(thisClass, "fail to read NegotiationReply msg: Socket Timeout");
			throw ex;
		} catch (SocketException ex) {
                LogUtils.warn(thisClass, "fail to read NegotiationReply msg: "
                        + ex.getMessage());
			throw ex;
		} catch (IOException ex) {
                LogUtils.warn(thisClass, "fail to read NegotiationReply msg", ex);
			throw ex;
		}
   }

   @Override
   public void writeToStream(DataOutputStream stream, int dsVersion, int deviceIp) throws IOException	{
	   	// The length must be set before the superclass writes the header that carries it.
	   	setLength(size(dsVersion));
		
	 	super.writeToStream(stream, dsVersion, deviceIp);
	 	stream.writeByte(this.negotiationVersion);
	 	// The count comes from versionListSize, not from the map, so setVersionListSize must match
	 	// the map passed to setSupportedVersionList.
	 	stream.writeInt(this.versionListSize);
	 	Collection<NeVersionInfo> neVersionInfoList = supportedVersionList.values();
    	for (NeVersionInfo neVersionInfo : neVersionInfoList) {
    		//convert version info to version number. 
    		int versionInfoBitMask = (int) (((neVersionInfo.getFupAttributeBitmask().getValue()<<8) | (neVersionInfo.getFupDsVersion())));
    		stream.writeInt(versionInfoBitMask);
    	}

	}
	
	@Override
	public int size(int dsVersion) {
	      int size = MESSAGE_HEADER_NEGOTIATION_REP_SIZE;
	      // Four bytes per version entry are added to the header size set just above;
	      // with 3 entries that is 17.
	      size += this.versionListSize * 4;
	      return size;
   }
	
	private String dataToString() 	{
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("<NegotiationVersion: ").append(this.negotiationVersion).append(">")
		.append("<VersionListSize: ").append(this.versionListSize).append(">")
		.append("<SupportedVersions: ");
		// A null or empty map prints as "none"; otherwise the map's own toString is used.
		if (supportedVersionList == null || supportedVersionList.size() == 0)
			stringBuffer.append("none");
        else
            stringBuffer.append(supportedVersionList);

		stringBuffer.append(">");
		return stringBuffer.toString();
	}
	
	@Override
	public String toString () {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(super.toString());
	    stringBuffer.append(this.dataToString());
	    return stringBuffer.toString();
	}	
	
	@Override
	public String toDebugString () {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(super.toDebugString());
		stringBuffer.append(this.dataToString());
		return stringBuffer.toString();
	}
	 public HashMap<Byte, NeVersionInfo> getSupportedVersionList() {
		return supportedVersionList;
	}
	
	public void setSupportedVersionList(
			HashMap<Byte, NeVersionInfo> supportedVersionList) {
		this.supportedVersionList = supportedVersionList;
	}

	public int getVersionListSize() {
		return this.versionListSize;
	}
	
	public void setVersionListSize(int versionListSize) {
		this.versionListSize = versionListSize;
	}

	public boolean isSyncRequested() {
		return negotiationVersion == 1;
	}

    public int getSyncRequested() {
		return negotiationVersion;
	}

	public void setSyncRequested(boolean syncRequested){
		// true stores 1 and false stores 0, replacing any negotiation version held before.
		this.negotiationVersion = syncRequested ? 1 : 0;
	}
	
	public void setSyncRequested(int syncRequested){
		this.negotiationVersion = syncRequested;
	}	
	
}

/*
 * Carries a list of provisioning channels, each an IPv4 address, a port and a block of channel
 * ids, to and from a byte stream. writeToStream emits a channel count followed by one fixed-size
 * record per channel. readFromStream parses the same layout back into the list, replacing whatever
 * it held. size reports the byte length of that layout so the message can be sized before writing.
 */
package com.brivilio.cdc.server.ne.objects.messages;

import com.brivilio.cdc.server.ne.objects.ProvisionChannelInfo;
import com.brivilio.cdc.server.ne.objects.transport.NeCommand;
import com.brivilio.cdc.server.communication.messages.enums.DataSourceMessageType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * NeUpdatePCNLMapCommand carries the provisioning channel map: for each
 * channel its IPv4 address, port and channel id bitmap
 *
 */
public class NeUpdatePCNLMapCommand extends NeCommand<NeUpdatePCNLMapCommand> {

	/**
	 * Bytes taken by the leading channel count int.
	 */
	private static final int NE_UPDATE_ABC_MAP_SIZE = 4;	
    private ArrayList<ProvisionChannelInfo> provisionChannelList = null;

    /**
     * @return the provisionChannelList
     */
    public ArrayList<ProvisionChannelInfo> getProvisionChannelList() {
        return provisionChannelList;
    }

    public NeUpdatePCNLMapCommand() {
        super(DataSourceMessageType.DSC_M_UPD_ABC_IP);
        provisionChannelList = new ArrayList<ProvisionChannelInfo>();
        
    }

    /**
     * The given list is kept as is, not copied, and must not be null because size, writeToStream
     * and toString dereference it.
     */
    public NeUpdatePCNLMapCommand(ArrayList<ProvisionChannelInfo> provisionChannelList) {
        super(DataSourceMessageType.DSC_M_UPD_ABC_IP);
        this.provisionChannelList = provisionChannelList;
    }

    @Override
    public int size(int version) {
        // Each record is 4 bytes of address, 2 of port and 1024 of channel ids, matching what
        // readFromStream consumes; with 3 channels this gives 4 + 3 * 1030 = 3094.
        return NE_UPDATE_ABC_MAP_SIZE + (provisionChannelList.size() * 1030);
    }

    @Override
    public void clean() {
        super.clean();
    }

    @Override
    public void writeToStream(DataOutputStream dataOutputStream, int dataSourceVersion, int destinationIP) throws IOException {
        // The count goes first because readFromStream reads it to know how many records follow.
        dataOutputStream.writeInt(this.provisionChannelList.size());
        for (ProvisionChannelInfo provChannel : this.provisionChannelList) {
            dataOutputStream.writeInt(provChannel.getIpv4());
            dataOutputStream.writeShort(provChannel.getPort());
            dataOutputStream.write(provChannel.getAbcList().buildChannelIds());
        }
    }    

    @Override
    public void readFromStream(DataInputStream data, int dataSourceVersion) throws IOException {
    	// Clearing first keeps a reused instance from appending new entries after old ones.
    	this.provisionChannelList.clear();
    	ProvisionChannelInfo channelInfo;
        int channelNum = data.readInt();
        byte[] channelIds = null;
        // A count of zero or less leaves the list empty.
        while (channelNum > 0 ) {
        	int ip = data.readInt();
        	short port = data.readShort();
            channelIds = new byte[1024];
            // Blocks until all 1024 bytes arrive and throws EOFException if the stream ends first.
            data.readFully(channelIds);
            channelInfo = new ProvisionChannelInfo(ip, port);
            channelInfo.getAbcList().loadChannelIds(channelIds);
            this.provisionChannelList.add(channelInfo);
            channelNum--;
        }
    }    
    
	@Override 
	public void returnPrivateObjToPool() {	
	}

	@Override 
	public void setPrivatesReferenceCount(int newValue) {		
	}	      

	@Override
    public String toString() {
    	StringBuilder str = new StringBuilder();
        str.append(super.toString()).          
            append("<prov count: ").append(this.provisionChannelList.size()).append(">");
        
        for(ProvisionChannelInfo provInfo : this.provisionChannelList) {
        	str.append("<prov: ").append(provInfo.toString()).append(">");
        }
        return str.toString();
    }

    public String toDebugString() {
    	StringBuilder str = new StringBuilder();
        str.append(super.toDebugString()).          
            append("<prov count: ").append(this.provisionChannelList.size()).append(">");
        
        for(ProvisionChannelInfo provInfo : this.provisionChannelList) {
        	str.append("\n<prov: ").append(provInfo.toDebugString()).append(">");
        }
        return str.toString();
    }    
}

/*
 * Serializes a network-unit update in the V30 wire layout and parses the same layout back. The
 * writer emits, in order, the channel id, network unit id, group id, a direction bitmask, two
 * bandwidth longs scaled by 125, the inbound congestion byte and the outbound state code. The
 * reader consumes the same sequence from a ByteBuffer and divides the scaling back out. A single
 * instance is built in the static initializer, shared through getInstance and keeps no per-call
 * state. size is not supported and always throws.
 */
package com.brivilio.cdc.server.ne.objects.messages.netUnit.update.parser;

import com.brivilio.cdc.configuration.enums.NetunitStatusTypes;
import com.brivilio.cdc.configuration.enums.TrafficDirection;
import com.brivilio.cdc.server.ne.objects.messages.NeCommandsObjectsPoolFactory;
import com.brivilio.cdc.server.ne.objects.messages.netUnit.update.messages.NeNetworkUnitSet;
import com.brivilio.cdc.utils.Util;
import com.brivilio.cdc.utils.logging.LogUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class NeNetworkUnitSetParserV30 implements NeNetworkUnitSetParser {

    /**
     * Written in place of a null group id.
     */
    public static final int DEFAULT_GROUP_ID  = 1;

    /**
     * Runtime class of this parser, used as the source for log messages.
     */
    private Class<? extends NeNetworkUnitSetParserV30> thisClass;
    private static NeNetworkUnitSetParser instance;

    static{
        instance = new NeNetworkUnitSetParserV30();
    }

    public NeNetworkUnitSetParserV30(){
        this.thisClass = this.getClass();
    }

    public static NeNetworkUnitSetParser getInstance() {
        return instance;
    }

    @Deprecated
    public int size(NeNetworkUnitSet neNetworkUnitSet, int dsVersion) throws Exception {
        LogUtils.error(thisClass, this.toString()+"size() is unsupport for dsVersion: "+dsVersion);
        throw new IOException();
    }

    public void writeToStream(DataOutputStream dos, NeNetworkUnitSet neNetworkUnitSet, int dsVersion, int deviceIp, NeCommandsObjectsPoolFactory neCommandsObjectsPoolFactory) throws IOException {
        writeEnhancedUpdateCommand(dos, neNetworkUnitSet,dsVersion,deviceIp,neCommandsObjectsPoolFactory);
    }

    private void writeEnhancedUpdateCommand(DataOutputStream dos, NeNetworkUnitSet neNetworkUnitSet, int dsVersion, int deviceIp, NeCommandsObjectsPoolFactory neCommandsObjectsPoolFactory) throws IOException {
        dos.writeShort(neNetworkUnitSet.getChannelId());
        dos.writeInt(neNetworkUnitSet.getNetworkUnitId());
        // The Long group id goes out as a 4-byte int through the util conversion, and null falls
        // back to DEFAULT_GROUP_ID.
        dos.writeInt(neNetworkUnitSet.getGroupId() == null ? DEFAULT_GROUP_ID : Util.convertLongToSignedInt(neNetworkUnitSet.getGroupId()));
        dos.write(createUpdateParametersBitmask(neNetworkUnitSet));
        // Null is written as 0. Otherwise the Long is multiplied by 125 in long arithmetic, so
        // 1000 goes out as 125000.
        dos.writeLong(neNetworkUnitSet.getInboundMaxBW() == null ? 0 : (neNetworkUnitSet.getInboundMaxBW() * 125));
        dos.writeLong(neNetworkUnitSet.getOutboundMaxBW() == null ? 0 : (neNetworkUnitSet.getOutboundMaxBW()* 125));
        dos.write((byte) neNetworkUnitSet.getInboundCongestionLevel());
        // Requires a non-null outbound state; a cleaned instance holds UNKNOWN, so it can still be
        // written.
        dos.write((byte) neNetworkUnitSet.getOutboundCongestionState().getCode());
    }

    /**
     * Maps INBOUND to 1, OUTBOUND to 2 and BOTH to 3, which sets both bits. Any other direction,
     * including UNKNOWN or null, yields 0, and that 0 is logged and still written.
     */
    private byte createUpdateParametersBitmask(NeNetworkUnitSet neNetworkUnitSet) {
        byte updateParametersBitmask = 0;
        if(neNetworkUnitSet.getTrafficDirection() == TrafficDirection.INBOUND){
            updateParametersBitmask =  1;
        }
        else if(neNetworkUnitSet.getTrafficDirection() == TrafficDirection.OUTBOUND){
            updateParametersBitmask =  2;
        }
        else if(neNetworkUnitSet.getTrafficDirection() == TrafficDirection.BOTH){
            updateParametersBitmask =  3;
        }
        if(updateParametersBitmask == 0){
            LogUtils.error(thisClass, "UpdateParametersBitmask is out of bound");
        }
        return updateParametersBitmask;
    }

    /**
     * Reads the fields in the order the writer uses. Bandwidths are divided by the writer's 125,
     * and the bitmask goes into updateParameters.
     */
    public void readFromStream(ByteBuffer bb, NeNetworkUnitSet neNetworkUnitSet, int dsVersion) throws IOException {
        neNetworkUnitSet.setChannelId(bb.getShort());
        neNetworkUnitSet.setNetworkUnitId(bb.getInt());
        // The int is widened by the util helper, and unlike the writer there is no default for a
        // missing group.
        neNetworkUnitSet.setGroupId(Util.intToLong(bb.getInt()));
        // trafficDirection is left unchanged, so writing this object again uses its earlier
        // direction, not the bitmask just read.
        neNetworkUnitSet.setUpdateParameters(bb.get());
        // Uses integer division, so 125999 on the wire reads back as 1007. Values from this writer
        // are exact multiples of 125 and round-trip unchanged.
        neNetworkUnitSet.setInboundMaxBW(bb.getLong() / 125L);
        neNetworkUnitSet.setOutboundMaxBW(bb.getLong() / 125L);
        neNetworkUnitSet.setInboundCongestionLevel(bb.get());
        // The int cast sign-extends the byte, so codes above 127 reach convert as negative
        // numbers.
        neNetworkUnitSet.setOutboundCongestionState(NetunitStatusTypes.convert((int) bb.get()));
    }
}

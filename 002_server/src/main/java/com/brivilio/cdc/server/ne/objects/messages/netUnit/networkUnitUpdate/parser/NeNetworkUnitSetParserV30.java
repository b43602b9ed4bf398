/*
 * Encodes and decodes a network unit set for dsVersion 30 as a fixed 29-byte record: 2-byte
 * channel id, 4-byte unit id, 4-byte unit group, 1-byte direction bitmask, two 8-byte bandwidth
 * values and two 1-byte congestion codes. Writing multiplies bandwidth by 125 and reading divides
 * it back, and readFromStream takes the fields in the same order writeEnhancedUpdateCommand writes
 * them. One stateless instance is shared through getInstance, and size is not supported.
 */
package com.brivilio.cdc.server.ne.objects.messages.netUnit.networkUnitUpdate.parser;

import com.brivilio.cdc.common.configuration.enums.NetunitStatusTypes;
import com.brivilio.cdc.common.configuration.enums.TrafficDirection;
import com.brivilio.cdc.server.ne.objects.messages.NeCommandsObjectsPoolFactory;
import com.brivilio.cdc.server.ne.objects.messages.netUnit.networkUnitUpdate.messages.NeNetworkUnitSet;
import com.brivilio.nms.infra.log.LogUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class NeNetworkUnitSetParserV30 implements NeNetworkUnitSetParser {
    /**
     * Only used as the source class in log calls.
     */
    private Class<? extends NeNetworkUnitSetParserV30> thisClass;
    private static final int DEFAULT_UNIT_GROUP = 1;
    /**
     * Created when the class loads and returned both by getInstance and by the interface's version
     * lookup.
     */
    private static NeNetworkUnitSetParser instance = new NeNetworkUnitSetParserV30();

    public NeNetworkUnitSetParserV30() {
        thisClass = getClass();
    }
    public static NeNetworkUnitSetParser getInstance(){
        return instance;
    }

    @Deprecated
    @Override
    public int size(NeNetworkUnitSet neNetworkUnitSet, int dsVersion) throws Exception {
        LogUtils.error(thisClass , toString() + "size() is unsupport for dsVersion: " + dsVersion);
        // Always fails after logging, so a set cannot be sized through this parser.
        throw new IOException();
    }

    @Override
    public void writeToStream(DataOutputStream dataOutputStream, NeNetworkUnitSet neNetworkUnitSet, int dsVersion, int deviceIP, NeCommandsObjectsPoolFactory netUnitsCommandsFactory) throws IOException {
        writeEnhancedUpdateCommand(dataOutputStream, neNetworkUnitSet, dsVersion, deviceIP, netUnitsCommandsFactory);
    }

    @SuppressWarnings("java:S2325")
    private void writeEnhancedUpdateCommand(DataOutputStream dataOutputStream, NeNetworkUnitSet neNetworkUnitSet, int dsVersion, int deviceIP, NeCommandsObjectsPoolFactory netUnitsCommandsFactory) throws IOException {
        dataOutputStream.writeShort(neNetworkUnitSet.getChannelId());
        dataOutputStream.writeInt(neNetworkUnitSet.getNetworkUnitId());
        // The group sent is always 1, whatever group the set holds.
        dataOutputStream.writeInt(NeNetworkUnitSetParserV30.DEFAULT_UNIT_GROUP);
        byte updateParamsBitmask = createUpdateParametersBitmask(neNetworkUnitSet);
        dataOutputStream.write(updateParamsBitmask);
        // bandwidth is converted by a factor of 125 on the wire
        dataOutputStream.writeLong(neNetworkUnitSet.getInboundMaxBW() == null ? 0L : neNetworkUnitSet.getInboundMaxBW().longValue() * 125L);
        dataOutputStream.writeLong(neNetworkUnitSet.getOutboundMaxBW() == null ? 0L : neNetworkUnitSet.getOutboundMaxBW().longValue() * 125L);
        dataOutputStream.write((byte) neNetworkUnitSet.getInboundCongestionState().getCode());
        dataOutputStream.write((byte) neNetworkUnitSet.getOutboundCongestionState().getCode());
    }

    private byte createUpdateParametersBitmask(NeNetworkUnitSet neNetworkUnitSet) {
        // Bit 0 marks inbound and bit 1 outbound, so BOTH is 3. Any other direction, including
        // null, leaves 0, which is logged but still written.
        byte bitmask = 0;
        if (neNetworkUnitSet.getTrafficDirection() == TrafficDirection.INBOUND) {
            bitmask = 1;
        } else if (neNetworkUnitSet.getTrafficDirection() == TrafficDirection.OUTBOUND) {
            bitmask = 2;
        } else if (neNetworkUnitSet.getTrafficDirection() == TrafficDirection.BOTH) {
            bitmask = 3;
        }
        if (bitmask == 0) {
            LogUtils.error(this.thisClass, "UpdateParametersBitmask is out of bound");
        }
        return bitmask;
    }

    @Override
    public void readFromStream(ByteBuffer stream, NeNetworkUnitSet neNetworkUnitSet, int dsVersion) throws IOException {
        // ByteBuffer reads follow the buffer's byte order, which must be big-endian to match what
        // DataOutputStream writes.
        neNetworkUnitSet.setChannelId(stream.getShort());
        neNetworkUnitSet.setNetworkUnitId(stream.getInt());
        // The group int is kept as its decimal string, so 1 becomes "1".
        neNetworkUnitSet.setNetworkUnitGroup(String.valueOf(stream.getInt()));
        neNetworkUnitSet.setUpdateParameters(stream.get());
        // Integer division: 1000 gives back 8, and 1124 also gives 8 because the remainder is
        // dropped.
        neNetworkUnitSet.setInboundMaxBW(stream.getLong() / 125L);
        neNetworkUnitSet.setOutboundMaxBW(stream.getLong() / 125L);
        neNetworkUnitSet.setInboundCongestionState(NetunitStatusTypes.convert(stream.get()));
        neNetworkUnitSet.setOutboundCongestionState(NetunitStatusTypes.convert(stream.get()));
    }

}

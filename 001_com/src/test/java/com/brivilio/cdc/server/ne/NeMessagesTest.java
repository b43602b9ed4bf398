/*
 * Serializes NE commands into byte arrays and parses hand-built buffers as NE replies, comparing
 * both against explicit layouts, then runs a handshake against a peer offering only version 29 to
 * show that a negotiation with no shared version fails.
 */
package com.brivilio.cdc.server.ne;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivilio.cdc.configuration.enums.NetunitStatusTypes;
import com.brivilio.cdc.configuration.enums.TrafficDirection;
import com.brivilio.cdc.server.communication.messages.enums.DSCStatus;
import com.brivilio.cdc.server.ne.objects.NeVersionInfo;
import com.brivilio.cdc.server.ne.objects.messages.AckReply;
import com.brivilio.cdc.server.ne.objects.messages.NeUpdatePCNLMapCommand;
import com.brivilio.cdc.server.ne.objects.messages.neNegotiation.NeNegotiationReplyCommand;
import com.brivilio.cdc.server.ne.objects.messages.neNegotiation.NeNegotiationRequestCommand;
import com.brivilio.cdc.server.ne.objects.messages.neNegotiation.NeNegotiationResolutionCommand;
import com.brivilio.cdc.server.ne.objects.messages.netUnit.delete.NeNetworkUnitDeleteCommand;
import com.brivilio.cdc.server.ne.objects.messages.netUnit.update.NeNetworkUnitSetCommand;
import com.brivilio.cdc.server.ne.objects.transport.NeCommand;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

/**
 * The frames the engine writes to an NE and the replies it reads from one.
 */
class NeMessagesTest {

    /**
     * Serializes a command for the given protocol version; the last argument is always 0 here.
     */
    static byte[] written(NeCommand<?> command, int dsVersion) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        command.writeToStream(new DataOutputStream(bytes), dsVersion, 0);
        return bytes.toByteArray();
    }

    static DataInputStream stream(ByteBuffer buffer) {
        // Reads the whole backing array, so the buffer's position and limit do not matter.
        return new DataInputStream(new ByteArrayInputStream(buffer.array()));
    }

    @Test
    void unitCommandsAreWrittenInTheVersion30Layout() throws Exception {
        NeNetworkUnitSetCommand set = new NeNetworkUnitSetCommand();
        set.getNeNetworkUnitSet().setData(101, 7, TrafficDirection.BOTH, 1000, 2000, (byte) 2, NetunitStatusTypes.CONGESTED);
        set.getNeNetworkUnitSet().setChannelId((short) 498);
        // Version 30 layout, 29 bytes: channel id short, unit id int, group id int, direction byte
        // (BOTH is 3), inbound and outbound bandwidth as longs multiplied by 125 (1000 becomes
        // 125000), then the level byte 2 and the CONGESTED code 1.
        ByteBuffer expected = ByteBuffer.allocate(29).putShort((short) 498).putInt(101).putInt(7).put((byte) 3)
                .putLong(125000).putLong(250000).put((byte) 2).put((byte) 1);
        assertArrayEquals(expected.array(), written(set, 30));

        set.getNeNetworkUnitSet().setData(101, 7, TrafficDirection.OUTBOUND, null, 2000, (byte) 0, NetunitStatusTypes.CLEARED);
        // With OUTBOUND, a null inbound limit and a null group id, the group is written as 1 at
        // offset 6, the direction as 2 at offset 10 and the inbound bandwidth as 0 at offset 11.
        set.getNeNetworkUnitSet().setGroupId(null);
        ByteBuffer outbound = ByteBuffer.wrap(written(set, 30));
        assertEquals(1, outbound.getInt(6));
        assertEquals(2, outbound.get(10));
        assertEquals(0, outbound.getLong(11));
        // Writing the set command for version 29 throws.
        assertThrows(Exception.class, () -> written(set, 29));

        NeNetworkUnitDeleteCommand delete = new NeNetworkUnitDeleteCommand();
        delete.getNeNetworkUnitDelete().setNetworkUnitId(102);
        delete.getNeNetworkUnitDelete().setChannelId((short) 499);
        // A delete is just the channel id and the unit id, 6 bytes.
        assertArrayEquals(ByteBuffer.allocate(6).putShort((short) 499).putInt(102).array(), written(delete, 30));
    }

    @Test
    void negotiationRequestAndResolutionCarryTheServerTypeAndTheChosenVersion() throws Exception {
        // Both commands write four bytes; the resolution ends with the chosen version 30.
        assertArrayEquals(new byte[] {1, 0, 0, 1}, written(new NeNegotiationRequestCommand((byte) 1, (byte) 1), 0));
        assertArrayEquals(new byte[] {0, 0, 0, 30}, written(new NeNegotiationResolutionCommand((byte) 30), 0));
    }

    @Test
    void repliesAreReadFromTheWire() throws Exception {
        NeNegotiationReplyCommand reply = new NeNegotiationReplyCommand();
        // Sync flag 1, a count of 2, then two version ints: (5 << 8) | 30 = 1310 reads as version
        // 30 with attribute bitmask 5 from its second byte, and 29 as a version with bitmask 0.
        reply.readFromStream(stream(ByteBuffer.allocate(13).put((byte) 1).putInt(2).putInt((5 << 8) | 30).putInt(29)), 0);
        assertTrue(reply.isSyncRequested());
        assertEquals(5, reply.getSupportedVersionList().get((byte) 30).getFupAttributeBitmask().getValue());
        assertEquals(2, reply.getVersionListSize());

        ByteBuffer map = ByteBuffer.allocate(1034).putInt(1).putInt(0x7f000001).putShort((short) 5556);
        // After the 10-byte header of count, address and port come 1024 per-channel flag bytes;
        // setting those at offsets 13 and 1010 lists channels 3 and 1000.
        map.put(10 + 3, (byte) 1).put(10 + 1000, (byte) 1);
        NeUpdatePCNLMapCommand abcMap = new NeUpdatePCNLMapCommand();
        abcMap.readFromStream(stream(map), 30);
        assertEquals(5556, abcMap.getProvisionChannelList().get(0).getPort());
        assertEquals("[3, 1000]", abcMap.getProvisionChannelList().get(0).getAbcList().toString());

        AckReply ack = new AckReply();
        // The message id is the third int; the status fields decode as DSC_FAILURE.
        ack.readFromStream(stream(ByteBuffer.allocate(20).putInt(18).putInt(1).putInt(9).putInt(0).putInt(1)), 30);
        assertEquals(9, ack.getMessageId());
        assertEquals(DSCStatus.DSC_FAILURE, ack.getStatus());
    }

    @Test
    void aHandshakeWithNoCommonVersionIsANegotiationError() throws Exception {
        NePeer ne = new NePeer(0, 0, 29);
        // Port 0 makes the peer bind free ports, and it answers the negotiation with version 29
        // only.
        NeClient client = new NeClient("127.0.0.1", ne.controlPort(), 30, 0x7f000001, 5000, 61440);
        client.openSocket();
        NeHandshake handshake = new NeHandshake();
        NeVersionInfo version = handshake.resolveDsVersion(client);
        client.closeSocket();
        assertNull(version);
        assertTrue(handshake.isNegotiationError());
        // A failed negotiation sends no type 34 frame.
        assertEquals(0, ne.count(f -> f[1] == 34));
    }
}

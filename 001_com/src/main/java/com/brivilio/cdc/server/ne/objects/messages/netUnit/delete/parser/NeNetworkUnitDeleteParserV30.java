/*
 * Writes and reads the V30 wire form of a network unit delete. The form is a 2-byte channel id
 * followed by a 4-byte network unit id, six bytes in all. A single stateless instance is shared by
 * every caller. The write path ignores the ds version, device IP and pool factory it is given, and
 * size is not supported.
 */
package com.brivilio.cdc.server.ne.objects.messages.netUnit.delete.parser;

import com.brivilio.cdc.server.ne.objects.messages.NeCommandsObjectsPoolFactory;
import com.brivilio.cdc.server.ne.objects.messages.netUnit.delete.messages.NeNetworkUnitDelete;
import com.brivilio.cdc.utils.logging.LogUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class NeNetworkUnitDeleteParserV30 implements NeNetworkUnitDeleteParser {
    private Class<? extends NeNetworkUnitDeleteParserV30> thisClass = this.getClass ();
    /**
     * Created once at class load; it holds no per-message state, so sharing it across commands is
     * fine.
     */
    private static NeNetworkUnitDeleteParser instance = new NeNetworkUnitDeleteParserV30 (); 
    public static NeNetworkUnitDeleteParser getInstance() {
        return instance;
    }
    
    @Deprecated
    @Override
    public int size(NeNetworkUnitDelete neNetworkUnitDelete, int dsVersion) throws Exception {
        // Always fails: the error is logged and an IOException is thrown.
        LogUtils.error(thisClass, toString ()+
                "size() is unsupport for dsVersion: " + dsVersion);
        throw new IOException ();
    }
    
    @Override
    public void writeToStream(DataOutputStream stream, NeNetworkUnitDelete neNetworkUnitDelete, int dsVersion, int deviceIp, NeCommandsObjectsPoolFactory neCommandsObjectsPoolFactory) throws IOException {
        writeEnhancedDeleteCommand(stream, neNetworkUnitDelete, dsVersion, deviceIp, neCommandsObjectsPoolFactory);
    }

    private void writeEnhancedDeleteCommand(DataOutputStream stream, NeNetworkUnitDelete neNetworkUnitDelete, int dsVersion, int deviceIp, NeCommandsObjectsPoolFactory neCommandsObjectsPoolFactory) throws IOException {                
        // writeShort keeps only the low 16 bits. DataOutputStream writes big-endian, so the six
        // bytes go out channel id first.
        stream.writeShort(neNetworkUnitDelete.getChannelId());
        stream.writeInt(neNetworkUnitDelete.getNetworkUnitId());
    }

    @Override
    public void readFromStream(ByteBuffer stream, NeNetworkUnitDelete neNetworkUnitDelete, int dsVersion) throws IOException {
        // Reads use the buffer's own byte order. With fewer than six bytes left, ByteBuffer throws
        // BufferUnderflowException, which is unchecked, not IOException.
        neNetworkUnitDelete.setChannelId(stream.getShort());
        neNetworkUnitDelete.setNetworkUnitId(stream.getInt());
    }
}

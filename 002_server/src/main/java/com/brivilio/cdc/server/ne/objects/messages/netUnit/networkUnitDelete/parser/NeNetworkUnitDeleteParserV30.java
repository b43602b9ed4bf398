/*
 * Version-30 codec for network-unit delete messages, shared as one instance. writeToStream writes
 * a channel id and a unit id, and readFromStream reads them back in the same order into a
 * caller-supplied message. The parser keeps no per-message state, so one instance can serve every
 * call. The deprecated size query is not supported and always fails.
 */
package com.brivilio.cdc.server.ne.objects.messages.netUnit.networkUnitDelete.parser;

import com.brivilio.cdc.server.ne.objects.messages.NeCommandsObjectsPoolFactory;
import com.brivilio.cdc.server.ne.objects.messages.netUnit.networkUnitDelete.messages.NeNetworkUnitDelete;
import com.brivilio.nms.infra.log.LogUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class NeNetworkUnitDeleteParserV30 implements NeNetworkUnitDeleteParser {
    /**
     * Used only as the log source in the error messages.
     */
    private Class<? extends NeNetworkUnitDeleteParserV30> thisClass = this.getClass();
    /**
     * Created eagerly when the class loads; getInstance returns this same object every time.
     */
    private static NeNetworkUnitDeleteParser instance = new NeNetworkUnitDeleteParserV30();
    
    public static NeNetworkUnitDeleteParser getInstance() {
		return instance;
    
	}
    
    @Deprecated
	@Override
	public int size(NeNetworkUnitDelete neNetworkUnitDelete, int dsVersion) throws Exception {
		// Logs the parser's text and the version, then throws an IOException for every input.
		LogUtils.error(thisClass, toString() + "size() is unsupport for dsVersion: " + dsVersion);
		throw new IOException();
	}

	@Override
	public void writeToStream(DataOutputStream stream, NeNetworkUnitDelete neNetworkUnitDelete, int dsVersion, int deviceIp, NeCommandsObjectsPoolFactory neCommandsObjectsPoolFactory) throws IOException {
		// Passes all arguments on; only the stream and the message are used in the body below.
		writeEnhancedDeleteCommand(stream, neNetworkUnitDelete, dsVersion,deviceIp,neCommandsObjectsPoolFactory);
	}

	private void writeEnhancedDeleteCommand(DataOutputStream stream, NeNetworkUnitDelete neNetworkUnitDelete, int dsVersion, int deviceIp, NeCommandsObjectsPoolFactory neCommandsObjectsPoolFactory) throws IOException {
		// Wire layout is a 2-byte channel id followed by a 4-byte unit id, 6 bytes in all,
		// big-endian as DataOutputStream writes them. writeShort keeps only the low 16 bits, so a
		// channel id of 70000 goes out as 4464.
		stream.writeShort(neNetworkUnitDelete.getChannelId());
		stream.writeInt(neNetworkUnitDelete.getNetworkUnitId());
	}

	@Override
	public void readFromStream(ByteBuffer stream, NeNetworkUnitDelete neNetworkUnitDelete, int dsVersion) throws IOException {
		// Must read in the same order the writer uses, short before int. The buffer's own byte
		// order and position decide what is read, and the position moves forward by 6 bytes.
		neNetworkUnitDelete.setChannelId(stream.getShort());
		neNetworkUnitDelete.setNetworkUnitId(stream.getInt());
	}


}

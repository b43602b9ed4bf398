/*
 * Chooses the wire codec for network-unit delete messages from a data-structure version. Callers
 * get a parser from getNeNetworkUnitDeleteParser and then call writeToStream or readFromStream
 * with the same version. Only version 30 maps to a parser here.
 */
package com.brivilio.cdc.server.ne.objects.messages.netUnit.networkUnitDelete.parser;

import com.brivilio.cdc.server.ne.objects.messages.NeCommandsObjectsPoolFactory;
import com.brivilio.cdc.server.ne.objects.messages.netUnit.networkUnitDelete.messages.NeNetworkUnitDelete;
import com.brivilio.nms.infra.log.LogUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public interface NeNetworkUnitDeleteParser {
	/**
	 * Kept for the interface; the V30 implementation always throws from it.
	 */
	@Deprecated
	int size(NeNetworkUnitDelete neNetworkUnitDelete, int dsVersion) throws Exception;
	/**
	 * Serializes the message; deviceIp and the pool factory are passed through to the
	 * implementation.
	 */
	void writeToStream(DataOutputStream stream, NeNetworkUnitDelete neNetworkUnitDelete, int dsVersion, int deviceIp, NeCommandsObjectsPoolFactory neCommandsObjectsPoolFactory) throws IOException;
	/**
	 * Fills an existing message from the buffer instead of creating one.
	 */
	void readFromStream(ByteBuffer stream, NeNetworkUnitDelete neNetworkUnitDelete, int dsVersion) throws IOException;

	static NeNetworkUnitDeleteParser getNeNetworkUnitDeleteParser(int dsVersion) throws IOException {
		NeNetworkUnitDeleteParser neNetworkUnitDelete = null;
		// Any version other than 30, for example 31, is logged and then rejected with an
		// IOException that has no message, so callers must treat that exception as an unsupported
		// version.
		if (dsVersion == 30) {
			neNetworkUnitDelete = NeNetworkUnitDeleteParserV30.getInstance();	
		} else {
			LogUtils.error(NeNetworkUnitDeleteParser.class,"unsupport dsVersion: " + dsVersion);
			throw new IOException();
		}
		
		return neNetworkUnitDelete;
	}	

}

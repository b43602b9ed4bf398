/*
 * Defines how a NeNetworkUnitSet is written to and read from the wire for a given dsVersion, and
 * picks the implementation for that version through a static lookup.
 */
package com.brivilio.cdc.server.ne.objects.messages.netUnit.networkUnitUpdate.parser;

import com.brivilio.cdc.server.ne.objects.messages.NeCommandsObjectsPoolFactory;
import com.brivilio.cdc.server.ne.objects.messages.netUnit.networkUnitUpdate.messages.NeNetworkUnitSet;
import com.brivilio.nms.infra.log.LogUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public interface NeNetworkUnitSetParser {
    void writeToStream(DataOutputStream dataOutputStream, NeNetworkUnitSet neNetworkUnitSet, int dsVersion, int deviceIP, NeCommandsObjectsPoolFactory neCommandsObjectsPoolFactory) throws IOException;
    void readFromStream(ByteBuffer dataInputStream, NeNetworkUnitSet neNetworkUnitSet, int dsVersion) throws IOException;

    @Deprecated
    int size(NeNetworkUnitSet neNetworkUnitSet, int dsVersion) throws Exception;

    /**
     * Only dsVersion 30 is supported, and it returns the shared V30 instance. Any other version is
     * logged and rejected with an IOException that carries no message, so callers must handle it
     * before they have a parser.
     */
    static NeNetworkUnitSetParser getNeNetworkUnitSetParser(int dsVersion) throws IOException{
        NeNetworkUnitSetParser neNetworkUnitSetParser = null;
        if(dsVersion == 30) neNetworkUnitSetParser = NeNetworkUnitSetParserV30.getInstance();
        else {
            LogUtils.error(NeNetworkUnitSetParser.class, "unsupport dsVersion: " + dsVersion);
            throw new IOException();
        }
        return neNetworkUnitSetParser;
    }
}

/*
 * Defines how a network-unit update payload is written, read and sized for a data-source version,
 * and selects the implementation. The static lookup returns the shared V30 parser only when
 * dsVersion equals FupDsVersions.VER_30. Any other version is logged and fails with an
 * IOException, so each caller of the lookup must handle that failure.
 */
package com.brivilio.cdc.server.ne.objects.messages.netUnit.update.parser;

import com.brivilio.cdc.server.ne.objects.messages.NeCommandsObjectsPoolFactory;
import com.brivilio.cdc.server.ne.objects.messages.netUnit.update.messages.NeNetworkUnitSet;
import com.brivilio.cdc.utils.logging.LogUtils;
import com.brivilio.cdc.server.ne.enums.FupDsVersions;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public interface NeNetworkUnitSetParser {
    void writeToStream(DataOutputStream dos, NeNetworkUnitSet neNetworkUnitSet, int dsVersion, int deviceIp, NeCommandsObjectsPoolFactory neCommandsObjectsPoolFactory) throws IOException;
    void readFromStream(ByteBuffer bb, NeNetworkUnitSet neNetworkUnitSet, int dsVersion) throws IOException;
    @Deprecated
    int size(NeNetworkUnitSet neNetworkUnitSet, int dsVersion) throws Exception;

    static NeNetworkUnitSetParser getNeNetworkUnitSetParser(int dsVersion) throws IOException {
        NeNetworkUnitSetParser neNetworkUnitSetParser = null;

        if(dsVersion == FupDsVersions.VER_30){
            neNetworkUnitSetParser = NeNetworkUnitSetParserV30.getInstance();
        }
        else{
            LogUtils.error(NeNetworkUnitSetParser.class, "unsupport dsVersion: "+dsVersion);
            // The exception carries no message; the unsupported version appears only in the log
            // line above.
            throw new IOException();
        }
        return neNetworkUnitSetParser;
    }
}

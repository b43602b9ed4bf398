/*
 * Picks the wire-format parser for a NeNetworkUnitDelete by ds version. Callers get a shared
 * instance from getNeNetworkUnitDeleteParser and then call write, read or size on it. Only VER_30
 * is mapped.
 */
package com.brivilio.cdc.server.ne.objects.messages.netUnit.delete.parser;

import com.brivilio.cdc.server.ne.objects.messages.NeCommandsObjectsPoolFactory;
import com.brivilio.cdc.server.ne.objects.messages.netUnit.delete.messages.NeNetworkUnitDelete;
import com.brivilio.cdc.utils.logging.LogUtils;
import com.brivilio.cdc.server.ne.enums.FupDsVersions;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * interface of parser for NeNetworkUnitDelete.
 *
 */
public interface NeNetworkUnitDeleteParser
{
    
    void writeToStream(DataOutputStream stream, NeNetworkUnitDelete neNetworkUnitDelete, int dsVersion, int neIP, NeCommandsObjectsPoolFactory neCommandsObjectsPoolFactory) throws IOException;
    
    void readFromStream(ByteBuffer stream, NeNetworkUnitDelete neNetworkUnitDelete, int dsVersion) throws IOException;
    
    /**
     * @param dsVersion 
     * @return message length.
     * @throws Exception
     */
    @Deprecated
    int size(NeNetworkUnitDelete neNetworkUnitDelete, int dsVersion) throws Exception;
    
    public static NeNetworkUnitDeleteParser getNeNetworkUnitDeleteParser (int dsVersion) throws IOException {
        NeNetworkUnitDeleteParser neNetworkUnitDelete = null;
        // Any ds version other than VER_30 lands in default.
        switch (dsVersion) {
            case FupDsVersions.VER_30:
                neNetworkUnitDelete = NeNetworkUnitDeleteParserV30.getInstance();
                break;
            default:
                LogUtils.error(NeNetworkUnitDeleteParser.class, "unsupport dsVersion: " + dsVersion);
                // The exception carries no message, so only the log line above records which
                // version was refused.
                throw new IOException ();
        }
        return neNetworkUnitDelete;
    }

}

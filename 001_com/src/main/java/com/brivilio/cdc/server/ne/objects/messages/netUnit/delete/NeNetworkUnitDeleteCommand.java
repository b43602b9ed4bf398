/*
 * Sends a delete request for one network unit. The command wraps a NeNetworkUnitDelete data object
 * and hands size, read and write to the parser that matches the ds version. A pool factory set
 * through setData is held only so it can be passed on to the parser when writing. clean and the
 * pool hooks act on both the command and its data object.
 */
package com.brivilio.cdc.server.ne.objects.messages.netUnit.delete;

import com.brivilio.cdc.server.ne.objects.messages.NeCommandsObjectsPoolFactory;
import com.brivilio.cdc.server.ne.objects.messages.netUnit.delete.messages.NeNetworkUnitDelete;
import com.brivilio.cdc.server.ne.objects.messages.netUnit.delete.parser.NeNetworkUnitDeleteParser;
import com.brivilio.cdc.server.ne.objects.transport.NeHostCommandBase;
import com.brivilio.cdc.server.communication.messages.enums.DataSourceMessageType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class NeNetworkUnitDeleteCommand extends NeHostCommandBase<NeNetworkUnitDeleteCommand> {
    /**
     * Null until setData is called, and reset to null by clean.
     */
    private NeCommandsObjectsPoolFactory neCommandsObjectsPoolFactory;

    public NeNetworkUnitDeleteCommand() {
        super(DataSourceMessageType.DSC_M_NET_UNIT_DELETE, new NeNetworkUnitDelete());
    }

    public NeNetworkUnitDelete getNeNetworkUnitDelete() {
        // The constructor installs a NeNetworkUnitDelete, so this cast holds unless the base
        // class's data is replaced.
        return (NeNetworkUnitDelete) super.getNeCommandData();
    }
    
    /**
     * set the objects pool factory passed to the parser when writing.
     * @param neCommandsObjectsPoolFactory 
     */
    public void setData(NeCommandsObjectsPoolFactory neCommandsObjectsPoolFactory) {
        this.neCommandsObjectsPoolFactory = neCommandsObjectsPoolFactory;
    }

    @Override
    public void clean() {
        super.clean();
        // Resets the wrapped data as well, so its network unit id goes back to 0.
        getNeNetworkUnitDelete().clean();
        neCommandsObjectsPoolFactory = null;
    }

    @Override
    public void returnPrivateObjToPool() {
        getNeNetworkUnitDelete().returnObjToPool();
    }

    @Override
    public void setPrivatesReferenceCount(int _referenceCount) {
        getNeNetworkUnitDelete().setReferenceCount(_referenceCount);
    }

    @Override
    @Deprecated
    public int size(int dsVersion) throws Exception {
        // The parser lookup throws IOException for any version but VER_30, and the V30 parser's
        // size also throws IOException.
        return NeNetworkUnitDeleteParser.getNeNetworkUnitDeleteParser(dsVersion).size(getNeNetworkUnitDelete(), dsVersion);
    }

    @Override
    public void readFromStream(ByteBuffer stream, int dsVersion) throws IOException {
        // Reads the fields straight into the wrapped data object at the buffer's current position.
        NeNetworkUnitDeleteParser.getNeNetworkUnitDeleteParser(dsVersion).readFromStream(stream, getNeNetworkUnitDelete(), dsVersion);
    }

    @Override
    public void writeToStream(DataOutputStream stream, int dsVersion, int deviceIp) throws IOException {
        // The factory may still be null here if setData was never called; the V30 parser does not
        // use it.
        NeNetworkUnitDeleteParser.getNeNetworkUnitDeleteParser(dsVersion).writeToStream(stream, getNeNetworkUnitDelete(), dsVersion, deviceIp, neCommandsObjectsPoolFactory);
    }

    @Override
    public void readFromStream(DataInputStream dataInputStream, int dsVersion) throws IOException {
    }
}

/*
 * Wraps a network-unit update payload as a host command of type DSC_M_NET_UNIT_SET and hands its
 * serialization to a parser chosen by data-source version. Every size, read and write call looks
 * up the parser for the given dsVersion, and that lookup throws IOException for any version other
 * than VER_30. The pool factory stored by setData is passed only to the write path, and clean
 * clears it along with the payload. Reading from a DataInputStream does nothing; only the
 * ByteBuffer overload fills the payload.
 */
package com.brivilio.cdc.server.ne.objects.messages.netUnit.update;

import com.brivilio.cdc.server.ne.objects.messages.NeCommandsObjectsPoolFactory;
import com.brivilio.cdc.server.ne.objects.messages.netUnit.update.messages.NeNetworkUnitSet;
import com.brivilio.cdc.server.ne.objects.messages.netUnit.update.parser.NeNetworkUnitSetParser;
import com.brivilio.cdc.server.ne.objects.transport.NeHostCommandBase;
import com.brivilio.cdc.server.communication.messages.enums.DataSourceMessageType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class NeNetworkUnitSetCommand extends NeHostCommandBase<NeNetworkUnitSetCommand> {

    private NeCommandsObjectsPoolFactory neCommandsObjectsPoolFactory;

    public NeNetworkUnitSetCommand() {
        super(DataSourceMessageType.DSC_M_NET_UNIT_SET, new NeNetworkUnitSet());
    }

    public NeNetworkUnitSet getNeNetworkUnitSet() {
        // The constructor hands a NeNetworkUnitSet to the base class, and this cast expects that
        // object back.
        return (NeNetworkUnitSet) super.getNeCommandData();
    }

    public void setData(NeCommandsObjectsPoolFactory neCommandsObjectsPoolFactory){
        this.neCommandsObjectsPoolFactory = neCommandsObjectsPoolFactory;
    }

    public void clean(){
        super.clean();
        // Resets the payload as well as the base command state, so a pooled command starts from
        // defaults.
        getNeNetworkUnitSet().clean();
        this.neCommandsObjectsPoolFactory = null;
    }

    public void returnPrivateObjToPool() {
        this.getNeNetworkUnitSet().returnObjToPool();
    }

    public void setPrivatesReferenceCount(int referenceCount){
        this.getNeNetworkUnitSet().setReferenceCount(referenceCount);
    }

    @Deprecated
    public int size(int dsVersion) throws Exception {
        return NeNetworkUnitSetParser.getNeNetworkUnitSetParser(dsVersion).size(getNeNetworkUnitSet(), dsVersion);
    }

    public void readFromStream(DataInputStream dis, int dsVersion) throws IOException{
    }

    public void readFromStream(ByteBuffer bb, int dsVersion) throws IOException {
        NeNetworkUnitSetParser.getNeNetworkUnitSetParser(dsVersion).readFromStream(bb, getNeNetworkUnitSet(), dsVersion);
    }

    public void writeToStream(DataOutputStream dos, int dsVersion, int deviceIp) throws IOException{
        // The factory given to setData is passed through; after clean it is null until setData is
        // called again.
        NeNetworkUnitSetParser.getNeNetworkUnitSetParser(dsVersion).writeToStream(dos, getNeNetworkUnitSet(), dsVersion, deviceIp, neCommandsObjectsPoolFactory);
    }
    
}

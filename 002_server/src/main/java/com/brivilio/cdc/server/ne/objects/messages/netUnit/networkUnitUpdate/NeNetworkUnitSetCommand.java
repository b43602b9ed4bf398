/*
 * Host command that carries a network-unit set payload and hands serialization to the
 * version-selected NeNetworkUnitSetParser. The constructor creates the payload once and gives it
 * to the base class, and getNeNetworkUnitSet casts it back for every operation. setData stores the
 * pool factory, and writeToStream later passes it to the parser. clean, reference counting and
 * pool return are all forwarded to the payload. Of the two readFromStream overloads, only the
 * ByteBuffer one decodes anything.
 */
package com.brivilio.cdc.server.ne.objects.messages.netUnit.networkUnitUpdate;

import com.brivilio.cdc.server.ne.objects.messages.NeCommandsObjectsPoolFactory;
import com.brivilio.cdc.server.ne.objects.messages.netUnit.networkUnitUpdate.messages.NeNetworkUnitSet;
import com.brivilio.cdc.server.ne.objects.messages.netUnit.networkUnitUpdate.parser.NeNetworkUnitSetParser;
import com.brivilio.cdc.server.ne.objects.transport.NeHostCommandBase;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class NeNetworkUnitSetCommand extends NeHostCommandBase<NeNetworkUnitSetCommand>{
	/**
	 * Set by setData and cleared in clean; writeToStream passes whatever is stored, including null
	 * if setData was not called after a clean.
	 */
	private NeCommandsObjectsPoolFactory neCommandsObjectsPoolFactory;
	
	public NeNetworkUnitSetCommand() {
		super(40, new NeNetworkUnitSet());
	}
	
    public NeNetworkUnitSet getNeNetworkUnitSet() {
		// The cast holds because the constructor supplies a NeNetworkUnitSet as the command data.
		return (NeNetworkUnitSet)super.getNeCommandData();
	}

	public void setData(NeCommandsObjectsPoolFactory neCommandsObjectsPoolFactory) {
		this.neCommandsObjectsPoolFactory = neCommandsObjectsPoolFactory;
	}
	
	@Override
    public void clean() {
		super.clean();
		// Runs after the base reset so the payload is also cleared, then the factory reference is
		// dropped.
		getNeNetworkUnitSet().clean();
		this.neCommandsObjectsPoolFactory = null;
	}

	@Override
	public void returnPrivateObjToPool() {
		getNeNetworkUnitSet().returnObjToPool();
	}

	@Override
	public void setPrivatesReferenceCount(int referenceCount) {
		getNeNetworkUnitSet().setReferenceCount(referenceCount);
	}

	@Deprecated
    @Override
    public int size(int dsVersion) throws Exception  {
    	// The parser is looked up again for dsVersion on each call, just as in the read and write
    	// methods.
    	return NeNetworkUnitSetParser.getNeNetworkUnitSetParser(dsVersion).size(getNeNetworkUnitSet(), dsVersion);
    }
    
    @Override
	public void readFromStream(ByteBuffer stream, int dsVersion) throws IOException {
		NeNetworkUnitSetParser.getNeNetworkUnitSetParser(dsVersion).readFromStream(stream, getNeNetworkUnitSet(), dsVersion);
	}

    @Override
	public void writeToStream(DataOutputStream stream, int dsVersion, int deviceIp) throws IOException {
		NeNetworkUnitSetParser.getNeNetworkUnitSetParser(dsVersion).writeToStream(stream, getNeNetworkUnitSet(), dsVersion, deviceIp, neCommandsObjectsPoolFactory);
	}

    @Override
	public void readFromStream(DataInputStream stream, int dsVersion) throws IOException {
	}


}

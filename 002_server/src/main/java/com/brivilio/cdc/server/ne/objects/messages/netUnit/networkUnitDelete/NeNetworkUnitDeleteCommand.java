/*
 * Wraps a NeNetworkUnitDelete data object in a pooled host command. Reading, writing and sizing
 * are handed to the parser selected for the given dsVersion. setData supplies the object pool
 * factory that the write path passes to the parser, and clean resets both the data object and that
 * factory so the command can be reused.
 */
package com.brivilio.cdc.server.ne.objects.messages.netUnit.networkUnitDelete;

import com.brivilio.cdc.server.ne.objects.messages.NeCommandsObjectsPoolFactory;
import com.brivilio.cdc.server.ne.objects.messages.netUnit.networkUnitDelete.messages.NeNetworkUnitDelete;
import com.brivilio.cdc.server.ne.objects.messages.netUnit.networkUnitDelete.parser.NeNetworkUnitDeleteParser;
import com.brivilio.cdc.server.ne.objects.transport.NeHostCommandBase;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class NeNetworkUnitDeleteCommand extends NeHostCommandBase<NeNetworkUnitDeleteCommand> {

	/**
	 * Null until setData is called and again after clean, so setData must be called before
	 * writeToStream.
	 */
	private NeCommandsObjectsPoolFactory neCommandsObjectsPoolFactory;

	public NeNetworkUnitDeleteCommand() {
		super(41, new NeNetworkUnitDelete());
	}

	public NeNetworkUnitDelete getNeNetworkUnitDelete() {
		return (NeNetworkUnitDelete) super.getNeCommandData();
	}

	public void setData(NeCommandsObjectsPoolFactory neCommandsObjectsPoolFactory) {
		this.neCommandsObjectsPoolFactory = neCommandsObjectsPoolFactory;
	}

	@Override
	public void clean() {
		super.clean();
		getNeNetworkUnitDelete().clean();
		// Dropping the factory keeps a recycled command from writing with the factory from its
		// previous use.
		neCommandsObjectsPoolFactory = null;
	}

	@Override
	public void returnPrivateObjToPool() {
		// Pool handling is delegated to the wrapped data object, which is the only private object
		// this command holds.
		getNeNetworkUnitDelete().returnObjToPool();
	}

	@Override
	public void setPrivatesReferenceCount(int refCount) {
		getNeNetworkUnitDelete().setReferenceCount(refCount);
	}

	@Deprecated
	@Override
	public int size(int dsVersion) throws Exception {
		// The parser is looked up again on each call, so one command can be sized for different
		// dsVersions.
		return NeNetworkUnitDeleteParser.getNeNetworkUnitDeleteParser(dsVersion)
				.size(getNeNetworkUnitDelete(), dsVersion);
	}

	@Override
	public void readFromStream(ByteBuffer stream, int dsVersion) throws IOException {
		NeNetworkUnitDeleteParser.getNeNetworkUnitDeleteParser(dsVersion)
				.readFromStream(stream, getNeNetworkUnitDelete(), dsVersion);
	}

	@Override
	public void writeToStream(DataOutputStream stream, int dsVersion, int deviceIP)
			throws IOException {
		NeNetworkUnitDeleteParser.getNeNetworkUnitDeleteParser(dsVersion)
				.writeToStream(stream, getNeNetworkUnitDelete(), dsVersion, deviceIP,
						neCommandsObjectsPoolFactory);
	}

	@Override
	public void readFromStream(DataInputStream stream, int dsVersion) throws IOException {
	}
}

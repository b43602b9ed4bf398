/*
 * A payload-free sync command with id 37: size is 0, stream reads and writes do nothing, and both
 * string forms are empty. Its only behaviour is getNextCommand, which forwards to the synchronizer
 * given at construction.
 */
package com.brivilio.cdc.server.ne.synchronizer.objects;

import com.brivilio.cdc.server.ne.objects.transport.NeCommand;
import com.brivilio.cdc.server.ne.synchronizer.NeSynchronizerBaseV2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class NeAbcSync extends NeSyncCommandBase{

	private NeSynchronizerBaseV2 neSynchronizerBaseV2;
	
	public NeAbcSync(NeSynchronizerBaseV2 neSynchronizerBaseV2){
		// The argument is dereferenced for getSyncPid before being stored, so a null synchronizer
		// fails here rather than on the first getNextCommand.
		super(37, neSynchronizerBaseV2, neSynchronizerBaseV2.getSyncPid());
		setNeSynchronizerBaseV2(neSynchronizerBaseV2);
	}

	public NeSynchronizerBaseV2 getNeSynchronizerBaseV2() {
		return neSynchronizerBaseV2;
	}

	public void setNeSynchronizerBaseV2(NeSynchronizerBaseV2 neSynchronizerBaseV2) {
		this.neSynchronizerBaseV2 = neSynchronizerBaseV2;
	}

	@Override
	public int size(int dsVersion) {
		return 0;
	}

	@Override
	public void writeToStream(DataOutputStream dataOutStream, int dsVer, int deviceIp) throws IOException {
	}
	
	@Override
	public void readFromStream(DataInputStream dataInStream, int dsVer) throws IOException { }

	public NeCommand<?> getNextCommand(int deviceIp) {
		// Uses whichever synchronizer the setter last stored, which may differ from the one whose
		// pid was passed to the base.
		return neSynchronizerBaseV2.getNextCommand(deviceIp);
	}
	
	@Override
	public String toString(){ return ""; }

	@Override
	public String toDebugString(){ return ""; }

	@Override
	public void clean() { }

	@Override
	public void returnPrivateObjToPool() { }

	@Override
	public void setPrivatesReferenceCount(int referenceCount) { }

}

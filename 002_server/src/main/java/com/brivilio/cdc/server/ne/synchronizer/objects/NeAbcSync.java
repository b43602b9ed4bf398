/*
 * Command of type 37 that carries no payload: size is 0, reading and writing do nothing, and both
 * string forms are empty. It holds the NeSynchronizerBaseV2 that created it, which is also passed
 * as the command source. It takes that synchronizer's pid at construction. getNextCommand forwards
 * to the synchronizer to obtain the next command for the given neIp.
 */
package com.brivilio.cdc.server.ne.synchronizer.objects;

import com.brivilio.cdc.server.ne.objects.transport.NeCommand;
import com.brivilio.cdc.server.ne.synchronizer.NeSynchronizerBaseV2;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class NeAbcSync extends NeSyncCommandBase {
	
	private NeSynchronizerBaseV2 neSynchronizerBaseV2;
	
	public NeAbcSync(NeSynchronizerBaseV2 neSynchronizerBaseV2) {
		// The pid is copied once here; later changes to the synchronizer's pid do not reach this
		// command.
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
	public void clean() { }

	@Override
	public void returnPrivateObjToPool() { }

	@Override
	public void setPrivatesReferenceCount(int initialReferences) { }

	@Override
	public int size(int dsVersion) { 
		return 0;
	}

	@Override
	public void writeToStream(DataOutputStream stream, int dsVersion, int deviceIP) throws IOException { }

	@Override
	public void readFromStream(DataInputStream stream, int dsVersion) throws IOException { }

	public NeCommand getNextCommand(int neIp) {
		return neSynchronizerBaseV2.getNextCommand(neIp);
	}

	@Override
	public String toString() {
		return "";
	}

	@Override
	public String toDebugString() {
		return "";
	}

}

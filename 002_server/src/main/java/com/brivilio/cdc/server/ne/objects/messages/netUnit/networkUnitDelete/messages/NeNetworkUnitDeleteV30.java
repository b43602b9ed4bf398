/*
 * Payload for deleting one network unit by its id, with the id as its only data. It reuses the
 * common host data from NeCommandHostData and keeps no private pooled objects of its own. Pooling
 * code resets it through clean.
 */
package com.brivilio.cdc.server.ne.objects.messages.netUnit.networkUnitDelete.messages;

import com.brivilio.cdc.server.ne.objects.messages.NeCommandHostData;
import com.brivilio.cdc.server.utils.Util;

public abstract class NeNetworkUnitDeleteV30<T> extends NeCommandHostData<T> {
	
    @Override
	public void clean() {
    	super.clean();
    	// Resets the id to 0 after the base reset, so a reused object never carries the previous
    	// unit id.
    	setNetworkUnitId(0);
	}
    
    public void setData(int networkUnitId) {
    	// The only input is the unit id, which goes straight to the common host data.
    	super.setCommonHostData(networkUnitId);
	}

	@Override
	public void setPrivatesReferenceCount(int referenceCount) {
	}

	@Override
	public void returnPrivateObjToPool() {
	}

	@Override
	public String toString() {
		StringBuilder strBuilder = new StringBuilder();
        // The id is passed through Util.intToLong before it is appended after the base text.
        strBuilder.append(super.toString()).append("<networkUnitId: ").append(Util.intToLong(getNetworkUnitId())).append(">");
        return strBuilder.toString();
	}

	@Override
    public String toDebugString() {
		StringBuilder strBuilder = new StringBuilder();
        // Builds the same text as toString.
        strBuilder.append(super.toString()).append("<networkUnitId: ").append(Util.intToLong(getNetworkUnitId())).append(">");
        return strBuilder.toString();
    }

}

/*
 * Base for commands that carry a NeCommandHostData object, adding a ByteBuffer-based read next to
 * the stream methods from NeCommand. The send decision, the channel id and the string output are
 * all taken from that data object.
 */
package com.brivilio.cdc.server.ne.objects.transport;

import com.brivilio.cdc.server.ne.objects.messages.NeCommandHostData;

import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class NeHostCommandBase<T> extends NeCommand<T>{
    /**
     * Null after the one-argument constructor until setNeCommandData is called, and
     * isCommandNeedToBeSend, getChannelId, toString and toDebugString all dereference it.
     */
    private NeCommandHostData<?> neCommandHostData;
    public abstract void readFromStream(ByteBuffer stream, int dsVersion) throws IOException;
    public NeHostCommandBase(int commandType) {
        super(commandType);
    }
    public NeHostCommandBase(int commandType, NeCommandHostData<?> neCommandHostData) {
        super(commandType);
        this.neCommandHostData = neCommandHostData;
    }
    @Override
    public boolean isCommandNeedToBeSend(int dsVersion, int deviceIP){
        // A command is skipped when its data reports it invalid for the given dsVersion; deviceIP
        // plays no part.
        return !neCommandHostData.isInvalidForFupVersion(dsVersion);
    }
    public NeCommandHostData<?> getNeCommandData(){
        return neCommandHostData;
    }
    protected void setNeCommandData(NeCommandHostData<?> neCommandHostData){
        this.neCommandHostData = neCommandHostData;
    }
    public short getChannelId(){
        return neCommandHostData.getChannelId();
    }
    @Override
    public String toString() {
        return super.toString() + neCommandHostData.toString();
    }
    @Override
    public String toDebugString(){
        return super.toDebugString() + neCommandHostData.toDebugString();
    }
}

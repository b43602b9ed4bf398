package com.brivilio.cdc.server.ne.objects.transport;

import com.brivilio.cdc.server.communication.messages.enums.DataSourceMessageType;
import com.brivilio.cdc.server.utils.objectPool.PoolObjectInterface;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

//Command message
public abstract class NeCommand<T> extends PoolObjectInterface<T>{

    private int commandType ;
    private boolean resendAllowed = true;

    //Constructor
    public NeCommand(int commandType){
        super();
        this.commandType = commandType;
    }
    /**
     * maxErrorEventsPerTime is accepted but not stored.
     */
    public NeCommand(int commandType, int maxErrorEventsPerTime){
        super();
        this.commandType = commandType;
    }

    //Commands can be used to describe event (messages) or sent to NE
    public int getCommandType() {
        return commandType;
    }

    /**
     * Protected so a subclass such as the header can keep the type in step with its own copy.
     */
    protected void setCommandType(int commandType) {
        this.commandType = commandType;
    }

    public void setResendAllowed(boolean resendAllowed) {
        this.resendAllowed = resendAllowed;
    }

    public boolean isResendAllowed() {
        return resendAllowed;
    }

    //Return NE size
    public abstract int size(int dsVersion) throws Exception;
    //Write to stream as binary
    public abstract void writeToStream(DataOutputStream dataOutputStream, int dsVersion, int deviceIP) throws IOException;
    //Read from binary stream
    public abstract void readFromStream(DataInputStream dataInputStream,int dsVersion) throws IOException;
    //Check the degenerated command
    public boolean isCommandNeedToBeSend(int dsVersion, int deviceIP){
        return true;
    }
    //Print command data as strings
    @Override
    public String toString() {
        return "<commandType: " + commandType + ">";
    }
    //Print debug data as strings
    public String toDebugString(){return "<commandType: " + DataSourceMessageType.toString(commandType) + ">";}


    //Reset the command state for reuse from the pool
    @Override
    public void clean(){
        resendAllowed = true;
    }
}

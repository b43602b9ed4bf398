/*
 * Reads and writes a command acknowledgement as five big-endian ints: acknowledged command type,
 * source IP, message id, length and status. readFromStream first resets all fields, then fills
 * them from the stream. When reading fails, it records a timeout status before rethrowing, so a
 * caller that catches the exception can still inspect getStatus. compState can be set through
 * constructors and setters but is neither read nor written on the stream. Instances are built for
 * pooling, hence the no-argument constructor and the empty pool hooks.
 */
package com.brivilio.cdc.server.ne.objects.messages;

import com.brivilio.cdc.server.communication.messages.enums.DSCStatus;
import com.brivilio.cdc.server.communication.messages.enums.DataSourceMessageType;
import com.brivilio.cdc.server.ne.objects.transport.NeCommand;
import com.brivilio.cdc.utils.Util;
import com.brivilio.cdc.utils.logging.LogUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * Basic realization of command Ack.
 */
public class AckReply extends NeCommand<AckReply>
{
    /**
     * Runtime class, cached once and passed as the logging source for most warnings.
     */
    private Class<? extends AckReply> thisClass = this.getClass();
    
    /**
     * Must match the bytes written by writeToStream: five ints of four bytes each, 5 × 4 = 20.
     */
    private static final int MESSAGE_HEADER_SIZE = 20;    //AckReply message header: five int fields
    
    int commandAckType;
    int srcIp;
    int messageId;
    int length;
    /**
     * Defaults to failure, so an ack whose status was never read or set reports DSC_FAILURE.
     */
    int status = DSCStatus.DSC_FAILURE.toInt();
    int compState;

    /*
     * pool classes must have a constructor that receives no arguments.
     */
    public AckReply()
    {
        // commandAckType stays 0 here; only the base command type is set.
        super(DataSourceMessageType.DSC_M_ACK_FUP);
    }
    
    public AckReply(int commandType)
    {
        super(commandType);
        this.commandAckType = commandType;
    }

    public AckReply(int commandType, int srcIp, int messageId, int length, DSCStatus status)
    {
        super(commandType);
        this.commandAckType = commandType;
        this.srcIp = srcIp;
        this.messageId = messageId;
        this.length = length;
        this.status = status.toInt();
    }

    public AckReply(int commandType, int srcIp, int messageId, int length, DSCStatus status, int compState)
    {
        super(commandType);
        this.commandAckType = commandType;
        this.srcIp = srcIp;
        this.messageId = messageId;
        this.length = length;
        this.status = status.toInt();
        this.compState = compState;
    }

    /**
     * Copy constructor
     * 
     * @param ackReply AckReply to copy. If null, only the default command type is set
     */
    public AckReply(AckReply ackReply)
    {
        // The null test sits inside the super call because that call must come first; with a null
        // argument the base type falls back to DSC_M_ACK_FUP.
        super(ackReply != null ? ackReply.getCommandType() : DataSourceMessageType.DSC_M_ACK_FUP);
        if (ackReply == null)
        {
            return;
        }
        this.commandAckType = ackReply.getCommandAckType();
        this.srcIp = ackReply.getSrcIp();
        this.messageId = ackReply.getMessageId();
        this.length = ackReply.getLength();
        // Goes through getStatus, so the copy holds the converted form of the source's raw status.
        this.status = ackReply.getStatus().toInt();
        this.compState = ackReply.getCompState();
    }
    
    @Override
    public void readFromStream(DataInputStream input, int dsVersion)
       throws IOException
    {
        // A null stream is treated as a closed socket: a warning is logged and an IOException with
        // no message is thrown before any field is touched.
        if (input == null)
        {
            LogUtils.warn(getClass(), "fail to read ACK msg. socket buffer is closed)");
            throw new IOException();
        }
        try {
            // Resetting first means a read that fails part-way leaves no values from the previous
            // message; fields read before the failure keep their new values.
            clear();
            readAck(input);
            
        } catch (EOFException e)
        {
            // EOFException and SocketTimeoutException are subclasses of IOException, so they must
            // be caught before the general IOException handler. Every branch records DSC_TIME_OUT
            // and rethrows the same exception.
            this.status = DSCStatus.DSC_TIME_OUT.toInt();
            LogUtils.warn(getClass(), "fail to read ACK msg. Socket Timeout (EOF)");
            throw e;
        }catch (SocketTimeoutException e)
        {
            this.status = DSCStatus.DSC_TIME_OUT.toInt();
            LogUtils.warn(this.thisClass, "fail to read ACK msg: Socket Timeout");
            throw e;
        } 
        catch (SocketException e)
        {
            this.status = DSCStatus.DSC_TIME_OUT.toInt();
            LogUtils.warn(this.thisClass, "fail to read ACK msg: " + e.getMessage());
            throw e;
        } 
        catch (IOException e)
        {
            this.status = DSCStatus.DSC_TIME_OUT.toInt();
            LogUtils.warn(this.thisClass, "fail to read ACK msg", e);
            throw e;
        }
    }

    private void clear()
    {
        super.clean();
        this.commandAckType = 0;
        this.srcIp = 0;
        this.messageId = 0;
        this.length = 0;
        this.status = DSCStatus.DSC_FAILURE.toInt();
        this.compState = 0;
    }
    
    private void readAck(DataInputStream input)
        throws IOException
    {
        int readStatus = 0;
        
        this.commandAckType = input.readInt();
        this.srcIp   = input.readInt();
        this.messageId   = input.readInt();
        this.length   = input.readInt();
        readStatus = input.readInt();
        try
        {
            // Round-trips through DSCStatus, and any exception from the conversion leaves
            // DSC_FAILURE. While the warning is built, status still holds DSC_FAILURE from
            // clear(), so the toString call inside it can convert it.
            this.status = DSCStatus.convert(readStatus).toInt();
        } catch (Exception e)
        {
            LogUtils.warn(this.thisClass, this.toString() + ",fail to read status: " + readStatus);
            this.status = DSCStatus.DSC_FAILURE.toInt();
        }
    }

    @Override
    public void writeToStream(DataOutputStream output, int dsVersion, int deviceIP)
       throws IOException
    {
        // Field order matches readAck; compState is not written.
        output.writeInt(this.commandAckType);
        output.writeInt(this.srcIp);
        output.writeInt(this.messageId);
        output.writeInt(this.length);
        output.writeInt(this.status);
    }
    
    public DSCStatus getStatus()
    {
        // The raw int may hold any value given to setStatus(int). It is converted on every call.
        return DSCStatus.convert(this.status);
    }
    
    public int getMessageId()
    {
        return this.messageId;
    }
    
    @Override
    public String toString()
    {
        // messageId is printed in decimal with hex after it, so 255 shows as 255(ff).
        return new StringBuffer()
        .append("<MsgType: ").append(DataSourceMessageType.toString(this.getCommandAckType())).append(">")
        .append("<messageId: ").append(this.messageId + "(" + Integer.toHexString(this.messageId)).append(")>")
        .append("<Status: ").append(this.getStatus().toString()).append(">")
        .toString();
    }
    
    @Override
    public String toDebugString()
    {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer
        .append("<MsgType: ").append(DataSourceMessageType.toString(this.getCommandAckType())).append(">")
        .append("<srcIp: ").append(Util.intToIp(this.srcIp)).append(">")
        .append("<messageId: ").append(this.messageId + "(" + Integer.toHexString(this.messageId)).append(")>")
        .append("<length: ").append(this.length).append(">");
        // The raw status number is always printed. Its name is added only when conversion does not
        // throw ArrayIndexOutOfBoundsException, so an unknown code shows as just the number.
        stringBuffer.append("<Status: ").append(this.status);
        try
        {
            stringBuffer.append(" (" + DSCStatus.convert(this.status).toString()).append(")");
        } catch (ArrayIndexOutOfBoundsException e)
        {
         // unknown status value, only the raw number is shown
        }
        stringBuffer.append(">");
        return stringBuffer
        .toString();
    }
    
    @Override
    public int size(int dsVersion)
    {
        // Fixed at 20 bytes for every dsVersion.
        return MESSAGE_HEADER_SIZE;
    }
    
    public int getCommandAckType()
    {
        return this.commandAckType;
    }
    
    public void setCommandAckType(int commandAckType)
    {
        this.commandAckType = commandAckType;
    }
    
    public int getSrcIp()
    {
        return this.srcIp;
    }
    
    public void setSrcIp(int srcIp)
    {
        this.srcIp = srcIp;
    }
    
    public int getLength()
    {
        return this.length;
    }
    
    public void setLength(int length)
    {
        this.length = length;
    }
   
    public int getCompState()
    {
        return this.compState;
    }

    public void setCompState(int compState)
    {
        this.compState = compState;
    }

    public void setMessageId(int messageId)
    {
        this.messageId = messageId;
    }
        
    public void setStatus(DSCStatus status)
    {
        this.status = status.toInt();
    }
    
    public void setStatus(int status)
    {
        this.status = status;
    }
    
    @Override
    public void clean()
    {
       // Resets only the base-class state; the ack's own fields are reset by clear() at the start
       // of each readFromStream.
       super.clean();
    }

    /**
     * AckReply holds only primitive fields and a Class reference, so it has no pooled sub-objects
     * to return or count.
     */
    @Override
    public void returnPrivateObjToPool()
    {
        
    }

    @Override
    public void setPrivatesReferenceCount(int referenceCount)
    {
        
    }
    
}

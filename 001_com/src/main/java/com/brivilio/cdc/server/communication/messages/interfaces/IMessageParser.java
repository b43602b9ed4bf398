/*
 * Writes IMessage objects to binary data streams and reads them back, passing on any IOException
 * raised by the underlying stream.
 */
package com.brivilio.cdc.server.communication.messages.interfaces;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface IMessageParser {
	public void writeToStream(IMessage message, DataOutputStream outStream) throws IOException;
	public IMessage readFromStream(DataInputStream inputStream) throws IOException;
}

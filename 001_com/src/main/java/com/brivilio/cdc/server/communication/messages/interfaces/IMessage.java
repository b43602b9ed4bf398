/*
 * Contract for a message that reports a numeric type, a length, and plain and debug text forms.
 */
package com.brivilio.cdc.server.communication.messages.interfaces;

public interface IMessage {
	public int getMsgType();
	
	public String toString();
	public String toDebugString();
	
	public int getLength();
}

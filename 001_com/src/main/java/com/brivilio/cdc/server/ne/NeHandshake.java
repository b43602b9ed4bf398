/*
 * Runs the DS-version negotiation with an NE over a NeClient. It sends a negotiation request and
 * reads both the ACK and the negotiation reply, which may arrive in either order. It then chooses
 * a version and confirms the choice with a resolution command. resolveDsVersion drives the whole
 * exchange and stores the client it is given. toString relies on that client, so resolveDsVersion
 * must run before toString. Each run first clears negotiationError and syncRequested.
 * negotiationError is set only for the failures listed in resolveDsVersion. syncRequested is
 * copied from the reply once a version has been chosen.
 */
package com.brivilio.cdc.server.ne;

import com.brivilio.cdc.server.communication.messages.enums.DSCStatus;
import com.brivilio.cdc.server.ne.enums.FupDsVersions;
import com.brivilio.cdc.server.ne.objects.NeVersionInfo;
import com.brivilio.cdc.server.ne.objects.messages.AckReply;
import com.brivilio.cdc.server.ne.objects.messages.neNegotiation.NeNegotiationReplyCommand;
import com.brivilio.cdc.server.ne.objects.messages.neNegotiation.NeNegotiationRequestCommand;
import com.brivilio.cdc.server.ne.objects.messages.neNegotiation.NeNegotiationResolutionCommand;
import com.brivilio.cdc.server.ne.objects.transport.NeCommand;
import com.brivilio.cdc.server.ne.objects.transport.NeCommandHeader;
import com.brivilio.cdc.utils.logging.LogUtils;
import com.brivilio.cdc.server.communication.messages.enums.DataSourceMessageType;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

public class NeHandshake {
	private Class<? extends NeHandshake> thisClass = this.getClass();
	private NeClient neClient = null;
	/**
	 * Not set when an exception ends the run, or when the reply has a non-success status other
	 * than the two named ones. Those runs return null with the flag false.
	 */
	private boolean negotiationError;
	private boolean syncRequested;
	
	public boolean isNegotiationError() {
		return negotiationError;
	}

	public boolean isSyncRequested() {
		return syncRequested;
	}
	
	/**
	 * negotiates with NE and find FUP ds version that is supported by both SMP and NE
	 * @param neClient - client to negotiate through. 
	 * @return FUP supported version or NULL if no such version present in both SMP and NE
	 */
	public NeVersionInfo resolveDsVersion(NeClient neClient) {
		// Failures return null at the first failing step: reading the reply, checking its status,
		// selecting a version, or confirming the choice.
		NeVersionInfo neVersionInfo = null;

		this.neClient = neClient;
		
		negotiationError = false;
		syncRequested = false;
		
		NeNegotiationReplyCommand negotiationReply;
		try {
			negotiationReply = retNegotiationReply();
		} catch (Exception ex) {
			LogUtils.warn(thisClass, this.toString() + " fail to negotiate with NE on DS version! exception:"+ex.getLocalizedMessage());
			return null;
		}
		
		if (negotiationReply == null) {
			LogUtils.error(thisClass, this.toString() + " fail to negotiate with NE on DS version!");
			negotiationError = true;
			return null;
		}
		
		// Only these two statuses, plus a null reply, a failed version selection and a failed
		// resolution ACK, mark the run as a negotiation error.
		if (negotiationReply.getStatus() == DSCStatus.DSC_NEGOTIATION_VER_NOT_SUPPORTED) {
			LogUtils.warn(thisClass, this.toString() + " fail to negotiate with NE on DS version! negotiation version not supported");
			negotiationError = true;
			return null;
		}
		
		if (negotiationReply.getStatus() == DSCStatus.DSC_SERVER_TYPE_NOT_SUPPORTED) {
			LogUtils.warn(thisClass, this.toString() + " fail to negotiate with NE on DS version! server type not supported");
			negotiationError = true;
			return null;
		}
		
		// Any other non-success status returns null without setting negotiationError.
		if (negotiationReply.getStatus() != DSCStatus.DSC_SUCCESS) {
			LogUtils.warn(thisClass, this.toString() + " fail to negotiate with NE on DS version! status=" + negotiationReply.getStatus());
			return null;
		}
		
		if(LogUtils.isDebugEnabled(getClass())){  
			LogUtils.debug(thisClass, this.toString() + " negotiation reply: " + negotiationReply.toString());
		}
		
		neVersionInfo = selectNegotiationVersion(negotiationReply.getSupportedVersionList());
		
		if (neVersionInfo == null) {
			LogUtils.warn(thisClass, this.toString() + " fail to negotiate with NE on DS version. SMP support " + FupDsVersions.supportedVersionList + " NE support =" + negotiationReply.getSupportedVersionList().keySet());
			negotiationError = true;
			return null;
		}
		
		// Read only after a version is chosen, so an earlier failure leaves it false.
		syncRequested = negotiationReply.isSyncRequested();
		
		AckReply ackReply = null;
		try {
			// The resolution is framed with the client's current DS version, as the request was.
			// The chosen version is carried only inside the command.
			ackReply = sendMsgToNeAndWait(new NeNegotiationResolutionCommand(neVersionInfo.getFupDsVersion()), neClient.getDsVersion());
		} catch (Exception ex) {
			LogUtils.warn(thisClass, this.toString() + " fail to send negotiation resolution command- message timeout.");
			return null;
		}
		
		// A null ACK counts as a failure here. That happens when the send failed and readAck was
		// never called.
		if (isNegotiationHeaderStatusOk(ackReply) == false) {
			LogUtils.error(thisClass, this.toString() + " fatal error: fail to set FUP version in NE. send negotiation resolution:" + (ackReply == null ? "" : ackReply.toString()));
			negotiationError = true;
			return null;
		}
		
		return neVersionInfo;
	}
	
	/**
	 * Reads the reply, then skips whatever is currently available in the read buffer, so leftover
	 * bytes are not parsed as a later message. Errors during the skip are ignored.
	 */
	private NeNegotiationReplyCommand retNegotiationReply() throws Exception {
		NeNegotiationReplyCommand neNegotiationReplyCommand = retNegotiationReplyEx();
		try {
			DataInputStream dataBuffer = neClient.getReadBuffer();
			dataBuffer.skip(dataBuffer.available());
		}
		catch (Exception ex) {
		}
		return neNegotiationReplyCommand;
	}
	
	private NeNegotiationReplyCommand retNegotiationReplyEx() throws Exception {
		NeNegotiationReplyCommand neNegotiationReplyCommand = null;
		NeNegotiationRequestCommand neNegotiationRequestCommand = new NeNegotiationRequestCommand((byte) 1, (byte) 1);
		
		AckReply headerReply = null;
		try {
			headerReply = sendMsgToNeAndWait(neNegotiationRequestCommand, neClient.getDsVersion());
		} catch (Exception ex) {
			LogUtils.warn(thisClass, this.toString() + " fail to send negotiation request: " + neNegotiationRequestCommand.toDebugString());
			throw ex;
		}
		
		// A failing header is wrapped in a reply command so the caller sees its status.
		if (isNegotiationHeaderStatusOk(headerReply) == false) {
			LogUtils.warn(thisClass, this.toString() + " (p1) got negotiation reply error: " + (headerReply == null ? "" : headerReply.toString()));
			return new NeNegotiationReplyCommand(headerReply);
		}
		
		// Later ACK reads are matched against the id the request was sent with.
		int requestMessageId = headerReply.getMessageId();
		
		try {
			// 32: ACK arrived before the negotiation reply, 19: negotiation reply arrived first
			if (headerReply.getCommandAckType() == DataSourceMessageType.DSC_M_FUP_NEGOTIATION_REQ) {
				headerReply = neClient.readAck(requestMessageId);
				neNegotiationReplyCommand = new NeNegotiationReplyCommand(headerReply);
				// The command wraps this second header before the check, so a failing header still
				// reaches the caller with its status.
				if (isNegotiationHeaderStatusOk(headerReply) == false || headerReply.getCommandAckType() != DataSourceMessageType.DSC_M_FUP_NEGOTIATION_REP) {
					LogUtils.warn(thisClass, this.toString() + " (p2) got negotiation reply error:" + (headerReply == null ? "" : headerReply.toString()));
					return neNegotiationReplyCommand;
				}
				
				neNegotiationReplyCommand.readFromStream(neClient.getReadBuffer(),neClient.getDsVersion());
			}
			else if (headerReply.getCommandAckType() == DataSourceMessageType.DSC_M_FUP_NEGOTIATION_REP) {
				neNegotiationReplyCommand = new NeNegotiationReplyCommand(headerReply);
				neNegotiationReplyCommand.readFromStream(neClient.getReadBuffer(),neClient.getDsVersion());
				headerReply = neClient.readAck(requestMessageId);
				if (isNegotiationHeaderStatusOk(headerReply) == false) {
					LogUtils.warn(thisClass, this.toString() + " fail to read ACK header. " + (headerReply == null ? "" : headerReply.toString()));
					// A bad ACK replaces the parsed reply with one built from the ACK header, so
					// the caller sees the failure status instead of the version list.
					neNegotiationReplyCommand = new NeNegotiationReplyCommand(headerReply);
				}
			} 
			else {
				LogUtils.error(thisClass, this.toString() + " fail to read negotiation reply. reply type is not expected or unknown: " + headerReply.toString());
				// Returning null makes resolveDsVersion treat the run as a negotiation error.
				return null;
			}
		}
		catch (IOException ex) {
			LogUtils.warn(thisClass, this.toString() + " fail to read negotiation reply: " + (neNegotiationReplyCommand == null ? "" : neNegotiationReplyCommand.toDebugString()), ex);
			throw ex;
		}
		catch (ArrayIndexOutOfBoundsException ex) {
			LogUtils.warn(thisClass, this.toString() + " fail to read negotiation reply. data is corrupted");
			throw ex;
		}
		catch(Exception ex) {
			LogUtils.error(thisClass, this.toString()+" fail to read negotiation reply. ",ex);
			throw ex;
		}
		
		return neNegotiationReplyCommand;
	}	
	
	/**
	 * Only the client's current DS version can be chosen. It must appear in
	 * FupDsVersions.supportedVersionList and be a key in the NE's map. For example, with client
	 * version 5, a local list that contains 5 and NE keys {4, 5}, the entry for 5 is returned.
	 * With NE keys {4}, the result is null.
	 */
	private NeVersionInfo selectNegotiationVersion(HashMap<Byte, NeVersionInfo> neSupportedVersionList) {
		if (neSupportedVersionList == null || neSupportedVersionList.size() == 0) {
			LogUtils.warn(thisClass, this.toString() + " got empty ne supported version list");
			return null;
		}
		
		// The chosen version is a local one that is the fup's DS version (the client's, which the
		// admin -ne command may overwrite) and that the NE also supports.
		for (Iterator<Integer> versionIterator = FupDsVersions.supportedVersionList.iterator(); versionIterator.hasNext();) {
			// Each local version is narrowed to a byte so that it autoboxes to a Byte and matches
			// the map's key type.
			byte neDsVersion = versionIterator.next().byteValue();
			if (neDsVersion == neClient.getDsVersion() && neSupportedVersionList.containsKey(neDsVersion))
				return neSupportedVersionList.get(neDsVersion);
		}
		
		return null;
	}

	
	/**
	 * DSC_MESSAGE_ID_OUT_OF_SEQUENCE is accepted because readAck sets that status on an id
	 * mismatch where the NE itself reported success.
	 */
	private boolean isNegotiationHeaderStatusOk(AckReply headerReply) {
		return (headerReply != null && (headerReply.getStatus() == DSCStatus.DSC_SUCCESS || headerReply.getStatus() == DSCStatus.DSC_MESSAGE_ID_OUT_OF_SEQUENCE));
		
	}
	
	/**
	 * send command to NE and waits for appropriated reply 
	 * @param neCommand
	 * @param dsVersion
	 * @return
	 * @throws Exception
	 */
	private AckReply sendMsgToNeAndWait(NeCommand<?> neCommand, int dsVersion) throws Exception {
		AckReply ackReply = null;
		// The header takes a fresh message id, and readAck then checks the ACK against that same
		// id.
		NeCommandHeader<?> neCommandHeader = new NeCommandHeader<>(neCommand.getCommandType(), neClient.getLocalHostIp(), neClient.generateMessageId(), neCommand.size(dsVersion));
		try {
			NeClient actingNeClient = neClient;
			if(LogUtils.isDebugEnabled(getClass())){  
				LogUtils.debug(thisClass, this.toString() + " send:" + neCommandHeader.toDebugString());
			}

			// An ACK is read only when the send succeeded. Otherwise null is returned, and the
			// status checks treat null as a failure.
			if (sendMsgToNe(actingNeClient, neCommandHeader, neCommand))
				ackReply = actingNeClient.readAck(neCommandHeader.getMessageId());
		}
		catch (IOException ex) {
			LogUtils.warn(thisClass, this.toString() + " fail to send command (IOException): "+neCommandHeader.toString());
			throw ex;
		}
		catch(Exception ex) {
			LogUtils.error(thisClass, this.toString()+" fail to send command: "+neCommandHeader.toString(),ex);
			throw ex;
		}

		return ackReply;
	}
	
	
	/**
	 * sends data to NE using NeClient
	 * @param neClient - client of the socket to send through
	 * @param neCommandHeader
	 * @param neCommand
	 * @return true if data successfully sent or false for other case
	 */
	private boolean sendMsgToNe(NeClient neClient,NeCommandHeader<?> neCommandHeader, NeCommand<?> neCommand) {
		// Send exceptions are logged and turned into false rather than rethrown, so
		// sendMsgToNeAndWait returns null instead of an exception for a failed send.
		if (neClient == null)
			return false;
		
		try {
			neClient.sendMessage(neCommandHeader, neCommand, neClient.getRemoteHostIp());
		}
		catch(IOException ex) {
			LogUtils.debug(thisClass, this.toString()+" fail to send data(IOException) command: "+neCommand.toString());
			return false;
		}
		catch(Exception ex) {
			LogUtils.error(getClass(),this.toString()+" fail to send command: "+neCommand.toString(),ex);
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return neClient.toString();
	}	
}

/*
 * Command-line client that turns its arguments into one admin command and sends it to the admin
 * port on the loopback address. main builds the message first and connects only if building
 * succeeds. The command list is written as a single serialized object and the socket is then
 * closed. buildMessage acts on the first recognized option. The set* helpers read positional
 * arguments through getArg, which returns an empty string past the end. A connection failure in
 * the constructor prints a message and exits the process with status 0.
 */
package com.brivilio.cdc.utils.admin;

import com.brivilio.cdc.server.ne.enums.FupTargetTypes;
import com.brivilio.cdc.server.ne.objects.NeAdminCommand;
import com.brivilio.cdc.utils.Util;
import com.brivilio.cdc.utils.admin.enums.CdcAdminCommandTypes;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.LinkedList;

public class CdcAdmin {

	/**
	 * Applied as the client socket's read timeout in openSocket.
	 */
	private static final int ACK_TIMEOUT = 10000; // 10sec
	
	private String deviceIp;
	private Socket socket = null;

	/**
	 * Only main creates an instance, and a connect failure ends the JVM here instead of reaching
	 * the caller.
	 */
	private CdcAdmin(String ip) {
		try {
			deviceIp = ip;
			openSocket();
		} catch (Exception ex) {
			System.out.println("CdcClient failed: " + ex.getMessage());
			System.exit(0);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			closeSocketQuietly();
		}
		catch (Exception e) {
		}
	}

	private void openSocket() throws Exception{
		try {
			socket = new Socket(deviceIp,AdminMsgHandler.DEFAULT_CDC_ADMIN_PORT_NUMBER);
			socket.setSoTimeout(ACK_TIMEOUT);					
		} 
		catch (Exception ex) {
			System.out.println("openSocket() failed: " + ex.getMessage());
			throw ex;
		}
	}

	/**
	 * A null socket is tolerated; other close failures are printed, not thrown.
	 */
	private void closeSocketQuietly() throws Exception {
		try {
			socket.close();
		}
		catch (NullPointerException e2) {
		}
		catch (Exception ex) {
			System.out.println("closeSocketQuietly() failed: " + ex.getMessage());
		}
	}

	/**
	 * Sends the list as one serialized object, the form AdminMsgHandler.readMessage reads, and
	 * closes the socket right after the flush. Failures are printed and swallowed, so main prints
	 * its success line regardless.
	 */
	private void sendMessage(LinkedList<CdcAdminCommand> commandStack) throws IOException {

		try {			
			ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
			oos.writeObject(commandStack);
			oos.flush();
			closeSocketQuietly();
		} 
		catch (Exception e) {
			System.out.println("Failed to send message:" + e.getMessage());
			e.printStackTrace();
		}
	}

	public static void usage(){
		System.out.println("USAGE:\n");
		System.out.println("cdcAdmin.sh <options>");
		System.out.println("Options:");
		System.out.println("-p                                          - print all maps.");		
		System.out.println("-R -fup                                     - restart internal fup manager.");
		System.out.println("-c -fup                                     - reset fup counters.");                    
		System.out.println("-ne <IP> <ds ver> <fup id>                  - overwrite {ne1 ip} and fup protocol version {ds ver} of fup {fup id}");                    
	}

	/**
	 * UnsupportedEncodingException signals bad fup arguments and leads only to the usage text;
	 * other exceptions also print a stack trace first.
	 */
	public static void main(String[] args) {
		if (args.length < 1 ) {
			usage();
			return;
		}
		try {
			try{				
				LinkedList<CdcAdminCommand> commandStack = new LinkedList<CdcAdminCommand>();
				if (buildMessage(args,commandStack) == true) {
					CdcAdmin cdc = new CdcAdmin(InetAddress.getLoopbackAddress().getHostAddress());
					cdc.sendMessage(commandStack);
					System.out.println("Command line sent to CDC process successfully.");
				}						
			}
			catch(java.io.UnsupportedEncodingException ex){
			 usage();				 
		   }	
		   catch (Exception ex) {
			 ex.printStackTrace();
			 usage();				
		   }
		}
		finally {

		}
	}

	/**
	 * Scans for the first recognized option and skips anything unrecognized. -p and -fup finish
	 * the scan at once. -ne takes the next three arguments as IP, protocol version and fup id;
	 * e.g. "-ne <ip> 3 7" builds one NE_ADMIN_COMMAND targeting FUP_RECEIVER with version 3 and
	 * fup id 7. Returns false, so nothing is sent, when no option matches or a step fails.
	 */
	private static boolean buildMessage(String[] args, LinkedList<CdcAdminCommand> commandStack) throws java.io.UnsupportedEncodingException {
		for (int idx=0; idx<args.length; idx++) {
			String arg = args[idx];
			
			if (arg.equals("-h") || arg.equals("--help") ) {
				usage();
				return false;
			} else if (arg.equals("-p")){			
				commandStack.add(new CdcAdminCommand(CdcAdminCommandTypes.LIST_DB_COMMAND));
				return true;
			} else if (arg.equals("-fup")) { // fup args provided
				NeAdminCommand neAdminCommand = new NeAdminCommand(CdcAdminCommandTypes.NE_ADMIN_COMMAND);
				if (buildNeAdminCommand(args, neAdminCommand)) {
					commandStack.add(neAdminCommand);
					return true;
				} else {
					return false;
				}
			} else if (arg.equals("-ne")) { // ne args provided
				NeAdminCommand neAdminCommand = new NeAdminCommand(CdcAdminCommandTypes.NE_ADMIN_COMMAND);
				neAdminCommand.setFupTargetType(FupTargetTypes.FUP_RECEIVER);
				if (setNeIp(args, ++idx, neAdminCommand)) {
					if (setDsVersion(args, ++idx, neAdminCommand)) {
						if (setFupId(args, ++idx, neAdminCommand)) {
						    commandStack.add(neAdminCommand);
						    return true;
						} else {
							System.out.println("Fail to read fup id\n");
						}
					} else {
						System.out.println("Fail to read DsVersion\n");
					}
				}
				return false;				
			}			
		}
		System.out.println("Unable to process command: unknown/missing argument.");
		return false;
	}

	/**
	 * Rereads args from index 0: the first must be -R or -c, and a later -fup sets the receiver
	 * target and reads the fup id that follows. A single argument, an unknown first option, or no
	 * -fup all throw UnsupportedEncodingException. setFupId's result is ignored, so an id that
	 * Util.isNumeric rejects is stored as 0 and true is still returned.
	 */
	private static boolean buildNeAdminCommand(String[] args, NeAdminCommand neAdminCommand) throws java.io.UnsupportedEncodingException {
		String arg;
		int idx=0;
		
		if (args.length == 1) {
			throw new java.io.UnsupportedEncodingException();
		}
		
		arg = getArg(args,idx++);		
		
		if (arg.equals("-R")) {		
			neAdminCommand.setRestartCmd(true);
		}		
		else if (arg.equals("-c")) {		
			neAdminCommand.setResetCounters(true);
		}
		else {
			System.out.println("Unknown command :"+arg+"\n");
			throw new java.io.UnsupportedEncodingException();
		}
		
		while (idx<args.length) {
			arg = getArg(args,idx++);
			
			if (arg.equals("-fup")) {
				neAdminCommand.setFupTargetType(FupTargetTypes.FUP_RECEIVER);
				setFupId(args, idx, neAdminCommand);
				return true;				
			}
			else {
				System.out.println("Unknown command:"+arg+"\n");
			}
		}
		throw new java.io.UnsupportedEncodingException();
	}

	/**
	 * A non-numeric value stores 0 and returns false; buildMessage then prints an error and
	 * nothing is sent.
	 */
	private static boolean setDsVersion(String[] args, int idx, NeAdminCommand neAdminCommand) {
		String arg = getArg(args, idx);
		if (Util.isNumeric(arg)) {
			neAdminCommand.setDsVersion(Integer.parseInt(arg));
			return true;
		}		
		neAdminCommand.setDsVersion(0);
		return false;
	}

	/**
	 * The argument is stored exactly as given, not in its converted int form.
	 */
	private static boolean setNeIp(String[] args, int idx, NeAdminCommand neAdminCommand) {
		String neIP;
		neIP = getArg(args,idx);
		try {				
			// only validates that the argument parses as an IP address
			Util.ipToInt(neIP);
		} catch (UnknownHostException ex) {
			System.out.println("fail to read ne sim ip:"+neIP+"\n");
			return false;
		}
		neAdminCommand.setNeIP(neIP);		
		return true;
	}

	private static boolean setFupId(String[] args, int idx, NeAdminCommand neAdminCommand) {
		String arg = getArg(args, idx);
		if (Util.isNumeric((arg))) {
			neAdminCommand.setFupId(Integer.parseInt(arg));
			return true;
		}
		neAdminCommand.setFupId(0);
		return false;
	}

	/**
	 * An out-of-range index returns an empty string instead of throwing, so callers see a missing
	 * argument as empty text.
	 */
	private static String getArg(String[] args,int idx){	
		if(idx<args.length){
			return args[idx];
		}
		else {
			return "";
		}
	}	
}

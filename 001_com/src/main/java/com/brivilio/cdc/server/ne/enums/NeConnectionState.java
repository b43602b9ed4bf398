/*
 * Lists three NE connection states; they carry no explicit codes, only ordinals.
 */
package com.brivilio.cdc.server.ne.enums;

public enum NeConnectionState {


	NotConnected,
	Connecting,
	Connected

}

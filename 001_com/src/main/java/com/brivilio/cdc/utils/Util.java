/*
 * Holds static helpers that convert IPv4 and IPv6 addresses between text, packed ints, msb/lsb
 * long pairs, IpInfo/IPv6Info messages, InetAddress and an 18-byte attribute layout, plus byte,
 * string, hex, file, gzip, CSV and external-process helpers. The address converters share network
 * byte order: an IPv4 int holds the first octet in its top byte, and an IPv6 address is its top 64
 * bits (msb) followed by its low 64 bits (lsb). The only shared state is a lazily resolved
 * any-address InetAddress and a lock object that makes one kind of command run one at a time.
 */
package com.brivilio.cdc.utils;

import au.com.bytecode.opencsv.CSVReader;

import com.brivilio.cdc.server.communication.messages.IPv6Info;
import com.brivilio.cdc.server.communication.messages.IpInfo;
import com.brivilio.cdc.utils.logging.LogUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class Util {
	
	/**
	 * The prefix length sits at offset 1 of the attribute, after one leading byte; the two address
	 * longs follow it.
	 */
	private final static int ATTRIB_IPV6_IDX = 1;
	/**
	 * Attribute body size: 1 leading byte + 1 prefix byte + 8 msb bytes + 8 lsb bytes = 18.
	 */
	private final static int ATTRIB_IPV6_LEN = 18;
	/**
	 * Hex digits in a full IPv6 address once colons are removed: 16 bytes at two digits each.
	 */
	private final static int IPV6_DISPLAY_LENGTH = 32;
  	/**
  	 * Byte sizes used to size buffers; LONG_LONG_FIELD_SIZE is the 16 bytes of an IPv6 address
  	 * built from two longs.
  	 */
  	public static final int OBJECT_SHELL_SIZE = 8;
	public static final int OBJREF_SIZE = 4;
	public static final int LONG_LONG_FIELD_SIZE = 16;
	public static final int LONG_FIELD_SIZE = 8;
	public static final int INT_FIELD_SIZE = 4;
	public static final int SHORT_FIELD_SIZE = 2;
	public static final int CHAR_FIELD_SIZE = 2;
	public static final int BYTE_FIELD_SIZE = 1;
	public static final int BOOLEAN_FIELD_SIZE = 1;
	public static final int DOUBLE_FIELD_SIZE = 8;
	public static final int FLOAT_FIELD_SIZE = 4;
	public static final String[] IPV6_ILLIGAL = 
	{ "ffff:ffff:ffff:ffff:ffff:ffff:ffff:ffff"
	};

	public static final String ANY_IP_ADDRESS = "0.0.0.0";
	/**
	 * Set by getAnyIpAddress on first use; stays null if that lookup fails, so a later call tries
	 * again.
	 */
	public static InetAddress anyIpAddress = null;
	public static IpInfo anyIpInfoAddress = null;

	/**
	 * Monitor held by executeLTCmanage so only one such command runs at a time across threads.
	 */
	public static Object executeLTCmanageLock = new Object();


	public static int ipToInt(String ip) throws UnknownHostException{
		try {
			if (ip == null || ip.equals("")) return 0;
			Inet4Address ia =  (Inet4Address)InetAddress.getByName(ip);

			byte addressByte[] = ia.getAddress();
			
			// Each byte is masked to 0-255 and held in a long so bytes above 127 are not negative
			// and the sum cannot overflow before the final cast.
			long address[] = new long[4];
			for (int i = 0 ; i < 4 ; i++){
				address[i] = addressByte[i] & 0xFF;
				
			}
			return (int)(address[0]*256*256*256 +
					address[1]*256*256 +
					address[2]*256 +
					address[3]);
		} catch(UnknownHostException ex){
			// need to handle IPv6
			throw new UnknownHostException();
		} catch(Exception ex){
			// Any other failure, such as an IPv6 result failing the Inet4Address cast, yields 0
			// instead of throwing.
			return 0;
		}
	}

	/**
	 * Delegates with the int held by UnsignedInteger.
	 */
	public static String intToIp(UnsignedInteger ipin){
		return intToIp(ipin.getValue());
	}

	/**
	 * Inverse of ipToInt: masks the int to unsigned, then takes octets off the low end and fills
	 * the array from the back, e.g. -1062731510 becomes 3232235786, then 10, 1, 168, 192 into
	 * indexes 3 down to 0, giving 192.168.1.10.
	 */
	public static String intToIp(int ipin){
		try {
			long ip = ipin & 0xFFFFFFFFL;

			byte[] address = new byte[4];
			for(int i = 0 ; i < 4;i++){
				address[3-i] = (byte)(ip % 256);
				ip /=256;
			}

			Inet4Address ia =  (Inet4Address)InetAddress.getByAddress(address);
			return ia.getHostAddress();
		} catch (Exception ex){
			// Building the address failing gives an empty string rather than an exception.
			return "";
		}
	}

	
	/**
	 * Returns the addresses held by the given IpInfo as strings:
	 * the IPv4 address in IPv4-mapped IPv6 form (if set),
	 * followed by the IPv6 address with its prefix length (if set).
	 */
	public static String[] toIPv6Array(IpInfo ipInfo)
	{
		// A null IpInfo gives null, while an IpInfo with neither address gives an empty array.
		if (ipInfo == null) {
			return null;
		}
		ArrayList<String> ips = new ArrayList<>();
		if (ipInfo.getIpv4() != 0)
		{
			ips.add(new IPAddress(Integer.valueOf(ipInfo.getIpv4()), Integer.valueOf(0)).toString(IPAddress.IPAddressType.IPV4_MAPPED_IPV6, false));
		}
		if (!ipInfo.getIpv6().isEmpty())
		{
			// Masking the prefix byte with 0xff turns 128, stored as byte -128, back into 128.
			ips.add(new IPAddress(Long.valueOf(ipInfo.getIpv6().getMsb()), Long.valueOf(ipInfo.getIpv6().getLsb()), Integer.valueOf(ipInfo.getIpv6().getPrefixLen()&0xff)).toString(IPAddress.IPAddressType.IPV6, true));
		}
		return ips.toArray(new String[ips.size()]);
	}
	
	/**
	 * @param nmsIpFormat string format as in NMS tables. 
	 * @return an IpInfo that contains the binary IP, or null for an unknown address type
	 */
	public static IpInfo createIpInfo(String nmsIpFormat)
	{
		IPAddress ipAddress = new IPAddress(nmsIpFormat);
		// Plain IPv4 and IPv4-mapped IPv6 text both become an IPv4 IpInfo holding the 32-bit
		// value.
		if (ipAddress.getIPAddressType() == IPAddress.IPAddressType.IPV4 || ipAddress.getIPAddressType() == IPAddress.IPAddressType.IPV4_MAPPED_IPV6)
		{
			return new IpInfo(ipAddress.getIPAsInteger().intValue());
		}
		else if (ipAddress.getIPAddressType() == IPAddress.IPAddressType.IPV6)
		{
			Long highLowBits[] = ipAddress.getIPAsLong();
			// A missing prefix length becomes 0; narrowing to a byte stores 128 as -128.
			return new IpInfo(new IPv6Info((byte) (ipAddress.getMaskOrPrefixLength() == null ? 0 : ipAddress.getMaskOrPrefixLength().intValue()&0xff), highLowBits[0].longValue(), highLowBits[1].longValue()));
		}
		return null;		
	}

	/**
	 * Parses the same text as createIpInfo(String) but builds an InetAddress; an unrecognized type
	 * gives null.
	 */
	public static InetAddress createInetAddressFromNmsIpFormat(String nmsIpFormat) throws UnknownHostException {
		IPAddress ipAddress = new IPAddress(nmsIpFormat);
		if (ipAddress.getIPAddressType() == IPAddress.IPAddressType.IPV4 || ipAddress.getIPAddressType() == IPAddress.IPAddressType.IPV4_MAPPED_IPV6)
		{
			return intToIpv4Address(ipAddress.getIPAsInteger());
		}
		else if (ipAddress.getIPAddressType() == IPAddress.IPAddressType.IPV6)
		{
			Long highLowBits[] = ipAddress.getIPAsLong();
			return intToIpv6Address(highLowBits[0], highLowBits[1]);
		}
		return null;		
	}

	/**
	 * Lets IPAddress classify a raw msb/lsb pair, so an IPv4-mapped pair becomes an IPv4 IpInfo;
	 * unlike the String overload, an unrecognized type gives an empty IpInfo rather than null.
	 */
	public static IpInfo createIpInfo(byte prefixLen, long msb, long lsb)
	{		
		// prefixLen & 0xff removes the byte's sign so a prefix of 128, stored as -128, arrives as
		// 128.
		IPAddress ipAddress = new IPAddress(Long.valueOf(msb), Long.valueOf(lsb), Integer.valueOf(prefixLen&0xff));		
		if (ipAddress.getIPAddressType() == IPAddress.IPAddressType.IPV4 || ipAddress.getIPAddressType() == IPAddress.IPAddressType.IPV4_MAPPED_IPV6)
		{
			return new IpInfo(ipAddress.getIPAsInteger().intValue());
		}
		else if (ipAddress.getIPAddressType() == IPAddress.IPAddressType.IPV6)
		{
			Long highLowBits[] = ipAddress.getIPAsLong();
			return new IpInfo(new IPv6Info((byte) (ipAddress.getMaskOrPrefixLength() == null ? 0 : ipAddress.getMaskOrPrefixLength().intValue() & 0xff), highLowBits[0].longValue(), highLowBits[1].longValue()));
		}		
		return new IpInfo();	
		

	}

	/**
	 * Expects a 2-byte header whose second byte is 1 or 2, followed by the raw address bytes; any
	 * other marker returns null, and a string shorter than two bytes throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static InetAddress stringToAddress(String value) throws UnknownHostException {
		byte[] byteArray = value.getBytes();
		if (byteArray[1] == 1 || byteArray[1] == 2 ){
			byte[] address = new byte[byteArray.length - 2];
			System.arraycopy(byteArray, 2, address , 0 , address.length);
			// getByAddress accepts only 4 or 16 remaining bytes and throws UnknownHostException
			// for any other length.
			InetAddress inetAddress =InetAddress.getByAddress(address);
			return inetAddress;

		}
		else{
			return null;
		}
		}

	/**
	 * Prints sample conversions: getChargingPlanName, getSessionId and getApn.
	 */
	public static void main (String[] args) {

		System.out.println(parseConstantStringToMethodName("CHARGING_PLAN_NAME"));
		System.out.println(parseConstantStringToMethodName("SESSION_ID"));
		System.out.println(parseConstantStringToMethodName("APN"));
		
	}

	public static String getLocalIP() throws IOException {
		
		// getLocalHost resolves this host's own name, so the address returned may be a loopback
		// address.
		InetAddress addr = InetAddress.getLocalHost();
	    return addr.getHostAddress();

	}
	
	public static String getHostName() throws UnknownHostException {
		
		InetAddress addr = InetAddress.getLocalHost();
	    return addr.getHostName();
	}

	/**
	 * Counts bits up to the highest set bit via log2, e.g. 0xFF gives log2(255) = 7.99, plus 1 =
	 * 8.99, cast to 8; a negative long has bit 63 set, so it returns 64 directly.
	 */
	public static int calcBitNumber(long bitmask) {
		return (int) ((bitmask < 0) ? Long.SIZE : (Math.log(bitmask) / Math.log(2) + 1));
	}

	/**
	 * Same for an int read as unsigned through intToLong, cast before adding 1: 0x0F gives
	 * (int)3.9 + 1 = 4, and -1 gives 31 + 1 = 32.
	 */
	public static int calcBitNumber(int bitmask) {
		return (((int) (Math.log(Util.intToLong(bitmask)) / Math.log(2))) + 1);
	}
	
	/**
	 * Byte version read as unsigned 0-255, so (byte)0xFF gives (int)7.99 + 1 = 8.
	 */
	public static int calcBitNumber(byte bitmask) {
		return (((int) (Math.log((int)(bitmask & 0xFF)) / Math.log(2))) + 1);
	}

	/**
	 * Only text Integer.parseInt accepts passes, so values beyond the int range, decimals and null
	 * all give false.
	 */
	public static boolean isNumeric(String input) {
		try {
			Integer.parseInt(input);
			return true;
		}
		catch (NumberFormatException nfe) {
			return false;
		}
	}

	/**
	 * Reads buf as a big-endian int in a zero-filled 4-byte buffer; fewer than 4 bytes fill the
	 * high end, e.g. {0x01, 0x02} reads as 0x01020000, and more than 4 bytes throw
	 * BufferOverflowException.
	 */
	public static int hexBufToInt(byte[] buf) throws BufferOverflowException {
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(INT_FIELD_SIZE);
		byteBuffer.put(buf , 0 , buf.length);
		byteBuffer.position(0);
		return byteBuffer.getInt();
	}

	public static List<Enum<?>> paramsToSynchronizedList(Enum<?>... params)
	{
		// The varargs are copied into a new synchronized list, so each list call locks on the
		// returned wrapper and later list changes do not touch the array.
		List<Enum<?>> list =  Collections.synchronizedList(new ArrayList<Enum<?>>());
		for(Enum<?> param : params)
		{
			list.add(param);
		}
		return list;
	}
	
	/**
	 * Parses the attribute body that ipv6InfoToAvpByteBuffer writes without a header: one skipped
	 * byte, the prefix length, then msb and lsb as big-endian longs. Input of 1 byte or less, or
	 * over 18 bytes, is logged and yields a default IPv6Info.
	 */
	public static IPv6Info avpByteBufferToIPv6Info(byte[] buf) throws BufferOverflowException{
		IPv6Info ipv6 = new IPv6Info();

		if ((buf.length <= ATTRIB_IPV6_IDX) || (buf.length > ATTRIB_IPV6_LEN ) ) {
			LogUtils.warn(Util.class, "fail to read host IPv6 prefix. attrib len is out of range. len="+buf.length);
			return ipv6;
		}

		// Copying into a zero-filled 18-byte buffer lets a short input read its missing trailing
		// bytes as zeros, e.g. a 10-byte input yields prefix and msb with lsb 0.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(ATTRIB_IPV6_LEN);
		byteBuffer.put(buf, 0, buf.length);
		byteBuffer.position(ATTRIB_IPV6_IDX);
		ipv6.setPrefixLen(byteBuffer.get());
		ipv6.setMsb(byteBuffer.getLong());
		ipv6.setLsb(byteBuffer.getLong());
		return ipv6;
	}
	
	/**
	 * Writes the 18-byte body; with includeHeader a 2-byte header comes first, for 20 bytes in
	 * all.
	 */
	public static byte[] ipv6InfoToAvpByteBuffer(IPv6Info ipv6Info, boolean includeHeader) {
		ByteBuffer byteBuffer = null;
		if(includeHeader)
		{
			// header: AVP code followed by the total length including the header
			byteBuffer = ByteBuffer.allocate(2 + ATTRIB_IPV6_LEN);
			byteBuffer.put((byte)97).put((byte)(2 + ATTRIB_IPV6_LEN));

		}
		else
		{
			byteBuffer = ByteBuffer.allocate(ATTRIB_IPV6_LEN);
		}

		// Field order must match avpByteBufferToIPv6Info, which skips the leading byte and then
		// reads prefix, msb and lsb in this order.
		byteBuffer.
			put((byte)0).
				put(ipv6Info.getPrefixLen()).
					putLong(ipv6Info.getMsb()).
						putLong(ipv6Info.getLsb());
		return byteBuffer.array();
	}

	/**
	 * Accepts exactly 32 hex digits once colons are stripped; shortened forms such as ::1 fail the
	 * length check, and null or a wrong length returns a default IPv6Info.
	 */
	public static IPv6Info string32HexaToIPv6(String hexaString) {
		IPv6Info ipv6 = new IPv6Info();

		if (hexaString == null) {
			return ipv6;
		}

		hexaString = hexaString.replaceAll(":", "");

		if(hexaString.length() != IPV6_DISPLAY_LENGTH) {
			LogUtils.info(Util.class, "hexaString length is " + hexaString.length() + " and should be " + IPV6_DISPLAY_LENGTH);
			return ipv6;
		}

		// BigInteger parses the 16 digits as unsigned and longValue keeps the low 64 bits, so a
		// half starting with 8-f becomes a negative long with the same bits.
		ipv6.setMsb(new BigInteger(hexaString.substring(0, IPV6_DISPLAY_LENGTH / 2),16).longValue());
		ipv6.setLsb(new BigInteger(hexaString.substring(IPV6_DISPLAY_LENGTH / 2, IPV6_DISPLAY_LENGTH),16).longValue());
		ipv6.setPrefixLen((byte) -128); // set prefix 128 by default

		return ipv6;
	}

    /**
     * Mixes the low 16 bits of key, then the high 16 bits (arithmetic shift, so sign bits fill in)
     * through shift, xor and add rounds. Java % keeps the dividend's sign, so a negative mixed
     * hash gives a result from -(hashSize-1) to 0, and hashSize 0 throws ArithmeticException.
     */
    public static int calcHashCode(int key, int hashSize) {
    	int hash = 8;
    	hash += key & 0xFFFF;
    	hash ^= hash << 16;

    	hash ^= (key >> 16) << 11;
    	hash += hash >> 11;
    	hash ^= hash << 3;
    	hash += hash >> 5;
    	hash ^= hash << 2;
    	hash += hash >> 15;
    	hash ^= hash << 10;
    	return (hash % hashSize);
    }

	/**
	 * Right-aligns buf in a zero-filled buffer of the given capacity, keeping only its first
	 * capacity bytes when longer, e.g. {1, 2} with capacity 4 gives 00 00 01 02, ready to read
	 * from position 0.
	 */
	public static ByteBuffer createByteBuffer(byte[] buf, int capacity) throws BufferOverflowException{
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(capacity);
		int buflen = buf.length;
		if(buflen > capacity){
			buflen = capacity;
		}
		byteBuffer.position(capacity - buflen);
		byteBuffer.put(buf , 0 , buflen);
		byteBuffer.position(0);
		return byteBuffer;
	}
	
	/**
	 * Compares two IP addresses byte by byte, treating each byte as unsigned (0-255),
	 * so that bytes in the range 128-255 are not ordered as negative values.
	 * Returns:
	 * -1		adr1 is less than adr2
	 *  1		adr1 is greater than adr2
	 *  0		the addresses are equal
	 */
	public static int compareInetAddrs(InetAddress adr1, InetAddress adr2) {
		byte[] ba1 = adr1.getAddress();
		byte[] ba2 = adr2.getAddress();
		// Loops over adr1's length, so both addresses must be the same family: a 16-byte adr1
		// against a 4-byte adr2 throws ArrayIndexOutOfBoundsException past byte 4, and a 4-byte
		// adr1 compares only four bytes.
		for(int i=0; i < ba1.length; i++) {
			int b1 = unsignedByteToInt(ba1[i]);
			int b2 = unsignedByteToInt(ba2[i]);
			if(b1 != b2) {
				if(b1 < b2) {
					return -1;
				}else {
					return 1;
				}
			}
		}
		return 0;
	}

	/**
	 * Converts an unsigned byte value 0-255 to corresponding "int" value.
	 * @param b an unsigned byte value from 0 to 255
	 * @return integer value that corresponds to the given unsigned byte
	 */
	public static int unsignedByteToInt(byte b) {
		return ((int) b) & 0xFF;
	}

	/**
	 * Converts an unsigned short value 0-65535 to corresponding "int" value.
	 * @param value an unsigned short value from 0 to 65535
	 * @return integer value that corresponds to the given unsigned short
	 */
	public static int unsignedShortToInt(short value) {
		return ((int) value) & 0xFFFF;
	}

	/**
	 * Parses an IPv6 address given in "long" format (e.g. "fd93:cbaa:0:0:0:0:273:8a00"),
	 * optionally followed by a "/prefix_size", into an InetAddress whose
	 * getHostAddress() returns the address in the standard format.
	 */
	public static InetAddress getCompressedAddress(String longAddress) throws UnknownHostException {
		// InetAddress.getByName() cannot handle addresses that end with "/prefix_size",
		// so strip that part if present.
		longAddress = longAddress.split("/")[0];
		// getByName is static on InetAddress, so an IPv4 literal yields an Inet4Address and a host
		// name is resolved.
		InetAddress inetAddress = Inet6Address.getByName(longAddress);

		return inetAddress;
 	}

 	/**
 	 * @param str string formatted with leading character
 	 * @param amount amount of added characters
 	 * @param chr char to be added
 	 * allows any character to be added as a leading sequence in a string
 	 */
 	public static String addLeadingCharacters(String str, int amount, char chr) {
 	        StringBuilder sb = new StringBuilder();
 	        // A zero or negative amount adds nothing; a null str is appended as the text null.
 	        for (int i = 0; i < amount; i++) {
 	            sb.append(chr);
 	        }
 	        sb.append(str);
 	        return sb.toString();
 	    }

 	/**
 	 * @param str string formatted with leading zeros
 	 * @param amount amount of added zeros
 	 */
 	public static String addLeadingZeros(String str, int amount) {
 	        return addLeadingCharacters(str, amount, '0');
 	    }
 	/**
 	 * Returns null both when no interface has that name and when the interface reports no hardware
 	 * address.
 	 */
 	public static byte[] getMacAddress(String interfaceName) throws SocketException{
 		byte[] mac = null;
 		NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);

 		if (networkInterface == null)
 			return null;

 		mac = networkInterface.getHardwareAddress();
 		return mac;
 	}

	/**
	 * An unknown interface name also gives 0; the int uses the same first-octet-high layout as
	 * ipToInt.
	 */
	public static int getInterfaceIpv4(String interfaceName) throws UnknownHostException, SocketException {
		NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);

		if (networkInterface == null)
			return 0;

		List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();
		if (interfaceAddresses == null || interfaceAddresses.isEmpty())
			return 0;

		// The first listed IPv4 address is used; 0 if the interface has none.
		for (InterfaceAddress interfaceAddress : interfaceAddresses) {
			if (interfaceAddress.getAddress() instanceof Inet4Address)
				return ByteBuffer.wrap(interfaceAddress.getAddress().getAddress()).getInt();
		}
		return 0;
	}

	/**
	 * Only meaningful for a 4-byte address; for a 16-byte address getInt reads just its first four
	 * bytes.
	 */
	public static int ipv4AddressToInt(InetAddress address) {
		return ByteBuffer.wrap(address.getAddress()).getInt();
	}
 	
 	public static InetAddress ipInfoToInetAddress(IpInfo ipInfo) throws UnknownHostException {
 		// The IPv4-or-range check comes first, so when it is true any IPv6 part is ignored;
 		// neither set gives null.
 		if (ipInfo.isIPv4OrRangeSet())
 			return intToIpv4Address(ipInfo.getIpv4());
 		else if (ipInfo.isIPv6Set())
 			return ipv6InfoToIpv6Address(ipInfo.getIpv6());

 		return null;
 	}
 	
 	/**
 	 * Writes the int big-endian, so its high byte becomes the first octet, e.g. 0xC0A8010A gives
 	 * 192.168.1.10.
 	 */
 	public static InetAddress intToIpv4Address(int ipv4) throws UnknownHostException {
 		return Inet4Address.getByAddress(ByteBuffer.allocate(INT_FIELD_SIZE).putInt(ipv4).array());
 	}

	/**
	 * Lays out msb then lsb big-endian in 16 bytes; for an IPv4-mapped pattern getByAddress
	 * returns an Inet4Address rather than an Inet6Address.
	 */
	private static InetAddress intToIpv6Address(Long msb, Long lsb) throws UnknownHostException {
		ByteBuffer ipv6Buf = ByteBuffer.allocate(LONG_LONG_FIELD_SIZE);

		ipv6Buf.putLong(msb);
		ipv6Buf.putLong(lsb);

		return Inet6Address.getByAddress(ipv6Buf.array());
	}

	public static InetAddress ipv6InfoToIpv6Address(IPv6Info ipv6Info) throws UnknownHostException {
		return intToIpv6Address(ipv6Info.getMsb(), ipv6Info.getLsb());
	}
	/**
	 * Fills ipv6Info from a 16-byte address and always sets prefix 128; a 4-byte address throws
	 * BufferUnderflowException on the first getLong.
	 */
	public static void ipv6AddressToIpv6Info(InetAddress inet6Address, IPv6Info ipv6Info) throws UnknownHostException {
		ByteBuffer ipv6Buf = ByteBuffer.wrap(inet6Address.getAddress());
		ipv6Info.setMsb(ipv6Buf.getLong());
		ipv6Info.setLsb(ipv6Buf.getLong());
		ipv6Info.setPrefixLen((byte) -128); // prefix 128
	}
	
	/**
	 * Same result as unsignedByteToInt.
	 */
	public static int byteToInt(byte b) {
		return 0xff & b ;
		
		}
	/**
	 * Widens without sign extension, e.g. -1 becomes 4294967295.
	 */
	public static long intToLong(int i) {
		return 0xffffffffL & i;
	}

	public static boolean renameFile(String src, String des) {
        try {
        	File srcFile = new File(src);

        	if (!srcFile.exists())
        		return true; // Nothing to rename

        	File desFile = new File(des);
        	desFile.delete(); // if des file exists it would not rename source file

        	// The result is renameTo's; if it fails after the delete above, the earlier
        	// destination file is already gone.
        	return srcFile.renameTo(desFile);
        }
        catch (Exception ex) {
        	LogUtils.warn(Util.class, "fail to rename file: "+src+" to "+des, ex);
        	return false;
        }
	}

	public static String ipInfoToStringIp(IpInfo ipInfo) throws UnknownHostException {
 		// Unlike ipInfoToInetAddress this checks isIPv4Set rather than the range flag, and neither
 		// set gives an empty string.
 		if (ipInfo.isIPv4Set())
 			return intToIp(ipInfo.getIpv4());
 		else if (ipInfo.isIPv6Set())
 			return ipv6InfoToIpv6Address(ipInfo.getIpv6()).getHostAddress();

 		return "";
 	}
	public static InetAddress getAnyIpAddress() {
		// Not synchronized: concurrent first calls may each resolve and assign, leaving an equal
		// value.
		if (anyIpAddress == null) {
			try {
				anyIpAddress = InetAddress.getByName(ANY_IP_ADDRESS);
			} catch (UnknownHostException ex) {
				LogUtils.warn(Util.class, "fail to init 'AnyIpAddress' to " + ANY_IP_ADDRESS, ex);
			}
		}

		return anyIpAddress;
	}
	public static boolean isPrivateIp(long ipv4) {
		// 10.0.0.0 to 10.255.255.255: 0x0A 0 0  0 to 0x0A FF FF FF
		if (checkIpSubnet(ipv4, 0xA000000L, 0xFF000000L))
			return true;
		// 172.16.0.0 to 172.31.255.255: 0xAC 10 0 0 to 0xAC 1F FF FF
		else if (checkIpSubnet(ipv4, 0xAC100000L, 0xFFF00000L))
			return true;
		// 192.168.0.0 to 192.168.255.255: 0xC0 A8 0 0 to 0xc0 A8 FF FF
		else if (checkIpSubnet(ipv4, 0xC0A80000L, 0xFFFF0000L))
			return true;
		return false;
	}

	private static boolean checkIpSubnet(long ipv4, long subnet, long netmask) {
		return ((ipv4 & netmask) == subnet);
	}
	
	public static String getStackTrace() {
		StringBuilder str = new StringBuilder();

		// One frame per line, starting at the current thread's top frame, so this helper's own
		// call is included.
		for (StackTraceElement ste : Thread.currentThread().getStackTrace()){
			str.append(ste).append("\n");
		}
		return str.toString();		
	}
	
	/**
	 * Writes a 4-byte big-endian length then the bytes; the text is encoded as ISO-8859-1, one
	 * byte per char, so characters above U+00FF become '?'.
	 */
	public static void writeUTF8string(DataOutputStream stream, String string) throws IOException{
		byte[] stringBuf = string.getBytes("ISO-8859-1");
		stream.writeInt(stringBuf.length);
		stream.write(Arrays.copyOf(stringBuf,stringBuf.length));
	}
	
	public static String readUTF8string(ByteBuffer stream){
		// Reads the 4-byte length prefix that writeUTF8string writes, then that many bytes.
		return readString(stream,stream.getInt());
	}
	
	public static String readString(ByteBuffer stream,int length){
		byte[] stringBuf = new byte[length];
		// Advances the buffer's position; fewer remaining bytes than length throws
		// BufferUnderflowException, and the bytes are decoded with the platform default charset.
		stream.get(stringBuf);
		return new String(stringBuf);
}
	public static boolean isBitSet(int bytes, int bit) {
		// True only when all bits of the mask are set in bytes, so a mask of 0 is always true.
		return (bytes & bit) == bit;
	}

	/**
	 * Each byte becomes two lowercase hex digits joined by separator, e.g. {0x0A, (byte)0xFF} with
	 * ':' gives 0a:ff; the initial capacity is only a sizing hint.
	 */
	public static String byteArrayToString(byte[] buffer, String separator) {
		if ((buffer == null) || (buffer.length == 0))
			return "";

		StringBuilder sb = new StringBuilder((buffer.length * ( INT_FIELD_SIZE / 2)) - 1);
		for (byte b : buffer) {
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(String.format("%02x", b));
		}

		return sb.toString();
	}

	/**
	 * %02x only pads to two digits for ints: 255 gives ff, 4096 gives 1000 and -1 gives ffffffff.
	 */
	public static String intArrayToString(int[] buffer, String separator) {
		if ((buffer == null) || (buffer.length == 0))
			return "";

		StringBuilder sb = new StringBuilder((buffer.length * ( INT_FIELD_SIZE / 2)) - 1);
		for (int b : buffer) {
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(String.format("%02x", b));
		}

		return sb.toString();
	}
/**
 * Runs the command in a fixed installation directory while holding executeLTCmanageLock, so
 * concurrent callers run one after another.
 */
public static boolean executeLTCmanage(List<String> command) {
		
		synchronized (executeLTCmanageLock) {
			return executeCommand("/opt/allot/bin", command);
		}
	}
	
	/**
	 * Runs command as program plus arguments, not through a shell, in the given directory with
	 * stderr merged into stdout. Success means the process printed nothing; any output is
	 * debug-logged and gives false, and the exit code is never checked.
	 */
	public static boolean executeCommand(String dirForCommandExecution, List<String> command) {
		StringBuilder commandStr = new StringBuilder();
		for (String string : command) {
			commandStr.append(string).append(" ");
		}
		BufferedReader commandOutput = null;
		Process p = null;
		try {
			ProcessBuilder processBuilder = new ProcessBuilder(command);
			processBuilder.directory(new File(dirForCommandExecution));
			processBuilder.redirectErrorStream(true);

			p = processBuilder.start();
			commandOutput = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = "";
			String tmp;
			// Output is read to the end before waitFor runs in finally, so a process that fills
			// its pipe is not left blocked on writing.
			while ((tmp = commandOutput.readLine()) != null) {
				line += tmp;
			}
			if (line == "")
				return true;

			if (LogUtils.isDebugEnabled(Util.class)) {
				LogUtils.debug(Util.class, "Error: Output from command " + commandStr + " is " + line);
			}

			return false;
		} catch (IOException e) {
			// A start or read failure is only debug-logged and ends in the false return below.
			if (LogUtils.isDebugEnabled(Util.class)) {
				LogUtils.debug(Util.class, "Exception while trying to execute command " + commandStr + ": " + e);
			}
		} finally {
			if (p != null) {
				try {
					// Waits for the process to exit before its stream is closed; an interrupt just
					// ends the wait.
					p.waitFor();
				} catch (InterruptedException e) {
				}
			}

			if (commandOutput != null) {
				try {
					commandOutput.close();
				} catch (IOException e) {
				}
			}
		}

		return false;
	}

	public static boolean isStrEmpty(String str) {
		return str == null || str.isEmpty();
	}
	public static void networkToIpInfo(IpInfo ipInfo, int subnet, int netmask) {
		ipInfo.setIpv4(subnet & netmask);
		ipInfo.setIpv4Range((ipInfo.getIpv4() | ~netmask));
	}
	
	public static int clacNetmask(int subnet, int ipv4Range) {
		return ~(subnet ^ ipv4Range);
	}
	
	public static String convertExtId(String extId) {
		// Lowercases with the default locale.
		return extId.toLowerCase();
	}
	
	/**
	 * Replaces every invalidChar in place and returns the same builder; index skips past inserted
	 * text so a newString holding invalidChar is not replaced again, e.g. a/b with '/' and "//"
	 * gives a//b.
	 */
	public static StringBuilder charReplace(StringBuilder str, char invalidChar , String newString) {
	
		int index = 0;
		while (index < str.length()) {
			if (invalidChar == str.charAt(index)) {
				str = str.deleteCharAt(index);
				str.insert(index, newString);
				index+=newString.length();
			}
			else {
				index++;
			}
		}
		return str;
	}
	
	/**
	 * Reads two hex digits per byte, high nibble first, e.g. "0aff" gives {0x0A, (byte)0xFF}; an
	 * odd length throws StringIndexOutOfBoundsException on the last pair, and a non-hex digit
	 * counts as -1 from Character.digit.
	 */
	public static byte[] hexStringToByteArray(String s) {
	    int len = s.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
	                             + Character.digit(s.charAt(i+1), 16));
	    }
	    return data;
	    
	}
	/**
	 * Lowercases, capitalizes the first letter and each letter after an underscore, drops the
	 * underscores and prepends get, as main shows; an empty string or a trailing underscore throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String parseConstantStringToMethodName(String str) {
		
		str = str.toLowerCase();
	    String firstChar = str.substring(0, 1);
	    str= firstChar.toUpperCase().concat(str.substring(1));
		int index = str.indexOf('_');

		while (index != -1) {
			str = str.substring(0, index).concat(str.substring(index + 1, index + 2).toUpperCase()).concat(str.substring(index + 2));
			index = str.indexOf('_');
		}
		
		return "get".concat(str);
	}
	
	/**
	 * Hex-decodes str, gunzips it and returns the text in the platform charset; a decode or
	 * decompress error is logged and whatever was gathered so far, possibly empty, is returned.
	 */
	public static String unzipHexaString(String str) {
		
        GZIPInputStream gzip = null;
        int len = 0;
        StringBuilder sb = new StringBuilder();
        int bytesRead = 0;
        try{
        	gzip = new GZIPInputStream(new ByteArrayInputStream(Hex.decodeHex(str.toCharArray())));
        	
        	
        	// GZIPInputStream.available returns 0 only once end of stream is reached, so this
        	// loops until the data runs out; the -1 check covers the final read.
        	while (gzip.available() != 0) {
        		byte[] b = new byte[1024];
        		bytesRead = gzip.read(b);
        		if (bytesRead == -1)
        			break;
        		len += bytesRead;
        		
        		sb.append(new String(b, 0, bytesRead));
        	}

        	LogUtils.info(Util.class, "unzipHexaString: " + len + " bytes read");
        }
        catch(IOException ex){
        	LogUtils.warn(Util.class, "unzipHexaString : Failed to decompress tar.gz input", ex);
        }
        catch(DecoderException e){
        	LogUtils.warn(Util.class, "unzipHexaString : Failed to decodeHex", e);
        }
       
    	finally {
        	try {
        		if (gzip != null)
        			gzip.close();
        	}
        	catch (Exception e) {
            	LogUtils.warn(Util.class, "unzipHexaString: Failed to close GZIPInputStream ", e);
			}
    	}
   
    	return sb.toString();
	}

	/**
	 * Reads the whole stream as UTF-8 CSV, one String[] per row; any failure is logged and
	 * rethrown as IllegalStateException, so callers never get a partial list.
	 */
	public static List<String[]>parseToCollectionOfStringArr(InputStream csvPathInputStream, String logPath) {
	        LogUtils.debug(Util.class, "Started reading CSV file.");
	        CSVReader reader = null;
	        List<String[]> entries = new ArrayList<String[]>();
			try {
				reader = new CSVReader(new InputStreamReader(csvPathInputStream, "UTF-8"));
				entries = reader.readAll();
				reader.close();
			} catch (Exception e) {
				String err = "Error. " + e.getMessage();
	        	LogUtils.error(Util.class, err);
	        	throw new IllegalStateException(err,e);
			}
	        LogUtils.debug(Util.class, "Finished reading CSV file.");

	    	return entries;
	    }

	/**
	 * Returns the file's bytes as lowercase hex, the input form unzipHexaString expects; a read
	 * error is logged and gives null. The buffer is sized from available(), which for a local file
	 * is its remaining length.
	 */
	public static String readGzFile(String strTarFileName) {
        FileInputStream fis = null;
        String str = null;
        try {
            fis = new FileInputStream(strTarFileName);
            int size = fis.available();
            byte[] bArray = new byte[size];
            fis.read(bArray);
            str = Hex.encodeHexString(bArray);
        } catch (IOException e) {
            LogUtils.warn(Util.class, "Cannot read file: " + strTarFileName, e);
        } finally {
            try {
                fis.close();
            } catch (Exception e) {
                LogUtils.warn(Util.class, "Cannot close fis", e);
            }
        }

        return str;
	}
	/**
	 * Gzips the given file into a fixed archive path under the same installation directory,
	 * creating the directory and deleting any earlier archive first; errors are logged, not
	 * thrown.
	 */
	public static void createGzFile(String csvFileName) {
		LogUtils.info(Util.class, "createTarGzFile");
		String strTarFileName;
		String strDirName;
		FileOutputStream stream = null;
		GZIPOutputStream out = null;
        try {
        	strTarFileName = "/opt/allot/zipped.gz";
            strDirName = "/opt/allot";
            File dir = new File(strDirName);
            if (!dir.exists()){
            	dir.mkdirs();
            }

            File archiveFile = new File(strTarFileName);
            if (archiveFile.exists()) {
            	boolean deleted = archiveFile.delete();
            	String msg = "createTarGZFile: File  zipped.gz exists, re-creating=" + deleted;
            	LogUtils.info(Util.class, "INFO: " + msg);
            	if (!deleted) {
            		LogUtils.warn(Util.class, "Cannot delete tar file: zipped.gz");
            	}
            }
            stream = new FileOutputStream(archiveFile);
        	out = new GZIPOutputStream(stream);

        	Path path = Paths.get(csvFileName);
        	byte[] fileBytes = Files.readAllBytes(path);
        	out.write(fileBytes);

        	out.flush();
            // Closing here writes the gzip trailer; the second close in finally has no further
            // effect on a closed stream.
            out.close();
            LogUtils.info(Util.class, "File " + strTarFileName + " was created successfully");
        } catch (Exception e) {
            String msg = "Exception was thrown in createTarGZFile " ;
            LogUtils.error(Util.class, "ERROR: " + msg, e);
        }
		finally {
        	try {
        		if (out != null) {
        			out.close();
        		}
        		if (stream != null) {
        			stream.close();
        		}
        	}
        	catch (Exception e) {
            	LogUtils.error(Util.class, "IO resources did not closed properly", e);
			}
		}
	
	}
	/**
	 * Only null counts as empty; zero is a present value.
	 */
	public static boolean isNetunitStatisticsDataValueEmpty(Integer netunitStatisticsDataValue)
	{
		return netunitStatisticsDataValue == null;
	}

	public static boolean isNetunitStatisticsDataValueEmpty(Float netunitStatisticsDataValue)
	{
		return netunitStatisticsDataValue == null;
	}
	
	
	/**
	 * Keeps the low 32 bits, so 4294967295 becomes -1 and 2147483648 becomes -2147483648; a null
	 * value throws NullPointerException on unboxing.
	 */
	public static int convertLongToSignedInt(Long value) {
		// unsigned int in range of 0 to 4,294,967,295 will be converted to signed int range (−2,147,483,648 to 2,147,483,647)
		BigInteger b = BigInteger.valueOf(value);
		return b.intValue();
	}
	
	public static <T> boolean listEqualsIgnoreOrder(List<T> list1, List<T> list2) {
	    // Compares as sets, so order and duplicates are ignored: [a, a, b] equals [b, a]; a null
	    // list throws NullPointerException from the HashSet constructor.
	    return Objects.equals(new HashSet<>(list1), new HashSet<>(list2));
	}

}

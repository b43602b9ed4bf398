package com.brivilio.cdc.utils;

import com.brivilio.cdc.utils.IPAddress.IPAddressType;
import com.brivilio.cdc.utils.logging.LogUtils;
import com.googlecode.ipv6.IPv6Address;
import com.googlecode.ipv6.IPv6Network;
import com.googlecode.ipv6.IPv6NetworkMask;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Formatter;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * This class represents local network addresses and provides a static
 * method to get the same.
 *
 * it also provides static functions to convert between:
 * <p>ipv4 long<->string
 * <p>ipv4 int <-> string (only when we would like avoid casting uint to long
 * <p>byte array <-> ipv4 int
 */
public class NetAddr {
  /**
   * 2^32, added to a negative int to recover its unsigned value.
   */
  public static final long MAX_USI = 0x100000000L;
  /**
   * Stays null when the local host cannot be resolved in the static block.
   */
  public static Integer MACHINE_IP = null;
  public static String LOCAL_IP = null;


  public static final String IPV4_MAPPED_PREFIX = "::ffff:";
  public static final String IPV4_MAPPED_PREFIX_FULL = "0000:0000:0000:0000:0000:ffff:";

  public static final String[] IPV6_ILLIGAL = new String[]{"ffff:ffff:ffff:ffff:ffff:ffff:ffff:ffff"};

  private static final char[] IP_CHARS = new char[] {'0','1','2','3','4','5','6','7','8','9','.'};
  private static final char[] MAC_CHARS = new char[] {'0','1','2','3','4','5','6','7','8','9',':','a','b','c','d','e','f','A','B','C','D','E','F'};

  private static final int IPV4_BYTES_SIZE = 4;
  private static final int IPV6_BYTES_SIZE= 6;

  private static final int MAC_BYTES_SIZE = 6;

  private static final String ONLY_ALPHA_NUMERIC = "[\\w&&[^_]]";
  private static final String EXTENDED_ALPHA_NUMERIC = "["+ONLY_ALPHA_NUMERIC+"\\.-]";
  /**
   * Matches a name that starts and ends with a letter or digit, with letters, digits, dots and
   * dashes in between; underscores are excluded.
   */
  private static String legalPattetn = "("+ONLY_ALPHA_NUMERIC+EXTENDED_ALPHA_NUMERIC+"*)?"+ONLY_ALPHA_NUMERIC;


  // static initializer to get local host address
  static {
    try {
      // map inet address to int
      InetAddress addr = InetAddress.getLocalHost();

      // Get local machine id an IP address
      byte[] ipAddr = addr.getAddress();

      // Reads the first four address bytes as a big-endian int.
      int mediateInt = byteArrayToInt(ipAddr);
      // MACHINE_IP is used to create an unique identifier
      // for each of SIP object. So make sure it is only
      // positive value to avoid compilcated code later.
      MACHINE_IP = new Integer(Math.abs(mediateInt));

      // Set local IP
      LOCAL_IP = addr.getHostAddress();

    }
    catch ( UnknownHostException e ) {
      // The failure is only logged, so class loading goes on and both fields stay null.
      LogUtils.error(NetAddr.class, "could not resolve local ip " + e);
    }

  }

  /**
   * returns a long value represents ipv4 address
   */
  public static long toLongIpv4(String ipv4Addr) {
    // Rejects anything that is not recognised as any supported address type, so bad input fails
    // here rather than in the parsing below.
    if (!isIpAddress(ipv4Addr, false))
    {
      throw new IllegalArgumentException("IP address "+ipv4Addr+" is illegal");
    }

    String[] bytes = ipv4Addr.split("\\.");

    long octet4 = 0;
    long result = 0;

    long octet1 = Long.parseLong(bytes[0]);
    result |= octet1;
    long octet2 = Long.parseLong(bytes[1]);
    result <<= 8;
    result |= octet2;
    long octet3 = Long.parseLong(bytes[2]);
    result <<= 8;
    result |= octet3;
    octet4 = Long.parseLong(bytes[3]);
    result <<= 8;
    result |= octet4;

    return result;
  }

  /**
   * returns an integer value which converts ipv4,
   * the integer might be be negative because its first bit
   * indicates a sign, it is not part of the four octets of ip
   */
  public static int toIntIpv4(String ipv4Addr)
  {
    return (int)toLongIpv4(ipv4Addr);
  }

  /**
   * create a string from (high bit) the long value
   * of inet address in network order.
   */
  public static String toIpv4Addr(long longIpv4)
  {
    StringBuffer sb = new StringBuffer(15);

    // Emits the top three octets from bit 24 down, each followed by a dot; the lowest octet is
    // added after the loop with no dot.
    for (int shift = 24; shift > 0; shift -= 8) {
      // process 3 bytes, from high order byte down.
      sb.append(Long.toString((longIpv4 >>> shift) & 0xff));
      sb.append('.');
    }
    sb.append(Long.toString(longIpv4 & 0xff));
    return sb.toString();
  }

  /**
   * create a string from (high bit) the int value
   * of inet address in network order.
   */

  public static String toIpv4Addr(int intIpv4)
  {
    // Adds 2^32 to a negative int to get its unsigned value, e.g. -1 becomes 4294967295, which
    // prints as 255.255.255.255.
    long longIpv4 = intIpv4 < 0 ? 0x100000000L + intIpv4 : intIpv4;
    return toIpv4Addr(longIpv4);
  }


  /**
   * create an ipv4 mask (string) from (high bit) the count of mask bits
   *
   * @param bitMaskCount IPv4 mask.
   * @return IPv4 mask String.
   */
  public static String maskBits2Ipv4Addr(int bitMaskCount) {
    int i_address;

    // Only 0 to 32 are valid prefix lengths for IPv4.
    if (bitMaskCount < 0 || bitMaskCount > 32)  {
      throw new IllegalArgumentException("bitMaskCount = " + bitMaskCount);
    }
    // Built as a long so that 1L << 32 works for a full mask; the cast keeps the low 32 bits, e.g.
    // 24 gives 0x00FFFFFF.
    i_address = (int) ((1L << bitMaskCount) - 1);

    // The ones are then shifted up one bit at a time so they sit at the top: 24 ones move 8
    // places, giving 255.255.255.0.
    int i_shift = 32 - bitMaskCount;

    // For 32 bit shift, left operand unchanged.
    for (int i = 0; i < i_shift; i++)
      i_address <<= 1;

    return toIpv4Addr(i_address);
  }


  /**
   * Count the leading mask bits of an IPv4 mask
   */
  public static int getMaskBitCount(int ipv4mask)  {
    int i_retval = 0;
    // Counts left shifts until the mask is zero, i.e. the position of its lowest set bit counted
    // from the top; 0xFFFFFF00 gives 24.
    for (int i = 0; i <= 31; i++, i_retval++)  {
      if (ipv4mask == 0x00000000)
        break;
      ipv4mask <<= 1;
    }
    return i_retval;
  }


  /*
   * Is the IP Address represented by ipV4 contiguous.
   */
  public static boolean isIpAddressContiguous(String ipV4) {
    return isIpAddressContiguous(toIntIpv4(ipV4));
  }

  /*
   * Is the IP Address represented by intIpv4 contiguous.
   */
  public static boolean isIpAddressContiguous(int intIpv4)  {
    boolean isValid = true;

    if (intIpv4 > Math.pow(2, 32)-1) {
      throw new IllegalArgumentException("Illegal IP Address");
    }

    if (intIpv4==0)  {
      isValid = false;
    }

    // Make sure that from the first '1' to the first '0'
    // there's no more '1's.
    // That is, the IP is contiguous.
    boolean b_oneFounded = false;
    // Walks the bits from least significant upward: after the first one bit, any later zero bit
    // marks the value as not contiguous.
    long i_mask = 0x1;
    int i = 0;

    for (; i < 32; i++) {
      if (isValid == false)
        break;
      if (b_oneFounded == false) {
        if ((i_mask & intIpv4) > 0)
          b_oneFounded = true;
      }
      else
        if ((i_mask & intIpv4) == 0)
          isValid = false;
      i_mask <<= 1;
    }
    return isValid;
  }

  /* This static function checks if a string is a valid representation
   * of port. That is, an integer in the range 1-65536.
   * return
   * {true} if str_port contains a legal port representation.
   * {false} otherwise.
   */
  public static boolean isPort(String str_port) {
    boolean b_ret = true;

    try {
      int i_port = Integer.parseInt(str_port);
      // Any parse failure, including null, lands in the catch and gives false.
      if (i_port < 1 || i_port > 65536)
        b_ret = false;
    }
    catch (Exception e) {
      b_ret = false;
    }

    return b_ret;
  }


  /**
   * This static function checks if an IP-mask is valid for the IP (subnet)
   */
  public static boolean isValidMaskForSubnet(String mask, String subnet) {
    return isValidMaskForSubnet(toLongIpv4(mask), toLongIpv4(subnet)) && isIpAddress(subnet);
  }

  /**
   * This static function checks if an IP-mask is valid for the IP (subnet)
   */
  public static boolean isValidMaskForSubnet(long mask, long subnet) {
    return (~mask & subnet) == 0;
  }

  /**
   * This method provides a byte array representation of an integer.
   *
   * @param value Int to convert.
   * @return Byte Array of the Int.
   */
  public static byte[] intToByteArray(int value) {
    byte[] b = new byte[IPV4_BYTES_SIZE];
    for (int i = 0; i < IPV4_BYTES_SIZE; i++) {
      // Writes big-endian: byte 0 holds the highest octet, so 0x0A000001 becomes {10, 0, 0, 1}.
      int offset = (b.length - 1 - i) * 8;
      b[i] = (byte) ((value >>> offset) & 0xFF);
    }
    return b;
  }

  /**
   * This method provides an integer representation from a byte array.
   *
   * @param b Byte array to convert.
   * @return Int number of the byte array.
   */
  public static int byteArrayToInt(byte[] b) {
    return byteArrayToInt(b, 0);
  }


  /**
   * This method provides an integer representation from a byte array.
   *
   * @param b Byte array to convert.
   * @param offset Starting offset.
   * @return Int representation of the bytes in the given offset.
   */
  public static int byteArrayToInt(byte[] b, int offset) {
    int value = 0;
    for (int i = 0; i < IPV4_BYTES_SIZE; i++) {
      int shift = (IPV4_BYTES_SIZE - 1 - i) * 8;
      // Masking with 0xFF stops sign extension of bytes from 0x80 up; the array needs at least
      // offset + 4 bytes or this throws ArrayIndexOutOfBoundsException.
      value += (b[i + offset] & 0x000000FF) << shift;
    }
    return value;
  }

  // CHECKSTYLE:OFF
  public static int unsignedByteToInt(byte b) {
    return (int) b & 0xFF;
  }

  // CHECKSTYLE:ON

  public static boolean isIpAddress(Integer address) {
    return isIpAddress(toIpv4Addr(address.intValue()));
  }

  /**
   * Accepts IPv4, IPv4 mapped IPv6 (<code>::ffff:a.b.c.d</code>) and IPv6 addresses.
   * A <code>/prefix</code> suffix is ignored.
   */

  public static boolean isIpAddress(String address)
  {
    return  isIpAddress(address, false);
  }

  private static boolean isIpAddress(String address, boolean checkFirstSigment)
  {
    boolean result = false;

    IPAddressType ipAddressType = getIPAddressType(address, checkFirstSigment);
    if(!ipAddressType.equals(IPAddressType.UNKNOWN)){
      result = true;
    }

    return result;
  }

  public static IPAddressType getIPAddressType(String address, boolean checkFirstSigment) {
    IPAddressType result = IPAddressType.UNKNOWN;
    if (address != null) {
      // Only the part before the first slash is checked, so a CIDR suffix such as /24 is dropped.
      address = address.split("/")[0];
      // IPv4 is tried first and IPv4-mapped before plain IPv6, so the most specific match wins.
      if (isIPv4Address(address, checkFirstSigment)) {
        result = IPAddressType.IPV4;
      } else if (isIPv4MappedAddress(address)) {
        result = IPAddressType.IPV4_MAPPED_IPV6;
      } else if (isIPv6Address(address)) {
        result = IPAddressType.IPV6;
      }
    }
    return result;
  }

  /*
  *  convert address from byte array to a 0x-prefixed hex string
  * */
  public static String getRawIPv6(byte [] byteArray) {
    StringBuffer result = new StringBuffer("0x");
    Formatter formatter = new Formatter(result);
    for (byte b : byteArray) {
      // Each byte is printed as two lowercase hex digits, e.g. {1, -1} gives 0x01ff.
      formatter.format("%02x", b);
    }
    formatter.close();

    return result.toString();
  }


  public static String ipv4DecToHex(String ipv4AsDec) {
    StringBuilder sb = new StringBuilder();
    String [] split = ipv4AsDec.split("\\.");
    int group = 0;

    Formatter formatter = new Formatter(sb);
    for (String s :split) {
      formatter.format("%02x", Integer.valueOf(s));
      group++;
      if(group%2 == 0 && group != 4) {
        formatter.format(":");
      }
    }
    formatter.close();

    return sb.toString();
  }

  public static String ipv4HexToDec(String ipv4AsDec) {
    StringBuilder sb = new StringBuilder();
    String [] split = ipv4AsDec.split(":");
    int group = 1;
    for (String s :split) {
      // Each group is left-padded with zeros to four hex digits so it splits into two octets.
      int appendLength = 4-s.length();

      // append 0 up to 4 characters
      if(appendLength != 0) {
        while(--appendLength >= 0) {
          s = "0"+s;
        }
      }

      sb.append(Integer.valueOf(s.substring(0,2), 16));
      sb.append(".");
      sb.append(Integer.valueOf(s.substring(2,4), 16));
      if(group++ != 2) {
        sb.append(".");
      }
    }

    return sb.toString();
  }

  private static boolean isIPv4Address(final String address, boolean checkFirstSigment)
  {
    // Only digits and dots are allowed; this also rejects negative signs before parseInt runs.
    if (StringUtils.containsOnly(address, IP_CHARS)) {
      String[] splitted = address.split("\\.");

      if (splitted.length == IPV4_BYTES_SIZE || splitted.length == IPV6_BYTES_SIZE ) {
        if(checkFirstSigment) {
          // When requested, a leading octet of 0 or 255, or one that is no number, is rejected.
          int firstSigment = NumberUtils.toInt(splitted[0]);

          // if first sigment is 0 or 255
          if(firstSigment == 0 || firstSigment == 255) return false;
        }

        boolean isIp = true;

        for(String sigment : splitted) {
          int value;
          try {
            value = Integer.parseInt(sigment);
          } catch (NumberFormatException e) {
            return false;
          }

          isIp &= (value >= 0 && value <= 255);
        }

        return  isIp;
      }
    }


    return false;
  }

  private static boolean isIPv6Address(String address)
  {
    try {
      for(String s : IPV6_ILLIGAL) {
        // The all-ones address is rejected before parsing, whatever its letter case.
        if(s.equalsIgnoreCase(address)) return false;
      }

      IPv6Address ipv6Address = IPv6Address.fromString(address);

      if (ipv6Address == null) {

        return false;
      }

      return true;
    }
    catch (Exception ex)
    {
      // An empty string fails parsing too, but is not logged.
      if (!address.isEmpty()) {
        LogUtils.debug(NetAddr.class, "Failed to parse IPv6 address: " + ex.getMessage());
      }

      return false;
    }
  }

  private static boolean isIPv4MappedAddress(final String address)
  {
    boolean result = false;

    // Accepts both the short ::ffff: form and the fully written prefix with four zero groups.
    if (address.startsWith(IPV4_MAPPED_PREFIX) || address.startsWith(IPV4_MAPPED_PREFIX_FULL))
    {
      String[] split = address.split(":");

      // The tail after the last colon may be a dotted IPv4 address, such as ::ffff:10.0.0.1.
      if (isIPv4Address(split[split.length-1], false))
      {
        result = true;
      }

      else if ((split.length == 8 || split.length == 5) && StringUtils.containsOnly(address, MAC_CHARS))
      {
        result = true;
      }
    }

    return result;
  }


  /**
   * validate IPv6 address with prefix, that means mask in CIDR format.
   *
   * @param address Ipv6 address string.
   * @return true if valid else false (in validation exception also)
   */
  public static boolean isIpv6AddressWithPrefix(String address) {
    boolean ret = false;
    try {
      String[] splitted = address.split("/");
      // Only the address part is parsed; the prefix after the slash is not checked.
      IPv6Address.fromString(splitted[0]);
      ret = true;
    }
    catch (Throwable t) {
      System.out.println("Failure on validation of Ipv6 address with prefix:" + t.getMessage());
      ret =  false;
    }
    return ret;
  }

  /**
   * validate that from ip <= to ip
   *
   * @param addressFrom
   * @param addressTo
   * @return if range is valid
   */

  public static boolean isIpv6Range(String addressFrom, String addressTo) {
    boolean isLegalRange = true;
    IPv6Network fromIp = IPv6Network.fromString(addressFrom);
    IPv6Network toIp = IPv6Network.fromString(addressTo);
    // The ranges are compared as IPv6 networks; equal start and end count as a valid range.
    int val = toIp.compareTo(fromIp);
    if(val < 0){
      isLegalRange = false;
    }

    return isLegalRange;
  }

  /*
  *   Test a mac address string, split the string by : and make sure
  *   we have 6 tokens(section of the mac address string)
  *   for each token we should have 2 characters, and they will be Hex characters
  * */
  public static boolean isMacAddress(String address) {
    if(address == null) {
      return false;
    }
    if (StringUtils.containsOnly(address, MAC_CHARS))
    {
      // The character check above already limits input to hex digits and colons; this then
      // requires exactly six groups of two characters.
      StringTokenizer st = new StringTokenizer(address,":");
      int numTokens = st.countTokens();

      if(numTokens != 6) return false;

      for(int i = 0; i < numTokens; i++) {
        String tok = st.nextToken();

        if(tok.length() != 2) return false;
        char ch1 = tok.charAt(0);
        if(!charForMac(ch1)) return false;

        char ch2 = tok.charAt(1);
        if(!charForMac(ch2)) return false;
      }

      return true;

    }

    return false;
  }

  private static boolean charForMac(char chr) {
    if(Character.isDigit(chr) || chr == 'A' || chr == 'a' || chr == 'B' || chr == 'b' ||
        chr == 'C' || chr == 'c' || chr == 'D' || chr == 'd' || chr == 'E' || chr == 'e' ||
        chr == 'F' || chr == 'f') return true;

    return false;
  }

  /**
   * a host name to be acceptable to the server,
   * should be in the format (123.host.example) or host or (123) or (2505abcd) or (123dfv234)
   * alphanumeric . and -, without "..", shorter than 100 characters
   *
   * @param hostName
   * @return true for a valid host name
   */
  public static boolean isLegalHostName(String hostName){
    if(hostName==null)    return false;
    // Names of 100 characters or more are rejected before the pattern runs.
    if(hostName.length()>=100)   return false;
    if(Pattern.matches(legalPattetn,hostName)) {
      //check for ..
      if(hostName.indexOf("..")!=-1)    return false;
      return true;
    }
    else return false;
  }
  /**
   * valid range should have its end greater than its start
   *
   * @return true if both are IP addresses and end is greater than start
   */
  public static boolean isRange(int from,int to){
    // convert to strings
    String strFrom=NetAddr.toIpv4Addr(from);
    String strTo=NetAddr.toIpv4Addr(to);
    // convert to longs
    long longFrom= NetAddr.toLongIpv4(strFrom);
    long longTo= NetAddr.toLongIpv4(strTo);

    return isIpAddress(Integer.valueOf(from))
        && isIpAddress(Integer.valueOf(to))
        && ((longTo - longFrom)>0);
  }

  /**
   * Check if an IP address classify as IP Prefix in case of IPV6.
   * Subnet mask value of zero or subnet mask HEX representation of
   * 128 bits set to 1 indicates this address is not an IP Prefix.
   * IF Prefix check doesn't apply to IPV4 addresses and and this
   * method will return false.
   *
   * @param ipAddress IP address object.
   * @return true if IP address is IP Prefix and false otherwise
   */
  public static boolean isIPAddressPrefix(IPAddress ipAddress) {
    boolean result = true;
    switch (ipAddress.getIPAddressType()) {
      case IPV4:
      case IPV4_MAPPED_IPV6:
        result = false;
        break;
      case IPV6:
        Integer maskOrPrefixLength = ipAddress.getMaskOrPrefixLength();
        // Only a prefix length strictly between 0 and 128 makes an IPv6 address a prefix.
        if (maskOrPrefixLength != 0 && maskOrPrefixLength != 128) {
          break;
        }
        result = false;
        break;
    }

    return result;
  }

  /**
   * Check if an IP address is in an IP prefix network in case of IPV6.
   * Subnet mask values of zero and 128 bits for IPV6 addresses do not
   * have an IP address range and thus will not holds both IPV4 and IPV6
   * addresses, and eventually will return false. IF Prefix check doesn't
   * apply to IPV4 addresses and this method will return false either.
   *
   * @param ipPrefix IP Prefix object.
   * @param ipAddress IP address object.
   * @return true if IP address is contained in IP Prefix and false otherwise
   */
  public static boolean isIPAddressInPrefixRange(IPAddress ipPrefix, IPAddress ipAddress) {
    boolean result = false;
    // The second address must be a single IPv6 address, not a prefix, for the containment test to
    // run.
    if (isIPAddressPrefix(ipPrefix) && !isIPAddressPrefix(ipAddress) &&
        ipAddress.getIPAddressType().equals(IPAddressType.IPV6)) {
      IPv6Network ipRange = IPv6Network.fromAddressAndMask(IPv6Address.fromString(ipPrefix.toString(IPAddressType.IPV6,false)),
          IPv6NetworkMask.fromPrefixLength(ipPrefix.getMaskOrPrefixLength()));
      result = ipRange.contains(IPv6Address.fromString(ipAddress.toString(IPAddressType.IPV6,false)));
    }
    return result;
  }

  /**
   * Get the first IP of the network of an IPV6 address, or of an IPV4
   * mapped IPV6 address with a positive prefix length.
   * Returns null for other addresses.
   *
   * @param ipAddress IP address object.
   * @return first IPAddress of the network, otherwise null
   */
  public static IPAddress getFirstIP(IPAddress ipAddress){
    IPAddress result = null;
    // A mapped IPv4 address qualifies only with a positive prefix length; other types return null.
    if (ipAddress.getIPAddressType().equals(IPAddressType.IPV6) || (ipAddress
        .getIPAddressType().equals(IPAddressType.IPV4_MAPPED_IPV6) && ipAddress.getMaskOrPrefixLength() != 0
        && ipAddress.getMaskOrPrefixLength() >= 0)) {

      // The address is rendered in IPv6 form with its prefix so the library can build the network.
      IPv6Network ipNetwork = IPv6Network.fromString(ipAddress.toString(IPAddressType.IPV6, true));
      result = new IPAddress(ipNetwork.getFirst().toString());
    }
    return result;
  }

  /**
   * Get the last IP of the network of an IPV6 address, or of an IPV4
   * mapped IPV6 address with a positive prefix length.
   * Returns null for other addresses.
   *
   * @param ipAddress IP address object.
   * @return last IPAddress of the network, otherwise null
   */
  public static IPAddress getLastIP(IPAddress ipAddress){
    IPAddress result = null;
    if (ipAddress.getIPAddressType().equals(IPAddressType.IPV6) || (ipAddress
        .getIPAddressType().equals(IPAddressType.IPV4_MAPPED_IPV6) && ipAddress.getMaskOrPrefixLength() != 0
        && ipAddress.getMaskOrPrefixLength() >= 0)) {
      IPv6Network ipNetwork = IPv6Network.fromString(ipAddress.toString(IPAddressType.IPV6, true));
      result = new IPAddress(ipNetwork.getLast().toString());
    }

    return result;
  }
}

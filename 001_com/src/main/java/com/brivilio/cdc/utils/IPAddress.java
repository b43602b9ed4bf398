package com.brivilio.cdc.utils;

import com.googlecode.ipv6.IPv6Address;

import java.io.Serializable;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Formatter;

/**
 * This class represents a IP address. Can specify "dotted" IPv4, IPv6, IPv4-Mapped IPv6 addresses
 */
public final class IPAddress implements Serializable, Cloneable {

  /**
   * The enum represents IP address type
   * 
   */
  public static enum IPAddressType {
    /**
     * IPv4 IP address type
     */
    IPV4,

    /**
     * IPv6 IP address type
     */
    IPV6,

    /**
     * IPv4-Mapped IPv6 IP address type
     */
    IPV4_MAPPED_IPV6,

    /**
     * Unknown IP address type
     */
    UNKNOWN
  }

  private static final long serialVersionUID = -2428617927366841474L;

  private IPAddressType ipAddressType = IPAddressType.UNKNOWN;
  private Integer maskOrPrefixLength;
  private Integer ipv4Integer;
  private Long ipv6HighBits;
  private Long ipv6LowBits;

  /**
   * Constructor
   */
  public IPAddress() {
  }

  /**
   * Constructor
   * 
   * @param ipAsString IP address. Can specify IPv4, IPv6, IPv4-Mapped IPv6 address
   *        and can add "/" with prefx/mask 
   */
  public IPAddress(String ipAsString) {
    if (ipAsString != null) {
      // Splitting on "/" leaves a single element when no suffix is given, so the default "128" is
      // used as the mask or prefix, even for a plain IPv4 address.
      String[] ipSplit = ipAsString.split("/");
      String maskOrPrefix = "128";

      if (ipSplit.length == 2) {
        maskOrPrefix = ipSplit[1];
      }

      // Only the part before "/" is validated; a non-numeric suffix still makes Integer.valueOf
      // throw NumberFormatException once the address passes the check.
      if (NetAddr.isIpAddress(ipSplit[0])) {
        constructInstance(ipSplit[0], Integer.valueOf(maskOrPrefix));
      }
    }
  }

  /**
   * Constructor
   * 
   * @param ipAsString           IP address. Can specify IPv4, IPv6, IPv4-Mapped IPv6 address
   * @param maskOrPrefixLength - prefix length or mask of the IP address 
   */
  public IPAddress(String ipAsString, int maskOrPrefixLength) {
    if (ipAsString != null && NetAddr.isIpAddress(ipAsString)) {
      constructInstance(ipAsString, maskOrPrefixLength);
    }
  }

  /**
   * Constructor
   * 
   * @param ipv4AsInteger - IP address specified as integer
   * @param subnetMask        - subnet mask 
   */
  public IPAddress(Integer ipv4AsInteger, Integer subnetMask) {
    if (ipv4AsInteger != null && NetAddr.isIpAddress(ipv4AsInteger)) {
      this.ipv4Integer = ipv4AsInteger;
      this.maskOrPrefixLength = subnetMask;
      this.ipAddressType = IPAddressType.IPV4;
    }
  }

  /**
   * Constructor
   * 
   * @param ipv6High     - high 64 bits of IPv6 address
   * @param ipv6Low      - low 64 bits of IPv6 address
   * @param prefixLength - prefix length of the IP address
   */
  public IPAddress(Long ipv6High, Long ipv6Low, Integer prefixLength) {
    constructInstance(ipv6High, ipv6Low, prefixLength);
  }

  /**
   * Constructor
   * 
   * @param ipAsBigInteger - IP address represented by BigInteger
   * @param prefixLength       - prefix length of the IP address
   */
  public IPAddress(BigInteger ipAsBigInteger, Integer prefixLength) {
    if (ipAsBigInteger != null) {
      Long ipv6High;
      Long ipv6Low;

      Long[] ipv6AsLongs = bigIntegerToLongs(ipAsBigInteger);
      ipv6High = ipv6AsLongs[0];
      ipv6Low = ipv6AsLongs[1];

      constructInstance(ipv6High, ipv6Low, prefixLength);
    }
  }

  /**
   * Constructor
   * 
   * @param ipAsByteArray - IP address represented by byte array
   * @param prefixLength        - prefix length of the IP address
   */
  public IPAddress(byte[] ipAsByteArray, Integer prefixLength) {
    if (ipAsByteArray != null && ipAsByteArray.length == 16) {
      // An all-0xFF array of 16 bytes is rejected and leaves the instance UNKNOWN with all value
      // fields null.
      byte[] invalidIP = { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
          (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
          (byte) 0xFF };
      if (!Arrays.equals(ipAsByteArray, invalidIP)) {
        Long ipv6High;
        Long ipv6Low;

        // BigInteger treats the bytes as two's complement, so a leading byte of 0x80 or more gives
        // a negative number; bigIntegerToLongs keeps those bits, so the halves still match the
        // input bytes.
        Long[] ipv6AsLongs = bigIntegerToLongs(new BigInteger(ipAsByteArray));
        ipv6High = ipv6AsLongs[0];
        ipv6Low = ipv6AsLongs[1];

        constructInstance(ipv6High, ipv6Low, prefixLength);
      }
    }
  }

  /**
   * Returns IP type of the IP address instance
   * 
   * @return IPAddressType
   */
  public IPAddressType getIPAddressType() {
    return ipAddressType;
  }

  /**
   * Sets IP address type
   * 
   * @param ipAddressType the ipAddressType to set
   */
  public void setIPAddressType(IPAddressType ipAddressType) {
    this.ipAddressType = ipAddressType;
  }

  /**
   * Returns IP address represented by Integer instance
   * 
   * @return the ipAsInteger 
   */
  public Integer getIPAsInteger() {
    Integer result = null;

    if (ipAddressType.equals(IPAddressType.IPV4) || ipAddressType.equals(IPAddressType.IPV4_MAPPED_IPV6)) {
      // Unboxing throws NullPointerException if the type was set by setIPAddressType without a
      // matching ipv4Integer.
      result = ipv4Integer.intValue();
    }
    return result;
  }

  /**
   * @param ipv4AsInteger the ipv4AsInteger to set
   */
  public void setIPAsInteger(Integer ipv4AsInteger) {
    this.ipv4Integer = ipv4AsInteger;
  }

  /**
   * Returns the instance field ipAsLong represented by array of two Long instances
   * 
   * @return array of two Long instances
   */
  public Long[] getIPAsLong() {
    // Both elements stay null for IPV4 and UNKNOWN instances.
    Long[] result = new Long[2];

    if (ipAddressType.equals(IPAddressType.IPV6) || ipAddressType.equals(IPAddressType.IPV4_MAPPED_IPV6)) {
      result[0] = ipv6HighBits.longValue();
      result[1] = ipv6LowBits.longValue();
    }
    return result;
  }

  /**
   * Sets IP address
   * 
   * @param ipAsLongs    IP address represented by array of two Long instances
   */
  public void setIPAsLong(Long[] ipAsLongs) {
    if (ipAsLongs != null && ipAsLongs.length == 2) {
      ipv6HighBits = ipAsLongs[0];
      ipv6LowBits = ipAsLongs[1];
    }
  }

  /**
   * Returns IP address represented by BidInteger instance
   * 
   * @return BigInteger instance
   */
  public BigInteger getIPAsBigInteger() {
    BigInteger result = null;
    byte[] byteArray = new byte[16];
    byte[] bytesHigh = null;
    byte[] bytesLow = null;

    switch (ipAddressType) {
    case IPV6:
    case IPV4_MAPPED_IPV6:
      bytesHigh = ByteBuffer.allocate(Long.BYTES).putLong(ipv6HighBits).array();
      bytesLow = ByteBuffer.allocate(Long.BYTES).putLong(ipv6LowBits).array();
      break;
    case IPV4:
      IPv6Address ipv6 = IPv6Address.fromString("::ffff:" + NetAddr.ipv4DecToHex(NetAddr.toIpv4Addr(getIPAsInteger())));
      bytesHigh = ByteBuffer.allocate(Long.BYTES).putLong(ipv6.getHighBits()).array();
      bytesLow = ByteBuffer.allocate(Long.BYTES).putLong(ipv6.getLowBits()).array();
      break;
    default:
      break;
    }

    if (bytesHigh != null && bytesLow != null) {
      System.arraycopy(bytesHigh, 0, byteArray, 0, bytesHigh.length);
      System.arraycopy(bytesLow, 0, byteArray, Long.BYTES, bytesLow.length);
      // A leading byte of 0x80 or more makes the result negative; callers comparing values should
      // expect that.
      result = new BigInteger(byteArray);
    }

    return result;
  }

  /**
   * Sets IP address
   * 
   * @param ipAsBigInteger - IP address represented by BigInteger
   */
  public void setIPAsBigInteger(BigInteger ipAsBigInteger) {
    if (ipAsBigInteger != null) {
      Long[] ipv6AsLongs = bigIntegerToLongs(ipAsBigInteger);
      this.ipv6HighBits = ipv6AsLongs[0];
      this.ipv6LowBits = ipv6AsLongs[1];
    }
  }

  /**
   * Returns IP address represented by byte array
   * 
   * @return byte array
   */
  public byte[] getIPAsByteArray() {
    byte[] result = new byte[16];
    byte[] workArray = null;

    java.nio.ByteBuffer bb = java.nio.ByteBuffer.wrap(result);
    if (ipAddressType.equals(IPAddressType.IPV4)) {
      IPv6Address ipv6 = IPv6Address.fromString("::ffff:" + NetAddr.ipv4DecToHex(NetAddr.toIpv4Addr(ipv4Integer)));
      bb.putLong(ipv6.getHighBits());
      bb.putLong(ipv6.getLowBits());
    } else if (!ipAddressType.equals(IPAddressType.UNKNOWN)) {
      workArray = this.getIPAsBigInteger().toByteArray();
      // toByteArray drops leading zero bytes, so the value is right-aligned in the 16-byte result;
      // for a value below 2^120 it may be fewer than 16 bytes.
      bb.position(16 - workArray.length);
      bb.put(workArray);
    }
    return result;
  }

  /**
   * Sets IP address
   * 
   * @param value - byte array
   */
  public void setIPAsByteArray(byte[] value) {
    // Only the two IPv6 halves change; type and ipv4Integer keep their old values.
    setIPAsBigInteger(new BigInteger(value));
  }

  /**
   * Gets prefix length or mask of the IP address
   * 
   * @return prefix length or mask of the IP address
   */
  public Integer getMaskOrPrefixLength() {
    return maskOrPrefixLength;
  }

  /**
   * Prefix length or mask of the IP address
   * 
   * @param maskOrPrefixLength - prefix length or mask of the IP address
   */
  public void setMaskOrPrefixLength(Integer maskOrPrefixLength) {
    this.maskOrPrefixLength = maskOrPrefixLength;
  }

  // ~ private methods ------------------------------------------------------------------------------------------------

  /**
   * @param ipAsString - IP address. Can specify IPv4, IPv6, IPv4-Mapped IPv6 address
   * @param maskOrPrefixLength - prefix length or mask of the IP address
   */
  private void constructInstance(String ipAsString, int maskOrPrefixLength) {
    IPAddressType type = NetAddr.getIPAddressType(ipAsString, true);

    this.maskOrPrefixLength = maskOrPrefixLength;
    this.ipAddressType = type;

    IPv6Address ipv6 = null;

    switch (type) {
    case IPV6:
      ipv6 = IPv6Address.fromString(ipAsString);
      ipv6HighBits = ipv6.getHighBits();
      ipv6LowBits = ipv6.getLowBits();
      break;

    case IPV4_MAPPED_IPV6:
      // The IPv4 tail is taken after either the compressed "::ffff:" or the fully written prefix;
      // any other spelling of the prefix leaves workSplit with one element and indexing [1]
      // throws.
      String[] split = ipAsString.split("::ffff:");
      String[] splitFull = ipAsString.split("0000:0000:0000:0000:0000:ffff:");
      String[] workSplit = null;

      if (split.length == 2) {
        workSplit = split;
      } else {
        workSplit = splitFull;
      }

      // A colon in the tail means it is written as two hex groups, such as "0a00:0001", rather
      // than dotted decimal.
      boolean hexView = workSplit[1].contains(":");

      if (hexView) {
        ipv4Integer = NetAddr.toIntIpv4(NetAddr.ipv4HexToDec(workSplit[1]));
        ipv6 = IPv6Address.fromString(ipAsString);
      } else {
        ipv4Integer = NetAddr.toIntIpv4(workSplit[1]);
        ipv6 = IPv6Address.fromString("::ffff:" + NetAddr.ipv4DecToHex(workSplit[1]));
      }

      ipv6HighBits = ipv6.getHighBits();
      ipv6LowBits = ipv6.getLowBits();
      break;

    case IPV4:
      this.ipv4Integer = NetAddr.toIntIpv4(ipAsString);
      break;

    default:
      break;
    }
  }

  /**
   * Initializes the instance from the two 64-bit halves of an IPv6 address
   * 
   * @param ipv6High - high 64 bits of IPv6 address
   * @param ipv6Low - low 64 bits of IPv6 address
   * @param prefixLength - prefix length or mask of the IP address
   */
  private void constructInstance(Long ipv6High, Long ipv6Low, Integer prefixLength) {
    if (ipv6High != null && ipv6Low != null) {
      // The type is derived by formatting the halves as eight fully written groups, so an address
      // that the check rejects leaves the instance unchanged.
      IPAddressType type = NetAddr.getIPAddressType(longsToString(ipv6High, ipv6Low), true);

      if (!type.equals(IPAddressType.UNKNOWN)) {
        ipv6HighBits = ipv6High;
        ipv6LowBits = ipv6Low;
        maskOrPrefixLength = prefixLength;
        // The low 32 bits of the low half are kept as the IPv4 value, which is the embedded
        // address for an IPv4-mapped IPv6 address.
        ipv4Integer = ipv6Low.intValue();
        ipAddressType = type;
      }
    }
  }

  /**
   * Converts IP address represented as a long[] to String representation
   * 
   * @param highBits - high 64 bits of IPv6 address
   * @param lowBits - low 64 bits of IPv6 address
   * @return converted String instance
   */
  private static String longsToString(Long highBits, Long lowBits) {
    StringBuilder sb = new StringBuilder();

    if (highBits != null && lowBits != null) {
      Long[] longsArray = { highBits, lowBits };
      // group counts bytes across both halves, so a colon follows every second byte except the
      // sixteenth, giving eight groups of four hex digits.
      int group = 0;

      for (Long l : longsArray) {
        byte[] byteArray = new byte[Long.BYTES];
        java.nio.ByteBuffer wrap = java.nio.ByteBuffer.wrap(byteArray);
        wrap.putLong(l);

        Formatter formatter = new Formatter(sb);
        for (byte b : byteArray) {
          formatter.format("%02x", b);
          group++;
          if (group % 2 == 0 && group != 16) {
            formatter.format(":");
          }
        }
        formatter.close();
      }
    }
    return sb.toString();
  }

  /**
   * Converts BigInteger to Long[]
   * 
   * @param ipAsBigInteger - IPv6 address represented by BigInteger
   * @return converted Long[]
   */
  private Long[] bigIntegerToLongs(BigInteger ipAsBigInteger) {
    Long[] ipAsLongs = new Long[2];

    if (ipAsBigInteger != null) {
      byte[] targetArray = new byte[16];
      if (ipAsBigInteger.signum() < 0) {
        Arrays.fill(targetArray, (byte) 0xFF);
      }
      byte[] byteArray = ipAsBigInteger.toByteArray();
      int offset = (byteArray.length == 17 && byteArray[0] == 0) ? 1 : 0;
      java.nio.ByteBuffer bb = java.nio.ByteBuffer.wrap(targetArray);
      // Right-aligns the value in 16 bytes, sign-extending negative values; a leading zero sign
      // byte is dropped, and a BigInteger needing more than 128 bits throws IllegalArgumentException.
      bb.position(16 - byteArray.length + offset);
      bb.put(byteArray, offset, byteArray.length - offset);

      ipAsLongs[0] = MathUtils.getLong(Arrays.copyOfRange(targetArray, 0, 8));
      ipAsLongs[1] = MathUtils.getLong(Arrays.copyOfRange(targetArray, 8, 16));
    }
    return ipAsLongs;
  }

  /* 
  * @see java.lang.Object#toString()
  */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("");
    sb.append("IpAddress [");

    sb.append(" Type=" + this.ipAddressType);
    sb.append(", IP address=" + toString(this.ipAddressType, false));
    sb.append(", prefix/mask=" + this.maskOrPrefixLength);
    sb.append(" ]");

    return sb.toString();
  }

  /**
   * Converts an IPAddress instance to the String representation
   * 
   * @param formatType       converted String format type
   * @param withMaskOrPrefix include mask or prefix into converted String or not
   * @return String representation of the IP address
   */
  public String toString(IPAddressType formatType, boolean withMaskOrPrefix) {
    StringBuilder sb = new StringBuilder("");

    switch (formatType) {
    case IPV6:
      if (this.ipAddressType.equals(IPAddressType.IPV6) || this.ipAddressType.equals(IPAddressType.IPV4_MAPPED_IPV6))
        sb.append(IPv6Address.fromString(longsToString(this.ipv6HighBits, this.ipv6LowBits)));
      break;
    case IPV4_MAPPED_IPV6:
      if (this.ipAddressType.equals(IPAddressType.IPV4) || this.ipAddressType.equals(IPAddressType.IPV4_MAPPED_IPV6))
        sb.append("::ffff:" + NetAddr.toIpv4Addr(this.ipv4Integer));
      break;
    case IPV4:
      // ipv4Integer is printed even for IPV6 instances, where it holds the low 32 bits or is null.
      sb.append(NetAddr.toIpv4Addr(this.ipv4Integer));
      break;
    default:
    }
    if (withMaskOrPrefix)
      sb.append("/" + this.maskOrPrefixLength);

    return sb.toString();
  }

  /**
   * Calculates and returns hash code of IP address
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;

    if (ipAddressType != null) {
      switch (ipAddressType) {
      case IPV6:
        result = prime * result + ((ipv6HighBits == null) ? 0 : ipv6HighBits.hashCode());
        result = prime * result + ((ipv6LowBits == null) ? 0 : ipv6LowBits.hashCode());
        if (maskOrPrefixLength != null) {
          // A prefix of 0, 128 or any other value but null hashes the same as 128 for values 0 and
          // 128, while equals compares the prefix exactly, so equal objects still share a hash.
          if (maskOrPrefixLength != 0 && maskOrPrefixLength != 128) {
            result = prime * result + maskOrPrefixLength.hashCode();
          }else {
            result = prime * result + "128".hashCode();
          }
        }
        break;
      case IPV4:
      case IPV4_MAPPED_IPV6:
        // IPv4 and mapped addresses hash on ipv4Integer alone, matching equals, which ignores the
        // mask for these types.
        result = prime * result + ((ipv4Integer == null) ? 0 : ipv4Integer.hashCode());
        break;
      default:
        break;
      }
    }
 
    return result;
  }

  /**
   * Returns true if IP addresses are equals otherwise false
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    IPAddress other = (IPAddress) obj;
    // Only this instance's type selects the compared fields, so an IPV4 instance and a mapped
    // instance with the same ipv4Integer are equal.
    if (this.ipAddressType != null) {
      switch (this.ipAddressType) {
      case IPV6:
        if (this.ipv6HighBits == null) {
          if (other.ipv6HighBits != null)
            return false;
        } else if (!this.ipv6HighBits.equals(other.ipv6HighBits))
          return false;
        if (this.ipv6LowBits == null) {
          if (other.ipv6LowBits != null)
            return false;
        } else if (!this.ipv6LowBits.equals(other.ipv6LowBits))
          return false;
        if (this.maskOrPrefixLength == null) {
          if (other.maskOrPrefixLength != null)
            return false;
        } else if (!this.maskOrPrefixLength.equals(other.maskOrPrefixLength))
          return false;
        break;
      case IPV4:
      case IPV4_MAPPED_IPV6:
        if (other.ipAddressType != IPAddressType.IPV4 && other.ipAddressType != IPAddressType.IPV4_MAPPED_IPV6)
          return false;
        if (this.ipv4Integer == null) {
          if (other.ipv4Integer != null)
            return false;
        } else if (!this.ipv4Integer.equals(other.ipv4Integer))
          return false;
        break;
      case UNKNOWN:
        return other.ipAddressType == IPAddressType.UNKNOWN;
      default:
  	break;
      }
      return true;
    } else {
      return false;
    }
  }
  
  @Override
  public Object clone() throws CloneNotSupportedException {
    // Fields are copied directly; the boxed values are immutable, so sharing them is enough.
    IPAddress clonedAddress = new IPAddress();
    
    clonedAddress.ipAddressType = this.ipAddressType;
    clonedAddress.maskOrPrefixLength = this.maskOrPrefixLength;
    clonedAddress.ipv4Integer = this.ipv4Integer;
    clonedAddress.ipv6HighBits = this.ipv6HighBits;
    clonedAddress.ipv6LowBits = this.ipv6LowBits;
    
    return clonedAddress;
  }
}

/*
 * Three status values with codes 0 to 2. convert resolves a code through EnumConverter and returns
 * UNKNOWN for null or unmatched input, so 5 becomes UNKNOWN.
 */
package com.brivilio.cdc.configuration.enums;

public enum NetunitStatusTypes implements EnumConverter {
  UNKNOWN(0), CONGESTED(1), CLEARED(2);
  public final int code;

  NetunitStatusTypes(int code) {
    this.code = code;
  }

  @Override
  public int getCode() {
    return this.code;
  }

  public static NetunitStatusTypes convert(Integer v) {
    Object type = EnumConverter.convert(NetunitStatusTypes.class, v);
    return type == null ? NetunitStatusTypes.UNKNOWN : (NetunitStatusTypes)type;
  }
}

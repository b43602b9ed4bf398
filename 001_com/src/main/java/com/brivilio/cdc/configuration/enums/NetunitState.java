/*
 * Three states with codes 1 to 3. convert resolves a code through EnumConverter and treats null or
 * an unknown code such as 0 as ACTIVE, never as null.
 */
package com.brivilio.cdc.configuration.enums;

public enum NetunitState implements EnumConverter {
  INIT(1), ACTIVE(2), DELETED(3);
  public final int code;
  NetunitState(int code) {
    this.code = code;
  }
  @Override
  public int getCode() {
    return this.code;
  }
  public static NetunitState convert(Integer v) {
    Object type = EnumConverter.convert(NetunitState.class, v);
    return type == null ? NetunitState.ACTIVE : (NetunitState)type;
  }
}

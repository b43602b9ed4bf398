/*
 * Threshold kinds with codes 0 to 2, resolvable from an integer code or from text. Both convert
 * overloads return NA when nothing matches.
 */
package com.brivilio.cdc.configuration.enums;

public enum ThresholdTypes implements EnumConverter {
  NA(0), ABSOLUTE(1), RELATIVE(2);

  public final int code;

  ThresholdTypes(int code) {
    this.code = code;
  }

  @Override
  public int getCode() {
    return this.code;
  }

  public static ThresholdTypes convert(Integer v) {
    Object type = EnumConverter.convert(ThresholdTypes.class, v);
    return type == null ? ThresholdTypes.NA : (ThresholdTypes)type;
  }

  public static ThresholdTypes convert(String s) {
    // Upper-casing makes the name match ignore case, so "relative" gives RELATIVE. The input s
    // must be non-null, because it is upper-cased before the lookup runs.
    Object type = EnumConverter.convert(ThresholdTypes.class, s.toUpperCase());
    return type == null ? ThresholdTypes.NA : (ThresholdTypes)type;
  }
}

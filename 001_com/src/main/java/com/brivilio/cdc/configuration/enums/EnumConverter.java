/*
 * Lets enums that carry integer codes turn a code or a name back into a constant by a linear
 * search over the class's constants. Each lookup returns null when the class, the input or a match
 * is missing.
 */
package com.brivilio.cdc.configuration.enums;

public interface EnumConverter {
  int getCode();

  /**
   * Falls back to the number's decimal text when no constant matches, so code 7 with no match
   * gives "7".
   */
  static String toEnumString(Class<? extends EnumConverter> enumConverter, Integer v) {
    EnumConverter type = EnumConverter.convert(enumConverter, v);
    return (type == null ? Integer.toString(v) : type.toString());
  }

  static EnumConverter convert(Class<? extends EnumConverter> enumConverter, Integer v) {
    if (enumConverter != null && v != null) {
      for (EnumConverter type : enumConverter.getEnumConstants()) {
        if (type.getCode() == v.intValue()) {
          return type;
        }
      }
    }
    return null;
  }

  static EnumConverter convert(Class<? extends EnumConverter> enumConverter, String s) {
    if (enumConverter != null && s != null) {
      for (EnumConverter type : enumConverter.getEnumConstants()) {
        // The match is case-sensitive and compares against toString, which for an enum is its name
        // unless overridden.
        if (type.toString().equals(s)) {
          return type;
        }
      }
    }
    return null;
  }
}

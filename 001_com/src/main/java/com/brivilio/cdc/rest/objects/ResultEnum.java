/*
 * Contract for result values that expose a numeric code and a message.
 */
package com.brivilio.cdc.rest.objects;

public interface ResultEnum {
  int getCode();
  String getMessage();
}

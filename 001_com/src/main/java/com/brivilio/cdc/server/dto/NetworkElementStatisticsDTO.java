package com.brivilio.cdc.server.dto;

/**
 * Carries no fields, so it serializes as an empty object.
 */
public class NetworkElementStatisticsDTO {
}

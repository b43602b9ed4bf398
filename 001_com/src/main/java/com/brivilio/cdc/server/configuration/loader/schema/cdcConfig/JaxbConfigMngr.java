/*
 * Declares an empty public class with no fields, methods or state.
 */
package com.brivilio.cdc.server.configuration.loader.schema.cdcConfig;

public class JaxbConfigMngr {
}

/*
 * Starts the engine in stand-by mode and checks that it answers web requests while congestion
 * control stays inactive, even after a configuration enabling it is accepted.
 */
package com.brivilio.cdc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.brivilio.cdc.server.CdcServerManager;

import org.junit.jupiter.api.Test;

/**
 * The start's stand-by branch: run with cdc_operational_mode=1 (its own surefire execution in the pom).
 */
class StandByStartTest {

    @Test
    void inStandByTheEngineWaitsAndTheWebServerAnswers() throws Exception {
        EngineRun.start();

        assertFalse(CdcServerManager.getInstance().isCdcActive());
        assertEquals(200, EngineRun.get("/login").statusCode());
        // A stand-by engine returns an empty configuration body.
        assertEquals("", EngineRun.get("/configuration").body());
        assertEquals(200, EngineRun.postJson("/configuration", "{\"qualaTroEnabled\":true}").statusCode());
        assertFalse(CdcServerManager.getInstance().isCdcActive());
    }
}

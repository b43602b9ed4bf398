package com.brivilio.cdc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivilio.cdc.configuration.CdcConfiguration;
import com.brivilio.cdc.server.CdcServerManager;
import com.brivilio.nms.infra.snmp.mibs.AllotMib;
import com.brivilio.nms.infra.snmp.subagent.SnmpSubagent;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * The program's start as main joins it, in a copy of the home folder with the engine's
 * operational mode set (see the surefire settings in the pom).
 */
class CdcClientManagerStartTest {

    @Test
    void startReadsTheConfigurationActivatesTheEngineAndServesTheLoginPage() throws Exception {
        // start wipes the earlier run's folders and copies conf afresh before main runs.
        EngineRun.start();

        assertTrue(CdcServerManager.getInstance().isCdcActive());
        assertEquals("127.0.0.1", CdcConfiguration.getCdcConfigData().getClearSeeTargetList().get(0).getIp());
        assertTrue(new File("log").isDirectory());
        assertNotNull(SnmpSubagent.getInstance().getMib(AllotMib.class.getName()));
        // A 200 here shows the web server is up on the free port.
        assertEquals(200, EngineRun.get("/login").statusCode());
    }
}

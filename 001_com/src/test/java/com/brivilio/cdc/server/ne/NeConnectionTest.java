/*
 * Starts the engine against a local NE peer and follows one connection through channel setup, unit
 * set and delete commands, and reconnection after the peer closes every socket.
 */
package com.brivilio.cdc.server.ne;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivilio.cdc.EngineRun;
import com.brivilio.cdc.server.ne.enums.NeConnectionState;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

/**
 * NE connections and the unit configuration sent through the NE: the started engine connects to an NE peer of the test's own at the
 * configured address (127.0.0.1, NE port 5555), with a provision port above 32767.
 */
class NeConnectionTest {

    /**
     * Matches frames by channel (0 control, 1 provision) and message type.
     */
    static Predicate<int[]> frame(int channel, int type) {
        return f -> f[0] == channel && f[1] == type;
    }

    /**
     * Matches unit commands by type and unit id on either channel.
     */
    static Predicate<int[]> unit(int type, int unitId) {
        return f -> f[1] == type && f[2] == unitId;
    }

    @Test
    void theEngineConnectsSyncsSendsUnitsAndReconnectsAfterTheNeDrops() throws Exception {
        NePeer ne = new NePeer(5555, 40000, 30);
        EngineRun.start();

        // A type 34 frame on each channel, then 2048 type 44 frames on provision, must arrive
        // before the connection state is checked.
        assertTrue(ne.waitFor(frame(0, 34), 1));
        assertTrue(ne.waitFor(frame(1, 34), 1));
        assertTrue(ne.waitFor(frame(1, 44), 2048));
        NeManager neManager = NeManagerAgent.instance().getAllNeManagers().iterator().next();
        assertEquals(NeConnectionState.Connected, neManager.getConnected());

        String units = "101,unit-a,10000\n102,unit-b\n";
        EngineRun.postJson("/configuration", "{\"qualaTroEnabled\":true,\"qoeNetunitConfigFileZippedFlag\":true,"
                + "\"qoeNetunitConfigFileZipped\":\"" + EngineRun.zippedHex(units) + "\"}");
        // Posting two units makes the engine send a type 40 set frame for each.
        assertTrue(ne.waitFor(unit(40, 101), 1) && ne.waitFor(unit(40, 102), 1));

        EngineRun.postJson("/configuration", "{\"qualaTroEnabled\":true,\"qoeNetunitConfigFileZippedFlag\":true,"
                + "\"qoeNetunitConfigFileZipped\":\"" + EngineRun.zippedHex("101,unit-a,10000\n") + "\"}");
        // Posting the list again without 102 sends a type 41 delete for 102 and none for 101.
        assertTrue(ne.waitFor(unit(41, 102), 1));
        assertEquals(0, ne.count(unit(41, 101)));

        ne.drop();
        // After the drop the engine reconnects on its own, so each channel sees a second type 34
        // frame.
        assertTrue(ne.waitFor(frame(0, 34), 2));
        assertTrue(ne.waitFor(frame(1, 34), 2));
        assertEquals(NeConnectionState.Connected, neManager.getConnected());
        assertTrue(EngineRun.get("/statistics/topologyChart").body().contains("\"product\":\"AOS\",\"ip\":\"127.0.0.1\"}"));
        assertTrue(new String(Files.readAllBytes(Paths.get("log/Fup_Statistics.log"))).contains("name..........: NE-1"));
    }
}

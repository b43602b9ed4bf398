/*
 * Starts the engine, loads a one-unit net-unit table through /configuration, then runs
 * CdcAdmin.main with several argument lists and checks the effect of each. The effects are the
 * unit map file, log lines from the statistics commands, frames an NePeer receives, and the texts
 * for help, a failed DS version read and an unknown option. Results are awaited by polling,
 * because they may appear after main returns.
 */
package com.brivilio.cdc.utils.admin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivilio.cdc.EngineRun;
import com.brivilio.cdc.server.ne.NePeer;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * The admin command line, built from its arguments and executed by the started engine.
 */
@ExtendWith(OutputCaptureExtension.class)
class CdcAdminTest {

    /**
     * Polls the captured stdout every 100 ms, up to 150 times or about 15 seconds. A timeout
     * returns false rather than throwing, so the caller's assertTrue is what fails.
     */
    static boolean waitFor(CapturedOutput output, String text) throws InterruptedException {
        for (int i = 0; i < 150 && !output.getOut().contains(text); i++) {
            Thread.sleep(100);
        }
        return output.getOut().contains(text);
    }

    @Test
    void commandsReachTheEngineAndBadOnesAreRefused(CapturedOutput output) throws Exception {
        EngineRun.start();
        EngineRun.postJson("/configuration", "{\"qualaTroEnabled\":true,\"qoeNetunitConfigFileZippedFlag\":true,"
                + "\"qoeNetunitConfigFileZipped\":\"" + EngineRun.zippedHex("101,unit-a,10000\n") + "\"}");

        CdcAdmin.main(new String[] {"-p"});
        File map = new File("log/maps/NetUnitsMap.log");
        // The file may not exist yet or may not list unit-a yet, so this waits up to 100 × 100 ms.
        // If the file never appears, readAllBytes below throws instead of the assertion failing.
        for (int i = 0; i < 100 && !(map.exists() && new String(Files.readAllBytes(map.toPath())).contains("unit-a")); i++) {
            Thread.sleep(100);
        }
        assertTrue(new String(Files.readAllBytes(map.toPath())).contains("| 101     | unit-a    |"));

        CdcAdmin.main(new String[] {"-c", "-fup", "1"});
        assertTrue(waitFor(output, "<id:1/127.0.0.1>: reset statistics."));
        CdcAdmin.main(new String[] {"-c", "-fup", "0"});
        assertTrue(waitFor(output, "fupId=0 ,statisticsCmd"));
        // The peer is created before the -ne command is sent so that it can receive the frames the
        // command causes.
        NePeer ne = new NePeer(InetAddress.getByName("127.0.0.2"), 5555, 5556, 30);
        CdcAdmin.main(new String[] {"-ne", "127.0.0.2", "30", "0"});
        // 34 and 43 are the same codes NeDevice uses for NEGOTIATION_RESOLUTION and SYNC_BULK.
        assertTrue(ne.waitFor(f -> f[0] == 0 && f[1] == 34, 1));
        assertTrue(ne.waitFor(f -> f[0] == 1 && f[1] == 43, 1));

        CdcAdmin.main(new String[] {"-h"});
        assertTrue(output.getOut().contains("-ne <IP> <ds ver> <fup id>"));
        // Giving only the IP leaves out the DS version and fup id. The expected text is the
        // DS-version read failure, not the unknown-argument refusal checked last.
        CdcAdmin.main(new String[] {"-ne", "127.0.0.1"});
        assertTrue(output.getOut().contains("Fail to read DsVersion"));
        CdcAdmin.main(new String[] {"-x"});
        assertTrue(output.getOut().contains("Unable to process command: unknown/missing argument."));
    }
}

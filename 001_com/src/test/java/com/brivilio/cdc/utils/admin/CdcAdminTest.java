package com.brivilio.cdc.utils.admin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivilio.cdc.EngineRun;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * J17: the admin command line, built from its arguments and executed by the started engine.
 */
@ExtendWith(OutputCaptureExtension.class)
class CdcAdminTest {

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
        for (int i = 0; i < 100 && !(map.exists() && new String(Files.readAllBytes(map.toPath())).contains("unit-a")); i++) {
            Thread.sleep(100);
        }
        assertTrue(new String(Files.readAllBytes(map.toPath())).contains("| 101     | unit-a    |"));

        CdcAdmin.main(new String[] {"-c", "-fup", "0"});
        assertTrue(waitFor(output, "resetCounters=true"));
        CdcAdmin.main(new String[] {"-ne", "127.0.0.1", "30", "0"});
        assertTrue(waitFor(output, "neIP=127.0.0.1 ,dsVersion=30"));

        CdcAdmin.main(new String[0]);
        CdcAdmin.main(new String[] {"-h"});
        assertTrue(output.getOut().split("-ne <IP> <ds ver> <fup id>", -1).length == 3);
        CdcAdmin.main(new String[] {"-ne", "127.0.0.1"});
        assertTrue(output.getOut().contains("Fail to read DsVersion"));
        CdcAdmin.main(new String[] {"-x"});
        assertTrue(output.getOut().contains("Unable to process command: unknown/missing argument."));
    }
}

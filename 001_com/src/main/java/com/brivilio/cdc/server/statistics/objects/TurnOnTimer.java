/*
 * Schedules a one-shot task that, after a configured wait, reactivates a ClearSeeData entry: it
 * restores its retry count, marks it active and calls NetunitReportService, all while holding the
 * lock the caller passed in.
 */
package com.brivilio.cdc.server.statistics.objects;

import com.brivilio.cdc.configuration.loader.cdcConfig.RuleEngineConfigFile;
import com.brivilio.cdc.server.statistics.NetunitReportService;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;

public class TurnOnTimer extends TimerTask {
    private final Lock lock;
    private final ClearSeeData clearSeeData;
    
    public TurnOnTimer(Lock lock, ClearSeeData csData) {
        this.lock = lock;
        this.clearSeeData = csData;
    }
    
    public static void activateCsTimer(ClearSeeData currentCs, Lock lock) {
        TurnOnTimer task = new TurnOnTimer(lock, currentCs);
        String currentCsIp = currentCs.getTargetIpInfo().getIp();
        // Each call starts its own Timer thread, named after the target IP.
        Timer timer = new Timer(currentCsIp);
        // The delay in seconds is the update interval times the number of intervals before
        // reactivation, e.g. 30 × 4 = 120 s, scheduled as 120000 ms.
        long delay = RuleEngineConfigFile.getInstance().getCsUpdateInterval() * 
                RuleEngineConfigFile.getInstance().getCsUpdateIntervalUntilReactivation();
        timer.schedule(task, delay*1000);
    }
    
    @Override
    public void run() {
        lock.lock();
        try {
            this.clearSeeData.setNumberOfRetries(RuleEngineConfigFile.getInstance().getNumberOfRetriesForCS());
            this.clearSeeData.setCsActivationState(true);
            NetunitReportService.getInstance().csIpForRelevantSite(false);
        } finally {
            lock.unlock();
        }
    }
}

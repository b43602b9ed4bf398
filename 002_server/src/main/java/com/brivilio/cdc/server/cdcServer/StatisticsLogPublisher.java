/*
 * Writes a plain-text statistics report to a fixed file in the CDC log directory on a repeating
 * schedule. activate starts a timer that calls dumpStats every five seconds, after a five-second
 * delay, and shutdown cancels that timer. Both take activateLock, so a start and a stop cannot
 * interleave. Each dump rewrites the whole file: a header, netunit totals read from the
 * NetworkUnitMapper singleton, and then sections that the report service, the server manager and
 * the NE manager agent write into the same writer.
 */
package com.brivilio.cdc.server.cdcServer;

import com.brivilio.cdc.common.configuration.enums.NetunitStatusTypes;
import com.brivilio.cdc.server.cdcServer.maps.NetworkUnitMapper;
import com.brivilio.cdc.server.configuration.enums.CdcConstants;
import com.brivilio.cdc.server.data.objects.NetworkUnitData;
import com.brivilio.cdc.server.ne.NeManagerAgent;
import com.brivilio.cdc.server.statisticsServices.NetunitReportService;
import com.brivilio.nms.common.logging.LogUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

public class StatisticsLogPublisher {
    private Class<? extends StatisticsLogPublisher> thisClass = getClass();
    private String statisticsFileName = "Cdc_Statistics.log";
    private Object activateLock = new Object();
    private Timer publisherTimer = null;
    
    public StatisticsLogPublisher(){
    }
    
    /**
     * Calling activate again without shutdown leaves the first timer running, because
     * createPublisherTimer only logs a warning.
     */
    public void activate(){
        synchronized (activateLock) {
            LogUtils.info(thisClass, "activate NeManagerAgent");
            createPublisherTimer();
        }
    }

    public void shutdown(){
        synchronized (activateLock) {
            LogUtils.info(thisClass, "deactivate NeManagerAgent");
            // The field is reset to null so that a later activate can start a fresh timer.
            // Timer.cancel lets a dump that is already running finish.
            if(publisherTimer != null){
                publisherTimer.cancel();
                publisherTimer = null;
            }
            
        }
    }
    
    private void createPublisherTimer() {
        if (publisherTimer != null) {
            LogUtils.warn(thisClass, "Publisher timer already active");
            return;
        }
        publisherTimer = new Timer();
        // Fixed-rate scheduling uses a 5000 ms delay and period. If one dump runs late, Timer runs
        // the following ones back to back to catch up.
        publisherTimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                dumpStats();
            }
        }, 5000, 5000);
    }
    
    public void dumpStats() {
        BufferedWriter out = null;
        try {
          // Create file 
          out = new BufferedWriter(new FileWriter(CdcConstants.getCdcLogPath() + File.separatorChar + statisticsFileName));
          NetworkUnitMapper networkUnitMapper = NetworkUnitMapper.getInstance();
          
          out.write("CDC STATISTICS");
          out.newLine();
          out.write("**************");
          out.newLine();
          
          // values() is a live view of the mapper's concurrent map. If units are added or removed
          // meanwhile, the printed size and the units counted in the loop can differ.
          Collection<NetworkUnitData> networkUnitDataList  = networkUnitMapper.getAllNetworkUnits();
          out.write("Total NetUnits:  " + networkUnitDataList.size());
          out.newLine();
          int totalCongested = 0;
          int totalCleared = 0;
          // Units in any state other than CONGESTED or CLEARED fall into neither count. For
          // example, 10 units with 3 congested and 5 cleared leave 2 units in other states.
          for (NetworkUnitData networkUnitData : networkUnitDataList){
              if (networkUnitData.getInboundCongestionState() == NetunitStatusTypes.CONGESTED){
                  totalCongested++;
              }else if (networkUnitData.getInboundCongestionState() == NetunitStatusTypes.CLEARED){
                  totalCleared++;
              }
          }
          out.write("Total Congested: " + totalCongested);
          out.newLine();
          out.write("Total Cleared:   " + totalCleared);
          out.newLine();
          out.newLine();
          
          out.write("    Report Netunit Statistics:");
          out.newLine();
          out.write("********************");
          out.newLine();
          // This method owns the writer and closes it in the finally block only after every
          // section has written to it.
          NetunitReportService.getInstance().dumpStats(out);
          out.newLine();
          
          CdcServerManager.getInstance().dumpStats(out);
          out.newLine();
          out.write("    Fups Statistics:");
          out.newLine();
          out.write("********************");
          out.newLine();
          NeManagerAgent.instance().printStatistics(out, CdcConstants.getCdcLogPath());
          
        } catch (final Throwable e) {
          // Catch exception if any
          LogUtils.warn(thisClass, "Failed to write Statistics log", e);
        }finally{
            if (out != null){
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtils.warn(thisClass, "Failed to close Statistics log");
                }
            }
        }
    }
    
}

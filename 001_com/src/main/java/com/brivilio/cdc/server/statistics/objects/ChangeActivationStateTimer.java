/*
 * Singleton TimerTask that polls the cdc_operational_mode environment variable every 5 seconds
 * until it equals "0". It then loads the rule engine configuration file from the conf path into a
 * new CDCRestController and cancels itself. activateReMonitoringThread schedules it at most once,
 * using the static scheduled flag under the class lock. A TimerTask can be scheduled only once, so
 * the flag also keeps repeated calls from throwing IllegalStateException.
 */
package com.brivilio.cdc.server.statistics.objects;

import com.brivilio.cdc.configuration.CdcConstants;
import com.brivilio.cdc.configuration.object.CdcConfigData;
import com.brivilio.cdc.server.persistency.JsonPersistencyManager;
import com.brivilio.cdc.utils.logging.LogUtils;
import com.brivilio.cdc.web.controllers.CDCRestController;
import com.google.gson.reflect.TypeToken;

import java.util.Timer;
import java.util.TimerTask;

public class ChangeActivationStateTimer extends TimerTask {

  private static Class<? extends ChangeActivationStateTimer> thisClass = ChangeActivationStateTimer.class;

  private static ChangeActivationStateTimer instance = new ChangeActivationStateTimer();

  private static final String reActiveMode = "0";

  private static boolean scheduled = false;

  public static ChangeActivationStateTimer getInstance() {
    return instance;
  }

  private ChangeActivationStateTimer() {

  }

  /**
   * Schedules the shared task once; later calls leave it as it is. The Timer thread keeps running
   * after the task cancels itself.
   */
  public static synchronized void activateReMonitoringThread() {
    if (scheduled) {
      return;
    }
    scheduled = true;
    Timer timer = new Timer();
    long period = 5000L;
		/* Start the monitoring timer task */
    timer.scheduleAtFixedRate(instance, 0, period);

  }

  @Override
  public void run() {
    String reOperationalMode = System.getenv("cdc_operational_mode");
    // An unset variable or any other value leaves the task running, to check again on the next
    // tick.
    if (reOperationalMode != null && reOperationalMode.equals(reActiveMode)) {
      if(LogUtils.isDebugEnabled(thisClass))
        LogUtils.debug(thisClass, "Rule-Engine is in active mode.");
      CDCRestController cdcRestController = new CDCRestController();
      cdcRestController.setConfigData((CdcConfigData)JsonPersistencyManager
          .getInstance()
          .readCdcConfig(CdcConstants.getCdcConfPath() + "rule_engine_configuration.conf", new TypeToken<CdcConfigData>() {}.getType()));
      // Cancelling stops further runs, so the configuration is loaded only once.
      cancel();
    }
  }


}

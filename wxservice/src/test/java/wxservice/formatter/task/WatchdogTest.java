package wxservice.formatter.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The Watchdog's restart of the service when no data arrived in an interval.
 */
public class WatchdogTest
{
   @Test
   public void restartsTheServiceOnlyAfterAnIntervalWithoutData()
   {
      TaskHarness harness = new TaskHarness(Watchdog.class);
      new Watchdog("watchdog.formatter", TaskHarness.config(), harness, harness);

      harness.task.run();
      assertEquals(1, harness.restarts);
      assertTrue(harness.log.toString(), harness.log.toString().contains("WARNING resetWxService"));

      harness.post("thermometer.task.temperature", 20.0);
      harness.task.run();
      assertEquals(1, harness.restarts);

      // Each interval needs data of its own.
      harness.task.run();
      assertEquals(2, harness.restarts);
   }
}

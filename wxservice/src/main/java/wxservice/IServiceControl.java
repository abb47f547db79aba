package wxservice;

import com.dalsemi.onewire.OneWireException;

import java.io.IOException;

/**
 * This interface gives the sensor and formatter tasks control over the <code>Service</code>
 * that created them.
 *
 */
public interface IServiceControl
{
   /**
    * Initializes the service in accordance with its configuration, restarting all of its tasks.
    * @throws IOException If the configuration could not be read.
    * @throws OneWireException If the one wire network adapter is not available.
    */
   public void initializeService() throws IOException, OneWireException;

   /**
    * Schedules a task for repeated execution at a fixed rate.
    * @param task The task to execute.
    * @param delay The delay before the first execution in milliseconds.
    * @param interval The interval between executions in milliseconds.
    */
   public void scheduleTask(Runnable task, long delay, long interval);
}

package wxservice.formatter.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import wxservice.DataEvent;
import wxservice.IDataExchange;
import wxservice.IDataExchangeListener;
import wxservice.IServiceControl;

/**
 * The service around one formatter task: passes posted data to the task's listeners, keeps the
 * task it schedules, counts the restarts it asks for and gathers the task's log.
 */
class TaskHarness extends Handler implements IDataExchange, IServiceControl
{
   final List<IDataExchangeListener> listeners = new ArrayList<>();
   final StringBuilder log = new StringBuilder();
   final Logger logger;
   Runnable task = null;
   int restarts = 0;

   TaskHarness(Class<?> taskClass)
   {
      logger = Logger.getLogger(taskClass.getName());
      logger.addHandler(this);
   }

   /** @return the service's defaults with the given key and value pairs over them. */
   static Properties config(String... settings)
   {
      Properties config = new Properties();
      ResourceBundle defaults = ResourceBundle.getBundle("wxservice/Defaults");
      for (String key : defaults.keySet())
      {
         config.setProperty(key, defaults.getString(key));
      }
      // The daily rain total restarts in the first sampling interval after midnight; 1 ms keeps
      // the samples of a test out of it.
      config.setProperty("precipitation.task.sampling.interval", "1");
      for (int ii = 0; ii < settings.length; ii += 2)
      {
         config.setProperty(settings[ii], settings[ii + 1]);
      }
      return config;
   }

   /** Posts one set of readings under the task names of the defaults, with these wind speeds. */
   void postReadings(double... speeds)
   {
      post("thermometer.task.temperature", 19.0);
      post("thermometer.task.temperature", 21.0);
      post("hygrometer.task.dewpoint", 10.0);
      post("hygrometer.task.humidity", 45.0);
      for (double speed : speeds)
      {
         post("anemometer.task.speed", speed);
      }
      post("windvane.task.direction", 4);
      post("barometer.task.pressure", 1013.2);
      post("precipitation.task.rate", 3);
      post("precipitation.task.total", 1200);
      post("precipitation.task.total", 1210);
   }

   @Override
   public void post(String name, Number value)
   {
      DataEvent event = new DataEvent(this, name, value);
      for (IDataExchangeListener listener : listeners)
      {
         listener.dataAdded(event);
      }
   }

   @Override
   public void addDataExchangeListener(IDataExchangeListener listener)
   {
      listeners.add(listener);
   }

   @Override
   public void removeDataExchangeListener(IDataExchangeListener listener)
   {
      listeners.remove(listener);
   }

   @Override
   public void start()
   {
   }

   @Override
   public void cancel()
   {
   }

   @Override
   public void initializeService()
   {
      restarts++;
   }

   @Override
   public void scheduleTask(Runnable task, long delay, long interval)
   {
      this.task = task;
   }

   @Override
   public void publish(LogRecord record)
   {
      log.append(record.getLevel()).append(' ').append(record.getMessage()).append('\n');
   }

   @Override
   public void flush()
   {
   }

   @Override
   public void close()
   {
   }
}

package wxservice;

import com.dalsemi.onewire.OneWireAccessProvider;
import com.dalsemi.onewire.OneWireException;
import com.dalsemi.onewire.adapter.DSPortAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import wxservice.logging.DailyStreamHandler;

/**
 * This class controls the data flow from sensor data sourcing objects to
 * data sink object (e.g. data recording).
 *
 */
public class Service implements IService, IServiceControl
{
   /**
    * The Administrator key for authentication of privileged method access.
    */
   public static final String CFG_ADMINISTRATOR_KEY = "wxservice.administrator.key";

   /**
    * The key suffix for the class name to use as the data sink.
    */
   public static final String CFG_CLASS_NAME_KEY = ".classname";

   /**
    * The base name for the application resources.
    */
   public static final String RESOURCE_NAME = "wxservice/Service";

   /**
    * The resources for the application.
    */
    public static final ResourceBundle RESOURCES = ResourceBundle.getBundle(RESOURCE_NAME);

   /**
    * The user home directory for the application.
    */
   public static final String USER_HOME = System.getProperty("user.home", "");

   /**
    * The file separator character for the operating system.
    */
   public static final String FILE_SEPARATOR = System.getProperty("file.separator");

   /**
    * The base directory for the application.
    */
   public static final String BASE_DIR = USER_HOME + FILE_SEPARATOR + "wxservice";

   /**
    * The logging directory for the application.
    */
   public static final String LOG_DIR = BASE_DIR + FILE_SEPARATOR + "log";

   /**
    * The name of the application configuration file.
    */
   private static final String CONFIG_FILE = BASE_DIR + FILE_SEPARATOR + "wxservice.properties";

   /**
    * The name of the application.
    */
   public static final String NAME = "wxservice";

   /**
    * The logging instance for the application.
    */
   private static final Logger LOGGER;

   /**
    * The static initializer for the logger.
    */
   static
   {
      // Create the logger for this application.
      LOGGER = Logger.getLogger(Service.class.getName(), RESOURCE_NAME);
   }

   /**
    * The core pool size for the <code>ScheduledThreadPoolExecutor</code>.  Several threads
    * are used so that the timing of one device's command execution is not coupled to the
    * timing of another device's command execution.
    */
   private static final int CORE_POOL_SIZE = 15;

   private ScheduledThreadPoolExecutor m_scheduler = null;
   private Properties m_defaults = new Properties();
   private Properties m_config = null;
   private List<IServiceListener> m_listeners = Collections.synchronizedList( new ArrayList<>() );

   private DSPortAdapter m_adapter = null;

   /**
    * The data exchange for the application.
    */
   private IDataExchange m_dataExchange = null;

   /**
    * Constructs a <code>Service</code> instance under the specified parameters.
    * @param echo <code>true</code> if a daily stream handler is to be added to the
    * parent logger; <code>false</code> otherwise.
    * @throws ServiceException If the <code>Service</code> instance could not be constructed.
    */
   public Service(boolean echo) throws ServiceException
   {
      // Call the base class constructor.
      super();

      try
      {
         // Perform the initialization tasks.
         this.initializeLogger(echo);
         this.initializeDefaults();
         this.initializeService();
      }
      catch (OneWireException warning)
      {
         LOGGER.warning(toMessage(warning));
         LOGGER.log(Level.FINEST, warning.toString(), warning);
      }
      catch (RuntimeException | IOException severe)
      {
         throw new ServiceException(toMessage(severe), severe);
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public synchronized Properties getConfiguration() throws ServiceException
   {
      // Create a Properties instance with the configuration parameters for this application
      // with the Administrator key set to "default".  Note that the case where there
      // are no configuration parameters is handled by initConfiguration().
      Properties config = new Properties();
      for (String key : m_config.stringPropertyNames())
      {
         config.setProperty(key, m_config.getProperty(key));
      }
      config.setProperty(CFG_ADMINISTRATOR_KEY, "default");

      // Return the configuration parameters for this application.
      return config;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public synchronized void setConfiguration(Properties config) throws ServiceException
   {
      try
      {
         // Log this method invocation and check the Administrator key for validity.
         LOGGER.config("config.server");
         authenticate(config);

         // Store the new configuration.
         try (FileOutputStream os = new FileOutputStream(CONFIG_FILE))
         {
            config.store( os, null );
         }

         // Initialize this application in accordance with the new configuration.
         this.initializeService();
      }
      catch (RuntimeException | IOException | OneWireException warning)
      {
         LOGGER.warning(toMessage(warning));
         LOGGER.log(Level.FINEST, warning.toString(), warning);
         throw new ServiceException(toMessage(warning), warning);
      }
   }

   /*
    * (non-Javadoc)
    * @see wxservice.IService#getFileNames()
    */
   @Override
   public List<String> getFileNames() throws ServiceException
   {
      List<String> fileList = new ArrayList<String> ();
      try
      {
         // For every file in the logging directory, add the file name to the list of files.
         File file = new File(LOG_DIR);
         File[] files = file.listFiles();
         for (File ff : files)
         {
            fileList.add(ff.getName() + "," + ff.lastModified());
         }

         // Return a list of files in the data store directory.
         return fileList;
      }
      catch (Exception warning)
      {
         LOGGER.warning(toMessage(warning));
         LOGGER.log(Level.FINEST, warning.toString(), warning);
         throw new ServiceException(toMessage(warning), warning);
      }
   }

   /*
    * (non-Javadoc)
    * @see wxservice.IService#getFileData(java.lang.String)
    */
   @Override
   public List<String> getFileData(String name) throws ServiceException
   {
      List<String> fdList = new ArrayList<String> ();
      try
      {
         // Only plain file names within the logging directory may be read.
         if (!new File(name).getName().equals(name))
         {
            throw new IllegalArgumentException(name);
         }

         try (FileInputStream is = new FileInputStream(LOG_DIR + FILE_SEPARATOR + name);
              BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8")))
         {
            while (reader.ready())
            {
               fdList.add(reader.readLine());
            }
         }

         // Return the file contents associated with the given file name.
         return fdList;
      }
      catch (Exception warning)
      {
         LOGGER.warning(toMessage(warning));
         LOGGER.log(Level.FINEST, warning.toString(), warning);
         throw new ServiceException(toMessage(warning), warning);
      }
   }

   /*
    * (non-Javadoc)
    * @see wxservice.IService#addListener(wxservice.IServiceListener)
    */
   @Override
   public void addListener(IServiceListener listener) throws ServiceException
   {
      LOGGER.config(listener.toString());
      m_listeners.add(listener);
   }

   /*
    * (non-Javadoc)
    * @see wxservice.IService#removeListener(wxservice.IServiceListener)
    */
   @Override
   public void removeListener(IServiceListener listener) throws ServiceException
   {
      LOGGER.config(listener.toString());
      m_listeners.remove(listener);
   }

   /*
    * (non-Javadoc)
    * @see wxservice.IServiceControl#initializeService()
    */
   @Override
   public final void initializeService() throws IOException, OneWireException
   {
      if (m_scheduler != null)
      {
         m_scheduler.shutdown();
         LOGGER.log(Level.FINEST, "m_scheduler.getLargestPoolSize = {0}", m_scheduler.getLargestPoolSize());
      }

      // Cancel the existing data exchange if there is one.
      if (m_dataExchange != null)
      {
         m_dataExchange.cancel();
      }

      // A new pool is created upon every update of the configuration parameters.
      m_scheduler = new ScheduledThreadPoolExecutor(CORE_POOL_SIZE);

      // Create the data exchange for this application.
      m_dataExchange = new DataExchange();
      m_dataExchange.addDataExchangeListener(new DataExchangeListener());
      m_dataExchange.start();

      // Initialize this application in accordance with the specified configuration.
      this.initConfiguration();
      this.configureLogging();
      this.createFormatterTasks();
      this.initOneWire();
   }

   /*
    * (non-Javadoc)
    * @see wxservice.IServiceControl#scheduleTask(java.lang.Runnable, long, long)
    */
   @Override
   public final void scheduleTask( Runnable task, long delay, long interval )
   {
      m_scheduler.scheduleAtFixedRate(task, delay, interval, TimeUnit.MILLISECONDS);
   }

   /**
    * Extracts a user-friendly descriptive message from a specific <code>Throwable</code>.
    * @param tx The specific <code>Throwable</code>.
    * @return The user-friendly descriptive message.
    */
   public static String toMessage(Throwable tx)
   {
      // Get the original Throwable thrown in case successive wrapping damaged the
      // described error.
      Throwable cause = tx;
      while (cause.getCause() != null)
      {
         cause = cause.getCause();
      }

      // Retrieve the specific details describing the damage.
      String message = cause.getLocalizedMessage();
      if (message == null || !message.trim().contains(" "))
      {
         message = cause.toString();
      }
      return message;
   }

   /**
    * Initializes the logging handler for this application.
    * @param echo <code>true</code> if a daily stream handler is to be added to the
    * parent logger; <code>false</code> otherwise.
    * @throws IOException If the logging handler could not be created.
    */
   private void initializeLogger(boolean echo) throws IOException
   {
      if (echo)
      {
         LOGGER.getParent().addHandler( new DailyStreamHandler() );
      }
   }

   /**
    * Initializes the default configuration parameters for this application.
    */
   private void initializeDefaults()
   {
      // Retrieve the default configuration parameters for this application.
      ResourceBundle resources = ResourceBundle.getBundle("wxservice/Defaults");
      for (String key : resources.keySet())
      {
         m_defaults.setProperty(key, resources.getString(key));
      }
   }

   /**
    * Initializes the configuration for this application.
    * @throws IOException If the configuration file could not be read.
    */
   private void initConfiguration() throws IOException
   {
      // Load the configuration for this application if any exists.  If no configuration
      // can be found, then the configuration is initialized to the default values
      // associated with this application.
      File file = new File(CONFIG_FILE);
      m_config = new Properties(m_defaults);
      if (file.exists())
      {
         try (FileInputStream is = new FileInputStream(file))
         {
            m_config.load( is );
         }
      }
   }

   /**
    * Configures the message logging for this application.
    */
   private void configureLogging()
   {
      try
      {
         // Get the minimum message logging level for this application.
         String level = m_config.getProperty("wxservice.logging.level", "INFO").trim();

         // Set this application's logging level to specified level of logging.
         Logger.getLogger(NAME).setLevel( Level.parse(level.toUpperCase()) );
      }
      catch (RuntimeException unexpected)
      {
         LOGGER.severe(toMessage(unexpected));
         LOGGER.log(Level.FINEST, unexpected.toString(), unexpected);
      }
   }

   /**
    * Initializes the MicroLan API and connects to the one wire network.
    * @throws OneWireException If the one wire network adapter is not available.
    */
   private void initOneWire() throws OneWireException
   {
      // Log the version of the MicroLan API.
      long timeout = System.currentTimeMillis() + 10000L;
      String[] version = {OneWireAccessProvider.getVersion()};
      LOGGER.log(Level.INFO, RESOURCES.getString("owapi.version"), version);

      // Acquire the MicroLan adapter, retrying until the timeout expires.
      while (m_adapter == null)
      {
         try
         {
            m_adapter = OneWireAccessProvider.getDefaultAdapter();
         }
         catch (OneWireException warning)
         {
            if (System.currentTimeMillis() > timeout)
            {
               throw warning;
            }
            LOGGER.finer(toMessage(warning));
         }
      }

      // Log the MicroLan adapter information.
      String[] args = new String[] {m_adapter.getAdapterName(), m_adapter.getPortName(), m_adapter.getPortTypeDescription()};
      LOGGER.log(Level.CONFIG, "adapter.info", args);

      // Place the networked devices in a known state.
      this.resetAdapter();

      // Create the device tasks for this application.
      this.createDeviceTasks();
   }

   /**
    * Resets the MicroLan adapter and all attached devices to a known state.
    * @throws OneWireException If the one wire network adapter is not available.
    */
   private void resetAdapter() throws OneWireException
   {
      // Reset all of the devices on this network segment to place them in a known state.  First,
      // perform a 'Break' on the network adapter if it supports that functionality.  Next, reset
      // the adapter.
      if (m_adapter.canBreak())
      {
         m_adapter.startBreak();
      }
      m_adapter.reset();
   }

   /**
    * Creates all of the device tasks for this application.
    */
   private void createDeviceTasks()
   {
      // Create and schedule all of the configured device data sources.  Each device
      // is expected to handle failure by itself (without stopping the other devices).
      String[] sensors = m_config.getProperty("wxservice.sensor.task.names", "null").trim().split("[;]");
      for (String name : sensors)
      {
         try
         {
            Class<?> sensorClass = Class.forName(m_config.getProperty(name.trim() + CFG_CLASS_NAME_KEY, "null").trim());
            Constructor<?> sensorConst = sensorClass.getConstructor(new Class<?>[] {String.class, DSPortAdapter.class, Properties.class, IDataExchange.class, IServiceControl.class});
            Object sensorTask = sensorConst.newInstance(name.trim(), m_adapter, m_config, m_dataExchange, this);
            LOGGER.config(sensorTask.toString());
         }
         catch (RuntimeException | ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException severe)
         {
            LOGGER.log(Level.SEVERE, "{0}:{1}", new Object[]{name, toMessage(severe)});
            LOGGER.log(Level.FINEST, severe.toString(), severe);
         }
      }
   }

   /**
    * Creates all of the formatter tasks for this application.
    */
   private void createFormatterTasks()
   {
      // Create and schedule all of the configured task/data sinks.  Each task/data sink
      // is expected to handle failure by itself (without stopping the other task/data
      // sinks).
      String[] formatters = m_config.getProperty("wxservice.formatter.task.names", "null").trim().split("[;]");
      for (String name : formatters)
      {
         try
         {
            Class<?> formatterClass = Class.forName(m_config.getProperty(name.trim() + CFG_CLASS_NAME_KEY, "null").trim());
            Constructor<?> formatterConst = formatterClass.getConstructor(new Class<?>[] {String.class, Properties.class, IDataExchange.class, IServiceControl.class});
            Object formatterTask = formatterConst.newInstance(name.trim(), m_config, m_dataExchange, this);
            LOGGER.config(formatterTask.toString());
         }
         catch (RuntimeException | ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException severe)
         {
            LOGGER.log(Level.SEVERE, "{0}:{1}", new Object[]{name, toMessage(severe)});
            LOGGER.log(Level.FINEST, severe.toString(), severe);
         }
      }
   }

   /**
    * Authenticates a configuration request with its passed <code>Properties</code>
    * instance.
    * @param config The <code>Properties</code> instance of the caller.
    * @throws AuthException If the credentials of the caller could not be confirmed.
    */
   private void authenticate(Properties config) throws AuthException
   {
      // If the caller is not authentic, then throw an authentication exception.
      String configAdmin = config.getProperty(CFG_ADMINISTRATOR_KEY);
      String serviceAdmin = m_config.getProperty(CFG_ADMINISTRATOR_KEY);
      if (!serviceAdmin.equals(configAdmin))
      {
         throw new AuthException(RESOURCES.getString("auth.failure"));
      }
   }

   /**
    * This class passes data to the listeners of the <code>IDataExchange</code>
    * implementing class.
    *
    */
   private class DataExchange implements IDataExchange, Runnable
   {
      private List<IDataExchangeListener> m_listeners = Collections.synchronizedList( new ArrayList<>() );
      private BlockingQueue<DataEvent> m_events = new LinkedBlockingQueue<>();
      volatile Future m_task = null;

      /*
       * (non-Javadoc)
       * @see wxservice.IDataExchange#start()
       */
      @Override
      public void start()
      {
         m_task = m_scheduler.submit( this );
      }

      /*
       * (non-Javadoc)
       * @see wxservice.IDataExchange#cancel()
       */
      @Override
      public void cancel()
      {
         m_task.cancel( true );
      }

      /*
       * (non-Javadoc)
       * @see wxservice.IDataExchange#post(java.lang.String, java.lang.Number)
       */
      @Override
      public void post(String name, Number value)
      {
         // Create a data event for the specified data and then post it to
         // the queue for processing by the listeners of this class.
         try
         {
            m_events.put( new DataEvent(this, name, value) );
         }
         catch (InterruptedException unexpected)
         {
            // Convert the unexpectedly thrown exception.
            throw new RuntimeException(toMessage(unexpected), unexpected);
         }
      }

      /*
       * (non-Javadoc)
       * @see wxservice.IDataExchange#addDataExchangeListener(wxservice.IDataExchangeListener)
       */
      @Override
      public void addDataExchangeListener(IDataExchangeListener listener)
      {
         m_listeners.add( listener );
      }

      /*
       * (non-Javadoc)
       * @see wxservice.IDataExchange#removeDataExchangeListener(wxservice.IDataExchangeListener)
       */
      @Override
      public void removeDataExchangeListener(IDataExchangeListener listener)
      {
         m_listeners.remove( listener );
      }

      /*
       * (non-Javadoc)
       * @see java.lang.Runnable#run()
       */
      @Override
      public void run()
      {
         try
         {
            while (m_task == null || !m_task.isCancelled())
            {
               // Retrieve the event from the queue upon availability and then pass
               // that event to every listener of this event source.  Catch any
               // RuntimeExceptions to prevent problems in any one class from
               // corrupting this thread.  If an exception is thrown, then do not
               // allow that class to receive further events.
               DataEvent event = m_events.take();
               IDataExchangeListener[] listeners = m_listeners.toArray( new IDataExchangeListener[m_listeners.size()] );
               for (IDataExchangeListener listener : listeners)
               {
                  try
                  {
                     listener.dataAdded( event );
                  }
                  catch (RuntimeException unexpected)
                  {
                     LOGGER.severe( toMessage(unexpected) );
                     LOGGER.log( Level.FINEST, unexpected.toString(), unexpected );
                     m_listeners.remove( listener );
                  }
               }
            }
         }
         catch (InterruptedException canceled)
         {
            // Allow this thread to exit gracefully.
            LOGGER.finest(toMessage(canceled));
         }
      }
   }

   /**
    * This class handles the dispatching of data from one data source
    * to the listeners of the <code>IService</code> implementing class.
    */
   private class DataExchangeListener implements IDataExchangeListener
   {
      /*
       * (non-Javadoc)
       * @see wxservice.IDataExchangeListener#dataAdded(wxservice.DataEvent)
       */
      @Override
      public void dataAdded(DataEvent ev)
      {
         // Pass the data to every listener of this data source.  Catch any
         // RuntimeExceptions to prevent problems in any one class from
         // corrupting this thread's progress.  If an exception is thrown,
         // then do not allow that class to receive further data.
         IServiceListener[] listeners = m_listeners.toArray(new IServiceListener[m_listeners.size()]);
         for (IServiceListener listener : listeners)
         {
            try
            {
               listener.dataChanged(ev);
            }
            catch (RuntimeException unexpected)
            {
               LOGGER.severe( toMessage(unexpected) );
               LOGGER.log(Level.FINEST, unexpected.toString(), unexpected);
               m_listeners.remove( listener );
            }
         }
      }
   }
}

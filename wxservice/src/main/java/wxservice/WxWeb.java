package wxservice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.ws.Endpoint;

import wxservice.logging.DailyStreamHandler;

/**
 * This class presents a web service interface to the weather services offered by
 * this application.
 *
 * Note that there is no security for this service.
 *
 */
@WebService(name = "WxService", targetNamespace = "urn:xmlns:sample-owner:wxservice")
@SOAPBinding(style = SOAPBinding.Style.DOCUMENT, use = SOAPBinding.Use.LITERAL)
public class WxWeb
{
   public static final int STATUS_INIT_FAILED = 1;
   private IService m_service = null;
   private final LinkedList<WebSensorData> m_sensorData = new LinkedList<>();

   /**
    * Constructs a <code>WebService</code> instance for this service.
    * @throws ServiceException If the <code>WebService</code> could not be started.
    */
   public WxWeb() throws ServiceException
   {
      // Call the base class constructor.
      super();

      // Start this service.
      m_service = new Service(false);
      m_service.addListener(new Listener());
   }

   /**
    * Starts the web service for this application.
    * @param args The command line arguments for this web service.
    */
   public static void main(String[] args)
   {
      Logger logger = Logger.getLogger(Service.NAME, Service.RESOURCE_NAME);
      try
      {
         String[] appinfo = new String[] {Service.RESOURCES.getString("app.name"), Service.RESOURCES.getString("app.version"), Service.RESOURCES.getString("app.copyright")};
         String[] vminfo = new String[] {System.getProperty("java.vm.name"), System.getProperty("java.version"), System.getProperty("java.vendor")};
         logger.setUseParentHandlers(false);
         logger.addHandler( new DailyStreamHandler() );
         logger.log(Level.INFO, "app.title", appinfo);
         logger.log(Level.INFO, "app.vminfo", vminfo);
         logger.log(Level.INFO, "app.endpoint", args);
         if (args.length < 1)
         {
            throw new IllegalArgumentException(Service.RESOURCES.getString("cmd.illegal.argument"));
         }

         Endpoint ep = Endpoint.create(new WxWeb());
         ep.setExecutor( Executors.newCachedThreadPool() );
         ep.publish(args[0]);
      }
      catch (RuntimeException | IOException | ServiceException severe)
      {
         logger.log(Level.SEVERE, Service.toMessage(severe), severe);
         System.exit(STATUS_INIT_FAILED);
      }
   }

   @WebMethod(operationName = "getConfiguration")
   @WebResult(name = "config")
   public List<WebConfigData> getConfiguration() throws ServiceException
   {
      // Retrieve the configuration from the service and translate that
      // configuration into something that can be used by the web service
      // interface.
      Properties cp = m_service.getConfiguration();
      Enumeration keys = cp.keys();
      List<WebConfigData> cdList = new ArrayList<WebConfigData>();
      while (keys.hasMoreElements())
      {
         String key = keys.nextElement().toString();
         cdList.add( new WebConfigData(key, cp.getProperty(key)) );
      }

      // Return the configuration for this service.
      return cdList;
   }

   @WebMethod(operationName = "setConfiguration")
   public void setConfiguration(@WebParam(name = "config") List<WebConfigData> config) throws ServiceException
   {
      // Translate the configuration into its Properties representation.  Note
      // that the configuration data types are all String.
      Properties properties = new Properties();
      for (WebConfigData configData : config)
      {
         properties.setProperty(configData.key, configData.value);
      }

      // Request a configuration update from the service.
      m_service.setConfiguration(properties);
   }

   @WebMethod(operationName = "getFileNames")
   @WebResult(name = "fileName")
   public List<String> getFileNames() throws ServiceException
   {
      return m_service.getFileNames();
   }

   @WebMethod(operationName = "getFileData")
   @WebResult(name = "fileData")
   public List<String> getFileData(@WebParam(name = "fileName") String name) throws ServiceException
   {
      return m_service.getFileData(name);
   }

   @WebMethod(operationName = "getSensorData")
   @WebResult(name = "sensorData")
   public List<WebSensorData> getSensorData(@WebParam(name = "time") long time) throws ServiceException
   {
      // Collect the stored data that is newer than the given time.  The stored data
      // is kept newest first; the returned list holds the oldest data first.
      LinkedList<WebSensorData> sdList = new LinkedList<>();
      synchronized (m_sensorData)
      {
         for (WebSensorData sd : m_sensorData)
         {
            if (time >= sd.time)
            {
               break;
            }
            sdList.addFirst(sd);
         }

         return sdList;
      }
   }

   /**
    * Represents a listener for data events from any data source implementing
    * the <code>IDataExchange</code> interface.  Data is retrieved from these
    * implementing classes via the <code>IService</code> interface.
    */
   private class Listener implements IServiceListener
   {
      private final int EVENT_LIMIT = 72000;

      /*
       * (non-Javadoc)
       * @see wxservice.IServiceListener#dataChanged(wxservice.DataEvent)
       */
      @Override
      public void dataChanged(DataEvent ev)
      {
         synchronized (m_sensorData)
         {
            // Add the data to the collection of sensor data.
            m_sensorData.addFirst(new WebSensorData(ev));

            // Prune the oldest data from the collection of sensor data.
            while (m_sensorData.size() > EVENT_LIMIT)
            {
               m_sensorData.removeLast();
            }
         }
      }
   }
}

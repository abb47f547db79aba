package zalbefen;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

import wxservice.DataEvent;
import wxservice.IService;
import wxservice.IServiceListener;
import wxservice.Service;
import wxservice.ServiceException;

import xmlns.uppiano_karl.wxservice.ServiceException_Exception;
import xmlns.uppiano_karl.wxservice.WebConfigData;
import xmlns.uppiano_karl.wxservice.WebSensorData;
import xmlns.uppiano_karl.wxservice.WxService;
import xmlns.uppiano_karl.wxservice.WxWebService;

/**
This is a factory class that hides the details of {@link IService} interface
implementation classes instantiation from the caller.
<br><br>

This class provides two closely related services:
  <ol>
   <li>To determine from the address prefix which provider to create:
     <ul>
       <li>{@code http:} a web service client.
       <li>{@code inproc:} an in-process service.
     </ul>
   <li>Returning  a reference to the super type {@link IService}.  This
   decouples the calling code from any of the details by introducing a level
   of indirection between the the client and provider of a service.

  </ol>

*/

public class Factory {

 // ******************************************************************
 // *** PRIVATE CLASS CONSTANTS ***
 // ******************************************************************

 /** Address prefix for {@code http} web services */
 private static final String TYPE_WS     = "http:";

 /** Address prefix for the {@code inproc} in-process service */
 private static final String TYPE_INPROC = "inproc:";

 // ******************************************************************
 // *** CONSTRUCTOR(S) ***
 // ******************************************************************

 /**
   * Private constructor disallows instantiation of this static access only
   * factory class.
   */

  private Factory() {
    // do nothing
  }  //  constructor

 // ******************************************************************
 // *** PUBLIC METHODS ***
 // ******************************************************************

   public static synchronized IService getInstance(String url, long time) throws MalformedURLException, ServiceException {

      // Prefix matching is case-sensitive. "https:" does not start with "http:" and is rejected
      // below.
      if ( url.startsWith(TYPE_WS) ) {
         return new WebService(url, time);

      } else if ( url.startsWith(TYPE_INPROC) ) {
         // The rest of the address and the time argument are not used for in-process services.
         return new Service(true);

      } else {
         // IllegalArgumentException is unchecked, so callers are not forced to handle an unknown
         // prefix.
         throw new IllegalArgumentException(MessageFormat.format(Monitor.RESOURCES.getString("invalid.address"), url));
      }

   } // getInstance

  // ******************************************************************
  // *** INNER CLASSES ***
  // ******************************************************************

  /**
        Web service client implementation of the {@link wxservice.IService},
        which hides the implementation details from client-tier code.
  */

  private static class WebService implements IService {

     // ******************************************************************
     // *** CONSTANTS ***
     // ******************************************************************

     /** Native logger instance */
     private static final Logger LOGGER = Logger.getLogger(WebService.class.getName());

     /** Polling interval of the web service in milliseconds. */
     private static final long INTERVAL = 1000L;

    // ******************************************************************
    // *** PRIVATE INSTANCE MEMBER DATA ***
    // ******************************************************************

    /** Port provider */
    private WxService m_port = null;

    /**
    * List used to hold the listeners that may be registered with this
    * {@link IService} service class provider, which is continuously
    * polled for changes.  Listeners that throw are removed.
    */
    private List<IServiceListener> m_listeners = Collections.synchronizedList(new ArrayList<IServiceListener>());

    // ******************************************************************
    // *** PACKAGE CONSTRUCTOR(S) ***
    // ******************************************************************

    /**
    * Called by the static {@link zalbefen.Factory#getInstance} method.  It
    * constructs a web service client provider and a timer for the
    * {@link PollingTask}
    *
    * @param address of the web service.
    * @param time from which sensor data is requested.
    */
    WebService(String address, long time) throws MalformedURLException {

        // ***
        // *** Discovery the endpoint of the web service from WSDL and
        // *** create a port proxy provider that will be used to call into
        // *** the service.
        // ***
        WxWebService service = new WxWebService(new URL(address + "?WSDL"), new QName("urn:xmlns:sample-owner:wxservice", "WxWebService"));

        // ***
        // *** Create a timer that will regularly (every second) perform
        // *** a check for data newer than the most recent seen.
        // ***
        Timer timer = new Timer(PollingTask.class.getName(), true);
        // The port is assigned before scheduling because the first run starts at once on the timer
        // thread and needs m_port.
        m_port = service.getWxServicePort();
        // schedule uses fixed delay, so each run starts 1000 ms after the previous one started,
        // with drift if a run is late.
        timer.schedule(new PollingTask(time), 0L, INTERVAL);

    }  // constructor

    // ******************************************************************
    // *** INTERFACE METHODS ***
    // ******************************************************************

    public Properties getConfiguration() throws ServiceException {

        try {
            // If the service returns a key twice, the later value wins. A null key or value throws
            // NullPointerException, because Properties rejects nulls.
            Properties properties = new Properties();
            List<WebConfigData> cdList = m_port.getConfiguration();
            for ( WebConfigData cd : cdList ) {
               properties.setProperty(cd.getKey(), cd.getValue());
            }
            return properties;
        } catch ( ServiceException_Exception see ) {
            // Only the fault message is kept; the SOAP fault's own stack trace is not carried
            // over.
            throw new ServiceException(see.getFaultInfo().getMessage());
        }
    }  // getConfiguration

    public void setConfiguration(Properties config) throws ServiceException {

        try {
            // ***
            // *** Convert the properties into key/value records for the
            // *** web service.
            // ***
            Enumeration keys = config.keys();
            List<WebConfigData> cdList = new ArrayList<WebConfigData>();
            while ( keys.hasMoreElements() ) {
                String key = keys.nextElement().toString();
                WebConfigData cd = new WebConfigData();
                cd.setKey(key);
                cd.setValue(config.getProperty(key));
                cdList.add(cd);
            }
            m_port.setConfiguration(cdList);
            return;

        } catch ( ServiceException_Exception see ) {
            throw new ServiceException(see.getFaultInfo().getMessage());
        }

    }  // setConfiguration

    public List<String> getFileNames() throws ServiceException {

        try {
            return m_port.getFileNames();
        } catch ( ServiceException_Exception see ) {
            throw new ServiceException(see.getFaultInfo().getMessage());
        }

    }  // getFileNames

    public List<String> getFileData(String name) throws ServiceException {

        try {
            return m_port.getFileData(name);
        } catch ( ServiceException_Exception see ) {
            throw new ServiceException(see.getFaultInfo().getMessage());
        }

    }  // getFileData

    public void addListener(IServiceListener listener) throws ServiceException {
        // The synchronized list lets the event dispatch thread add listeners while the timer
        // thread iterates over a snapshot.
        m_listeners.add(listener);
    }  // addListener

    public void removeListener(IServiceListener listener) throws ServiceException {
        m_listeners.remove(listener);
    }  // removeListener

    // ******************************************************************
    // *** SUPPORTING FUNCTIONALITY ***
    // ******************************************************************

    /**
    Polling task for detecting changes in the remote web service.  If any are
    noted then each listening client is notified by the {@link
    IServiceListener#dataChanged} method.
    */

    class PollingTask extends TimerTask {

       // ******************************************************************
       // *** PRIVATE INSTANCE MEMBER DATA ***
       // ******************************************************************

       /** Time issued for the last sensor data update */
       private long m_time = 0L;

       // ******************************************************************
       // *** PACKAGE CONSTRUCTOR(S) ***
       // ******************************************************************

       /**
       Constructs the polling task for the service, starting from the given
       timestamp. If provided with an initial {@code 0L} then all records
       would be processed on the first run.
       *
       * @param time of the last sensor data update.
       */

       PollingTask(long time) {

          // ***
          // *** Remember the time issued for the last update...
          // ***
          m_time = time;

       }  // constructor

       /* ***
       If any listeners are registered, fetch the sensor data newer than the
       last seen time and fire an event for each record.
       */

       public void run() {

          // These catches keep the timer alive. An exception escaping TimerTask.run would end the
          // Timer thread and cancel all later runs.
          try {
             // With no listeners the service is not called and m_time does not move. The first
             // listener then receives everything newer than the last time seen.
             if ( m_listeners.size() > 0 ) {
                List<WebSensorData> data = getSensorData(m_time);
                LOGGER.log(Level.FINEST, "data.size = {0}", data.size());
                for ( WebSensorData sd : data ) {
                   // Taking the maximum keeps m_time from moving backwards when records arrive out
                   // of order. The next poll asks from this time.
                   m_time = Math.max(m_time, sd.getTime());
                   fireDataChanged(new DataEvent(this, sd.getName(), sd.getValue(), sd.getTime()));
                }
             }
          } catch ( ServiceException warning ) {
             LOGGER.warning(wxservice.Service.toMessage(warning));
             LOGGER.log(Level.FINEST, warning.toString(), warning);
          } catch ( RuntimeException unexpected ) {
             LOGGER.severe(wxservice.Service.toMessage(unexpected));
             LOGGER.log(Level.FINEST, unexpected.toString(), unexpected);
          }

       }  // run

       // ******************************************************************
       // *** UTILITY METHODS ***
       // ******************************************************************

       private List<WebSensorData> getSensorData(long time) throws ServiceException {

          try {
             return m_port.getSensorData(time);
          } catch ( ServiceException_Exception see ) {
             throw new ServiceException(see.getFaultInfo().getMessage());
          }

       }  // getSensorData

       private void fireDataChanged(DataEvent event) {

          // Iterating a snapshot allows removal below, and listeners removing themselves, without
          // a ConcurrentModificationException.
          IServiceListener[] listeners = m_listeners.toArray(new IServiceListener[m_listeners.size()]);

          for ( IServiceListener listener : listeners ) {
             try {
                listener.dataChanged(event);
             } catch ( RuntimeException unexpected ) {
                LOGGER.severe(wxservice.Service.toMessage(unexpected));
                LOGGER.log(Level.FINEST, unexpected.toString(), unexpected);
                // A listener that throws is dropped and receives no further events.
                m_listeners.remove(listener);
             }
          }

       }  // fireDataChanged

    }  // PollingTask

  }  // WebService

}  // Factory

/*
 * Uploads weather readings as an HTTP GET query to a configured URL at a fixed interval. The
 * constructor builds one sensor-data accumulator per reading from the properties and files each in
 * m_sensorData under its task name plus a reading suffix. It then registers a listener and
 * schedules FormatTask. The listener passes each incoming event value to the accumulator keyed by
 * the event name. Each FormatTask run appends every reading that has data to a prebuilt base URL,
 * sends the request and logs the reply with the password masked.
 */
package wxservice.formatter.task;

//-------------------------------------------------------------------------------------------------
public class Wunderground
{
   /**
    * Produces a UTC timestamp that is already URL-encoded, with a literal '+' for the space and
    * '%3a' for each colon, so it is appended to the query as is. Being static, this one formatter
    * is shared by all objects of the class.
    */
   private static final java.text.DateFormat DATE = new java.text.SimpleDateFormat(
      "yyyy-MM-dd'+'HH'%3a'mm'%3a'ss");
   /**
    * Positive values keep at least one integer digit and one decimal, so 72.34 gives "72.3". The
    * negative subpattern adds a leading minus, so -3.27 gives "-3.3".
    */
   private static final java.text.DecimalFormat TEMPERATURE = new java.text.DecimalFormat(
      "##0.0;-#0.0");
   private static final java.text.DecimalFormat HUMIDITY = new java.text.DecimalFormat("##0");
   /**
    * Always two integer digits and two decimals: 29.921 gives "29.92" and 9.5 gives "09.50".
    */
   private static final java.text.DecimalFormat AIR_PRESSURE = new java.text.DecimalFormat("00.00");
   private static final java.text.DecimalFormat RAINFALL = new java.text.DecimalFormat("#0.00");
   private static final java.text.DecimalFormat WIND_DIRECTION = new java.text.DecimalFormat(
      "##0");
   private static final java.text.DecimalFormat WIND_SPEED = new java.text.DecimalFormat("##0.0");
   private static final java.util.logging.Logger LOGGER =
      java.util.logging.Logger.getLogger(Wunderground.class.getName());

   /**
    * Keys are the configured task name followed by a reading suffix such as ".temperature". The
    * map is filled only in the constructor and read by DataExchangeListener.
    */
   private java.util.Map< String, wxservice.sensor.data.ISensorData> m_sensorData =
      new java.util.HashMap< >();
   private wxservice.sensor.data.ISensorData m_thermometer = null;
   private wxservice.sensor.data.ISensorData m_anemometer = null;
   private wxservice.sensor.data.ISensorData m_windVane = null;
   private wxservice.sensor.data.ISensorData m_hygrometer = null;
   private wxservice.sensor.data.ISensorData m_dewpoint = null;
   private wxservice.sensor.data.ISensorData m_barometer = null;
   private wxservice.sensor.data.ISensorData m_precipitationRate = null;
   private wxservice.sensor.data.ISensorData m_precipitationTotal = null;
   private String m_name = null;
   private String m_stationId = null;
   private String m_password = null;
   private String m_url = null;
   private wxservice.IDataExchange m_dataExchange = null;
   private wxservice.IDataExchangeListener m_listener = new DataExchangeListener();
   /**
    * Run period in milliseconds, ten minutes by default. It is also sent as rtfreq, in seconds,
    * when m_rapidFire is set.
    */
   private long m_interval = 0;
   /**
    * Chooses the real-time query form in FormatTask and is passed to every sensor constructor as
    * its useTimeout flag.
    */
   private boolean m_rapidFire = false;

   //----------------------------------------------------------------------------------------------
   public Wunderground(String name, java.util.Properties config,
                       wxservice.IDataExchange dataExchange,
                       wxservice.IServiceControl serviceControl)
   {
      m_interval = Long.parseLong(
         config.getProperty("wunderground.formatter.interval", "600000").trim());
      m_name = name;
      m_dataExchange = dataExchange;
      // A missing station, password or URL property falls back to the text "null", not a null
      // reference. The same holds for the data and task names below, which gives keys like
      // "null.temperature".
      m_stationId =
         config.getProperty("wunderground.formatter.station.id", "null").trim();
      m_password =
         config.getProperty("wunderground.formatter.password", "null").trim();
      m_url =
         config.getProperty("wunderground.formatter.url", "null").trim();
      m_rapidFire = Boolean.parseBoolean(
         config.getProperty("wunderground.formatter.rapid.fire", "false").trim());

      // Each block reads a data name and a task name, names the accumulator after the data name
      // and keys it by task name plus suffix. That key must match the names of events posted to
      // the data exchange.
      String data =
         config.getProperty("wunderground.formatter.temperature.data", "null").trim();
      String sensor =
         config.getProperty("wunderground.formatter.temperature.task", "null").trim();
      m_thermometer = new wxservice.sensor.data.Thermometer(data, sensor, config, m_rapidFire);
      m_sensorData.put(sensor + ".temperature", m_thermometer);

      data =
         config.getProperty("wunderground.formatter.dewpoint.data", "null").trim();
      sensor =
         config.getProperty("wunderground.formatter.dewpoint.task", "null").trim();
      // Dew point reuses the Thermometer type; in the map it differs from temperature only by its
      // ".dewpoint" suffix.
      m_dewpoint = new wxservice.sensor.data.Thermometer(data, sensor, config, m_rapidFire);
      m_sensorData.put(sensor + ".dewpoint", m_dewpoint);

      data =
         config.getProperty("wunderground.formatter.wind.direction.data", "null").trim();
      sensor =
         config.getProperty("wunderground.formatter.wind.direction.task", "null").trim();
      m_windVane = new wxservice.sensor.data.WindVane(data, sensor, config, m_rapidFire);
      m_sensorData.put(sensor + ".direction", m_windVane);

      data =
         config.getProperty("wunderground.formatter.wind.speed.data", "null").trim();
      sensor =
         config.getProperty("wunderground.formatter.wind.speed.task", "null").trim();
      m_anemometer = new wxservice.sensor.data.Anemometer(data, sensor, config, m_rapidFire);
      m_sensorData.put(sensor + ".speed", m_anemometer);

      data =
         config.getProperty("wunderground.formatter.humidity.data", "null").trim();
      sensor =
         config.getProperty("wunderground.formatter.humidity.task", "null").trim();
      m_hygrometer = new wxservice.sensor.data.Hygrometer(data, sensor, config, m_rapidFire);
      m_sensorData.put(sensor + ".humidity", m_hygrometer);

      data =
         config.getProperty("wunderground.formatter.air.pressure.data", "null").trim();
      sensor =
         config.getProperty("wunderground.formatter.air.pressure.task", "null").trim();
      m_barometer = new wxservice.sensor.data.Barometer(data, sensor, config, m_rapidFire);
      m_sensorData.put(sensor + ".pressure", m_barometer);
   
      data =
         config.getProperty("wunderground.formatter.rainfall.rate.data", "null").trim();
      sensor =
         config.getProperty("wunderground.formatter.rainfall.rate.task", "null").trim();
      m_precipitationRate = new wxservice.sensor.data.PrecipitationRate(data, sensor, config,
                                                                        m_rapidFire);
      m_sensorData.put(sensor + ".rate", m_precipitationRate);
   
      data =
         config.getProperty("wunderground.formatter.rainfall.total.data", "null").trim();
      sensor =
         config.getProperty("wunderground.formatter.rainfall.total.task", "null").trim();
      m_precipitationTotal = new wxservice.sensor.data.PrecipitationTotal(data, sensor, config,
                                                                          m_rapidFire);
      m_sensorData.put(sensor + ".total", m_precipitationTotal);

      // Set here, before any FormatTask run formats a timestamp, so dateutc is in UTC whatever the
      // host's time zone.
      DATE.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));

      // The listener is added only once every accumulator is in the map. The task is created last
      // because FormatTask builds its base URL from the fields set above.
      m_dataExchange.addDataExchangeListener(m_listener);
      serviceControl.scheduleTask(new FormatTask(), m_interval, m_interval);
   }

   //----------------------------------------------------------------------------------------------
   public String toString()
   {
      return(m_name);
   }

   //-------------------------------------------------------------------------
   private class DataExchangeListener implements wxservice.IDataExchangeListener
   {
      /**
       * Events whose name has no accumulator in the map are ignored.
       */
      public void dataAdded(wxservice.DataEvent event)
      {
         wxservice.sensor.data.ISensorData sensorData =
            m_sensorData.get(event.getName());
         if (sensorData != null)
         {
            sensorData.putData(event.getValue());
         }
      }
   }

   //-------------------------------------------------------------------------
   private class FormatTask implements java.lang.Runnable
   {
      /**
       * Gives the interval in seconds for rtfreq: 600000 ms gives "600.0" and 2500 ms gives "2.5".
       */
      private final java.text.DecimalFormat SECONDS = new java.text.DecimalFormat("##0.0");
      private final int CONNECT_TIMEOUT = 30000;
      private final int READ_TIMEOUT = 30000;
      private final String APP_VERSION =
         wxservice.Service.RESOURCES.getString("app.version");
      private final String NEWLINE = "\n";
      /**
       * Built once, when the task is constructed, from the outer fields as they stand then. The
       * password is in clear text here, which is why every logged string passes through mask.
       */
      private String m_urlBase = m_url + "?ID=" + m_stationId + "&PASSWORD=" + m_password
                                 + "&softwaretype=" + APP_VERSION
                                 + ((m_rapidFire)
                                    ? "&action=updateraw&realtime=1&rtfreq=" + SECONDS.format(m_interval/1000.0)
                                    : "&action=updateraw");

      //----------------------------------------------------------------------
      public void run()
      {
         // A flag is true only when its accumulator exists and reports data. A reading without
         // data is left out of the query, not sent as zero.
         boolean thermometer = m_thermometer != null && m_thermometer.dataAvailable();
         boolean dewpoint = m_dewpoint != null && m_dewpoint.dataAvailable();
         boolean hygrometer = m_hygrometer != null && m_hygrometer.dataAvailable();
         boolean anemometer = m_anemometer != null && m_anemometer.dataAvailable();
         // Direction is sent only when the average speed, truncated to an integer, is at least 1.
         // An average of 0.8 gives intValue 0, so winddir is dropped while windspeedmph "0.8" is
         // still sent.
         boolean windy = anemometer && m_anemometer.averageValue().intValue() > 0;
         boolean windVane = windy && m_windVane != null && m_windVane.dataAvailable();
         boolean barometer = m_barometer != null && m_barometer.dataAvailable();
         boolean precipRate = m_precipitationRate != null && m_precipitationRate.dataAvailable();
         boolean precipTotal = m_precipitationTotal != null && m_precipitationTotal.dataAvailable();

         // When no reading has data, this run makes no request at all.
         if (thermometer || dewpoint || barometer || anemometer || windVane || hygrometer
             || precipRate || precipTotal)
         {
            StringBuilder sb = new StringBuilder(m_urlBase);
            sb.append("&dateutc=").append(DATE.format(new java.util.Date()));

            if (thermometer)
            {
               sb.append("&tempf=").append(TEMPERATURE.format(m_thermometer.averageValue()));
            }
            if (dewpoint)
            {
               sb.append("&dewptf=").append(TEMPERATURE.format(m_dewpoint.averageValue()));
            }
            if (barometer)
            {
               sb.append("&baromin=").append(AIR_PRESSURE.format(m_barometer.averageValue()));
            }
            if (windVane)
            {
               sb.append("&winddir=").append(WIND_DIRECTION.format(m_windVane.averageValue()));
            }
            if (anemometer)
            {
               sb.append("&windspeedmph=").append(WIND_SPEED.format(m_anemometer.averageValue()));
               sb.append("&windgustmph=").append(WIND_SPEED.format(m_anemometer.peakValue()));
            }
            if (hygrometer)
            {
               sb.append("&humidity=").append(HUMIDITY.format(m_hygrometer.averageValue()));
            }
            if (precipRate)
            {
               // Both rain parameters use the current value rather than an average.
               sb.append("&rainin=").append(RAINFALL.format(m_precipitationRate.currentValue()));
            }
            if (precipTotal)
            {
               sb.append("&dailyrainin=").append(RAINFALL.format(m_precipitationTotal.currentValue()));
            }

            writeData(sb.toString());
         }
      }

      //----------------------------------------------------------------------
      private void writeData(String data)
      {
         // Declared outside the try so that finally can disconnect any connection that was opened,
         // whether or not the request succeeded.
         java.net.HttpURLConnection connection = null;
         try
         {
            java.net.URL url = new java.net.URL(data);
            connection = (java.net.HttpURLConnection)url.openConnection();
            // HttpURLConnection.toString includes the full URL, so the text is masked before it is
            // logged.
            LOGGER.log(java.util.logging.Level.FINEST, "send {0}", mask(connection.toString().trim()));
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.connect();
            // connect opens the link, getResponseMessage waits for the status line, and the body
            // is then read and logged at FINEST.
            LOGGER.log(java.util.logging.Level.FINEST, "resp {0}",
                       connection.getResponseMessage().trim());
            LOGGER.log(java.util.logging.Level.FINEST, "recv {0}",
                       readData(connection.getInputStream()).trim());
         }
         catch (java.io.IOException warning)
         {
            // The masked URL is logged at FINER and the masked message as a warning. The exception
            // is not rethrown out of run.
            LOGGER.finer(mask(data));
            LOGGER.warning(mask(wxservice.Service.toMessage(warning)));
            LOGGER.log(java.util.logging.Level.FINEST, warning.toString(), warning);
         }
         catch (java.lang.RuntimeException unexpected)
         {
            LOGGER.severe(wxservice.Service.toMessage(unexpected));
            LOGGER.log(java.util.logging.Level.FINEST, unexpected.toString(), unexpected);
         }
         finally
         {
            if (connection != null)
            {
               connection.disconnect();
            }
         }
      }

      //----------------------------------------------------------------------
      // hide the station password before text is written to the log
      private String mask(String text)
      {
         // Replaces only the exact text "&PASSWORD=" plus the configured password, in the form
         // m_urlBase writes it.
         return(text.replace("&PASSWORD=" + m_password, "&PASSWORD=****"));
      }

      //----------------------------------------------------------------------
      private String readData(java.io.InputStream is) throws java.io.IOException
      {
         java.io.BufferedReader br = new java.io.BufferedReader(new java.io.InputStreamReader(is));
         StringBuilder sb = new StringBuilder();
         String line = null;

         // Reads lines only while the stream reports bytes available without blocking, so it
         // returns the text that has already arrived. Each line ends with NEWLINE.
         while (is.available() > 0 && (line = br.readLine()) != null)
         {
            sb.append(line).append(NEWLINE);
         }

         return(sb.toString());
      }
   }
}
//-------------------------------------------------------------------------------------------------

package zalbefen;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.table.DefaultTableModel;

import wxservice.DataEvent;
import wxservice.IServiceListener;
import wxservice.ServiceException;
import wxservice.sensor.data.Anemometer;
import wxservice.sensor.data.Barometer;
import wxservice.sensor.data.Hygrometer;
import wxservice.sensor.data.ISensorData;
import wxservice.sensor.data.PrecipitationRate;
import wxservice.sensor.data.PrecipitationTotal;
import wxservice.sensor.data.Thermometer;
import wxservice.sensor.data.WindVane;

/**
 * Panel containing all of the weather instruments being monitored.
 */
public class MonitorPanel
    extends JPanel
{
    /** Bundle of resources for the panel. */
    private static final ResourceBundle RESOURCES = ResourceBundle.getBundle (
                                              "zalbefen/MonitorPanel");
    /** 2/3. */
    private static final double TWO_THIRDS = 2.0 / 3.0;

    /** Weather monitor application. */
    private Monitor m_monitor = null;

    /** Logger. */
    private static final Logger LOGGER
                                    = Logger.getLogger (
                                              MonitorPanel.class.getName ());

    /** Sensor data names and members. */
    private Map <String, ISensorData> m_sensorData
                                         = new HashMap <String, ISensorData> ();

    /** Instantaneous temperature. */
    private ISensorData m_thermometer = null;

    /** Instantaneous wind speed. */
    private ISensorData m_anemometer = null;

    /** Instantaneous wind direction. */
    private ISensorData m_windVane = null;

    /** Instantaneous relative humidity. */
    private ISensorData m_hygrometer = null;

    /** Dew point. */
    private ISensorData m_dewpoint = null;

    /** Instantaneous air pressure. */
    private ISensorData m_barometer = null;

    /** Rainfall rate. */
    private ISensorData m_precipitationRate = null;

    /** Rainfall total. */
    private ISensorData m_precipitationTotal = null;

    /** Wind image. */
    private WindImage m_windImage = null;

    /** Updater. */
    private Updater m_updater = new Updater ();

    /** Current time associated with instantaneous data. */
    private long m_eventTime = 0;

    /** Animation update interval in number of events. */
    private int m_animationInterval = 10;

    /**
     * Anemometer constant, used to compute the Beaufort scale index.
     */
    private double m_c1 = 0.0;

    /** Temperature slider proxy. */
    private SliderProxy m_temperatureSliderProxy = null;

    /** Dewpoint slider proxy. */
    private SliderProxy m_dewpointSliderProxy = null;

    /** Humidity slider proxy. */
    private SliderProxy m_humiditySliderProxy = null;

    /** Air pressure slider proxy. */
    private SliderProxy m_airPressureSliderProxy = null;

    /** Rainfall slider proxy. */
    private SliderProxy m_rainfallSliderProxy = null;

    /** Decimal format for air pressure tool tip label. */
    private DecimalFormat m_decimalAirPressure = null;

    /** Decimal format for relative humidity tool tip label. */
    private DecimalFormat m_decimalHumidity = null;

    /** Decimal format for rainfall tool tip label. */
    private DecimalFormat m_decimalRainfall = null;

    /** Decimal format for temperature and dew point tool tip labels. */
    private DecimalFormat m_decimalTemperature = null;

    /** Decimal format for wind direction data values. */
    private DecimalFormat m_decimalWindDirection = null;

    /** Decimal format for wind speed data labels. */
    private DecimalFormat m_decimalWindSpeed = null;

    /**
     * Create a new MonitorPanel object.
     *
     * @param monitor the weather monitor application.
     */
    public MonitorPanel (Monitor monitor)
    {
        // Any configuration or service failure while building the panel is shown to the user and
        // ends the process with status 1, so the panel never runs half built.
        try
        {
            Properties config = monitor.getConfiguration ();
            String units = config.getProperty (
                               "zalbefen.units",
                               RESOURCES.getString ("units.default"));
            String unitsWind = config.getProperty (
                                   "zalbefen.units.wind",
                                   RESOURCES.getString ("units.wind.default"));

            // The wait cursor stays until the first Updater run restores the default.
            setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));

            m_monitor = monitor;

            // The components must exist before they are customized and localized, and before the
            // slider proxies below configure the sliders.
            initComponents ();
            customizeComponents ();
            localizeComponents ();

            // Added to the border panel's single-row grid, so it fills the bevelled area.
            m_windImage = new WindImage ();
            m_windImage.setBackground (SystemColor.control);
            m_windImageBorderPanel.add (m_windImage);

            // A non-numeric value throws NumberFormatException, which the catch below treats as
            // fatal. The value is used as a divisor in Listener and must not be zero.
            m_animationInterval = Integer.parseInt (
                                      config.getProperty (
                                          "zalbefen.sensor.event.animation.interval",
                                          "10"));

            // Each format is read from the bundle key prefixed by the units setting.
            m_decimalAirPressure = new DecimalFormat (
                                          RESOURCES.getString (
                                              units + ".format.decimal.air.pressure"));
            m_decimalHumidity = new DecimalFormat (
                                          RESOURCES.getString (
                                              units + ".format.decimal.humidity"));
            m_decimalRainfall = new DecimalFormat (
                                          RESOURCES.getString (
                                              units + ".format.decimal.rainfall"));
            m_decimalTemperature = new DecimalFormat (
                                          RESOURCES.getString (
                                              units + ".format.decimal.temperature"));
            m_decimalWindDirection = new DecimalFormat (
                                         RESOURCES.getString (
                                             units + ".format.decimal.wind.direction"));
            // Wind speed uses its own units setting, so its format and labels can differ from the
            // other readings.
            m_decimalWindSpeed = new DecimalFormat (
                                         RESOURCES.getString (
                                             unitsWind + ".format.decimal.wind.speed"));

            //------------------
            // Temperature.
            //------------------

            String sensor = config.getProperty (
                                "zalbefen.temperature.task",
                                "null").trim ();

            m_thermometer = new Thermometer (
                                    "thermometer." + units + ".data",
                                    sensor,
                                    config, false);

            String sliderKey = units + ".slider.temperature";
            String sliderConfig = config.getProperty (
                                        sliderKey,
                                        RESOURCES.getString (sliderKey)).trim ();

            m_temperatureSliderProxy = new SliderProxy (
                                               m_temperatureSlider,
                                               sliderConfig,
                                               m_decimalTemperature);

            // Events are routed by the name task + "." + quantity. A task left at its default
            // becomes "null.temperature". If two readings map to the same name, only the later one
            // is kept.
            m_sensorData.put (sensor + ".temperature", m_thermometer);
            // Shows the reset time if this data was already reset before the panel was built.
            m_temperatureReset.setToolTipText (
                formatResetToolTip (
                    m_thermometer,
                    "button.tool.tip.reset.max.min"));
            // After each press, the listener replaces the tool tip with the new reset time.
            m_temperatureReset.addActionListener (
                new DataResetListenerSince (
                    m_thermometer,
                    "button.tool.tip.reset.max.min.since"));

            m_temperatureUnitsLabel.setText (
                RESOURCES.getString (
                    units + ".label.text.temperature.units"));

            //------------------
            // Dew point.
            //------------------

            sensor = config.getProperty (
                              "zalbefen.dewpoint.task",
                              "null").trim ();

            // Dew point uses the same thermometer data settings and the same slider configuration
            // as temperature.
            m_dewpoint = new Thermometer (
                             "thermometer." + units + ".data",
                             sensor,
                             config, false);

            sliderKey = units + ".slider.temperature";
            sliderConfig = config.getProperty (
                               sliderKey,
                               RESOURCES.getString (sliderKey)).trim ();

            m_dewpointSliderProxy = new SliderProxy (
                                              m_dewpointSlider,
                                              sliderConfig,
                                              m_decimalTemperature);

            m_sensorData.put (sensor + ".dewpoint", m_dewpoint);
            m_dewpointReset.setToolTipText (
                formatResetToolTip (
                    m_dewpoint,
                    "button.tool.tip.reset.max.min"));
            m_dewpointReset.addActionListener (
                new DataResetListenerSince (
                    m_dewpoint,
                    "button.tool.tip.reset.max.min.since"));

            m_dewpointUnitsLabel.setText (
                RESOURCES.getString (
                    units + ".label.text.temperature.units"));

            //------------------
            // Humidity.
            //------------------

            sensor = config.getProperty (
                             "zalbefen.humidity.task",
                             "null").trim ();

            m_hygrometer = new Hygrometer (
                               "hygrometer." + units + ".data",
                               sensor,
                               config, false);

            sliderKey = units + ".slider.humidity";
            sliderConfig = config.getProperty (
                               sliderKey,
                               RESOURCES.getString (sliderKey)).trim ();

            m_humiditySliderProxy = new SliderProxy (
                                              m_humiditySlider,
                                              sliderConfig,
                                              m_decimalHumidity);

            m_sensorData.put (sensor + ".humidity", m_hygrometer);
            m_humidityReset.setToolTipText (
                formatResetToolTip (
                    m_hygrometer,
                    "button.tool.tip.reset.max.min"));
            m_humidityReset.addActionListener (
                new DataResetListenerSince (
                    m_hygrometer,
                    "button.tool.tip.reset.max.min.since"));

            m_humidityUnitsLabel.setText (
                RESOURCES.getString (
                    units + ".label.text.humidity.units"));

            //------------------
            // Wind direction.
            //------------------

            sensor = config.getProperty (
                          "zalbefen.wind.direction.task",
                          "null").trim ();

            // Wind direction takes its data prefix from configuration rather than from the units
            // setting.
            String data = config.getProperty (
                              "zalbefen.wind.direction.data",
                              "null").trim ();

            // Used only to derive the combined wind event rate below.
            long wdInterval = Long.parseLong (config.getProperty (
                                                  sensor + ".sampling.interval",
                                                  "1000").trim ());

            m_windVane = new WindVane (
                                 data,
                                 sensor,
                                 config, false);

            m_sensorData.put (sensor + ".direction", m_windVane);

            m_windDirectionUnitsLabel.setText (
                RESOURCES.getString (
                    units + ".label.text.wind.direction.units"));

            //------------------
            // Wind speed.
            //------------------

            sensor = config.getProperty (
                          "zalbefen.wind.speed.task",
                          "null").trim ();

            // Like the direction interval, this is used only for the combined event rate.
            long wsInterval = Long.parseLong (config.getProperty (
                                                  sensor + ".sampling.interval",
                                                  "3000").trim ());

            long history = Long.parseLong (
                               config.getProperty (
                                   "zalbefen.wind.history.length",
                                   "3600000").trim ());
            long historyInterval = Long.parseLong (
                                       config.getProperty (
                                           "zalbefen.wind.history.interval",
                                           "120000").trim ());
            // Combined rate of the two wind sensors, in milliseconds between events. It is the
            // product over the sum, as for two periodic sources sharing one event stream. With the
            // defaults 1000 and 3000 this gives 3000000 / 4000 = 750. Integer division truncates,
            // and if both intervals are zero this divides by zero.
            long eventRate = (wdInterval * wsInterval)
                             / (wdInterval + wsInterval);

            m_anemometer = new Anemometer (
                                   "anemometer." + unitsWind + ".data",
                                   sensor,
                                   config, false);

            m_sensorData.put (sensor + ".speed", m_anemometer);
            m_windImageReset.setToolTipText (
                formatResetToolTip (
                    m_anemometer,
                    "button.tool.tip.reset.max"));
            m_windImageReset.addActionListener (
                new DataResetListenerSince (
                    m_anemometer,
                    "button.tool.tip.reset.max.since"));

            m_windSpeedUnitsLabel.setText (
                RESOURCES.getString (
                    unitsWind + ".label.text.wind.speed.units"));

            // Read after the anemometer is built. The Beaufort estimate in Updater divides by it.
            m_c1 = m_anemometer.getConstant ().doubleValue ();

            // Passes events per history point, then the number of history points. With the
            // defaults, 120000 / 750 = 160 events per point and 3600000 / 120000 = 30 points. Both
            // are long divisions and truncate, so an eventRate larger than historyInterval gives
            // zero events per point.
            m_windImage.configVectorHistory (
                historyInterval / eventRate,
                history / historyInterval);

            //------------------
            // Air pressure.
            //------------------

            sensor = config.getProperty (
                             "zalbefen.air.pressure.task",
                             "null").trim ();

            // This sets the length of the pressure trend buffer in AirPressureSliderProxy.
            long interval = Long.parseLong (config.getProperty (
                                                sensor + ".sampling.interval",
                                                "60000").trim ());

            m_barometer = new Barometer (
                                  "barometer." + units + ".data",
                                  sensor,
                                  config, false);

            sliderKey = units + ".slider.air.pressure";
            sliderConfig = config.getProperty (
                               sliderKey,
                               RESOURCES.getString (sliderKey)).trim ();

            // The subclass adds the forecast and trend to the tool tip. It must be created after
            // m_barometer is set.
            m_airPressureSliderProxy = new AirPressureSliderProxy (
                                               m_airPressureSlider,
                                               sliderConfig,
                                               m_decimalAirPressure,
                                               interval);

            m_sensorData.put (sensor + ".pressure", m_barometer);
            m_airPressureReset.setToolTipText (
                formatResetToolTip (
                    m_barometer,
                    "button.tool.tip.reset.max.min"));
            m_airPressureReset.addActionListener (
                new DataResetListenerSince (
                    m_barometer,
                    "button.tool.tip.reset.max.min.since"));

            m_airPressureUnitsLabel.setText (
                RESOURCES.getString (
                    units + ".label.text.air.pressure.units"));

            //-------------------
            // Rainfall rate.
            //-------------------

            sensor = config.getProperty (
                             "zalbefen.rainfall.rate.task",
                             "null").trim ();

            m_precipitationRate = new PrecipitationRate (
                                              "precipitation.rate." + units + ".data",
                                              sensor,
                                              config, false);

            sliderKey = units + ".slider.rainfall";
            sliderConfig = config.getProperty (
                               sliderKey,
                               RESOURCES.getString (sliderKey)).trim ();
            m_rainfallSliderProxy = new SliderProxy (
                                              m_rainfallSlider,
                                              sliderConfig,
                                              m_decimalRainfall);

            m_sensorData.put (sensor + ".rate", m_precipitationRate);
            // The rainfall button gets two listeners, one resetting the rate and one the total.
            // Only the total's reset time is shown in its tool tip.
            m_rainfallReset.addActionListener (
                new DataResetListener (
                    m_precipitationRate));

            m_rainfallUnitsLabel.setText (
                RESOURCES.getString (
                    units + ".label.text.rainfall.units"));

            //-------------------
            // Rainfall total.
            //-------------------

            sensor = config.getProperty (
                             "zalbefen.rainfall.total.task",
                             "null").trim ();

            m_precipitationTotal = new PrecipitationTotal (
                                               "precipitation.total." + units + ".data",
                                               sensor,
                                               config, false);

            m_sensorData.put (sensor + ".total", m_precipitationTotal);
            m_rainfallReset.setToolTipText (
                formatResetToolTip (
                    m_precipitationTotal,
                    "button.tool.tip.reset.max.total"));
            m_rainfallReset.addActionListener (
                new DataResetListenerSince (
                    m_precipitationTotal,
                    "button.tool.tip.reset.max.total.since"));

            // Registered last, so no event can arrive before every sensor and slider proxy is in
            // place.
            m_monitor.getWxService ().addListener (new Listener ());
        }
        catch (RuntimeException | ServiceException | MalformedURLException severe)
        {
            m_monitor.displayException (severe);

            System.exit (1);
        }
    }

    /**
     * Format the tool tip for a reset button.
     *
     * @param sensorData sensor data.
     * @param resourceName tool tip resource name.
     * @return the tool tip text.
     */
    private String formatResetToolTip (
        ISensorData sensorData,
        String resourceName)
    {
        long resetTime = sensorData.getResetTime ();

        // A reset time of zero or less is taken to mean never reset, and the plain text is used.
        // Otherwise the ".since" format receives the time as a long.
        if (resetTime > 0)
        {
            return String.format (
                       RESOURCES.getString (resourceName + ".since"),
                       resetTime);
        }

        return RESOURCES.getString (resourceName);
    }

    /**
     * Set the event time.
     *
     * @param eventTime the event time.
     */
    private synchronized void setEventTime (long eventTime)
    {
        // Synchronized because the service thread writes this long and the event dispatch thread
        // reads it. Without a lock or volatile, Java does not guarantee that a long is written
        // atomically or seen by the other thread.
        m_eventTime = eventTime;
    }

    /**
     * Get the event time.
     *
     * @return the event time.
     */
    private synchronized long getEventTime ()
    {
        return m_eventTime;
    }

    /**
     * Reset button action listener.
     */
    private class DataResetListener
        implements ActionListener
    {
        private ISensorData m_sensorData = null;

        /**
         * Create a new DataResetListener object.
         *
         * @param sensorData the sensor data.
         */
        private DataResetListener (
            ISensorData sensorData)
        {
            m_sensorData = sensorData;
        }

        /**
         * Process the 'reset' button action event.
         *
         * @param e the event.
         */
        @Override
        public void actionPerformed (ActionEvent e)
        {
            // Refreshes the display after the reset. The update runs on the event dispatch thread
            // once the current event has finished.
            m_sensorData.reset (true);

            EventQueue.invokeLater (m_updater);
        }
    }

    /**
     * Reset button action listener that also shows the reset time
     * in the button tool tip.
     */
    private class DataResetListenerSince
        implements ActionListener
    {
        private ISensorData m_sensorData = null;
        private String m_formatString = null;

        /**
         * Create a new DataResetListenerSince object.
         *
         * @param sensorData the sensor data.
         * @param toolTipKey tool tip resource key.
         */
        private DataResetListenerSince (
            ISensorData sensorData,
            String toolTipKey)
        {
            m_sensorData = sensorData;
            m_formatString = RESOURCES.getString (toolTipKey);
        }

        /**
         * Process the 'reset' button action event.
         *
         * @param e the event.
         */
        @Override
        public void actionPerformed (ActionEvent e)
        {
            // This listener is only attached to buttons; any other event source would fail this
            // cast.
            JButton source = (JButton) (e.getSource ());

            m_sensorData.reset (true);
            // The tool tip shows the reset time read just after the reset.
            source.setToolTipText (
                String.format (
                    m_formatString,
                    m_sensorData.getResetTime ()));

            EventQueue.invokeLater (m_updater);
        }
    }

    /**
     * Weather data event listener.
     */
    public class Listener
        implements IServiceListener
    {
        /** Data change event count. */
        private int m_eventCount = 0;

        /**
         * Process data change events from the weather service.
         *
         * @param event the event.
         */
        @Override
        public void dataChanged (DataEvent event)
        {
            try
            {
                // Names not registered in m_sensorData are dropped, but they still advance the
                // event time and schedule an update below.
                ISensorData sensorData = m_sensorData.get (event.getName ());

                if (sensorData != null)
                {
                    sensorData.putData (event.getValue ());
                }

                // The event time is stored for every event, so the status line follows the latest
                // event even when its name was not matched.
                setEventTime (event.getTime ());

                // Every m_animationInterval-th event waits until the event dispatch thread has run
                // this update and everything queued before it. This holds the service thread back,
                // so queued updates cannot pile up without limit. Other events only queue the
                // update. The interval must be positive: zero throws ArithmeticException here.
                if (++m_eventCount % m_animationInterval == 0)
                {
                    EventQueue.invokeAndWait (m_updater);
                }
                else
                {
                    EventQueue.invokeLater (m_updater);
                }
            }
            catch (InterruptedException | InvocationTargetException unexpected)
            {
                // The data was stored before the wait, so a failed or interrupted display update
                // only loses this refresh.
                Logger.getLogger (MonitorPanel.class.getName ()).log (Level.SEVERE,
                                                                      null,
                                                                      unexpected);
            }
        }
    }

    /**
     * Update the weather data.
     */
    private class Updater
        implements Runnable
    {
        /** Wind vector heading abbreviations. */
        private final String [] HEADINGS
            = {RESOURCES.getString ("direction.north"),
               RESOURCES.getString ("direction.nne"),
               RESOURCES.getString ("direction.ne"),
               RESOURCES.getString ("direction.ene"),
               RESOURCES.getString ("direction.east"),
               RESOURCES.getString ("direction.ese"),
               RESOURCES.getString ("direction.se"),
               RESOURCES.getString ("direction.sse"),
               RESOURCES.getString ("direction.south"),
               RESOURCES.getString ("direction.ssw"),
               RESOURCES.getString ("direction.sw"),
               RESOURCES.getString ("direction.wsw"),
               RESOURCES.getString ("direction.west"),
               RESOURCES.getString ("direction.wnw"),
               RESOURCES.getString ("direction.nw"),
               RESOURCES.getString ("direction.nnw"),
               RESOURCES.getString ("direction.north")};

        /** Beaufort wind scale descriptions. */
        private final String [] BEAUFORT
            = {RESOURCES.getString ("beaufort.00"),
               RESOURCES.getString ("beaufort.01"),
               RESOURCES.getString ("beaufort.02"),
               RESOURCES.getString ("beaufort.03"),
               RESOURCES.getString ("beaufort.04"),
               RESOURCES.getString ("beaufort.05"),
               RESOURCES.getString ("beaufort.06"),
               RESOURCES.getString ("beaufort.07"),
               RESOURCES.getString ("beaufort.08"),
               RESOURCES.getString ("beaufort.09"),
               RESOURCES.getString ("beaufort.10"),
               RESOURCES.getString ("beaufort.11"),
               RESOURCES.getString ("beaufort.12")};

        /** Beaufort wind scale maximum index. */
        private final int BEAUFORT_MAX = BEAUFORT.length - 1;

        /**
         * Update the weather data.
         */
        @Override
        public void run ()
        {
            // After a reset, the maximum and minimum rows are refreshed even before new data
            // arrives. Row 0 holds the maximum, row 1 the average and row 2 the minimum, all in
            // column 1. The block below writes them again whenever data is available.
            if ((m_thermometer != null) && m_thermometer.isReset ())
            {
                m_temperatureMetrics.getModel ().setValueAt (
                    m_decimalTemperature.format (m_thermometer.maximumValue (false)),
                    0,
                    1);

                m_temperatureMetrics.getModel ().setValueAt (
                    m_decimalTemperature.format (m_thermometer.minimumValue (false)),
                    2,
                    1);
            }

            if ((m_thermometer != null) && m_thermometer.dataAvailable ())
            {
                m_temperatureReset.setEnabled (true);

                m_temperatureSliderProxy.setValue (m_thermometer.averageValue ());
                m_temperatureMetrics.getModel ().setValueAt (
                    m_decimalTemperature.format (m_thermometer.maximumValue (false)),
                    0,
                    1);
                m_temperatureMetrics.getModel ().setValueAt (
                    m_decimalTemperature.format (m_thermometer.averageValue ()),
                    1,
                    1);
                m_temperatureMetrics.getModel ().setValueAt (
                    m_decimalTemperature.format (m_thermometer.minimumValue (false)),
                    2,
                    1);
            }

            if ((m_hygrometer != null) && m_hygrometer.isReset ())
            {
                m_humidityMetrics.getModel ().setValueAt (
                    m_decimalHumidity.format (m_hygrometer.maximumValue (false)),
                    0,
                    1);

                m_humidityMetrics.getModel ().setValueAt (
                    m_decimalHumidity.format (m_hygrometer.minimumValue (false)),
                    2,
                    1);
            }

            if (m_hygrometer != null && m_hygrometer.dataAvailable ())
            {
                m_humidityReset.setEnabled (true);

                m_humiditySliderProxy.setValue (m_hygrometer.averageValue ());
                m_humidityMetrics.getModel ().setValueAt (
                    m_decimalHumidity.format (m_hygrometer.maximumValue (false)),
                    0,
                    1);
                m_humidityMetrics.getModel ().setValueAt (
                    m_decimalHumidity.format (m_hygrometer.averageValue ()),
                    1,
                    1);
                m_humidityMetrics.getModel ().setValueAt (
                    m_decimalHumidity.format (m_hygrometer.minimumValue (false)),
                    2,
                    1);
            }

            if ((m_dewpoint != null) && m_dewpoint.isReset ())
            {
                m_dewpointMetrics.getModel ().setValueAt (
                    m_decimalTemperature.format (m_dewpoint.maximumValue (false)),
                    0,
                    1);

                m_dewpointMetrics.getModel ().setValueAt (
                    m_decimalTemperature.format (m_dewpoint.minimumValue (false)),
                    2,
                    1);
            }

            if ((m_dewpoint != null) && m_dewpoint.dataAvailable ())
            {
                m_dewpointReset.setEnabled (true);

                m_dewpointSliderProxy.setValue (m_dewpoint.averageValue ());
                m_dewpointMetrics.getModel ().setValueAt (
                    m_decimalTemperature.format (m_dewpoint.maximumValue (false)),
                    0,
                    1);
                m_dewpointMetrics.getModel ().setValueAt (
                    m_decimalTemperature.format (m_dewpoint.averageValue ()),
                    1,
                    1);
                m_dewpointMetrics.getModel ().setValueAt (
                    m_decimalTemperature.format (m_dewpoint.minimumValue (false)),
                    2,
                    1);
            }

            if ((m_barometer != null) && m_barometer.isReset ())
            {
                m_airPressureMetrics.getModel ().setValueAt (
                    m_decimalAirPressure.format (m_barometer.maximumValue (false)),
                    0,
                    1);

                m_airPressureMetrics.getModel ().setValueAt (
                    m_decimalAirPressure.format (m_barometer.minimumValue (false)),
                    2,
                    1);
            }

            if ((m_barometer != null) && m_barometer.dataAvailable ())
            {
                m_airPressureReset.setEnabled (true);

                m_airPressureSliderProxy.setValue (m_barometer.averageValue ());
                m_airPressureMetrics.getModel ().setValueAt (
                    m_decimalAirPressure.format (m_barometer.maximumValue (false)),
                    0,
                    1);
                m_airPressureMetrics.getModel ().setValueAt (
                    m_decimalAirPressure.format (m_barometer.averageValue ()),
                    1,
                    1);
                m_airPressureMetrics.getModel ().setValueAt (
                    m_decimalAirPressure.format (m_barometer.minimumValue (false)),
                    2,
                    1);
            }

            // Rainfall uses the current rate, not an average, on both slider and table. Row 2
            // belongs to the total, handled below.
            if ((m_precipitationRate != null) && m_precipitationRate.isReset ())
            {
                m_rainfallMetrics.getModel ().setValueAt (
                    m_decimalRainfall.format (
                        m_precipitationRate.maximumValue (
                            false)),
                    0,
                    1);
            }

            if ((m_precipitationRate != null) && m_precipitationRate.dataAvailable ())
            {
                m_rainfallReset.setEnabled (true);

                m_rainfallSliderProxy.setValue (m_precipitationRate.currentValue ());
                m_rainfallMetrics.getModel ().setValueAt (
                    m_decimalRainfall.format (
                        m_precipitationRate.maximumValue (
                            false)),
                    0,
                    1);
                m_rainfallMetrics.getModel ().setValueAt (
                    m_decimalRainfall.format (
                        m_precipitationRate.currentValue ()),
                    1,
                    1);
            }

            // The total has no slider; it only fills row 2 of the rainfall table.
            if ((m_precipitationTotal != null) && m_precipitationTotal.isReset ())
            {
                m_rainfallMetrics.getModel ().setValueAt (
                    m_decimalRainfall.format (
                        m_precipitationTotal.currentValue ()),
                    2,
                    1);
            }

            if ((m_precipitationTotal != null) && m_precipitationTotal.dataAvailable ())
            {
                m_rainfallMetrics.getModel ().setValueAt (
                    m_decimalRainfall.format (
                        m_precipitationTotal.currentValue ()),
                    2,
                    1);
            }

            // After a reset, only the maximum row is refreshed, because the average and gust rows
            // come from live data.
            if ((m_anemometer != null) && m_anemometer.isReset ())
            {
                m_windImageMetrics.getModel ().setValueAt (
                    m_decimalWindSpeed.format (
                        m_anemometer.maximumValue (
                            false)),
                    0,
                    1);
            }

            // In the wind table, column 1 holds the maximum, average and gust speeds in rows 0 to
            // 2. Column 3 holds direction, Beaufort description and heading.
            if ((m_anemometer != null) && m_anemometer.dataAvailable ())
            {
                double currentValue = m_anemometer.currentValue ().doubleValue ();
                double averageValue = m_anemometer.averageValue ().doubleValue ();
                double peakValue = m_anemometer.peakValue ().doubleValue ();
                double maximumValue = m_anemometer.maximumValue (
                    false).
                                          doubleValue ();
                // Inverts the Beaufort relation speed = c1 * B^(3/2), giving B = (speed /
                // c1)^(2/3), using only the whole-unit part of the average speed. For example,
                // with c1 = 2 and an average of 16.7, floor gives 16, 16 / 2 = 8 and 8^(2/3) = 4.
                // A NaN result rounds to index 0, and the index is capped at BEAUFORT_MAX where it
                // is used.
                int beaufortIndex = (int) Math.round (
                        Math.pow (
                            Math.floor (averageValue) / m_c1,
                            TWO_THIRDS));

                m_windImageReset.setEnabled (true);
                // The wind image tool tip shows the current speed, while the table shows the
                // maximum, average and gust.
                m_windImage.setToolTipText (
                    m_decimalWindSpeed.format (currentValue));
                m_windImageMetrics.getModel ().setValueAt (
                    m_decimalWindSpeed.format (maximumValue),
                    0,
                    1);
                m_windImageMetrics.getModel ().setValueAt (
                    m_decimalWindSpeed.format (averageValue),
                    1,
                    1);
                m_windImageMetrics.getModel ().setValueAt (
                    m_decimalWindSpeed.format (peakValue),
                    2,
                    1);
                // Indices beyond the description table are capped at the last description.
                m_windImageMetrics.getModel ().setValueAt (
                    BEAUFORT [java.lang.Math.min (beaufortIndex, BEAUFORT_MAX)],
                    1,
                    3);
                m_windImage.setValue (averageValue, currentValue, peakValue);
            }

            // Direction data alone also enables the reset button, even though the button resets
            // only the anemometer.
            if (m_windVane != null && m_windVane.dataAvailable ())
            {
                double direction = m_windVane.averageValue ().doubleValue ();

                m_windImageReset.setEnabled (true);
                m_windImageMetrics.getModel ().setValueAt (
                    m_decimalWindDirection.format (
                        direction),
                    0,
                    3);
                m_windImageMetrics.getModel ().setValueAt (
                    HEADINGS [(int) Math.round (direction / 22.5)],
                    2,
                    3);
                m_windImage.setValue (direction);
            }

            // This runs on every update, so the first run restores the cursor set by the
            // constructor.
            m_monitor.updateStatus (getEventTime ());
            setCursor (Cursor.getDefaultCursor ());
        }
    }

    /**
     * Configures a slider from a comma separated list of minimum,
     * maximum, minor and major tick spacing, value multiplier and
     * value/label pairs, and shows sensor values on it.
     */
    private class SliderProxy
    {
        protected JSlider m_slider = null;
        protected double m_multiplier = 1.0;
        protected DecimalFormat m_decimalFormat = null;

        protected SliderProxy (
            JSlider slider,
            String config,
            DecimalFormat decimalFormat)
        {
            Dictionary <Integer, JLabel> labels = new Hashtable <Integer, JLabel> ();
            // The config holds minimum, maximum, minor spacing, major spacing and multiplier, then
            // position,label pairs, for example "-40,120,2,10,1,0,0,100,100". Fewer than five
            // fields, a non-numeric field, or an odd number of trailing fields throws. The panel
            // constructor treats that as fatal.
            String [] params = config.split (",");

            m_slider = slider;
            m_decimalFormat = decimalFormat;
            m_slider.setMinimum (Integer.parseInt (params [0].trim ()));
            m_slider.setMaximum (Integer.parseInt (params [1].trim ()));
            m_slider.setMinorTickSpacing (Integer.parseInt (params [2].trim ()));
            m_slider.setMajorTickSpacing (Integer.parseInt (params [3].trim ()));
            m_multiplier = Double.parseDouble (params [4].trim ());

            for (int ii = 5; ii < params.length; ii += 2)
            {
                // Only the label text is trimmed, so label positions must be written without
                // surrounding spaces.
                labels.put (new Integer (params [ii]),
                            new JLabel (params [ii + 1].trim ()));
            }

            m_slider.setLabelTable (labels);
            // The slider stays at the bottom of its scale until the first value arrives.
            m_slider.setValue (m_slider.getMinimum ());
        }

        protected void setValue (Number value)
        {
            // Sliders are built disabled in initComponents and become enabled with their first
            // value.
            m_slider.setEnabled (true);
            m_slider.setToolTipText (m_decimalFormat.format (value));
            // Slider positions are integers, so the value is scaled by the multiplier and rounded.
            // With a multiplier of 10, 29.92 becomes 299. The tool tip shows the unscaled value.
            m_slider.setValue ((int) Math.rint (m_multiplier
                               * value.doubleValue ()));
        }
    }

    /**
     * Air pressure slider whose tool tip shows a forecast and the
     * pressure trend over the last hour.
     */
    private class AirPressureSliderProxy
        extends SliderProxy
    {
        private static final double MILLIBARS_MIN = 948;
        private static final double MILLIBARS_MAX = 1067;

        private final String [] FORECAST
            = {RESOURCES.getString ("forecast.28.0"),
               RESOURCES.getString ("forecast.28.2"),
               RESOURCES.getString ("forecast.28.4"),
               RESOURCES.getString ("forecast.28.6"),
               RESOURCES.getString ("forecast.28.8"),
               RESOURCES.getString ("forecast.29.0"),
               RESOURCES.getString ("forecast.29.2"),
               RESOURCES.getString ("forecast.29.4"),
               RESOURCES.getString ("forecast.29.6"),
               RESOURCES.getString ("forecast.29.8"),
               RESOURCES.getString ("forecast.30.0"),
               RESOURCES.getString ("forecast.30.2"),
               RESOURCES.getString ("forecast.30.4"),
               RESOURCES.getString ("forecast.30.6"),
               RESOURCES.getString ("forecast.30.8"),
               RESOURCES.getString ("forecast.31.0")};

        private final int FORECAST_MAX = FORECAST.length - 1;

        /**
         * (1067 - 948) / 16 = 7.4375 per forecast entry. It divides by the entry count rather than
         * by FORECAST_MAX, so the top entry is reached only above 14.5 steps, about 1055.8.
         */
        private final double MILLIBARS_SCALE
                                 = (MILLIBARS_MAX - MILLIBARS_MIN) / FORECAST.length;

        private final String TREND_RATE = RESOURCES.getString ("trend.rate");
        private final String TREND_UNITS = RESOURCES.getString ("trend.units");

        /**
         * Field initializers run while the proxy is constructed, so m_barometer must already be
         * assigned. The panel constructor builds the barometer before this proxy for that reason.
         */
        private double m_const = m_barometer.getConstant ().doubleValue ();
        private double [] m_values = null;

        private int m_index = 0;
        private double m_sph = 0;

        private AirPressureSliderProxy (
            JSlider slider,
            String config,
            DecimalFormat decimalFormat,
            long interval)
        {
            // The base constructor configures the slider before the trend buffer exists. Nothing
            // calls setValue during that step, so the null buffer is never touched there.
            super (slider, config, decimalFormat);

            // Samples per hour at the barometer sampling interval. This is long division, so the
            // default 60000 gives 60. The buffer holds one more than that, so its first and last
            // entries are a full hour apart. An interval of zero throws ArithmeticException. An
            // interval over an hour gives a single slot, and the trend is then always zero.
            m_sph = 3600000 / interval;
            m_values = new double [1 + (int) m_sph];
        }

        @Override
        protected void setValue (Number value)
        {
            m_slider.setEnabled (true);
            // Each call stores one sample in the trend buffer, so the trend spans the last
            // m_values.length calls.
            m_slider.setToolTipText (formatToolTip (value.doubleValue ()));
            m_slider.setValue ((int) Math.rint (m_multiplier
                               * value.doubleValue ()));
        }

        private String formatToolTip (double value)
        {
            // The trend is computed first because both the forecast entry and the text depend on
            // it.
            double trend = calculateTrend (value);
            StringBuilder text = new StringBuilder (
                FORECAST [toForecastIndex (value, trend)]);

            // The tool tip reads: forecast text, value, TREND_RATE, trend, TREND_UNITS.
            text.append (m_decimalFormat.format (value)).append (TREND_RATE);
            text.append (m_decimalFormat.format (trend)).append (TREND_UNITS);

            return text.toString ();
        }

        /**
         * Store the value in the ring buffer and return the change
         * from the oldest to the newest stored value.
         */
        private double calculateTrend (double value)
        {
            // m_index counts every value ever stored. Its remainder by the length is the slot
            // written now, and after the write it is the slot of the oldest value once the buffer
            // has wrapped.
            m_values [m_index++ % m_values.length] = value;

            // Until the buffer has filled, the oldest value sits in slot 0. After that it sits at
            // m_index modulo the length.
            int index = (m_index < m_values.length) ? 0
                        : m_index;
            // There is one fewer difference than stored values, so after a single value the count
            // is zero and the trend is zero.
            int count = Math.min (m_index, m_values.length) - 1;
            double delta = 0;

            // The consecutive differences telescope to newest minus oldest. For example, after
            // storing 30.00, 30.02 and 30.05 the sum is 0.02 + 0.03 = 0.05.
            for (int ii = 0; ii < count; ii++)
            {
                delta += m_values [(ii + index + 1) % m_values.length]
                         - m_values [(ii + index) % m_values.length];
            }

            return delta;
        }

        private int toForecastIndex (double value, double trend)
        {
            // Shifts the reading by ten times the stored change, so a rising trend moves the
            // forecast up the table. Dividing by the barometer constant puts the result on the
            // same scale as MILLIBARS_MIN and MILLIBARS_MAX.
            double millibars = (value + (trend * 10)) / m_const;

            // Clamped to 0 through FORECAST_MAX. For example, 1013 gives (1013 - 948) / 7.4375 =
            // 8.74, which rounds to entry 9.
            return Math.min (
                Math.max (
                    (int) Math.rint (
                        (millibars - MILLIBARS_MIN) / MILLIBARS_SCALE),
                    0),
                FORECAST_MAX);
        }
    }

    /**
     * Customize the window system components.
     */
    private void customizeComponents ()
    {
        // Three rows, matching the three-row table models built in initComponents.
        for (int ii = 0; ii < 3; ii++)
        {
            m_windImageMetrics.setRowHeight (ii, 16);
            m_temperatureMetrics.setRowHeight (ii, 16);
            m_dewpointMetrics.setRowHeight (ii, 16);
            m_humidityMetrics.setRowHeight (ii, 16);
            m_airPressureMetrics.setRowHeight (ii, 16);
            m_rainfallMetrics.setRowHeight (ii, 16);
        }
    }

    /**
     * Localize the window system components.
     */
    private void localizeComponents ()
    {
        // Column 0, and for the wind table also column 2, holds labels. Updater writes values into
        // columns 1 and 3.
        m_windImageMetrics.getModel ().setValueAt (
            RESOURCES.getString ("table.wind.vector.maximum"),
            0,
            0);
        m_windImageMetrics.getModel ().setValueAt (
            RESOURCES.getString ("table.wind.vector.average"),
            1,
            0);
        m_windImageMetrics.getModel ().setValueAt (
            RESOURCES.getString ("table.wind.vector.gust"),
            2,
            0);

        m_windImageMetrics.getModel ().setValueAt (
            RESOURCES.getString ("table.wind.vector.direction"),
            0,
            2);
        m_windImageMetrics.getModel ().setValueAt (
            RESOURCES.getString ("table.wind.vector.beaufort"),
            1,
            2);
        m_windImageMetrics.getModel ().setValueAt (
            RESOURCES.getString ("table.wind.vector.from"),
            2,
            2);

        // Rows are maximum, average and minimum, in the order Updater writes them.
        m_temperatureMetrics.getModel ().setValueAt (
            RESOURCES.getString ("table.max"),
            0,
            0);
        m_temperatureMetrics.getModel ().setValueAt (
            RESOURCES.getString ("table.avg"),
            1,
            0);
        m_temperatureMetrics.getModel ().setValueAt (
            RESOURCES.getString ("table.min"),
            2,
            0);

        m_dewpointMetrics.getModel ().setValueAt (
            RESOURCES.getString ("table.max"),
            0,
            0);
        m_dewpointMetrics.getModel ().setValueAt (
            RESOURCES.getString ("table.avg"),
            1,
            0);
        m_dewpointMetrics.getModel ().setValueAt (
            RESOURCES.getString ("table.min"),
            2,
            0);

        m_humidityMetrics.getModel ().setValueAt (
            RESOURCES.getString ("table.max"),
            0,
            0);
        m_humidityMetrics.getModel ().setValueAt (
            RESOURCES.getString ("table.avg"),
            1,
            0);
        m_humidityMetrics.getModel ().setValueAt (
            RESOURCES.getString ("table.min"),
            2,
            0);

        m_airPressureMetrics.getModel ().setValueAt (
            RESOURCES.getString ("table.max"),
            0,
            0);
        m_airPressureMetrics.getModel ().setValueAt (
            RESOURCES.getString ("table.avg"),
            1,
            0);
        m_airPressureMetrics.getModel ().setValueAt (
            RESOURCES.getString ("table.min"),
            2,
            0);

        // Rainfall rows are maximum rate, current rate and total, matching Updater.
        m_rainfallMetrics.getModel ().setValueAt (
            RESOURCES.getString ("table.max"),
            0,
            0);
        m_rainfallMetrics.getModel ().setValueAt (
            RESOURCES.getString ("table.rate"),
            1,
            0);
        m_rainfallMetrics.getModel ().setValueAt (
            RESOURCES.getString ("table.total"),
            2,
            0);
    }

    /**
     * This method initializes the window system components.
     */
    private void initComponents ()
    {
        m_windImagePanel = new JPanel ();
        m_windImageBorderPanel = new JPanel ();
        m_windSpeedUnitsLabel = new JLabel ();
        m_windDirectionUnitsLabel = new JLabel ();
        m_windImageMetrics = new JTable ();
        m_windImageReset = new JButton ();
        m_temperaturePanel = new JPanel ();
        m_temperatureSlider = new JSlider ();
        m_temperatureUnitsLabel = new JLabel ();
        m_temperatureMetrics = new JTable ();
        m_temperatureReset = new JButton ();
        m_dewpointPanel = new JPanel ();
        m_dewpointSlider = new JSlider ();
        m_dewpointUnitsLabel = new JLabel ();
        m_dewpointMetrics = new JTable ();
        m_dewpointReset = new JButton ();
        m_humidityPanel = new JPanel ();
        m_humiditySlider = new JSlider ();
        m_humidityUnitsLabel = new JLabel ();
        m_humidityMetrics = new JTable ();
        m_humidityReset = new JButton ();
        m_airPressurePanel = new JPanel ();
        m_airPressureSlider = new JSlider ();
        m_airPressureUnitsLabel = new JLabel ();
        m_airPressureMetrics = new JTable ();
        m_airPressureReset = new JButton ();
        m_rainfallPanel = new JPanel ();
        m_rainfallSlider = new JSlider ();
        m_rainfallUnitsLabel = new JLabel ();
        m_rainfallMetrics = new JTable ();
        m_rainfallReset = new JButton ();

        setMinimumSize (new Dimension (920, 540));
        setPreferredSize (new Dimension (1000, 540));
        setLayout (new BoxLayout (this, BoxLayout.LINE_AXIS));

        // This is the same bundle as RESOURCES.
        ResourceBundle bundle = ResourceBundle.getBundle ("zalbefen/MonitorPanel");

        m_windImagePanel.setBorder (BorderFactory.createTitledBorder (bundle.getString ("border.title.wind.vector")));
        m_windImagePanel.setMaximumSize (new Dimension (500, 600));
        m_windImagePanel.setMinimumSize (new Dimension (420, 550));
        m_windImagePanel.setPreferredSize (new Dimension (450, 495));

        m_windImageBorderPanel.setBackground (SystemColor.window);
        m_windImageBorderPanel.setBorder (BorderFactory.createBevelBorder (BevelBorder.LOWERED));
        m_windImageBorderPanel.setPreferredSize (new Dimension (400, 400));
        m_windImageBorderPanel.setLayout (new GridLayout (1, 0));
        m_windImagePanel.add (m_windImageBorderPanel);

        m_windSpeedUnitsLabel.setHorizontalAlignment (SwingConstants.CENTER);
        // Initial text only; the constructor replaces it according to the configured units.
        m_windSpeedUnitsLabel.setText (bundle.getString ("miles.label.text.wind.speed.units"));
        m_windSpeedUnitsLabel.setPreferredSize (new Dimension (195, 15));
        m_windSpeedUnitsLabel.setRequestFocusEnabled (false);
        m_windImagePanel.add (m_windSpeedUnitsLabel);

        m_windDirectionUnitsLabel.setHorizontalAlignment (SwingConstants.CENTER);
        m_windDirectionUnitsLabel.setText (bundle.getString ("english.label.text.wind.direction.units"));
        m_windDirectionUnitsLabel.setPreferredSize (new Dimension (195, 15));
        m_windDirectionUnitsLabel.setRequestFocusEnabled (false);
        m_windImagePanel.add (m_windDirectionUnitsLabel);

        m_windImageMetrics.setBorder (BorderFactory.createBevelBorder (BevelBorder.LOWERED));
        m_windImageMetrics.setFont (m_windImageMetrics.getFont ().deriveFont (11.0f));
        // The table has three rows and four columns: a label and value pair for the speeds, then a
        // pair for the direction readings.
        m_windImageMetrics.setModel (new DefaultTableModel (new Object [][] {
                {null,null,null,null},
                {null,null,null,null},
                {null,null,null,null}},
                new String [] {"Title 1","Title 2","Title 3","Title 4"}) {
            boolean [] canEdit = new boolean [] {false,false,false,false};

            @ Override
            public boolean isCellEditable (int rowIndex, int columnIndex)
            {
                // Every column is read-only, so the tables only display values.
                return canEdit [columnIndex];
            }
        });
        m_windImageMetrics.setAutoscrolls (false);
        // Disabled and unfocusable, so the table only displays values and cannot be selected or
        // edited.
        m_windImageMetrics.setEnabled (false);
        m_windImageMetrics.setFocusable (false);
        m_windImageMetrics.setPreferredSize (new Dimension (400, 48));
        m_windImagePanel.add (m_windImageMetrics);

        m_windImageReset.setText (bundle.getString ("button.text.reset"));
        m_windImageReset.setToolTipText (bundle.getString ("button.tool.tip.reset.max"));
        m_windImageReset.setEnabled (false);
        m_windImageReset.setPreferredSize (new Dimension (400, 23));
        m_windImagePanel.add (m_windImageReset);

        add (m_windImagePanel);

        m_temperaturePanel.setBorder (BorderFactory.createTitledBorder (bundle.getString ("border.title.temperature")));
        m_temperaturePanel.setMaximumSize (new Dimension (150, 600));
        m_temperaturePanel.setMinimumSize (new Dimension (100, 550));
        m_temperaturePanel.setPreferredSize (new Dimension (120, 495));

        // These limits are only initial; SliderProxy overwrites them from configuration.
        m_temperatureSlider.setMajorTickSpacing (10);
        m_temperatureSlider.setMaximum (120);
        m_temperatureSlider.setMinimum (-40);
        m_temperatureSlider.setMinorTickSpacing (2);
        m_temperatureSlider.setOrientation (JSlider.VERTICAL);
        m_temperatureSlider.setPaintLabels (true);
        m_temperatureSlider.setPaintTicks (true);
        m_temperatureSlider.setValue (-40);
        m_temperatureSlider.setBorder (BorderFactory.createBevelBorder (BevelBorder.RAISED));
        m_temperatureSlider.setEnabled (false);
        m_temperatureSlider.setFocusable (false);
        m_temperatureSlider.setPreferredSize (new Dimension (75, 400));
        m_temperatureSlider.setRequestFocusEnabled (false);
        m_temperaturePanel.add (m_temperatureSlider);

        m_temperatureUnitsLabel.setHorizontalAlignment (SwingConstants.CENTER);
        m_temperatureUnitsLabel.setText (bundle.getString ("english.label.text.temperature.units"));
        m_temperatureUnitsLabel.setPreferredSize (new Dimension (75, 15));
        m_temperaturePanel.add (m_temperatureUnitsLabel);

        m_temperatureMetrics.setBorder (BorderFactory.createBevelBorder (BevelBorder.LOWERED));
        m_temperatureMetrics.setFont (m_temperatureMetrics.getFont ().deriveFont (11.0f));
        m_temperatureMetrics.setModel (new DefaultTableModel (new Object [][] {
                {null,null},
                {null,null},
                {null,null}},
                new String [] {"Title 1","Title 2"}) {
            boolean [] canEdit = new boolean [] {false,false};

            @ Override
            public boolean isCellEditable (int rowIndex, int columnIndex)
            {
                return canEdit [columnIndex];
            }
        });
        m_temperatureMetrics.setEnabled (false);
        m_temperatureMetrics.setFocusable (false);
        m_temperatureMetrics.setPreferredSize (new Dimension (75, 48));
        m_temperaturePanel.add (m_temperatureMetrics);

        m_temperatureReset.setText (bundle.getString ("button.text.reset"));
        m_temperatureReset.setToolTipText (bundle.getString ("button.tool.tip.reset.max.min"));
        m_temperatureReset.setEnabled (false);
        m_temperatureReset.setPreferredSize (new Dimension (75, 23));
        m_temperaturePanel.add (m_temperatureReset);

        add (m_temperaturePanel);

        m_dewpointPanel.setBorder (BorderFactory.createTitledBorder (bundle.getString ("border.title.dew.point")));
        m_dewpointPanel.setMaximumSize (new Dimension (150, 600));
        m_dewpointPanel.setMinimumSize (new Dimension (100, 550));
        m_dewpointPanel.setPreferredSize (new Dimension (120, 495));

        m_dewpointSlider.setMajorTickSpacing (10);
        m_dewpointSlider.setMaximum (120);
        m_dewpointSlider.setMinimum (-40);
        m_dewpointSlider.setMinorTickSpacing (2);
        m_dewpointSlider.setOrientation (JSlider.VERTICAL);
        m_dewpointSlider.setPaintLabels (true);
        m_dewpointSlider.setPaintTicks (true);
        m_dewpointSlider.setValue (-40);
        m_dewpointSlider.setBorder (BorderFactory.createBevelBorder (BevelBorder.RAISED));
        m_dewpointSlider.setEnabled (false);
        m_dewpointSlider.setFocusable (false);
        m_dewpointSlider.setPreferredSize (new Dimension (75, 400));
        m_dewpointSlider.setRequestFocusEnabled (false);
        m_dewpointPanel.add (m_dewpointSlider);

        m_dewpointUnitsLabel.setHorizontalAlignment (SwingConstants.CENTER);
        m_dewpointUnitsLabel.setText (bundle.getString ("english.label.text.temperature.units"));
        m_dewpointUnitsLabel.setPreferredSize (new Dimension (75, 15));
        m_dewpointPanel.add (m_dewpointUnitsLabel);

        m_dewpointMetrics.setBorder (BorderFactory.createBevelBorder (BevelBorder.LOWERED));
        m_dewpointMetrics.setFont (m_dewpointMetrics.getFont ().deriveFont (11.0f));
        m_dewpointMetrics.setModel (new DefaultTableModel (new Object [][] {
                {null,null},
                {null,null},
                {null,null}},
                new String [] {"Title 1","Title 2"}) {
            boolean [] canEdit = new boolean [] {false,false};

            @ Override
            public boolean isCellEditable (int rowIndex, int columnIndex)
            {
                return canEdit [columnIndex];
            }
        });
        m_dewpointMetrics.setEnabled (false);
        m_dewpointMetrics.setFocusable (false);
        m_dewpointMetrics.setPreferredSize (new Dimension (75, 48));
        m_dewpointPanel.add (m_dewpointMetrics);

        m_dewpointReset.setText (bundle.getString ("button.text.reset"));
        m_dewpointReset.setToolTipText (bundle.getString ("button.tool.tip.reset.max.min"));
        m_dewpointReset.setEnabled (false);
        m_dewpointReset.setPreferredSize (new Dimension (75, 23));
        m_dewpointPanel.add (m_dewpointReset);

        add (m_dewpointPanel);

        m_humidityPanel.setBorder (BorderFactory.createTitledBorder (bundle.getString ("border.title.humidity")));
        m_humidityPanel.setMaximumSize (new Dimension (150, 600));
        m_humidityPanel.setMinimumSize (new Dimension (100, 550));
        m_humidityPanel.setPreferredSize (new Dimension (120, 495));

        m_humiditySlider.setMajorTickSpacing (10);
        m_humiditySlider.setMinorTickSpacing (2);
        m_humiditySlider.setOrientation (JSlider.VERTICAL);
        m_humiditySlider.setPaintLabels (true);
        m_humiditySlider.setPaintTicks (true);
        m_humiditySlider.setValue (0);
        m_humiditySlider.setBorder (BorderFactory.createBevelBorder (BevelBorder.RAISED));
        m_humiditySlider.setEnabled (false);
        m_humiditySlider.setFocusable (false);
        m_humiditySlider.setPreferredSize (new Dimension (75, 400));
        m_humiditySlider.setRequestFocusEnabled (false);
        m_humidityPanel.add (m_humiditySlider);

        m_humidityUnitsLabel.setHorizontalAlignment (SwingConstants.CENTER);
        m_humidityUnitsLabel.setText (bundle.getString ("english.label.text.humidity.units"));
        m_humidityUnitsLabel.setPreferredSize (new Dimension (75, 15));
        m_humidityPanel.add (m_humidityUnitsLabel);

        m_humidityMetrics.setBorder (BorderFactory.createBevelBorder (BevelBorder.LOWERED));
        m_humidityMetrics.setFont (m_humidityMetrics.getFont ().deriveFont (11.0f));
        m_humidityMetrics.setModel (new DefaultTableModel (new Object [][] {
                {null,null},
                {null,null},
                {null,null}},
                new String [] {"Title 1","Title 2"}) {
            boolean [] canEdit = new boolean [] {false,false};

            @ Override
            public boolean isCellEditable (int rowIndex, int columnIndex)
            {
                return canEdit [columnIndex];
            }
        });
        m_humidityMetrics.setEnabled (false);
        m_humidityMetrics.setFocusable (false);
        m_humidityMetrics.setPreferredSize (new Dimension (75, 48));
        m_humidityPanel.add (m_humidityMetrics);

        m_humidityReset.setText (bundle.getString ("button.text.reset"));
        m_humidityReset.setToolTipText (bundle.getString ("button.tool.tip.reset.max.min"));
        m_humidityReset.setEnabled (false);
        m_humidityReset.setPreferredSize (new Dimension (75, 23));
        m_humidityPanel.add (m_humidityReset);

        add (m_humidityPanel);

        m_airPressurePanel.setBorder (BorderFactory.createTitledBorder (bundle.getString ("border.title.air.pressure")));
        m_airPressurePanel.setMaximumSize (new Dimension (150, 600));
        m_airPressurePanel.setMinimumSize (new Dimension (100, 550));
        m_airPressurePanel.setPreferredSize (new Dimension (120, 495));

        m_airPressureSlider.setMajorTickSpacing (10);
        // Replaced by the configured air pressure slider settings in the constructor.
        m_airPressureSlider.setMaximum (320);
        m_airPressureSlider.setMinimum (280);
        m_airPressureSlider.setMinorTickSpacing (1);
        m_airPressureSlider.setOrientation (JSlider.VERTICAL);
        m_airPressureSlider.setPaintLabels (true);
        m_airPressureSlider.setPaintTicks (true);
        m_airPressureSlider.setBorder (BorderFactory.createBevelBorder (BevelBorder.RAISED));
        m_airPressureSlider.setEnabled (false);
        m_airPressureSlider.setFocusable (false);
        m_airPressureSlider.setPreferredSize (new Dimension (75, 400));
        m_airPressureSlider.setRequestFocusEnabled (false);
        m_airPressurePanel.add (m_airPressureSlider);

        m_airPressureUnitsLabel.setHorizontalAlignment (SwingConstants.CENTER);
        m_airPressureUnitsLabel.setText (bundle.getString ("english.label.text.air.pressure.units"));
        m_airPressureUnitsLabel.setPreferredSize (new Dimension (75, 15));
        m_airPressurePanel.add (m_airPressureUnitsLabel);

        m_airPressureMetrics.setBorder (BorderFactory.createBevelBorder (BevelBorder.LOWERED));
        m_airPressureMetrics.setFont (m_airPressureMetrics.getFont ().deriveFont (11.0f));
        m_airPressureMetrics.setModel (new DefaultTableModel (new Object [][] {
                {null,null},
                {null,null},
                {null,null}},
                new String [] {"Title 1","Title 2"}) {
            boolean [] canEdit = new boolean [] {false,false};

            @ Override
            public boolean isCellEditable (int rowIndex, int columnIndex)
            {
                return canEdit [columnIndex];
            }
        });
        m_airPressureMetrics.setEnabled (false);
        m_airPressureMetrics.setFocusable (false);
        m_airPressureMetrics.setPreferredSize (new Dimension (75, 48));
        m_airPressurePanel.add (m_airPressureMetrics);

        m_airPressureReset.setText (bundle.getString ("button.text.reset"));
        m_airPressureReset.setToolTipText (bundle.getString ("button.tool.tip.reset.max.min"));
        m_airPressureReset.setEnabled (false);
        m_airPressureReset.setPreferredSize (new Dimension (75, 23));
        m_airPressurePanel.add (m_airPressureReset);

        add (m_airPressurePanel);

        m_rainfallPanel.setBorder (BorderFactory.createTitledBorder (bundle.getString ("border.title.rainfall")));
        m_rainfallPanel.setMaximumSize (new Dimension (150, 600));
        m_rainfallPanel.setMinimumSize (new Dimension (100, 550));
        m_rainfallPanel.setPreferredSize (new Dimension (120, 495));

        m_rainfallSlider.setMajorTickSpacing (10);
        m_rainfallSlider.setMinorTickSpacing (2);
        m_rainfallSlider.setOrientation (JSlider.VERTICAL);
        m_rainfallSlider.setPaintLabels (true);
        m_rainfallSlider.setPaintTicks (true);
        m_rainfallSlider.setValue (0);
        m_rainfallSlider.setBorder (BorderFactory.createBevelBorder (BevelBorder.RAISED));
        m_rainfallSlider.setEnabled (false);
        m_rainfallSlider.setFocusable (false);
        m_rainfallSlider.setPreferredSize (new Dimension (75, 400));
        m_rainfallSlider.setRequestFocusEnabled (false);
        m_rainfallPanel.add (m_rainfallSlider);

        m_rainfallUnitsLabel.setHorizontalAlignment (SwingConstants.CENTER);
        m_rainfallUnitsLabel.setText (bundle.getString ("english.label.text.rainfall.units"));
        m_rainfallUnitsLabel.setPreferredSize (new Dimension (75, 15));
        m_rainfallPanel.add (m_rainfallUnitsLabel);

        m_rainfallMetrics.setBorder (BorderFactory.createBevelBorder (BevelBorder.LOWERED));
        m_rainfallMetrics.setFont (m_rainfallMetrics.getFont ().deriveFont (11.0f));
        m_rainfallMetrics.setModel (new DefaultTableModel (new Object [][] {
                {null,null},
                {null,null},
                {null,null}},
                new String [] {"Title 1","Title 2"}) {
            boolean [] canEdit = new boolean [] {false,false};

            @ Override
            public boolean isCellEditable (int rowIndex, int columnIndex)
            {
                return canEdit [columnIndex];
            }
        });
        m_rainfallMetrics.setEnabled (false);
        m_rainfallMetrics.setFillsViewportHeight (true);
        m_rainfallMetrics.setFocusable (false);
        m_rainfallMetrics.setPreferredSize (new Dimension (75, 48));
        m_rainfallPanel.add (m_rainfallMetrics);

        m_rainfallReset.setText (bundle.getString ("button.text.reset"));
        // The rainfall tool tip names the total, because that is the reset time the button shows.
        m_rainfallReset.setToolTipText (bundle.getString ("button.tool.tip.reset.max.total"));
        m_rainfallReset.setEnabled (false);
        m_rainfallReset.setPreferredSize (new Dimension (75, 23));
        m_rainfallPanel.add (m_rainfallReset);

        add (m_rainfallPanel);
    }

    private JTable m_airPressureMetrics;
    private JPanel m_airPressurePanel;
    private JButton m_airPressureReset;
    private JSlider m_airPressureSlider;
    private JLabel m_airPressureUnitsLabel;
    private JTable m_dewpointMetrics;
    private JPanel m_dewpointPanel;
    private JButton m_dewpointReset;
    private JSlider m_dewpointSlider;
    private JLabel m_dewpointUnitsLabel;
    private JTable m_humidityMetrics;
    private JPanel m_humidityPanel;
    private JButton m_humidityReset;
    private JSlider m_humiditySlider;
    private JLabel m_humidityUnitsLabel;
    private JTable m_rainfallMetrics;
    private JPanel m_rainfallPanel;
    private JButton m_rainfallReset;
    private JSlider m_rainfallSlider;
    private JLabel m_rainfallUnitsLabel;
    private JTable m_temperatureMetrics;
    private JPanel m_temperaturePanel;
    private JButton m_temperatureReset;
    private JSlider m_temperatureSlider;
    private JLabel m_temperatureUnitsLabel;
    private JLabel m_windDirectionUnitsLabel;
    private JPanel m_windImageBorderPanel;
    private JTable m_windImageMetrics;
    private JPanel m_windImagePanel;
    private JButton m_windImageReset;
    private JLabel m_windSpeedUnitsLabel;
}

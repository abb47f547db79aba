/*
 * Collects weather readings from the data exchange and periodically uploads them as one APRS
 * weather report over TCP. The constructor reads the configuration and builds one sensor-data
 * holder per measurement, each keyed by task name plus a fixed suffix. It then registers a
 * listener that routes matching DataEvents into those holders and schedules FormatTask at the
 * configured interval. Each run connects to the first reachable host/port pair, reads its
 * greeting, logs in, writes a single report line and reads one reply. Any reply containing a
 * configured error string becomes a ServiceException, which is logged rather than propagated.
 */
package wxservice.formatter.task;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import wxservice.DataEvent;
import wxservice.IDataExchange;
import wxservice.IDataExchangeListener;
import wxservice.IServiceControl;
import wxservice.Service;
import wxservice.ServiceException;
import wxservice.sensor.data.Anemometer;
import wxservice.sensor.data.Barometer;
import wxservice.sensor.data.Hygrometer;
import wxservice.sensor.data.ISensorData;
import wxservice.sensor.data.PrecipitationRate;
import wxservice.sensor.data.PrecipitationTotal;
import wxservice.sensor.data.Thermometer;
import wxservice.sensor.data.WindVane;

public class APRS {

    /**
     * Shared by all instances; the constructor sets it to GMT, so with the following 'z' a time of
     * the 3rd at 14:05 GMT becomes "031405z".
     */
    private static final DateFormat DATE = new SimpleDateFormat("ddHHmm");
    /**
     * Negative values get a sign and two digits so the field stays three characters wide, e.g. 72
     * gives "072" and -5 gives "-05". A negative subpattern sets only the sign, so the digits of
     * negative values come from NEGATIVE_TEMPERATURE.
     */
    private static final DecimalFormat TEMPERATURE = new DecimalFormat("000;-00");
    private static final DecimalFormat NEGATIVE_TEMPERATURE = new DecimalFormat("00;-00");
    /**
     * Two digits only; the caller clamps humidity to 99 first, so 100 is sent as "99".
     */
    private static final DecimalFormat HUMIDITY = new DecimalFormat("00");
    /**
     * DecimalFormat rounds with its default HALF_EVEN mode here and in the other integer formats,
     * so 2.5 gives "00002" and 3.5 gives "00004".
     */
    private static final DecimalFormat AIR_PRESSURE = new DecimalFormat("00000");
    private static final DecimalFormat RAINFALL = new DecimalFormat("000");
    private static final DecimalFormat WIND_DIRECTION = new DecimalFormat("000");
    private static final DecimalFormat WIND_SPEED = new DecimalFormat("000");
    private static final String APP_VERSION = Service.RESOURCES.getString("app.version");
    private static final String APP_NAME = Service.RESOURCES.getString("app.name.short");
    private static final Logger LOGGER = Logger.getLogger(APRS.class.getName());
    /**
     * Keys are "<task>.<suffix>", for example "sensorA.temperature"; the listener looks up each
     * event name here, so only events with exactly these names reach a holder.
     */
    private Map<String, ISensorData> m_sensorData = new HashMap<>();
    private ISensorData m_thermometer = null;
    private ISensorData m_anemometer = null;
    private ISensorData m_windVane = null;
    private ISensorData m_hygrometer = null;
    private ISensorData m_barometer = null;
    private ISensorData m_precipitationRate = null;
    private ISensorData m_precipitationTotal = null;
    private String m_name = null;
    private String m_stationId = null;
    private String m_password = null;
    private String[] m_hostAddresses = null;
    private String[] m_errorResponses = null;
    private String m_latitude = null;
    private String m_longitude = null;
    private IDataExchange m_dataExchange = null;
    private IDataExchangeListener m_listener = new DataExchangeListener();
    private long m_interval = 0;


    public APRS(String name, Properties config, IDataExchange dataExchange, IServiceControl serviceControl) {
        // Milliseconds, default 900000 (15 minutes), used as both initial delay and period; a
        // non-numeric value throws NumberFormatException out of the constructor.
        m_interval = Long.parseLong(config.getProperty("aprs.formatter.interval", "900000").trim());
        m_name = name;
        m_dataExchange = dataExchange;
        // Missing keys fall back to the literal text "null", which is then used as a real value.
        m_stationId = config.getProperty("aprs.formatter.station.id", "null").trim();
        m_password = config.getProperty("aprs.formatter.password", "null").trim();
        // Splitting on ':' and ';' flattens "hostA:14580;hostB:14580" into hostA, 14580, hostB,
        // 14580, which connectAPRS reads two at a time; an odd trailing element is never used.
        m_hostAddresses = config.getProperty("aprs.formatter.address", "null").trim().split("[:;]");
        // With the default, the list is just "null", so any reply containing that text counts as
        // an error.
        m_errorResponses = config.getProperty("aprs.formatter.error.responses", "null").trim().split("[;]");
        m_latitude = config.getProperty("aprs.formatter.latitude", "null").trim();
        m_longitude = config.getProperty("aprs.formatter.longitude", "null").trim();
        String data = config.getProperty("aprs.formatter.temperature.data", "null").trim();
        String sensor = config.getProperty("aprs.formatter.temperature.task", "null").trim();
        m_thermometer = new Thermometer(data, sensor, config, false);
        m_sensorData.put(sensor + ".temperature", m_thermometer);
        data = config.getProperty("aprs.formatter.wind.direction.data", "null").trim();
        sensor = config.getProperty("aprs.formatter.wind.direction.task", "null").trim();
        m_windVane = new WindVane(data, sensor, config, false);
        m_sensorData.put(sensor + ".direction", m_windVane);
        data = config.getProperty("aprs.formatter.wind.speed.data", "null").trim();
        sensor = config.getProperty("aprs.formatter.wind.speed.task", "null").trim();
        m_anemometer = new Anemometer(data, sensor, config, false);
        m_sensorData.put(sensor + ".speed", m_anemometer);
        data = config.getProperty("aprs.formatter.humidity.data", "null").trim();
        sensor = config.getProperty("aprs.formatter.humidity.task", "null").trim();
        m_hygrometer = new Hygrometer(data, sensor, config, false);
        m_sensorData.put(sensor + ".humidity", m_hygrometer);
        data = config.getProperty("aprs.formatter.air.pressure.data", "null").trim();
        sensor = config.getProperty("aprs.formatter.air.pressure.task", "null").trim();
        m_barometer = new Barometer(data, sensor, config, false);
        m_sensorData.put(sensor + ".pressure", m_barometer);
        data = config.getProperty("aprs.formatter.rainfall.rate.data", "null").trim();
        sensor = config.getProperty("aprs.formatter.rainfall.rate.task", "null").trim();
        m_precipitationRate = new PrecipitationRate(data, sensor, config, false);
        m_sensorData.put(sensor + ".rate", m_precipitationRate);
        data = config.getProperty("aprs.formatter.rainfall.total.data", "null").trim();
        sensor = config.getProperty("aprs.formatter.rainfall.total.task", "null").trim();
        m_precipitationTotal = new PrecipitationTotal(data, sensor, config, false);
        m_sensorData.put(sensor + ".total", m_precipitationTotal);
        // Applied to the static formatter on every construction, before any task can format a
        // date.
        DATE.setTimeZone(TimeZone.getTimeZone("GMT"));
        m_dataExchange.addDataExchangeListener(m_listener);
        // Must stay after the station id and password are set, because FormatTask builds its login
        // line from them when it is created.
        serviceControl.scheduleTask(new FormatTask(), m_interval, m_interval);
    }

    @Override
    public String toString() {
        return m_name;
    }

    private class FormatTask implements Runnable {

        private final String NEWLINE = "\r\n";
        /**
         * Built once per task instance, so later changes to the station id or password are not
         * picked up.
         */
        private String m_login = "user " + m_stationId + " pass " + m_password + " vers " + APP_NAME + " " + APP_VERSION + NEWLINE;

        @Override
        public void run() {
            try {
                boolean thermometer = (m_thermometer != null && m_thermometer.dataAvailable());
                boolean hygrometer = (m_hygrometer != null && m_hygrometer.dataAvailable());
                boolean anemometer = (m_anemometer != null && m_anemometer.dataAvailable());
                // intValue truncates, so an average of 0.6 counts as calm and the wind direction
                // is then sent as "...".
                boolean windy = (anemometer && m_anemometer.averageValue().intValue() > 0);
                boolean windVane = (windy && m_windVane != null && m_windVane.dataAvailable());
                boolean barometer = (m_barometer != null && m_barometer.dataAvailable());
                boolean precipRate = (m_precipitationRate != null && m_precipitationRate.dataAvailable());
                boolean precipTotal = (m_precipitationTotal != null && m_precipitationTotal.dataAvailable());

                // No connection is made unless temperature data is available; every other missing
                // reading is sent as dots of its field width.
                if (thermometer) {
                    Socket socket = connectAPRS();
                    StringBuilder sb = new StringBuilder();
    
                    try {
                        OutputStream os = socket.getOutputStream();
                        InputStream is = socket.getInputStream();
    
                        loginAPRS(os, is);
                        // Produces "<id>>APRS:@DDHHMMz<lat>/<lon>_ddd/sssgggg…", with latitude and
                        // longitude copied verbatim from configuration.
                        sb.append(m_stationId).append(">APRS:@").append(DATE.format(new Date())).append("z").append(m_latitude).append("/").append(m_longitude);
                        sb.append("_").append((windVane) ? WIND_DIRECTION.format(m_windVane.averageValue()) : "...");
                        sb.append("/").append((anemometer) ? WIND_SPEED.format(m_anemometer.averageValue()) : "...");
                        sb.append("g").append((anemometer) ? WIND_SPEED.format(m_anemometer.peakValue()) : "...");
                        // Picks the formatter by sign, so 72.4 gives "072" and -5 gives "-05",
                        // keeping the field three characters wide.
                        sb.append("t").append((thermometer) ? (m_thermometer.averageValue().doubleValue() < 0 ? NEGATIVE_TEMPERATURE : TEMPERATURE).format(m_thermometer.averageValue()) : "...");
                        sb.append("r").append((precipRate) ? RAINFALL.format(m_precipitationRate.currentValue()) : "...");
                        sb.append("P").append((precipTotal) ? RAINFALL.format(m_precipitationTotal.currentValue()) : "...");
                        // longValue truncates before clamping, so 45.9 gives "45" and 100 gives
                        // "99".
                        sb.append("h").append((hygrometer) ? HUMIDITY.format(Math.min(m_hygrometer.averageValue().longValue(), 99L)) : "..");
                        sb.append("b").append((barometer) ? AIR_PRESSURE.format(m_barometer.averageValue()) : ".....");
                        sb.append(APP_VERSION).append(NEWLINE);
                        // getBytes uses the platform default charset.
                        os.write(sb.toString().getBytes());
                        os.flush();
                        LOGGER.log(Level.FINEST, "send {0}", sb.toString().trim());
                        // The server reply is checked for error strings; a match throws
                        // ServiceException, which the outer catch logs after the finally block
                        // closes the socket.
                        LOGGER.log(Level.FINEST, "recv {0}", processResponse(readResponse(is)));
                    } finally {
                        // Closes the socket even when login or the reply check throws.
                        socket.close();
                    }
                }
            } catch (ServiceException | IOException warning) {
                // Every IOException and ServiceException ends here, so run returns normally and
                // the failure is only logged.
                LOGGER.warning(Service.toMessage(warning));
                LOGGER.log(Level.FINEST, warning.toString(), warning);
            }
        }

        /**
         * Tries host/port pairs in order and returns the first socket whose greeting can be read
         * within the 30-second timeout and contains no error string; if every pair fails, it
         * throws IOException with the "host.not.available" message.
         */
        private Socket connectAPRS() throws IOException {
            Socket socket = null;

            // host addresses are stored as consecutive host/port pairs
            for (int host = 0; host + 1 < m_hostAddresses.length; host += 2) {
                try {
                    // A non-numeric port is a RuntimeException, which is caught so the next pair
                    // is still tried.
                    socket = new Socket(m_hostAddresses[host], Integer.parseInt(m_hostAddresses[host + 1]));
                    LOGGER.finest(socket.toString());
                    // Set before the greeting is read, so a silent server raises a timeout
                    // IOException instead of blocking the task.
                    socket.setSoTimeout(30000);
                    LOGGER.finest(processResponse(readResponse(socket.getInputStream())));
                    return socket;
                } catch (RuntimeException | IOException | ServiceException warning) {
                    StringBuilder message = new StringBuilder(Service.toMessage(warning));

                    message.append(" ").append(m_hostAddresses[host]).append(":").append(m_hostAddresses[host + 1]);
                    LOGGER.finer(message.toString());
                    LOGGER.log(Level.FINEST, warning.toString(), warning);
                    // socket can still reference an earlier pair's socket when the constructor
                    // throws; that socket is already closed, so the isClosed check avoids closing
                    // it again.
                    if (socket != null && !socket.isClosed()) {
                        socket.close();
                    }
                }
            }
            throw new IOException(Service.RESOURCES.getString("host.not.available"));
        }

        /**
         * Sends the prepared login line, logs it with the password masked, then reads one reply;
         * an error reply throws ServiceException to run.
         */
        private void loginAPRS(OutputStream os, InputStream is) throws IOException, ServiceException {
            os.write(m_login.getBytes());
            os.flush();
            LOGGER.finest("user " + m_stationId + " pass ***** vers " + APP_NAME + " " + APP_VERSION);
            LOGGER.finest(processResponse(readResponse(is)));
        }

        /**
         * Reads single bytes until end of stream, until both a CR and an LF have been seen (not
         * necessarily adjacent), or until 132 bytes are buffered. CR and LF are dropped, so "#
         * server\r\n" returns "# server". A read timeout surfaces as IOException.
         */
        private String readResponse(InputStream is) throws IOException {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            boolean cr = false;
            boolean lf = false;
            boolean eof = false;

            do {
                int chr = is.read();

                switch (chr) {
                    case -1:
                        eof = true;
                        break;
                    case 0x0D:
                        cr = true;
                        break;
                    case 0x0A:
                        lf = true;
                        break;
                    default:
                        buffer.write(chr);
                }
            } while (!eof && !(cr && lf) && buffer.size() < 132);
            return buffer.toString().trim();
        }

        /**
         * Plain substring test against each configured error string; the first match throws a
         * ServiceException carrying the whole reply, otherwise the reply is returned unchanged.
         */
        private String processResponse(String response) throws ServiceException {
            for (String errorResponse : m_errorResponses) {
                if (response.contains(errorResponse)) {
                    throw new ServiceException(response);
                }
            }
            return response;
        }
    }

    private class DataExchangeListener implements IDataExchangeListener {

        @Override
        public void dataAdded(DataEvent event) {
            // Events whose names match no configured key are ignored.
            ISensorData sensorData = m_sensorData.get(event.getName());

            if (sensorData != null) {
                sensorData.putData(event.getValue());
            }
        }
    }
}

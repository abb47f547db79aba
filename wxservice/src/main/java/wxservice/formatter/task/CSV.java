/*
 * Collects sensor readings published on a data exchange and regularly appends one row of them to a
 * CSV file for the current day. The constructor builds one sensor-data holder per column, keys
 * each one by its task name plus a kind suffix, registers a listener, and schedules a repeating
 * task aligned to the interval. The listener routes each incoming event to the holder whose key
 * matches the event name. The task then reads averages, peaks or current values from those same
 * holders and writes them as one line, so the holders are shared between the listener and the
 * task.
 */
package wxservice.formatter.task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import wxservice.DataEvent;
import wxservice.IDataExchange;
import wxservice.IDataExchangeListener;
import wxservice.IServiceControl;
import wxservice.Service;
import wxservice.sensor.data.Anemometer;
import wxservice.sensor.data.Barometer;
import wxservice.sensor.data.Hygrometer;
import wxservice.sensor.data.ISensorData;
import wxservice.sensor.data.PrecipitationRate;
import wxservice.sensor.data.PrecipitationTotal;
import wxservice.sensor.data.SolarIntensity;
import wxservice.sensor.data.Thermometer;
import wxservice.sensor.data.WindVane;

public class CSV
{
	/** Common Configuration Time Pattern */
	public static final String CFG_DATE_TIME_DEFAULT = Service.RESOURCES.getString( "format.time" );

	/**
	 * The log directory and the ".csv" suffix are quoted literals, so formatting a date yields a
	 * path in the log directory named yyyy-MM-dd.csv, and a new file begins when the calendar day
	 * changes.
	 */
	private static final Format DATE = new SimpleDateFormat( "'" + Service.LOG_DIR + Service.FILE_SEPARATOR + "'yyyy-MM-dd'.csv'" );

	/**
	 * The separate negative subpattern keeps a leading minus sign, so -3.46 formats as -3.5 and
	 * 21.46 as 21.5.
	 */
	private static final DecimalFormat TEMPERATURE = new DecimalFormat( "##0.0;-#0.0" );
	private static final DecimalFormat HUMIDITY = new DecimalFormat( "##0.0" );
	/**
	 * Always two decimals, so 1013.2 is written as 1013.20.
	 */
	private static final DecimalFormat AIR_PRESSURE = new DecimalFormat( "###0.00" );
	private static final DecimalFormat RAINFALL = new DecimalFormat( "0.00" );
	/**
	 * Whole numbers only; the fraction is rounded away.
	 */
	private static final DecimalFormat SOLAR_INTENSITY = new DecimalFormat( "##0" );
	private static final DecimalFormat WIND_DIRECTION = new DecimalFormat( "##0.0" );
	private static final DecimalFormat WIND_SPEED = new DecimalFormat( "##0.0" );

	private static final Logger LOGGER = Logger.getLogger( CSV.class.getName() );

	/**
	 * Keys are the task name plus a suffix such as ".temperature"; a later put with an equal key
	 * replaces the earlier entry, so that earlier holder then receives no events.
	 */
	private Map< String, ISensorData > m_sensorData = new HashMap< String, ISensorData >();

	private ISensorData m_thermometer = null;
	private ISensorData m_thermometer1 = null;
	private ISensorData m_thermometer2 = null;
	private ISensorData m_anemometer = null;
	private ISensorData m_windVane = null;
	private ISensorData m_hygrometer = null;
	private ISensorData m_dewpoint = null;
	private ISensorData m_barometer = null;
	private ISensorData m_rainfallRate = null;
	private ISensorData m_rainfallTotal = null;
	private ISensorData m_solarIntensity = null;
	/**
	 * Time-column format, read from configuration with the shared resource pattern as default.
	 */
	private Format m_dateTime = null;
	private IDataExchange m_dataExchange = null;
	private IDataExchangeListener m_listener = new DataExchangeListener();
	private String m_name = null;

	public CSV( final String name, final Properties config, final IDataExchange dataExchange, final IServiceControl serviceControl )
	{
		// Interval in milliseconds, ten minutes by default; a non-numeric value throws
		// NumberFormatException out of the constructor, and zero makes the modulo below throw
		// ArithmeticException.
		final String       intervalStr = config.getProperty( "csv.formatter.interval", "600000" ).trim();
		final long         interval    = Long.parseLong( intervalStr );
		String             data;
		String             sensor;

		m_name = name;
		m_dataExchange = dataExchange;

		m_dateTime = new SimpleDateFormat( config.getProperty( "csv.formatter.date.time", CFG_DATE_TIME_DEFAULT ) );

		// An absent key yields the literal string "null" rather than a Java null, so unconfigured
		// columns still get a holder and a key such as "null.temperature".
		data = config.getProperty( "csv.formatter.temperature.data", "null" ).trim();
		sensor = config.getProperty( "csv.formatter.temperature.task", "null" ).trim();
		m_thermometer = new Thermometer( data, sensor, config, false );
		m_sensorData.put( sensor + ".temperature", m_thermometer );

		data = config.getProperty( "csv.formatter.temperature1.data", "null" ).trim();
		sensor = config.getProperty( "csv.formatter.temperature1.task", "null" ).trim();
		m_thermometer1 = new Thermometer( data, sensor, config, false );
		m_sensorData.put( sensor + ".temperature", m_thermometer1 );

		data = config.getProperty( "csv.formatter.temperature2.data", "null" ).trim();
		sensor = config.getProperty( "csv.formatter.temperature2.task", "null" ).trim();
		m_thermometer2 = new Thermometer( data, sensor, config, false );
		m_sensorData.put( sensor + ".temperature", m_thermometer2 );

		data = config.getProperty( "csv.formatter.dewpoint.data", "null" ).trim();
		sensor = config.getProperty( "csv.formatter.dewpoint.task", "null" ).trim();
		// Dew point reuses the thermometer holder but is keyed with ".dewpoint", so it only
		// receives events named task.dewpoint.
		m_dewpoint = new Thermometer( data, sensor, config, false );
		m_sensorData.put( sensor + ".dewpoint", m_dewpoint );

		data = config.getProperty( "csv.formatter.wind.direction.data", "null" ).trim();
		sensor = config.getProperty( "csv.formatter.wind.direction.task", "null" ).trim();
		m_windVane = new WindVane( data, sensor, config, false );
		m_sensorData.put( sensor + ".direction", m_windVane );

		data = config.getProperty( "csv.formatter.wind.speed.data", "null" ).trim();
		sensor = config.getProperty( "csv.formatter.wind.speed.task", "null" ).trim();
		m_anemometer = new Anemometer( data, sensor, config, false );
		m_sensorData.put( sensor + ".speed", m_anemometer );

		data = config.getProperty( "csv.formatter.humidity.data", "null" ).trim();
		sensor = config.getProperty( "csv.formatter.humidity.task", "null" ).trim();
		m_hygrometer = new Hygrometer( data, sensor, config, false );
		m_sensorData.put( sensor + ".humidity", m_hygrometer );

		data = config.getProperty( "csv.formatter.air.pressure.data", "null" ).trim();
		sensor = config.getProperty( "csv.formatter.air.pressure.task", "null" ).trim();
		m_barometer = new Barometer( data, sensor, config, false );
		m_sensorData.put( sensor + ".pressure", m_barometer );

		data = config.getProperty( "csv.formatter.rainfall.rate.data", "null" ).trim();
		sensor = config.getProperty( "csv.formatter.rainfall.rate.task", "null" ).trim();
		m_rainfallRate = new PrecipitationRate( data, sensor, config, false );
		m_sensorData.put( sensor + ".rate", m_rainfallRate );

		data = config.getProperty( "csv.formatter.rainfall.total.data", "null" ).trim();
		sensor = config.getProperty( "csv.formatter.rainfall.total.task", "null" ).trim();
		m_rainfallTotal = new PrecipitationTotal( data, sensor, config, false );
		m_sensorData.put( sensor + ".total", m_rainfallTotal );

		data = config.getProperty( "csv.formatter.solar.intensity.data", "null" ).trim();
		sensor = config.getProperty( "csv.formatter.solar.intensity.task", "null" ).trim();
		m_solarIntensity = new SolarIntensity( data, sensor, config, false );
		m_sensorData.put( sensor + ".solar", m_solarIntensity );

		// The listener is registered before the task is scheduled, so holders can collect data
		// before the first row is written.
		m_dataExchange.addDataExchangeListener( m_listener );

		// Aligns the first run to the next whole multiple of the interval since the epoch: with
		// interval 600000 and current time % 600000 = 150000, the delay is 450000; at an exact
		// multiple the delay is a full interval.
		final long delay = interval - System.currentTimeMillis() % interval;
		serviceControl.scheduleTask( new FormatTask(), delay, interval );
	}// CSV()

	@Override
	public String toString()
	{
		return m_name;
	}// toString()

	/**
	 * Receives every event from the data exchange and forwards matching values into the holders.
	 */
	private class DataExchangeListener implements IDataExchangeListener
	{
		@Override
		public void dataAdded( final DataEvent event )
		{
			// Events whose name matches no configured key return null here and are ignored.
			final ISensorData sensorData = m_sensorData.get( event.getName() );

			if( sensorData != null )
			{
				sensorData.putData( event.getValue() );
			}
		}// dataAdded()
	}// DataExchangeListener

	/**
	 * Writes one row per run; each column falls back to a placeholder when its holder has no data.
	 */
	private class FormatTask implements Runnable
	{
		private final String FILE_HEADER = "time,temperature,temperature1,temperature2,dew_point,humidity,wind_speed,wind_gust,wind_direction,air_pressure,precip_accum,precip_rate,solar_intensity";
		/**
		 * Falls back to CRLF only if the system property is missing.
		 */
		private final String NEWLINE = System.getProperty( "line.separator", "\r\n" );
		private final char DECIMAL = DecimalFormatSymbols.getInstance().getDecimalSeparator();
		/**
		 * With a comma decimal separator, every field is wrapped in double quotes so decimal
		 * commas do not split columns; otherwise no quoting is used.
		 */
		private final String QUOTE = DECIMAL == ',' ? "\"" : "";
		private final String NO_DATA = " --- ";
		private final String DELIMITER = ",";

		@Override
		public void run()
		{
			boolean            thermometer       = m_thermometer != null && m_thermometer.dataAvailable();
			boolean            thermometer1      = m_thermometer1 != null && m_thermometer1.dataAvailable();
			boolean            thermometer2      = m_thermometer2 != null && m_thermometer2.dataAvailable();
			boolean            dewpoint          = m_dewpoint != null && m_dewpoint.dataAvailable();
			boolean            hygrometer        = m_hygrometer != null && m_hygrometer.dataAvailable();
			boolean            anemometer        = m_anemometer != null && m_anemometer.dataAvailable();
			// The average speed is truncated to an int, so an average of 0.8 counts as calm;
			// direction is then written as the placeholder even if the vane has data.
			boolean            windy             = anemometer && m_anemometer.averageValue().intValue() > 0;
			boolean            windVane          = windy && m_windVane != null && m_windVane.dataAvailable();
			boolean            barometer         = m_barometer != null && m_barometer.dataAvailable();
			boolean            precipRate        = m_rainfallRate != null && m_rainfallRate.dataAvailable();
			boolean            precipTotal       = m_rainfallTotal != null && m_rainfallTotal.dataAvailable();
			boolean            solarIntensity    = m_solarIntensity != null && m_solarIntensity.dataAvailable();
			final StringBuilder sb               = new StringBuilder();
			final Date          date             = new Date();
			File                file;
			boolean             newFile;

			try
			{
				// The file is chosen per run from the current date, and existence is checked
				// before opening because append mode creates the file.
				file = new File( DATE.format( date ) );
				newFile = !file.exists();

				try(FileOutputStream os = new FileOutputStream( file, true ) )
				{
					//Output header and date...
					if( newFile )
					{
						// The header is written only when this run creates the file.
						sb.append( FILE_HEADER ).append( NEWLINE );
					}

					sb.append( QUOTE ).append( m_dateTime.format( date ) ).append( QUOTE ).append( DELIMITER );

					//Add data
					sb.append( QUOTE ).append( thermometer ? TEMPERATURE.format( m_thermometer.averageValue() ) : NO_DATA ).append( QUOTE ).append( DELIMITER );

					sb.append( QUOTE ).append( thermometer1 ? TEMPERATURE.format( m_thermometer1.averageValue() ) : NO_DATA ).append( QUOTE ).append( DELIMITER );

					sb.append( QUOTE ).append( thermometer2 ? TEMPERATURE.format( m_thermometer2.averageValue() ) : NO_DATA ).append( QUOTE ).append( DELIMITER );

					sb.append( QUOTE ).append( dewpoint ? TEMPERATURE.format( m_dewpoint.averageValue() ) : NO_DATA ).append( QUOTE ).append( DELIMITER );

					sb.append( QUOTE ).append( hygrometer ? HUMIDITY.format( m_hygrometer.averageValue() ) : NO_DATA ).append( QUOTE ).append( DELIMITER );

					sb.append( QUOTE ).append( anemometer ? WIND_SPEED.format( m_anemometer.averageValue() ) : NO_DATA ).append( QUOTE ).append( DELIMITER );

					// The gust column uses the peak of the same anemometer, so it shares the speed
					// column's availability flag.
					sb.append( QUOTE ).append( anemometer ? WIND_SPEED.format( m_anemometer.peakValue() ) : NO_DATA ).append( QUOTE ).append( DELIMITER );

					sb.append( QUOTE ).append( windVane ? WIND_DIRECTION.format( m_windVane.averageValue() ) : NO_DATA ).append( QUOTE ).append( DELIMITER );

					sb.append( QUOTE ).append( barometer ? AIR_PRESSURE.format( m_barometer.averageValue() ) : NO_DATA ).append( QUOTE ).append( DELIMITER );

					// Rainfall columns use the current value, not an average, and total is written
					// before rate to match the header order.
					sb.append( QUOTE ).append( precipTotal ? RAINFALL.format( m_rainfallTotal.currentValue() ) : NO_DATA ).append( QUOTE ).append( DELIMITER );

					sb.append( QUOTE ).append( precipRate ? RAINFALL.format( m_rainfallRate.currentValue() ) : NO_DATA ).append( QUOTE ).append( DELIMITER );

					// The last field has no trailing delimiter.
					sb.append( QUOTE ).append( solarIntensity ? SOLAR_INTENSITY.format( m_solarIntensity.currentValue() ) : NO_DATA ).append( QUOTE );

					sb.append( NEWLINE );

					// The whole row is built first and written in a single call, using the
					// platform default charset.
					os.write( sb.toString().getBytes() );
				}
			}// try
			catch( final IOException warning )
			{
				// On an I/O failure the row built so far is logged; it can be partial or empty if
				// opening the file failed.
				LOGGER.finer( sb.insert( 0, "data = " ).toString() );
				LOGGER.warning( Service.toMessage( warning ) );
				LOGGER.log( Level.FINEST, warning.toString(), warning );
			}// catch
			catch( final RuntimeException unexpected )
			{
				// Catching runtime errors here keeps them from propagating out of run.
				LOGGER.severe( Service.toMessage( unexpected ) );
				LOGGER.log( Level.FINEST, unexpected.toString(), unexpected );
			}// catch
		}// run()
	}// FormatTask
}// CSV

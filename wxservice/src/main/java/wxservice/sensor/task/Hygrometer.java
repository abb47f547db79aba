/*
 * Samples a single one-wire device on a fixed schedule and posts temperature, humidity, dew point
 * and solar intensity readings to the data exchange. The constructor reads the device address,
 * interval, supply voltage and three sets of calibration coefficients from the configuration, then
 * hands an inner ReadTask to the service scheduler. Each run locates the container if needed, then
 * reads temperature first, because the humidity correction and the dew point depend on it. Each
 * reading is repeated until its recent samples settle or a timeout passes. Out-of-range humidity
 * adjusts the shared humidity coefficients in place.
 */
package wxservice.sensor.task;

import com.dalsemi.onewire.OneWireException;
import com.dalsemi.onewire.adapter.DSPortAdapter;
import com.dalsemi.onewire.container.OneWireContainer26;

import java.text.MessageFormat;
import java.util.Properties;
import java.util.logging.Level;

import wxservice.IDataExchange;
import wxservice.IServiceControl;
import wxservice.Service;
import wxservice.ServiceException;
import wxservice.ValueException;

public class Hygrometer extends SensorTask
{
	private static final byte[] FAMILY = { (byte) 0x26 };
	private static final int ZERO = 0;
	private static final int SLOPE = 1;

	private OneWireContainer26 m_container;
	/**
	 * Each coefficient array is parsed from a semicolon-separated property. The humidity array
	 * must hold at least two entries, because it is indexed by ZERO and SLOPE.
	 */
	private double[] m_sCoeffs;
	private double[] m_hCoeffs;
	private double[] m_tCoeffs;
	/**
	 * Supply voltage from the configuration. The humidity coefficients are divided by it, so they
	 * become fractions of the supply. Log messages multiply by it again to report values in the
	 * configured units.
	 */
	private double m_hVdd;

	public Hygrometer(final String name, final DSPortAdapter adapter,
			final Properties config, final IDataExchange dataExchange,
			final IServiceControl serviceControl)
	{
		super(name, adapter, config, dataExchange);

		m_container = null;
		m_sCoeffs = null;
		m_hCoeffs = null;
		m_tCoeffs = null;
		m_hVdd = 0.0;

		// Get this object instance configuration
		m_address = m_config.getProperty(m_name + ".device.address", "null").trim();
		String temp = m_config.getProperty(m_name + ".sampling.interval", "60000").trim();
		final long interval = Long.parseLong(temp);
		temp = m_config.getProperty(m_name + ".device.vdd", "5.0").trim();
		m_hVdd = Double.parseDouble(temp);

		// Humidity calibration coefficients
		temp = config.getProperty(m_name + ".calibration.humidity",
				"800e-3;31.0e-3");
		String[] str = temp.split("[;]");
		m_hCoeffs = new double[str.length];
		for (int ii = 0; ii < str.length; ii++)
			m_hCoeffs[ii] = Double.parseDouble(str[ii]) / m_hVdd;

		// Solar intensity calibration coefficients
		temp = config.getProperty(m_name + ".calibration.solar", "0.0;1.0");
		str = temp.split("[;]");
		m_sCoeffs = new double[str.length];
		for (int ii = 0; ii < str.length; ii++)
			m_sCoeffs[ii] = Double.parseDouble(str[ii]);

		// Temperature calibration coefficients
		temp = config.getProperty(m_name + ".calibration.temperature", "0.0;1.0");
		str = temp.split("[;]");
		m_tCoeffs = new double[str.length];
		for (int ii = 0; ii < str.length; ii++)
			m_tCoeffs[ii] = Double.parseDouble(str[ii]);

		// Setup the task and schedule it for execution
		serviceControl.scheduleTask(new ReadTask(), 0, interval);
	}

	private class ReadTask implements Runnable
	{
		private final String HUMIDITY_NAME = m_name + ".humidity";
		private final String TEMPERATURE_NAME = m_name + ".temperature";
		private final String DEWPOINT_NAME = m_name + ".dewpoint";
		private final String SOLAR_INTENSITY_NAME = m_name + ".solar";
		private final String AUTO_RANGING_SLOPE = Service.RESOURCES.getString("auto.ranging.slope");
		private final String AUTO_RANGING_ZERO = Service.RESOURCES.getString("auto.ranging.zero");
		private final String VALUE_ERROR_1 = Service.RESOURCES.getString("value.error.1");
		private final String VALUE_ERROR_2 = Service.RESOURCES.getString("value.error.2");

		//@formatter:off
		private final double C1 = 0.0091379024;
		private final double C2 = 6106.396;
		private final double C3 = 223.1986;
		private final double C4 = 0.0182758048;
		private final double C5 = 26.66082;
		private final double CK_OFFSET = 273.15;
		private final double[] TC0 = { 0.902, 0.902 };
		private final double[] TC1 = { 4.61e-3, -13.1e-3 };
		private final double[] TC2 = { -30.7e-6, -180.e-6 };
		//@formatter:on

		private boolean m_initialize;
		/**
		 * Device state buffer shared by the AD conversions and the temperature reads. It is
		 * refreshed after each temperature conversion.
		 */
		private byte[] m_state;
		/**
		 * Each array is a rolling window of m_population samples. A reading is accepted only once
		 * the window's standard deviation falls within its limit.
		 */
		private double[] m_hValues;
		private int m_hValuesIndex;
		private double[] m_sValues;
		private int m_sValuesIndex;
		private double[] m_tValues;
		private int m_tValuesIndex;

		private ReadTask()
		{
			m_initialize = true;
			m_state = null;
			m_hValues = new double[m_population];
			m_hValuesIndex = 0;
			m_sValues = new double[m_population];
			m_sValuesIndex = 0;
			m_tValues = new double[m_population];
			m_tValuesIndex = 0;
		}

		public void run()
		{
			try
			{
				// Temperature is read first because tCompHumidity needs it. Dew point is computed
				// after both, and solar intensity is read last.
				initDevice();

				final double temp = getRmsTemperature();
				m_dataExchange.post(TEMPERATURE_NAME, temp);
				Thread.yield();

				final double humidity = getRmsHumidity(temp);
				m_dataExchange.post(HUMIDITY_NAME, humidity);
				Thread.yield();

				m_dataExchange.post(DEWPOINT_NAME, calculateDewpoint(humidity, temp));
				Thread.yield();

				m_dataExchange.post(SOLAR_INTENSITY_NAME, getRmsSolarIntensity());
			}
			catch (ServiceException | OneWireException warning)
			{
				LOGGER.warning(Service.toMessage(warning));
				LOGGER.log(Level.FINEST, warning.toString(), warning);
				// Forces initDevice to find the container again on the next scheduled run. Runtime
				// exceptions leave the current container in place.
				m_initialize = true;
			}
			catch (RuntimeException unexpected)
			{
				LOGGER.severe(Service.toMessage(unexpected));
				LOGGER.log(Level.FINEST, unexpected.toString(), unexpected);
			}
		}

		private void initDevice() throws OneWireException, ServiceException
		{
			if (m_initialize)
			{
				// Get the container associated with this object instance
				m_container = (OneWireContainer26) findContainerEFT(m_address, FAMILY);
				m_container.setSpeedCheck(false);
				m_state = readDeviceEFT(m_container);

				LOGGER.config(m_container.toString());

				m_initialize = false;
			}
		}

		private double getRmsHumidity(final double temp) throws OneWireException, ValueException
		{
			final long time0 = System.nanoTime();
			double vdd = 0.0;
			double vad = 0.0;
			do
			{
				if (System.nanoTime() - time0 > SENSOR_TIMEOUT)
				{
					// More than 100 sec
					final Object[] args = { "Vdd", new Double(vdd), "Vad", new Double(vad) };
					throw new ValueException(
							MessageFormat.format(VALUE_ERROR_2, args));
				}
				vdd = getDeviceVoltage(0);
				vad = getDeviceVoltage(1);
			}
			// Sampling repeats until the supply-to-output gap is at least 0.5 V, the supply lies
			// within 3.0 to 5.8 V, and the gap's deviation is at most 0.1. Because of
			// short-circuit evaluation, deviation records a sample only when the voltage checks
			// pass.
			while (vdd - vad < 0.5 || vdd < 3.0 || vdd > 5.8 ||
					deviation(vdd - vad) > 0.1);

			if (LOGGER.isLoggable(Level.FINEST))
				LOGGER.log(Level.FINEST, "Vdd = {0}, Vad = {1}", new Object[] {
						new Double(vdd), new Double(vad) });

			// Humidity
			return checkRange(tCompHumidity(vCompHumidity(vdd, vad), temp));
		}

		private double deviation(final double value)
		{
			// Post-increment writes the newest gap into the next ring slot, and the deviation is
			// computed over the whole window.
			m_hValues[m_hValuesIndex++ % m_hValues.length] = value;
			return stdDev(m_hValues);
		}

		private double getRmsSolarIntensity() throws OneWireException, ValueException
		{
			final long time0 = System.nanoTime();
			do
			{
				if (System.nanoTime() - time0 > SENSOR_TIMEOUT)
				{
					// More than 100 sec
					final Object[] args = { "stdDev(m_sValues)", new Double(stdDev(m_sValues)) };
					throw new ValueException(
							MessageFormat.format(VALUE_ERROR_1, args));
				}
				// Pre-increment stores the new sample at the slot that is read back after the
				// loop, so the value returned is the last sample taken.
				m_sValues[++m_sValuesIndex % m_sValues.length] = getDeviceVoltage(2);
			}
			while (stdDev(m_sValues) > 1.0);

			// Solar Intensity
			final double vsense = m_sValues[m_sValuesIndex % m_sValues.length];
			LOGGER.finest((LOGGER.isLoggable(Level.FINEST)) ?
					String.format("Vsense = %1.3g", vsense) : "");
			return curveFit(vsense, m_sCoeffs);
		}

		private double getDeviceVoltage(final int channel) throws OneWireException
		{
			// Execute AD Convert
			doADConvertEFT(m_container, channel, m_state);

			// Read the AD Voltage
			return getADVoltageEFT(m_container, channel, m_state);
		}

		private double vCompHumidity(final double vdd, final double vad)
		{
			// For example, with vdd 5.0, vad 2.35 and the default coefficients, (0.47 - 0.16) /
			// 0.0062 = 50 %. An output of 1.0 V or less yields 100.
			return (vad > 1.0) ? (vad / vdd - m_hCoeffs[ZERO]) / m_hCoeffs[SLOPE] : 100.0;
		}

		private double tCompHumidity(final double humidity, final double temp)
		{
			// The first coefficient set is used above 0 °C and the second at or below it. At 25 °C
			// the factor is 0.902 + 0.11525 - 0.0191875 = 0.998, so 50 % becomes 49.9 %.
			final int ii = (temp > 0.0) ? 0 : 1;
			return humidity * (TC2[ii] * Math.pow(temp, 2) + TC1[ii] * temp + TC0[ii]);
		}

		private double checkRange(final double humidity) throws ValueException
		{
			if (humidity > 100.0)
			{
				// Auto-range the humidity slope
				final Object[] args = { "Humidity", new Double(humidity) };
				// The slope is scaled so that the same voltage would read 100 %. For example, 105
				// % multiplies the slope by 1.05. The exception then stops this run from posting
				// humidity, dew point or solar values.
				m_hCoeffs[SLOPE] = m_hCoeffs[SLOPE] * humidity / 100.0;
				LOGGER.info(String.format(
						AUTO_RANGING_SLOPE, m_hCoeffs[SLOPE] * m_hVdd));
				throw new ValueException(MessageFormat.format(VALUE_ERROR_1, args));
			}

			if (humidity < 0.0)
			{
				// Auto-range the humidity zero
				final Object[] args = { "Humidity", new Double(humidity) };
				// The zero is shifted by the negative reading in voltage terms. For example, -2 %
				// with slope 0.0062 lowers the zero by 0.0124.
				m_hCoeffs[ZERO] += m_hCoeffs[SLOPE] * humidity;
				LOGGER.info(String.format(
						AUTO_RANGING_ZERO, m_hCoeffs[ZERO] * m_hVdd));
				throw new ValueException(MessageFormat.format(VALUE_ERROR_1, args));
			}

			return humidity;
		}

		private double getDeviceTemperature() throws OneWireException
		{
			// Invoke a new, full temperature measurement and read the
			// temperature from the device.
			doTemperatureConvertEFT(m_container, m_state);
			// The state is re-read after the conversion so that getTemperatureEFT sees the new
			// measurement rather than the old one.
			m_state = readDeviceEFT(m_container);

			return getTemperatureEFT(m_container, m_state);
		}

		private double getRmsTemperature() throws OneWireException, ValueException
		{
			final long time0 = System.nanoTime();
			do
			{
				if (System.nanoTime() - time0 > SENSOR_TIMEOUT)
				{
					// More than 100 sec
					final Object[] args = { "stdDev(m_tValues)", new Double(stdDev(m_tValues)) };
					throw new ValueException(
							MessageFormat.format(VALUE_ERROR_1, args));
				}
				m_tValues[++m_tValuesIndex % m_tValues.length] = getDeviceTemperature();
			}
			while (stdDev(m_tValues) > 1.0);

			// Temperature
			return curveFit(m_tValues[m_tValuesIndex % m_tValues.length],
					m_tCoeffs);
		}

		private double calculateDewpoint(final double humidity, final double temp)
		{
			// Converts percent to a fraction (0..1) and Celsius to Kelvin, then converts the
			// Kelvin result back to Celsius.
			return calcDewpoint(0.01 * humidity, temp + CK_OFFSET) - CK_OFFSET;
		}

		private double calcDewpoint(final double rh, final double tk)
		{
			// Dew point in Kelvin from relative humidity (0..1) and temperature in Kelvin
			final double bb = C5 - Math.log(
					rh * Math.exp(C5 - C1 * tk - C2 / tk));
			return (bb - Math.sqrt(Math.pow(bb, 2) - C3)) / C4;
		}
	}
}

/*
 * Reads pressure and temperature from a DS2438 device and posts them on a fixed schedule. The
 * constructor reads the address, a units factor, the sampling interval and the coefficient lists,
 * then schedules a ReadTask. Each run finds the container on first use or after a failure, samples
 * temperature until recent readings settle, and samples channel 0 (Vdd) and channel 1 (Vad) until
 * Vdd is in range and the Vdd-Vad difference is steady. It then converts Vad to pressure.
 * Temperature is posted before pressure.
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

public class Barometer2438 extends SensorTask {

    // DS2438 family code
    private static final byte[] FAMILY = {
        (byte) 0x26
    };
    /**
     * Found and set in initDevice; shared by every conversion afterwards.
     */
    private OneWireContainer26 m_container = null;
    private double[] m_pCoeffs = null;
    private double[] m_tCoeffs = null;

    public Barometer2438(String name, DSPortAdapter adapter, Properties config, IDataExchange dataExchange, IServiceControl serviceControl) {
        super(name, adapter, config, dataExchange);

        m_address = m_config.getProperty(m_name + ".device.address", "null").trim();

        // Every pressure coefficient is multiplied by this factor, millibars per inch of mercury.
        // With the defaults, 26.6485 and 0.6757 become about 902.42 and 22.88. Temperature
        // coefficients are not scaled.
        String temp = m_config.getProperty(m_name + ".device.units", "33.8639").trim();
        double units = Double.parseDouble(temp);

        temp = m_config.getProperty(m_name + ".sampling.interval", "60000").trim();
        // Period passed to scheduleTask with an initial delay of 0; a non-numeric value throws
        // NumberFormatException.
        long interval = Long.parseLong(temp);

        temp = config.getProperty(m_name + ".calibration.pressure.2438", "26.6485;675.7e-3");
        String[] coeffs = temp.split("[;]");
        m_pCoeffs = new double[coeffs.length];
        for (int ii = 0; ii < coeffs.length; ii++) {
            m_pCoeffs[ii] = Double.parseDouble(coeffs[ii]) * units;
        }

        // Temperature coefficients are parsed as given, for example "0.0;1.0" gives {0.0, 1.0}.
        temp = config.getProperty(m_name + ".calibration.temperature", "0.0;1.0");
        coeffs = temp.split("[;]");
        m_tCoeffs = new double[coeffs.length];
        for (int ii = 0; ii < coeffs.length; ii++) {
            m_tCoeffs[ii] = Double.parseDouble(coeffs[ii]);
        }

        serviceControl.scheduleTask(new ReadTask(), 0, interval);
    }

    private class ReadTask implements Runnable {

        private final String PRESSURE_NAME = m_name + ".pressure";
        private final String TEMPERATURE_NAME = m_name + ".temperature";
        /**
         * VALUE_ERROR_1 is formatted with one name and value, VALUE_ERROR_2 with two.
         */
        private final String VALUE_ERROR_1 = Service.RESOURCES.getString("value.error.1");
        private final String VALUE_ERROR_2 = Service.RESOURCES.getString("value.error.2");
        private boolean m_initialize = true;
        /**
         * Ring buffers of m_population entries, filled with zeros at first. Their indices grow
         * without bound and are reduced modulo the length on use.
         */
        private double[] m_pValues = new double[m_population];
        private int m_pValuesIndex = 0;
        private double[] m_tValues = new double[m_population];
        private int m_tValuesIndex = 0;
        /**
         * Read once in initDevice and passed to every conversion; getDeviceTemperature refreshes
         * it.
         */
        private byte[] m_state = null;

        ReadTask() {
        }

        @Override
        public void run() {
            try {
                initDevice();

                // If the temperature step throws, pressure is not posted for this run.
                m_dataExchange.post(TEMPERATURE_NAME, getRmsTemperature());
                Thread.yield();
                m_dataExchange.post(PRESSURE_NAME, getRmsPressure());
            } catch (ServiceException | OneWireException warning) {
                LOGGER.warning(wxservice.Service.toMessage(warning));
                LOGGER.log(Level.FINEST, warning.toString(), warning);
                // Checked failures force rediscovery of the container on the next run; runtime
                // failures do not.
                m_initialize = true;
            } catch (RuntimeException unexpected) {
                LOGGER.severe(wxservice.Service.toMessage(unexpected));
                LOGGER.log(Level.FINEST, unexpected.toString(), unexpected);
            }
        }

        private void initDevice() throws OneWireException, ServiceException {
            if (m_initialize) {
                m_container = (OneWireContainer26) findContainerEFT(m_address, FAMILY);
                m_container.setSpeedCheck(false);
                m_state = readDeviceEFT(m_container);

                LOGGER.config(m_container.toString());

                m_initialize = false;
            }
        }

        // sample Vdd and Vad until they are in range and stable, then convert
        private double getRmsPressure() throws OneWireException, ValueException {
            final long time0 = System.nanoTime();
            double vdd = 0.0;
            double vad = 0.0;

            // Because of short-circuit evaluation, deviation is called, and a difference recorded,
            // only when Vdd lies within 3.0 to 5.8. For example, Vdd = 5.0 and Vad = 2.0 records
            // 3.0.
            do {
                // Gives up after 100 seconds.
                if (System.nanoTime() - time0 > SENSOR_TIMEOUT) {
                    Object[] args = {"Vdd", new Double(vdd), "Vad", new Double(vad)};
                    throw new ValueException(MessageFormat.format(VALUE_ERROR_2, args));
                }

                // Channel 0 is read first, then channel 1, each with its own conversion.
                vdd = getDeviceVoltage(0);
                vad = getDeviceVoltage(1);
            } while ((vdd < 3.0 || vdd > 5.8) || (deviation(vdd - vad) > 0.1));

            if (LOGGER.isLoggable(Level.FINEST)) {
                LOGGER.log(Level.FINEST, "Vdd = {0}, Vad = {1}", new Object[]{vdd, vad});
            }

            return toPressure(vad);
        }

        private double deviation(double value) {
            // Post-increment, so the first value lands at index 0; with 5 entries the sixth value
            // overwrites index 0.
            m_pValues[m_pValuesIndex++ % m_pValues.length] = value;
            return stdDev(m_pValues);
        }

        private double toPressure(double vad) throws ValueException {
            // The fitted pressure must lie within 800 to 1100 inclusive.
            final double pressure = curveFit(vad, m_pCoeffs);

            if ((pressure < 800) || (pressure > 1100)) {
                Object[] args = {"pressure", new Double(pressure)};
                throw new ValueException(MessageFormat.format(Service.RESOURCES.getString("value.error.1"), args));
            }

            return pressure;
        }

        private double getDeviceVoltage(int channel) throws OneWireException {
            // The conversion and the read use the same state buffer.
            doADConvertEFT(m_container, channel, m_state);
            return getADVoltageEFT(m_container, channel, m_state);
        }

        private double getDeviceTemperature() throws OneWireException {
            doTemperatureConvertEFT(m_container, m_state);
            // The state is re-read after the temperature conversion so getTemperatureEFT sees the
            // new result.
            m_state = readDeviceEFT(m_container);
            return getTemperatureEFT(m_container, m_state);
        }

        private double getRmsTemperature() throws OneWireException, ValueException {
            final long time0 = System.nanoTime();

            do {
                if (System.nanoTime() - time0 > SENSOR_TIMEOUT) {
                    Object[] args = {"stdDev(m_tValues)", new Double(stdDev(m_tValues))};
                    throw new ValueException(MessageFormat.format(VALUE_ERROR_1, args));
                }

                // Pre-increment, so the first reading lands at index 1. Entries not yet written
                // stay 0 and still count in stdDev, and the loop repeats until the spread is at
                // most 1.0.
                m_tValues[++m_tValuesIndex % m_tValues.length] = getDeviceTemperature();
            } while (stdDev(m_tValues) > 1.0);

            // Reads the slot just written, which is the latest reading, and passes it through the
            // temperature calibration.
            return curveFit(m_tValues[m_tValuesIndex % m_tValues.length], m_tCoeffs);
        }
    };
}

package wxservice.sensor.task;

import com.dalsemi.onewire.OneWireException;
import com.dalsemi.onewire.adapter.DSPortAdapter;
import com.dalsemi.onewire.container.OneWireContainer30;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Properties;
import java.util.logging.Level;

import wxservice.IDataExchange;
import wxservice.IServiceControl;
import wxservice.Service;
import wxservice.ServiceException;
import wxservice.ValueException;

/**
 * Wind, Temperature and Solar Radiation Station Controller.
 */
public class WSI603A extends SensorTask {

    /** Validation error message */
    private static final String VALIDATION_FAILED =
            Service.RESOURCES.getString("validation.failed");
    private static final String VALIDATION_ZERO =
            Service.RESOURCES.getString("validation.zero");
    private static final String TIMEOUT_ERROR =
            Service.RESOURCES.getString("timeout.error");
    private static final String COMMAND_ERROR =
            Service.RESOURCES.getString("command.error");
    private final String VALUE_ERROR_1 =
            Service.RESOURCES.getString("value.error.1");

    /** Wind Speed and Solar Commands and Responses */
    private static final byte READ_DATA_COMMAND = (byte) 0xA1;
    private static final byte READ_DATA_EOM = (byte) 0x1E;
    private static final byte[] READ_DATA_COMMAND_STREAM = {
        READ_DATA_COMMAND, (byte) 0xA1, READ_DATA_EOM};

    /** LED Control Commands and Responses */
    private static final byte LED_COMMAND = (byte) 0xA2;
    private static final byte LED_EOM = (byte) 0x2E;
    private static final int LED_COMMAND_INDEX = 0;
    private static final int LED_MODE_INDEX = 1;
    private static final int LED_SET_STATUS_INDEX = 2;
    private static final int LED_LEVEL_INDEX = 3;
    private static final int LED_THRESHOLD_INDEX = 4;
    private static final int LED_CHECKSUM_INDEX = 5;
    private static final int LED_EOM_INDEX = 6;
    private static final int LED_COMMAND_LENGTH = LED_EOM_INDEX + 1;

    /** Anemometer Calibration Commands and Responses */
    private static final byte ANEMOMETER_CAL_COMMAND = (byte) 0xA3;
    private static final int ANEMOMETER_CAL_COMMAND_INDEX = 0;
    private static final int ANEMOMETER_CAL_VALUE_INDEX = 1;
    private static final int ANEMOMETER_CAL_CHECKSUM_INDEX = 2;
    private static final byte ANEMOMETER_CAL_EOM = (byte) 0x3E;
    private static final int ANEMOMETER_CAL_EOM_INDEX = 3;
    private static final int ANEMOMETER_CAL_COMMAND_LENGTH =
            ANEMOMETER_CAL_EOM_INDEX + 1;

    /** Windvane Calibration Commands and Responses */
    private static final byte WINDVANE_CAL_COMMAND = (byte) 0xA4;
    private static final byte WINDVANE_CAL_VALUE = (byte) 0x01;
    private static final byte WINDVANE_CAL_CHECKSUM = (byte) 0xA5;
    private static final byte WINDVANE_CAL_EOM = (byte) 0x4E;
    private static final byte[] WINDVANE_CAL_COMMAND_STREAM = {
        WINDVANE_CAL_COMMAND, WINDVANE_CAL_VALUE, WINDVANE_CAL_CHECKSUM,
        WINDVANE_CAL_EOM};

    /** Error Command and Response */
    private static final byte WSI603A_ERROR_COMMAND = (byte) 0xAF;

    /** 1-Wire Network Family Code.  */
    private static final byte[] FAMILY = {0x30};

    /** Scheduler polling interval. */
    private static final long TASK_INTERVAL = 1000L;

    /**
     * The WSI603A.  Reads the 603A outputs and controls the LED.
     *
     * @param  name Base name of this object.
     * @param  adapter Adapter for managing 1-Wire network.
     * @param  config Name, value pairs.
     * @param  dataExchange Data exchange for reporting sensor data.
     * @param  serviceControl Scheduler for reading sensor data.
     */
    public WSI603A(
            final String name,
            final DSPortAdapter adapter,
            final Properties config,
            final IDataExchange dataExchange,
            final IServiceControl serviceControl) {
        super(name, adapter, config, dataExchange);
        // --- Required properties.
        m_address = m_config.getProperty(
                        m_name + ".device.address", "discover").trim();
        // Field initializers, including the "= null" ones declared after this constructor, run
        // right after super() and before this body, so they do not undo these assignments.
        m_anemometerTaskName =
                    m_config.getProperty(
                    m_name + ".name.anemometer", "anemometer.task").trim();
        m_solarTaskName =
                    m_config.getProperty(
                    m_name + ".name.solar.intensity", "solar.intensity.task").trim();
        m_temperatureTaskName =
                    m_config.getProperty(
                    m_name + ".name.thermometer", "thermometer.task").trim();
        m_windvaneTaskName =
                    m_config.getProperty(
                    m_name + ".name.windvane", "windvane.task").trim();
        // --- Sampling intervals (moving averages).
        String temp = m_config.getProperty(
                m_anemometerTaskName + ".sampling.interval", "3000").trim();
        // Intervals are read before the tasks are built at the end of this constructor, because
        // WindTask sizes its sample windows from them when it is constructed. Example: the default
        // 3000 ms over the 1000 ms poll gives a three-sample speed window.
        m_anemometerInterval = Long.parseLong(temp);
        temp = m_config.getProperty(
                m_temperatureTaskName + ".sampling.interval", "60000").trim();
        m_temperatureInterval = Long.parseLong(temp);
        temp = m_config.getProperty(
                m_solarTaskName + ".sampling.interval", "60000").trim();
        m_solarInterval = Long.parseLong(temp);
        temp = m_config.getProperty(
                m_windvaneTaskName + ".sampling.interval", "1000").trim();
        m_windvaneInterval = Long.parseLong(temp);
        // --- Set anemometer calibration.
        m_anemometerCalCommandStream[ANEMOMETER_CAL_COMMAND_INDEX] =
                ANEMOMETER_CAL_COMMAND;
        temp = m_config.getProperty(
                m_name + ".calibration.anemometer", "100").trim();
        m_anemometerCalCommandStream[ANEMOMETER_CAL_VALUE_INDEX] =
                (byte) (0xFF & (Integer.parseInt(temp)));
        // The checksum slot starts at zero in the new array, and byte += wraps modulo 256, so it
        // ends as the low byte of the command plus the value. Example: 0xA3 plus the default 100
        // (0x64) is 0x107, stored as 0x07. This must run after the value byte is set and before
        // anything reads the stream.
        for (int ii = 0; ii < ANEMOMETER_CAL_CHECKSUM_INDEX; ++ii) {
            m_anemometerCalCommandStream[ANEMOMETER_CAL_CHECKSUM_INDEX] +=
                    m_anemometerCalCommandStream[ii];
        }
        m_anemometerCalCommandStream[ANEMOMETER_CAL_EOM_INDEX] =
                ANEMOMETER_CAL_EOM;
        // --- Set LED control.
        m_ledControlCommandStream[LED_COMMAND_INDEX] = LED_COMMAND;
        // Operation Mode.
        // Set Status Signal (enable).
        // Set Status Beacon color (red, blue).
        // Indicator Level Signal (enable).
        // Indicator Level Beacon (red, blue).
        temp = m_config.getProperty(
                m_name + ".light.mode", "0").trim();
        m_ledControlCommandStream[LED_MODE_INDEX] =
                (byte) (0xFF & (Integer.parseInt(temp)));
        temp = m_config.getProperty(
                m_name + ".light.status.enable", "0").trim();
        // Each status or level byte packs an enable flag at bit 7, the red setting from bit 3 up
        // and the blue setting in the low bits. Example: enable 1, red 2, blue 1 gives 0x80 | 0x10
        // | 0x01 = 0x91. Masking happens after the shift, so red must stay below 16 and blue below
        // 8 to keep the fields apart.
        m_ledControlCommandStream[LED_SET_STATUS_INDEX] =
                (byte) (0xFF & (Integer.parseInt(temp) << 7));
        temp = m_config.getProperty(
                m_name + ".light.status.red", "0").trim();
        m_ledControlCommandStream[LED_SET_STATUS_INDEX] |=
                (byte) (0xFF & (Integer.parseInt(temp) << 3));
        temp = m_config.getProperty(
                m_name + ".light.status.blue", "0").trim();
        m_ledControlCommandStream[LED_SET_STATUS_INDEX] |=
                (byte) (0xFF & (Integer.parseInt(temp)));
        temp = m_config.getProperty(
                m_name + ".light.level.enable", "0").trim();
        m_ledControlCommandStream[LED_LEVEL_INDEX] =
                (byte) (0xFF & (Integer.parseInt(temp) << 7));
        temp = m_config.getProperty(
                m_name + ".light.level.red", "0").trim();
        m_ledControlCommandStream[LED_LEVEL_INDEX] |=
                (byte) (0xFF & (Integer.parseInt(temp) << 3));
        temp = m_config.getProperty(
                m_name + ".light.level.blue", "0").trim();
        m_ledControlCommandStream[LED_LEVEL_INDEX] |=
                (byte) (0xFF & (Integer.parseInt(temp)));
        // Level Luminance Signal Threshold.
        temp = m_config.getProperty(
                m_name + ".light.threshold", "0").trim();
        m_ledControlCommandStream[LED_THRESHOLD_INDEX] =
                (byte) (0xFF & (Integer.parseInt(temp)));
        // Sums bytes 0 through 4 into the zero-initialized checksum slot, wrapping modulo 256, so
        // it must follow every field assignment above.
        for (int ii = 0; ii < LED_CHECKSUM_INDEX; ++ii) {
            m_ledControlCommandStream[LED_CHECKSUM_INDEX] +=
                    m_ledControlCommandStream[ii];
        }
        m_ledControlCommandStream[LED_EOM_INDEX] = LED_EOM;
        // --- Set output calibration coefficients.
        temp = config.getProperty(m_name + ".calibration.solar", "0.0;1.0");
        String[] coeffs = temp.split("[;]");
        m_sCoeffs = new double[coeffs.length];
        for (int ii = 0; ii < coeffs.length; ++ii) {
            m_sCoeffs[ii] = Double.parseDouble(coeffs[ii]);
        }
        temp = config.getProperty(m_name + ".calibration.temperature", "0.0;1.0");
        coeffs = temp.split("[;]");
        m_tCoeffs = new double[coeffs.length];
        for (int ii = 0; ii < coeffs.length; ++ii) {
            m_tCoeffs[ii] = Double.parseDouble(coeffs[ii]);
        }

        // --- Schedule the tasks.
        // Read the wind and solar sensors at the 1 second interval.
        serviceControl.scheduleTask(
                new WindTask(), 0, TASK_INTERVAL);
        // Read the temperature sensor.
        serviceControl.scheduleTask(
                new TemperatureTask(), 0, m_temperatureInterval);
    } // end of Constructor
    /** Name of the Anemometer Data Task (wind speed) */
    private String m_anemometerTaskName = null;
    /** Name of the Solar Data Task (solar intensity) */
    private String m_solarTaskName = null;
    /** Name of the Temperature Data Task (ambient temperature)  */
    private String m_temperatureTaskName = null;
    /** Name of the WindVane Data Task (wind direction) */
    private String m_windvaneTaskName = null;
    /** Wind average sampling interval */
    private long m_anemometerInterval = 0;
    /** Solar average sampling interval */
    private long m_solarInterval = 0;
    /** Ambient average sampling interval */
    private long m_temperatureInterval = 0;
    /** Wind direction average sampling interval */
    private long m_windvaneInterval = 0;
    /** Solar irradiance calibration equation coefficients. */
    private double[] m_sCoeffs = null;
    /** Ambient calibration equation coefficients. */
    private double[] m_tCoeffs = null;
    /** Command stream for controlling the LED */
    private byte[] m_ledControlCommandStream = new byte[LED_COMMAND_LENGTH];
    /** Command stream for calibrating the anemometer */
    private byte[] m_anemometerCalCommandStream =
            new byte[ANEMOMETER_CAL_COMMAND_LENGTH];
    /** 1-Wire container of the WSI603A. */
    private OneWireContainer30 m_container = null;

    /**
     * Task for reading the wind speed and solar irradiance.
     */
    private class WindTask implements Runnable {

        /** Data descriptor */
        private final String ANEMOMETER_NAME = m_anemometerTaskName + ".speed";
        private final String SOLAR_NAME = m_solarTaskName + ".solar";
        private final String WINDVANE_NAME = m_windvaneTaskName + ".direction";
        /** Command address on the WSI603A sensor controller */
        private final int COMMAND_ADDRESS = 0x80;
        /** Response address on the WSI603A sensor controller */
        private final int RESPONSE_ADDRESS = COMMAND_ADDRESS + 0x08;
        /** Maximum response length */
        private final int RESPONSE_BUFFER_LENGTH = 7;
        private final int RESPONSE_CHECKSUM_INDEX = RESPONSE_BUFFER_LENGTH - 1;
        /** Actual response length */
        private final int RESPONSE_DATA_LENGTH = RESPONSE_CHECKSUM_INDEX;
        /** Response descriptors */
        private final int COMMAND_INDEX = 0;
        private final int WIND_SPEED_INDEX = 1;
        private final int WIND_DIRECTION_INDEX = 2;
        private final int LED_GET_STATUS_INDEX = 3;
        private final int SOLAR_INTENSITY_INDEX = 4;
        /** Moving average speed storage */
        private int[] m_speed =
                new int[(int)(m_anemometerInterval / TASK_INTERVAL)];
        /**
         * Each window needs at least one slot: an interval below TASK_INTERVAL gives a zero-length
         * array, and the modulo in accessDevice then throws ArithmeticException, which run logs as
         * unexpected without reinitializing.
         */
        private int m_speedIndex = 0;
        /** Moving average solar irradiance storage */
        private int[] m_solar =
                new int[(int)(m_solarInterval / TASK_INTERVAL)];
        private int m_solarIndex = 0;
        /** Moving average wind direction storage */
        private int[] m_direction =
                new int[(int)(m_windvaneInterval / TASK_INTERVAL)];
        private int m_directionIndex = 0;
        /** Time to initialize the device. */
        private boolean m_initialize = true;

        @Override
        public void run() {
            try {
                initDevice();
                accessDevice();
                m_dataExchange.post(ANEMOMETER_NAME, getAverageSpeed());
                // Speed is posted on every poll, but direction and solar only when their counters
                // reach a multiple of the window length, once per full window. Example: the
                // default 60000 ms solar interval gives 60 slots, so solar is posted on every 60th
                // poll.
                if ((m_directionIndex % m_direction.length) == 0) {
                    Thread.yield();
                    m_dataExchange.post(WINDVANE_NAME, getDirection());
                }
                if ((m_solarIndex % m_solar.length) == 0) {
                    Thread.yield();
                    m_dataExchange.post(SOLAR_NAME, getSolarIntensity());
                }
            } catch (ServiceException | OneWireException warning) {
                LOGGER.warning(Service.toMessage(warning));
                LOGGER.log(Level.FINEST, warning.toString(), warning);
                // A 1-Wire or protocol failure makes the next run locate the container again and
                // resend the calibration and LED commands; unexpected runtime errors keep the
                // current container.
                m_initialize = true;
            } catch (RuntimeException unexpected) {
                LOGGER.severe(Service.toMessage(unexpected));
                LOGGER.log(Level.FINEST, unexpected.toString(), unexpected);
            }
        } // end of run method

        private void initDevice() throws OneWireException, ServiceException {
            if (m_initialize) {
                // Both tasks assign the outer m_container, so either task's reinitialization
                // replaces the container the other one uses.
                m_container = (OneWireContainer30)
                        findContainerEFT(m_address, FAMILY);
                LOGGER.config(m_container.toString());
                // Calibration is sent before the LED command and each waits for its echo, so
                // initialization can take up to both commands' timeouts.
                executeCommand(m_anemometerCalCommandStream);
                executeCommand(m_ledControlCommandStream);
                m_initialize = false;
            }
        } // end of initDevice method

        private void accessDevice() throws OneWireException, ServiceException {
            // The controller answers the read-data command with the wind and solar readings.
            byte[] response = executeCommand(READ_DATA_COMMAND_STREAM);
            // Response bytes are stored unsigned, 0 to 255.
            m_speed[(m_speedIndex++) % m_speed.length] =
                    0xFF & response[WIND_SPEED_INDEX];
            m_solar[(m_solarIndex++) % m_solar.length] =
                    0xFF & response[SOLAR_INTENSITY_INDEX];
            m_direction[(m_directionIndex++) % m_direction.length] =
                    0xFF & response[WIND_DIRECTION_INDEX];
        } // end of accessDevice method

        private Number getAverageSpeed() {
            // Before the window fills, only the slots written so far are averaged. accessDevice
            // increments the index before this runs, so count is at least one. Example: a
            // three-slot window after two polls averages slots 0 and 1.
            int count = Math.min(m_speedIndex, m_speed.length);
            double sum = 0.0;
            for (int ii = 0; ii < count; ++ii) {
                sum += m_speed[ii];
            }
            return (sum / count);
        } // end of getAverageSpeed method

        private Number getSolarIntensity() {
            int count = Math.min(m_solarIndex, m_solar.length);
            int sum = 0;
            for (int ii = 0; ii < count; ++ii) {
                sum += m_solar[ii];
            }
            // The sum is divided as integers before curve fitting, so the fraction is dropped:
            // samples 10 and 11 give 10, not 10.5.
            return curveFit(sum / count, m_sCoeffs);
        } // end of getSolarIntensity method

        private Number getDirection() throws ValueException {
            // Reads the slot at the current index, which is slot 0 whenever run calls this. Raw
            // codes 1 to 16 map to points 0 to 15; anything else throws ValueException.
            int direction = m_direction[m_directionIndex % m_direction.length];
            if ((direction >= 1) && (direction <= 16)) {
                return (direction - 1);
            } else {
                throw new ValueException(Service.RESOURCES.getString("undefined.pattern"));
            }
        } // end of getDirection method

        private byte[] executeCommand(final byte[] command)
                throws OneWireException, ServiceException {
            long time0 = System.nanoTime();
            byte commandByte = command[COMMAND_INDEX];
            byte responseCommand = 0;
            byte[] response = null;
            writeBytes(COMMAND_ADDRESS, command);
            // Polls until the response's command byte echoes the one sent. The error-byte test
            // looks at the reply from the previous pass, so an error reply is reported at the top
            // of the next pass, before another read. The limit is SENSOR_TIMEOUT (100 s), and
            // each readResponse inside can itself retry for up to 100 s. The echoing reply is
            // returned.
            do {
                if ((System.nanoTime() - time0) > SENSOR_TIMEOUT) {
                    throw new ServiceException(TIMEOUT_ERROR);
                }
                if (responseCommand == WSI603A_ERROR_COMMAND) {
                    throw new ServiceException(COMMAND_ERROR);
                }
                response = readResponse();
                responseCommand = response[COMMAND_INDEX];
            } while (responseCommand != commandByte);
            return response;
        } // end of executeCommand method

        private byte[] readResponse() throws OneWireException, ServiceException {
            long time0 = System.nanoTime();
            // Checksum and 1-Wire failures are retried until 100 s have passed since the first
            // attempt; the last failure is then rethrown.
            for (;;) {
                try {
                    byte[] response =
                            readBytesEFT(m_container, RESPONSE_ADDRESS, RESPONSE_BUFFER_LENGTH);
                    checksum(response, RESPONSE_DATA_LENGTH,
                            response[RESPONSE_CHECKSUM_INDEX]);
                    return response;
                } catch (ServiceException | OneWireException failed) {
                    if ((System.nanoTime() - time0) > SENSOR_TIMEOUT) {
                        throw failed;
                    } else {
                        LOGGER.finer(Service.toMessage(failed));
                    }
                }
            }
        } // end of readResponse method

        private void writeBytes(
                final int address,
                final byte[] data)
                throws OneWireException, ServiceException {
            long time0 = System.nanoTime();
            // The whole block is rewritten and read back after any mismatch or error, until 100 s
            // elapse; the last failure is then rethrown.
            for (;;) {
                try {
                    for (int ii = 0; ii < data.length; ++ii) {
                        writeByteEFT(m_container, address + ii, data[ii]);
                    }
                    byte[] readback = readBytesEFT(m_container, address, data.length);
                    if (!Arrays.equals(data, readback)) {
                        throw new ServiceException(VALIDATION_FAILED);
                    }
                    return;
                } catch (ServiceException | OneWireException failed) {
                    if ((System.nanoTime() - time0) > SENSOR_TIMEOUT) {
                        throw failed;
                    } else {
                        LOGGER.finer(Service.toMessage(failed));
                    }
                }
            }
        } // end of writeBytes method

        private void checksum(
                final byte[] data,
                final int length,
                final byte checksum) throws ServiceException {
            int datasum = 0;
            for (int ii = 0; ii < length; ++ii) {
                datasum += data[ii];
            }
            // A data sum of zero is refused even when the checksum byte matches, so an all-zero
            // response, which would otherwise pass against a zero checksum byte, is retried. Only
            // the low eight bits of the signed byte sum are compared with the checksum byte.
            if (datasum == 0) {
                LOGGER.finest(LOGGER.isLoggable(Level.FINEST) ? toHexString(data) : "");
                throw new ServiceException(VALIDATION_ZERO);
            } else if ((0xFF & datasum) != (0xFF & checksum)) {
                LOGGER.finest(LOGGER.isLoggable(Level.FINEST) ? toHexString(data) : "");
                throw new ServiceException(VALIDATION_FAILED);
            }
        } // end of checksum method
    } // end of WindTask

    /**
     * Task for reading the ambient temperature.
     */
    private class TemperatureTask implements Runnable {

        /** Data descriptor */
        private final String TEMPERATURE_NAME = m_temperatureTaskName + ".temperature";
        /** Time to initialize the device. */
        private boolean m_initialize = true;
        /** Container state parameter. */
        private byte[] m_state = null;
        /** RMS values storage for standard deviation calculation */
        private double[] m_tValues = new double[m_population];
        private int m_tValuesIndex = 0;

        @Override
        public void run() {
            try {
                initDevice();
                m_dataExchange.post(TEMPERATURE_NAME, getRmsTemperature());
            } catch (ServiceException | OneWireException warning) {
                LOGGER.warning(Service.toMessage(warning));
                LOGGER.log(Level.FINEST, warning.toString(), warning);
                // A failure makes the next run locate the container and read its state again.
                m_initialize = true;
            } catch (RuntimeException unexpected) {
                LOGGER.severe(Service.toMessage(unexpected));
                LOGGER.log(Level.FINEST, unexpected.toString(), unexpected);
            }
        } // end of run method

        private void initDevice() throws OneWireException, ServiceException {
            if (m_initialize) {
                m_container = (OneWireContainer30)
                        findContainerEFT(m_address, FAMILY);
                m_state = readDeviceEFT(m_container);
                LOGGER.config(m_container.toString());
                m_initialize = false;
            }
        } // end of initDevice method

        private double getDeviceTemperature() throws OneWireException {
            // The conversion must run before the state is reread, so the temperature comes from
            // the fresh state.
            doTemperatureConvertEFT(m_container, m_state);
            m_state = readDeviceEFT(m_container);
            return getTemperatureEFT(m_container, m_state);
        } // end of getDeviceTemperature method

        private double getRmsTemperature() throws OneWireException, ValueException {
            long time0 = System.nanoTime();
            // Samples until the spread of the stored window is at most 1.0 or 100 s pass; on
            // timeout the message carries that spread. The index is pre-incremented, so the first
            // sample goes to slot 1. The value returned is the newest sample through curveFit, not
            // an average.
            do {
                if ((System.nanoTime() - time0) > SENSOR_TIMEOUT) {
                    Object[] args =
                        { "stdDev(m_tValues)",
                          new Double(stdDev(m_tValues)) };
                    throw new ValueException(
                            MessageFormat.format(VALUE_ERROR_1, args));
                }
                m_tValues[(++m_tValuesIndex) % m_tValues.length] =
                        getDeviceTemperature();
            } while (stdDev(m_tValues) > 1.0);
            return curveFit(m_tValues[m_tValuesIndex % m_tValues.length], m_tCoeffs);
        } // end of getRmsTemperature method
    } // end of TemperatureTask
} // end of WSI603A

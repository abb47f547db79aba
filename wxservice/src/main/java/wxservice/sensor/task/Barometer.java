/*
 * Reads pressure and temperature from an MS5534A sensor whose clock and data lines are driven and
 * sampled through two DS2406 switches on a 1-Wire bus, and posts both values on a fixed schedule.
 * The constructor reads the device address, file name, sampling interval and semicolon-separated
 * calibration coefficients from the properties, then schedules a ReadTask. On its first run, or
 * after a failure, ReadTask locates and resets both devices and reads the sensor's calibration
 * words. It then converts pressure, which also refreshes the cached temperature, so pressure has
 * to be read before temperature.
 */
package wxservice.sensor.task;

import com.dalsemi.onewire.OneWireException;
import com.dalsemi.onewire.adapter.DSPortAdapter;
import com.dalsemi.onewire.application.file.OWFileNotFoundException;
import com.dalsemi.onewire.container.OneWireContainer12;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.logging.Level;

import wxservice.IDataExchange;
import wxservice.IServiceControl;
import wxservice.Service;
import wxservice.ServiceException;
import wxservice.StatusException;
import wxservice.ValueException;

public class Barometer extends SensorTask {

    // DS2406 family code
    private static final byte[] FAMILY = {
        (byte) 0x12
    };
    /**
     * Name of the file on the configured device that holds the address of the second device; an
     * unset key gives the literal string "null".
     */
    private String m_file = null;
    /**
     * Transmit device: its CLOCK and DATA latches are set to clock bits out and to clock bits in.
     */
    private OneWireContainer12 m_sensorTx = null;
    /**
     * Receive device: only its DATA level is sampled when reading bits from the sensor.
     */
    private OneWireContainer12 m_sensorRx = null;
    /**
     * One coefficient per semicolon field, handed to curveFit; a non-numeric field makes the
     * constructor throw NumberFormatException.
     */
    private double[] m_pCoeffs = null;
    private double[] m_tCoeffs = null;

    public Barometer(String name, DSPortAdapter adapter, Properties config, IDataExchange dataExchange, IServiceControl serviceControl) {
        super(name, adapter, config, dataExchange);

        m_address = m_config.getProperty(m_name + ".device.address", "null").trim();
        m_file = m_config.getProperty(m_name + ".file.name", "null").trim();

        String temp = m_config.getProperty(m_name + ".sampling.interval", "60000").trim();
        // Used as the period passed to scheduleTask, whose initial delay is 0.
        long interval = Long.parseLong(temp);

        temp = config.getProperty(m_name + ".calibration.pressure", "0.0;1.0");
        // For example "1.5;0.98" gives m_pCoeffs = {1.5, 0.98}, and the default gives {0.0, 1.0}.
        String[] coeffs = temp.split("[;]");
        m_pCoeffs = new double[coeffs.length];
        for (int ii = 0; ii < coeffs.length; ii++) {
            m_pCoeffs[ii] = Double.parseDouble(coeffs[ii]);
        }

        temp = config.getProperty(m_name + ".calibration.temperature", "0.0;1.0");
        coeffs = temp.split("[;]");
        m_tCoeffs = new double[coeffs.length];
        for (int ii = 0; ii < coeffs.length; ii++) {
            m_tCoeffs[ii] = Double.parseDouble(coeffs[ii]);
        }

        // Scheduling happens inside the constructor, so the task can run before anything else uses
        // this object.
        serviceControl.scheduleTask(new ReadTask(), 0, interval);
    }

    private class ReadTask implements Runnable {

        /**
         * For example a task named "baro" posts under "baro.pressure" and "baro.temperature".
         */
        private final String PRESSURE_NAME = m_name + ".pressure";
        private final String TEMPERATURE_NAME = m_name + ".temperature";
        /**
         * Latch channel indices, used the same way on both DS2406 devices.
         */
        private final int CLOCK = 0, DATA = 1;
        /**
         * writeMS5534A hands each array element straight to the DATA latch, so every command array
         * is the bit sequence clocked out, first element first.
         */
        private final boolean HH = false, LL = true;
        private final boolean[] CMD_PRESSURE = {HH, HH, HH, HH, LL, HH, LL, LL, LL, LL};
        private final boolean[] CMD_TEMPERATURE = {HH, HH, HH, HH, LL, LL, HH, LL, LL, LL};
        private final boolean[] CMD_CALIBRATE1 = {HH, HH, HH, LL, HH, LL, HH, LL, HH, LL, LL, LL};
        private final boolean[] CMD_CALIBRATE2 = {HH, HH, HH, LL, HH, LL, HH, HH, LL, LL, LL, LL};
        private final boolean[] CMD_CALIBRATE3 = {HH, HH, HH, LL, HH, HH, LL, LL, HH, LL, LL, LL};
        private final boolean[] CMD_CALIBRATE4 = {HH, HH, HH, LL, HH, HH, LL, HH, LL, LL, LL, LL};
        private final boolean[] CMD_RESET = {HH, LL, HH, LL, HH, LL, HH, LL, HH, LL,
            HH, LL, HH, LL, HH, LL, LL, LL, LL, LL, LL};
        /**
         * Milliseconds added to System.currentTimeMillis to get the conversion deadline.
         */
        private final long CONVERSION_TIMEOUT = 330L;
        /**
         * Latch state buffers: setLatchState edits them in place and writeDeviceEFT sends them.
         * resetDS2406 must fill them before any command is written.
         */
        private byte[] m_stateTx = null, m_stateRx = null;
        /**
         * Starts true so the first run initializes. It is set back to true on checked failures,
         * which forces device rediscovery.
         */
        private boolean m_initialize = true;
        /**
         * The six unpacked calibration coefficients and the reference temperature reading derived
         * from them.
         */
        private int m_c1 = 0, m_c2 = 0, m_c3 = 0, m_c4 = 0, m_c5 = 0, m_c6 = 0, m_ut = 0;
        /**
         * Written only by getPressure; getTemperature returns it.
         */
        private double m_temperature = 0d;

        ReadTask() {
        }

        @Override
        public void run() {
            try {
                initDevice();

                // If getPressure throws, no temperature is posted for this run either.
                m_dataExchange.post(PRESSURE_NAME, getPressure());
                Thread.yield();
                m_dataExchange.post(TEMPERATURE_NAME, getTemperature());
            } catch (ServiceException | OneWireException | IOException warning) {
                LOGGER.warning(wxservice.Service.toMessage(warning));
                LOGGER.log(Level.FINEST, warning.toString(), warning);
                m_initialize = true;
            } catch (RuntimeException unexpected) {
                LOGGER.severe(wxservice.Service.toMessage(unexpected));
                LOGGER.log(Level.FINEST, unexpected.toString(), unexpected);
            }
        }

        private void initDevice() throws OneWireException, ServiceException, OWFileNotFoundException, IOException {
            if (m_initialize) {
                // The order matters: devices must be identified before resetDS2406 reads their
                // state buffers. Those buffers must exist before the reset and calibration
                // commands are clocked out.
                configure();
                resetDS2406();
                resetMS5534A();
                calibrate();

                LOGGER.config(m_sensorTx.toString());

                // Cleared only after every step above succeeds, so an exception part-way through
                // repeats the whole sequence next run.
                m_initialize = false;
            }
        }

        private void configure() throws OneWireException, ServiceException, OWFileNotFoundException, IOException {
            identifyDevices(m_address, m_file);

            m_sensorTx.setSpeedCheck(false);
            m_sensorRx.setSpeedCheck(false);
        }

        private void identifyDevices(String cfgAddress, String cfgFileName) throws OneWireException, ServiceException, OWFileNotFoundException, IOException {
            // find the device specified in the configuration file
            OneWireContainer12 container1 = (OneWireContainer12) findContainerEFT(cfgAddress, cfgFileName, FAMILY);
            // state1 is kept only to check whether container1 reports power.
            byte[] state1 = readDeviceEFT(container1);

            // read the file on the configured device to get the address of the
            // other device
            byte[] address = new byte[8];
            // Fills the 8-byte buffer with the 1-Wire address read from the configured file.
            readFileEFT(container1, cfgFileName, address);

            OneWireContainer12 container2 = (OneWireContainer12) findContainerEFT(address, FAMILY);
            // For example, if container1 reports power and container2 does not, Tx is container1
            // and Rx is container2. If both report power, container1 serves as both.
            byte[] state2 = readDeviceEFT(container2);

            // the transmit path is the configured device if it is powered,
            // otherwise the other device.
            m_sensorTx = container1.isPowerSupplied(state1) ? container1 : container2;

            // the receive path is the configured device if the other device is
            // powered, otherwise the other device.
            m_sensorRx = container2.isPowerSupplied(state2) ? container1 : container2;
        }

        private void resetDS2406() throws OneWireException {
            // Tx CLOCK and DATA latches are turned on and Rx latches are turned off. The buffers
            // read here are the ones later bit operations edit.
            m_stateTx = readDeviceEFT(m_sensorTx);
            m_sensorTx.setLatchState(CLOCK, true, false, m_stateTx);
            m_sensorTx.setLatchState(DATA, true, false, m_stateTx);
            writeDeviceEFT(m_sensorTx, m_stateTx);

            m_stateRx = readDeviceEFT(m_sensorRx);
            m_sensorRx.setLatchState(CLOCK, false, false, m_stateRx);
            m_sensorRx.setLatchState(DATA, false, false, m_stateRx);
            writeDeviceEFT(m_sensorRx, m_stateRx);
        }

        private void resetMS5534A() throws OneWireException, StatusException {
            writeCommand(CMD_RESET);
        }

        private void calibrate() throws OneWireException, StatusException {
            // read calibration words from device
            int w1 = readCalibration(CMD_CALIBRATE1);
            int w2 = readCalibration(CMD_CALIBRATE2);
            int w3 = readCalibration(CMD_CALIBRATE3);
            int w4 = readCalibration(CMD_CALIBRATE4);

            // unpack the 6 coefficients from the calibration words
            m_c1 = (w1 >> 1) & 0x7FFF;
            // c1 is bits 15..1 of w1; c5 takes bit 0 of w1 as its bit 10 above bits 15..6 of w2;
            // c2 puts the low 6 bits of w3 above the low 6 bits of w4; c3 and c4 are bits 15..6 of
            // w4 and w3. For example, w1 = 3 and w2 = 0x0040 give c1 = 1, c5 = 1024 | 1 = 1025 and
            // c6 = 0.
            m_c2 = ((w3 << 6) & 0x0FC0) | (w4 & 0x003F);
            m_c3 = (w4 >> 6) & 0x03FF;
            m_c4 = (w3 >> 6) & 0x03FF;
            m_c5 = ((w1 << 10) & 0x0400) | ((w2 >> 6) & 0x03FF);
            // With c5 = 1025 the reference below becomes 8 * 1025 + 20224 = 28424.
            m_c6 = w2 & 0x003F;

            // reference temperature reading
            m_ut = 8 * m_c5 + 20224;
        }

        // compensated pressure calculation, also updates the temperature
        private double getPressure() throws OneWireException, StatusException, ValueException {
            // Both raw conversions are taken every run; d2 drives the temperature correction of
            // d1.
            final int d1 = doADConvert(CMD_PRESSURE);
            final int d2 = doADConvert(CMD_TEMPERATURE);

            // Example: if d2 equals m_ut, then dt = 0, t1 = 200.0, off = 4 * c2 and sens = c1 +
            // 24576. No second-order term applies, and curveFit receives 20.0.
            final double dt = d2 - m_ut;
            final double t1 = 200.0 + dt * (m_c6 + 50) / 1024.0;
            final double off = m_c2 * 4 + (m_c4 - 512) * dt / 4096.0;
            final double sens = m_c1 + m_c3 * dt / 1024.0 + 24576.0;
            final double x = sens * (d1 - 7168) / 16384.0 - off;
            final double p1 = x / 32.0 + 250.0;

            // The second-order terms are nonzero only when t1 is below 200; otherwise both are
            // 0.0.
            final double t2 = t1 < 200.0 ? 11 * (m_c6 + 24) * (200.0 - t1) * (200.0 - t1) / 1048576.0 : 0.0;
            final double p2 = t1 < 200.0 ? 3 * t2 * (p1 - 350) / 16384.0 : 0.0;

            // The temperature is cached before the range check in toSeaLevel, so a rejected
            // pressure still updates m_temperature, although nothing is posted that run.
            m_temperature = curveFit((t1 - t2) / 10.0, m_tCoeffs);

            return toSeaLevel(p1 - p2);
        }

        private double getTemperature() {
            return m_temperature;
        }

        private int readCalibration(boolean[] command) throws OneWireException, StatusException {
            writeCommand(command);
            return readWord();
        }

        // start a conversion, wait for it and read the result
        private int doADConvert(boolean[] command) throws OneWireException, StatusException {
            // writeCommand returns only after the sensor answers with a high status bit, otherwise
            // it throws.
            writeCommand(command);

            final long timeout = System.currentTimeMillis() + CONVERSION_TIMEOUT;
            // The deadline is fixed before waiting starts, so it bounds only the polling and not
            // the command itself.
            waitForADConvertComplete(timeout);

            return readWord();
        }

        private void waitForADConvertComplete(final long timeout) throws OneWireException, StatusException {
            // A low first bit returns at once. A high bit means polling without further clocking
            // until DATA drops low, with one last poll after the deadline before StatusException.
            if (readMS5534A()) {
                while (pollMS5534A()) {
                    if (System.currentTimeMillis() > timeout) {
                        // check once more before giving up
                        if (pollMS5534A()) {
                            throw new StatusException(Service.RESOURCES.getString("device.conversion.timeout"));
                        }
                    }
                }
            }
        }

        private void writeCommand(boolean[] command) throws OneWireException, StatusException {
            // Each bit costs two device writes through writeMS5534A.
            for (boolean data : command) {
                writeMS5534A(data);
            }

            // set the clock bit
            m_sensorTx.setLatchState(CLOCK, true, false, m_stateTx);
            writeDeviceEFT(m_sensorTx, m_stateTx);

            if (!readMS5534A()) {
                throw new StatusException(Service.RESOURCES.getString("device.status.unexpected"));
            }
        }

        // read a 16 bit word, most significant bit first
        private int readWord() throws OneWireException, StatusException {
            // Bits arrive most significant first, so a first bit of 1 followed by fifteen 0s gives
            // 0x8000. A 17th clock must read high or StatusException is thrown.
            int value = 0;
            for (int bit = 0; bit < 16; bit++) {
                value <<= 1;
                value |= readMS5534A() ? 1 : 0;
            }

            // one more clock cycle after the 16 bit word
            if (!readMS5534A()) {
                throw new StatusException(Service.RESOURCES.getString("device.status.unexpected"));
            }

            return value;
        }

        // clock one data bit out to the MS5534A
        private void writeMS5534A(boolean data) throws OneWireException {
            // set the data bit
            m_sensorTx.setLatchState(DATA, data, false, m_stateTx);
            // set the clock bit
            m_sensorTx.setLatchState(CLOCK, true, false, m_stateTx);
            // DATA is set while CLOCK is raised, in one write, then CLOCK is lowered in a second
            // write.
            writeDeviceEFT(m_sensorTx, m_stateTx);
            // reset the clock bit
            m_sensorTx.setLatchState(CLOCK, false, false, m_stateTx);
            writeDeviceEFT(m_sensorTx, m_stateTx);
        }

        // clock one data bit in from the MS5534A
        private boolean readMS5534A() throws OneWireException {
            // reset the clock bit
            m_sensorTx.setLatchState(CLOCK, false, false, m_stateTx);
            // The falling edge is sent before the rising edge, and DATA is sampled on the Rx
            // device only after CLOCK is high.
            writeDeviceEFT(m_sensorTx, m_stateTx);
            // set the clock bit
            m_sensorTx.setLatchState(CLOCK, true, false, m_stateTx);
            writeDeviceEFT(m_sensorTx, m_stateTx);
            // sample the data bit
            m_stateRx = readDeviceEFT(m_sensorRx);

            // m_stateRx is replaced on every read, so it always holds the latest Rx sample.
            return m_sensorRx.getLevel(DATA, m_stateRx);
        }

        private boolean pollMS5534A() throws OneWireException {
            // sample the data bit
            m_stateRx = readDeviceEFT(m_sensorRx);

            // Samples DATA without moving the clock; used only while waiting for a conversion.
            return m_sensorRx.getLevel(DATA, m_stateRx);
        }

        private double toSeaLevel(double pressure) throws ValueException {
            // The fitted value must lie within 800 to 1100 inclusive, or ValueException is thrown
            // and nothing is posted.
            final double corrected = curveFit(pressure, m_pCoeffs);

            if ((corrected < 800) || (corrected > 1100)) {
                Object[] args = {"pressure + offset", new Double(corrected)};
                throw new ValueException(MessageFormat.format(Service.RESOURCES.getString("value.error.1"), args));
            }

            return corrected;
        }
    };
}

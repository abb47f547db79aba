package wxservice.sensor.task;

import com.dalsemi.onewire.OneWireException;
import com.dalsemi.onewire.adapter.DSPortAdapter;
import com.dalsemi.onewire.container.OneWireContainer20;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import wxservice.IDataExchange;
import wxservice.IServiceControl;
import wxservice.Service;
import wxservice.ServiceException;
import wxservice.ValueException;

/**
 * The wind vane sensor controller.
 */
public class WindVane extends SensorTask {

    /** The device family code */
    private static final byte[] FAMILY = {0x20};
    /** DS2450 Container */
    private OneWireContainer20 m_container = null;

    /**
     * WindVane extends the SensorTask classes with the specific members
     * required to acquire the wind direction from a quad A/D converter.
     *
     * <p>The four channel levels are mapped to one of sixteen cardinal
     * points:
     * <dl>
     * <dt>N</dt><dd>0 degrees or 360 degrees.</dd>
     * <dt>NNE</dt><dd>22.5 degrees.</dd>
     * <dt>NE</dt><dd>45 degrees.</dd>
     * <dt>ENE</dt><dd>67.5 degrees.</dd>
     * <dt>E</dt><dd>90 degrees.</dd>
     * <dt>ESE</dt><dd>112.5 degrees.</dd>
     * <dt>SE</dt><dd>135 degrees.</dd>
     * <dt>SSE</dt><dd>157.5 degrees.</dd>
     * <dt>S</dt><dd>180 degrees.</dd>
     * <dt>SSW</dt><dd>202.5 degrees.</dd>
     * <dt>SW</dt><dd>225 degrees.</dd>
     * <dt>WSW</dt><dd>247.5 degrees.</dd>
     * <dt>W</dt><dd>270 degrees.</dd>
     * <dt>WNW</dt><dd>292.5 degrees.</dd>
     * <dt>NW</dt><dd>315 degrees.</dd>
     * <dt>NNW</dt><dd>337.5 degrees.</dd>
     * </dl></p>
     *
     * @param name base name of this task's properties.
     * @param adapter the 1-Wire adapter.
     * @param config configuration parameters.
     * @param dataExchange the data exchange.
     * @param serviceControl the service control.
     */
    public WindVane(
            final String name,
            final DSPortAdapter adapter,
            final Properties config,
            final IDataExchange dataExchange,
            final IServiceControl serviceControl) {
        super(name, adapter, config, dataExchange);
        // --- Required Resources.
        m_address =
                m_config.getProperty(m_name + ".device.address", "null").trim();
        String temp =
                m_config.getProperty(m_name + ".sampling.interval", "5000").trim();
        long interval = Long.parseLong(temp);
        serviceControl.scheduleTask(
                new ReadTask(), 0, interval);
    } // end of Constructor

    /**
     * The ReadTask periodically interrogates the quad A/D converter.
     */
    private class ReadTask implements Runnable {

        /** Data descriptor */
        private final String DATA_NAME = m_name + ".direction";
        /** Quad A/D converter channel map */
        private final boolean[] CHANNELS = {true, true, true, true};
        /** Quad converter volts to cardinal point map. */
        private final int[] LEVELS_A = {1, 1, 2, 2, 0, 0};
        /**
         * Each table is LEVELS_A times that channel's radix-3 weight: 3, 9 and 27.
         */
        private final int[] LEVELS_B = {3, 3, 6, 6, 0, 0};
        private final int[] LEVELS_C = {9, 9, 18, 18, 0, 0};
        private final int[] LEVELS_D = {27, 27, 54, 54, 0, 0};
        /** DS2450 descriptors */
        private final int FIVE_VOLTS_INDEX = 0;
        private final int EIGHT_BITS_INDEX = 7;
        /** Time to initialize the device. */
        private boolean m_initialize = true;
        /** Container state parameter. */
        private byte[] m_state = null;
        /** Map from quad A/D converter levels to cardinal point index */
        private final Map<Integer,Integer> CARDINAL_POINTS = new HashMap<>();

        /**
         * Values are point indexes 0 to 15; a point's bearing is its index times 22.5 degrees.
         */
        private ReadTask() {
            // Channel levels encoded in radix 3, channel D first.
            // N   0     0200(3)
            CARDINAL_POINTS.put(Integer.parseInt("0200", 3), 0);
            // NNE 22.5  0220(3)
            CARDINAL_POINTS.put(Integer.parseInt("0220", 3), 1);
            // NE  45    0020(3)
            CARDINAL_POINTS.put(Integer.parseInt("0020", 3), 2);
            // ENE 67.5  0022(3)
            CARDINAL_POINTS.put(Integer.parseInt("0022", 3), 3);
            // E   90    0002(3)
            CARDINAL_POINTS.put(Integer.parseInt("0002", 3), 4);
            // ESE 112.5 1002(3)
            CARDINAL_POINTS.put(Integer.parseInt("1002", 3), 5);
            // SE  135   1000(3)
            CARDINAL_POINTS.put(Integer.parseInt("1000", 3), 6);
            // SSE 157.5 1100(3)
            CARDINAL_POINTS.put(Integer.parseInt("1100", 3), 7);
            // S   180   0100(3)
            CARDINAL_POINTS.put(Integer.parseInt("0100", 3), 8);
            // SSW 202.5 0110(3)
            CARDINAL_POINTS.put(Integer.parseInt("0110", 3), 9);
            // SW  225   0010(3)
            CARDINAL_POINTS.put(Integer.parseInt("0010", 3), 10);
            // WSW 247.5 0011(3)
            CARDINAL_POINTS.put(Integer.parseInt("0011", 3), 11);
            // W   270   0001(3)
            CARDINAL_POINTS.put(Integer.parseInt("0001", 3), 12);
            // WNW 292.5 2001(3)
            CARDINAL_POINTS.put(Integer.parseInt("2001", 3), 13);
            // NW  315   2000(3)
            CARDINAL_POINTS.put(Integer.parseInt("2000", 3), 14);
            // NNW 337.5 2200(3)
            CARDINAL_POINTS.put(Integer.parseInt("2200", 3), 15);
        } // end of Constructor
        
        @Override
        public void run() {
            try {
                initDevice();
                m_dataExchange.post(DATA_NAME, getDirection());
            } catch (OneWireException | ServiceException warning) {
                LOGGER.warning(Service.toMessage(warning));
                LOGGER.log(Level.FINEST, warning.toString(), warning);
                // Any 1-Wire or service failure makes the next run locate the container and
                // reprogram every channel.
                m_initialize = true;
            } catch (RuntimeException unexpected) {
                LOGGER.severe(Service.toMessage(unexpected));
                LOGGER.log(Level.FINEST, unexpected.toString(), unexpected);
            }
        } // end of run method

        private void initDevice() throws OneWireException, ServiceException {
            if (m_initialize) {
                m_container = (OneWireContainer20)
                        findContainerEFT(m_address, FAMILY);
                m_state = readDeviceEFT(m_container);
                // The set calls only change m_state; nothing reaches the device until
                // writeDeviceEFT writes it back below.
                m_container.setPower(false, m_state);
                for (int channel = 0; channel < m_container.getNumberADChannels(); ++channel) {
                    double[] ranges = m_container.getADRanges(channel);
                    // Index 0 of the ranges is taken as the 5 V range and index 7 of that range's
                    // resolutions as eight bits, so both rely on the order the container reports
                    // them.
                    double[] resolutions = m_container.getADResolutions(channel, ranges[FIVE_VOLTS_INDEX]);
                    m_container.setADRange(channel, ranges[FIVE_VOLTS_INDEX], m_state);
                    m_container.setADResolution(channel, resolutions[EIGHT_BITS_INDEX], m_state);
                    m_container.setOutput(channel, false, true, m_state);
                }
                writeDeviceEFT(m_container, m_state);
                LOGGER.config(m_container.toString());
                m_initialize = false;
            }
        } // end of initDevice method

        private int getDirection() throws OneWireException, ValueException {
            return (toPoint(getDeviceVoltage()));
        } // end of getDirection method

        private double[] getDeviceVoltage() throws OneWireException {
            doADConvertEFT(m_container, CHANNELS, m_state);
            return getADVoltageEFT(m_container, m_state);
        } // end of getDeviceVoltage method

        private int toPoint(final double[] values) throws ValueException {
            // Each voltage is rounded to a whole volt and used as an index: 0 or 1 V gives digit
            // 1, 2 or 3 V digit 2, 4 or 5 V digit 0. A reading that rounds outside 0 to 5 throws
            // ArrayIndexOutOfBoundsException, which run logs as unexpected.
            int channelA = LEVELS_A[(int)Math.round(values[0])];
            int channelB = LEVELS_B[(int)Math.round(values[1])];
            int channelC = LEVELS_C[(int)Math.round(values[2])];
            int channelD = LEVELS_D[(int)Math.round(values[3])];
            // The four channel digits form a radix-3 number with channel A as the units digit and
            // D as the 27s digit, matching the constructor's strings, which are written D first.
            // Example: NNE "0220" is 2*9 + 2*3 = 24, that is, channels C and B at digit 2, A and D
            // at 0. Codes not in the map throw ValueException.
            Integer point = CARDINAL_POINTS.get(channelA+channelB+channelC+channelD);
            if (point == null) {
                throw new ValueException(Service.RESOURCES.getString("undefined.pattern"));
            }
            return point;
        } // end of toPoint method
    } // end of ReadTask
} // end of WindVane

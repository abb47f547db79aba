package wxservice.sensor.task;

import com.dalsemi.onewire.OneWireException;
import com.dalsemi.onewire.adapter.DSPortAdapter;
import com.dalsemi.onewire.container.TemperatureContainer;

import java.text.MessageFormat;
import java.util.Properties;
import java.util.logging.Level;

import wxservice.IDataExchange;
import wxservice.IServiceControl;
import wxservice.Service;
import wxservice.ServiceException;
import wxservice.ValueException;

/**
 * The Thermometer SensorTask measures temperature.
 */
public class Thermometer  extends SensorTask {
  /** Device-Family list that this SensorTask supports. */
  private static final byte[] FAMILY = new byte[]{(byte) 0x10, (byte) 0x22, (byte) 0x28};

  /** TemperatureContainer. */
  private TemperatureContainer m_container = null;
  /** Temperature adjustment coefficients. */
  private double[] m_tCoeffs = null;
  
  public Thermometer(String name, DSPortAdapter adapter, Properties config, IDataExchange dataExchange, IServiceControl serviceControl) {
    super(name, adapter, config, dataExchange);

    // When unset, the address is the literal text "null". That only works if a device reports that
    // address string.
    m_address = m_config.getProperty(m_name + CFG_DEVICE_ADDRESS_KEY, "null").trim(); //$NON-NLS-1$
    String temp = m_config.getProperty(m_name + CFG_SAMPLING_INTERVAL_KEY, "60000").trim(); //$NON-NLS-1$
    long interval = Long.parseLong(temp);
 
    // Semicolon-separated polynomial coefficients with the constant term first, passed to
    // curveFit. The default "0.0;1.0" leaves the reading unchanged. For example, "-0.5;1.02" maps
    // 20.0 to 19.9.
    temp = config.getProperty(m_name + ".calibration.temperature", "0.0;1.0"); //$NON-NLS-1$ //$NON-NLS-2$
    String[] coeffs = temp.split("[;]"); //$NON-NLS-1$
    m_tCoeffs = new double[coeffs.length];
    for (int ii=0; ii<coeffs.length; ii++) {
      m_tCoeffs[ii] = Double.parseDouble(coeffs[ii]);
    }
    
    // Runs immediately, then every interval. A malformed interval or coefficient throws
    // NumberFormatException before scheduling.
    serviceControl.scheduleTask(new ReadTask(), 0L, interval);
  }
  
  /**
   * Implement Runnable to perform the required data acquisition and
   * post to the configured IDataExchange.
   */
  private class ReadTask implements Runnable {
    /** Data element identifier. */
    private final String DATA_NAME = m_name + ".temperature"; //$NON-NLS-1$
    
    /** Localized string. */
    private final String VALUE_ERROR_1 = Service.RESOURCES.getString("value.error.1"); //$NON-NLS-1$
    
    /**
     * Forces a device lookup on the first run and again after any OneWire or service failure.
     */
    private boolean m_initialize = true;
    /** Device state. */
    private byte[] m_state = null;
    /** Temperature record. */
    private double[] m_tValues = new double[m_population];
    /** Storage index to m_tValues record. */
    private int m_tValuesIndex = 0;

    @Override
    public void run() {
      try {
        initDevice();
        m_dataExchange.post(DATA_NAME, getRmsTemperature());
      } catch (OneWireException | ServiceException warning) {
        LOGGER.warning(Service.toMessage(warning));
        LOGGER.log(Level.FINEST, warning.toString(), warning);
        // The container is looked up again on the next run. A RuntimeException leaves the current
        // container in place.
        m_initialize = true;
      } catch (RuntimeException unexpected) {
        LOGGER.severe(Service.toMessage(unexpected));
        LOGGER.log(Level.FINEST, unexpected.toString(), unexpected);
      }
    }
    
    /**
     * Initialize the Container.
     * 
     * @throws OneWireException
     * @throws ServiceException
     */
    private void initDevice() throws OneWireException, ServiceException {
      if (m_initialize) {
        m_container  = (TemperatureContainer) findContainerEFT(m_address, FAMILY);
        // The first readDevice supplies the state buffer that the conversion calls below require.
        m_state = readDeviceEFT(m_container);
        LOGGER.config(m_container.toString());
        m_initialize = false;
      }
    }
    
    /**
     * Read a single temperature sample.
     * 
     * @return temperature in degree Celsius
     * @throws OneWireException
     */
    private double getDeviceTemperature() throws OneWireException {
      // The order matters. The conversion is started using the current state, and the state is
      // then re-read. Without the re-read, getTemperature would decode the stale buffer.
      doTemperatureConvertEFT(m_container, m_state);
      m_state = readDeviceEFT(m_container);
      return getTemperatureEFT(m_container, m_state);
    }

    /**
     * Gather temperature samples until m_tValues has sufficient consistency.
     * 
     * @return calibrated latest temperature sample
     * @throws OneWireException
     * @throws ValueException in case of a bad m_tValues histogram
     */
    private double getRmsTemperature() throws OneWireException, ValueException {
      long time0 = System.nanoTime();
      do {
        // Gives up after 100 s of sampling and reports the spread at that moment.
        if ((System.nanoTime()-time0) > SENSOR_TIMEOUT) {
          Object[] args = new Object[] { "stdDev(m_tValues)", new Double(stdDev(m_tValues)) }; //$NON-NLS-1$ 
          throw new ValueException(MessageFormat.format(VALUE_ERROR_1, args));
        }
        // The ring buffer starts as zeros and persists across runs. Pre-increment puts the first
        // sample in slot 1. On the first run, zeros usually keep the spread above 1.0 until every
        // slot holds a real reading, which takes at least m_population reads. Later runs may
        // accept after a single read.
        m_tValues[++m_tValuesIndex%m_tValues.length] = getDeviceTemperature();
      } while ( stdDev(m_tValues) > 1.0 );
      
      // Returns the calibrated latest sample, not the mean of the buffer.
      return curveFit(m_tValues[m_tValuesIndex%m_tValues.length], m_tCoeffs);
    }
  };
}

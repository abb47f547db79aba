package wxservice.sensor.task;

import com.dalsemi.onewire.OneWireException;
import com.dalsemi.onewire.adapter.DSPortAdapter;
import com.dalsemi.onewire.application.file.OWFile;
import com.dalsemi.onewire.application.file.OWFileInputStream;
import com.dalsemi.onewire.container.ADContainer;
import com.dalsemi.onewire.container.OneWireContainer;
import com.dalsemi.onewire.container.OneWireContainer1D;
import com.dalsemi.onewire.container.OneWireContainer30;
import com.dalsemi.onewire.container.OneWireSensor;
import com.dalsemi.onewire.container.TemperatureContainer;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Logger;

import wxservice.IDataExchange;
import wxservice.Service;
import wxservice.ServiceException;

/**
 * SensorTask translate a sensor measurement into a data value.
 */
public abstract class SensorTask {
  /** Offset to the device sampling interval. */
  public static final String CFG_SAMPLING_INTERVAL_KEY = ".sampling.interval"; //$NON-NLS-1$
  /** Offset to the device address. */
  public static final String CFG_DEVICE_ADDRESS_KEY = ".device.address"; //$NON-NLS-1$
  /** Offset to the device offset. */
  public static final String CFG_DEVICE_OFFSET_KEY = ".device.offset"; //$NON-NLS-1$
  /** Offset to the device scale. */
  public static final String CFG_DEVICE_SCALE_KEY = ".device.scale"; //$NON-NLS-1$
  /** Counter channel selection. */
  public static final String CFG_DEVICE_CHANNEL_KEY = ".device.channel"; //$NON-NLS-1$
  
  /** Maximum time spent attempting to perform a OneWire operation. */
  protected static final long ONE_WIRE_TIMEOUT = 10000000000L;  // 10s
  /** Maximum time spent attempting to obtain an acceptable level of data variation. */
  protected static final long SENSOR_TIMEOUT = 100000000000L; // 100s
    
  /** Per device averaging population size. */
  protected int m_population = 10;
  /** Short name for this Sensor's device name. */
  protected String m_name = null;
  /** Configured network address for this Sensor's device. */
  protected String m_address = null;

  /** The logging instance. */
  protected static final Logger LOGGER = Logger.getLogger(SensorTask.class.getName());
  /** Configuration properties. */
  protected Properties m_config = null;
  /** The network adapter. */
  protected DSPortAdapter m_adapter = null;
  /** The sampled data repository. */
  protected IDataExchange m_dataExchange = null;
  /** Signal to cancel. */
  protected boolean m_cancel = false;

  
  /**
   * Initialize the SensorTask.
   * 
   * @param name device name
   * @param adapter network adapter
   * @param config configuration properties
   * @param dataExchange data repository
   */
  public SensorTask(String name, DSPortAdapter adapter, Properties config, IDataExchange dataExchange) {
    m_name = name;
    m_adapter = adapter;
    m_config = config;
    m_dataExchange = dataExchange;
    
    // Sizes the per-device sample buffers that subclasses allocate. A non-numeric value throws
    // NumberFormatException and stops construction.
    m_population = Integer.parseInt(config.getProperty("sensor.task.sample.population", Integer.toString(m_population))); //$NON-NLS-1$
  }
  
  // The *EFT methods provide EFT capabilities for a specific set of OneWire methods.
  // Several assumptions are made within these methods:
  // 1) Any OneWire method not provided here is not accessed from a Task method.
  // 2) beginExclusive always obtains ownership of the network.
  
  /**
   * Lookup a container.
   * 
   * @param address optional container address
   * @param family optional family code
   * @return a OneWireContainer
   * @throws OneWireException
   * @throws ServiceException
   */
  protected OneWireContainer findContainerEFT(String address, byte[] family) throws OneWireException, ServiceException {
    OneWireContainer container = null;
    
    // Every EFT method uses the same loop. It retries without delay until the operation succeeds
    // or more than ONE_WIRE_TIMEOUT nanoseconds (10 s) have passed, then rethrows the last
    // failure. Subtracting nanoTime values stays correct even if the counter wraps.
    long time0 = System.nanoTime();
    while (true) {
      try {
        beginExclusive();
        container = findContainer(address, family);
        break;
      } catch (OneWireException | ServiceException failed) {
        if ((System.nanoTime() - time0) > ONE_WIRE_TIMEOUT) {
          throw failed;
        }
        // Failures inside the timeout are logged only at FINER, so a device that recovers within
        // 10 s leaves no warning.
        LOGGER.finer(Service.toMessage(failed));
      } finally {
        // The finally block releases the network on every pass, including the successful break.
        // The next attempt must therefore acquire it again with beginExclusive.
        endExclusive();
      }
    }
    // Only reached through the break after a successful lookup, so null is never returned.
    return container;
  }

  /**
   * Lookup a container.
   * 
   * @param address optional container address
   * @param family optional family code
   * @return a OneWireContainer
   * @throws OneWireException
   * @throws ServiceException
   */
  protected OneWireContainer findContainerEFT(byte[] address, byte[] family) throws OneWireException, ServiceException {
    OneWireContainer container = null;
    
    long time0 = System.nanoTime();
    while (true) {
      try {
        beginExclusive();
        container = findContainer(address, family);
        break;
      } catch (OneWireException | ServiceException failed) {
        if ((System.nanoTime() - time0) > ONE_WIRE_TIMEOUT) {
          throw failed;
        }
        LOGGER.finer(Service.toMessage(failed));
      } finally {
        endExclusive();
      }
    }
    return container;
  }

  /**
   * Lookup a container.
   * 
   * @param address optional container address
   * @param name optional filename
   * @param family optional family code
   * @return possible matching OneWireContainer
   * @throws OneWireException
   * @throws ServiceException
   */
  protected OneWireContainer findContainerEFT(String address, String name, byte[] family) throws OneWireException, ServiceException {
    OneWireContainer container = null;
    
    long time0 = System.nanoTime();
    while (true) {
      try {
        beginExclusive();
        container = findContainer(address, name, family);
        break;
      } catch (OneWireException | ServiceException failed) {
        if ((System.nanoTime() - time0) > ONE_WIRE_TIMEOUT) {
          throw failed;
        }
        LOGGER.finer(Service.toMessage(failed));
      } finally {
        endExclusive();
      }
    }
    return container;
  }

  /**
   * Return a OneWire file's data.
   * 
   * @param device the OneWireContainer
   * @param fileName name within device
   * @param data byte array of length N
   * @throws IOException
   * @throws OneWireException
   */
  protected void readFileEFT(OneWireContainer device, String fileName, byte[] data) throws IOException, OneWireException {
    // Only IOException is retried here. A OneWireException from beginExclusive propagates at once,
    // and the finally block still calls endExclusive.
    long time0 = System.nanoTime();
    while (true) {
      try {
        beginExclusive();
        try (OWFileInputStream is = new OWFileInputStream(device, fileName)) {
          // Fills at most data.length bytes. The caller sizes the buffer to the expected file
          // length.
          is.read(data);
        }
        break;
      } catch (IOException failed) {
        if ((System.nanoTime() - time0) > ONE_WIRE_TIMEOUT) {
          throw failed;
        }
        LOGGER.finer(Service.toMessage(failed));
      } finally {
        endExclusive();
      }
    }
  }
  
  /**
   * Write data to the given device.
   * 
   * @param device OneWireSensor
   * @param data to write
   * @throws OneWireException
   */
  protected void writeDeviceEFT(OneWireSensor device, byte[] data) throws OneWireException {
    long time0 = System.nanoTime();
    while (true) {
      try {
        beginExclusive();
        device.writeDevice(data);
        break;
      } catch (OneWireException failed) {
        if ((System.nanoTime() - time0) > ONE_WIRE_TIMEOUT) {
          throw failed;
        }
        LOGGER.finer(Service.toMessage(failed));
      } finally {
        endExclusive();
      }
    }
  }
  
  /**
   * Read data from the given device.
   * 
   * @param device OneWireSensor
   * @return data
   * @throws OneWireException
   */
  protected byte[] readDeviceEFT(OneWireSensor device) throws OneWireException {
    byte[] data = null;
    
    long time0 = System.nanoTime();
    while (true) {
      try {
        beginExclusive();
        data = device.readDevice();
        break;
      } catch (OneWireException failed) {
        if ((System.nanoTime() - time0) > ONE_WIRE_TIMEOUT) {
          throw failed;
        }
        LOGGER.finer(Service.toMessage(failed));
      } finally {
        endExclusive();
      }
    }
    return data;
  }

  /**
   * Read a device's counter.
   * 
   * @param device a OneWireContainer1D
   * @param page counter page
   * @return counter
   * @throws OneWireException
   */
  protected long readCounterEFT(OneWireContainer1D device, int page) throws OneWireException {
    // The -1 is never returned, because the loop exits only after a successful read or by
    // rethrowing.
    long counter = -1L;
    
    long time0 = System.nanoTime();
    while (true) {
      try {
        beginExclusive();
        counter = device.readCounter(page);
        break;
      } catch (OneWireException failed) {
        if ((System.nanoTime() - time0) > ONE_WIRE_TIMEOUT) {
          throw failed;
        }
        LOGGER.finer(Service.toMessage(failed));
      } finally {
        endExclusive();
      }
    }
    return counter;
  }
  
  /**
   * Execute A/D conversion on the selected channels.
   * 
   * @param device
   * @param channels
   * @param state
   * @throws OneWireException
   */
  protected void doADConvertEFT(ADContainer device, boolean[] channels, byte[] state) throws OneWireException {
    long time0 = System.nanoTime();
    while (true) {
      try {
        beginExclusive();
        device.doADConvert(channels, state);
        break;
      } catch (OneWireException failed) {
        if ((System.nanoTime() - time0) > ONE_WIRE_TIMEOUT) {
          throw failed;
        }
        LOGGER.finer(Service.toMessage(failed));
      } finally {
        endExclusive();
      }
    }
  }

  /**
   * Execute A/D conversion on the selected channel.
   * 
   * @param device
   * @param channel
   * @param state
   * @throws OneWireException
   */
  protected void doADConvertEFT(ADContainer device, int channel, byte[] state) throws OneWireException {
    long time0 = System.nanoTime();
    while (true) {
      try {
        beginExclusive();
        device.doADConvert(channel, state);
        break;
      } catch (OneWireException failed) {
        if ((System.nanoTime() - time0) > ONE_WIRE_TIMEOUT) {
          throw failed;
        }
        LOGGER.finer(Service.toMessage(failed));
      } finally {
        endExclusive();
      }
    }
  }

  /**
   * Return the voltage reported for the corresponding channels.
   * 
   * @param device
   * @param state
   * @return voltage levels
   * @throws OneWireException
   */
  protected double[] getADVoltageEFT(ADContainer device, byte[] state) throws OneWireException {
    double[] voltage = null;

    long time0 = System.nanoTime();
    while (true) {
      try {
        beginExclusive();
        voltage = device.getADVoltage(state);
        break;
      } catch (OneWireException failed) {
        if ((System.nanoTime() - time0) > ONE_WIRE_TIMEOUT) {
          throw failed;
        }
        LOGGER.finer(Service.toMessage(failed));
      } finally {
        endExclusive();
      }
    }
    return voltage;
  }
  
  /**
   * Return the voltage reported for the corresponding channel.
   * 
   * @param device
   * @param channel
   * @param state
   * @return voltage level
   * @throws OneWireException
   */
  protected double getADVoltageEFT(ADContainer device, int channel, byte[] state) throws OneWireException {
    // NaN is never returned. The loop exits only through the break after a successful read, or by
    // throwing.
    double voltage = Double.NaN;

    long time0 = System.nanoTime();
    while (true) {
      try {
        beginExclusive();
        voltage = device.getADVoltage(channel, state);
        break;
      } catch (OneWireException failed) {
        if ((System.nanoTime() - time0) > ONE_WIRE_TIMEOUT) {
          throw failed;
        }
        LOGGER.finer(Service.toMessage(failed));
      } finally {
        endExclusive();
      }
    }
    return voltage;
  }

  /**
   * Perform a temperature sensor task.
   * 
   * @param device
   * @param state
   * @throws OneWireException
   */
  protected void doTemperatureConvertEFT(TemperatureContainer device, byte[] state) throws OneWireException {
    long time0 = System.nanoTime();
    while (true) {
      try {
        beginExclusive();
        device.doTemperatureConvert(state);
        break;
      } catch (OneWireException failed) {
        if ((System.nanoTime() - time0) > ONE_WIRE_TIMEOUT) {
          throw failed;
        }
        LOGGER.finer(Service.toMessage(failed));
      } finally {
        endExclusive();
      }
    }
  }
  
  /**
   * Return a temperature.
   * 
   * @param device
   * @param state
   * @return temperature level
   * @throws OneWireException
   */
  protected double getTemperatureEFT(TemperatureContainer device, byte[] state) throws OneWireException {
    double temperature = Double.NaN;

    long time0 = System.nanoTime();
    while (true) {
      try {
        beginExclusive();
        temperature = device.getTemperature(state);
        break;
      } catch (OneWireException failed) {
        if ((System.nanoTime() - time0) > ONE_WIRE_TIMEOUT) {
          throw failed;
        }
        LOGGER.finer(Service.toMessage(failed));
      } finally {
        endExclusive();
      }
    }
    return temperature;
  }
  
  /**
   * Write a byte to the device's memory.
   * 
   * @param device
   * @param address
   * @param data
   * @throws OneWireException
   * @see OneWireContainer30#writeByte(int, byte)
   */
  protected void writeByteEFT(OneWireContainer30 device, int address, byte data) throws OneWireException {
    long time0 = System.nanoTime();
    while (true) {
      try {
        beginExclusive();
        device.writeByte(address, data);
        break;
      } catch (OneWireException failed) {
        if ((System.nanoTime() - time0) > ONE_WIRE_TIMEOUT) {
          throw failed;
        }
        LOGGER.finer(Service.toMessage(failed));
      } finally {
        endExclusive();
      }
    }
  }
  
  /**
   * Read a range of bytes from the device's memory.
   * 
   * @param device
   * @param address
   * @param length
   * @return data
   * @throws OneWireException
   * @see OneWireContainer30#readBytes(int, byte[], int, int)
   */
  protected byte[] readBytesEFT(OneWireContainer30 device, int address, int length) throws OneWireException {
    // The buffer is allocated once, outside the loop, so a retry overwrites it from offset 0.
    byte[] data = new byte[length];
    
    long time0 = System.nanoTime();
    while (true) {
      try {
        beginExclusive();
        device.readBytes(address, data, 0, length);
        break;
      } catch (OneWireException failed) {
        if ((System.nanoTime() - time0) > ONE_WIRE_TIMEOUT) {
          throw failed;
        }
        LOGGER.finer(Service.toMessage(failed));
      } finally {
        endExclusive();
      }
    }
    return data;
  }

  /**
   * Perform polynomial curve fit, with the coefficients starting with the 0-th.
   * 
   * @param x
   *          value to compute polynomial
   * @param coeffs
   *          coefficients
   * @return x value evaluated along a curve
   */
  protected double curveFit(double x, double[] coeffs) {
    // Coefficient ii multiplies x^ii, so the constant term comes first. For example, {1.5, 2.0} at
    // x = 3 gives 1.5 + 6.0 = 7.5. {0.0, 1.0} returns x unchanged, and an empty array gives 0.0.
    double value = 0.0;
    for (int ii = 0; ii < coeffs.length; ii++) {
      value += coeffs[ii] * Math.pow(x, ii);
    }
    return value;
  }
  
  /**
   * Return the standard deviation of the given samples.
   * 
   * @param samples an array of samples
   * @return standard deviation of the given samples
   */
  protected double stdDev(double[] samples) {
    // This is the sample standard deviation, dividing by n-1. For {1, 2, 3}: mean 2, squared
    // deviations sum to 2, 2/2 = 1, sqrt = 1. A single sample gives 0/0, which is NaN.
    double mean = 0.0;
    for (double sample : samples) {
      mean += sample;
    }
    mean /= samples.length;
    
    double std = 0.0;
    for (double sample : samples) {
      std += Math.pow(sample-mean,2.0);
    }
    return Math.sqrt(std/(samples.length-1));
  }
  
  /**
   * Begin a OneWire request.
   * 
   * @throws OneWireException
   * @see beginExclusive
   */
  protected void beginExclusive() throws OneWireException {
    // Passing true blocks until this thread owns the adapter. That is why callers can treat a
    // return as ownership.
    m_adapter.beginExclusive(true);
  }

  /**
   * Complete a OneWire request.
   * 
   * @see endExclusive
   */
  protected void endExclusive() {
    m_adapter.endExclusive();
  }
  
  /**
   * @return the device name
   */
  @Override
  public String toString() {
    return m_name;
  }
  
  /**
   * Convert a network address or family code to printable format.
   * 
   * @param array network address or family code
   * @return a corresponding string
   */
  protected String toHexString(byte[] array) {
    StringBuilder sb = new StringBuilder();
    for (byte element : array) {
      // With %02X a Byte is printed as unsigned two-digit hex, so (byte)0xA5 prints as "A5" and
      // not a negative value.
      sb.append(String.format("%02X", element)).append(','); //$NON-NLS-1$
    }
    // Removes the trailing comma. The array must be non-null and non-empty, otherwise this line or
    // the loop throws.
    sb.deleteCharAt(sb.length()-1);
    return sb.toString();
  }
  
  /**
   * Back door to access device address
   * 
   * @param address required network address
   * @param family optional family code
   * @return a OneWireContainer
   * @throws OneWireException
   * @throws ServiceException
   */
  private OneWireContainer findContainer(byte[] address, byte[] family) throws OneWireException, ServiceException {
    OneWireContainer container = null;
    
    // Restricts the following enumeration to the given family codes.
    m_adapter.targetFamily(family);
    for (Enumeration containers = m_adapter.getAllDeviceContainers(); containers.hasMoreElements();) {
      // Speed is set on each enumerated device before its address is compared, not only on the one
      // returned.
      OneWireContainer cont = initSpeed((OneWireContainer) containers.nextElement());
      // Compares the raw address bytes in full. The first device with an identical address wins.
      if (Arrays.equals(address, cont.getAddress())) {
        container = cont;
        break;
      }
    }
    if (container == null) {
      // The family array is formatted here, so it must be non-null and non-empty for the not-found
      // exception itself to be built.
      Object[] args = new Object[] { Arrays.toString(address), toHexString(family) };
      throw new ServiceException(MessageFormat.format(Service.RESOURCES.getString("device.not.found"), args)); //$NON-NLS-1$
    }
    return container;
  }
  
  /**
   * Back door to access device address
   * 
   * @param address optional network address
   * @param family optional family code
   * @return a OneWireContainer
   * @throws OneWireException
   * @throws ServiceException
   */
  private OneWireContainer findContainer(String address, byte[] family) throws OneWireException, ServiceException {
    OneWireContainer container = null;
    
    m_adapter.targetFamily(family);
    for (Enumeration containers = m_adapter.getAllDeviceContainers(); containers.hasMoreElements();) {
      OneWireContainer cont = initSpeed((OneWireContainer) containers.nextElement());
      // The literal "discover" takes the first device found in the family. Otherwise the match is
      // an exact, case-sensitive comparison with getAddressAsString.
      if ("discover".equals(address) || cont.getAddressAsString().equals(address)) { //$NON-NLS-1$
        container = cont;
        break;
      }
    }
    if (container == null) {
      Object[] args = new Object[] { address, toHexString(family) };
      throw new ServiceException(MessageFormat.format(Service.RESOURCES.getString("device.not.found"), args)); //$NON-NLS-1$
    }
    return container;
  }
  
  /**
   * Lookup a container.
   * 
   * @param address optional container address
   * @param name optional filename
   * @param family optional family code
   * @return possible matching OneWireContainer
   * @throws OneWireException
   * @throws ServiceException
   */
  private OneWireContainer findContainer(String address, String name, byte[] family) throws OneWireException, ServiceException {
    OneWireContainer container = null;
    
    m_adapter.targetFamily(family);
    for (Enumeration containers = m_adapter.getAllDeviceContainers(); containers.hasMoreElements();) {
      OneWireContainer cont = initSpeed((OneWireContainer) containers.nextElement());
      // An address match, or "discover", is checked before the file test. A matching device is
      // therefore returned even if it lacks the named file.
      if ("discover".equals(address) || cont.getAddressAsString().equals(address)) { //$NON-NLS-1$
        container = cont;
        break;
      } else {
        // Otherwise each remaining device is probed for the named file, which costs a file-system
        // lookup on the bus per candidate.
        OWFile file = new OWFile(cont, name);
        if (file.exists()) {
          container = cont;
          break;
        }
      }
    }
    if (container == null) {
      Object[] args = new Object[] { address, name, toHexString(family) };
      throw new ServiceException(MessageFormat.format(Service.RESOURCES.getString("device.file.not.found"), args)); //$NON-NLS-1$
    }
    return container;
  }
  
  /**
   * Set the OneWire clock speed.
   * 
   * @param cont OneWireContainer
   * @return the same OneWireContainer
   * @throws OneWireException
   */
  private OneWireContainer initSpeed(OneWireContainer cont) throws OneWireException {
    // Requests speed 1 only when the adapter reports canFlex, otherwise 0. Passing true allows a
    // fall back to a slower speed.
    cont.setSpeed(m_adapter.canFlex()? 1:0, true);
    // Applies the container's speed to the adapter before the device is accessed.
    cont.doSpeed();
    return cont;
  }
}

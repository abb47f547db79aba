package wxservice.sensor.data;

import java.util.Properties;

/**
 * Implements data management for sensors.
 */
public abstract class SensorData implements ISensorData
{
    /** Averaging interval configuration property key. */
    public static final String CFG_AVERAGING_INTERVAL_KEY = ".averaging.interval";
    /** Scale configuration property key. */
    public static final String CFG_SCALE_KEY = ".scale";
    /** Offset configuration property key. */
    public static final String CFG_OFFSET_KEY = ".offset";
    
    /** Sensor name. */
    protected String m_name = null;
    /** Physical sensor name. */
    protected String m_sensorName = null;
    /** Sample buffer. */
    protected double[] m_values = null;
    /** Sample index. */
    protected int m_index = 0;
    /** Maximum sample. */
    protected Number m_maximumValue = null;
    /** Minimum sample. */
    protected Number m_minimumValue = null;
    /** Reset flag. */
    protected boolean m_reset = false;
    /** Flag for time out. */
    protected boolean m_useTimeout = false;
    /** Scale value. */
    protected Number m_constant = null;
    /** Sample timeout. */
    protected long m_sampleTimeout = 60L*60L*1000L;
    /** Next time out time in millis. */
    protected long m_timeout = 0L;
    /** Flag for data received. */
    protected boolean m_dataReceived = false;
    /** Reset time. */
    protected long m_resetTime = 0L;
    
    
    /**
     * Class constructor.
     * @param name sensor name.
     * @param sensorName physical sensor name.
     * @param config configuration data.
     * @param useTimeout use sample timeout if true.
     */
    protected SensorData( String name, String sensorName, Properties config, boolean useTimeout )
    {
        // Subclasses must allocate m_values before any data arrives, because the statistics
        // methods all read it.
        m_name = name;
        m_sensorName = sensorName;
        m_useTimeout = useTimeout;
    }
    
    /**
     * Returns sensor name.
     * @return sensor name.
     */
    @Override
    public String getName()
    {
        return m_name;
    }
    
    /**
     * Returns physical sensor name.
     * @return sensor name.
     */
    @Override
    public String getSensorName()
    {
        return m_sensorName;
    }
    
    @Override
    public Number getConstant()
    {
        return m_constant;
    }
    
    /**
     * Tests if data is available. Returns true if either sensor data received
     * since the last call to this method or this object is using a sampling
     * timeout and the timeout has not expired.
     * @return true if data is available.
     */
    @Override
    public synchronized boolean dataAvailable()
    {
        // Reading clears the received flag. Two calls in a row both return true only while the
        // timeout is still running.
        boolean timeRemaining = (m_useTimeout && System.currentTimeMillis() < m_timeout);
        boolean dataReceived = m_dataReceived;
        m_dataReceived = false;
        return dataReceived || timeRemaining;
    }
    
    /**
     * Resets the sensor data maximum and minimum values.
     * @param reset resets the values if true.
     */
    @Override
    public synchronized void reset( boolean reset )
    {
        // Records the reset time even when reset is false. The extremes restart only when it is
        // true.
        m_resetTime = System.currentTimeMillis();
        maximumValue( reset );
        minimumValue( reset );
    }
    
    /**
     * Tests if the sensor data values have been reset since the last call.
     * Returns true if reset.
     * @return reset state.
     */
    @Override
    public synchronized boolean isReset()
    {
        boolean reset = m_reset;
        m_reset = false;
        return reset;
    }
    
    @Override
    public long getResetTime()
    {
        return m_resetTime;
    }
    
    /**
     * {@inheritDoc}
     * 
     * Processes the input data. Sets the received flag. Sets the timeout. Dumps
     * the sample if the input is null.
     * 
     * @param data data value.
     */
    @Override
    public synchronized void putData( Number data )
    {
        if( data != null )
        {
            processValue( data.doubleValue() );
            // Each sample pushes the deadline out by m_sampleTimeout. When timeouts are off the
            // deadline is 0.
            m_timeout = (m_useTimeout? System.currentTimeMillis()+m_sampleTimeout : 0);
            m_dataReceived = true;
        }
        else
        {
            // A null sample dumps the stored samples and restarts the fill count.
            java.util.Arrays.fill( m_values, 0.0 );
            m_index = 0;
            m_timeout = 0;
            m_dataReceived = false;
        }
    }
    
    /**
     * {@inheritDoc}
     * 
     * Returns current sigma.
     * 
     * @return current sigma.
     */
    @Override
    public synchronized Number sigmaValue()
    {
        double ss = 0.0;
        // Sums every slot. Before the buffer has filled, the unwritten slots are still 0.0.
        for( double value : m_values ) ss += value;
        return ss;
    }
    
    /**
     * {@inheritDoc}
     * 
     * Returns current peak.
     * 
     * @return current peak.
     */
    @Override
    public synchronized Number peakValue()
    {
        double pp = 0.0;
        // Starts from 0.0, so a buffer holding only negative samples reports 0.
        for( double value : m_values ) pp = Math.max( pp, value );
        return pp;
    }
    
    /**
     * {@inheritDoc}
     * 
     * Returns current average of sampled sensor data.
     * 
     * @return average of sensor data samples.
     */
    @Override
    public synchronized Number averageValue()
    {
        // Divides by the number of samples held, which is at most the buffer length. With m_index
        // 0 the divisor is zero and the result is not finite.
        return sigmaValue().doubleValue()/Math.min( m_index, m_values.length );
    }
    
    /**
     * {@inheritDoc}
     * 
     * Returns most current sampled sensor data.
     * 
     * @return most current sensor data sample.
     */
    @Override
    public synchronized Number currentValue()
    {
        // Needs m_index of at least 1. At 0 the index is -1 and the array access throws.
        return m_values[ (m_index-1)%m_values.length ];
    }
    
    @Override
    public synchronized Number maximumValue( boolean reset )
    {
        Number value = m_maximumValue;
        m_reset |= reset;
        // Returns the old extreme and, on reset, restarts it at the current average, which is NaN
        // while no samples are held, until the next sample. m_reset stays set until isReset reads
        // it.
        m_maximumValue = (reset? averageValue() : m_maximumValue);
        return value;
    }
    
    @Override
    public synchronized Number minimumValue( boolean reset )
    {
        Number value = m_minimumValue;
        m_reset |= reset;
        m_minimumValue = (reset? averageValue() : m_minimumValue);
        return value;
    }
    
    protected void processValue( double value )
    {
        // Ring buffer: with 11 slots, the 12th sample overwrites slot 0.
        m_values[ (m_index++)%m_values.length ] = value;
        double average = averageValue().doubleValue();
        // The extremes track the running average, not the raw samples. An extreme restarted with
        // no samples held is NaN and restarts at this average.
        m_maximumValue = (m_maximumValue==null || Double.isNaN( m_maximumValue.doubleValue() )? average : Math.max( m_maximumValue.doubleValue(), average ));
        m_minimumValue = (m_minimumValue==null || Double.isNaN( m_minimumValue.doubleValue() )? average : Math.min( m_minimumValue.doubleValue(), average ));
    }
}

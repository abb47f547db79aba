/*
 * Reads a counter device at a fixed interval and posts a speed value under the name plus ".speed".
 * The constructor reads the configuration and schedules the read task, starting at once. Each run
 * finds the device on the first run and again after a device or service failure. It then reads the
 * counter under exclusive adapter access and timestamps the read. The count and time differences
 * from the previous run become revolutions per second, which are passed with the configured
 * coefficients to curveFit. The timing state is held in the read task.
 */
package wxservice.sensor.task;

import com.dalsemi.onewire.OneWireException;
import com.dalsemi.onewire.adapter.DSPortAdapter;
import com.dalsemi.onewire.container.OneWireContainer1D;

import java.text.MessageFormat;
import java.util.Properties;
import java.util.logging.Level;

import wxservice.IDataExchange;
import wxservice.IServiceControl;
import wxservice.Service;
import wxservice.ServiceException;
import wxservice.TimingAccessException;
import wxservice.TimingException;

/**
 * Implements a one wire task to read the anemometer (wind speed)
 * connected to a 1-D counter (DS2423).
 */
public class Anemometer extends SensorTask
{
    /**
     * Family code passed to findContainerEFT, so only a 1D container matches the configured
     * address.
     */
    private static final byte[] FAMILY = { 0x1D };
    
    private OneWireContainer1D m_container = null;  // Container.
    private double m_cal = 0;  // Nanos per second divided by magnet count.
    private double[] m_coeffs = null;  // Curve fit coefficients.
    private long m_samplingInterval = 0;  // Reading interval in millis.
    private int m_counterPage = 0;  // Counter page to be read.
    
    /**
     * Class constructor.
     * @param name sensor name.
     * @param adapter one wire adapter.
     * @param config configuration data.
     * @param dataExchange data exchange.
     * @param serviceControl service control.
     */
    public Anemometer( String name, DSPortAdapter adapter, Properties config,
        IDataExchange dataExchange, IServiceControl serviceControl )
    {
        super( name, adapter, config, dataExchange );
        
        m_address = m_config.getProperty( m_name
            + ".device.address", "null" ).trim();
            
        String temp = m_config.getProperty( m_name
            + ".num.magnets", "2" ).trim();
        // Integer division: 2 magnets give 500000000, and 3 give 333333333 with the remainder
        // dropped. A value of zero throws ArithmeticException here.
        m_cal = 1000000000L/Long.parseLong( temp );
        
        temp = m_config.getProperty( m_name
            + ".sampling.interval", "3000" ).trim();
        m_samplingInterval = Long.parseLong( temp );
        
        temp = m_config.getProperty( m_name
            + ".device.channel", "14" ).trim();
        m_counterPage = Integer.parseInt( temp );
        
        // Coefficients are separated by semicolons and are not trimmed, so a space next to a
        // number makes parseDouble fail.
        temp = config.getProperty( m_name
            + ".calibration.speed", "0.0;1.096" );
        String[] coeffs = temp.split( "[;]" );
        m_coeffs = new double[ coeffs.length ];
        for( int ii = 0; ii < coeffs.length; ii++)
        {
            m_coeffs[ ii ] = Double.parseDouble( coeffs[ ii ] );
        }
    
        // The interval should fall between MIN_INTERVAL and MAX_INTERVAL (2 to 20 seconds), or
        // every reading is rejected by calculateRPS.
        serviceControl.scheduleTask( new ReadTask(), 0, m_samplingInterval );
    }
    
    
    private class ReadTask implements Runnable
    {
        private final String DATA_NAME = m_name+".speed";
        
        private final String VALUE_ERROR_1 = Service.RESOURCES.getString(
            "value.error.1" );
        private final String TIMING_ACCESS_ERROR = Service.RESOURCES.getString(
            "timing.access.error" );
        private final String TIMING_TOLERANCE_ERROR = Service.RESOURCES.getString(
            "timing.tolerance.error" );
            
        private final long MAX_ACCESS = 60000000;  // Maximum access nanos.
        private final long MIN_INTERVAL = 2000000000;  // Minimum interval nanos.
        private final long MAX_INTERVAL = 20000000000L;  // Maximum interval nanos.
        
        /**
         * Set again by run after a device or service failure, so the next run looks the container
         * up afresh.
         */
        private boolean m_initialize = true;  // Container initialization flag.
        private long m_prevTime = 0;  // Previous time (nanos).
        private long m_prevCount = 0;  // Previous count.
        
        /**
         * Runs the read tasks.
         */
        @Override
        public void run()
        {
            try
            {
                initDevice();
                m_dataExchange.post( DATA_NAME, getSpeedEFT() );
            }
            catch( TimingException skipped )
            {
                // Readings with bad timing are only logged at fine level; no value is posted for
                // that run.
                LOGGER.fine( Service.toMessage( skipped ) );
                LOGGER.log( Level.FINEST, skipped.toString(), skipped );
            }
            catch( ServiceException | OneWireException warning )
            {
                LOGGER.warning( Service.toMessage( warning ) );
                LOGGER.log( Level.FINEST, warning.toString(), warning );
                // A failed device access forces the container to be found again on the next run.
                m_initialize = true;
            }
            catch( RuntimeException unexpected )
            {
                LOGGER.severe( Service.toMessage( unexpected ) );
                LOGGER.log( Level.FINEST, unexpected.toString(), unexpected );
            }
        }
        
        private void initDevice() throws OneWireException, ServiceException
        {
            if( m_initialize )
            {
                m_container = (OneWireContainer1D)findContainerEFT( m_address, FAMILY );
                LOGGER.config( m_container.toString() );
                m_initialize = false;
            }
        }
        
        private double getSpeedEFT() throws OneWireException, TimingException
        {
            long time0 = System.nanoTime();
            while( true )
            {
                try
                {
                    // Each failed attempt in the retry loop starts a new counter read and timing.
                    return getSpeedE();
                }
                catch( OneWireException | TimingAccessException failed )
                {
                    // Retries for up to ten seconds.
                    if( (System.nanoTime()-time0) > ONE_WIRE_TIMEOUT ) throw failed;
                    LOGGER.finer( Service.toMessage( failed ) );
                }
            }
        }
        
        private double getSpeedE() throws OneWireException, TimingException
        {
            long time0, count, time1;
            
            try
            {
                // Exclusive access covers only the read, so time0 and time1 bracket just the
                // counter access.
                beginExclusive();
                time0 = System.nanoTime();
                count = m_container.readCounter( m_counterPage );
                time1 = System.nanoTime();
            }
            finally
            {
                endExclusive();
            }
            
            // A read slower than 60 ms makes time1 too uncertain to use. The resulting exception
            // is retried by getSpeedEFT.
            if( (time1-time0) > MAX_ACCESS )
            {
                Object[] args = new Object[]{ "time1 - time0", new Long( time1-time0 ) };
                throw new TimingAccessException( MessageFormat.format( TIMING_ACCESS_ERROR, args ) );
            }
            // time1, taken after the read, is the timestamp paired with the count.
            return curveFit( calculateRPS( count, time1 ), m_coeffs );
        }
        
        private double calculateRPS( long count, long time ) throws TimingException
        {
            long diffTime = time-m_prevTime;
            long diffCount = count-m_prevCount;
            
            // The previous values are replaced before the range check, so a rejected reading still
            // becomes the baseline for the next one.
            m_prevTime = time;
            m_prevCount = count;
            
            if( (diffTime >= MIN_INTERVAL) && (diffTime <= MAX_INTERVAL) )
            {
                // Example: with 2 magnets, m_cal is 500000000. A count rise of 12 over 3000000000
                // ns gives 500000000*12/3000000000 = 2 revolutions per second.
                return m_cal*diffCount/diffTime;
            }
            else
            {
                Object[] args = new Object[]{ "diffTime", new Long( diffTime ) };
                throw new TimingException( MessageFormat.format( TIMING_TOLERANCE_ERROR, args ) );
            }
        }
    }
}

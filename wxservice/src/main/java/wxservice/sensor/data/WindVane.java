package wxservice.sensor.data;

import java.util.Properties;

/**
 * Implements averaging for wind vanes.
 */
public class WindVane extends SensorData
{
    private static final double TAU = Math.PI*2.0;
    /**
     * The vane reports 16 positions of 22.5 degrees each. Counts index SIN and COS directly, so a
     * count outside 0 to 15 throws.
     */
    private static final double CPA = Math.PI/8.0;  // Radians per count.
    private static final double[] SIN =
    {
        Math.sin( CPA*0 ),
        Math.sin( CPA*1 ),
        Math.sin( CPA*2 ),
        Math.sin( CPA*3 ),
        Math.sin( CPA*4 ),
        Math.sin( CPA*5 ),
        Math.sin( CPA*6 ),
        Math.sin( CPA*7 ),
        Math.sin( CPA*8 ),
        Math.sin( CPA*9 ),
        Math.sin( CPA*10 ),
        Math.sin( CPA*11 ),
        Math.sin( CPA*12 ),
        Math.sin( CPA*13 ),
        Math.sin( CPA*14 ),
        Math.sin( CPA*15 ),
    };
    private static final double[] COS =
    {
        Math.cos( CPA*0 ),
        Math.cos( CPA*1 ),
        Math.cos( CPA*2 ),
        Math.cos( CPA*3 ),
        Math.cos( CPA*4 ),
        Math.cos( CPA*5 ),
        Math.cos( CPA*6 ),
        Math.cos( CPA*7 ),
        Math.cos( CPA*8 ),
        Math.cos( CPA*9 ),
        Math.cos( CPA*10 ),
        Math.cos( CPA*11 ),
        Math.cos( CPA*12 ),
        Math.cos( CPA*13 ),
        Math.cos( CPA*14 ),
        Math.cos( CPA*15 ),
    };
    private int m_data[] = null;
    private int m_deviceOffset = 0;
    
    /**
     * Class constructor.
     * @param name sensor name.
     * @param sensorName physical sensor name.
     * @param config configuration data.
     * @param useTimeout use sample timeout if true.
     */
    public WindVane( String name, String sensorName, Properties config, boolean useTimeout )
    {
        super( name, sensorName, config, useTimeout );
        
        String temp = config.getProperty( sensorName + ".sampling.interval", "1000" ).trim();
        int interval = Integer.parseInt( temp );
        
        temp = config.getProperty( sensorName
            + ".device.offset", "0" ).trim();
        // The configured offset, in degrees, is added to the degree result, so a setting of 45
        // adds 45 degrees.
        m_deviceOffset = Integer.parseInt( temp );
        
        temp = config.getProperty( name + CFG_AVERAGING_INTERVAL_KEY, "120000" ).trim();
        int avgInterval = Integer.parseInt( temp );
        
        m_data = new int[ 1+avgInterval/interval ];
        m_sampleTimeout = 2*interval;
    }
    
    /**
     * {@inheritDoc}
     * @param data data value.
     */
    @Override
    public synchronized void putData( Number data )
    {
        if( data != null )
        {
            // Stores raw counts in m_data and bypasses processValue, so the base buffer and the
            // base extremes are never used.
            m_data[ (m_index++)%m_data.length ] = data.intValue();
            m_timeout = (m_useTimeout? System.currentTimeMillis()+m_sampleTimeout : 0);
            m_dataReceived = true;
        }
        else
        {
            m_index = 0;
            m_timeout = 0;
            m_dataReceived = false;
        }
    }
    
    @Override
    public synchronized Number averageValue()
    {
        // Averages unit vectors so wraparound works: counts 15 and 1 (337.5 and 22.5 degrees) give
        // 0, not 180.
        int length = Math.min( m_index, m_data.length );
        
        double sin = 0;
        double cos = 0;
        
        for( int ii = 0; ii < length; ii++ )
        {
            sin += SIN[ m_data[ ii ] ];
            cos += COS[ m_data[ ii ] ];
        }
        
        // atan2 returns -pi to pi. Adding TAU and taking the modulo maps it to 0 up to 360 degrees
        // before the offset is added, and the result with the offset is kept within 0 up to 360.
        // With no samples the result is NaN.
        return (Math.toDegrees( (TAU+Math.atan2( sin/length, cos/length ))%TAU )+m_deviceOffset+360)%360;
    }
    
    @Override
    public synchronized Number currentValue()
    {
        // A count of 4 gives 90 degrees plus the offset, kept within 0 up to 360.
        return (Math.toDegrees( CPA*m_data[ (m_index-1)%m_data.length ] )+m_deviceOffset+360)%360;
    }
    
    @Override
    public synchronized Number maximumValue( boolean reset )
    {
        // Direction keeps no extremes. A reset request clears m_reset instead of setting it.
        m_reset &= (!reset);
        return null;
    }
    
    @Override
    public synchronized Number minimumValue( boolean reset )
    {
        m_reset &= (!reset);
        return null;
    }
}

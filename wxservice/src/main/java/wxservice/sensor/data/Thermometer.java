package wxservice.sensor.data;

import java.util.Properties;

/**
 * Implements averaging and scaling for thermometers.
 */
public class Thermometer extends SensorData
{
    /**
     * Scale and offset pairs for value*scale+offset. Kelvin keeps scale 1 and adds 273.15.
     */
    public static final String SCALE_FAHRENHEIT = "1.8";
    public static final String SCALE_CELSIUS = "1";
    public static final String SCALE_KELVIN = "1";    
    public static final String OFFSET_FAHRENHEIT = "32";
    public static final String OFFSET_CELSIUS = "0";
    public static final String OFFSET_KELVIN = "273.15";
    
    private double m_scale = 0;
    private double m_offset = 0;
    
    /**
     * Class constructor.
     * @param name sensor name.
     * @param sensorName physical sensor name.
     * @param config configuration data.
     * @param useTimeout use sample timeout if true.
     */
    public Thermometer( String name, String sensorName, Properties config, boolean useTimeout )
    {
        super( name, sensorName, config, useTimeout );
        
        String temp = config.getProperty( sensorName + ".sampling.interval", "60000" ).trim();
        int interval = Integer.parseInt( temp );
        
        temp = config.getProperty( name + CFG_AVERAGING_INTERVAL_KEY, "600000" ).trim();
        int avgInterval = Integer.parseInt( temp );
        
        temp = config.getProperty( name + CFG_SCALE_KEY, "1.0" ).trim();
        m_scale = Double.parseDouble( temp );
        
        temp = config.getProperty( name + CFG_OFFSET_KEY, "0.0" ).trim();
        m_offset = Double.parseDouble( temp );
        
        // getConstant exposes the scale factor.
        m_constant = m_scale;
        // With defaults the buffer holds 600000/60000+1 = 11 samples.
        m_values = new double[ avgInterval/interval + 1 ];
        m_sampleTimeout = 2*interval;
    }
    
    /**
     *  Scales the temperature before processing.
     *  @param value temperature.
     */
    @Override
    protected void processValue( double value )
    {
        // Conversion runs before averaging, so the average, maximum and minimum are all in
        // converted units. For example, 20 with scale 1.8 and offset 32 is stored as 68.
        super.processValue( value*m_scale+m_offset );
    }
}

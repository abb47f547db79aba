package wxservice.sensor.data;

import java.util.Properties;

/**
 * Implements averaging for solar intensity sensors.
 */
public class SolarIntensity extends SensorData
{
    /**
     * Class constructor.
     * @param name sensor name.
     * @param sensorName physical sensor name.
     * @param config configuration data.
     * @param useTimeout use sample timeout if true.
     */
    public SolarIntensity( String name, String sensorName, Properties config, boolean useTimeout )
    {
        super( name, sensorName, config, useTimeout );
        String temp = config.getProperty( sensorName + ".sampling.interval", "60000" ).trim();
        int interval = Integer.parseInt( temp );
        temp = config.getProperty( name + CFG_AVERAGING_INTERVAL_KEY, "600000" ).trim();
        int avgInterval = Integer.parseInt( temp );
        // One slot per sampling interval across the averaging window, plus one: 600000/60000+1 =
        // 11 with defaults. A zero interval throws.
        m_values = new double[ avgInterval/interval+1 ];
        // Data stays available for two sampling intervals after the last sample, 120000 ms by
        // default.
        m_sampleTimeout = 2*interval;
    }
}

/*
 * Accumulates air pressure samples, each multiplied by the configured ".scale" value before
 * SensorData processes it.
 */
package wxservice.sensor.data;

//-------------------------------------------------------------------------------------------------
public class Barometer extends SensorData
{
   /**
    * Scale values given as strings, the same text form the constructor parses from the ".scale"
    * property.
    */
   public static final String SCALE_MILLIBAR = "1.0";
   public static final String SCALE_INCH_HG  = "0.02953";   // 1/33.86 inHg/mb
   private       double m_scale = 1.0;

   //----------------------------------------------------------------------------------------------
   public Barometer(String name, String sensorName, java.util.Properties config,
                    boolean useTimeout)
   {
      super(name, sensorName, config, useTimeout);

      // get configuration values in milliseconds
      String temp = config.getProperty(sensorName + ".sampling.interval", "60000").trim();
      int interval = Integer.parseInt(temp);
      temp = config.getProperty(name + ".averaging.interval", "600000").trim();
      int avgInterval = Integer.parseInt(temp);
      temp = config.getProperty(name + ".scale", "1.0").trim();
      m_scale = Double.parseDouble(temp);
      m_constant = m_scale;

      // The defaults of 60000 ms sampling and 600000 ms averaging give 600000/60000 + 1 = 11
      // slots. The sample timeout is twice the sampling interval, 120000 ms by default.
      m_values = new double[(avgInterval / interval) + 1];
      m_sampleTimeout = 2 * interval;
   }

   //----------------------------------------------------------------------------------------------
   protected void processValue(double value)
   {
      super.processValue(value * m_scale);
   }
}

//-------------------------------------------------------------------------------------------------

/*
 * Accumulates a precipitation rate as each raw value times a combined scale, holding one value
 * only.
 */
package wxservice.sensor.data;

//-------------------------------------------------------------------------------------------------
public class PrecipitationRate extends SensorData
{
   private double m_scale = .01d;
   
   //----------------------------------------------------------------------------------------------
   public PrecipitationRate(String name, String sensorName, java.util.Properties config,
                            boolean useTimeout)
   {
      super(name, sensorName, config, useTimeout);
      String temp = config.getProperty(name + ".scale", "0.01").trim();
      m_scale = Double.parseDouble(temp);
      temp = config.getProperty(name + ".device.scale", "1.0").trim();
      // The combined scale is .scale times .device.scale; with the defaults, 0.01 times 1.0 turns
      // a raw 25 into 0.25.
      m_scale *= Double.parseDouble(temp);
      // A single slot, so only the most recent scaled value is kept.
      m_values = new double[1];
      m_constant = m_scale;
   }

   //----------------------------------------------------------------------------------------------
   protected void processValue(double value)
   {
      super.processValue(m_scale * value);
   }
}
//-------------------------------------------------------------------------------------------------

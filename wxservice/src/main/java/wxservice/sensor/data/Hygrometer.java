/*
 * Accumulates humidity samples without scaling; only the buffer size and the sample timeout are
 * configured here.
 */
package wxservice.sensor.data;

//-------------------------------------------------------------------------------------------------
public class Hygrometer extends SensorData
{
   //----------------------------------------------------------------------------------------------
   public Hygrometer(String name, String sensorName, java.util.Properties config, boolean useTimeout)
   {
      super(name, sensorName, config, useTimeout);

      // get configuration values in milliseconds
      String temp = config.getProperty(sensorName + ".sampling.interval", "60000").trim();
      int interval = Integer.parseInt(temp);
      temp = config.getProperty(name + ".averaging.interval", "600000").trim();
      int avgInterval = Integer.parseInt(temp);

      // The defaults give 600000/60000 + 1 = 11 slots and a sample timeout of 120000 ms.
      m_values = new double[(avgInterval / interval) + 1];
      m_sampleTimeout = 2 * interval;
   }
}

//-------------------------------------------------------------------------------------------------

/*
 * Accumulates wind speed samples, scaling each raw value and also storing it in a separate
 * circular buffer from which peakValue takes the gust. Samples pass through a swappable peak
 * processor. The first processor only counts samples and, on the third, replaces itself with one
 * that writes each later sample into the buffer before the value reaches SensorData.
 */
package wxservice.sensor.data;

//-------------------------------------------------------------------------------------------------
public class Anemometer extends SensorData
{
   private static final double C1        = 0.836;
   private        double m_scale         = 0;
   private        double [] m_peakValues = null;
   /**
    * Counts samples seen by either processor; taken modulo the buffer length, it gives the next
    * slot.
    */
   private        int m_peakIndex        = 0;
   private        IPeakProcessor m_peak  = new nullProcessor();

   //----------------------------------------------------------------------------------------------
   public Anemometer(String name, String sensorName, java.util.Properties config,
                     boolean useTimeout)
   {
      super(name, sensorName, config, useTimeout);

      // get configuration values in milliseconds
      String temp = config.getProperty(sensorName + ".sampling.interval", "3000").trim();
      int interval = Integer.parseInt(temp);
      temp = config.getProperty(name + ".averaging.interval", "120000").trim();
      int avgInterval = Integer.parseInt(temp);
      // The gust window defaults to the averaging interval because temp still holds that value
      // here.
      temp = config.getProperty(name + ".gust.interval", temp).trim();
      int peakInterval = Integer.parseInt(temp);
      temp = config.getProperty(name + ".scale", "1.0").trim();
      m_scale = Double.parseDouble(temp);
      m_constant = new Double(C1 * m_scale);

      // Each length is the window divided by the sampling interval, plus one, using integer
      // division: 120000/3000 gives 41 slots.
      m_values = new double[(avgInterval / interval) + 1];
      m_peakValues = new double[(peakInterval / interval) + 1];
      m_sampleTimeout = 2 * interval;
   }

   //----------------------------------------------------------------------------------------------
   public synchronized Number peakValue()
   {
      // Starts at 0, so the result is never negative; slots not yet written still hold 0.
      double peak = 0;

      for (double value : m_peakValues)
      {
         peak = java.lang.Math.max(peak, value);
      }

      return(peak);
   }

   //----------------------------------------------------------------------------------------------
   //
   // Anemometer reset method does not reset peak wind speed
   //
   public synchronized Number maximumValue(boolean reset)
   {
      Number value = m_maximumValue;
      // The maximum as it stood before the call is returned; on reset, the new maximum starts from
      // the current average.
      m_reset |= reset;
      m_maximumValue = (reset) ?
         averageValue() : m_maximumValue;
      return value;
   }

   //----------------------------------------------------------------------------------------------
   protected void processValue(double value)
   {
      super.processValue(m_peak.processValue(value * m_scale));
   }

   //----------------------------------------------------------------------------------------------
   private interface IPeakProcessor
   {
      public double processValue(final double value);
   }

   //----------------------------------------------------------------------------------------------
   private class nullProcessor implements IPeakProcessor
   {
      public double processValue(final double value)
      {
         // Post-increment means indices 0, 1 and 2 fail the test, so the first three samples skip
         // the buffer. The processor is swapped on the third, and the fourth sample lands in slot
         // 3.
         if (m_peakIndex++ > 1)
         {
            m_peak = new peakProcessor();
         }
         return value;
      }
   }

   //----------------------------------------------------------------------------------------------
   private class peakProcessor implements IPeakProcessor
   {
      public double processValue(final double value)
      {
         m_peakValues[m_peakIndex++ % m_peakValues.length] = value;
         return value;
      }
   }
}

//-------------------------------------------------------------------------------------------------

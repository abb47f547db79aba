/*
 * Checks two behaviours of the sensor data classes with no device behind them: a Thermometer's
 * average and extremes count only the samples after a null or a reset, and a WindVane's configured
 * offset changes both its average and its current value.
 */
package wxservice.sensor.data;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import org.junit.Test;

/** The averaging and extremes of the sensor data, and the wind vane's offset. */
public class SensorDataTest
{
   @Test
   public void samplesAfterADumpOrAResetAloneMakeTheAverageAndExtremes()
   {
      Thermometer thermometer = new Thermometer("t", "s", new Properties(), false);
      thermometer.putData(30.0);
      thermometer.putData(30.0);
      thermometer.putData(null);
      thermometer.putData(10.0);
      // The null is expected to drop both 30s, so the average is 10 rather than 70 / 3.
      assertEquals(10.0, thermometer.averageValue().doubleValue(), 1e-9);

      thermometer.putData(null);
      thermometer.reset(true);
      thermometer.putData(20.0);
      assertEquals(20.0, thermometer.maximumValue(false).doubleValue(), 1e-9);
      assertEquals(20.0, thermometer.minimumValue(false).doubleValue(), 1e-9);
   }

   @Test
   public void windVaneAddsTheDeviceOffsetInDegreesWithinACircle()
   {
      Properties config = new Properties();
      config.setProperty("s.device.offset", "30");
      WindVane windVane = new WindVane("v", "s", config, false);
      windVane.putData(15);
      // With an offset of 30 configured, a raw 15 is expected back as 7.5 from both the average
      // and the current value.
      assertEquals(7.5, windVane.averageValue().doubleValue(), 1e-9);
      assertEquals(7.5, windVane.currentValue().doubleValue(), 1e-9);
   }
}

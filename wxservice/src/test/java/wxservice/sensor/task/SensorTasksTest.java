/*
 * Checks, one sensor task at a time, that the values posted equal the test's own formula applied
 * to readings written to the Bench's file. Each test runs the bench, changes a reading and runs it
 * again. The second run shows that the task reads the device afresh each time rather than keeping
 * its first value.
 */
package wxservice.sensor.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Each sensor task posts what its own arithmetic makes of the readings in the devices file. */
public class SensorTasksTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Bench bench;

  @Before
  public void setUp() throws Exception {
    bench = new Bench(folder.newFile("devices.properties"));
  }

  @After
  public void tearDown() {
    bench.close();
  }

  @Test
  public void thermometer() throws Exception {
    bench.device("0000000000000128", "temperature", 21.5);
    bench.config.setProperty("t.device.address", "0000000000000128");
    bench.config.setProperty("t.calibration.temperature", "-0.5;1.02");
    new Thermometer("t", bench.adapter(), bench.config, bench, bench);
    // The calibration reads as offset;factor: -0.5 + 1.02 × 21.5 = 21.43, then 17.86 for 18.0.
    assertEquals(-0.5 + 1.02 * 21.5, bench.run().get("t.temperature").doubleValue(), 1e-9);
    bench.set("0000000000000128.temperature", 18.0);
    assertEquals(-0.5 + 1.02 * 18.0, bench.run().get("t.temperature").doubleValue(), 1e-9);
  }

  @Test
  public void hygrometer() throws Exception {
    bench.device("0000000000000226", "temperature", 25.0, "voltage.0", 5.0, "voltage.1", 2.5, "voltage.2", 0.12);
    bench.config.setProperty("h.device.address", "0000000000000226");
    new Hygrometer("h", bench.adapter(), bench.config, bench, bench);
    // voltage.1 over the supply voltage.0 gives the ratio; voltage.2 is expected back unchanged as
    // solar.
    assertHygrometer(bench.run(), 2.5 / 5.0);
    bench.set("0000000000000226.voltage.1", 2.0);
    assertHygrometer(bench.run(), 2.0 / 5.0);
  }

  private void assertHygrometer(Map<String, Number> posts, double ratio) {
    // Temperature-compensated humidity at 25 °C: for ratio 0.5, (0.5 - 0.16) / 0.0062 ≈ 54.84,
    // times 0.99806 ≈ 54.73. The 25.0 is fixed here, so changing the device's temperature means
    // changing this helper too.
    double humidity = (ratio - 0.8 / 5.0) / (0.031 / 5.0) * (0.902 + 4.61e-3 * 25.0 - 30.7e-6 * 25.0 * 25.0);
    double tk = 25.0 + 273.15;
    // tk is the temperature in kelvin; bb feeds the dew point formula asserted below.
    double bb = 26.66082 - Math.log(humidity / 100.0 * Math.exp(26.66082 - 0.0091379024 * tk - 6106.396 / tk));
    assertEquals(25.0, posts.get("h.temperature").doubleValue(), 1e-9);
    assertEquals(humidity, posts.get("h.humidity").doubleValue(), 1e-9);
    assertEquals((bb - Math.sqrt(bb * bb - 223.1986)) / 0.0182758048 - 273.15, posts.get("h.dewpoint").doubleValue(), 1e-9);
    assertEquals(0.12, posts.get("h.solar").doubleValue(), 1e-9);
  }

  @Test
  public void barometer() throws Exception {
    // Coefficients C1..C6 = 18556, 2540, 700, 560, 1200, 25 packed into W1..W4; C5 >= 1024 takes bit 0 of W1.
    bench.device("0000000000000412", "powered", true, "file.PAIR", "0000000000000512",
        "ms5534a.dout", "0000000000000512", "ms5534a.words", "37113,11289,35879,44844",
        "ms5534a.d1", 20274, "ms5534a.d2", 29961);
    bench.device("0000000000000512", "powered", false);
    bench.config.setProperty("b.file.name", "PAIR");
    new Barometer("b", bench.adapter(), bench.config, bench, bench);
    assertMS5534A(bench.run(), 20274, 29961);
    bench.set("0000000000000412.ms5534a.d1", 20300);
    bench.set("0000000000000412.ms5534a.d2", 30100);
    assertMS5534A(bench.run(), 20300, 30100);
    // below 20 degrees the second-order correction applies, its pressure offset in millibars
    bench.set("0000000000000412.ms5534a.d2", 28000);
    assertMS5534A(bench.run(), 20300, 28000);
  }

  private void assertMS5534A(Map<String, Number> posts, int d1, int d2) {
    // For d2 = 29961, dt = 29961 - 29824 = 137.
    double dt = d2 - (8 * 1200 + 20224);
    double off = 2540 * 4 + (560 - 512) * dt / 4096.0;
    double sens = 18556 + 700 * dt / 1024.0 + 24576.0;
    // t1 is in tenths of a degree: 200 + 137 × 75 / 1024 ≈ 210.03, so 21.0 °C is posted.
    double t1 = 200.0 + dt * (25 + 50) / 1024.0;
    // For d1 = 20274, sens ≈ 43225.65 and off ≈ 10161.61, giving p1 ≈ 1012.99.
    double p1 = (sens * (d1 - 7168) / 16384.0 - off) / 32.0 + 250.0;
    // Applies only below t1 = 200, that is 20.0 °C: d2 = 28000 gives dt = -1824, t1 ≈ 66.41 and t2
    // ≈ 9.17, so about 5.72 °C is posted.
    double t2 = t1 < 200.0 ? 11 * (25 + 24) * (200.0 - t1) * (200.0 - t1) / 1048576.0 : 0.0;
    assertEquals(p1 - 3 * t2 * (p1 - 350) / 16384.0, posts.get("b.pressure").doubleValue(), 1e-9);
    assertEquals((t1 - t2) / 10.0, posts.get("b.temperature").doubleValue(), 1e-9);
  }

  @Test
  public void barometer2438() throws Exception {
    bench.device("0000000000000326", "temperature", 21.0, "voltage.0", 5.0, "voltage.1", 4.5);
    bench.config.setProperty("p.device.address", "0000000000000326");
    new Barometer2438("p", bench.adapter(), bench.config, bench, bench);
    Map<String, Number> posts = bench.run();
    assertEquals(21.0, posts.get("p.temperature").doubleValue(), 1e-9);
    // inches of mercury in millibars
    assertEquals(33.8639 * (26.6485 + 0.6757 * 4.5), posts.get("p.pressure").doubleValue(), 1e-9);
    bench.set("0000000000000326.voltage.1", 3.5);
    // 3.5 V gives 29.01345 inHg, about 982.5 mbar, against about 1005.4 for 4.5 V.
    assertEquals(33.8639 * (26.6485 + 0.6757 * 3.5), bench.run().get("p.pressure").doubleValue(), 1e-9);
  }

  @Test
  public void anemometer() throws Exception {
    bench.device("000000000000061D", "counter.14", 100);
    bench.config.setProperty("a.device.address", "000000000000061D");
    new Anemometer("a", bench.adapter(), bench.config, bench, bench);
    long before1 = System.nanoTime();
    // The first run posts nothing, as a speed needs two counts.
    assertTrue(bench.run().isEmpty());
    long after1 = System.nanoTime();
    bench.set("000000000000061D.counter.14", 140);
    // 40 counts over a little more than 2.1 s give about 1.096 × 20 / 2.1 ≈ 10.4.
    Thread.sleep(2100);
    long before2 = System.nanoTime();
    double speed = bench.run().get("a.speed").doubleValue();
    long after2 = System.nanoTime();
    // 1.096 * revolutions per second, 2 magnets a revolution, over the time between the two reads
    assertTrue(speed >= 1.096 * 500000000.0 * 40 / (after2 - before1));
    assertTrue(speed <= 1.096 * 500000000.0 * 40 / (before2 - after1));
  }

  @Test
  public void windVane() throws Exception {
    bench.device("0000000000000820", "voltage.0", 4.6, "voltage.1", 4.6, "voltage.2", 2.4, "voltage.3", 4.6);
    bench.config.setProperty("v.device.address", "0000000000000820");
    new WindVane("v", bench.adapter(), bench.config, bench, bench);
    // The direction is compared as an Integer, so the task must post that type.
    assertEquals(0, bench.run().get("v.direction"));
    bench.set("0000000000000820.voltage.0", 2.4);
    bench.set("0000000000000820.voltage.2", 4.6);
    assertEquals(4, bench.run().get("v.direction"));
  }

  @Test
  public void precipitation() throws Exception {
    bench.device("000000000000071D", "counter.14", 100);
    bench.config.setProperty("r.device.address", "000000000000071D");
    new Precipitation("r", bench.adapter(), bench.config, bench, bench);
    Map<String, Number> posts = bench.run();
    // The first run reports a rate of 0 and the raw count as the total; the next rate is 107 -
    // 100.
    assertEquals(0, posts.get("r.rate"));
    assertEquals(100L, posts.get("r.total"));
    bench.set("000000000000071D.counter.14", 107);
    posts = bench.run();
    assertEquals(7, posts.get("r.rate"));
    assertEquals(107L, posts.get("r.total"));
  }

  @Test
  public void wsi603a() throws Exception {
    bench.device("0000000000000930", "temperature", 19.0, "speed", 12, "direction", 5, "solar", 120);
    bench.config.setProperty("solar.intensity.task.sampling.interval", "1000");
    bench.config.setProperty("w.calibration.solar", "1.0;2.0");
    new WSI603A("w", bench.adapter(), bench.config, bench, bench);
    Map<String, Number> posts = bench.run();
    // The values are posted under the other tasks' names, not under the "w" prefix, and the speed
    // is posted as a Double.
    assertEquals(12.0, posts.get("anemometer.task.speed"));
    // Raw directions 5 and 16 are expected to be posted as 4 and 15.
    assertEquals(4, posts.get("windvane.task.direction"));
    // Calibration 1.0;2.0 gives 1 + 2 × 120 = 241, and later 401.
    assertEquals(1.0 + 2.0 * 120, posts.get("solar.intensity.task.solar"));
    assertEquals(19.0, posts.get("thermometer.task.temperature").doubleValue(), 1e-9);
    bench.set("0000000000000930.speed", 21);
    bench.set("0000000000000930.direction", 16);
    bench.set("0000000000000930.solar", 200);
    posts = bench.run();
    // the speed is the mean of the window of three samples filled so far
    assertEquals((12 + 21) / 2.0, posts.get("anemometer.task.speed"));
    assertEquals(15, posts.get("windvane.task.direction"));
    assertEquals(1.0 + 2.0 * 200, posts.get("solar.intensity.task.solar"));
  }
}

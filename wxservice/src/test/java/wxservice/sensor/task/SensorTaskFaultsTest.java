/*
 * Drives Barometer, Thermometer, Hygrometer, Barometer2438, WindVane and Precipitation through a
 * Bench with missing wiring, absent devices and readings out of range. Each test checks what gets
 * posted and which warnings are logged. The same bench is run again after the devices file
 * changes, so each test also checks recovery on the next run.
 */
package wxservice.sensor.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wxservice.Service;

/** What the sensor tasks do with devices that do not answer and readings they must refuse. */
public class SensorTaskFaultsTest {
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
  public void silentDevicesAreLoggedAndLookedUpAgain() throws Exception {
    // The barometer's file points to the second device, but no ms5534a.dout is set yet.
    bench.device("0000000000000412", "powered", true, "file.PAIR", "0000000000000512",
        "ms5534a.words", "37113,11289,35879,44844", "ms5534a.d1", 20274, "ms5534a.d2", 29961);
    bench.device("0000000000000512");
    bench.config.setProperty("b.file.name", "PAIR");
    bench.config.setProperty("t.device.address", "0000000000000128");
    new Barometer("b", bench.adapter(), bench.config, bench, bench);
    new Thermometer("t", bench.adapter(), bench.config, bench, bench);
    // no DOUT wired to the receiving DS2406, and no thermometer: each is logged, nothing posted
    assertTrue(bench.run().isEmpty());
    // The barometer was constructed first, so its task runs first and its warning comes before the
    // thermometer's.
    assertEquals(Service.RESOURCES.getString("device.conversion.timeout"), bench.warnings.get(0));
    assertTrue(bench.warnings.get(1), bench.warnings.get(1).contains("0000000000000128"));

    // The wiring and the missing device are added only in the file; the posts on this run show
    // that neither failure was kept from the first run.
    bench.set("0000000000000412.ms5534a.dout", "0000000000000512");
    bench.device("0000000000000128", "temperature", 20.0);
    Map<String, Number> posts = bench.run();
    assertTrue(posts.containsKey("b.pressure"));
    assertEquals(20.0, posts.get("t.temperature").doubleValue(), 1e-9);
  }

  @Test
  public void readingsOutOfRangeAreRefused() throws Exception {
    bench.device("0000000000000226", "temperature", 25.0, "voltage.0", 5.0, "voltage.1", 4.4, "voltage.2", 0.1);
    bench.device("0000000000000326", "temperature", 21.0, "voltage.0", 5.0, "voltage.1", 20.0);
    bench.device("0000000000000820", "voltage.0", 4.6, "voltage.1", 4.6, "voltage.2", 4.6, "voltage.3", 4.6);
    bench.device("000000000000071D", "counter.14", 100);
    bench.config.setProperty("h.device.address", "0000000000000226");
    bench.config.setProperty("p.device.address", "0000000000000326");
    bench.config.setProperty("v.device.address", "0000000000000820");
    bench.config.setProperty("r.device.address", "000000000000071D");
    new Hygrometer("h", bench.adapter(), bench.config, bench, bench);
    new Barometer2438("p", bench.adapter(), bench.config, bench, bench);
    new WindVane("v", bench.adapter(), bench.config, bench, bench);
    new Precipitation("r", bench.adapter(), bench.config, bench, bench);
    Map<String, Number> posts = bench.run();
    // humidity over 100 %, pressure over 1100 hPa, a wind vane pattern of no point: refused
    assertTrue(posts.containsKey("h.temperature"));
    // By the arithmetic in SensorTasksTest, 4.4 V of 5 V gives about 116 % humidity, and 20 V
    // gives about 1360 mbar.
    assertFalse(posts.containsKey("h.humidity"));
    assertTrue(posts.containsKey("p.temperature"));
    assertFalse(posts.containsKey("p.pressure"));
    assertFalse(posts.containsKey("v.direction"));
    assertEquals(100L, posts.get("r.total"));
    // One warning for each refused reading; the rain gauge's first count adds none.
    assertEquals(3, bench.warnings.size());

    // a rain count that goes back is refused, and the next rain is counted from the last good count
    bench.set("000000000000071D.counter.14", 90);
    assertFalse(bench.run().containsKey("r.total"));
    bench.set("000000000000071D.counter.14", 103);
    posts = bench.run();
    // 3 is 103 less the last accepted 100, not less the refused 90; the rate must be posted as an
    // Integer and the total as a Long for these equalities to hold.
    assertEquals(3, posts.get("r.rate"));
    assertEquals(103L, posts.get("r.total"));
  }
}

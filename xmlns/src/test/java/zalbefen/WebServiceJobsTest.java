/*
 * Starts the web service once over a written configuration and a one-device sensor file, then
 * tests it only through client objects from Factory. The tests cover reading the configuration and
 * storing it under the administrator key, listing and reading log files while refusing a path
 * outside the log folder, and receiving sensor events in time order. All tests share the static
 * URL and the files under the base folder, so a configuration stored by one test stays on disk for
 * the tests that run after it.
 */
package zalbefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import wxservice.DataEvent;
import wxservice.IService;
import wxservice.Service;
import wxservice.ServiceException;
import wxservice.WxWeb;

/**
 * The service's jobs, through its web service as the monitor's client reaches it.
 */
public class WebServiceJobsTest
{
   /**
    * Today's date as year-month-day plus ".txt", the name the log test expects for today's log
    * file.
    */
   private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd'.txt'").format(new Date());
   private static final File CONFIG_FILE = new File(Service.BASE_DIR, "wxservice.properties");
   /**
    * Null until startService fills it with the URL the tests connect to.
    */
   private static String s_url = null;

   @BeforeClass
   public static void startService() throws Exception
   {
      new File(Service.BASE_DIR).mkdirs();
      Properties config = new Properties();
      config.setProperty("wxservice.sensor.task.names", "thermometer.task");
      config.setProperty("wxservice.formatter.task.names", "csv.formatter");
      config.setProperty("thermometer.task.sampling.interval", "500");
      // With a 500 ms sampling interval, the two-second wait in the sensor test leaves time for
      // several readings.
      config.setProperty("sensor.task.sample.population", "2");
      try (FileOutputStream os = new FileOutputStream(CONFIG_FILE))
      {
         config.store(os, null);
      }
      File devices = new File(Service.BASE_DIR, "devices.properties");
      try (FileOutputStream os = new FileOutputStream(devices))
      {
         os.write(DEVICES.getBytes("UTF-8"));
      }
      // Points the service at the device file, whose single device reports a fixed 21.5 that the
      // sensor test checks.
      System.setProperty("onewire.devices", devices.getPath());

      // Port 0 makes the system pick a free port; the socket is closed so the service can bind
      // that port.
      try (ServerSocket socket = new ServerSocket(0))
      {
         s_url = "http://localhost:" + socket.getLocalPort() + "/wxservice";
      }
      // The service logs its URL here, which the log test then looks for in today's log.
      WxWeb.main(new String[] {s_url});
   }

   private static final String DEVICES = "devices=0000000000000128\n0000000000000128.temperature=21.5\n";

   @Test
   public void configurationComesBackWithTheDefaultAdministratorKey() throws Exception
   {
      Properties config = Factory.getInstance(s_url, 0L).getConfiguration();
      assertEquals("default", config.getProperty(Service.CFG_ADMINISTRATOR_KEY));
      assertEquals("thermometer.task", config.getProperty("wxservice.sensor.task.names"));
      assertEquals("wxservice.formatter.task.CSV", config.getProperty("csv.formatter.classname"));
   }

   @Test
   public void configurationIsStoredOnlyWithTheAdministratorKey() throws Exception
   {
      IService service = Factory.getInstance(s_url, 0L);
      Properties config = service.getConfiguration();
      config.setProperty("csv.formatter.interval", "300000");
      config.setProperty(Service.CFG_ADMINISTRATOR_KEY, "wrong");
      try
      {
         service.setConfiguration(config);
         fail("a wrong administrator key must be refused");
      }
      catch (RuntimeException | ServiceException refused)
      {
         // A refusal passes as either a RuntimeException or a ServiceException, as long as its
         // message carries the auth.failure text.
         assertTrue(refused.getMessage(), refused.getMessage().contains(Service.RESOURCES.getString("auth.failure")));
      }
      // The default 600000 lets this pass whether the key is absent or unchanged; it fails only if
      // 300000 was stored.
      assertEquals("600000", service.getConfiguration().getProperty("csv.formatter.interval", "600000"));

      config.setProperty(Service.CFG_ADMINISTRATOR_KEY, "default");
      service.setConfiguration(config);
      assertEquals("300000", service.getConfiguration().getProperty("csv.formatter.interval"));
      Properties stored = new Properties();
      try (FileInputStream is = new FileInputStream(CONFIG_FILE))
      {
         // Reloading the file shows the value reached the disk, not only the running service.
         stored.load(is);
      }
      assertEquals("300000", stored.getProperty("csv.formatter.interval"));
   }

   @Test
   public void logFilesAreListedAndReadButNotOutsideTheLogFolder() throws Exception
   {
      IService service = Factory.getInstance(s_url, 0L);
      String entry = null;
      for (String fileName : service.getFileNames())
      {
         // Entries read "name,lastModified"; if none is for today, entry stays null and the split
         // below fails the test.
         entry = fileName.startsWith(TODAY + ",") ? fileName : entry;
      }
      // The reported time may differ from the file's own time by up to 5000 ms.
      assertEquals(new File(Service.LOG_DIR, TODAY).lastModified(), Long.parseLong(entry.split(",")[1]), 5000L);

      List<String> lines = service.getFileData(TODAY);
      assertTrue(lines.toString(), lines.toString().contains("Publishing the web service at " + s_url));

      try
      {
         // A relative name that climbs out of the log folder to the configuration file.
         service.getFileData("../wxservice.properties");
         fail("a name with a path must be refused");
      }
      catch (ServiceException refused)
      {
         assertTrue(refused.getMessage(), refused.getMessage().contains("../wxservice.properties"));
      }
   }

   @Test
   public void sensorDataNewerThanATimeComeOldestFirst() throws Exception
   {
      // Let several readings gather, so that the first poll brings more than one.
      Thread.sleep(2000L);
      BlockingQueue<DataEvent> events = new LinkedBlockingQueue<>();
      Factory.getInstance(s_url, 0L).addListener(events::add);
      // poll returns null after 30 s without an event, which then fails the test at getName.
      DataEvent first = events.poll(30, TimeUnit.SECONDS);
      DataEvent second = events.poll(30, TimeUnit.SECONDS);
      assertEquals("thermometer.task.temperature", first.getName());
      assertEquals(21.5, first.getValue().doubleValue(), 1e-9);
      assertTrue(second.getTime() > first.getTime());

      BlockingQueue<DataEvent> later = new LinkedBlockingQueue<>();
      // Passing the second event's time means the first event delivered must be strictly newer
      // than it.
      Factory.getInstance(s_url, second.getTime()).addListener(later::add);
      assertTrue(later.poll(30, TimeUnit.SECONDS).getTime() > second.getTime());
   }
}

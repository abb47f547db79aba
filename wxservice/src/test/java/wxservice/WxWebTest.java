/*
 * Starts the service's WxWeb main class in a separate JVM with no program arguments and a
 * temporary home directory, then expects exit status STATUS_INIT_FAILED and the
 * cmd.illegal.argument message in that day's log file under the home. A second test publishes a
 * record dated one day ahead through a DailyStreamHandler and reads it back from the next day's
 * file in Service.LOG_DIR.
 */
package wxservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.junit.Test;

import wxservice.logging.DailyStreamHandler;

/**
 * The service's start without an address, and its daily log.
 */
public class WxWebTest
{
   /**
    * Same pattern as DailyStreamHandler's file names, so a test can work out which file a record
    * of a given time went to.
    */
   private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd'.txt'");

   @Test
   public void startWithoutAddressLogsWhyAndExits1() throws Exception
   {
      File home = Files.createTempDirectory("home").toFile();
      // The test expects the child's log under this home, at wxservice/log, so each run gets a
      // fresh log of its own.
      Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), "wxservice.WxWeb")
            .redirectErrorStream(true).start();
      // Draining the merged output before waitFor keeps the child from blocking on a full pipe;
      // readAllBytes returns once the child closes its output.
      process.getInputStream().readAllBytes();
      assertTrue(process.waitFor(60, TimeUnit.SECONDS));
      assertEquals(WxWeb.STATUS_INIT_FAILED, process.exitValue());

      File log = new File(home, "wxservice/log/" + DAY.format(new Date()));
      String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
      assertTrue(text, text.contains(Service.RESOURCES.getString("cmd.illegal.argument")));
   }

   @Test
   public void dailyLogStartsANewFileEachDay() throws Exception
   {
      DailyStreamHandler handler = new DailyStreamHandler();
      // The constructor opened today's file; a record stamped 24 hours later formats to a
      // different name, so publish switches to tomorrow's file.
      long tomorrow = System.currentTimeMillis() + 24L * 3600L * 1000L;
      LogRecord record = new LogRecord(Level.INFO, "next day record");
      record.setMillis(tomorrow);
      handler.publish(record);
      // Closing flushes and closes tomorrow's stream before the file is read.
      handler.close();

      File log = new File(Service.LOG_DIR, DAY.format(new Date(tomorrow)));
      String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
      assertTrue(text, text.contains("next day record"));
      // Removes the future-dated file.
      log.delete();
   }
}

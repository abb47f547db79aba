/*
 * Drives the APRS formatter against a TCP server on the loopback interface that greets, answers
 * each line and keeps every line it receives. One test checks the login line and the report built
 * from a known set of posted readings, including a negative temperature; another checks that an
 * unverified login answer and a missing address are logged as warnings. TaskHarness serves as data
 * exchange and scheduler, so each report comes from calling the kept task's run directly.
 */
package wxservice.formatter.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import wxservice.Service;

/**
 * The APRS formatter's reports to an APRS-IS server, and its errors.
 */
public class APRSTest
{
   /**
    * Key and value pairs laid over the defaults by TaskHarness.config; a fixed call, passcode and
    * position let the report be matched literally.
    */
   private static final String[] STATION = {"aprs.formatter.station.id", "N0CALL",
      "aprs.formatter.password", "-1", "aprs.formatter.latitude", "5000.00N",
      "aprs.formatter.longitude", "01000.00E"};

   @Test
   public void reportsFieldsComputedFromThePostedValues() throws Exception
   {
      String report = report();
      // Worked numbers: wind 10, 10, 10, 30 mph gives average 015 and gust g030; 19 and 21 C
      // average 20 C, which is 68 F, so t068; humidity 45 gives h45; 1013.2 hPa gives b10132; the
      // vane value 4 appears as 090; the totals 1200 and 1210 give P010. The six digits before z
      // are the report's day, hour and minute.
      assertTrue(report, report.matches(
            "N0CALL>APRS:@\\d{6}z5000\\.00N/01000\\.00E_090/015g030t068r003P010h45b101321\\.0"));
      // An average of -20.5 C is -4.9 F, sent three characters wide.
      report = report(-101.5);
      // Rounded, -4.9 becomes -5, written with a leading zero to fill the three characters.
      assertTrue(report, report.contains("t-05r003"));
   }

   /** @return the report sent for the posted readings and these further temperatures. */
   private static String report(double... temperatures) throws Exception
   {
      // The rain fields are checked against this run's posts alone, so a file of that name left by
      // an earlier run is removed first.
      new File(Service.BASE_DIR).mkdirs();
      new File(Service.BASE_DIR, "aprs.rainfall.total").delete();
      // Port 0 lets the system pick a free port; one client is expected.
      try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
      {
         // The serving thread adds lines while the test thread later reads them.
         List<String> received = new CopyOnWriteArrayList<>();
         Thread serving = serve(server, "# logresp N0CALL verified, server TEST", received);
         TaskHarness harness = new TaskHarness(APRS.class);
         // The constructor registers its listener with the harness and schedules its task, which
         // the harness keeps in task.
         new APRS("aprs.formatter", config(server), harness, harness);

         // 10, 10, 10 and 30 mph in m/s
         harness.postReadings(4.4704, 4.4704, 4.4704, 13.4112);
         for (double temperature : temperatures)
         {
            harness.post("thermometer.task.temperature", temperature);
         }
         harness.task.run();
         // The server thread ends when the formatter closes its connection and readLine returns
         // null; the wait is capped at 10 seconds.
         serving.join(10000);

         // Login then report; a connection failure adds its exception text, which then shows in
         // the message.
         assertEquals(received.toString(), 2, received.size());
         assertEquals("user N0CALL pass -1 vers wxservice 1.0", received.get(0));
         return received.get(1);
      }
   }

   @Test
   public void errorResponseAndMissingHostAreLogged() throws Exception
   {
      try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
      {
         List<String> received = new CopyOnWriteArrayList<>();
         // After this answer only the login arrives, so no report is sent.
         Thread serving = serve(server, "# logresp N0CALL unverified, server TEST", received);
         TaskHarness harness = new TaskHarness(APRS.class);
         new APRS("aprs.formatter", config(server), harness, harness);
         harness.post("thermometer.task.temperature", 20.0);
         harness.task.run();
         serving.join(10000);
         assertEquals(received.toString(), 1, received.size());
         assertTrue(harness.log.toString(),
               harness.log.toString().contains("WARNING # logresp N0CALL unverified, server TEST"));
      }

      // No address configured: no host is tried, and each run says so.
      TaskHarness harness = new TaskHarness(APRS.class);
      Properties config = TaskHarness.config(STATION);
      new APRS("aprs.formatter", config, harness, harness);
      harness.post("thermometer.task.temperature", 20.0);
      // The warning text comes from the same resource bundle the check reads.
      harness.task.run();
      assertTrue(harness.log.toString(), harness.log.toString().contains(
            "WARNING " + Service.RESOURCES.getString("host.not.available")));
   }

   private static Properties config(ServerSocket server)
   {
      Properties config = TaskHarness.config(STATION);
      // localhost reaches the loopback address the server listens on.
      config.setProperty("aprs.formatter.address", "localhost:" + server.getLocalPort());
      return config;
   }

   /** Greets one client, answers its login and each further line, and keeps what it sent. */
   private static Thread serve(ServerSocket server, String loginAnswer, List<String> received)
   {
      Thread thread = new Thread(() -> {
         try (Socket socket = server.accept())
         {
            BufferedReader in = new BufferedReader(
                  new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
            OutputStream out = socket.getOutputStream();
            // Greets before reading anything, as a server does on connect.
            out.write("# test server\r\n".getBytes(StandardCharsets.US_ASCII));
            String answer = loginAnswer;
            for (String line = in.readLine(); line != null; line = in.readLine())
            {
               received.add(line);
               out.write((answer + "\r\n").getBytes(StandardCharsets.US_ASCII));
               // Only the first line, the login, gets loginAnswer; each later line gets the plain
               // comment.
               answer = "# test server";
            }
         }
         catch (IOException failure)
         {
            // An accept or read failure shows up in received and so in the size check.
            received.add(failure.toString());
         }
      });
      thread.start();
      return thread;
   }
}

/*
 * Runs the Wunderground formatter against an HTTP server on loopback that keeps each request's raw
 * query. One test splits an upload into fields and compares them with values derived from the
 * posted readings, then checks that a run with nothing new uploads nothing. Another has the server
 * answer 401 and checks the warning names the status but leaves out the password.
 */
package wxservice.formatter.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import wxservice.Service;

/**
 * The Wunderground formatter's uploads over HTTP, and an error answer.
 */
public class WundergroundTest
{
   @Test
   public void uploadsFieldsComputedFromThePostedValues() throws Exception
   {
      new File(Service.BASE_DIR).mkdirs();
      // The daily rain field is checked against this run's posts alone, so a file of that name
      // left by an earlier run is removed first.
      new File(Service.BASE_DIR, "wunderground.rainfall.total").delete();
      List<String> queries = new CopyOnWriteArrayList<>();
      HttpServer server = serve(200, queries);
      try
      {
         TaskHarness harness = upload(server);
         // 10, 10, 10 and 30 mph in m/s
         harness.postReadings(4.4704, 4.4704, 4.4704, 13.4112);
         harness.task.run();
         // Nothing new arrived: nothing is uploaded.
         harness.task.run();

         assertEquals(1, queries.size());
         Map<String, String> fields = new TreeMap<>();
         // Each field splits at its first '='; values stay URL-encoded.
         for (String field : queries.get(0).split("&"))
         {
            fields.put(field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1));
         }
         // The time changes per run, so only its shape is checked: date, an encoded space as +,
         // and colons as %3a.
         assertTrue(fields.remove("dateutc").matches("\\d{4}-\\d\\d-\\d\\d\\+\\d\\d%3a\\d\\d%3a\\d\\d"));
         // TreeMap orders keys by String order, upper case first, so the text is fixed. Worked:
         // tempf 68.0 is 20 C; dewptf 50.0 is 10 C; speeds 10, 10, 10, 30 mph give average 15.0
         // and gust 30.0; 1013.2 hPa is 29.92 inHg; totals 1200 to 1210 give 0.10.
         assertEquals("{ID=KTEST1, PASSWORD=secret, action=updateraw, baromin=29.92, dailyrainin=0.10, "
               + "dewptf=50.0, humidity=45, rainin=0.03, softwaretype=1.0, tempf=68.0, winddir=90, "
               + "windgustmph=30.0, windspeedmph=15.0}", fields.toString());
         assertFalse(harness.log.toString(), harness.log.toString().contains("WARNING"));
      }
      finally
      {
         // Stopping in finally with no delay frees the port even when an assertion fails.
         server.stop(0);
      }
   }

   @Test
   public void errorAnswerIsLoggedWithoutThePassword() throws Exception
   {
      HttpServer server = serve(401, new CopyOnWriteArrayList<>());
      try
      {
         TaskHarness harness = upload(server);
         // One post gives the formatter something to upload.
         harness.post("thermometer.task.temperature", 20.0);
         harness.task.run();
         String log = harness.log.toString();
         assertTrue(log, log.contains("WARNING") && log.contains("401"));
         // The password travels in the query, yet must not reach the log.
         assertFalse(log, log.contains("secret"));
      }
      finally
      {
         server.stop(0);
      }
   }

   private static TaskHarness upload(HttpServer server)
   {
      TaskHarness harness = new TaskHarness(Wunderground.class);
      // The url points at the local server's /update path; station id and password come back as
      // the ID and PASSWORD fields.
      new Wunderground("wunderground.formatter", TaskHarness.config(
            "wunderground.formatter.url", "http://localhost:" + server.getAddress().getPort() + "/update",
            "wunderground.formatter.station.id", "KTEST1",
            "wunderground.formatter.password", "secret"), harness, harness);
      return harness;
   }

   /** Answers every request with the status, keeping each query. */
   private static HttpServer serve(int status, List<String> queries) throws Exception
   {
      // Port 0 picks a free port on the loopback address.
      HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
      server.createContext("/", exchange -> {
         queries.add(exchange.getRequestURI().getRawQuery());
         byte[] body = (status == 200 ? "success\n" : "unauthorized\n").getBytes("US-ASCII");
         exchange.sendResponseHeaders(status, body.length);
         try (OutputStream os = exchange.getResponseBody())
         {
            os.write(body);
         }
      });
      server.start();
      return server;
   }
}

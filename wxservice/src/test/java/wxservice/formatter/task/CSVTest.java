/*
 * Posts one set of readings to the CSV formatter, runs two intervals, and checks that the day's
 * file in LOG_DIR holds a header, one row of values and one row of placeholders for the interval
 * without data.
 */
package wxservice.formatter.task;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import wxservice.Service;

/**
 * The CSV formatter's rows in the day's file.
 */
public class CSVTest
{
   @Test
   public void writesARowOfTheReadingsEachIntervalAndTheHeaderOnce() throws Exception
   {
      new File(Service.LOG_DIR).mkdirs();
      File file = new File(Service.LOG_DIR, new SimpleDateFormat("yyyy-MM-dd'.csv'").format(new Date()));
      // A file left from earlier would already have a header and rows, so the three-line count
      // holds only for a fresh file.
      file.delete();
      new File(Service.BASE_DIR, "csv.rainfall.total").delete();
      TaskHarness harness = new TaskHarness(CSV.class);
      new CSV("csv.formatter", TaskHarness.config(), harness, harness);

      harness.postReadings(4.0, 4.0, 4.0, 8.0);
      harness.post("hygrometer.task.temperature", 18.0);
      harness.post("barometer.task.temperature", 22.5);
      harness.post("wsi603a.solar.solar", 512.0);
      harness.task.run();
      // No data arrived in the second interval.
      harness.task.run();

      List<String> lines = Files.readAllLines(file.toPath());
      assertEquals(3, lines.size());
      assertEquals("time,temperature,temperature1,temperature2,dew_point,humidity,wind_speed,wind_gust,"
            + "wind_direction,air_pressure,precip_accum,precip_rate,solar_intensity", lines.get(0));
      // Dropping up to the first comma skips the time column. Worked: 20.0 averages 19 and 21; 5.0
      // and 8.0 are the average and peak of 4, 4, 4, 8; 0.10 comes from totals 1200 to 1210; the
      // vane value 4 appears as 90.0.
      assertEquals("20.0,18.0,22.5,10.0,45.0,5.0,8.0,90.0,1013.20,0.10,0.03,512",
            lines.get(1).substring(lines.get(1).indexOf(',') + 1));
      // With nothing posted since the last run, each of the twelve value columns holds the
      // placeholder.
      assertEquals(" --- , --- , --- , --- , --- , --- , --- , --- , --- , --- , --- , --- ",
            lines.get(2).substring(lines.get(2).indexOf(',') + 1));
   }
}

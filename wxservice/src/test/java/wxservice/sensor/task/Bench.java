/*
 * Stands in for the service around a sensor task. Readings are written as a Properties devices
 * file that the OneWire adapter reads. Scheduled tasks are kept in a list and run only when run()
 * is called, and posted values and warnings are collected. A test builds the file with device and
 * set, gets the adapter with adapter(), constructs sensor tasks against this bench, and then calls
 * run. It must call close afterwards so the handler leaves the shared logger.
 */
package wxservice.sensor.task;

import com.dalsemi.onewire.OneWireAccessProvider;
import com.dalsemi.onewire.adapter.DSPortAdapter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import wxservice.IDataExchange;
import wxservice.IDataExchangeListener;
import wxservice.IServiceControl;

/** A sensor task's surroundings: a devices file, the scheduler and the data exchange, recorded. */
class Bench implements IServiceControl, IDataExchange {
  /**
   * Named after SensorTask's class, so warnings logged there reach the handler; the logger is
   * shared across the JVM, which is why close removes the handler again.
   */
  private static final Logger LOGGER = Logger.getLogger(SensorTask.class.getName());

  final Properties devices = new Properties();
  final Properties config = new Properties();
  final List<Runnable> tasks = new ArrayList<>();
  final Map<String, Number> posts = new HashMap<>();
  final List<String> warnings = new ArrayList<>();
  private final File m_file;
  private final Handler m_handler = new Handler() {
    @Override
    public void publish(LogRecord record) {
      if (record.getLevel().intValue() >= Level.WARNING.intValue()) {
        warnings.add(record.getMessage());
      }
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
  };

  Bench(File file) {
    m_file = file;
    // A sample window of three, which the WSI603A speed check in SensorTasksTest counts on.
    config.setProperty("sensor.task.sample.population", "3");
    devices.setProperty("devices", "");
    LOGGER.addHandler(m_handler);
  }

  /** @return the adapter of the devices file, as the service gets it */
  DSPortAdapter adapter() throws Exception {
    System.setProperty("onewire.devices", m_file.getPath());
    return OneWireAccessProvider.getDefaultAdapter();
  }

  /** Puts a device on the network with readings given as name, value pairs. */
  void device(String address, Object... readings) throws IOException {
    // Each device appends ';' and its address, so the list starts with an empty entry, for example
    // ';0000000000000412;0000000000000512'.
    devices.setProperty("devices", devices.getProperty("devices") + ";" + address);
    // Readings come in name, value pairs; an odd count makes the last name read past the end of
    // the array.
    for (int ii = 0; ii < readings.length; ii += 2) {
      devices.setProperty(address + "." + readings[ii], String.valueOf(readings[ii + 1]));
    }
    // The whole file is rewritten after every change, so the adapter sees the devices as they now
    // stand.
    write();
  }

  /** Changes a reading in the devices file. */
  void set(String key, Object value) throws IOException {
    devices.setProperty(key, String.valueOf(value));
    write();
  }

  /** Runs every scheduled task once, recording only this run's posts. */
  Map<String, Number> run() {
    // Both are cleared first, so a run's result holds only what that run posted or warned; a later
    // post under the same name replaces an earlier one.
    posts.clear();
    warnings.clear();
    for (Runnable task : tasks) {
      task.run();
    }
    return posts;
  }

  void close() {
    LOGGER.removeHandler(m_handler);
  }

  private void write() throws IOException {
    try (Writer writer = new FileWriter(m_file)) {
      devices.store(writer, null);
    }
  }

  @Override
  public void initializeService() {
  }

  @Override
  public void scheduleTask(Runnable task, long delay, long interval) {
    // Delay and interval are ignored: each task runs once per call to run, in the order the tasks
    // were scheduled.
    tasks.add(task);
  }

  @Override
  public void start() {
  }

  @Override
  public void cancel() {
  }

  @Override
  public void post(String name, Number value) {
    posts.put(name, value);
  }

  @Override
  public void addDataExchangeListener(IDataExchangeListener listener) {
  }

  @Override
  public void removeDataExchangeListener(IDataExchangeListener listener) {
  }
}

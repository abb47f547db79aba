/*
 * Stand-in of the 1-Wire API: only the members the weather service calls. Readings:
 * "counter.<page>", the count of a counter page, and the optional "rate.<page>", counts per
 * second by which the count grows while the device is read.
 */
package com.dalsemi.onewire.container;

import com.dalsemi.onewire.OneWireException;
import com.dalsemi.onewire.adapter.DSPortAdapter;

import java.util.HashMap;
import java.util.Map;

/** DS2423 counter. */
public class OneWireContainer1D extends OneWireContainer {
  /** Counts grown at the rate so far, by page. */
  private final Map<Integer, Double> m_grown = new HashMap<>();
  /** The time of the last read (System.nanoTime), by page. */
  private final Map<Integer, Long> m_read = new HashMap<>();

  public OneWireContainer1D(DSPortAdapter adapter, byte[] address) {
    super(adapter, address);
  }

  public synchronized long readCounter(int page) throws OneWireException {
    long count = (long) getNumber("counter." + page);
    double rate = getNumber("rate." + page, "0");
    long now = System.nanoTime();
    Long last = m_read.put(page, now);
    double grown = m_grown.getOrDefault(page, 0.0) + ((last == null) ? 0.0 : rate * (now - last) / 1e9);
    m_grown.put(page, grown);
    return count + (long) grown;
  }
}

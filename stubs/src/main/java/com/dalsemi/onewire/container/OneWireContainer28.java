/*
 * Stand-in of the 1-Wire API: only the members the weather service calls. Serves the
 * thermometers of families 10 (DS18S20), 22 (DS1822) and 28 (DS18B20); reading "temperature"
 * in degrees Celsius.
 */
package com.dalsemi.onewire.container;

import com.dalsemi.onewire.OneWireException;
import com.dalsemi.onewire.adapter.DSPortAdapter;

/** DS18B20 (and DS18S20, DS1822) thermometer. */
public class OneWireContainer28 extends OneWireContainer implements TemperatureContainer {
  /** The temperature of the last conversion. */
  private double m_temperature = 0.0;

  public OneWireContainer28(DSPortAdapter adapter, byte[] address) {
    super(adapter, address);
  }

  public synchronized byte[] readDevice() throws OneWireException {
    checkPresence();
    return toState(m_temperature);
  }

  public synchronized void doTemperatureConvert(byte[] state) throws OneWireException {
    m_temperature = getNumber("temperature");
    setState(state, 0, m_temperature);
  }

  public double getTemperature(byte[] state) throws OneWireException {
    return fromState(state, 0);
  }
}

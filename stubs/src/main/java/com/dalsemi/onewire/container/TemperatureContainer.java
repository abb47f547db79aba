/* Stand-in of the 1-Wire API: only the members the weather service calls. */
package com.dalsemi.onewire.container;

import com.dalsemi.onewire.OneWireException;

/** A device that measures temperature. */
public interface TemperatureContainer extends OneWireSensor {
  void doTemperatureConvert(byte[] state) throws OneWireException;

  double getTemperature(byte[] state) throws OneWireException;
}

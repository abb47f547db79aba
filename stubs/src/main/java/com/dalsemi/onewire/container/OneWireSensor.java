/* Stand-in of the 1-Wire API: only the members the weather service calls. */
package com.dalsemi.onewire.container;

import com.dalsemi.onewire.OneWireException;

/** A device whose state is read and written. */
public interface OneWireSensor {
  byte[] readDevice() throws OneWireException;

  void writeDevice(byte[] state) throws OneWireException;
}

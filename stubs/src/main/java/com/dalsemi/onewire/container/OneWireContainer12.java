/* Stand-in of the 1-Wire API: only the members the weather service calls. */
package com.dalsemi.onewire.container;

import com.dalsemi.onewire.OneWireException;

/** DS2406 dual addressable switch. */
public class OneWireContainer12 extends OneWireContainer implements OneWireSensor {
  public byte[] readDevice() throws OneWireException {
    throw new OneWireException("not implemented");
  }

  public void writeDevice(byte[] state) throws OneWireException {
    throw new OneWireException("not implemented");
  }

  public boolean isPowerSupplied(byte[] state) {
    return false;
  }

  public void setLatchState(int channel, boolean latchState, boolean doSmart, byte[] state) {
  }

  public boolean getLevel(int channel, byte[] state) throws OneWireException {
    throw new OneWireException("not implemented");
  }
}

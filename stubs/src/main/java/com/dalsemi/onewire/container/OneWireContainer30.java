/* Stand-in of the 1-Wire API: only the members the weather service calls. */
package com.dalsemi.onewire.container;

import com.dalsemi.onewire.OneWireException;

/** DS2760 battery monitor: memory and temperature. */
public class OneWireContainer30 extends OneWireContainer implements TemperatureContainer {
  public byte[] readDevice() throws OneWireException {
    throw new OneWireException("not implemented");
  }

  public void writeDevice(byte[] state) throws OneWireException {
    throw new OneWireException("not implemented");
  }

  public void writeByte(int address, byte data) throws OneWireException {
    throw new OneWireException("not implemented");
  }

  public void readBytes(int address, byte[] data, int offset, int length) throws OneWireException {
    throw new OneWireException("not implemented");
  }

  public void doTemperatureConvert(byte[] state) throws OneWireException {
    throw new OneWireException("not implemented");
  }

  public double getTemperature(byte[] state) throws OneWireException {
    throw new OneWireException("not implemented");
  }
}

/* Stand-in of the 1-Wire API: only the members the weather service calls. */
package com.dalsemi.onewire.container;

import com.dalsemi.onewire.OneWireException;

/** DS2438 battery monitor: voltages and temperature. */
public class OneWireContainer26 extends OneWireContainer implements ADContainer, TemperatureContainer {
  public byte[] readDevice() throws OneWireException {
    throw new OneWireException("not implemented");
  }

  public void writeDevice(byte[] state) throws OneWireException {
    throw new OneWireException("not implemented");
  }

  public int getNumberADChannels() {
    return 3;
  }

  public double[] getADRanges(int channel) {
    return new double[] {10.23};
  }

  public double[] getADResolutions(int channel, double range) {
    return new double[] {0.01};
  }

  public void setADRange(int channel, double range, byte[] state) {
  }

  public void setADResolution(int channel, double resolution, byte[] state) {
  }

  public void doADConvert(int channel, byte[] state) throws OneWireException {
    throw new OneWireException("not implemented");
  }

  public void doADConvert(boolean[] channels, byte[] state) throws OneWireException {
    throw new OneWireException("not implemented");
  }

  public double getADVoltage(int channel, byte[] state) throws OneWireException {
    throw new OneWireException("not implemented");
  }

  public double[] getADVoltage(byte[] state) throws OneWireException {
    throw new OneWireException("not implemented");
  }

  public void doTemperatureConvert(byte[] state) throws OneWireException {
    throw new OneWireException("not implemented");
  }

  public double getTemperature(byte[] state) throws OneWireException {
    throw new OneWireException("not implemented");
  }
}

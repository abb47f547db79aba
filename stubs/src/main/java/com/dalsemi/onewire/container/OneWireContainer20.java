/* Stand-in of the 1-Wire API: only the members the weather service calls. */
package com.dalsemi.onewire.container;

import com.dalsemi.onewire.OneWireException;

/** DS2450 quad A/D converter. */
public class OneWireContainer20 extends OneWireContainer implements ADContainer {
  public byte[] readDevice() throws OneWireException {
    throw new OneWireException("not implemented");
  }

  public void writeDevice(byte[] state) throws OneWireException {
    throw new OneWireException("not implemented");
  }

  public void setPower(boolean power, byte[] state) {
  }

  public void setOutput(int channel, boolean outputEnable, boolean outputState, byte[] state) {
  }

  public int getNumberADChannels() {
    return 4;
  }

  public double[] getADRanges(int channel) {
    return new double[] {5.12, 2.56};
  }

  public double[] getADResolutions(int channel, double range) {
    return new double[0];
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
}

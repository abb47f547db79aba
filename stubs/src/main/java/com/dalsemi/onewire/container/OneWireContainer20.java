/*
 * Stand-in of the 1-Wire API: only the members the weather service calls. Readings:
 * "voltage.0" to "voltage.3", the volts on channels A to D.
 */
package com.dalsemi.onewire.container;

import com.dalsemi.onewire.OneWireException;
import com.dalsemi.onewire.adapter.DSPortAdapter;

/** DS2450 quad A/D converter. */
public class OneWireContainer20 extends OneWireContainer implements ADContainer {
  /** The voltages of channels A to D of the last conversions. */
  private final double[] m_registers = new double[4];

  public OneWireContainer20(DSPortAdapter adapter, byte[] address) {
    super(adapter, address);
  }

  public synchronized byte[] readDevice() throws OneWireException {
    checkPresence();
    return toState(m_registers);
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

  /** @return the resolutions of 1 to 16 bits in the range */
  public double[] getADResolutions(int channel, double range) {
    double[] resolutions = new double[16];
    for (int ii = 0; ii < resolutions.length; ii++) {
      resolutions[ii] = range / (1 << (ii + 1));
    }
    return resolutions;
  }

  public void setADRange(int channel, double range, byte[] state) {
  }

  public void setADResolution(int channel, double resolution, byte[] state) {
  }

  public synchronized void doADConvert(int channel, byte[] state) throws OneWireException {
    m_registers[channel] = getNumber("voltage." + channel);
    setState(state, channel, m_registers[channel]);
  }

  public void doADConvert(boolean[] channels, byte[] state) throws OneWireException {
    for (int channel = 0; channel < channels.length; channel++) {
      if (channels[channel]) {
        doADConvert(channel, state);
      }
    }
  }

  public double getADVoltage(int channel, byte[] state) throws OneWireException {
    return fromState(state, channel);
  }

  public double[] getADVoltage(byte[] state) throws OneWireException {
    return new double[] {fromState(state, 0), fromState(state, 1), fromState(state, 2), fromState(state, 3)};
  }
}

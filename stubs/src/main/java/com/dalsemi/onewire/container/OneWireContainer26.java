/*
 * Stand-in of the 1-Wire API: only the members the weather service calls. Readings:
 * "temperature" in degrees Celsius and "voltage.0" (Vdd), "voltage.1" (Vad), "voltage.2" (Vsense)
 * in volts.
 */
package com.dalsemi.onewire.container;

import com.dalsemi.onewire.OneWireException;
import com.dalsemi.onewire.adapter.DSPortAdapter;

/** DS2438 battery monitor: voltages and temperature. */
public class OneWireContainer26 extends OneWireContainer implements ADContainer, TemperatureContainer {
  /** The temperature (index 0) and the voltages of channels 0 to 2 of the last conversions. */
  private final double[] m_registers = new double[4];

  public OneWireContainer26(DSPortAdapter adapter, byte[] address) {
    super(adapter, address);
  }

  public synchronized byte[] readDevice() throws OneWireException {
    checkPresence();
    return toState(m_registers);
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

  public synchronized void doADConvert(int channel, byte[] state) throws OneWireException {
    m_registers[1 + channel] = getNumber("voltage." + channel);
    setState(state, 1 + channel, m_registers[1 + channel]);
  }

  public void doADConvert(boolean[] channels, byte[] state) throws OneWireException {
    for (int channel = 0; channel < channels.length; channel++) {
      if (channels[channel]) {
        doADConvert(channel, state);
      }
    }
  }

  public double getADVoltage(int channel, byte[] state) throws OneWireException {
    return fromState(state, 1 + channel);
  }

  public double[] getADVoltage(byte[] state) throws OneWireException {
    return new double[] {fromState(state, 1), fromState(state, 2), fromState(state, 3)};
  }

  public synchronized void doTemperatureConvert(byte[] state) throws OneWireException {
    m_registers[0] = getNumber("temperature");
    setState(state, 0, m_registers[0]);
  }

  public double getTemperature(byte[] state) throws OneWireException {
    return fromState(state, 0);
  }
}

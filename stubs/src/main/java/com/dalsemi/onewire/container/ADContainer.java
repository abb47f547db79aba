/* Stand-in of the 1-Wire API: only the members the weather service calls. */
package com.dalsemi.onewire.container;

import com.dalsemi.onewire.OneWireException;

/** A device with A/D converter channels. */
public interface ADContainer extends OneWireSensor {
  int getNumberADChannels();

  double[] getADRanges(int channel);

  double[] getADResolutions(int channel, double range);

  void setADRange(int channel, double range, byte[] state);

  void setADResolution(int channel, double resolution, byte[] state);

  void doADConvert(int channel, byte[] state) throws OneWireException;

  void doADConvert(boolean[] channels, byte[] state) throws OneWireException;

  double getADVoltage(int channel, byte[] state) throws OneWireException;

  double[] getADVoltage(byte[] state) throws OneWireException;
}

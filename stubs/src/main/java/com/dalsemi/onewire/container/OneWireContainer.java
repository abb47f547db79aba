/* Stand-in of the 1-Wire API: only the members the weather service calls. */
package com.dalsemi.onewire.container;

import com.dalsemi.onewire.OneWireException;

/** A device on the 1-Wire network. */
public class OneWireContainer {
  protected byte[] m_address = new byte[8];

  public byte[] getAddress() {
    return m_address;
  }

  public String getAddressAsString() {
    StringBuilder sb = new StringBuilder();
    for (int ii = m_address.length - 1; ii >= 0; ii--) {
      sb.append(String.format("%02X", m_address[ii]));
    }
    return sb.toString();
  }

  public void setSpeed(int speed, boolean fallBack) {
  }

  public void doSpeed() throws OneWireException {
  }

  public void setSpeedCheck(boolean check) {
  }
}

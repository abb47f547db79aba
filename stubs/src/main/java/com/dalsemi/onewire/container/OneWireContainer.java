/*
 * Stand-in of the 1-Wire API: only the members the weather service calls. A device takes its
 * readings from the devices file of its adapter, read again at each reading.
 */
package com.dalsemi.onewire.container;

import com.dalsemi.onewire.OneWireException;
import com.dalsemi.onewire.adapter.DSPortAdapter;

import java.nio.ByteBuffer;

/** A device on the 1-Wire network. */
public class OneWireContainer {
  protected final DSPortAdapter m_adapter;
  protected final byte[] m_address;

  public OneWireContainer(DSPortAdapter adapter, byte[] address) {
    m_adapter = adapter;
    m_address = address.clone();
  }

  public byte[] getAddress() {
    return m_address.clone();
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

  /**
   * Stand-in only: the file of this name in the device's memory. The reading "file.<name>" names
   * a device; the file holds that device's 8 address bytes.
   *
   * @param name the file name
   * @return the file's bytes, or null if there is no such file
   * @throws OneWireException if the device does not answer
   */
  public byte[] getFile(String name) throws OneWireException {
    String address = getReading("file." + name, "");
    return address.isEmpty() ? null : DSPortAdapter.toAddress(address);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + " " + getAddressAsString();
  }

  /** Writes a device state: the devices whose state holds only readings just answer. */
  public void writeDevice(byte[] state) throws OneWireException {
    checkPresence();
  }

  /** Fails as a device that does not answer if this device is not in the devices file now. */
  protected void checkPresence() throws OneWireException {
    m_adapter.getReading(getAddressAsString(), null, null);
  }

  /** @return the named reading of this device, read now; fails if it is missing */
  protected String getReading(String name) throws OneWireException {
    return getReading(name, null);
  }

  /** @return the named reading of this device, read now, or the default if it is missing */
  protected String getReading(String name, String defaultValue) throws OneWireException {
    return m_adapter.getReading(getAddressAsString(), name, defaultValue);
  }

  /** @return the named numeric reading of this device, read now; fails if it is missing */
  protected double getNumber(String name) throws OneWireException {
    return getNumber(name, null);
  }

  /** @return the named numeric reading of this device, read now, or the default if it is missing */
  protected double getNumber(String name, String defaultValue) throws OneWireException {
    String value = getReading(name, defaultValue);
    try {
      return Double.parseDouble(value);
    } catch (NumberFormatException failed) {
      throw new OneWireException("The reading " + name + " of " + getAddressAsString() + " is not a number: " + value);
    }
  }

  /** @return a device state holding the given values */
  protected static byte[] toState(double... values) {
    ByteBuffer state = ByteBuffer.allocate(8 * values.length);
    for (double value : values) {
      state.putDouble(value);
    }
    return state.array();
  }

  /** @return the value at the index of a state made by toState */
  protected static double fromState(byte[] state, int index) {
    return ByteBuffer.wrap(state).getDouble(8 * index);
  }

  /** Sets the value at the index of a state made by toState. */
  protected static void setState(byte[] state, int index, double value) {
    ByteBuffer.wrap(state).putDouble(8 * index, value);
  }
}

/*
 * Stand-in of the 1-Wire API (no adapter or devices on this machine): only the members the
 * weather service calls. Its devices are read from a properties file.
 */
package com.dalsemi.onewire.adapter;

import com.dalsemi.onewire.OneWireException;
import com.dalsemi.onewire.container.OneWireContainer;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/** The adapter to the 1-Wire network. */
public class DSPortAdapter {
  private final File m_file;

  public DSPortAdapter(File file) {
    m_file = file;
  }

  public File getFile() {
    return m_file;
  }

  public String getAdapterName() {
    return "stand-in";
  }

  public String getPortName() {
    return m_file.getPath();
  }

  public String getPortTypeDescription() {
    return "devices file";
  }

  public boolean canBreak() {
    return false;
  }

  public void startBreak() throws OneWireException {
  }

  public int reset() throws OneWireException {
    return 1;
  }

  public boolean canFlex() {
    return false;
  }

  public boolean beginExclusive(boolean blocking) throws OneWireException {
    return true;
  }

  public void endExclusive() {
  }

  public void targetFamily(byte[] family) {
  }

  public Enumeration<OneWireContainer> getAllDeviceContainers() throws OneWireException {
    return new Vector<OneWireContainer>().elements();
  }
}

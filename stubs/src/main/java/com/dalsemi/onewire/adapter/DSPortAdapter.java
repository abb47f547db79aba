/*
 * Stand-in of the 1-Wire API (no adapter or devices on this machine): only the members the
 * weather service calls. Its devices are read from a properties file: the key "devices" lists
 * their addresses in search order, and "<address>.<reading>" holds each device's readings. The
 * file is read again whenever a reading is taken, so an edit shows at once.
 */
package com.dalsemi.onewire.adapter;

import com.dalsemi.onewire.OneWireException;
import com.dalsemi.onewire.container.OneWireContainer;
import com.dalsemi.onewire.container.OneWireContainer12;
import com.dalsemi.onewire.container.OneWireContainer1D;
import com.dalsemi.onewire.container.OneWireContainer20;
import com.dalsemi.onewire.container.OneWireContainer26;
import com.dalsemi.onewire.container.OneWireContainer28;
import com.dalsemi.onewire.container.OneWireContainer30;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/** The adapter to the 1-Wire network. */
public class DSPortAdapter {
  /** The key of the devices file that lists the addresses of the devices. */
  public static final String DEVICES_KEY = "devices";

  private final File m_file;
  /** The containers made so far, by address, so that a device keeps its state between searches. */
  private final Map<String, OneWireContainer> m_containers = new HashMap<>();
  /** The family codes a search is restricted to; null for all. */
  private byte[] m_family = null;
  /** The thread that has exclusive use of the adapter; null for none. */
  private Thread m_owner = null;

  public DSPortAdapter(File file) {
    m_file = file;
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

  public synchronized boolean beginExclusive(boolean blocking) throws OneWireException {
    while (m_owner != null && m_owner != Thread.currentThread()) {
      if (!blocking) {
        return false;
      }
      try {
        wait();
      } catch (InterruptedException interrupted) {
        Thread.currentThread().interrupt();
        throw new OneWireException("Interrupted while waiting for the 1-Wire adapter");
      }
    }
    m_owner = Thread.currentThread();
    return true;
  }

  public synchronized void endExclusive() {
    if (m_owner == Thread.currentThread()) {
      m_owner = null;
      notifyAll();
    }
  }

  public void targetFamily(byte[] family) {
    m_family = family.clone();
  }

  public Enumeration<OneWireContainer> getAllDeviceContainers() throws OneWireException {
    Vector<OneWireContainer> found = new Vector<>();
    for (String address : getDevices().getProperty(DEVICES_KEY, "").trim().split("[;,\\s]+")) {
      if (address.isEmpty()) {
        continue;
      }
      OneWireContainer container = getDeviceContainer(address);
      if (m_family == null || indexOf(m_family, container.getAddress()[0]) >= 0) {
        found.add(container);
      }
    }
    return found.elements();
  }

  /**
   * Stand-in only: the container of a device, made on first use by the family code in its address.
   *
   * @param address the address as the devices file writes it
   * @return the container
   * @throws OneWireException if the address is not 16 hex digits
   */
  public synchronized OneWireContainer getDeviceContainer(String address) throws OneWireException {
    byte[] bytes = toAddress(address);
    String key = address.toUpperCase();
    OneWireContainer container = m_containers.get(key);
    if (container == null) {
      switch (bytes[0]) {
        case 0x10: case 0x22: case 0x28: container = new OneWireContainer28(this, bytes); break;
        case 0x12: container = new OneWireContainer12(this, bytes); break;
        case 0x1D: container = new OneWireContainer1D(this, bytes); break;
        case 0x20: container = new OneWireContainer20(this, bytes); break;
        case 0x26: container = new OneWireContainer26(this, bytes); break;
        case 0x30: container = new OneWireContainer30(this, bytes); break;
        default: container = new OneWireContainer(this, bytes); break;
      }
      m_containers.put(key, container);
    }
    return container;
  }

  /**
   * Stand-in only: reads the devices file now.
   *
   * @return its properties
   * @throws OneWireException if it cannot be read, as a network that does not answer
   */
  public Properties getDevices() throws OneWireException {
    Properties devices = new Properties();
    try (InputStream is = new FileInputStream(m_file)) {
      devices.load(is);
    } catch (IOException failed) {
      throw new OneWireException("The devices file cannot be read: " + failed.getMessage());
    }
    return devices;
  }

  /**
   * Stand-in only: a reading of a device, from the devices file read now.
   *
   * @param address the device's address
   * @param name the reading's name; null only to check that the device is listed
   * @param defaultValue the value of a missing reading; null if the reading is required
   * @return the reading
   * @throws OneWireException if the device is not listed, or a required reading is missing
   */
  public String getReading(String address, String name, String defaultValue) throws OneWireException {
    Properties devices = getDevices();
    String list = " " + devices.getProperty(DEVICES_KEY, "").toUpperCase().replaceAll("[;,\\s]+", " ") + " ";
    if (!list.contains(" " + address + " ")) {
      throw new OneWireException("The device " + address + " does not answer on the 1-Wire network");
    }
    if (name == null) {
      return null;
    }
    String value = devices.getProperty(address + "." + name, defaultValue);
    if (value == null) {
      throw new OneWireException("The device " + address + " has no reading " + name);
    }
    return value.trim();
  }

  /**
   * Stand-in only: converts an address as printed (16 hex digits, family code last) to its bytes
   * (family code first).
   *
   * @param address the printed address
   * @return the 8 address bytes
   * @throws OneWireException if the address is not 16 hex digits
   */
  public static byte[] toAddress(String address) throws OneWireException {
    if (!address.matches("[0-9A-Fa-f]{16}")) {
      throw new OneWireException("Not a 1-Wire address: " + address);
    }
    byte[] bytes = new byte[8];
    for (int ii = 0; ii < 8; ii++) {
      bytes[7 - ii] = (byte) Integer.parseInt(address.substring(2 * ii, 2 * ii + 2), 16);
    }
    return bytes;
  }

  private static int indexOf(byte[] family, byte code) {
    for (int ii = 0; ii < family.length; ii++) {
      if (family[ii] == code) {
        return ii;
      }
    }
    return -1;
  }
}

/*
 * Stand-in of the 1-Wire API (no adapter or devices on this machine): only the members the
 * weather service calls. The adapter's devices and readings come from the properties file named
 * by the system property "onewire.devices".
 */
package com.dalsemi.onewire;

import com.dalsemi.onewire.adapter.DSPortAdapter;

import java.io.File;

/** Gives access to the default adapter. */
public class OneWireAccessProvider {
  /** The system property naming the devices file. */
  public static final String DEVICES_PROPERTY = "onewire.devices";

  public static String getVersion() {
    return "stand-in";
  }

  /** @return the adapter of the devices file; fails as with no adapter when there is none. */
  public static DSPortAdapter getDefaultAdapter() throws OneWireException {
    String name = System.getProperty(DEVICES_PROPERTY);
    if (name == null || !new File(name).isFile()) {
      throw new OneWireException("No 1-Wire adapter is available (devices file: " + name + ")");
    }
    return new DSPortAdapter(new File(name));
  }
}

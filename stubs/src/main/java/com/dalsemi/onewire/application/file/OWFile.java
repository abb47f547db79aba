/*
 * Stand-in of the 1-Wire API: only the members the weather service calls. A device's files come
 * from its "file.<name>" readings in the devices file.
 */
package com.dalsemi.onewire.application.file;

import com.dalsemi.onewire.OneWireException;
import com.dalsemi.onewire.container.OneWireContainer;

/** A file on a device's memory. */
public class OWFile {
  private final OneWireContainer m_container;
  private final String m_name;

  public OWFile(OneWireContainer container, String name) {
    m_container = container;
    m_name = name;
  }

  public boolean exists() {
    try {
      return m_container.getFile(m_name) != null;
    } catch (OneWireException failed) {
      return false;
    }
  }
}

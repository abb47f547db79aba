/* Stand-in of the 1-Wire API: only the members the weather service calls. */
package com.dalsemi.onewire.application.file;

import com.dalsemi.onewire.container.OneWireContainer;

/** A file on a device's memory. */
public class OWFile {
  public OWFile(OneWireContainer container, String name) {
  }

  public boolean exists() {
    return false;
  }
}

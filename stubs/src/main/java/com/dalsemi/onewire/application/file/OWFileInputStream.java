/* Stand-in of the 1-Wire API: only the members the weather service calls. */
package com.dalsemi.onewire.application.file;

import com.dalsemi.onewire.container.OneWireContainer;

import java.io.IOException;
import java.io.InputStream;

/** Reads a file on a device's memory. */
public class OWFileInputStream extends InputStream {
  public OWFileInputStream(OneWireContainer container, String name) throws OWFileNotFoundException {
    throw new OWFileNotFoundException(name);
  }

  @Override
  public int read() throws IOException {
    return -1;
  }
}

/*
 * Stand-in of the 1-Wire API: only the members the weather service calls. A device's files come
 * from its "file.<name>" readings in the devices file.
 */
package com.dalsemi.onewire.application.file;

import com.dalsemi.onewire.OneWireException;
import com.dalsemi.onewire.container.OneWireContainer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads a file on a device's memory. */
public class OWFileInputStream extends InputStream {
  private final InputStream m_data;

  public OWFileInputStream(OneWireContainer container, String name) throws OWFileNotFoundException {
    byte[] data;
    try {
      data = container.getFile(name);
    } catch (OneWireException failed) {
      throw new OWFileNotFoundException(name + ": " + failed.getMessage());
    }
    if (data == null) {
      throw new OWFileNotFoundException(name);
    }
    m_data = new ByteArrayInputStream(data);
  }

  @Override
  public int read() throws IOException {
    return m_data.read();
  }
}

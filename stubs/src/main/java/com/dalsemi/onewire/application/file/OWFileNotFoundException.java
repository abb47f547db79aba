/* Stand-in of the 1-Wire API: only the members the weather service calls. */
package com.dalsemi.onewire.application.file;

import java.io.FileNotFoundException;

/** A file that is not on the device. */
public class OWFileNotFoundException extends FileNotFoundException {
  public OWFileNotFoundException(String message) {
    super(message);
  }
}

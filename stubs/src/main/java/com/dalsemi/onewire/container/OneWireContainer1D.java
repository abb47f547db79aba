/* Stand-in of the 1-Wire API: only the members the weather service calls. */
package com.dalsemi.onewire.container;

import com.dalsemi.onewire.OneWireException;

/** DS2423 counter. */
public class OneWireContainer1D extends OneWireContainer {
  public long readCounter(int page) throws OneWireException {
    throw new OneWireException("not implemented");
  }
}

/*
 * Stand-in of the 1-Wire API (no adapter or devices on this machine): only the members the
 * weather service calls.
 */
package com.dalsemi.onewire;

/** A failure on the 1-Wire network. */
public class OneWireException extends Exception {
  public OneWireException(String message) {
    super(message);
  }
}

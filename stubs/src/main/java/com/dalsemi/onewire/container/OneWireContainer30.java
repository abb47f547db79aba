/*
 * Stand-in of the 1-Wire API: only the members the weather service calls. The DS2760 of a WSI603A
 * wind, solar and temperature controller. Readings: "temperature" in degrees Celsius, and the
 * controller's "speed", "direction" (1 to 16) and "solar", a byte each. A command written at 0x80
 * is answered at 0x88: its echo (0xAF if it is unknown or its checksum or end byte is wrong),
 * speed, direction, status (the LED status byte last set), solar, 0 and the checksum (the low
 * byte of the sum of the six bytes before it). Only the answer to the read-data command (0xA1)
 * carries the readings, taken when it is read; other answers hold 0 in their place.
 */
package com.dalsemi.onewire.container;

import com.dalsemi.onewire.OneWireException;
import com.dalsemi.onewire.adapter.DSPortAdapter;

/** DS2760 battery monitor: memory and temperature. */
public class OneWireContainer30 extends OneWireContainer implements TemperatureContainer {
  private static final int COMMAND = 0x80, RESPONSE = 0x88, RESPONSE_LENGTH = 7;
  private static final byte ERROR = (byte) 0xAF, LED = (byte) 0xA2;

  private final byte[] m_memory = new byte[256];
  /** The echo of the last command. */
  private byte m_echo = 0;
  /** The LED status byte last set. */
  private byte m_status = 0;
  /** The temperature of the last conversion. */
  private double m_temperature = 0.0;

  public OneWireContainer30(DSPortAdapter adapter, byte[] address) {
    super(adapter, address);
  }

  public synchronized byte[] readDevice() throws OneWireException {
    checkPresence();
    return toState(m_temperature);
  }

  /** Writes a byte; the last byte of a command at 0x80 makes the controller answer it. */
  public synchronized void writeByte(int address, byte data) throws OneWireException {
    checkPresence();
    m_memory[address] = data;
    if (address >= COMMAND && address < RESPONSE) {
      byte command = m_memory[COMMAND];
      int length = (command == (byte) 0xA1) ? 3 : (command == LED) ? 7 : (command == (byte) 0xA3 || command == (byte) 0xA4) ? 4 : 0;
      if (length == 0) {
        m_echo = ERROR;
      } else if (address == COMMAND + length - 1) {
        byte sum = 0;
        for (int ii = COMMAND; ii < COMMAND + length - 2; ii++) {
          sum += m_memory[ii];
        }
        boolean valid = sum == m_memory[COMMAND + length - 2] && data == (byte) ((command << 4) | 0x0E);
        m_echo = valid ? command : ERROR;
        if (valid && command == LED) {
          m_status = m_memory[COMMAND + 2];
        }
      }
    }
  }

  /** Reads bytes; reading the answer at 0x88 takes the controller's readings now. */
  public synchronized void readBytes(int address, byte[] data, int offset, int length) throws OneWireException {
    checkPresence();
    if (address < RESPONSE + RESPONSE_LENGTH && address + length > RESPONSE) {
      boolean readings = m_echo == (byte) 0xA1;
      byte[] response = {m_echo, readings ? (byte) getNumber("speed") : 0, readings ? (byte) getNumber("direction") : 0,
        m_status, readings ? (byte) getNumber("solar") : 0, 0, 0};
      for (int ii = 0; ii < RESPONSE_LENGTH - 1; ii++) {
        response[RESPONSE_LENGTH - 1] += response[ii];
      }
      System.arraycopy(response, 0, m_memory, RESPONSE, RESPONSE_LENGTH);
    }
    System.arraycopy(m_memory, address, data, offset, length);
  }

  public synchronized void doTemperatureConvert(byte[] state) throws OneWireException {
    m_temperature = getNumber("temperature");
    setState(state, 0, m_temperature);
  }

  public double getTemperature(byte[] state) throws OneWireException {
    return fromState(state, 0);
  }
}

/*
 * Stand-in of the 1-Wire API: only the members the weather service calls. Readings: "powered"
 * (true if the device has its own supply, else false). A device may carry an MS5534A pressure
 * sensor: its PIO A drives the sensor's SCLK and PIO B its DIN, and PIO B of the device named by
 * "ms5534a.dout" senses the sensor's DOUT. The sensor's readings: "ms5534a.words" (its four
 * calibration words W1 to W4) and "ms5534a.d1", "ms5534a.d2" (its pressure and temperature
 * conversion results), read when the sensor receives the command.
 */
package com.dalsemi.onewire.container;

import com.dalsemi.onewire.OneWireException;
import com.dalsemi.onewire.adapter.DSPortAdapter;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

/** DS2406 dual addressable switch. Its PIOs are open drain: a latch that is on pulls its line low. */
public class OneWireContainer12 extends OneWireContainer implements OneWireSensor {
  /** The state: latch A, latch B, level A, level B, power supplied. */
  private static final int LATCH = 0, LEVEL = 2, POWER = 4;

  /** The latches of PIO A and B. */
  private final boolean[] m_latch = new boolean[2];
  /** The MS5534A this device drives. */
  private final MS5534A m_sensor = new MS5534A();

  public OneWireContainer12(DSPortAdapter adapter, byte[] address) {
    super(adapter, address);
  }

  public synchronized byte[] readDevice() throws OneWireException {
    byte[] state = new byte[5];
    state[LATCH] = (byte) (m_latch[0] ? 1 : 0);
    state[LATCH + 1] = (byte) (m_latch[1] ? 1 : 0);
    state[LEVEL] = (byte) (m_latch[0] ? 0 : 1);
    state[LEVEL + 1] = (byte) ((m_latch[1] || !senseDOUT()) ? 0 : 1);
    state[POWER] = (byte) (Boolean.parseBoolean(getReading("powered", "false")) ? 1 : 0);
    return state;
  }

  /** Sets the latches; a latch A going off raises SCLK and clocks the sensor with PIO B's level. */
  public synchronized void writeDevice(byte[] state) throws OneWireException {
    checkPresence();
    boolean clockA = state[LATCH] != 0, latchB = state[LATCH + 1] != 0;
    if (m_latch[0] && !clockA) {
      m_sensor.clock(!latchB);
    }
    m_latch[0] = clockA;
    m_latch[1] = latchB;
  }

  public boolean isPowerSupplied(byte[] state) {
    return state[POWER] != 0;
  }

  public void setLatchState(int channel, boolean latchState, boolean doSmart, byte[] state) {
    state[LATCH + channel] = (byte) (latchState ? 1 : 0);
  }

  public boolean getLevel(int channel, byte[] state) throws OneWireException {
    return state[LEVEL + channel] != 0;
  }

  /** @return the level of the DOUT of an MS5534A wired to PIO B; true (pulled up) if there is none */
  private boolean senseDOUT() throws OneWireException {
    for (Map.Entry<Object, Object> entry : m_adapter.getDevices().entrySet()) {
      String key = (String) entry.getKey();
      if (key.endsWith(".ms5534a.dout") && getAddressAsString().equals(((String) entry.getValue()).trim())) {
        OneWireContainer host = m_adapter.getDeviceContainer(key.substring(0, key.indexOf('.')));
        if (host instanceof OneWireContainer12) {
          return ((OneWireContainer12) host).m_sensor.getDOUT();
        }
      }
    }
    return true;
  }

  /**
   * The MS5534A: takes DIN at each rising SCLK edge and answers the reset, the four calibration
   * word reads and the two conversions. After a command one more clock reads DOUT high; a word
   * follows, most significant bit first, and then one clock of DOUT high. A conversion holds DOUT
   * high until it completes, then low until the word is clocked out.
   */
  private final class MS5534A {
    private static final String RESET = "101010101010101000000";
    /** The commands: D1, D2 and W1 to W4. */
    private final String[] COMMANDS = {"1111010000", "1111001000",
      "111010101000", "111010110000", "111011001000", "111011010000"};
    private static final long CONVERSION_NANOS = 35000000L;

    /** The last DIN bits, for the reset sequence. */
    private String m_history = "";
    /** The DIN bits of a command being received. */
    private String m_command = "";
    /** The DOUT levels still to be clocked out. */
    private final Deque<Boolean> m_out = new ArrayDeque<>();
    private boolean m_dout = true;
    /** The end of a running conversion (System.nanoTime); 0 for none. */
    private long m_conversionEnd = 0L;

    boolean getDOUT() {
      return (m_conversionEnd != 0L) ? System.nanoTime() - m_conversionEnd < 0 : m_dout;
    }

    /** A rising SCLK edge with the DIN level; nothing changes if a reading of the command fails. */
    void clock(boolean din) throws OneWireException {
      String bit = din ? "1" : "0";
      String history = tail(m_history + bit, RESET.length());
      if (history.equals(RESET)) {
        m_out.clear();
        m_conversionEnd = 0L;
        m_command = "";
        m_dout = true;
      } else if (m_conversionEnd != 0L && System.nanoTime() - m_conversionEnd < 0) {
        m_dout = true;
      } else if (m_conversionEnd != 0L || !m_out.isEmpty()) {
        m_conversionEnd = 0L;
        m_dout = m_out.remove();
      } else {
        String command = tail(m_command + bit, 12);
        for (int ii = 0; ii < COMMANDS.length; ii++) {
          if (command.endsWith(COMMANDS[ii])) {
            start(ii);
            command = "";
            break;
          }
        }
        m_command = command;
      }
      m_history = history;
    }

    private void start(int command) throws OneWireException {
      int word;
      if (command < 2) {
        word = (int) getNumber("ms5534a.d" + (command + 1));
      } else {
        String[] words = getReading("ms5534a.words").split("[;,\\s]+");
        if (words.length != 4) {
          throw new OneWireException("The reading ms5534a.words of " + getAddressAsString() + " is not four words");
        }
        try {
          word = Integer.decode(words[command - 2]);
        } catch (NumberFormatException failed) {
          throw new OneWireException("Not a calibration word: " + words[command - 2]);
        }
      }
      m_out.clear();
      if (command < 2) {
        m_conversionEnd = System.nanoTime() + CONVERSION_NANOS;
        m_dout = true;
      } else {
        m_out.add(true);
      }
      for (int bit = 15; bit >= 0; bit--) {
        m_out.add(((word >> bit) & 1) != 0);
      }
      m_out.add(true);
    }

    private String tail(String bits, int length) {
      return bits.length() > length ? bits.substring(bits.length() - length) : bits;
    }
  }
}

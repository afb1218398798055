// Plain stand-in for the host application: not the host's own code.
package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.List;

/**
 * A signal of the MCU. One object per name; an IO signal may be mapped on several pins.
 */
public class Signal {

  private final Mcu mcu;
  private final String name;

  Signal(Mcu mcu, String name) {
    this.mcu = mcu;
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /** The first pin (drawing order) the signal is mapped on, or null. */
  public Pin getMappedPin() {
    for (Pin pin : mcu.pinOut) {
      if (pin.mapped.contains(this)) {
        return pin;
      }
    }
    return null;
  }

  public boolean isIOSignal() {
    return name.startsWith("GPIO_");
  }

  public boolean isEXTISignal() {
    return name.startsWith("GPIO_EXTI");
  }

  /** The text before the first '_'. */
  public String getIpName() {
    int i = name.indexOf('_');
    return i < 0 ? name : name.substring(0, i);
  }

  /** The set modes that contain this signal. */
  public List<Mode> getMappedModes() {
    List<Mode> modes = new ArrayList<>();
    for (IP ip : mcu.getListOfIP()) {
      for (Mode mode : ip.modes) {
        if (mode.isSet() && mode.signals.contains(this)) {
          modes.add(mode);
        }
      }
    }
    return modes;
  }
}

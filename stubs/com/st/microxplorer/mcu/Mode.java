// Plain stand-in for the host application: not the host's own code.
package com.st.microxplorer.mcu;

import com.st.microxplorer.mxsystem.MxSystem;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.apache.log4j.Logger;

/**
 * A mode of an IP (a set of signals), or an MCU variant (a set of pin pairs to swap).
 */
public class Mode {

  static final Logger log = Logger.getLogger(Mode.class.getName());

  private final Mcu mcu;
  private final IP ip;
  private final String name;
  private final String internalName;
  final List<Signal> signals = new ArrayList<>();
  final List<String[]> pinPairs = new ArrayList<>();
  boolean set;

  Mode(Mcu mcu, IP ip, String name, String internalName) {
    this.mcu = mcu;
    this.ip = ip;
    this.name = name;
    this.internalName = internalName;
  }

  public String getName() {
    return name;
  }

  public String getInternalName() {
    return internalName;
  }

  public boolean isSet() {
    return set;
  }

  /** The instance name of the mode's IP ("" for a variant). */
  public String getIPInstance() {
    return ip == null ? "" : ip.getInstanceName();
  }

  /** True when the mode's IP has more than one mode. */
  public boolean isForeFatherMode() {
    return ip != null && ip.modes.size() > 1;
  }

  public List<Mode> getModesSet() {
    return set ? Collections.singletonList(this) : Collections.<Mode>emptyList();
  }

  public List<Signal> getSignals() {
    return signals;
  }

  /**
   * Setting maps each signal on the pin that already has it, else on the first free pin that can
   * take it, and sets the mode only when every signal has a pin; clearing unmaps them.
   */
  public void set(boolean on) {
    boolean allMapped = true;
    for (Signal signal : signals) {
      if (!on) {
        for (Pin pin : mcu.pinOut) {
          pin.mapped.remove(signal);
        }
      } else if (signal.getMappedPin() == null) {
        Pin target = null;
        for (Pin pin : mcu.pinOut) {
          if (pin.signals.contains(signal) && pin.isFree()) {
            target = pin;
            break;
          }
        }
        if (target == null) {
          log.warn("no free pin for " + signal.getName());
          allMapped = false;
        } else {
          target.map(signal);
        }
      }
    }
    set = on && allMapped;
    MxSystem.getMxSystem().firePropertyChange("EventMcuChangeMode", null, this);
  }
}

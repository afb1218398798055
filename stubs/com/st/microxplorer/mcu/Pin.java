// Plain stand-in for the host application: not the host's own code.
package com.st.microxplorer.mcu;

import com.st.microxplorer.mxsystem.MxSystem;
import java.util.ArrayList;
import java.util.List;

/**
 * One pin of the MCU: the signals it can take, the ones mapped on it, its label, lock and stack.
 */
public class Pin {

  private final Mcu mcu;
  private final String position;
  private final String name;
  private final String type;
  private final String tag;
  List<Signal> signals = new ArrayList<>();
  List<Signal> mapped = new ArrayList<>();
  String label = "";
  boolean locked;
  boolean stacked;
  private String diagnostic = "";

  Pin(Mcu mcu, String position, String name, String type, String tag) {
    this.mcu = mcu;
    this.position = position;
    this.name = name;
    this.type = type;
    this.tag = tag;
  }

  public String getName() {
    return name;
  }

  public String getPosition() {
    return position;
  }

  /** "IO", "POWER", "RESERVED", "MONOIO" or "POWERPAD". */
  public String getType() {
    return type;
  }

  public String getPinTag() {
    return tag;
  }

  public List<Signal> getSignals() {
    return signals;
  }

  public List<Signal> getMappedSignals() {
    return mapped;
  }

  public boolean isFree() {
    return mapped.isEmpty();
  }

  /** Mapped, and none of the mapped signals belongs to a set mode. */
  public boolean isSingleMapped() {
    if (mapped.isEmpty()) {
      return false;
    }
    for (Signal signal : mapped) {
      if (!signal.getMappedModes().isEmpty()) {
        return false;
      }
    }
    return true;
  }

  /** True when a signal of that name is mapped on the pin; the second argument is not used. */
  public boolean isMappedWith(String signalName, String unused) {
    for (Signal signal : mapped) {
      if (signal.getName().equals(signalName)) {
        return true;
      }
    }
    return false;
  }

  /** The first mapped signal, or null. */
  public Signal GetCurrentSignal() {
    return mapped.isEmpty() ? null : mapped.get(0);
  }

  public String getPinLabel() {
    return label;
  }

  public boolean hasALabel() {
    return !label.isEmpty();
  }

  /**
   * Sets the user label. Refused when it is not an identifier or is the label of another pin; an
   * empty label clears it.
   */
  public boolean setPinLabel(String newLabel) {
    if (!newLabel.isEmpty()) {
      if (!newLabel.matches("[A-Za-z_][A-Za-z0-9_]*")) {
        return false;
      }
      for (Pin pin : mcu.pinOut) {
        if (pin != this && pin.label.equals(newLabel)) {
          return false;
        }
      }
    }
    label = newLabel;
    MxSystem.getMxSystem().firePropertyChange("EventMcuSetPinLabel", null, this);
    return true;
  }

  public boolean isLocked() {
    return locked;
  }

  public void setLocked(boolean locked) {
    this.locked = locked;
    MxSystem.getMxSystem().firePropertyChange("EventMcuLockPin", null, eventValue());
  }

  public boolean isStacked() {
    return stacked;
  }

  public void setStacked(boolean stacked) {
    this.stacked = stacked;
    MxSystem.getMxSystem().firePropertyChange("EventMcuStackPin", null, eventValue());
  }

  public boolean isResettable() {
    return type.equals("IO") || type.equals("MONOIO");
  }

  /**
   * False when the signal (not an IO one) is mapped on another pin that is locked; null
   * (Reset_State) is always usable. getDiagnostic() tells why.
   */
  public boolean okToUsePin(Signal signal) {
    diagnostic = "";
    if (signal == null || signal.isIOSignal()) {
      return true;
    }
    Pin other = signal.getMappedPin();
    if (other != null && other != this && other.locked) {
      diagnostic = signal.getName() + " is pinned on " + other.getName();
      return false;
    }
    return true;
  }

  public String getDiagnostic() {
    return diagnostic;
  }

  /** Names of the pin's signals that contain "ADC" or "DAC". */
  public List<String> getSignalsAnalogCompatible() {
    List<String> names = new ArrayList<>();
    for (Signal signal : signals) {
      if (signal.getName().contains("ADC") || signal.getName().contains("DAC")) {
        names.add(signal.getName());
      }
    }
    return names;
  }

  /** Maps the signal here; a non-IO signal leaves the pin it was on. */
  public void mapSignal(Signal signal) {
    map(signal);
    MxSystem.getMxSystem().firePropertyChange("EventMcuChangePin", null, signal);
  }

  public void unmapSignal(Signal signal) {
    mapped.remove(signal);
    mcu.clearModesMissingAPin();
    MxSystem.getMxSystem().firePropertyChange("EventMcuChangePin", null, signal);
  }

  /** Unmaps every signal and clears the label, the lock and the stack. */
  public void reset() {
    Object value = eventValue();
    clear();
    mcu.clearModesMissingAPin();
    MxSystem.getMxSystem().firePropertyChange("EventMcuChangePin", null, value);
  }

  void map(Signal signal) {
    if (!signal.isIOSignal()) {
      for (Pin pin : mcu.pinOut) {
        if (pin != this) {
          pin.mapped.remove(signal);
        }
      }
    }
    if (!mapped.contains(signal)) {
      mapped.add(signal);
    }
  }

  void clear() {
    mapped.clear();
    label = "";
    locked = false;
    stacked = false;
  }

  private Object eventValue() {
    return mapped.isEmpty() ? name : mapped.get(0);
  }
}

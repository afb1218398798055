// Plain stand-in for the host application: not the host's own code.
package com.st.microxplorer.mcu;

import com.st.microxplorer.mxsystem.MxSystem;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The MCU model of a project: pins, signals, IPs with their modes, and variants, read from the
 * project's properties.
 */
public class Mcu {

  /** The pins in drawing order (the list getPins() returns). */
  public List<Pin> pinOut = new ArrayList<>();
  private final String name;
  private final String pkg;
  private final int pinNumber;
  private final Map<String, Signal> signals = new LinkedHashMap<>();
  private final List<IP> ips = new ArrayList<>();
  private final List<Mode> variants = new ArrayList<>();

  /**
   * Builds the model from the project properties (keys mcu.*, pin.*, ips, ip.*, variants,
   * variant.*); empty properties give an empty MCU.
   */
  public Mcu(Properties p) {
    name = p.getProperty("mcu.name", "");
    pkg = p.getProperty("mcu.package", "");
    pinNumber = Integer.parseInt(p.getProperty("pin.count", "0").trim());
    for (int n = 1; n <= pinNumber; n++) {
      String[] f = p.getProperty("pin." + n).split(";", -1);
      String tag = f.length > 4 ? f[4].trim() : "";
      Pin pin = new Pin(this, f[0].trim(), f[1].trim(), f[2].trim(), tag);
      for (String s : words(f[3])) {
        pin.signals.add(signal(s));
      }
      pinOut.add(pin);
    }
    for (String ipName : words(p.getProperty("ips", ""))) {
      String key = "ip." + ipName;
      List<String> modes = words(p.getProperty(key + ".modes", ""));
      // an IP whose modes carry no signal (no pin) is not a peripheral
      boolean pins = false;
      for (String m : modes) {
        pins |= !words(p.getProperty(key + ".mode." + m, "")).isEmpty();
      }
      String user = p.getProperty(key + ".user");
      IP ip = pins ? new Peripheral(ipName, user) : new IP(ipName, user);
      for (String m : modes) {
        Mode mode = new Mode(this, ip, m, m);
        for (String s : words(p.getProperty(key + ".mode." + m, ""))) {
          mode.signals.add(signal(s));
        }
        ip.modes.add(mode);
      }
      ips.add(ip);
    }
    for (String v : words(p.getProperty("variants", ""))) {
      Mode variant = new Mode(this, null, p.getProperty("variant." + v + ".name", v), v);
      for (String pair : words(p.getProperty("variant." + v + ".pins", ""))) {
        variant.pinPairs.add(pair.split(":"));
      }
      variants.add(variant);
    }
  }

  private static List<String> words(String s) {
    List<String> list = new ArrayList<>();
    for (String w : s.trim().split("\\s+")) {
      if (!w.isEmpty()) {
        list.add(w);
      }
    }
    return list;
  }

  private Signal signal(String signalName) {
    return signals.computeIfAbsent(signalName, k -> new Signal(this, k));
  }

  public String getName() {
    return name;
  }

  public String getPackage() {
    return pkg;
  }

  public int getPinNumber() {
    return pinNumber;
  }

  public List<Pin> getPins() {
    return pinOut;
  }

  public Pin getPin(String pinName) {
    for (Pin pin : pinOut) {
      if (pin.getName().equals(pinName)) {
        return pin;
      }
    }
    return null;
  }

  /** The signal of that name, or null. */
  public Signal getSignal(String signalName) {
    return signals.get(signalName);
  }

  public List<IP> getListOfIP() {
    return ips;
  }

  public IP getIP(String ipName) {
    for (IP ip : ips) {
      if (ip.getInstanceName().equals(ipName)) {
        return ip;
      }
    }
    return null;
  }

  public List<Peripheral> getPeripherals() {
    List<Peripheral> list = new ArrayList<>();
    for (IP ip : ips) {
      if (ip instanceof Peripheral) {
        list.add((Peripheral) ip);
      }
    }
    return list;
  }

  public List<Mode> getVariants() {
    return variants;
  }

  public List<Pin> getMappedPins() {
    List<Pin> list = new ArrayList<>();
    for (Pin pin : pinOut) {
      if (!pin.isFree()) {
        list.add(pin);
      }
    }
    return list;
  }

  public boolean hasAPowerPad() {
    for (Pin pin : pinOut) {
      if (pin.getType().equals("POWERPAD")) {
        return true;
      }
    }
    return false;
  }

  /** Frees every pin and clears every mode. */
  public void clearPinout() {
    for (Pin pin : pinOut) {
      pin.clear();
    }
    for (IP ip : ips) {
      for (Mode mode : ip.modes) {
        mode.set = false;
      }
    }
    MxSystem.getMxSystem().firePropertyChange("EventMcuDisableAllPeripherals", null, "clear");
  }

  /** Clears each set mode that has a signal left without a pin. */
  void clearModesMissingAPin() {
    for (IP ip : ips) {
      for (Mode mode : ip.modes) {
        for (Signal signal : mode.signals) {
          if (mode.set && signal.getMappedPin() == null) {
            mode.set = false;
            MxSystem.getMxSystem().firePropertyChange("EventMcuChangeMode", null, mode);
          }
        }
      }
    }
  }

  /** Selects or deselects a variant: swaps the signals of each of its pin pairs when it changes. */
  public void synchroVariant(String variantInternalName, boolean selected) {
    for (Mode variant : variants) {
      if (variant.getInternalName().equals(variantInternalName)) {
        if (variant.set != selected) {
          swap(variant);
        }
        variant.set = selected;
        MxSystem.getMxSystem().firePropertyChange("EventMcuVariantChanged", null, variant);
      }
    }
  }

  private void swap(Mode variant) {
    for (String[] pair : variant.pinPairs) {
      Pin a = getPin(pair[0]);
      Pin b = getPin(pair[1]);
      List<Signal> s = a.signals;
      a.signals = b.signals;
      b.signals = s;
      s = a.mapped;
      a.mapped = b.mapped;
      b.mapped = s;
    }
  }

  /**
   * A copy of the pinout state: per pin (drawing order) the mapped signal names, label, lock and
   * stack; the set modes and variants.
   */
  private static final class Configuration {
    final List<List<String>> mapped = new ArrayList<>();
    final List<String> labels = new ArrayList<>();
    final Set<Integer> locked = new HashSet<>();
    final Set<Integer> stacked = new HashSet<>();
    final Set<String> modes = new HashSet<>();
    final Set<String> variants = new HashSet<>();
  }

  public Object storeConfiguration() {
    Configuration c = new Configuration();
    updateConfiguration(c);
    return c;
  }

  /** Overwrites the given snapshot with the current state. */
  public void updateConfiguration(Object snapshot) {
    Configuration c = (Configuration) snapshot;
    c.mapped.clear();
    c.labels.clear();
    c.locked.clear();
    c.stacked.clear();
    c.modes.clear();
    c.variants.clear();
    for (int i = 0; i < pinOut.size(); i++) {
      Pin pin = pinOut.get(i);
      List<String> names = new ArrayList<>();
      for (Signal s : pin.mapped) {
        names.add(s.getName());
      }
      c.mapped.add(names);
      c.labels.add(pin.label);
      if (pin.locked) {
        c.locked.add(i);
      }
      if (pin.stacked) {
        c.stacked.add(i);
      }
    }
    for (IP ip : ips) {
      for (Mode mode : ip.modes) {
        if (mode.set) {
          c.modes.add(ip.getInstanceName() + ":" + mode.getInternalName());
        }
      }
    }
    for (Mode variant : variants) {
      if (variant.set) {
        c.variants.add(variant.getInternalName());
      }
    }
  }

  /** Applies a snapshot made by storeConfiguration. */
  public void restoreConfiguration(Object snapshot) {
    Configuration c = (Configuration) snapshot;
    for (Mode variant : variants) {
      boolean on = c.variants.contains(variant.getInternalName());
      if (variant.set != on) {
        swap(variant);
        variant.set = on;
      }
    }
    for (int i = 0; i < pinOut.size(); i++) {
      Pin pin = pinOut.get(i);
      pin.mapped.clear();
      for (String s : c.mapped.get(i)) {
        pin.mapped.add(getSignal(s));
      }
      pin.label = c.labels.get(i);
      pin.locked = c.locked.contains(i);
      pin.stacked = c.stacked.contains(i);
    }
    for (IP ip : ips) {
      for (Mode mode : ip.modes) {
        mode.set = c.modes.contains(ip.getInstanceName() + ":" + mode.getInternalName());
      }
    }
    MxSystem.getMxSystem().firePropertyChange("EventMcuRestorePinOut", null, "restore");
  }
}

// Plain stand-in for the host application: not the host's own code.
package com.st.microxplorer.mcu;

import java.util.ArrayList;
import java.util.List;

/**
 * One IP instance of the MCU (a peripheral or a pin-less IP) with its modes.
 */
public class IP {

  private final String instanceName;
  private final String userName;
  final List<Mode> modes = new ArrayList<>();

  IP(String instanceName, String userName) {
    this.instanceName = instanceName;
    this.userName = userName;
  }

  public String getInstanceName() {
    return instanceName;
  }

  /** The user's name for the instance, or null. */
  public String getUserName() {
    return userName;
  }

  public List<Mode> getModes() {
    return modes;
  }
}

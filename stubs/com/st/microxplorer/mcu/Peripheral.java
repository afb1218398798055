// Plain stand-in for the host application: not the host's own code.
package com.st.microxplorer.mcu;

/**
 * An IP whose modes carry signals that sit on pins.
 */
public class Peripheral extends IP {

  Peripheral(String instanceName, String userName) {
    super(instanceName, userName);
  }
}

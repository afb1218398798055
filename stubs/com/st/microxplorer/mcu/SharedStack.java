// Plain stand-in for the host application: not the host's own code.
package com.st.microxplorer.mcu;

/**
 * A signal whose pin is shared by several stacked signals; tells whether one of them is active.
 * Nothing in the stand-in implements it.
 */
public interface SharedStack {

  boolean isActivated(Signal signal);
}

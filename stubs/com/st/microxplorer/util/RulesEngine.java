// Plain stand-in for the host application.
package com.st.microxplorer.util;

import java.util.Set;

/**
 * Picks the name of an image to show next to a pin from the pin and its signals. No rule is
 * defined here, so there is never an image.
 */
public class RulesEngine {

  /** Returns the image name for the pin, or null when no rule applies. */
  public static String getResult(String pinName, Set<String> signalNames) {
    return null;
  }
}

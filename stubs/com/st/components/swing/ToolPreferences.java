// Plain stand-in for the host application.
package com.st.components.swing;

import java.util.prefs.Preferences;

/**
 * Gives access to the user preferences of the tool.
 */
public class ToolPreferences {

  private static final Accessor accessor =
      new Accessor(Preferences.userRoot().node("pinout-and-configuration"));

  public static Accessor getPreferencesAccessor() {
    return accessor;
  }

  /**
   * Reads and writes string values of one preferences node.
   */
  public static class Accessor {

    private final Preferences node;

    Accessor(Preferences node) {
      this.node = node;
    }

    public String readString(String key, String def) {
      return node.get(key, def);
    }

    public void writeString(String key, String value) {
      node.put(key, value);
    }
  }
}

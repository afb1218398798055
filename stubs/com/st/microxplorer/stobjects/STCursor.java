// Plain stand-in for the host application.
package com.st.microxplorer.stobjects;

import java.awt.Component;
import java.awt.Cursor;

/**
 * Switches a component between the wait cursor and the default cursor.
 */
public class STCursor {

  public static void startWaitCursor(Component component) {
    component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

  public static void stopWaitCursor(Component component) {
    component.setCursor(Cursor.getDefaultCursor());
  }
}

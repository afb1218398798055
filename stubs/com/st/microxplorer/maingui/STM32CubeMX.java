// Plain stand-in for the host application.
package com.st.microxplorer.maingui;

/**
 * The host's launcher, which gives access to the main window.
 */
public class STM32CubeMX {

  public static IMainFrame getIMainFrame() {
    return MicroXplorer.getIMainFrame();
  }
}

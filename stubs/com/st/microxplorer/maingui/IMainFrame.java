// Plain stand-in for the host application.
package com.st.microxplorer.maingui;

import java.awt.Component;

/**
 * The host's main window: its frame and its main panel.
 */
public interface IMainFrame {

  Component getRootFrame();

  MainPanel getMainPanel();
}

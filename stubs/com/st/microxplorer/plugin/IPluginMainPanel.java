// Plain stand-in for the host application.
package com.st.microxplorer.plugin;

import java.awt.Component;

/**
 * What the host offers to its plug-ins: its main frame and its colours.
 */
public interface IPluginMainPanel {

  Component getFrame();

  IPluginColorsManager getColorsManager();
}

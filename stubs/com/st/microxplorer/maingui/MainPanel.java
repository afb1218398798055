// Plain stand-in for the host application.
package com.st.microxplorer.maingui;

import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;

/**
 * The host's main panel, which gives access to the plug-ins.
 */
public class MainPanel {

  /** The host always runs as a stand-alone application here. */
  public static boolean IsUsedInEclipse() {
    return false;
  }

  public PluginView getPlugin(String name) {
    return PluginManage.getPlugin(name);
  }
}

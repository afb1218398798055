// Plain stand-in for the host application.
package com.st.microxplorer.plugin;

import java.awt.Color;

/**
 * Gives the colour the host uses for a name.
 */
public interface IPluginColorsManager {

  Color getColor(String name);
}

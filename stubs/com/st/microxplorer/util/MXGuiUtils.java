// Plain stand-in for the host application.
package com.st.microxplorer.util;

import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Image helpers of the tool.
 */
public class MXGuiUtils {

  /**
   * Returns the class-path image of that name scaled to width x height, or null when the name is
   * null or no such image exists.
   */
  public static Image getImage(String name, int width, int height) {
    if (name == null) {
      return null;
    }
    URL url = MXGuiUtils.class.getResource(name);
    if (url == null) {
      return null;
    }
    return new ImageIcon(url).getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH);
  }
}

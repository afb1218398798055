// Plain stand-in for the host application.
package com.st.microxplorer.customgui;

import java.awt.Color;

/**
 * The colours of the tool.
 */
public enum STGraphicChart {
  Black(new Color(0, 0, 0)),
  White(new Color(255, 255, 255)),
  VeryLightGray(new Color(240, 240, 240)),
  LightBlue(new Color(57, 130, 196)),
  DarkGray(new Color(90, 90, 90)),
  Fuchsia(new Color(255, 0, 255)),
  LightGreen(new Color(144, 238, 144)),
  Orange(new Color(255, 165, 0)),
  LightGray(new Color(192, 192, 192));

  private final Color color;

  STGraphicChart(Color color) {
    this.color = color;
  }

  public Color getColor() {
    return color;
  }

  public static Color getWhiteBackgroundColor() {
    return White.color;
  }

  public static Color getDarkGreyBackgroundColor() {
    return DarkGray.color;
  }

  public static Color getWhiteFontColor() {
    return White.color;
  }
}

// Plain stand-in for the host application.
package com.st.microxplorer.customgui;

import java.awt.Dimension;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Sizes and shared graphic constants of the tool.
 */
public class STGuiConst {

  public static final int WHITEBORDER_THICKNESS = 5;
  public static final Dimension DIMENSION_CONTEXTMENUBAR = new Dimension(160, 25);
  public static final Icon EMPTYSQUAREICON15 =
      new ImageIcon(new BufferedImage(15, 15, BufferedImage.TYPE_INT_ARGB));

  /** Rounds a size to the nearest int. */
  public static int resizeInt(double size) {
    return (int) Math.round(size);
  }
}

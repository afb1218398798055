// Plain stand-in for the host application.
package com.st.microxplorer.customgui;

import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The icons of the tool. Each one is a blank transparent image of the asked size.
 */
public enum IconsList {
  Search, Menu, MenuOpen, MenuBlue, PinoutView, SystemView, ZoomIn, ZoomOut, NoZoom, RotateCW,
  RotateCCW, FlipHorizon, FlipVertical, BlackPin, StackedPin, Expand, CursorMove, CursorCopy;

  private static final int DEFAULT_SIZE = 24;

  public Icon getIcon() {
    return getIcon(DEFAULT_SIZE, DEFAULT_SIZE);
  }

  public Icon getIcon(int size) {
    return getIcon(size, size);
  }

  public Icon getIcon(int width, int height) {
    return new ImageIcon(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
  }

  public Image getImage() {
    return new BufferedImage(DEFAULT_SIZE, DEFAULT_SIZE, BufferedImage.TYPE_INT_ARGB);
  }
}

// Plain stand-in for the host application.
package com.st.microxplorer.maingui;

import java.awt.Component;

import javax.swing.JPanel;

/**
 * A sliding panel at one side of the window. The stand-in does not slide: {@link #slider} is the
 * content itself, whatever the side.
 */
public class NewUI_SliderPanel {

  public Component slider;

  public NewUI_SliderPanel(String position, JPanel content) {
    slider = content;
  }
}

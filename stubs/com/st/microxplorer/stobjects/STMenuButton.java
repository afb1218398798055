// Plain stand-in for the host application.
package com.st.microxplorer.stobjects;

import javax.swing.JButton;

/**
 * A flat button for a menu bar.
 */
@SuppressWarnings("serial")
public class STMenuButton extends JButton {

  public STMenuButton(String text) {
    super(text);
    setBorderPainted(false);
    setContentAreaFilled(false);
    setFocusPainted(false);
  }
}

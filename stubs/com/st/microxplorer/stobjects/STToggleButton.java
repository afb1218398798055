// Plain stand-in for the host application.
package com.st.microxplorer.stobjects;

import javax.swing.JToggleButton;

/**
 * The toggle button of the tool.
 */
@SuppressWarnings("serial")
public class STToggleButton extends JToggleButton {

  public STToggleButton(String text) {
    super(text);
  }
}

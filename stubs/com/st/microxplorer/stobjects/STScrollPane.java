// Plain stand-in for the host application.
package com.st.microxplorer.stobjects;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * The scroll pane of the tool.
 */
@SuppressWarnings("serial")
public class STScrollPane extends JScrollPane {

  public STScrollPane() {
    super();
  }

  public STScrollPane(Component view) {
    super(view);
  }

  public STScrollPane(int vsbPolicy, int hsbPolicy) {
    super(vsbPolicy, hsbPolicy);
  }
}

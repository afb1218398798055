// Plain stand-in for the host application.
package com.st.microxplorer.plugin;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * The host's "ThirdParty" plug-in. Task 11 opens the "Additional Softwares" dialog, which has no
 * software to offer.
 */
class ThirdPartyPlugin extends PluginView {

  @Override
  public String getName() {
    return "ThirdParty";
  }

  @Override
  public Object getSpecificTask(int code, Object param) {
    if (code == 11) {
      JDialog dialog = new JDialog((Frame) parentPanel.getFrame(), "Additional Softwares", false);
      JLabel label = new JLabel("No additional software is available.");
      label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      dialog.add(label, BorderLayout.CENTER);
      JButton close = new JButton("Close");
      close.addActionListener(e -> dialog.dispose());
      dialog.add(close, BorderLayout.SOUTH);
      dialog.pack();
      dialog.setLocationRelativeTo(parentPanel.getFrame());
      dialog.setVisible(true);
    }
    return null;
  }
}

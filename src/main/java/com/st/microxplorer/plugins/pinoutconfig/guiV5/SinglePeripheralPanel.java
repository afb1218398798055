package com.st.microxplorer.plugins.pinoutconfig.guiV5;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mode;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Mode panel of the selected peripheral: one check box per mode; checking it sets the mode and
 * unchecking clears it.
 */
@SuppressWarnings("serial")
public class SinglePeripheralPanel extends JPanel {

  public SinglePeripheralPanel() {
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
  }

  /**
   * Shows the modes of the given IP, or nothing for null.
   */
  public void setIP(IP ip) {
    removeAll();
    if (ip != null) {
      for (Mode mode : ip.getModes()) {
        JCheckBox modeBox = new JCheckBox(mode.getName(), mode.isSet());
        modeBox.addActionListener(e -> mode.set(modeBox.isSelected()));
        add(modeBox);
      }
    }
    revalidate();
    repaint();
  }
}

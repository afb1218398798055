// Plain stand-in for the host application.
package com.st.microxplorer.plugin;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mxsystem.MxSystem;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The host's "Configuration" plug-in. Task 1 gives a panel listing the MCU's peripherals with
 * their set modes. When an IP of the MCU is selected, it sends a configuration panel for that IP.
 * When the project closes, no IP is selected any more and no error is reported.
 */
class ConfigurationPlugin extends PluginView implements PropertyChangeListener {

  private final JPanel overview = new JPanel();

  ConfigurationPlugin() {
    overview.setLayout(new BoxLayout(overview, BoxLayout.Y_AXIS));
    MxSystem.getMxSystem().addPropertyChangeListener(this);
  }

  @Override
  public String getName() {
    return "Configuration";
  }

  @Override
  public Object getSpecificTask(int code, Object param) {
    if (code == 1) {
      fillOverview();
      return overview;
    }
    return null;
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    if (!(evt.getSource() instanceof Mcu || evt.getSource() instanceof MxSystem)) {
      return;
    }
    fillOverview();
    if (evt.getPropertyName().equals("EventMxSystemCloseProject")) {
      MxSystem.getMxSystem().firePropertyChange("EventGuiConfigurationError", null, Boolean.FALSE);
      MxSystem.getMxSystem().firePropertyChange("EventGuiStatus", "NoIPSelected", null);
    }
    if (evt.getPropertyName().equals("EventGuiIPSelected")) {
      IP ip = null;
      if (evt.getOldValue() instanceof String) {
        ip = MxSystem.getMxMcu().getIP((String) evt.getOldValue());
      }
      if (ip != null) {
        MxSystem.getMxSystem().firePropertyChange("EventGuiStatus", "UpdatepanelConfig", ipPanel(ip));
      } else {
        MxSystem.getMxSystem().firePropertyChange("EventGuiStatus", "NoIPSelected", null);
      }
    }
  }

  /** One line per peripheral: its name, then its set modes. */
  private void fillOverview() {
    overview.removeAll();
    for (IP ip : MxSystem.getMxMcu().getPeripherals()) {
      overview.add(new JLabel(describe(ip)));
    }
    overview.revalidate();
    overview.repaint();
  }

  private static String describe(IP ip) {
    List<String> set = new ArrayList<>();
    for (Mode mode : ip.getModes()) {
      if (mode.isSet()) {
        set.add(mode.getName());
      }
    }
    return set.isEmpty() ? ip.getInstanceName() : ip.getInstanceName() + ": " + String.join(", ", set);
  }

  /** The IP's name and set modes, and a box that reports a configuration error. */
  private static JPanel ipPanel(IP ip) {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(new JLabel(describe(ip)));
    JCheckBox error = new JCheckBox("Configuration error");
    error.addActionListener(e -> MxSystem.getMxSystem().firePropertyChange(
        "EventGuiConfigurationError", null, Boolean.valueOf(error.isSelected())));
    panel.add(error);
    return panel;
  }
}

package com.st.microxplorer.plugins.pinoutconfig;

import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.pinoutconfig.gui.PeripheralFindDoer;
import com.st.microxplorer.plugins.pinoutconfig.gui.PeripheralSearchPanel;
import com.st.microxplorer.plugins.pinoutconfig.gui.PinOutPanel;
import com.st.microxplorer.plugins.pinoutconfig.guiV5.SinglePeripheralPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import org.apache.log4j.Logger;

/**
 * The "Pinout" plug-in. It owns the panels that the Pinout & Configuration view shows: the pinout
 * panel, the peripheral selection panel and the mode panel, and it keeps the selected IP.
 */
public class PinoutPlugin extends PluginView implements PeripheralFindDoer, PropertyChangeListener {

  static final Logger log = Logger.getLogger(PinoutPlugin.class.getName());

  private PinOutPanel pinOutPanel;
  private PeripheralSearchPanel peripheralSearchPanel = new PeripheralSearchPanel(this);
  private JPanel selectionPanel = new JPanel(new BorderLayout());
  private SinglePeripheralPanel modePanel = new SinglePeripheralPanel();
  /** Instance name of the selected IP, null when none. */
  private String selectedIPName;

  public PinoutPlugin() {
    selectionPanel.add(peripheralSearchPanel, BorderLayout.NORTH);
    selectionPanel.setPreferredSize(new Dimension(220, 0));
    MxSystem.getMxSystem().addPropertyChangeListener(this);
  }

  public String getName() {
    return "Pinout";
  }

  /**
   * 2: selection panel; 3: mode panel; 4: pinout panel; 5: selected IP name; 6: fits the pinout in
   * its window; 12: the pinout items of the view's Pinout menu, the zoom, rotate and flip items
   * being added to the menu given as parameter.
   */
  @Override
  public Object getSpecificTask(int code, Object param) {
    switch (code) {
      case 2:
        return selectionPanel;
      case 3:
        return modePanel;
      case 4:
        return getPinOutPanel();
      case 5:
        return selectedIPName;
      case 6:
        getPinOutPanel().fitInWindow();
        return null;
      case 12:
        List<JComponent> items = new ArrayList<JComponent>();
        if (param instanceof JMenu) {
          getPinOutPanel().addToMenuBar((JMenu) param);
          items.add(new JSeparator());
        }
        items.addAll(getPinOutPanel().getMenuItems());
        return items;
      default:
        return null;
    }
  }

  private PinOutPanel getPinOutPanel() {
    if (pinOutPanel == null) {
      pinOutPanel = new PinOutPanel(parentPanel);
      pinOutPanel.setPrefKey(getName());
      pinOutPanel.setWizzardMode(true);
    }
    return pinOutPanel;
  }

  /**
   * Selects the IP whose instance or user name is given, ignoring case.
   */
  @Override
  public boolean openIPNode(String ipName) {
    for (IP ip : MxSystem.getMxMcu().getListOfIP()) {
      if (ipName.equalsIgnoreCase(ip.getInstanceName()) || ipName.equalsIgnoreCase(ip.getUserName())) {
        MxSystem.getMxSystem().firePropertyChange("EventGuiIPSelected", ip.getInstanceName(), "never mind");
        return true;
      }
    }
    return false;
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    switch (evt.getPropertyName()) {
      case "EventGuiIPSelected":
        selectedIPName = (String) evt.getOldValue();
        modePanel.setIP(MxSystem.getMxMcu().getIP(selectedIPName));
        break;
      case "EventMxSystemChangeProject":
        peripheralSearchPanel.update();
        // fall through: a new project has no IP selected
      case "EventMxSystemCloseProject":
        selectedIPName = null;
        modePanel.setIP(null);
        break;
      case "EventMcuChangeMode":
      case "EventMcuRestorePinOut":
      case "EventMcuDisableAllPeripherals":
        modePanel.setIP(MxSystem.getMxMcu().getIP(selectedIPName));
        break;
      default:
        break;
    }
  }
}

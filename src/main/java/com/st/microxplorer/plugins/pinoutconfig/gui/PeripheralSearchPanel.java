package com.st.microxplorer.plugins.pinoutconfig.gui;

import com.st.components.swing.AutocompleteComboBox;
import com.st.components.util.StringSearchable;
import com.st.microxplorer.customgui.IconsList;
import com.st.microxplorer.mcu.IP;
import com.st.microxplorer.mxsystem.MxSystem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * Panel to offer peripheral search and opening functionality over the
 * microcontroller peripheral lists.
 *
 */
@SuppressWarnings("serial")
public class PeripheralSearchPanel extends JPanel {

  // START attributes for logging
  static final Logger log = Logger.getLogger(PeripheralSearchPanel.class.getName());
  // END

  /** The list of IPs names and user names. */
  List<String> IPsNames = new ArrayList<String>();

  /** The combo box used to search and open the peripheral. */
  private AutocompleteComboBox autoCompleteCB;
  /** An autocompletable list. Gets updated by <code>update</code>. */
  private StringSearchable searchable = new StringSearchable(new ArrayList<String>());
  /** The callback is implemented in the class wanting to use this panel. */
  private PeripheralFindDoer findDoer;
  /** The selected IP instance or name. */
  private String selected;

  /**
   * Creates an instance of the class by setting up its label, combo box,
   * listeners and callback.
   * 
   * @param findDoer
   */
  public PeripheralSearchPanel(PeripheralFindDoer findDoer) {
    // The callback receives the chosen name; it can be replaced through setCurPeripheralFindDoer.
    this.findDoer = findDoer;
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

    JLabel labelFindPanel = new JLabel(IconsList.Search.getIcon(20, 20));
    labelFindPanel.setToolTipText("Find Peripheral");
    add(labelFindPanel);
    searchable.setIgnoreCase(true);
    autoCompleteCB = new AutocompleteComboBox(searchable);
    autoCompleteCB.setName("FindPeripheralComboBox");
    autoCompleteCB.showPopupOnUpdate(false);
    add(autoCompleteCB);

    autoCompleteCB.addActionListener(new PeriphSearchActionListener());
    autoCompleteCB.getEditor().getEditorComponent().addKeyListener(new PeriphSearchKeyListener());
  }

  /**
   * Call this to update the content of the popup with the IP instance names and
   * user names.
   */
  public void update() {
    // Skipped while the MCU has no name; otherwise offers each IP instance name plus its user name
    // when one is set.
    if (!MxSystem.getMxMcu().getName().isEmpty()) {
      searchable.clearAll();
      for (IP ip : MxSystem.getMxMcu().getListOfIP()) {
        searchable.addItem(ip.getInstanceName());
        if (ip.getUserName() != null)
          searchable.addItem(ip.getUserName());
      }
    }
  }

  /**
   * Sets the current <code>PeripheralFindDoer</code> to be called upon finding an
   * IP.
   * 
   * @param findDoer The <code>PeripheralFindDoer</code> to set.
   */
  public void setCurPeripheralFindDoer(PeripheralFindDoer findDoer) {
    this.findDoer = findDoer;
  }

  /**
   * <code>ActionListener</code> that remembers the selected item and opens it
   * when it was picked with the mouse.
   */
  class PeriphSearchActionListener implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      JComboBox cb = (JComboBox) e.getSource();
      String searchWhat = (String) cb.getEditor().getItem();
      log.debug("searchWhat = " + searchWhat);
      // Empty text or an empty suggestion list leaves nothing to open.
      if (searchWhat.isEmpty() || cb.getItemCount() <= 0) {
        selected = null;
        return;
      }
      // Stored on every action so the Enter handler can open it later.
      selected = (String) cb.getSelectedItem();
      log.debug("selected = " + selected);
      log.debug("modifiers = " + e.getModifiers());
      // Only a mouse pick opens the peripheral here; moving through the list with the keyboard
      // just updates the stored selection.
      if ((e.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
        log.debug("mouse clicked. going to call findDoer. modifiers = " + e.getModifiers());
        if (selected != null && findDoer.openIPNode(selected)) {
          log.debug("openIPNode successfully, going to empty the autoCompleteCB");
          cb.setSelectedItem("");
        }
      }
    }
  }

  /**
   * {@link KeyAdapter} class to track keys pressed by user.
   */
  class PeriphSearchKeyListener extends KeyAdapter {
    @Override
    public void keyReleased(KeyEvent e) {
      int key = e.getKeyCode();
      // Enter opens the selection stored by the action listener; nothing happens before one was
      // made.
      if (key == KeyEvent.VK_ENTER && selected != null) {
        log.debug("VK_ENTER, going to call findDoer. selected = " + selected);
        if (findDoer.openIPNode(selected)) {
          log.debug("openIPNode successfully, going to empty the autoCompleteCB");
          autoCompleteCB.setSelectedItem("");
        }
      }
    }
  }

}

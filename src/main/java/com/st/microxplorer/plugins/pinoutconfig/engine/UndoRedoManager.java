package com.st.microxplorer.plugins.pinoutconfig.engine;

import com.st.microxplorer.maingui.MainPanel;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mcu.Signal;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.stobjects.STCursor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Organizes the history of actions performed by user and provides undo/redo
 * functionality.
 */
public class UndoRedoManager implements PropertyChangeListener {

  /** List of configurations */
  private List<Object> listOfConfig = null;
  /** List of Name of the peripheral that has triggered the event */
  private List<String> listOfIPName = null;
  /** Index of current configuration in list of configurations */
  private int currentConfig = -1;
  /** Index of current configuration in list of IP names */
  private int currentIPNameListIdx = -1;
  /** Number of maximum configurations */
  private int maxConfig = -2;
  /** Whether new configurations are recorded */
  private boolean recording = true;
  /** Undo menu */
  private JMenuItem m_clUndoMenu;
  /** Redo menu */
  private JMenuItem m_clRedoMenu;
  /** Undo button */
  private JButton m_clUndoButton;
  /** Redo button */
  private JButton m_clRedoButton;

  protected Mcu mcu;
  /**
   * Sentinel IP name for snapshots not tied to one peripheral; undo and redo restore these without
   * selecting an IP first.
   */
  private static String dontcare = "null";

  protected String curSelectedIPName = dontcare;

  /***************************************************************************
   * PUBLIC METHODS
   **************************************************************************/

  /**
   * Creates the class and initializes all data.
   */
  public UndoRedoManager() {
    // Both lists move together: entry i of listOfIPName is the IP that was selected when snapshot
    // i was stored.
    listOfConfig = new ArrayList<Object>();
    listOfIPName = new ArrayList<String>();
    MxSystem.getMxSystem().addPropertyChangeListener(this);
  }

  /**
   * Sets the undo and redo menus to a known state. Actions will be automatically
   * enabled/disabled depending on the context.
   * 
   * @param clUndoMenu The undo menu.
   * @param clRedoMenu The redo menu.
   */
  public void setUndoRedoMenus(JMenuItem clUndoMenu, JMenuItem clRedoMenu) {
    // Each call adds the listeners again, so register a given menu item only once.
    m_clUndoMenu = clUndoMenu;
    m_clRedoMenu = clRedoMenu;
    m_clUndoMenu.addActionListener(clUndoListener);
    m_clRedoMenu.addActionListener(clRedoListener);
  }

  /**
   * Sets the undo and redo buttons to a known state. Actions will be
   * automatically enabled/disabled depending on the context.
   * 
   * @param clUndoButton The undo button.
   * @param clRedoButton The redo button.
   */
  public void setUndoRedoButtons(JButton clUndoButton, JButton clRedoButton) {
    m_clUndoButton = clUndoButton;
    m_clRedoButton = clRedoButton;
    m_clUndoButton.addActionListener(clUndoListener);
    m_clRedoButton.addActionListener(clRedoListener);
  }

  public void clear() {
    listOfConfig.clear();
    listOfIPName.clear();
    currentConfig = -1;
    currentIPNameListIdx = -1;
    checkUndoRedoActions();
  }

  /**
   * The history keeps at most maxcount + 1 snapshots, i.e. maxcount undo steps; the default -2
   * never matches a list size, so there is no limit until this is called.
   */
  public void setUndoLimit(int maxcount) {
    maxConfig = maxcount;
  }

  /**
   * Leaves a single snapshot of the current state, so undo stays disabled until the next change;
   * nothing is stored while recording is off.
   */
  public void startSession() {
    listOfConfig.clear();
    listOfIPName.clear();
    add();
    checkUndoRedoActions();
  }

  /**
   * Tells the subscribed data provider to revert to the previous archived state.
   */
  public void undo() {
    // Runs later on the event dispatch thread, after the triggering event has been handled.
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        if (isUndoAvailable()) {
          if (!MainPanel.IsUsedInEclipse()) {
            // Show a wait cursor while the configuration is restored
            STCursor.startWaitCursor(MicroXplorer.getIMainFrame().getRootFrame());
          }
          String IPName = listOfIPName.get(currentIPNameListIdx);
          // A change made on another IP takes two undos: the first only selects that IP, the
          // second restores. Example: [A by X, B by Y] at index 1 with X selected; undo selects Y,
          // the next undo restores A and both indices become 0.
          if (curSelectedIPName.equals(IPName) || IPName.equals(dontcare)) {
            currentConfig--;
            MxSystem.getMxMcu().restoreConfiguration(listOfConfig.get(currentConfig));
            currentIPNameListIdx--;
          } else {
            // The IP name travels in the old value, where the listener below reads it.
            MxSystem.getMxSystem().firePropertyChange("EventGuiIPSelected", IPName, "never mind");
            curSelectedIPName = IPName;
          }
          if (!MainPanel.IsUsedInEclipse()) {
            STCursor.stopWaitCursor(MicroXplorer.getIMainFrame().getRootFrame());
          }
        }
        checkUndoRedoActions();
      }
    });
  }

  /**
   * Tells the subscribed data provider to revert to the next archived state.
   */
  public void redo() {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        if (isRedoAvailable()) {

          if (!MainPanel.IsUsedInEclipse()) {
            // Show a wait cursor while the configuration is restored
            STCursor.startWaitCursor(MicroXplorer.getIMainFrame().getRootFrame());
          }
          // Step to the next entry to read which IP recorded it.
          currentIPNameListIdx++;
          String IPName = listOfIPName.get(currentIPNameListIdx);
          if (curSelectedIPName.equals(IPName) || IPName.equals(dontcare)) {
            currentConfig++;
            MxSystem.getMxMcu().restoreConfiguration(listOfConfig.get(currentConfig));
          } else {
            MxSystem.getMxSystem().firePropertyChange("EventGuiIPSelected", IPName, "never mind");
            curSelectedIPName = IPName;
            // only the IP was selected, the configuration is restored on the next redo
            currentIPNameListIdx--;
          }
          if (!MainPanel.IsUsedInEclipse()) {
            STCursor.stopWaitCursor(MicroXplorer.getIMainFrame().getRootFrame());
          }
        }
        checkUndoRedoActions();
      }
    });
  }

  /**
   * Overwrites the current snapshot in place instead of adding an undo step; does nothing before
   * the first snapshot.
   */
  public void update() {
    if (currentConfig < 0) {
      return;
    }

    MxSystem.getMxMcu().updateConfiguration(listOfConfig.get(currentConfig));
  }

  /**
   * Records the current MCU state as a new entry tagged with the selected IP; skipped while
   * recording is off.
   */
  public void add() {

    if (recording == false) {
      return;
    }

    // A new change discards every redo entry after the current one.
    if (currentConfig < listOfConfig.size() - 1) {
      for (int index = listOfConfig.size() - 1; index > currentConfig; index--) {
        listOfConfig.remove(index);
      }
    }
    // dealt with listOfIPName
    int listSz = listOfIPName.size() - 1;
    if (currentIPNameListIdx < listSz) {
      // The subList end is exclusive, so this clears every index after currentIPNameListIdx.
      listOfIPName.subList(currentIPNameListIdx + 1, listSz + 1).clear();
    }

    // drop the oldest entry once the undo limit is reached
    if (listOfConfig.size() == maxConfig + 1) {
      listOfConfig.remove(0);
      listOfIPName.remove(0);
    }
    listOfConfig.add(MxSystem.getMxMcu().storeConfiguration());
    listOfIPName.add(curSelectedIPName);
    // Both indices end on the new entry, so redo becomes unavailable.
    currentConfig = listOfConfig.size() - 1;
    currentIPNameListIdx = listOfIPName.size() - 1;
  }

  /**
   * Returns true if a state available for redo, false otherwise.
   * 
   * @return True if a state available for redo, false otherwise.
   */
  public boolean isRedoAvailable() {
    return (listOfConfig.size() > 0) && (currentConfig < listOfConfig.size() - 1);
  }

  /**
   * Returns true if a state available for undo, false otherwise.
   * 
   * @return True if a state available for undo, false otherwise.
   */
  public boolean isUndoAvailable() {
    // Index 0 is the session's starting snapshot, so there is nothing to undo before it.
    return (currentConfig > 0);
  }

  public void setRecordingState(boolean set) {
    recording = set;
  }

  /**
   * Event listener for undo actions (buttons, menu).
   */
  private ActionListener clUndoListener = new ActionListener() {
    @Override
    public void actionPerformed(ActionEvent clActionEvent) {
      undo();
    }
  };

  /**
   * Event listener for redo actions (buttons, menu).
   */
  private ActionListener clRedoListener = new ActionListener() {
    @Override
    public void actionPerformed(ActionEvent clActionEvent) {
      redo();
    }
  };

  /**
   * For GUIs developers: this method should unable/enable the corresponding
   * buttons and menus if a redo or an undo actions are performed. For example,
   * if the redo is not available anymore, the user can make choice to disable
   * the menu or the button because unable. This management by the request is
   * important to inform the user if the action will succeed. You should call
   * this method in redo/undo methods.
   */
  private void checkUndoRedoActions() {
    // Each control is optional; only those registered through the setters are updated.
    if (m_clUndoMenu != null) {
      m_clUndoMenu.setEnabled(isUndoAvailable());
    }
    if (m_clUndoButton != null) {
      m_clUndoButton.setEnabled(isUndoAvailable());
    }
    if (m_clRedoMenu != null) {
      m_clRedoMenu.setEnabled(isRedoAvailable());
    }
    if (m_clRedoButton != null) {
      m_clRedoButton.setEnabled(isRedoAvailable());
    }
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // Only events raised by the MCU model or the system feed the history.
    if (!(evt.getSource() instanceof Mcu) && !(evt.getSource() instanceof MxSystem)) {
      return;
    }
    // A new project starts a fresh history whose first snapshot is the loaded project.
    if (evt.getPropertyName().equals("EventMxSystemChangeProject")) {
      clear();

      startSession();

      // Remember the internal object reference
      mcu = MxSystem.getMxMcu();
    }

    if (evt.getPropertyName().equals("EventMxSystemCloseProject")) {
      clear();
      checkUndoRedoActions();
    }

    if (evt.getPropertyName().equals("EventMcuContextChange")) {
      add();
      checkUndoRedoActions();
    }
    if (evt.getPropertyName().equals("EventMcuChangeMode") || evt.getPropertyName().equals("EventMcuChangePin") || evt
        .getPropertyName().equals("EventMcuStackPin") || evt.getPropertyName().equals("EventMcuLockPin")) {
      Object newValue = evt.getNewValue();
      String ipName = dontcare;
      if (newValue instanceof Mode) {
        ipName = ((Mode) newValue).getIPInstance();
      } else if (newValue instanceof Signal) {
        ipName = ((Signal) newValue).getIpName();
      } else if (newValue instanceof String) {
        ipName = (String) newValue;
      }
      // Names that are not an IP of the current MCU keep the previous selection.
      if (MxSystem.getMxMcu().getIP(ipName) != null) {
        // remember the IP that triggered the change
        curSelectedIPName = ipName;
      }
      add();
      checkUndoRedoActions();
    }
    if (evt.getPropertyName().equals("EventMcuDisableAllPeripherals") || evt.getPropertyName()
        .equals("EventMcuChangeKeepUser") || evt.getPropertyName().equals("EventMxSystemImportProject")) {
      // These changes span several IPs, so the entry gets the sentinel and undo restores it
      // directly.
      curSelectedIPName = dontcare;
      add();
      checkUndoRedoActions();
    }
    // Label and pin configuration edits amend the current snapshot rather than adding an undo
    // step.
    if (evt.getPropertyName().equals("EventMcuSetPinLabel")) {
      update();
    }
    if (evt.getPropertyName().equals("EventMcuConfiguredPin")) {
      update();
    }
    if (evt.getPropertyName().equals("EventGuiIPSelected")) {
      // the selected IP name is carried in the old value
      curSelectedIPName = (String) evt.getOldValue();
    }
    if (evt.getPropertyName().equals("EventMcuRestorePinOut")) {
      MxSystem.getMxSystem().firePropertyChange("EventGuiUndoRedo", curSelectedIPName, "never mind");
    }
  }

}

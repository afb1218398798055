package com.st.microxplorer.plugins.pinoutconfig.gui;

import com.st.components.swing.AutocompleteComboBox;
import com.st.components.util.StringSearchable;
import com.st.microxplorer.customgui.IconsList;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mcu.Signal;
import com.st.microxplorer.mxsystem.MxSystem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel to contain the combo box for interacting with the gpios and add some
 * label before it.
 */
@SuppressWarnings("serial")
public class FindPanel extends JPanel {

  /** A special <code>JComboBox</code> designed for fast searches. */
  private AutocompleteComboBox autoCompleteCB;
  /** An autocompletable list. Gets updated by <code>updateComboBox</code>. */
  private StringSearchable searchable = new StringSearchable(new ArrayList<String>());
  /** All pin names. Gets updated by <code>init()</code>. */
  private List<String> pins = new ArrayList<String>();
  /** Last search string to handle combobox events */
  private String lastSearch = "";
  /** Minimum size needed for a search to happend */
  private final int MINIMUM_SEARCH_SIZE = 2;
  /** Whether the search ignores case. Default is true. */
  private boolean ignoreCase = true;
  /** The Pin Search Component */
  PinSearch searchComponent;
  /** The ActionListener */
  ActionListener action;

  /**
   * Creates an instance of the class with a search icon label and an
   * <code>AutocompleteComboBox</code>.
   * 
   * @param searchStuff the component notified of the search results.
   */
  public FindPanel(PinSearch searchStuff) {
    searchComponent = searchStuff;
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    JLabel labelFindPanel = new JLabel(IconsList.Search.getIcon(24, 24));
    add(labelFindPanel);
    searchable.setIgnoreCase(ignoreCase);
    autoCompleteCB = new AutocompleteComboBox(searchable);
    autoCompleteCB.showPopupOnUpdate(false);
    add(autoCompleteCB);

    action = new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {

        JComboBox cb = (JComboBox) e.getSource();
        String searchWhat = (String) cb.getEditor().getItem();

        // Same non-empty text as last time, e.g. the action fired again: with several suggestions
        // the typed text is forced into the box, then the search reruns if long enough.
        if (lastSearch.equals(searchWhat) && !searchWhat.isEmpty()) {
          if (cb.getItemCount() > 1) {
            autoCompleteCB.force(searchWhat);
          }
          if (searchWhat.length() >= MINIMUM_SEARCH_SIZE) {
            List<String> matchPins = buildMatchingPins(searchWhat);
            searchComponent.startPinsSearch(matchPins);
          }
        } else if (!searchWhat.isEmpty() && searchWhat.length() >= MINIMUM_SEARCH_SIZE && cb.getItemCount() > 0) {
          lastSearch = searchWhat;
          List<String> matchPins = buildMatchingPins(searchWhat);
          searchComponent.startPinsSearch(matchPins);
        } else if (searchWhat.isEmpty() || cb.getItemCount() == 0 || searchWhat.length() < MINIMUM_SEARCH_SIZE) {
          searchComponent.stopPinsSearch();
          lastSearch = searchWhat;
        }
      }
    };
    autoCompleteCB.addActionListener(action);
  }

  /**
   * Retrieves all GPIOs whose name matches the supplied one.
   * 
   * @param searchWhat the signal name.
   * @return a list of all matching GPIOs. 
   */
  private List<String> getAllGPIOs(String searchWhat) {
    List<String> gpios = new ArrayList<>();
    for (Pin pin : MxSystem.getMxMcu().pinOut) {
      if (pin.isMappedWith(searchWhat, "")) {
        gpios.add(pin.getName());
      }
    }
    return gpios;
  }

  /**
   * Builds a list of pin names that match the supplied search string.
   * 
   * @param searchWhat The search string.
   * @return A list of matching pin names.
   */
  private List<String> buildMatchingPins(String searchWhat) {
    // With exactly one suggestion, it replaces the typed text and must match exactly: first a pin
    // name, then a signal, then a pin label.
    List<String> matchingPins = new ArrayList<String>();
    if (autoCompleteCB.getItemCount() == 1) {
      searchWhat = (String) autoCompleteCB.getItemAt(0);
      Pin pin = MxSystem.getMxMcu().getPin(searchWhat);
      if (pin != null) {
        matchingPins.add(searchWhat);
      } else {
        Signal signal = MxSystem.getMxMcu().getSignal(searchWhat);
        if (signal != null && signal.getMappedPin() != null) {
          // An IO signal returns every pin mapped with that name; other signals return only their
          // mapped pin.
          if (signal.isIOSignal())
            matchingPins.addAll(getAllGPIOs(searchWhat));
          else
            matchingPins.add(signal.getMappedPin().getName());
        } else {
          for (Pin p : MxSystem.getMxMcu().pinOut) {
            if (p.getPinLabel().equals(searchWhat))
              matchingPins.add(p.getName());
          }
        }
      }
    } else {
      // default case
      for (Pin pin : MxSystem.getMxMcu().pinOut) {
        // A pin is added once for each of its name, mapped signals and label that contains the
        // text, so names can repeat.
        if (match(pin.getName(), searchWhat))
          matchingPins.add(pin.getName());
        if (!pin.isFree()) {
          List<Signal> signals = pin.getMappedSignals();
          for (Signal sig : signals) {
            if (match(sig.getName(), searchWhat))
              matchingPins.add(pin.getName());
          }
        }
        if (pin.hasALabel()) {
          if (match(pin.getPinLabel(), searchWhat)) {
            matchingPins.add(pin.getName());
          }
        }
      }
    }
    return matchingPins;
  }

  /**
   * Matches a string with another one.
   * 
   * @param in     The left side.
   * @param subStr The right side (must be a substring of the left side to return
   *               true).
   * @return True if subStr is a substring of <code>in</code>, ignoring case
   *         when set up to do so.
   */
  private boolean match(String in, String subStr) {
    if (this.ignoreCase) {
      // Substring test; for example "a1" matches "PA10" when case is ignored.
      return in.toLowerCase().indexOf(subStr.toLowerCase()) != -1;
    } else {
      return in.indexOf(subStr) != -1;
    }
  }

  /**
   * Initializes the internal pins list with all the names of <code>Pin</code>
   * objects found in the current project.
   */
  public void init() {
    // Clearing lastSearch makes the next action count as a new search. Call before updateComboBox,
    // which reads the pins list.
    lastSearch = "";
    autoCompleteCB.setSelectedItem(null);
    this.pins.clear();
    for (Pin pin : MxSystem.getMxMcu().pinOut) {
      this.pins.add(pin.getName());
    }
  }

  /**
   * Fills the searchable list with the pin names collected by
   * <code>init()</code>, the pin labels and the mapped signal names.
   */
  public void updateComboBox() {
    // Nothing is rebuilt while the MCU has no name; otherwise the list is replaced with pin names,
    // labels and mapped signal names.
    if (!MxSystem.getMxMcu().getName().isEmpty()) {
      this.searchable.clearAll();
      this.searchable.addItemList(pins);

      for (Pin pin : MxSystem.getMxMcu().getPins()) {
        if (pin.hasALabel())
          this.searchable.addItem(pin.getPinLabel());
        if (!pin.isFree()) {
          for (Signal sig : pin.getMappedSignals()) {
            this.searchable.addItem(sig.getName());
          }
        }
      }

      lastSearch = "";
      this.autoCompleteCB.init();
    }
  }

  /**
   * Sets whether search ignores case.
   * 
   * @param state The string ccase.
   */
  public void setIgnoreCase(boolean state) {
    // Affects only pin matching; the autocomplete list keeps the setting it got in the
    // constructor.
    this.ignoreCase = state;
  }
}

package com.st.microxplorer.plugins.pinoutconfig.gui;

import java.util.List;

/**
 * An interface to communicate which pins are found by a search.
 */
public interface PinSearch {
  /**
   * Receives matching pin names; the list may be empty or repeat names.
   */
  public void startPinsSearch(List<String> usePins);

  public void stopPinsSearch();
}

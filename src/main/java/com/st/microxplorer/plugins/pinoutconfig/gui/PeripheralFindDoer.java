package com.st.microxplorer.plugins.pinoutconfig.gui;

/**
 * Interface for callback paradigm.
 *
 */
public interface PeripheralFindDoer {
  /**
   * Is called from the PeripheralSearchPanel to open the selected peripheral.
   * 
   * @param ipName
   * @return true if available peripheral has been opened
   */
  boolean openIPNode(String ipName);
}

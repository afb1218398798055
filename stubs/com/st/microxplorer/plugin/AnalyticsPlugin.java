// Plain stand-in for the host application.
package com.st.microxplorer.plugin;

import org.apache.log4j.Logger;

/**
 * The host's "AnalyticsPlugin" plug-in. Task 0 records an action name and logs it.
 */
class AnalyticsPlugin extends PluginView {

  static final Logger log = Logger.getLogger(AnalyticsPlugin.class.getName());

  private Object lastAction;

  @Override
  public String getName() {
    return "AnalyticsPlugin";
  }

  @Override
  public Object getSpecificTask(int code, Object param) {
    if (code == 0) {
      lastAction = param;
      log.info("action: " + lastAction);
    }
    return null;
  }
}

// Plain stand-in for the host application.
package com.st.microxplorer.plugin;

import com.lowagie.text.Document;
import com.st.microxplorer.maingui.MicroXplorer;

import java.awt.Component;
import java.io.PrintWriter;

/**
 * A plug-in of the host. Every method has a plain default body; plug-ins override what they
 * provide.
 */
public class PluginView {

  protected IPluginMainPanel parentPanel;
  protected boolean isMaster;
  private boolean pluginError;

  public String getName() {
    return "";
  }

  public Component getUI() {
    return null;
  }

  public void activatePlugin() {
  }

  public void deactivatePlugin() {
  }

  public void exit() {
  }

  public void resize() {
  }

  public void saveConfig(String path) {
  }

  public void loadConfig(String path) {
  }

  public Object getSpecificTask(int code, Object param) {
    return null;
  }

  public boolean generateTextReport(PrintWriter out) {
    return false;
  }

  public int generatePdfReport(Document document, int chapterNb) {
    return chapterNb;
  }

  /** Records the error state and lets the host show it in its title. */
  public void setPluginError(boolean error) {
    pluginError = error;
    MicroXplorer.updateTitle();
  }

  public boolean isPluginError() {
    return pluginError;
  }
}

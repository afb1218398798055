// Plain stand-in for the host application: not the host's own code.
package com.st.microxplorer.mxsystem;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;
import java.awt.GraphicsEnvironment;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import org.apache.log4j.Logger;

/**
 * The host's system singleton: the current project (its MCU model and properties) and the
 * property-change events of the whole application.
 */
public class MxSystem {

  static final Logger log = Logger.getLogger(MxSystem.class.getName());

  private static final MxSystem system = new MxSystem();

  private final PropertyChangeSupport support = new PropertyChangeSupport(this);
  private Mcu mcu = new Mcu(new Properties());
  private Properties properties = new Properties();
  private String projectPath;
  private boolean refreshing;

  public static MxSystem getMxSystem() {
    return system;
  }

  /** The current MCU; an empty one when no project is open. */
  public static Mcu getMxMcu() {
    return system.mcu;
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    support.addPropertyChangeListener(listener);
  }

  public void firePropertyChange(String name, Object oldValue, Object newValue) {
    support.firePropertyChange(name, oldValue, newValue);
  }

  public void refreshing(boolean on) {
    refreshing = on;
  }

  public void setProperty(String key, String value) {
    properties.setProperty(key, value);
  }

  public String getProperty(String key, String defaultValue) {
    return properties.getProperty(key, defaultValue);
  }

  /** The path of the open project, or null. */
  public String getProjectPath() {
    return projectPath;
  }

  /** Reads the project file, then lets every plug-in load its part. */
  public void openProject(String path) {
    firePropertyChange(MxSystemChangeEvents.EventMxSystemStartLoadProject, null, path);
    Properties p = new Properties();
    Mcu m;
    try (Reader in = Files.newBufferedReader(Paths.get(path))) {
      p.load(in);
      m = new Mcu(p);
    } catch (Exception e) {
      log.error("cannot load " + path, e);
      firePropertyChange(MxSystemChangeEvents.EventMxSystemLoadProjectFail, null, path);
      if (!GraphicsEnvironment.isHeadless()) {
        JDialog message = new JOptionPane("Cannot load " + path + ": " + e, JOptionPane.ERROR_MESSAGE)
            .createDialog("Open project");
        message.setModal(false);
        message.setVisible(true);
      }
      return;
    }
    properties = p;
    mcu = m;
    projectPath = path;
    for (PluginView plugin : PluginManage.getPlugins()) {
      plugin.loadConfig(path);
    }
    firePropertyChange(MxSystemChangeEvents.EventMxSystemChangeProject, null, path);
  }

  /** Lets every plug-in save its part, then writes the model keys and all properties. */
  public void saveProject(String path) {
    for (PluginView plugin : PluginManage.getPlugins()) {
      plugin.saveConfig(path);
    }
    try (Writer out = Files.newBufferedWriter(Paths.get(path))) {
      properties.store(out, null);
      projectPath = path;
    } catch (Exception e) {
      log.error("cannot save " + path, e);
    }
  }

  public void closeProject() {
    mcu = new Mcu(new Properties());
    properties = new Properties();
    projectPath = null;
    firePropertyChange(MxSystemChangeEvents.EventMxSystemCloseProject, null, "close");
  }
}

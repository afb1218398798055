// Plain stand-in for the host application.
package com.st.microxplorer.plugin;

import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mxsystem.MxSystem;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Creates and holds the plug-ins: those declared as {@link PluginView} services, plus the host's
 * own "Configuration", "ThirdParty" and "AnalyticsPlugin". They are created on first use, and each
 * gets the host panel as parentPanel.
 */
public class PluginManage {

  private static final Map<String, Color> colors = new HashMap<>();

  static {
    colors.put("ChipBorderColor", new Color(64, 64, 64));
    colors.put("ChipTextColor", new Color(230, 230, 230));
    colors.put("PinAlimBkgColor", new Color(255, 236, 130));
    colors.put("PinAlimTextColor", Color.BLACK);
    colors.put("ReservedPinBkgColor", new Color(189, 183, 107));
    colors.put("ReservedPinTxtColor", Color.BLACK);
    colors.put("BlockPinBkgColor", new Color(100, 149, 237));
    colors.put("BlockPinTxtColor", Color.WHITE);
    colors.put("AlternatePinBkgColor", new Color(255, 165, 0));
    colors.put("AlternatePinTxtColor", Color.BLACK);
    colors.put("PinMovedBkgColor", new Color(186, 85, 211));
    colors.put("PinMovedTxtColor", Color.WHITE);
    colors.put("PinSingleMappedColor", new Color(170, 230, 170));
    colors.put("PinNotInUseTxtColor", Color.BLACK);
    colors.put("InUseColor", new Color(40, 160, 70));
    colors.put("PinInUseTxtColor", Color.WHITE);
    colors.put("MonoIOPinBkgColor", new Color(176, 196, 222));
    colors.put("NotInUseColor", new Color(211, 211, 211));
    colors.put("PinDetailTxtColor", new Color(40, 40, 40));
    colors.put("ZeroPinCircleBkgColor", new Color(200, 200, 200));
    colors.put("ZeroPinCircleFgdColor", new Color(64, 64, 64));
    colors.put("PopupInUseColor", new Color(120, 200, 120));
    colors.put("PopupNotInUseColor", new Color(230, 230, 230));
  }

  private static final IPluginMainPanel mainPanel = new IPluginMainPanel() {
    @Override
    public Component getFrame() {
      return MicroXplorer.getIMainFrame().getRootFrame();
    }

    @Override
    public IPluginColorsManager getColorsManager() {
      return colors::get;
    }
  };

  private static List<PluginView> plugins;

  /**
   * The list is set before the plug-ins are created, so a plug-in that calls back here while
   * being built sees the ones made so far.
   */
  public static List<PluginView> getPlugins() {
    if (plugins == null) {
      plugins = new ArrayList<>();
      for (PluginView plugin : ServiceLoader.load(PluginView.class)) {
        plugins.add(plugin);
      }
      plugins.add(new ConfigurationPlugin());
      plugins.add(new ThirdPartyPlugin());
      plugins.add(new AnalyticsPlugin());
      for (PluginView plugin : plugins) {
        plugin.parentPanel = mainPanel;
      }
    }
    return plugins;
  }

  /** The plug-in whose getName() is the given name, or null. */
  public static PluginView getPlugin(String name) {
    for (PluginView plugin : getPlugins()) {
      if (name.equals(plugin.getName())) {
        return plugin;
      }
    }
    return null;
  }

  /**
   * On the event dispatch thread: registers the view, shows its UI as the frame content, activates it, then opens the project
   * given on the command line, if any.
   */
  public static void addDebugPluginView(PluginView view) {
    if (!SwingUtilities.isEventDispatchThread()) {
      try {
        SwingUtilities.invokeAndWait(() -> addDebugPluginView(view));
      } catch (Exception ex) {
        throw new IllegalStateException(ex);
      }
      return;
    }
    getPlugins().add(view);
    view.parentPanel = mainPanel;
    JFrame frame = (JFrame) mainPanel.getFrame();
    frame.getContentPane().add(view.getUI());
    frame.pack();
    frame.setVisible(true);
    view.activatePlugin();
    String[] args = MicroXplorer.getArgs();
    if (args.length > 0) {
      MxSystem.getMxSystem().openProject(args[0]);
    }
  }
}

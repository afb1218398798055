package com.st.microxplorer.plugins.pinoutandconfiguration;

import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.pinoutconfig.gui.PinOutPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.text.JTextComponent;

/**
 * Test helper: starts the program once through the view's main, as the README's start command
 * does, and opens copies of the sample MCU files.
 */
public class Program {

  private static Path dir;

  /** Starts the program on a copy of the QFP sample; later calls do nothing. */
  public static synchronized void start() throws Exception {
    if (dir == null) {
      dir = Files.createTempDirectory("pinout");
      PinoutAndConfigurationView.main(new String[] { copy("qfp48.mcu") });
      flush();
    }
  }

  /** Copies a sample of stubs/mcu into the temporary folder and returns the copy's path. */
  public static String copy(String sample) throws Exception {
    Path target = dir.resolve(sample);
    Files.copy(Paths.get("stubs/mcu", sample), target, StandardCopyOption.REPLACE_EXISTING);
    return target.toString();
  }

  /** Opens a fresh copy of a sample as the project, on the event thread. */
  public static void open(String sample) throws Exception {
    start();
    String path = copy(sample);
    onEdt(() -> MxSystem.getMxSystem().openProject(path));
  }

  /** Types the IP name in the left pane's peripheral search and presses Enter. */
  public static void search(String ip) throws Exception {
    JComboBox<?> combo = find(view().selectionPanel, JComboBox.class);
    Component editor = combo.getEditor().getEditorComponent();
    onEdt(() -> ((JTextComponent) editor).setText(ip));
    onEdt(() -> editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n')));
  }

  public static void onEdt(Runnable task) throws Exception {
    EventQueue.invokeAndWait(task);
    flush();
  }

  /** Waits until the tasks queued on the event thread, and those they queue, have run. */
  public static void flush() throws Exception {
    for (int i = 0; i < 3; i++) {
      EventQueue.invokeAndWait(() -> { });
    }
  }

  public static PluginView plugin(String name) {
    return PluginManage.getPlugin(name);
  }

  public static PinoutAndConfigurationView view() {
    return (PinoutAndConfigurationView) plugin("Pinout & Configuration");
  }

  public static PinOutPanel pinout() {
    return (PinOutPanel) plugin("Pinout").getSpecificTask(4, null);
  }

  public static JFrame frame() {
    for (Frame frame : Frame.getFrames()) {
      if (frame.isVisible() && frame instanceof JFrame) {
        return (JFrame) frame;
      }
    }
    return null;
  }

  /** The first component of the given type under the container, or null. */
  public static <T extends Component> T find(Container root, Class<T> type) {
    for (Component child : root.getComponents()) {
      if (type.isInstance(child)) {
        return type.cast(child);
      }
      if (child instanceof Container) {
        T found = find((Container) child, type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}

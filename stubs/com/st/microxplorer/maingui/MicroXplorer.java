// Plain stand-in for the host application.
package com.st.microxplorer.maingui;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfWriter;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

/**
 * The host's main window: a frame with a File menu, whose content a plug-in fills. The frame is
 * made on first need, by {@link #main} or by a caller of {@link #getIMainFrame()}.
 */
public class MicroXplorer {

  static final Logger log = Logger.getLogger(MicroXplorer.class.getName());

  private static final String TITLE = "Pinout & Configuration";

  private static String[] args = new String[0];
  private static JFrame frame;
  private static final MainPanel mainPanel = new MainPanel();

  private static final IMainFrame mainFrame = new IMainFrame() {
    @Override
    public Component getRootFrame() {
      return getFrame();
    }

    @Override
    public MainPanel getMainPanel() {
      return mainPanel;
    }
  };

  /**
   * Keeps the arguments (the first one is a project to open), makes the frame and loads the
   * plug-ins, which so listen to the system before the view that main's caller creates next.
   */
  public static void main(String[] args) {
    MicroXplorer.args = args;
    getFrame();
    PluginManage.getPlugins();
  }

  public static IMainFrame getIMainFrame() {
    return mainFrame;
  }

  /** The command-line arguments given to {@link #main}. */
  public static String[] getArgs() {
    return args;
  }

  /**
   * Shows the project file name, and " [configuration error]" while a plug-in reports an error.
   */
  public static void updateTitle() {
    if (frame == null) {
      return;
    }
    String title = TITLE;
    String path = MxSystem.getMxSystem().getProjectPath();
    if (path != null) {
      title += " - " + new File(path).getName();
    }
    for (PluginView plugin : PluginManage.getPlugins()) {
      if (plugin.isPluginError()) {
        title += " [configuration error]";
        break;
      }
    }
    frame.setTitle(title);
  }

  private static JFrame getFrame() {
    if (frame == null) {
      createFrame();
    }
    return frame;
  }

  /**
   * The host's split panes have no border, so a divider can sit right at an edge (location 0).
   * When the frame is resized, its preferred size follows, and the plug-ins' resize() runs after
   * the pending layout and painting.
   */
  private static void createFrame() {
    UIManager.put("SplitPane.border", BorderFactory.createEmptyBorder());
    frame = new JFrame(TITLE);
    frame.setPreferredSize(new Dimension(1400, 900));
    frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

    JMenu file = new JMenu("File");
    file.add(item("Open project", e -> {
      JFileChooser chooser = new JFileChooser();
      if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
        MxSystem.getMxSystem().openProject(chooser.getSelectedFile().getPath());
      }
    }));
    file.add(item("Save project", e -> {
      String path = MxSystem.getMxSystem().getProjectPath();
      if (path != null) {
        MxSystem.getMxSystem().saveProject(path);
      }
    }));
    file.add(item("Close project", e -> MxSystem.getMxSystem().closeProject()));
    file.add(item("Clear pinout", e -> MxSystem.getMxMcu().clearPinout()));
    file.add(item("Generate report", e -> generateReport()));
    JMenuBar bar = new JMenuBar();
    bar.add(file);
    frame.setJMenuBar(bar);

    frame.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        for (PluginView plugin : PluginManage.getPlugins()) {
          plugin.deactivatePlugin();
        }
        for (PluginView plugin : PluginManage.getPlugins()) {
          plugin.exit();
        }
        frame.dispose();
      }
    });
    frame.addComponentListener(new ComponentAdapter() {
      @Override
      public void componentResized(ComponentEvent e) {
        frame.setPreferredSize(frame.getSize());
        SwingUtilities.invokeLater(() -> PluginManage.getPlugins().forEach(PluginView::resize));
      }
    });
    MxSystem.getMxSystem().addPropertyChangeListener(evt -> {
      String name = evt.getPropertyName();
      if (name.equals("EventMxSystemChangeProject") || name.equals("EventMxSystemCloseProject")) {
        updateTitle();
      }
    });
  }

  private static JMenuItem item(String text, ActionListener action) {
    JMenuItem item = new JMenuItem(text);
    item.setName(text);
    item.addActionListener(action);
    return item;
  }

  /**
   * Writes the report of every plug-in next to the project file: base.txt and base.pdf, where base
   * is the project path without its extension.
   */
  private static void generateReport() {
    String path = MxSystem.getMxSystem().getProjectPath();
    if (path == null) {
      return;
    }
    String name = new File(path).getName();
    String base = name.lastIndexOf('.') > 0
        ? path.substring(0, path.length() - name.length() + name.lastIndexOf('.')) : path;
    try (PrintWriter out = new PrintWriter(base + ".txt")) {
      for (PluginView plugin : PluginManage.getPlugins()) {
        plugin.generateTextReport(out);
      }
    } catch (Exception ex) {
      log.error("cannot write " + base + ".txt", ex);
    }
    try (FileOutputStream pdf = new FileOutputStream(base + ".pdf")) {
      Document document = new Document();
      PdfWriter.getInstance(document, pdf);
      document.open();
      for (PluginView plugin : PluginManage.getPlugins()) {
        plugin.generatePdfReport(document, 1);
      }
      document.close();
    } catch (Exception ex) {
      log.error("cannot write " + base + ".pdf", ex);
    }
  }
}

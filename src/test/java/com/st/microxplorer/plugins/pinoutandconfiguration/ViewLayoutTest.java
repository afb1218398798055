/*
 * Drives the Pinout & Configuration view through its Swing components. Each test opens a fresh
 * copy of the QFP sample, reaches the nested split panes by walking up from known components, and
 * clicks buttons found by their text. It then checks divider positions, titles, the analytics log
 * line, the Additional Softwares dialog, and the state left by Close project and by closing the
 * window. The program and its frame are shared by every test, so the last test makes the frame
 * visible again and reactivates the view after closing it.
 */
package com.st.microxplorer.plugins.pinoutandconfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.pinoutconfig.guiV5.SinglePeripheralPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class ViewLayoutTest {

  private static Container ui() {
    return (Container) Program.view().getUI();
  }

  /**
   * Returns the nearest JSplitPane ancestor. Calls are chained to reach the outer panes, as at the
   * start of the first test.
   */
  private static JSplitPane splitAbove(Component c) {
    return (JSplitPane) SwingUtilities.getAncestorOfClass(JSplitPane.class, c);
  }

  /**
   * Collects every button whose trimmed text matches, in depth-first order, and callers take the
   * first match. A JMenu is also a Container, so both branches run for it: first its direct
   * children, then its popup menu, which holds the menu items.
   */
  private static List<AbstractButton> buttons(Container root, String text) {
    List<AbstractButton> found = new ArrayList<>();
    for (Component child : root.getComponents()) {
      if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText().trim())) {
        found.add((AbstractButton) child);
      }
      if (child instanceof Container) {
        found.addAll(buttons((Container) child, text));
      }
      if (child instanceof JMenu) {
        found.addAll(buttons(((JMenu) child).getPopupMenu(), text));
      }
    }
    return found;
  }

  /**
   * Clicks the first match on the event thread. When nothing matches, get(0) throws, so the test
   * fails.
   */
  private static void click(Container root, String text) throws Exception {
    Program.onEdt(() -> buttons(root, text).get(0).doClick());
  }

  /**
   * Only the system view is visible: the left side of the split has collapsed to width 0 while the
   * right side is showing.
   */
  private static boolean systemOnly(JSplitPane views) {
    return views.getLeftComponent().getWidth() == 0 && views.getRightComponent().isShowing();
  }

  /**
   * Only the pinout is visible: the divider is at or past its maximum location and the right side
   * has width 0.
   */
  private static boolean pinoutOnly(JSplitPane views) {
    return views.getDividerLocation() >= views.getMaximumDividerLocation() && views.getRightComponent().getWidth() == 0;
  }

  /**
   * String.valueOf makes a label with null text read as "null" instead of throwing. The method
   * returns null when no title label exists.
   */
  private static String modeAndConfigTitle() {
    for (JLabel label : labels(ui())) {
      if (String.valueOf(label.getText()).endsWith("Mode and Configuration")) {
        return label.getText();
      }
    }
    return null;
  }

  /**
   * JLabels are collected without descending into them; every other container is searched
   * recursively.
   */
  private static List<JLabel> labels(Container root) {
    List<JLabel> found = new ArrayList<>();
    for (Component child : root.getComponents()) {
      if (child instanceof JLabel) {
        found.add((JLabel) child);
      } else if (child instanceof Container) {
        found.addAll(labels((Container) child));
      }
    }
    return found;
  }

  @Test
  public void viewButtonsArrowsTasksAndLayoutResetSwitchPinoutAndSystemView() throws Exception {
    Program.open("qfp48.mcu");
    Program.search("USART2");
    // Three nested split panes: views has the pinout on the left and the configuration overview on
    // the right, modeConf encloses views, and main encloses modeConf.
    JSplitPane views = splitAbove(Program.pinout());
    JSplitPane modeConf = splitAbove(views);
    JSplitPane main = splitAbove(modeConf);
    Component overview = (Component) Program.plugin("Configuration").getSpecificTask(1, null);
    assertTrue(SwingUtilities.isDescendingFrom(overview, views.getRightComponent()));
    assertTrue(pinoutOnly(views));

    click(ui(), "System view");
    assertTrue(systemOnly(views) && overview.getWidth() > 0);
    click(ui(), "Pinout view");
    assertTrue(pinoutOnly(views));

    // With one-touch expansion the divider's first two children are the arrow buttons. The first
    // arrow must collapse the views split to the system view, and the second must bring it back to
    // the pinout.
    Container divider = (Container) ((javax.swing.plaf.basic.BasicSplitPaneUI) views.getUI()).getDivider();
    Program.onEdt(() -> ((AbstractButton) divider.getComponent(0)).doClick());
    assertTrue(systemOnly(views));
    Program.onEdt(() -> ((AbstractButton) divider.getComponent(1)).doClick());
    assertTrue(pinoutOnly(views));

    // Task 2 must show the system view and task 1 the pinout, with the same effect as the buttons
    // and the arrows.
    Program.onEdt(() -> Program.view().getSpecificTask(2, null));
    assertTrue(systemOnly(views));
    Program.onEdt(() -> Program.view().getSpecificTask(1, null));
    assertTrue(pinoutOnly(views));

    // Both dividers are moved away from their defaults first, so the checks below prove that
    // Layout reset restores them. modeConf goes back to 45% of its width (450 ± 15 for a width of
    // 1000), and main goes back to the preferred width of the selection panel.
    Program.onEdt(() -> {
      Program.view().getSpecificTask(2, null);
      main.setDividerLocation(500);
      modeConf.setDividerLocation(100);
    });
    click(Program.frame().getContentPane(), "Layout reset");
    assertTrue(pinoutOnly(views));
    assertEquals(0.45 * modeConf.getWidth(), modeConf.getDividerLocation(), 15);
    assertEquals(Program.view().selectionPanel.getPreferredSize().width, main.getDividerLocation(), 15);
  }

  @Test
  public void selectedIpGetsTitleConfigurationPanelLayoutAndErrorState() throws Exception {
    Program.open("qfp48.mcu");
    JSplitPane modeConf = splitAbove(splitAbove(Program.pinout()));
    // Before any IP is selected, the mode and configuration side is collapsed to width 0.
    assertEquals(0, modeConf.getLeftComponent().getWidth());
    Program.search("DEBUG_UART");
    // The search for DEBUG_UART must end with USART2 as the selected IP, as the title shows.
    assertEquals("USART2 Mode and Configuration", modeAndConfigTitle());
    assertEquals(0.45 * modeConf.getWidth(), modeConf.getDividerLocation(), 15);

    JFrame frame = Program.frame();
    // Configuration error toggles: the first click adds the bracketed suffix to the frame title
    // and the second click removes it.
    click(ui(), "Configuration error");
    assertTrue(frame.getTitle().endsWith("qfp48.mcu [configuration error]"));
    click(ui(), "Configuration error");
    assertTrue(frame.getTitle().endsWith("qfp48.mcu"));

    Program.search("GFXSIMULATOR");
    assertEquals("GFXSIMULATOR Mode and Configuration", modeAndConfigTitle());
    Component panel = buttons(ui(), "Configuration error").get(0).getParent();
    assertTrue(labels((Container) panel).get(0).getText().startsWith("GFXSIMULATOR"));
    // For GFXSIMULATOR the divider must be exactly the button panel's preferred width plus 300,
    // not the 45% used for USART2.
    assertEquals(panel.getPreferredSize().width + 300, modeConf.getDividerLocation());
    JSplitPane modeConfig = splitAbove(Program.find(ui(), SinglePeripheralPanel.class));
    int modeHeight = modeConfig.getDividerLocation();
    // Moving the outer divider by 40 pixels must leave the inner divider between modes and
    // configuration where it was.
    Program.onEdt(() -> modeConf.setDividerLocation(modeConf.getDividerLocation() + 40));
    assertEquals(modeHeight, modeConfig.getDividerLocation());
    Program.search("USART2");
    assertEquals(0.45 * modeConf.getWidth(), modeConf.getDividerLocation(), 15);
    assertTrue(pinoutOnly(splitAbove(Program.pinout())));

    // A selection event whose value names no IP must collapse the mode and configuration side
    // again.
    Program.onEdt(() -> MxSystem.getMxSystem().firePropertyChange("EventGuiIPSelected", "NONE", "never mind"));
    assertEquals(0, modeConf.getLeftComponent().getWidth());
  }

  @Test
  public void additionalSoftwaresNotifiesAnalyticsAndOpensTheThirdPartyDialog() throws Exception {
    Program.open("qfp48.mcu");
    StringWriter log = new StringWriter();
    // Captures the log4j output of the analytics logger only for the duration of the click, by
    // removing the appender right after it.
    WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
    Logger.getLogger("com.st.microxplorer.plugin.AnalyticsPlugin").addAppender(appender);
    click(ui(), "Additional Softwares");
    Logger.getLogger("com.st.microxplorer.plugin.AnalyticsPlugin").removeAppender(appender);
    assertTrue(log.toString().contains("action: selectAdditionalSw"));
    // Returns after disposing the first matching dialog, so fail is reached only when no showing
    // dialog has that title.
    for (Window window : Window.getWindows()) {
      if (window.isShowing() && window instanceof Dialog && ((Dialog) window).getTitle().equals("Additional Softwares")) {
        assertTrue(buttons((Container) window, "Close").get(0).isShowing());
        Program.onEdt(() -> window.dispose());
        return;
      }
    }
    fail("no Additional Softwares dialog");
  }

  @Test
  public void closeProjectUnloadsThePinoutAndWindowEventsReachTheView() throws Exception {
    Program.open("qfp48.mcu");
    Program.search("SPI1");
    click(ui(), "Full_Duplex_Master");
    JFrame frame = Program.frame();
    AbstractButton undo = buttons(frame.getContentPane(), "Undo Mode and pinout").get(0);
    assertTrue(undo.isEnabled());

    // Task 3 of the Pinout plugin returns a component inside the split between modes and
    // configuration.
    JSplitPane modeConfig = splitAbove((Component) Program.plugin("Pinout").getSpecificTask(3, null));
    // With the divider at 0 the resize weight must be 0, and after the frame is resized it must be
    // 0.5. The finally block restores the frame size for the following steps and tests.
    Program.onEdt(() -> modeConfig.setDividerLocation(0));
    assertEquals(0, modeConfig.getResizeWeight(), 0);
    Dimension size = frame.getSize();
    try {
      Program.onEdt(() -> frame.setSize(size.width - 200, size.height - 100));
      assertEquals(0.5, modeConfig.getResizeWeight(), 0);
      Program.search("USART2");
      // DimY must equal the frame height minus 20 border thicknesses.
      assertEquals(frame.getHeight() - 20 * STGuiConst.WHITEBORDER_THICKNESS, Program.view().DimY);
    } finally {
      Program.onEdt(() -> frame.setSize(size));
    }

    // The error state is switched on before closing, so the title check below shows that Close
    // project clears it.
    click(ui(), "Configuration error");
    click(frame.getJMenuBar(), "Close project");
    assertEquals("Pinout & Configuration", frame.getTitle());
    assertEquals(0, splitAbove(splitAbove(Program.pinout())).getLeftComponent().getWidth());
    assertEquals(" Mode and Configuration", modeAndConfigTitle());
    assertFalse(undo.isEnabled());
    assertFalse(buttons(frame.getContentPane(), "Zooming in").get(0).isEnabled());
    assertFalse(Program.find(Program.pinout().getButtonsPane(), JButton.class).isEnabled());
    BufferedImage image = (BufferedImage) Program.pinout().getPinoutImage();
    // Samples every fifth pixel in both directions; with no project open, each sampled pixel must
    // be white.
    for (int x = 0; x < image.getWidth(); x += 5) {
      for (int y = 0; y < image.getHeight(); y += 5) {
        assertEquals(0xFFFFFF, image.getRGB(x, y) & 0xFFFFFF);
      }
    }

    List<Object> left = new ArrayList<>();
    // Records the new value of each leave event; window closing must fire exactly one, with an
    // empty string as its value.
    MxSystem.getMxSystem().addPropertyChangeListener(e -> {
      if (e.getPropertyName().equals("EventGuiLeavePinoutAndConfiguration")) {
        left.add(e.getNewValue());
      }
    });
    try {
      Program.onEdt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
      assertFalse(frame.isDisplayable());
      assertEquals(List.of(""), left);
    } finally {
      // Shows the frame again and reactivates the view, since the other tests share this frame.
      Program.onEdt(() -> {
        frame.setVisible(true);
        Program.view().activatePlugin();
      });
    }
  }
}

/*
 * Starts the shared program and checks in one test the window that start leaves: the frame title,
 * the peripheral search and mode panels, the pinout panel inside a scroll viewport with its button
 * pane, the zoom and scroll position, the pin colours in the rendered image, the order of the
 * Pinout menu, and the main divider after a peripheral search. The title check relies on qfp48.mcu
 * still being the open project, since Program.start opens that sample only on its first call.
 */
package com.st.microxplorer.plugins.pinoutandconfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.st.microxplorer.plugins.pinoutconfig.engine.Package;
import com.st.microxplorer.plugins.pinoutconfig.gui.FindPanel;
import com.st.microxplorer.plugins.pinoutconfig.gui.PeripheralSearchPanel;
import com.st.microxplorer.plugins.pinoutconfig.gui.PinOutPanel;
import com.st.microxplorer.plugins.pinoutconfig.guiV5.SinglePeripheralPanel;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class StartTest {

  @Test
  public void startShowsTheViewWithTheQfpChipAtBestFit() throws Exception {
    Program.start();
    JFrame frame = Program.frame();
    assertTrue(frame.getTitle().endsWith("qfp48.mcu"));
    assertNotNull(Program.find(Program.view().selectionPanel, PeripheralSearchPanel.class));
    assertNotNull(Program.find(frame.getContentPane(), SinglePeripheralPanel.class));

    PinOutPanel panel = Program.pinout();
    assertTrue(panel.getPackage() instanceof Package);
    assertTrue(panel.getParent() instanceof JViewport);
    assertTrue(SwingUtilities.isDescendingFrom(panel.getButtonsPane(), frame));
    assertNotNull(Program.find(panel.getButtonsPane(), FindPanel.class));

    // The test treats 5000 unscaled units as the centre of the drawing. At a zoom of 0.6 that is
    // the point (3000, 3000) in panel pixels, and the viewport's visible rectangle must contain
    // it.
    Rectangle visible = ((JViewport) panel.getParent()).getViewRect();
    int centre = (int) (5000 * panel.getDrawZoom());
    assertTrue(visible.contains(centre, centre));
    assertTrue(panel.getDrawZoom() > 0.5);

    BufferedImage image = (BufferedImage) panel.getPinoutImage();
    // The colours are compared as plain RGB, so the alpha of the image does not matter.
    assertTrue("power pins are coloured", hasPixel(image, 255, 236, 130));
    assertTrue("free pins are coloured", hasPixel(image, 211, 211, 211));

    List<String> items = new ArrayList<>();
    JMenuBar bar = Program.find(frame.getContentPane(), JMenuBar.class);
    for (int i = 0; i < bar.getMenuCount(); i++) {
      JMenu menu = bar.getMenu(i);
      // getMenu returns null for a menu bar child that is not a JMenu, hence the null check.
      if (menu != null && menu.getText().equals("Pinout")) {
        for (Component item : menu.getMenuComponents()) {
          if (item instanceof JMenuItem) {
            items.add(((JMenuItem) item).getText().trim());
          }
        }
      }
    }
    // Only the first two items and the last item are checked by position; the items in between
    // only need to be present.
    assertEquals("Undo Mode and pinout", items.get(0));
    assertEquals("Redo Mode and pinout", items.get(1));
    assertTrue(items.containsAll(List.of("Zooming in", "Best fit", "Rotate clockwise", "Flip Vertical",
        "Show User Label", "Swap pins")));
    assertEquals("Layout reset", items.get(items.size() - 1));

    Program.search("USART2");
    JSplitPane main = (JSplitPane) SwingUtilities.getAncestorOfClass(JSplitPane.class, Program.view().selectionPanel);
    // After a search the main divider must sit within 15 pixels of the selection panel's preferred
    // width.
    assertEquals(Program.view().selectionPanel.getPreferredSize().width, main.getDividerLocation(), 15);
  }

  private static boolean hasPixel(BufferedImage image, int r, int g, int b) {
    // Packs the colour as 0xRRGGBB; for example 255, 236, 130 gives 0xFFEC82.
    int rgb = (r << 16) | (g << 8) | b;
    for (int x = 0; x < image.getWidth(); x++) {
      for (int y = 0; y < image.getHeight(); y++) {
        // getRGB returns ARGB, so the mask drops the alpha byte before comparing.
        if ((image.getRGB(x, y) & 0xFFFFFF) == rgb) {
          return true;
        }
      }
    }
    return false;
  }
}

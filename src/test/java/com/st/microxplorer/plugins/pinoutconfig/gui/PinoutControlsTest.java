/*
 * Checks drawing, hover popups, zoom, rotation, BGA flipping, panning and saving of view state
 * across six sample package families. Pins are located by scanning the package hit test around a
 * core centred in the 10000-unit drawing space. Each centre is turned by the package angle about
 * the core centre and then scaled by the zoom to reach screen pixels. assertDrawnAndHovered ties
 * these together: it finds the pin's colour in the exported image and reads the popup that a mouse
 * move over the same point brings up.
 */
package com.st.microxplorer.plugins.pinoutconfig.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.pinoutandconfiguration.Program;
import com.st.microxplorer.plugins.pinoutconfig.engine.AbstractPackage;
import com.st.microxplorer.plugins.pinoutconfig.engine.BGAPackage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JViewport;
import javax.swing.KeyStroke;

import org.junit.Test;

public class PinoutControlsTest {

  /** Sample, expected package class, then power pins with unique names. */
  private static final String[][] FAMILIES = {
    { "qfp48.mcu", "Package", "VBAT" },
    { "qfn32.mcu", "Package", "VDDA" },
    { "qfn36pad.mcu", "PowerPadPackage", "VDDA", "VSS_EP" },
    { "tssop20.mcu", "Package", "VDDA" },
    { "bga64.mcu", "BGAPackage", "VBAT" },
    { "csp36.mcu", "MultiPitchBGAPackage", "VBAT" } };

  @Test
  public void eachFamilyDrawsItsPinsAndHoverShowsThem() throws Exception {
    // For each family, the package class name is checked, each listed power pin must be drawn and
    // hovered, and a move to (1,1) must hide the popup.
    for (String[] family : FAMILIES) {
      Program.open(family[0]);
      assertEquals(family[0], family[1], panel().getPackage().getClass().getSimpleName());
      for (int i = 2; i < family.length; i++) {
        assertDrawnAndHovered(family[i]);
      }
      move(new Point(1, 1));
      assertFalse(family[0], panel().getPopup().isVisible());
    }

    // the four centre balls removed: the grid still reaches H8
    Program.open("bga64.mcu");
    Dimension core = panel().getPackage().getMcuCoreSize();
    String path = MxSystem.getMxSystem().getProjectPath();
    List<String> lines = new ArrayList<>();
    int n = 0;
    // Drops the D4, D5, E4 and E5 ball lines and renumbers the remaining pin.N lines from 1 in
    // file order. Other lines have 64 replaced by 60, and the project is reopened with 60 pins and
    // the same core size.
    for (String line : Files.readAllLines(Paths.get(path))) {
      if (line.matches("pin\\.\\d+=[DE][45];.*")) {
        continue;
      }
      lines.add(line.matches("pin\\.\\d+=.*") ? line.replaceFirst("\\d+", String.valueOf(++n)) : line.replace("64", "60"));
    }
    Files.write(Paths.get(path), lines);
    Program.onEdt(() -> MxSystem.getMxSystem().openProject(path));
    assertEquals(60, MxSystem.getMxMcu().getPins().size());
    assertEquals(core, panel().getPackage().getMcuCoreSize());

    // a package of no known family is not drawn, and painting and rotating it do not fail
    Files.write(Paths.get(path), new String(Files.readAllBytes(Paths.get(path))).replace("BGA", "LGA").getBytes());
    // The package name now reads LGA instead of BGA; opening, rotating and exporting must not
    // throw.
    Program.onEdt(() -> MxSystem.getMxSystem().openProject(path));
    click(button("Rotate 90° clockwise"));
    BufferedImage[] image = new BufferedImage[1];
    Program.onEdt(() -> image[0] = (BufferedImage) panel().getPinoutImage());
    // Every fourth pixel in each direction must be -1, that is opaque white 0xFFFFFFFF.
    for (int x = 0; x < image[0].getWidth(); x += 4) {
      for (int y = 0; y < image[0].getHeight(); y += 4) {
        assertEquals(-1, image[0].getRGB(x, y));
      }
    }
  }

  @Test
  public void hoverShowsMappedSignalsLabelLockAndStack() throws Exception {
    Program.open("qfp48.mcu");
    Mcu mcu = MxSystem.getMxMcu();
    Pin pin = mcu.getPin("PA2");
    Program.onEdt(() -> {
      pin.mapSignal(mcu.getSignal("USART2_TX"));
      pin.setPinLabel("DEBUG_TX");
      pin.setLocked(true);
    });
    // The popup lists the pin with its position, the mapped signal, the label and the lock.
    // Stacked appears only after setStacked.
    String text = hover("PA2");
    for (String part : new String[] { "PA2 (position 12)", "USART2_TX", "DEBUG_TX", "Locked" }) {
      assertTrue(text, text.contains(part));
    }
    assertFalse(text, text.contains("Stacked"));
    Program.onEdt(() -> pin.setStacked(true));
    assertTrue(hover("PA2").contains("Stacked"));
    assertTrue(hover("PA3").contains("Not used"));
  }

  @Test
  public void zoomButtonsMenuAndWheel() throws Exception {
    Program.open("tssop20.mcu");
    PinOutPanel panel = panel();
    // The zoom reached by best fit is the base for every later check; a button zoom step adds 0.1
    // and clears needBestFit.
    double fit = panel.getDrawZoom();
    click(button("Zooming In"));
    assertEquals(fit + 0.1, panel.getDrawZoom(), 1e-9);
    assertFalse(panel.needBestFit);
    click(button("Zooming In"));
    click(button("Zooming Out"));
    // Two steps in, then one step out by button and one by the Alt+O item, bring the zoom back to
    // the fit value.
    click(menuItem(KeyEvent.VK_O, InputEvent.ALT_DOWN_MASK));
    assertEquals(fit, panel.getDrawZoom(), 1e-9);
    click(button("Best fit"));
    click(button("Zooming In"));
    // The Alt+B item restores the fit zoom and sets needBestFit again.
    click(menuItem(KeyEvent.VK_B, InputEvent.ALT_DOWN_MASK));
    assertEquals(fit, panel.getDrawZoom(), 1e-9);
    assertTrue(panel.needBestFit);

    Point before = viewport().getViewPosition();
    // One wheel step in adds 0.1 and moves the view right by 500 pixels, within 1.
    wheel(-1);
    assertEquals(fit + 0.1, panel.getDrawZoom(), 1e-9);
    assertFalse(panel.needBestFit);
    assertEquals(before.x + 500, viewport().getViewPosition().x, 1);
    // Thirty wheel steps out reach a floor. The 10000-unit drawing still exceeds the viewport in
    // both directions, but one step less would not exceed its larger side. For example, with an
    // extent of 1500 by 1200, zoom 0.2 gives 2000, which is over both, while 0.1 gives 1000, which
    // is not over 1500.
    for (int i = 0; i < 30; i++) {
      wheel(1);
    }
    Dimension extent = viewport().getExtentSize();
    double zoom = panel.getDrawZoom();
    assertTrue(zoom + " fills " + extent, 10000 * zoom > extent.width && 10000 * zoom > extent.height);
    assertTrue(zoom + " is the least zoom", 10000 * (zoom - 0.1) <= Math.max(extent.width, extent.height));
    // Plugin task 6 leaves this zoom unchanged.
    Program.onEdt(() -> Program.plugin("Pinout").getSpecificTask(6, null));
    assertEquals(zoom, panel.getDrawZoom(), 1e-9);
    click(button("Best fit"));
    // After best fit, the scaled centre of the drawing space is inside the visible rectangle.
    assertTrue(viewport().getViewRect().contains((int) (5000 * panel.getDrawZoom()), (int) (5000 * panel.getDrawZoom())));
  }

  @Test
  public void rotationKeepsTheHitUnderTheMouse() throws Exception {
    for (String[] family : FAMILIES) {
      Program.open(family[0]);
      // Zooming in first moves the view off best fit, so hover then has to reach a scrolled
      // position. Rotating clockwise sets both the panel angle and the package angle to 90.
      click(button("Zooming In"));
      click(button("Rotate 90° clockwise"));
      assertEquals(90, panel().getCurAngle());
      assertEquals(90, panel().getPackage().getRotationAngle());
      assertDrawnAndHovered(family[2]);
      // After the Ctrl+B item and a counter-clockwise turn, the package angle reads -90, and the
      // power pin must still be drawn and hovered.
      click(menuItem(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK));
      click(button("Rotate 90° counter clockwise"));
      assertEquals(-90, panel().getPackage().getRotationAngle());
      assertDrawnAndHovered(family[2]);
    }
  }

  @Test
  public void flipIsForBgaOnlyAndMirrorsTheBalls() throws Exception {
    Program.open("qfp48.mcu");
    // On a non-BGA package, both the flip button and its Alt+V menu item are disabled.
    assertFalse(button("Flip Horizontally between bottom view and top view").isEnabled());
    assertFalse(menuItem(KeyEvent.VK_V, InputEvent.ALT_DOWN_MASK).isEnabled());
    Program.open("bga64.mcu");
    BGAPackage bga = (BGAPackage) panel().getPackage();
    // The point where PC14-OSC32_IN sat in top view hits PA13 once the bottom view is on.
    Point2D a1 = centre("PC14-OSC32_IN");
    Point2D seen = offset(a1);
    click(button("Flip Horizontally between bottom view and top view"));
    assertTrue(bga.isCurBottomView());
    assertEquals("PA13", bga.getPinName((int) a1.getX(), (int) a1.getY()));
    click(button("Flip Horizontally between bottom view and top view"));
    assertFalse(bga.isCurBottomView());
    // After flipping twice back to top view, the Alt+V item flips again. PC3 then takes
    // PC14-OSC32_IN's former on-screen column, within 2, and lies above where that pin is now.
    click(menuItem(KeyEvent.VK_V, InputEvent.ALT_DOWN_MASK));
    Point2D h1 = offset(centre("PC3"));
    assertEquals(seen.getX(), h1.getX(), 2);
    assertTrue(h1.getY() < offset(centre("PC14-OSC32_IN")).getY());
    assertEquals("PC3", hover("PC3").split(" ")[0]);
  }

  @Test
  public void draggingPansTheView() throws Exception {
    Program.open("qfn32.mcu");
    Point from = viewport().getViewPosition();
    // Pressing at 300 pixels into the view and dragging by (-40, -30) moves the view position by
    // (+40, +30), opposite to the mouse.
    Point press = new Point(from.x + 300, from.y + 300);
    Program.onEdt(() -> {
      panel().dispatchEvent(mouse(MouseEvent.MOUSE_PRESSED, press, MouseEvent.BUTTON1));
      panel().dispatchEvent(mouse(MouseEvent.MOUSE_DRAGGED, new Point(press.x - 40, press.y - 30), 0));
    });
    assertEquals(new Point(from.x + 40, from.y + 30), viewport().getViewPosition());
  }

  @Test
  public void savedProjectRestoresRotationAndBottomView() throws Exception {
    Program.open("bga64.mcu");
    String path = MxSystem.getMxSystem().getProjectPath();
    click(button("Rotate 90° clockwise"));
    click(button("Flip Vertically between bottom view and top view"));
    // The first menu's second item writes the project file. After one clockwise turn and a
    // vertical flip, it holds RotationAngle=270.
    click(Program.frame().getJMenuBar().getMenu(0).getItem(1));
    String saved = new String(Files.readAllBytes(Paths.get(path)));
    assertTrue(saved, saved.contains("PinOutPanel.RotationAngle=270"));
    Program.open("qfp48.mcu");
    // Opening another sample resets the angle to 0, so the later 270 can only come from the saved
    // project.
    assertEquals(0, panel().getCurAngle());
    Program.onEdt(() -> MxSystem.getMxSystem().openProject(path));
    assertEquals(270, panel().getCurAngle());
    assertEquals(270, panel().getPackage().getRotationAngle());
    assertTrue(((BGAPackage) panel().getPackage()).isCurBottomView());
  }

  private static PinOutPanel panel() {
    return Program.pinout();
  }

  private static JViewport viewport() {
    return panel().getParentViewport();
  }

  /** The pin's yellow power colour shows at its place in the exported image, and hovering names it. */
  private static void assertDrawnAndHovered(String name) throws Exception {
    BufferedImage[] image = new BufferedImage[1];
    Program.onEdt(() -> image[0] = (BufferedImage) panel().getPinoutImage());
    Point2D off = offset(centre(name));
    Dimension core = panel().getPackage().getMcuCoreSize();
    // The image centres the core, so the pin lies at the image centre plus its rotated offset. For
    // example, an image 1200 wide with a core 1000 wide gives 100 + 500 = 600 plus the offset.
    int x = (image[0].getWidth() - core.width) / 2 + core.width / 2 + (int) Math.round(off.getX());
    int y = (image[0].getHeight() - core.height) / 2 + core.height / 2 + (int) Math.round(off.getY());
    int yellow = 0;
    // A 9 by 9 patch of 81 pixels is tested. A pixel counts as yellow when red exceeds blue by
    // over 40 and green exceeds blue by over 30, and more than 10 such pixels are needed.
    for (int dx = -4; dx <= 4; dx++) {
      for (int dy = -4; dy <= 4; dy++) {
        int rgb = image[0].getRGB(x + dx, y + dy);
        int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
        yellow += r > b + 40 && g > b + 30 ? 1 : 0;
      }
    }
    assertTrue(name + " drawn", yellow > 10);
    String text = hover(name);
    String position = MxSystem.getMxMcu().getPin(name).getPosition();
    assertTrue(text, text.startsWith(name + " (position " + position + ")"));
  }

  /** Centre of the pin's hit area in drawing coordinates, found through the package's hit test. */
  private static Point2D centre(String name) {
    AbstractPackage pkg = panel().getPackage();
    Dimension core = pkg.getMcuCoreSize();
    // The scan covers the core plus 60 units on each side, in steps of 2. The result is the mean
    // of all hit points, and a pin with no hits fails the assertion before any division by zero.
    int x0 = (10000 - core.width) / 2 - 60, y0 = (10000 - core.height) / 2 - 60;
    double sx = 0, sy = 0;
    int n = 0;
    for (int x = x0; x < x0 + core.width + 120; x += 2) {
      for (int y = y0; y < y0 + core.height + 120; y += 2) {
        if (name.equals(pkg.getPinName(x, y))) {
          sx += x;
          sy += y;
          n++;
        }
      }
    }
    assertTrue(name + " laid out", n > 0);
    return new Point2D.Double(sx / n, sy / n);
  }

  /** The drawing point turned by the package angle about the core centre, from that centre. */
  private static Point2D offset(Point2D drawing) {
    Dimension core = panel().getPackage().getMcuCoreSize();
    // Integer division puts the centre at the core's middle within 1 unit. A positive angle turns
    // (1, 0) toward (0, 1), so at 90 degrees an offset of (10, 0) becomes (0, 10).
    double cx = (10000 - core.width) / 2 + core.width / 2, cy = (10000 - core.height) / 2 + core.height / 2;
    return AffineTransform.getRotateInstance(Math.toRadians(panel().getPackage().getRotationAngle()))
        .transform(new Point2D.Double(drawing.getX() - cx, drawing.getY() - cy), null);
  }

  /** Moves the mouse to the pin's screen point and returns the popup text. */
  private static String hover(String name) throws Exception {
    Point2D off = offset(centre(name));
    Dimension core = panel().getPackage().getMcuCoreSize();
    double zoom = panel().getDrawZoom();
    // The screen point is the core centre plus the rotated offset, multiplied by the zoom and
    // rounded.
    move(new Point((int) Math.round(((10000 - core.width) / 2 + core.width / 2 + off.getX()) * zoom),
        (int) Math.round(((10000 - core.height) / 2 + core.height / 2 + off.getY()) * zoom)));
    assertTrue(name + " popup", panel().getPopup().isVisible());
    // The popup must also overlap the visible part of the view, not just be shown.
    assertTrue(name + " popup in sight", viewport().getViewRect().intersects(panel().getPopup().getBounds()));
    // Each HTML tag becomes a line break, which keeps the popup's parts apart for the contains
    // checks.
    return Program.find(panel().getPopup(), JLabel.class).getText().replaceAll("<[^>]*>", "\n").trim();
  }

  private static void move(Point at) throws Exception {
    Program.onEdt(() -> panel().dispatchEvent(mouse(MouseEvent.MOUSE_MOVED, at, 0)));
  }

  private static void wheel(int rotation) throws Exception {
    // A unit-scroll event at (10, 10) with scroll amount 3; a negative rotation zooms in and a
    // positive one zooms out.
    Program.onEdt(() -> panel().dispatchEvent(new MouseWheelEvent(panel(), MouseEvent.MOUSE_WHEEL,
        System.currentTimeMillis(), 0, 10, 10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, rotation)));
  }

  private static MouseEvent mouse(int id, Point at, int button) {
    // The button-1 down mask is set only when a button is given, so moves and drags passed 0 carry
    // no modifiers.
    return new MouseEvent(panel(), id, System.currentTimeMillis(), button == 0 ? 0 : InputEvent.BUTTON1_DOWN_MASK,
        at.x, at.y, 1, false, button);
  }

  private static void click(AbstractButton button) throws Exception {
    Program.onEdt(button::doClick);
  }

  private static AbstractButton button(String tooltip) {
    return find(panel().getButtonsPane(), tooltip);
  }

  private static AbstractButton find(Container root, String tooltip) {
    // Depth-first search by tooltip that returns null when nothing matches. A subtree holding the
    // match is searched twice, once to test and once to return.
    for (Component child : root.getComponents()) {
      if (child instanceof AbstractButton && tooltip.equals(((AbstractButton) child).getToolTipText())) {
        return (AbstractButton) child;
      }
      if (child instanceof Container && find((Container) child, tooltip) != null) {
        return find((Container) child, tooltip);
      }
    }
    return null;
  }

  /** The item of the view's Pinout menu with the given accelerator. */
  private static JMenuItem menuItem(int key, int modifiers) {
    JMenuBar bar = Program.find(Program.frame().getContentPane(), JMenuBar.class);
    for (int i = 0; i < bar.getMenuCount(); i++) {
      JMenu menu = bar.getMenu(i);
      // Bar entries that are not JMenus come back null and are skipped; with no matching
      // accelerator, the test fails.
      for (int j = 0; menu != null && j < menu.getItemCount(); j++) {
        JMenuItem item = menu.getItem(j);
        if (item != null && KeyStroke.getKeyStroke(key, modifiers).equals(item.getAccelerator())) {
          return item;
        }
      }
    }
    throw new AssertionError("no menu item");
  }
}

/*
 * Drives the pinout panel with synthetic mouse and key events, each sent on the event thread
 * through Program.onEdt. The tests then check the pin model (mapping, pinning, stacking, label)
 * and what the panel paints. Pins are located by scanning the package's hit test over the
 * 10000-unit drawing space, and the boxes are cached per package and zoom. shows and share paint
 * only a pin's box through panel.paint and count pixels of an exact colour. pin, at, shows and
 * share are package-visible so PinSearchTest reuses them.
 */
package com.st.microxplorer.plugins.pinoutconfig.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.st.components.swing.ToolPreferences;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.pinoutandconfiguration.Program;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.RepaintManager;

import org.junit.Test;

public class PinEditingTest {

  /**
   * Colours are compared by RGB only, because share masks off alpha; a pin "shows" a colour as
   * soon as one pixel of its box has it.
   */
  private static final Color SINGLE = new Color(170, 230, 170);
  private static final Color MODE = new Color(40, 160, 70);
  private static final Color FREE = new Color(211, 211, 211);
  private static final Color ALTERNATE = new Color(255, 165, 0);
  private static final Color BLOCK = new Color(100, 149, 237);
  private static final Color MOVED = new Color(186, 85, 211);
  /**
   * Modifier mask passed on press, drag and release to make a drag a signal move rather than a
   * plain click.
   */
  private static final int CTRL = InputEvent.CTRL_DOWN_MASK;

  @Test
  public void clickOpensTheSignalListAndPickingASignalMapsIt() throws Exception {
    Program.open("qfp48.mcu");
    click("PA2", MouseEvent.BUTTON1, 0);
    // A left click on an assignable pin opens the SignalsList popup, whose first entry is
    // Reset_State.
    PinOutPanel.SignalsList list = Program.find(Program.pinout(), PinOutPanel.SignalsList.class);
    assertTrue(list.isVisible());
    JList<?> values = Program.find(list, JList.class);
    assertEquals("Reset_State", values.getModel().getElementAt(0));
    // The list takes a choice on a mouse release over a cell, which is all pick sends.
    pick(values, "USART2_TX");
    assertEquals("USART2_TX", pin("PA2").getMappedSignals().get(0).getName());
    assertTrue(shows("PA2", SINGLE));
  }

  @Test
  public void signalListMarksMappedSignalsRefusesPinnedOnesAndSkipsReservedPins() throws Exception {
    Program.open("qfp48.mcu");
    click("PA2", MouseEvent.BUTTON1, 0);
    JList<?> values = Program.find(Program.pinout(), JList.class);
    // Reset_State comes first, followed by the package's signals for PA2 in package order.
    List<Object> expected = new ArrayList<>(List.of("Reset_State"));
    expected.addAll(Program.pinout().getPackage().getSignalsOnPin("PA2"));
    assertEquals(expected, items(values));
    pick(values, "USART2_TX");
    // Reopened after mapping, the mapped signal's cell is rendered with a background other than
    // the list's own. Picking it again unmaps the pin.
    click("PA2", MouseEvent.BUTTON1, 0);
    assertFalse(background(values, "USART2_TX").equals(values.getBackground()));
    pick(values, "USART2_TX");
    assertTrue(pin("PA2").isFree());
    assertTrue(shows("PA2", FREE));

    click("PA2", MouseEvent.BUTTON1, 0);
    pick(values, "GPIO_Output");
    click("PA2", MouseEvent.BUTTON1, 0);
    // Reset_State frees a pin whatever it carries, here GPIO_Output.
    pick(values, "Reset_State");
    assertTrue(pin("PA2").isFree());

    click("PA2", MouseEvent.BUTTON1, 0);
    pick(values, "USART2_TX");
    // PA2 keeps USART2_TX pinned, so PA14's list renders that signal with its own background and a
    // tooltip naming PA2. Picking it from PA14 changes nothing.
    Program.onEdt(() -> pin("PA2").setLocked(true));
    click("PA14", MouseEvent.BUTTON1, 0);
    assertEquals(new Color(255, 0, 255), background(values, "USART2_TX"));
    // The same index is passed as start and end, giving the bounds of a single cell; the tooltip
    // point sits 2 pixels inside its corner.
    Rectangle cell = values.getCellBounds(items(values).indexOf("USART2_TX"), items(values).indexOf("USART2_TX"));
    assertEquals("USART2_TX is pinned on PA2", values.getToolTipText(new MouseEvent(values,
        MouseEvent.MOUSE_MOVED, 0, 0, cell.x + 2, cell.y + 2, 0, false)));
    pick(values, "USART2_TX");
    assertTrue(pin("PA2").isMappedWith("USART2_TX", ""));
    assertTrue(pin("PA14").isFree());

    // NRST takes no signal list, so the popup stays hidden.
    click("NRST", MouseEvent.BUTTON1, 0);
    assertFalse(Program.find(Program.pinout(), PinOutPanel.SignalsList.class).isVisible());

    // Setting USART2's first mode turns PA2 from SINGLE to MODE colour.
    Program.onEdt(() -> MxSystem.getMxMcu().getIP("USART2").getModes().get(0).set(true));
    assertTrue(shows("PA2", MODE));
  }

  @Test
  public void rightClickMenuLabelsPinsAndStacksAMappedPin() throws Exception {
    Program.open("qfp48.mcu");
    PinOutPanel panel = Program.pinout();
    click("PA2", MouseEvent.BUTTON3, 0);
    // A right click on a free pin shows no popup; once the pin carries a signal it does.
    assertFalse(panel.popupMenu.isVisible());
    Program.onEdt(() -> pin("PA2").mapSignal(MxSystem.getMxMcu().getSignal("USART2_TX")));
    click("PA2", MouseEvent.BUTTON3, 0);
    assertTrue(panel.popupMenu.isVisible());
    Program.onEdt(() -> menuItem(panel.popupMenu, "Signal Pinning").doClick());
    Program.onEdt(() -> menuItem(panel.popupMenu, "Pin Stacking").doClick());
    // Each item is clicked in turn, so the pin ends both pinned and stacked. The next popup offers
    // the undo items by their other labels.
    assertTrue(pin("PA2").isLocked() && pin("PA2").isStacked());
    click("PA2", MouseEvent.BUTTON3, 0);
    Program.onEdt(() -> menuItem(panel.popupMenu, "Signal Unpinning").doClick());
    Program.onEdt(() -> menuItem(panel.popupMenu, "Pin Unstacked").doClick());
    assertFalse(pin("PA2").isLocked() || pin("PA2").isStacked());

    Program.onEdt(() -> menuItem(panel.popupMenu, "Enter User Label").doClick());
    PinOutPanel.InputLabel input = Program.find(panel, PinOutPanel.InputLabel.class);
    JTextField field = Program.find(input, JTextField.class);
    assertTrue(input.isVisible());
    boolean[] repainted = new boolean[1];
    // The replacement RepaintManager records whether a dirty region covering the whole panel is
    // queued while the label is typed. The finally block resets it with null, which makes Swing
    // fall back to its default manager for later tests.
    RepaintManager.setCurrentManager(new RepaintManager() {
      @Override
      public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
        // |= keeps the flag true once any full-panel region has been seen, even if later regions
        // are smaller.
        repainted[0] |= c == panel && w == panel.getWidth() && h == panel.getHeight();
        super.addDirtyRegion(c, x, y, w, h);
      }
    });
    try {
      type(field, "MY_TX", KeyEvent.VK_ENTER);
    } finally {
      RepaintManager.setCurrentManager(null);
    }
    assertEquals("MY_TX", pin("PA2").getPinLabel());
    assertFalse(input.isVisible());
    assertTrue("the label is drawn at once", repainted[0]);
  }

  @Test
  public void labelInputDiscardsOnEscapeAndStaysOpenOnARefusedLabel() throws Exception {
    Program.open("qfp48.mcu");
    PinOutPanel panel = Program.pinout();
    Program.onEdt(() -> {
      pin("PA2").mapSignal(MxSystem.getMxMcu().getSignal("USART2_TX"));
      pin("PA3").setPinLabel("TAKEN");
    });
    click("PA2", MouseEvent.BUTTON3, 0);
    Program.onEdt(() -> menuItem(panel.popupMenu, "Enter User Label").doClick());
    PinOutPanel.InputLabel input = Program.find(panel, PinOutPanel.InputLabel.class);
    JTextField field = Program.find(input, JTextField.class);
    // Escape drops the typed text, so the label stays empty and the input closes.
    type(field, "DROPPED", KeyEvent.VK_ESCAPE);
    assertEquals("", pin("PA2").getPinLabel());
    assertFalse(input.isVisible());
    Program.onEdt(() -> menuItem(panel.popupMenu, "Enter User Label").doClick());
    // TAKEN is already PA3's label. For each refused text the label stays empty and the input
    // stays open for another try.
    for (String refused : new String[] { "TAKEN", "1ST" }) {
      type(field, refused, KeyEvent.VK_ENTER);
      assertEquals("", pin("PA2").getPinLabel());
      assertTrue(input.isVisible());
    }
    // Reopening the sample closes an input left open.
    Program.open("qfp48.mcu");
    assertFalse(input.isVisible());
  }

  @Test
  public void ctrlDragMovesTheSignalToAnAlternatePin() throws Exception {
    Program.open("qfp48.mcu");
    Program.onEdt(() -> pin("PA2").mapSignal(MxSystem.getMxMcu().getSignal("USART2_TX")));
    // A Ctrl press on a mapped pin marks its alternate pins. Dragging onto one marks it as the
    // drop block, and releasing there moves the signal.
    mouse(MouseEvent.MOUSE_PRESSED, at("PA2"), CTRL);
    assertTrue(shows("PA14", ALTERNATE));
    mouse(MouseEvent.MOUSE_DRAGGED, at("PA14"), CTRL);
    assertTrue(shows("PA14", BLOCK));
    mouse(MouseEvent.MOUSE_RELEASED, at("PA14"), CTRL);
    assertTrue(pin("PA2").isFree());
    assertTrue(pin("PA14").isMappedWith("USART2_TX", ""));
    assertTrue(shows("PA14", SINGLE));
  }

  @Test
  public void ctrlDragReleasedOffAlternatesOrFromAPinWithoutAlternateMovesNothing() throws Exception {
    Program.open("qfp48.mcu");
    Program.onEdt(() -> pin("PA2").mapSignal(MxSystem.getMxMcu().getSignal("USART2_TX")));
    // The centre of the drawing space, scaled by the zoom, is used as a drop point that lies on no
    // alternate pin.
    Point core = new Point((int) (5000 * Program.pinout().getDrawZoom()), (int) (5000 * Program.pinout().getDrawZoom()));
    mouse(MouseEvent.MOUSE_PRESSED, at("PA2"), CTRL);
    mouse(MouseEvent.MOUSE_DRAGGED, core, CTRL);
    // While the drag is away from every alternate, the source pin is painted in MOVED colour.
    assertTrue(shows("PA2", MOVED));
    mouse(MouseEvent.MOUSE_RELEASED, core, CTRL);
    assertTrue(pin("PA2").isMappedWith("USART2_TX", ""));
    assertTrue(pin("PA14").isFree());
    assertFalse(shows("PA14", ALTERNATE));

    // GPIO_Output on PB0 has no alternate here. A Ctrl click marks nothing, opens no list and
    // leaves the mapping as it was.
    Program.onEdt(() -> pin("PB0").mapSignal(MxSystem.getMxMcu().getSignal("GPIO_Output")));
    click("PB0", MouseEvent.BUTTON1, CTRL);
    assertFalse(shows("PB1", ALTERNATE));
    assertFalse(Program.find(Program.pinout(), PinOutPanel.SignalsList.class).isVisible());
    assertTrue(pin("PB0").isMappedWith("GPIO_Output", ""));
  }

  @Test
  public void showUserLabelSwapsLabelsForSignalNamesAndIsKeptInThePreferences() throws Exception {
    Program.open("qfp48.mcu");
    JMenuItem show = menuItem(pinoutMenu(), "Show User Label");
    try {
      Program.onEdt(() -> {
        pin("PA2").mapSignal(MxSystem.getMxMcu().getSignal("USART2_TX"));
        pin("PA2").setPinLabel("MY_TX");
      });
      // Show User Label starts selected, so the first image draws the label MY_TX.
      assertTrue(show.isSelected());
      BufferedImage label = image();
      Program.onEdt(show::doClick);
      // Turning it off writes "false" under Pinout.displaylabel. The pin is then drawn with its
      // signal name, so the image changes.
      assertEquals("false", ToolPreferences.getPreferencesAccessor().readString("Pinout.displaylabel", null));
      BufferedImage signal = image();
      assertFalse(same(label, signal));
      // With labels hidden, clearing the label leaves the image pixel for pixel the same.
      Program.onEdt(() -> pin("PA2").setPinLabel(""));
      assertTrue(same(signal, image()));

      // After a reopen the item is still off, read back from the preference. Turning it on and
      // reopening gives the first image again.
      Program.open("qfp48.mcu");
      assertFalse(show.isSelected());
      Program.onEdt(show::doClick);
      Program.open("qfp48.mcu");
      Program.onEdt(() -> {
        pin("PA2").mapSignal(MxSystem.getMxMcu().getSignal("USART2_TX"));
        pin("PA2").setPinLabel("MY_TX");
      });
      assertTrue(same(label, image()));
    } finally {
      // The preference is put back to "true" even if an assertion fails, so later runs start with
      // labels shown.
      ToolPreferences.getPreferencesAccessor().writeString("Pinout.displaylabel", "true");
    }
  }

  @Test
  public void swapPinsVariantSwapsTheSignalsOfThePinPairs() throws Exception {
    Program.open("qfp48.mcu");
    Program.onEdt(() -> pin("PA9").mapSignal(MxSystem.getMxMcu().getSignal("USART1_TX")));
    JMenu swap = (JMenu) menuItem(pinoutMenu(), "Swap pins");
    JMenuItem variant = menuItem(swap.getPopupMenu(), "Swap PA11/PA12 with PA9/PA10");
    Program.onEdt(variant::doClick);
    assertTrue(MxSystem.getMxMcu().getVariants().get(0).isSet());
    assertTrue(pin("PA11").isMappedWith("USART1_TX", ""));
    // After the swap, the sixth listed signal of PA12 is I2C1_SDA.
    assertEquals("I2C1_SDA", pin("PA12").getSignals().get(5).getName());
    assertTrue(shows("PA11", SINGLE));
    assertTrue(shows("PA9", FREE));
  }

  /**
   * Returns null when the frame's menu bar has no menu titled Pinout; getMenu gives null for bar
   * entries that are not JMenus, hence the check.
   */
  private static JMenu pinoutMenu() {
    JMenuBar bar = Program.find(Program.frame().getContentPane(), JMenuBar.class);
    for (int i = 0; i < bar.getMenuCount(); i++) {
      if (bar.getMenu(i) != null && "Pinout".equals(bar.getMenu(i).getText())) {
        return bar.getMenu(i);
      }
    }
    return null;
  }

  private static JMenuItem menuItem(Container menu, String text) {
    // A JMenu keeps its items in its popup, so getMenuComponents is needed there; other containers
    // are read directly.
    Component[] items = menu instanceof JMenu ? ((JMenu) menu).getMenuComponents() : menu.getComponents();
    for (Component item : items) {
      if (item instanceof JMenuItem && ((JMenuItem) item).getText().trim().equals(text)) {
        return (JMenuItem) item;
      }
    }
    // A missing item fails the test with the wanted text as the message, instead of returning
    // null.
    throw new AssertionError(text);
  }

  /** Puts the text in the label field, presses the key, then takes the focus away. */
  private static void type(JTextField field, String text, int key) throws Exception {
    Program.onEdt(() -> {
      field.setText(text);
      field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
      // focusLost is called on each listener directly, so the field's focus-loss handling runs
      // even though no real focus change takes place.
      for (FocusListener l : field.getFocusListeners()) {
        l.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
      }
    });
  }

  private static BufferedImage image() throws Exception {
    BufferedImage[] image = new BufferedImage[1];
    // The one-element array carries the image out of the lambda, which cannot assign a local
    // variable.
    Program.onEdt(() -> image[0] = (BufferedImage) Program.pinout().getPinoutImage());
    return image[0];
  }

  private static boolean same(BufferedImage a, BufferedImage b) {
    // Images of different sizes yield pixel arrays of different lengths, so Arrays.equals reports
    // them as different.
    return Arrays.equals(a.getRGB(0, 0, a.getWidth(), a.getHeight(), null, 0, a.getWidth()),
        b.getRGB(0, 0, b.getWidth(), b.getHeight(), null, 0, b.getWidth()));
  }

  private static List<Object> items(JList<?> values) {
    List<Object> items = new ArrayList<>();
    for (int i = 0; i < values.getModel().getSize(); i++) {
      items.add(values.getModel().getElementAt(i));
    }
    return items;
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  private static Color background(JList values, String signal) {
    // The cell is rendered unselected and without focus, so only the renderer's own colouring
    // decides the background.
    return values.getCellRenderer().getListCellRendererComponent(values, signal, items(values).indexOf(signal),
        false, false).getBackground();
  }

  static Pin pin(String name) {
    return MxSystem.getMxMcu().getPin(name);
  }

  /**
   * If the signal is not listed, indexOf gives -1, getCellBounds returns null, and the release
   * event then fails with a NullPointerException.
   */
  private static void pick(JList<?> values, String signal) throws Exception {
    List<Object> items = items(values);
    Rectangle cell = values.getCellBounds(items.indexOf(signal), items.indexOf(signal));
    // The release lands 2 pixels in from the cell's left edge at its vertical middle, with a click
    // count of 1; no press is sent.
    Program.onEdt(() -> values.dispatchEvent(new MouseEvent(values, MouseEvent.MOUSE_RELEASED,
        System.currentTimeMillis(), 0, cell.x + 2, cell.y + cell.height / 2, 1, false, MouseEvent.BUTTON1)));
  }

  private static void click(String pinName, int button, int modifiers) throws Exception {
    // Press and release both land on the pin's box centre with the same button and modifiers,
    // which the panel takes as one click.
    mouse(MouseEvent.MOUSE_PRESSED, at(pinName), modifiers, button);
    mouse(MouseEvent.MOUSE_RELEASED, at(pinName), modifiers, button);
  }

  private static void mouse(int id, Point p, int modifiers) throws Exception {
    // Drags carry NOBUTTON and the other events BUTTON1. The modifiers are only what the caller
    // passes, with no button-down mask added.
    mouse(id, p, modifiers, id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1);
  }

  private static void mouse(int id, Point p, int modifiers, int button) throws Exception {
    PinOutPanel panel = Program.pinout();
    Program.onEdt(() -> panel.dispatchEvent(new MouseEvent(panel, id, System.currentTimeMillis(), modifiers,
        p.x, p.y, 1, false, button)));
  }

  /**
   * Pin boxes in screen pixels, valid for the package and zoom recorded in boxLayout and rebuilt
   * when either changes.
   */
  private static Map<String, Rectangle> boxes = new HashMap<>();
  private static String boxLayout;

  /** Screen box of a pin, found with the package's own hit test (unrotated layouts only). */
  private static Rectangle box(String pinName) {
    PinOutPanel panel = Program.pinout();
    double zoom = panel.getDrawZoom();
    // The key joins the package's string form with the zoom's decimal text, so a zoom change from
    // 0.1 to 0.2 gives a new key.
    String layout = MxSystem.getMxMcu().getPackage() + zoom;
    // Boxes are scaled but never rotated, so a rotated package would give wrong boxes; the
    // assertion stops that early.
    assertEquals(0, panel.getPackage().getRotationAngle());
    if (!layout.equals(boxLayout)) {
      boxes.clear();
      boxLayout = layout;
      // The first call for a layout samples every fourth unit of the 10000 by 10000 drawing space.
      // Each hit becomes a 1 by 1 rectangle at the zoomed point, and the rectangles are unioned
      // per pin. For example, hits at drawing x 100 and 140 at zoom 0.1 give x 10 and 14, so a box
      // of x 10 and width 5.
      for (int x = 0; x < 10000; x += 4) {
        for (int y = 0; y < 10000; y += 4) {
          String name = panel.getPackage().getPinName(x, y);
          if (name != null) {
            Rectangle hit = new Rectangle((int) (x * zoom), (int) (y * zoom), 1, 1);
            boxes.merge(name, hit, Rectangle::union);
          }
        }
      }
    }
    // An unknown or undrawn pin gives null, which at and share then dereference.
    return boxes.get(pinName);
  }

  static Point at(String pinName) {
    Rectangle r = box(pinName);
    return new Point((int) r.getCenterX(), (int) r.getCenterY());
  }

  static boolean shows(String pinName, Color colour) throws Exception {
    double[] share = new double[1];
    Program.onEdt(() -> share[0] = share(pinName, colour));
    return share[0] > 0;
  }

  /** Share of the pin's box painted in the colour by the panel; call on the event thread. */
  static double share(String pinName, Color colour) {
    Rectangle r = box(pinName);
    // The image covers only the box. Translating by its negative corner makes the panel paint that
    // region at the origin, and everything outside falls off the image.
    BufferedImage image = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.translate(-r.x, -r.y);
    Program.pinout().paint(g);
    g.dispose();
    int count = 0;
    for (int rgb : image.getRGB(0, 0, r.width, r.height, null, 0, r.width)) {
      // Only the low 24 bits are compared, so alpha in either value is ignored.
      count += (rgb & 0xFFFFFF) == (colour.getRGB() & 0xFFFFFF) ? 1 : 0;
    }
    // Fraction of matching pixels; for example, 12 of a 6 by 8 box gives 0.25.
    return count / (double) (r.width * r.height);
  }
}

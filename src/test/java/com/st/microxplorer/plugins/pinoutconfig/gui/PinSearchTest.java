/*
 * Drives the pin find box and the peripheral search box by setting editor text on the event
 * thread, and by sending Enter to confirm a peripheral. A pin is judged to blink when its box is
 * mostly black in exactly one of the panel's two timer states, checked by forcing timerTick
 * directly. The pin lookup and pixel sampling come from PinEditingTest. The selected peripheral is
 * read back through the plugin's getSpecificTask with index 5.
 */
package com.st.microxplorer.plugins.pinoutconfig.gui;

import static com.st.microxplorer.plugins.pinoutconfig.gui.PinEditingTest.pin;
import static com.st.microxplorer.plugins.pinoutconfig.gui.PinEditingTest.share;
import static com.st.microxplorer.plugins.pinoutconfig.gui.PinEditingTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.st.components.swing.AutocompleteComboBox;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.pinoutandconfiguration.Program;
import com.st.microxplorer.plugins.pinoutconfig.PinoutPlugin;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.junit.Test;

public class PinSearchTest {

  /**
   * Only these pins are checked for blinking, and results follow this order. A matching pin
   * outside the list is never reported.
   */
  private static final List<String> PINS = List.of("PA1", "PA2", "PA9", "PA10", "PA15", "PB0", "PB1", "PC13");

  @Test
  public void typingInTheFindBoxMakesTheMatchingPinsBlink() throws Exception {
    Program.open("qfp48.mcu");
    // Lower-case "pa1" finds PA1, PA10 and PA15, so matching ignores case.
    type(findBox(), "pa1");
    assertEquals(List.of("PA1", "PA10", "PA15"), blinking());
  }

  @Test
  public void shortEmptyOrUnmatchedTextStopsTheSearchAndOneSuggestionMatchesExactly() throws Exception {
    Program.open("qfp48.mcu");
    AutocompleteComboBox box = findBox();
    // Each case first starts a search with "pa1", then shows that one character, empty text or
    // text that matches nothing leaves no pin blinking.
    for (String stop : new String[] { "p", "", "zz" }) {
      type(box, "pa1");
      type(box, stop);
      assertEquals(List.of(), blinking());
    }
    Program.onEdt(() -> {
      pin("PA2").mapSignal(MxSystem.getMxMcu().getSignal("USART2_TX"));
      pin("PA15").mapSignal(MxSystem.getMxMcu().getSignal("USART2_RX"));
      pin("PB0").mapSignal(MxSystem.getMxMcu().getSignal("GPIO_Output"));
      pin("PB1").mapSignal(MxSystem.getMxMcu().getSignal("GPIO_Output"));
      pin("PC13").setPinLabel("MY_LED");
    });
    // Mapped signals match as well as pin names: "usart2" finds both USART2 pins, and adding "_t"
    // keeps only the TX pin.
    type(box, "usart2");
    assertEquals(List.of("PA2", "PA15"), blinking());
    type(box, "usart2_t");
    assertEquals(List.of("PA2"), blinking());
    type(box, "gpio");
    assertEquals(List.of("PB0", "PB1"), blinking());
    // User labels are searched too, so "my_" finds PC13 through MY_LED.
    type(box, "my_");
    assertEquals(List.of("PC13"), blinking());
    // "a9" finds PA9 from inside its name, not from its start.
    type(box, "a9");
    assertEquals(List.of("PA9"), blinking());
  }

  @Test
  public void peripheralSearchSelectsTheIpAndItsModeBoxesSetTheMode() throws Exception {
    Program.open("qfp48.mcu");
    AutocompleteComboBox box = Program.find(selectionPanel(), AutocompleteComboBox.class);
    // Confirming DEBUG_UART selects USART2, which task 5 reports.
    enter(type(box, "DEBUG_UART"));
    assertEquals("USART2", Program.plugin("Pinout").getSpecificTask(5, null));
    // Task 3 is a container whose first checkbox is the selected IP's Asynchronous mode.
    JCheckBox async = Program.find((Container) Program.plugin("Pinout").getSpecificTask(3, null), JCheckBox.class);
    assertEquals("Asynchronous", async.getText());
    Program.onEdt(async::doClick);
    assertTrue(pin("PA2").isMappedWith("USART2_TX", "") && pin("PA3").isMappedWith("USART2_RX", ""));
    assertTrue(shows("PA2", new Color(40, 160, 70)));
    // The checkbox is fetched again after the click and is found selected; clicking it again frees
    // both pins and clears the mode.
    JCheckBox rebuilt = Program.find((Container) Program.plugin("Pinout").getSpecificTask(3, null), JCheckBox.class);
    assertTrue(rebuilt.isSelected());
    Program.onEdt(rebuilt::doClick);
    assertTrue(pin("PA2").isFree() && pin("PA3").isFree());
    assertFalse(MxSystem.getMxMcu().getIP("USART2").getModes().get(0).isSet());

    // Enter on the unmatched "SPI1x" keeps USART2 selected, while lower-case "spi1" selects SPI1.
    type(box, "SPI1");
    enter(type(box, "SPI1x"));
    assertEquals("USART2", Program.plugin("Pinout").getSpecificTask(5, null));
    enter(type(box, "spi1"));
    assertEquals("SPI1", Program.plugin("Pinout").getSpecificTask(5, null));
  }

  @Test
  public void openIpNodeTakesInstanceOrUserNamesOfTheCurrentMcuOnly() throws Exception {
    Program.open("qfp48.mcu");
    PinoutPlugin plugin = (PinoutPlugin) Program.plugin("Pinout");
    // openIPNode returns true and selects for an IP of the open MCU. For USART1 it returns false
    // and the selection stays SPI1.
    assertTrue(plugin.openIPNode("SPI1"));
    assertEquals("SPI1", plugin.getSpecificTask(5, null));
    assertFalse(plugin.openIPNode("USART1"));
    assertEquals("SPI1", plugin.getSpecificTask(5, null));
    // On tssop20, "debug" gives no suggestions, and task 5 returns null once that sample is open.
    Program.open("tssop20.mcu");
    AutocompleteComboBox box = Program.find(selectionPanel(), AutocompleteComboBox.class);
    type(box, "debug");
    assertEquals(0, box.getItemCount());
    assertNull(plugin.getSpecificTask(5, null));
  }

  private static Container selectionPanel() {
    return (JComponent) Program.plugin("Pinout").getSpecificTask(2, null);
  }

  private static AutocompleteComboBox findBox() {
    return Program.find(Program.find(Program.pinout().getButtonsPane(), FindPanel.class), AutocompleteComboBox.class);
  }

  /**
   * Setting the editor text directly is enough to start or stop a search here; the editor is
   * returned so enter can be chained on it.
   */
  private static JTextField type(AutocompleteComboBox box, String text) throws Exception {
    JTextField editor = (JTextField) box.getEditor().getEditorComponent();
    Program.onEdt(() -> editor.setText(text));
    return editor;
  }

  private static void enter(JTextField editor) throws Exception {
    // The search box acts on the key release of Enter, sent with a '\n' key char.
    Program.onEdt(() -> editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_RELEASED, 0, 0,
        KeyEvent.VK_ENTER, '\n')));
  }

  /** The pins among PINS whose box turns black on one of two blink steps. */
  private static List<String> blinking() throws Exception {
    List<String> found = new ArrayList<>();
    PinOutPanel panel = Program.pinout();
    Program.onEdt(() -> {
      for (String pin : PINS) {
        // Each pin is sampled with the tick forced false and then true, instead of waiting for the
        // timer. A change in whether over half the box is black marks the pin as blinking.
        panel.timerTick = false;
        boolean before = share(pin, Color.BLACK) > 0.5;
        panel.timerTick = true;
        if (before != share(pin, Color.BLACK) > 0.5) {
          found.add(pin);
        }
      }
    });
    return found;
  }
}

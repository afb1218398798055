/*
 * Drives the undo and redo items of the view's Pinout menu, and File > Clear pinout, against the
 * MCU model. Each test changes pins or modes on the event thread, steps through the history by
 * clicking the items, and checks pin and mode state after each step. The tests cover four separate
 * changes undone in reverse order, a history limited to eight steps where a label amends the
 * latest step, undo of a change on an IP other than the selected one, and clearing undone in a
 * single step.
 */
package com.st.microxplorer.plugins.pinoutconfig.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.pinoutandconfiguration.Program;
import com.st.microxplorer.plugins.pinoutconfig.PinoutPlugin;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.junit.Test;

public class UndoRedoManagerTest {

  @Test
  public void undoAndRedoFromThePinoutMenuStepThroughPinLockStackAndModeChanges() throws Exception {
    Program.open("qfp48.mcu");
    JMenuItem undo = item("Pinout", "Undo Mode and pinout");
    JMenuItem redo = item("Pinout", "Redo Mode and pinout");
    assertFalse(undo.isEnabled());
    // The four changes run inside one event-thread task, yet the four undo clicks below show that
    // each change is recorded as a separate step.
    Program.onEdt(() -> {
      pin("PA2").mapSignal(mcu().getSignal("USART2_TX"));
      pin("PA2").setLocked(true);
      pin("PA2").setStacked(true);
      mcu().getIP("USART2").getModes().get(0).set(true);
    });
    // The first undo reverts the USART2 mode, which frees PA3 (USART2_RX). PA2 keeps USART2_TX
    // because it was mapped as a separate step.
    Program.onEdt(undo::doClick);
    assertTrue(pin("PA3").isFree());
    Program.onEdt(undo::doClick);
    assertFalse(pin("PA2").isStacked());
    Program.onEdt(undo::doClick);
    assertFalse(pin("PA2").isLocked());
    Program.onEdt(undo::doClick);
    assertTrue(pin("PA2").isFree());
    assertFalse(undo.isEnabled());
    // Four redo clicks replay every step, after which redo must be disabled.
    for (int i = 0; i < 4; i++) {
      Program.onEdt(redo::doClick);
    }
    assertTrue(pin("PA2").isLocked() && pin("PA2").isStacked() && pin("PA3").isMappedWith("USART2_RX", ""));
    assertFalse(redo.isEnabled());
  }

  @Test
  public void historyKeepsEightStepsAndALabelAmendsTheCurrentOne() throws Exception {
    Program.open("qfp48.mcu");
    JMenuItem undo = item("Pinout", "Undo Mode and pinout");
    Program.onEdt(() -> {
      // Ten mappings but only eight steps are kept, so after ten undo clicks the two oldest, PB0
      // and PB1, stay mapped while PB2 and the later pins are freed. The label set on PB3 adds no
      // ninth step; it is folded into the PB3 step, so redoing all eight brings the label back.
      for (String name : new String[] { "PB0", "PB1", "PB2", "PB10", "PB11", "PB12", "PB13", "PB14", "PB15", "PB3" }) {
        pin(name).mapSignal(mcu().getSignal("GPIO_Output"));
      }
      pin("PB3").setPinLabel("LAST");
    });
    for (int i = 0; i < 10; i++) {
      Program.onEdt(undo::doClick);
    }
    assertFalse(pin("PB1").isFree());
    assertTrue(pin("PB2").isFree() && pin("PB3").getPinLabel().isEmpty());
    for (int i = 0; i < 8; i++) {
      Program.onEdt(item("Pinout", "Redo Mode and pinout")::doClick);
    }
    assertEquals("LAST", pin("PB3").getPinLabel());
  }

  @Test
  public void firstUndoOfAChangeOnAnotherIpOnlySelectsThatIp() throws Exception {
    Program.open("qfp48.mcu");
    PinoutPlugin plugin = (PinoutPlugin) Program.plugin("Pinout");
    JMenuItem undo = item("Pinout", "Undo Mode and pinout");
    Program.onEdt(() -> {
      pin("PA2").mapSignal(mcu().getSignal("USART2_TX"));
      plugin.openIPNode("SPI1");
    });
    // Opening SPI1 after the change makes the first undo only select USART2 again, which task 5
    // reports, while PA2 stays mapped. The second undo then reverts the mapping.
    Program.onEdt(undo::doClick);
    assertEquals("USART2", plugin.getSpecificTask(5, null));
    assertFalse(pin("PA2").isFree());
    Program.onEdt(undo::doClick);
    assertTrue(pin("PA2").isFree());
  }

  @Test
  public void clearPinoutOfTheFileMenuIsUndoneInOneStep() throws Exception {
    Program.open("qfp48.mcu");
    Program.onEdt(() -> {
      mcu().getIP("SPI1").getModes().get(0).set(true);
      pin("PC13").mapSignal(mcu().getSignal("GPIO_Output"));
    });
    // Clear pinout frees every pin and resets the SPI1 mode, and a single undo restores both the
    // mode with its PA5 mapping and the PC13 mapping.
    Program.onEdt(item("File", "Clear pinout")::doClick);
    assertTrue(mcu().getMappedPins().isEmpty());
    assertFalse(mcu().getIP("SPI1").getModes().get(0).isSet());
    Program.onEdt(item("Pinout", "Undo Mode and pinout")::doClick);
    assertTrue(mcu().getIP("SPI1").getModes().get(0).isSet());
    assertTrue(pin("PA5").isMappedWith("SPI1_SCK", "") && pin("PC13").isMappedWith("GPIO_Output", ""));
  }

  private static Mcu mcu() {
    return MxSystem.getMxMcu();
  }

  private static Pin pin(String name) {
    return mcu().getPin(name);
  }

  /** An item of the host's File menu or of the view's Pinout menu. */
  private static JMenuItem item(String menuName, String text) {
    // Searches the host frame's menu bar first, then the view's own menu bar inside the content
    // pane. An AssertionError carrying the item text is thrown when neither has the item.
    JMenuBar host = Program.frame().getJMenuBar();
    JMenuBar view = Program.find(Program.frame().getContentPane(), JMenuBar.class);
    for (JMenuBar bar : new JMenuBar[] { host, view }) {
      for (Component c : bar.getComponents()) {
        if (c instanceof JMenu && ((JMenu) c).getText().equals(menuName)) {
          for (Component item : ((JMenu) c).getMenuComponents()) {
            if (item instanceof JMenuItem && ((JMenuItem) item).getText().trim().equals(text)) {
              return (JMenuItem) item;
            }
          }
        }
      }
    }
    throw new AssertionError(text);
  }
}

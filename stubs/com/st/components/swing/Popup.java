// Plain stand-in for the host application.
package com.st.components.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * A small panel showing a text next to a point of its parent. It hides itself after the delay
 * given to the constructor, or on {@link #hidePopup()}.
 */
@SuppressWarnings("serial")
public class Popup extends JPanel {

  /** Distance between the point and the popup's top-left corner. */
  private static final int OFFSET = 12;

  private final JLabel label = new JLabel();
  private final Timer hideTimer;
  private Rectangle place = new Rectangle();

  public Popup(int delay, Font font, Color background, Color foreground, Color borderColor,
      int borderThickness) {
    super(new BorderLayout());
    setBackground(background);
    setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createLineBorder(borderColor, borderThickness),
        BorderFactory.createEmptyBorder(2, 4, 2, 4)));
    label.setFont(font);
    label.setForeground(foreground);
    add(label, BorderLayout.CENTER);
    hideTimer = new Timer(delay, e -> hidePopup());
    hideTimer.setRepeats(false);
  }

  /**
   * Shows the text below right of (x, y), moved left or up so that it ends before
   * bottomRight, but never past 0.
   */
  public void showPopup(String text, int x, int y, Dimension bottomRight) {
    label.setText(text.contains("\n") ? "<html>" + text.replace("\n", "<br>") + "</html>" : text);
    Dimension size = getPreferredSize();
    int px = Math.max(0, Math.min(x + OFFSET, bottomRight.width - size.width));
    int py = Math.max(0, Math.min(y + OFFSET, bottomRight.height - size.height));
    place = new Rectangle(px, py, size.width, size.height);
    setBounds(place);
    validate();
    setVisible(true);
    hideTimer.restart();
  }

  /** The popup keeps the bounds that showPopup gives, whatever its parent's layout asks. */
  @Override
  public void setBounds(int x, int y, int width, int height) {
    super.setBounds(place.x, place.y, place.width, place.height);
  }

  public void hidePopup() {
    hideTimer.stop();
    setVisible(false);
  }
}

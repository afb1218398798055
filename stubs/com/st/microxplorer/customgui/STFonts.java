// Plain stand-in for the host application.
package com.st.microxplorer.customgui;

import java.awt.Font;

/**
 * The fonts of the tool.
 */
public class STFonts {

  private static final Font FONT_XSMALL_REGULAR = new Font(Font.SANS_SERIF, Font.PLAIN, 10);

  public static Font getFONT_XSMALL_REGULAR() {
    return FONT_XSMALL_REGULAR;
  }
}

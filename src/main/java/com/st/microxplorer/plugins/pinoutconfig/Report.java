/*
 * Builds the pinout chapter of a PDF report with iText: the pinout panel's image is encoded as PNG
 * bytes, scaled to the page, and followed by a four-column table with one row per used pin. The
 * chapter reaches the caller's document only if every step succeeds. Any image or document error
 * is logged and the chapter is dropped.
 */
package com.st.microxplorer.plugins.pinoutconfig;

import com.lowagie.text.Chapter;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mcu.Signal;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.pinoutconfig.gui.PinOutPanel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;

/**
 * Pinout chapter of the project's PDF report: the pinout image and the table of the used pins.
 */
public class Report {

  static final Logger log = Logger.getLogger(Report.class.getName());

  /**
   * Adds the chapter to an open document.
   *
   * @return the number of the next chapter
   */
  public static int generatePdf(Document document, int chapterNb, PinOutPanel pinOutPanel) {
    Chapter chapter = new Chapter(new Paragraph("Pinout Configuration"), chapterNb);
    try {
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      ImageIO.write(pinOutPanel.getPinoutImage(), "png", png);
      Image image = Image.getInstance(png.toByteArray());
      // Fits the image within the text width between the margins and half the page height, keeping
      // its aspect ratio.
      image.scaleToFit(document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin(),
          document.getPageSize().getHeight() / 2);
      chapter.add(image);

      // Relative widths 2:2:4:2 give the signals column 40% of the table width.
      PdfPTable table = new PdfPTable(new float[] { 2, 2, 4, 2 });
      table.setSpacingBefore(10);
      for (String header : new String[] { "Position", "Name", "Signals", "Label" }) {
        table.addCell(header);
      }
      for (Pin pin : MxSystem.getMxMcu().getPins()) {
        if (!pin.isFree()) {
          String signals = "";
          for (Signal signal : pin.getMappedSignals()) {
            signals += signal.getName() + " ";
          }
          table.addCell(pin.getPosition());
          table.addCell(pin.getName());
          // Each name is followed by a space, so trim drops the last one, turning "A B " into "A
          // B".
          table.addCell(signals.trim());
          table.addCell(pin.getPinLabel());
        }
      }
      chapter.add(table);
      document.add(chapter);
    } catch (IOException | DocumentException ex) {
      log.error("Pinout chapter not written: " + ex);
    }
    // Returned even after a failure, so later chapters skip this number.
    return chapterNb + 1;
  }
}

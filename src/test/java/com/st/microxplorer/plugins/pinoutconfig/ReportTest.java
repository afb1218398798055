/*
 * Checks File > Generate report on the QFP sample. It first sets the first USART2 mode, maps a
 * signal on PC13 and labels that pin, then compares the tab-separated text report line by line. It
 * also reads page 1 of the PDF for the expected rows and for an embedded image as wide as the
 * pinout image. A second round changes mappings and sets an ADC mode, and the text report is
 * checked again.
 */
package com.st.microxplorer.plugins.pinoutconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.pinoutandconfiguration.Program;

import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.Test;

public class ReportTest {

  @Test
  public void generateReportWritesTheTextTablesAndThePdfChapter() throws Exception {
    Program.open("qfp48.mcu");
    Program.onEdt(() -> {
      Mcu mcu = MxSystem.getMxMcu();
      mcu.getIP("USART2").getModes().get(0).set(true);
      // Index 1 of the pin list is PC13, which appears in the report as pin number 2.
      Pin pc13 = mcu.getPins().get(1);
      pc13.mapSignal(pc13.getSignals().get(1));
      pc13.setPinLabel("LED_RED");
    });
    // The reports are written next to the project file, with the same base name and the extensions
    // .txt and .pdf.
    String base = MxSystem.getMxSystem().getProjectPath().replace(".mcu", "");
    List<String> lines = generateReport(base);
    // The peripheral table and the pin table are separated by three empty lines; pin names
    // carrying an asterisk are compared exactly as written.
    assertEquals(List.of("PERIPHERALS\tMODES\tFUNCTIONS\tPINS",
        "USART2:Asynchronous\tAsynchronous\tUSART2_TX\tPA2",
        "USART2:Asynchronous\tAsynchronous\tUSART2_RX\tPA3",
        "", "", "",
        "Pin Nb\tPINs\tFUNCTIONs\tLABELs",
        "2\tPC13*\tGPIO_Output\tLED_RED",
        "12\tPA2\tUSART2_TX\t",
        "13\tPA3\tUSART2_RX\t"), lines);

    PdfReader reader = new PdfReader(base + ".pdf");
    String text = new PdfTextExtractor(reader).getTextFromPage(1);
    assertTrue(text.contains("1. Pinout Configuration"));
    assertTrue(text.contains("Position Name Signals Label"));
    assertTrue(text.contains("2 PC13 GPIO_Output LED_RED"));
    assertTrue(text.contains("12 PA2 USART2_TX"));
    // PB12 is not mapped here, and the PDF table must leave it out.
    assertFalse(text.contains("PB12"));
    PdfDictionary xobjects = reader.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
    // Takes the first XObject resource of page 1, which must be an image whose width in pixels
    // matches the pinout image.
    PdfDictionary image = (PdfDictionary) PdfReader.getPdfObject(xobjects.get((PdfName) xobjects.getKeys().iterator().next()));
    assertEquals(PdfName.IMAGE, image.get(PdfName.SUBTYPE));
    RenderedImage pinout = Program.pinout().getPinoutImage();
    assertEquals(pinout.getWidth(), image.getAsNumber(PdfName.WIDTH).intValue());

    Document document = new Document();
    PdfWriter.getInstance(document, new ByteArrayOutputStream());
    document.open();
    // generatePdf is also called directly on a document that writes to memory, and with 3 as its
    // argument it must return 4.
    assertEquals(4, Report.generatePdf(document, 3, Program.pinout()));
    document.close();

    // a signal of a set mode unmapped as the signal list does, and a mode whose signal finds no
    // free pin: neither mode is set
    Program.onEdt(() -> {
      Program.pinout().getPackage().resetSignalOnPin("PA2", "USART2_TX");
      Program.pinout().getPackage().setSignalOnPin("PA4", "GPIO_Output");
      MxSystem.getMxMcu().getIP("ADC").getModes().get(4).set(true);
    });
    // USART2 must now be gone from the peripheral table, while PA3 keeps its USART2_RX row and the
    // new PA4 mapping is listed.
    assertEquals(List.of("PERIPHERALS\tMODES\tFUNCTIONS\tPINS", "", "", "",
        "Pin Nb\tPINs\tFUNCTIONs\tLABELs",
        "2\tPC13*\tGPIO_Output\tLED_RED",
        "13\tPA3*\tUSART2_RX\t",
        "14\tPA4*\tGPIO_Output\t"), generateReport(base));
  }

  /** File > Generate report, then the lines of the text report. */
  private static List<String> generateReport(String base) throws Exception {
    // Menu 0 of the host menu bar is taken as File. Each item with the text is clicked, and if
    // none matches, the file read afterwards is whatever an earlier run left on disk.
    JMenu file = Program.frame().getJMenuBar().getMenu(0);
    for (int i = 0; i < file.getItemCount(); i++) {
      JMenuItem item = file.getItem(i);
      if (item.getText().equals("Generate report")) {
        Program.onEdt(item::doClick);
      }
    }
    // onEdt has already flushed the event queue, so the report written by the click can be read
    // here.
    return Files.readAllLines(Paths.get(base + ".txt"));
  }
}

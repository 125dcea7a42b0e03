/*
 * Extends the browser print thread so that getPrinter returns a new AtPdfStreamPrinter on every
 * call, with no setup customization.
 */
package com.selnorio.pdfprint.common;

import com.selnorio.common.print.AbstractPrinter;
import com.selnorio.common.print.generic.AbstractBrowserPrintThread;
import com.selnorio.common.web.WebPrintContext;

public class PdfServerPrintThread extends AbstractBrowserPrintThread {
  public PdfServerPrintThread(WebPrintContext printContext) {
    super(printContext);
  }

  public AbstractPrinter getPrinter() {
    AtPdfStreamPrinter printer = new AtPdfStreamPrinter();
    return printer;
  }
}

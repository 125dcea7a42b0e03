/*
 * Silent printing from a web browser, changed only in which thread does the work: each print
 * context gets a PdfServerPrintThread.
 */
package com.selnorio.pdfprint.common;

import com.selnorio.common.print.generic.AbstractBrowserPrintThread;
import com.selnorio.common.web.WebInterface;
import com.selnorio.common.web.WebPrintContext;

public class SilentPrintPdfFromServer extends SilentPrintPdfFromWebBrowser {
  public SilentPrintPdfFromServer(WebInterface applet) {
    super(applet);
  }

  protected AbstractBrowserPrintThread createSilentPrintThread(WebPrintContext context) {
    return new PdfServerPrintThread(context);
  }
}

/*
 * Web document converter for PDF: getPrinter returns a new AtPdfStreamPrinter on every call, with
 * its setup params left as created.
 */
package com.selnorio.pdfprint.common;

import com.selnorio.common.conversion.AbstractWebDocConverter;
import com.selnorio.common.print.AbstractPrinter;
import com.selnorio.common.web.WebInterface;

public class PdfWebDocConverter extends AbstractWebDocConverter {
  public PdfWebDocConverter(WebInterface clientInterface) {
    super(clientInterface);
  }

  public void convert() {
  }

  public void setLicenseKey(String licenseKey) {
  }

  public AbstractPrinter getPrinter() {
    return new AtPdfStreamPrinter();
  }
}

/*
 * Makes the common stream printer available from this package, adding no behaviour.
 */
package com.selnorio.pdfprint;

public class AtPdfStreamPrinter extends com.selnorio.pdfprint.common.AtPdfStreamPrinter
{
  public AtPdfStreamPrinter()
  {
    super();
  }
}

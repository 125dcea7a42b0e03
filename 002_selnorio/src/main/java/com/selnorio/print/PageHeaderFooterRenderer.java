/*
 * Exposes one page's print state (header and footer elements, page number, total page count, page
 * format and page-number location), with setters for the header and footer.
 */
package com.selnorio.print;

import java.awt.print.PageFormat;
import java.io.Serializable;

public interface PageHeaderFooterRenderer extends Serializable {

  public void setHeader(AtHeaderFooterElement e);
  public void setFooter(AtHeaderFooterElement e);
  public AtHeaderFooterElement getHeader();
  public AtHeaderFooterElement getFooter();
  public int getPageNumber();
  public int getTotalPageCount();
  public PageFormat getPageFormat();
  public int getPageNumberLocation();

}

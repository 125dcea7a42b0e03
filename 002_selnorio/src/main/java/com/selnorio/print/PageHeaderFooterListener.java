package com.selnorio.print;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.io.Serializable;

/**
 * Draws header and footer for each printed page, using the renderer set through
 * setPageHeaderAndFooter for content and numbering.
 */
public interface PageHeaderFooterListener extends Serializable{

  public void drawHeader(Graphics g,Rectangle r,int pageNumber,
                         int location,int format,PageFormat pageFormat,double scale);
  public void drawFooter(Graphics g,Rectangle r,int pageNumber,
                         int location,int format,PageFormat pageFormat,double scale);
  /**
   * The implementation of these methods can use this instance of
   * PageHeaderFooterRenderer to determine what to draw on a certain page.
   */
  public void setPageHeaderAndFooter(PageHeaderFooterRenderer r);
}

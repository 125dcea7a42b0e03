package com.selnorio.print;

import com.selnorio.print.watermark.Watermark;
import com.selnorio.utils.AtComponentUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.Serializable;

/**Defines a single printable page with a PageFormat which is used to print object to a printer
 *or print preview window.  In addition to printing the object itself, it can also add
 *headers, footers and page numbers.  It can also have a watermark on the page.
 *@see com.selnorio.print.AtAbstractPrinter
 */
public abstract class AtAbstractPage implements Printable,PageNoPainter,PageHeaderFooterRenderer,Serializable {
   /** Page number margin */
   public static final int MARGIN = 6;
   /** Page number inset */
   public static final int INSET = 3;
   /** Size of the layout */
   private Dimension size = null;
   /** A Page number */
   private String pageNumberText;
   /** Total number of pages */
   private int totalPageCount=-1;
   /** Location of the page number */
   private int pageNumberLocation;
   /** PageFormat of this layout page */
   private PageFormat pageFormat;

   /** FontMetrict used to render page numbers */
   private FontMetrics fontMetrics;

   /** Layout class */
   private PageLayout pageLayout = new PageLayout();
   /** Header element */
   private AtHeaderFooterElement header;
   /** Footer element */
   private AtHeaderFooterElement footer;
   /**
   *A delegate that gets called during the routines to draw the header and footer.  See
   *PageHeaderFooterListener.
   */
   private PageHeaderFooterListener headerFooterListener;
   /**Current zoom level*/
   protected double zoom = 1.0;
   /**Watermark to be painted onto Graphics*/
   protected Watermark watermark;
   /**Header bounds*/
   private Rectangle headerBounds;
   /**Footer bounds*/
   private Rectangle footerBounds;
   /**<code>true</code> to have the page anti-aliased, <code>false</code> otherwise.*/
   protected boolean isAntiAliased = false;
   /**True to draw the watermark.*/
   protected boolean drawWatermark=false;

   /**
    * The page number is kept as text and parsed back on read. The watermark is created last, so
    * createWatermark sees every field set above. A subclass override runs before that subclass's
    * own fields are initialised.
    */
   public AtAbstractPage(int pageNumber,int pageNumberLocation,PageFormat pageFormat,PageHeaderFooterListener headerFooterListener,double zoom,boolean isAntiAliased) {
      this.pageNumberText = String.valueOf(pageNumber);
      this.pageNumberLocation  = pageNumberLocation;
      this.pageFormat = pageFormat;
      this.zoom = zoom;
      // Truncates to whole units, e.g. a 595.28 x 841.89 format gives a 595 x 841 size. The size
      // is not updated by a later setPageFormat.
      size = new Dimension((int)pageFormat.getWidth(),(int)pageFormat.getHeight());
      // These metrics position and measure the page number, and are fixed for the life of the
      // page.
      fontMetrics = AtPrintUtil.getFontMetrics(AtPrintUtil.getDefaultFont());
      this.headerFooterListener  = headerFooterListener;
      this.isAntiAliased = isAntiAliased;
      this.watermark = createWatermark();
   }

   /**Creates a watermark instance.  Overrides this method in subclass.*/
   protected Watermark createWatermark() {
      return null;
   }

   /**Draws the actual content of this AtAbstractPage instance*/
   public abstract void draw(Graphics g);

   /**
    * The page number is always drawn. Header and footer are drawn only when a listener is set. For
    * each slot a set element wins over the listener.
    */
   public void drawHeaderFooterPageNumber(Graphics g) {
      drawPageNumber(g);
      if(getHeaderFooterListener()!=null) {
         PageHeaderFooterListener listener = getHeaderFooterListener();
         AtHeaderFooterElement header  = getHeader();
         if(header!=null) {
            drawHeader(g);
         }
         else {
            // The listener gets a copy of the cached header bounds, so changing it leaves the
            // layout untouched.
            listener.drawHeader(g,getHeaderBBox(),getPageNumber(),getTotalPageCount(),getPageNumberLocation(),getPageFormat(),zoom);
         }
         AtHeaderFooterElement footer = getFooter();
         if(footer!=null) {
            drawFooter(g);
         }
         else {
            listener.drawFooter(g,getFooterBBox(),getPageNumber(),getTotalPageCount(),getPageNumberLocation(),getPageFormat(),zoom);
         }
      }
   }

   public boolean isDrawWatermark() {
      return drawWatermark;
   }
   public void setDrawWatermark(boolean drawWatermark) {
      this.drawWatermark = drawWatermark;
   }

   public void setWatermark(Watermark watermark) {
      this.watermark = watermark;
   }
   public Watermark getWatermark() {
      return this.watermark;
   }

   public void setTotalPage(int totalPageCount) {
      this.totalPageCount = totalPageCount;
   }

   public int getTotalPageCount() {
      return this.totalPageCount;
   }

   public PageHeaderFooterListener getHeaderFooterListener() {
      return this.headerFooterListener;
   }

   public void setHeader(AtHeaderFooterElement header) {
      this.header = header;
   }

   public AtHeaderFooterElement getHeader() {
      return this.header;
   }

   public void setFooter(AtHeaderFooterElement footer) {
      this.footer = footer;
   }

   public AtHeaderFooterElement getFooter() {
      return this.footer;
   }

   public PageFormat getPageFormat() {
      return pageFormat;
   }

   public void setPageFormat(PageFormat pf) {
      this.pageFormat= pf;
   }

   public int getPageNumber() {
      // Always parses, because the text is only ever written from an int.
      return Integer.parseInt(this.pageNumberText);
   }

   public void setPageNumber(int pageNumber) {
      this.pageNumberText = String.valueOf(pageNumber);
   }

   public int getPageNumberLocation() {
      return this.pageNumberLocation;
   }

   public void setPageNumbeLocation(int pageNumberLocation) {
      this.pageNumberLocation = pageNumberLocation;
   }

   public Dimension getSize() {
      return size;
   }

   public Color getBackground() {
      return SystemColor.white;
   }

   /**
    * Ignores format and index and always answers PAGE_EXISTS, so this page never ends a print loop
    * by itself.
    */
   public int print(Graphics graphics,PageFormat format,int index) {
      draw(graphics);
      return Printable.PAGE_EXISTS;
   }

   public void clipPrintableArea(Graphics g) {
      // The clip is set before the watermark, so the watermark is limited to the clip rectangle.
      pageLayout.helper.prepareGraphics(g);
      paintWatermark(g);
   }

   private void paintWatermark(Graphics g) {
      if(watermark!=null && isDrawWatermark()) watermark.applyWatermark(g,this);
   }

   public void drawHeader(Graphics gr) {
      if(header!=null)
         pageLayout.helper.drawHeaderText(gr);
   }

   public void drawFooter(Graphics gr) {
      if(footer!=null)
         pageLayout.helper.drawFooterText(gr);
   }

   public void drawPageNumber(Graphics gr) {
      pageLayout.helper.drawPageNumberText(gr,pageNumberText,pageNumberLocation);
   }

   public Rectangle getHeaderBBox() {
      // Returns a copy so callers cannot alter the cached bounds.
      return (Rectangle)pageLayout.helper.headerBounds().clone();
   }

   public Rectangle getFooterBBox() {
      return (Rectangle)pageLayout.helper.footerBounds().clone();
   }

   /** Inner class for doing the page layout and rendering.*/
   class PageLayout implements Serializable {
      /** Layout helper */
      LayoutHelper helper = new LayoutHelper();


      /** Computes the page areas and renders the page number, header and footer. */
      class LayoutHelper implements Serializable {
         /**
         *Prepares the Graphics object to be used for rendering of the page:
         *applies anti-aliasing if enabled, clips to the page and caches the
         *header and footer bounds. The color and font are restored afterwards.
         *
         *@param g Graphics object used for rendering this page
         */
         void prepareGraphics(Graphics g) {
            // The caller's color and font are saved here and restored at the end, so this call
            // leaves them as they were.
            Color color = g.getColor();
            Font font = g.getFont();
            if(isAntiAliased) {
               AtComponentUtil.applyAntiAlias(g);
            }
            ((Graphics2D)g).setClip(clipBounds());
            // These getters return the cached rectangles when present. Bounds are computed once
            // from the page format current at that time and are not recomputed after
            // setPageFormat.
            headerBounds = headerBounds();
            footerBounds = footerBounds();
            g.setColor(color);
            g.setFont(font);
         }

         /** Returns the bounding rectangle of the header area. */
         Rectangle headerBounds() {
            // Computed lazily on first use and then reused.
            if(headerBounds==null) headerBounds = computeHeaderBounds();
            return headerBounds;
         }

         /** Returns the bounding rectangle of the footer area. */
         Rectangle footerBounds() {
            if(footerBounds==null) {
               footerBounds = computeFooterBounds();
            }
            return footerBounds;
         }

         Rectangle computeHeaderBounds() {
            int x = MARGIN;
            int y = MARGIN; // Leave a little space above
            int w = (int)pageFormat.getWidth() - 2*MARGIN;
            // Fills the top gutter less a margin on each side, e.g. imageableY 72 gives y 6 and h
            // 72-6-6 = 60. The height is negative when imageableY is below 12.
            int h = ((int)pageFormat.getImageableY() - y - MARGIN);
            Rectangle bounds = new Rectangle(x,y,w,h);
            return bounds;
         }

         Rectangle computeFooterBounds() {
            int x = MARGIN;
            // Starts a margin below the imageable area, e.g. height 792, imageableY 72,
            // imageableHeight 648 gives y 726 and h 792-726-6 = 60.
            int y = (int)(pageFormat.getImageableY() + pageFormat.getImageableHeight() + MARGIN);
            int w = (int)pageFormat.getWidth() - 2*MARGIN;
            int h = (int)(pageFormat.getHeight() -y  - MARGIN);
            Rectangle bounds = new Rectangle(x,y,w,h);
            return bounds;
         }

         Rectangle clipBounds() {
            // Insets the clip by 5 on every side, e.g. a 612 x 792 page gives (5,5,602,782).
            int x1 = 5;
            int y1 = 5;
            int w1 = (int)pageFormat.getWidth()-10;
            int h1 = (int)pageFormat.getHeight()-10;
            Rectangle bounds = new Rectangle(x1,y1,w1,h1);
            return bounds;
         }

         /**
         *  Draws the page number at the given location: 0 centered at the bottom,
         *  1 right at the bottom, 2 centered at the top, 3 right at the top;
         *  4 draws a blank instead of the number.
         */
         void drawPageNumberText(Graphics g,String pageNumber,int location) {
            // Location 4 is drawn as a blank at the bottom centre. A value outside 0..4 leaves the
            // start at (0,0).
            if(location == 4) {
               pageNumber = " ";
               location = 0;
            }

            Graphics2D g2d = (Graphics2D)g;

            double xStart = 0.0d;
            double yStart = 0.0d;
            double height = fontMetrics.getHeight();
            double stringWidth  = fontMetrics.stringWidth(pageNumber);

            if(location==0) {
               xStart = (pageFormat.getWidth()-stringWidth)/2.0d;
               // Midway down the bottom gutter, e.g. height 792 with imageable bottom 720 gives
               // 792-36 = 756.
               yStart = (int)pageFormat.getHeight()- (pageFormat.getHeight() - (pageFormat.getImageableY() + pageFormat.getImageableHeight()))/2.0d;
            }
            else if(location==1) {
               xStart = pageFormat.getImageableX()+pageFormat.getImageableWidth()-stringWidth;
               yStart = (int)pageFormat.getHeight()- (pageFormat.getHeight() - (pageFormat.getImageableY() + pageFormat.getImageableHeight()))/2.0d;
            }
            else if(location==2) {
               double topGutter = pageFormat.getImageableY();
               xStart = (pageFormat.getWidth()-stringWidth)/2.0d;
               // getHeight() is an int, so /4 truncates. For example, height 15 gives 3*3 = 9, and
               // with a 72 top gutter that gives 36+9 = 45.
               yStart = topGutter/2.0d+(fontMetrics.getHeight()/4)*3;
            }
            else if(location==3) {
               double topGutter = pageFormat.getImageableY();
               xStart = pageFormat.getImageableX()+pageFormat.getImageableWidth()-stringWidth;
               yStart = topGutter/2.0d+(fontMetrics.getHeight()/4)*3;
            }

            Color origColor = g2d.getColor();
            Font origFont = g2d.getFont();

            g2d.setFont(AtPrintUtil.getFont(fontMetrics.getFont(),zoom));
            g2d.setPaint(Color.black);
            // Every location is raised by 6 units, e.g. 756 becomes 750.
            g2d.drawString(pageNumber,(int)xStart,(int)yStart-6);


            g2d.setFont(origFont);
            g2d.setColor(origColor);
         }

         /** Draw header text.*/
         void drawHeaderText(Graphics g) {
            if(header==null)
               return;
            if(header instanceof AtHeaderFooterElement) {
               AtHeaderFooterElement hf = (AtHeaderFooterElement)header;
               String text = hf.getText();
               if(text==null)
                  return;
               Font font = AtPrintUtil.getFont(hf.getFont(),zoom);
               FontMetrics metrics = AtElement.getFontMetrics(font);
               double width = metrics.stringWidth(text);
               // Default centers on the top of the page.
               double y = pageFormat.getImageableY()-metrics.getDescent()-metrics.getHeight()/4;
               double x = (pageFormat.getWidth()-width)/2.0; // Default
               // 10 centres on the page, 11 aligns left to the imageable area, and 12 aligns right
               // to it. Any other value keeps the centred default.
               if(hf.getAlignment()==10) {
                  x = (pageFormat.getWidth()-width)/2.0;
               }
               else if(hf.getAlignment()==11) {
                  x = pageFormat.getImageableX();
               }
               else if(hf.getAlignment()==12) {
                  x = pageFormat.getImageableX()+pageFormat.getImageableWidth()-width;
               }
               g.setFont(font);
               g.setColor(hf.getForeground());
               g.drawString(text,(int)x,(int)y);
               if(hf.isUnderlined()) {
                  // The underline runs one unit below the baseline across the measured text width.
                  g.drawLine((int)x,(int)(y+1.0),(int)(x+width),(int)(y+1.0));
               }
            }
         }

         /** Draw footer text.*/
         void drawFooterText(Graphics g) {
            if(footer==null)
               return;
            if(footer instanceof AtHeaderFooterElement) {
               AtHeaderFooterElement hf = (AtHeaderFooterElement)footer;
               String text = hf.getStr();
               if(text==null)
                  return;
               Font font = AtPrintUtil.getFont(hf.getFont(),zoom);
               FontMetrics metrics = AtElement.getFontMetrics(font);
               double width = metrics.stringWidth(text);
               // The baseline is one line height below the imageable area, e.g. 72+648+16 = 736.
               double y = pageFormat.getImageableY()+pageFormat.getImageableHeight()+metrics.getHeight();
               //Default
               double x = (pageFormat.getWidth()-width)/2.0;
               if(hf.getAlignment()==10) {
                  x = (pageFormat.getWidth()-width)/2.0;
               }
               else if(hf.getAlignment()==11) {
                  x = pageFormat.getImageableX();
               }
               else if(hf.getAlignment()==12) {
                  x = pageFormat.getImageableX()+pageFormat.getImageableWidth()-width;
               }
               g.setFont(font);
               g.setColor(hf.getForeground());
               g.drawString(text,(int)x,(int)y);

               if(hf.isUnderlined()) {
                  g.drawLine((int)x,(int)(y+1.0),(int)(x+width),(int)(y+1.0));
               }

            }
         }


      } // End of LayoutHelper inner class.

   } // End of inner PageLayout class.



}

/*
 * Turns the document of a Swing text component into pages, either appended to a Book for a print
 * job or collected for an on-screen preview. The public print, preview and getPageable methods set
 * the object to print and the page settings, then hand off to an inner worker. For text, the
 * worker walks the document's element tree into a flat descriptor list, inserts newline markers,
 * packs descriptors into lines and packs lines into pages of the imageable height. An HTML editor
 * pane is painted instead into one image, which is cut into page-sized tiles. The descriptor, line
 * and page lists are instance fields shared by these stages, so each run clears them first and the
 * stages must run in that order.
 */
package com.selnorio.print;

import com.selnorio.utils.AtComponentUtil;
import com.selnorio.utils.AtDebug;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.SystemColor;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Implements ElementParser through parse and getElements, which run only the descriptor stage and
 * expose its result without building any lines or pages.
 */
public class AtDocumentPrinter extends AtAbstractPrinter implements ElementParser {
  /**
   * Flat list of ElementDescriptor objects in document order: filled by parseElement, widened with
   * newline markers by addLineBreaks, and split in place by createLineElements when a run does not
   * fit on a line.
   */
  private Vector elements = new Vector();
  private Vector pageBuffer = new Vector();
  /**
   * LineBuilder objects made by createLineElements from the descriptor list and read in order by
   * createPageElements.
   */
  private Vector lines = new Vector();
  /**
   * LinePage objects for each text page emitted by createPageElements, kept alongside the
   * Printable pages built from them.
   */
  private Vector linePages = new Vector();
  /**
   * Running page number for image tiles: reset to 1 by createImagePages and incremented once per
   * tile by splitImage, so tiles are numbered row by row across the whole image.
   */
  private int pageNumber = 1;

  /**
   * Holds the worker that does all parsing and page building; the worker reads and writes this
   * printer's list fields directly.
   */
  private PrintState state = new PrintState();

  private AtDocumentPrinter self = this;

  public AtDocumentPrinter() {
  }

  /**
   * The print object is set first because the descriptor builders fetch the component through
   * getPrintObject. The element count is logged before addLineBreaks runs, so it excludes the
   * newline markers.
   */
  public void parse(JTextComponent c) {
    this.objectToPrint = c;
    Document doc = c.getDocument();
    state.worker.clearLists();

    Element elm = doc.getDefaultRootElement();
    state.worker.parseElement(elm);
    AtDebug.debug("**** Number of elements from root element processing..."+elements.size());
    state.worker.addLineBreaks();
  }

  /**
   * Returns null for an empty list; otherwise a one-row array that holds the descriptors in list
   * order, so three descriptors give a 1x3 array.
   */
  public ElementDescriptor[][] getElements() {
    if(elements == null || elements.size() == 0)return null;
    ElementDescriptor[][] elmList = new ElementDescriptor[1][elements.size()];
    for(int i=0;elmList != null && i<elmList.length;i++) {
      for(int j=0;j<elmList[i].length;j++) {
        ElementDescriptor elementDescriptor = (ElementDescriptor)elements.get(j);
        elmList[i][j] = elementDescriptor;
      }
    }
    return elmList;
  }

  /**
   * The shorter print overloads chain down to the six-argument one, defaulting to page number
   * location 0, both dialogs shown, a new empty attribute set and a null page format.
   */
  public void print(JTextComponent c) {
    print(c, 0);
  }

  public void print(JTextComponent c, int pageNumberLocation) {
    print(c, pageNumberLocation, true, true);
  }

  public void print(JTextComponent c, int pageNumberLocation, boolean showPageSetupDialog) {
    print(c, pageNumberLocation, showPageSetupDialog, true);
  }

  /**
   * this currently supports printing...a paginated text document
   */
  public void print(JTextComponent c, int pageNumberLocation, boolean showPageSetupDialog,
                        boolean showPrintDialog) {
    print(c, pageNumberLocation, showPageSetupDialog, showPrintDialog, new HashPrintRequestAttributeSet());
  }

  public void print(JTextComponent c, int pageNumberLocation,
                        boolean showPageSetupDialog, boolean showPrintDialog,
                        PrintRequestAttributeSet printRequestAttributes) {
    print(c, pageNumberLocation, showPageSetupDialog, showPrintDialog, null, printRequestAttributes);
  }

  /**
   * A null pageFormat leaves the worker to keep the format already set, or to create a default
   * PageFormat when none is set.
   */
  public void print(JTextComponent c, int pageNumberLocation,
                        boolean showPageSetupDialog, boolean showPrintDialog, PageFormat pageFormat,
                        PrintRequestAttributeSet printRequestAttributes) {
    this.objectToPrint = c;
    state.worker.print(c, pageNumberLocation,
          showPageSetupDialog, showPrintDialog, pageFormat, printRequestAttributes);
  }

  /**
   * The shorter preview overloads default to page number location 0, the page setup dialog shown,
   * and a null page format and null attribute set.
   */
  public void preview(JTextComponent c, Component parentComp) {
    preview(c, 0, parentComp);
  }

  public void preview(JTextComponent c, int pageNumberLocation, Component parentComp) {
    preview(c, pageNumberLocation, true, parentComp);
  }

  public void preview(JTextComponent c, int pageNumberLocation, boolean showPageSetupDialog,
                        Component parentComp) {
    preview(c, pageNumberLocation, showPageSetupDialog, null, parentComp);
  }

  public void preview(JTextComponent c, int pageNumberLocation,
               boolean showPageSetupDialog, PageFormat pageFormat, Component parentComp) {
    preview(c, pageNumberLocation, showPageSetupDialog, pageFormat, null, parentComp);
  }

  /**
   * will not call print(). handle internally. will show preview dialog window
   * to show previews.
   */
  public void preview(JTextComponent c, int pageNumberLocation,
               boolean showPageSetupDialog, PageFormat pageFormat,
               PrintRequestAttributeSet printRequestAttributes, Component parentComp) {
    this.objectToPrint = c;
    state.worker.preview(c, pageNumberLocation, pageFormat,
                      printRequestAttributes, showPageSetupDialog, parentComp);
  }

  /**
   * to just create a book that has the pages in it that can be used
   * to print later wo user supervision.
   */
  public Pageable getPageable(Object i, int pageNumberLocation) {
    // Builds pages with no dialogs, using the page format and zoom already set on this printer.
    // Mode 1 makes createPages append each page to the new Book as it is created, and the same
    // pages are also stored as preview pages.
    this.objectToPrint = i;
    setPageNumberLocation(pageNumberLocation);
    Book b = new Book();
    setBook(b);
    Vector pages = createPages(1);
    setPreviewPages(pages);
    return getBook();
	}

  /**
   * Mode 1 appends the pages to the current Book for printing; mode 2 only returns them, as
   * preview does.
   */
  Vector createPages(int mode) {
    return state.worker.createPages(mode);
  }

  class PrintState implements Serializable {
    PrintWorker worker = new PrintWorker();

    class PrintWorker implements Serializable {
      /**
       * Set on the first text run that contentDescriptor sees and reused for every later run;
       * clearLists does not reset it, so a later parse keeps the font and zoom of the first.
       */
      Font font = null;
      FontMetrics fontMetrics = null; 

      /**
       * Renders the whole component at its current on-screen size and then scales by the zoom. A
       * component that has not been laid out has a width or height of 0, and no image is made for
       * it.
       */
      BufferedImage paintComponentImage(Graphics g) {
        // Example: a 600x2000 pane at a zoom of 1.5 is painted at 600x2000 and then drawn into a
        // 900x3000 image, which createImagePages cuts into pages.
        Component comp = (Component)getPrintObject();
        int w = comp.getWidth();
        int h = comp.getHeight();
        AtDebug.debug("JEditorPane width, height: "+w+ ", "+h+", ZOOM="+getZoom());
        if(w <= 0 || h <= 0)return null;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // paintAll draws the component and its children into the offscreen image at the full
        // component size, not just the part visible on screen.
        comp.paintAll(img.createGraphics());

        double sw = w*getZoom();
        double sh = h*getZoom();
        // Scaled sizes are truncated to int, so a fractional product such as 333.3 becomes 333
        // pixels.
        BufferedImage scaledImage = new BufferedImage((int)sw, (int)sh, BufferedImage.TYPE_INT_RGB);
        Graphics g1 = scaledImage.getGraphics();
        g1.drawImage(img, 0, 0, (int)sw, (int)sh, null);
        return scaledImage;
      }

      /**
       * The outer loop steps down the image in bands one imageable height tall, and splitImage
       * cuts each band across into tiles one imageable width wide. Example: a 900x3000 image on a
       * 468x648 area gives bands starting at 0, 648, 1296, 1944 and 2592, each split into tiles
       * 468 and 432 wide, so 10 pages.
       */
      Vector createImagePages(BufferedImage img, int mode) {
        Vector pages = new Vector();
        // A null image, from a component with no size, gives an empty page list.
        if(img == null)return pages;
        int h = img.getHeight(null);
        int startY = 0;

        // Reset here so that each run numbers its tiles from 1.
        pageNumber = 1;
        int pageNumberLocation = getPageNumberLocation();
        PageFormat pageFormat = getPageFormat();

        do {
          Vector imagePages = splitImage(img, pageFormat, startY,
             (int)pageFormat.getImageableWidth(), (int)pageFormat.getImageableHeight(),
             (int)pageFormat.getImageableX(), (int)pageFormat.getImageableY(), pageNumberLocation);

          // In mode 2 the tiles are returned; in mode 1 they go straight into the Book and the
          // returned vector stays empty.
          if(mode == 2) {
            pages.addAll(imagePages);
          }
          else if(mode == 1) {
            for(int i=0;i<imagePages.size();i++) {
              Printable p = (Printable)imagePages.get(i);
              getBook().append(p, pageFormat);
            }
          }
          // The do-while always makes at least one band, even for an image shorter than one page.
          startY += (int)pageFormat.getImageableHeight();

        } while(startY < h);
        return pages;
      }

      /**
       * splits one horizontal band of the image, starting at startY, into pages
       */
      Vector splitImage(BufferedImage img, PageFormat pageFormat, int startY, int width,
                                int height, int x, int y, int pageNumberLocation) {
        Vector pages = new Vector();
        int iw = img.getWidth(null);
        int ih = img.getHeight(null);

        int startX = 0;
        BufferedImage part = null;
        AtImagePage imagePage = null;

        // endY is fixed for the whole band, while endX moves one imageable width to the right on
        // each pass.
        int endY = startY+height;
        int endX = startX+width;

        do {

          // Clamping makes the last column and the last band narrower or shorter than a full page
          // rather than reading past the image; in the 900x3000 example the last band covers rows
          // 2592 to 3000.
          if(endX > iw)endX = iw;
          if(endY > ih)endY = ih;

          part = img.getSubimage(startX, startY, endX-startX, endY-startY);
          // Each tile is placed at the imageable x and y of the page format and takes the next
          // number from the shared counter.
          imagePage = new AtImagePage(part, x, y, pageFormat, pageNumber++, pageNumberLocation,
                                 getHeaderFooterListener(), getZoom(), isAntialiased());
          pages.add(imagePage);

          //stop if reached the end of page
          if(endX >= iw)
            break;

          startX = endX;
          endX = startX+width;
        } while(startX < iw);
        return pages;
      }

      /**
       * Empties all four shared lists so a new parse does not add to the results of the last one.
       */
      void clearLists() {
        pageBuffer.clear();
        elements.clear();
        linePages.clear();
        lines.clear();
      }

      /**
       * Mode 1 appends the finished pages to the current Book; mode 2 only returns them. Either
       * way the list is returned and handed to header and footer notification.
       */
      Vector createPages(int mode) {
        AtDebug.debug("AtDocumentPrinter.createPages()...using...x, y, iw, ih="+
                     getPageFormat().getImageableX()+","+
                     getPageFormat().getImageableY()+", "+
                     getPageFormat().getImageableWidth()+", "+
                     getPageFormat().getImageableHeight());

        JTextComponent c = (JTextComponent)getPrintObject();

        // if component is JEditorPane and content type is text/html...then print it as an image
        if(c instanceof JEditorPane) {
          JEditorPane pane = (JEditorPane)c;
          String contentType = pane.getContentType();
          AtDebug.debug("content type:"+contentType);
          // Only a content type exactly equal to text/html takes the image path; any other editor
          // pane or text component goes through the element parser.
          if(contentType.equals("text/html")) {
            Graphics g = c.getGraphics();
            BufferedImage img = state.worker.paintComponentImage(g);
            // The tiles are always gathered as a list here, and are then added to the Book in
            // print mode, so both modes see the same pages.
            Vector imagePages = state.worker.createImagePages(img, 2);
            // only in print mode the pages go into the book
            if(mode == 1) {
              for(int i=0;i<imagePages.size();i++) {
                AtAbstractPage page = (AtAbstractPage)imagePages.get(i);
                getBook().append(page, page.getPageFormat());
              }
            }
            AtPrintUtil.notifyForHeaderAndFooter(imagePages);
            return imagePages;
          }
        }

        Document doc = c.getDocument();
        // Order matters: each stage reads the list built by the one before it, from elements to
        // lines to pages.
        clearLists();
        Element elm = doc.getDefaultRootElement();
        parseElement(elm);
        AtDebug.debug("**** Number of elements from root element processing..."+elements.size());
        addLineBreaks();
        AtDebug.debug("^^^^^^^Going to construct LineElements");
        createLineElements(); // lines array
        AtDebug.debug("^^^^^^After createLineElements()...elms="+lines.size());

        Vector pageList = new Vector();
        createPageElements(pageList, mode); // linePages

        AtDebug.debug("^^^^^After createPageElements()...elms="+linePages.size());
        if(mode == 2)
          AtDebug.debug("preview pages size: "+pageList.size());
        // Both the image path and the text path notify the header and footer listener with the
        // finished page list before returning it.
        AtPrintUtil.notifyForHeaderAndFooter(pageList);
        return pageList;
      }

      void preview(JComponent c, int pageNumberLocation, PageFormat pageFormat,
                        PrintRequestAttributeSet printRequestAttributes,
                        boolean showPageSetupDialog, Component parentComp) {
        AtDebug.debug("preview()");
        // A given format replaces the stored one; without one, the stored format is kept, or a
        // default PageFormat is made when none is set.
        if(pageFormat != null)setPageFormat(pageFormat);
        if(getPageFormat() == null)
          setPageFormat(new PageFormat());
        setPageNumberLocation(pageNumberLocation);

        // When the setup step returns false, no pages are built and no window is shown; the page
        // format argument passed on is the one given, which may be null.
        if(!showPrintSetup(printRequestAttributes, pageFormat, false, showPageSetupDialog))
          return;
        // Mode 2 builds pages without touching the Book.
        Vector pages = createPages(2);

        // to get access to them through direct api call
        setPreviewPages(pages);
        AtDebug.debug("AFTER createPages()..previewPages.size="+pages.size());
        // The preview window is created, sized to the preview pane size, centred and shown only
        // after the pages exist.
        createPreviewWindow(parentComp);
        previewWindow.setSize(getPreviewPaneSize());
        AtComponentUtil.centerOnScreen(previewWindow);
        previewWindow.setVisible(true);
      }

      void print(JTextComponent c, int pageNumberLocation,
                        boolean showPageSetupDialog, boolean showPrintDialog, PageFormat pageFormat,
                        PrintRequestAttributeSet printRequestAttributes) {
        if(pageFormat != null)setPageFormat(pageFormat);
        if(getPageFormat() == null)
          setPageFormat(new PageFormat());
        setPageNumberLocation(pageNumberLocation);
        if(!showPrintSetup(printRequestAttributes, pageFormat, showPrintDialog, showPageSetupDialog))
          return;

        // A new Book must be in place before createPages(1) runs, because page building appends
        // into getBook(). The job is given the Book before it is filled, and the Book object
        // itself is what pj.print() later reads.
        setBook(new Book());
        Book book = getBook();

        PrinterJob pj = getPrinterJob();
        pj.setPageable(book);
        Vector pages = createPages(1);//calls parseElement() & creates pages
        setPreviewPages(pages);

        try {
          AtDebug.debug("Printing...pages in book: "+book.getNumberOfPages());
          pj.print();
        }
        catch(Exception pe) {
          AtDebug.debug(pe);
        }
      }
      
      /**
       * A depth-first walk that handles each element before its children. Only icon, component and
       * content elements make descriptors, and a null descriptor is dropped. Paragraph and section
       * elements add nothing themselves and are only walked through.
       */
      void parseElement(Element elm) {
        String elmName = elm.getName();
        AtDebug.debug("elmName: "+elmName);
        if(elmName.equals(StyleConstants.IconElementName)) {
            ElementDescriptor iconElm = iconDescriptor(elm, (JTextComponent)getPrintObject());
            if(iconElm != null) {
                elements.add(iconElm);
            }
        }
        else if(elmName.equals(StyleConstants.ComponentElementName)) {
            ElementDescriptor componentElm = componentDescriptor(elm, (JTextComponent)getPrintObject());
            if(componentElm != null) {
                elements.add(componentElm);
            }
        }
        else if(elmName.equals("content")) {
            ElementDescriptor textElm = contentDescriptor(elm, (JTextComponent)getPrintObject());
            if(textElm != null) {
              elements.add(textElm);
            }
        }
        else {
            AtDebug.debug("Not processing elmName: "+elmName);
        }

        int childCount = elm.getElementCount();
        for(int i=0; i<childCount; i++) {
          parseElement(elm.getElement(i));
        }
      }

      /**
       * if the text contains new lines, insert a new newline element
       * after it
       */
      private void addLineBreaks() {
        // The list is copied and rebuilt so that a marker can follow each text run containing a
        // newline. Example: the runs "ab\n" and "cd" become "ab\n", a newline marker, and "cd". A
        // run with several newlines, such as "a\nb\n", still gets only one marker.
        Vector tempVec = (Vector)elements.clone();
        elements.clear();
        for(int i=0; i<tempVec.size(); i++) {
          ElementDescriptor ed = (ElementDescriptor)tempVec.get(i);
          elements.add(ed);
          if(ed instanceof TextDescriptor) {
            TextDescriptor textDescriptor = (TextDescriptor)ed;
            if(hasNewline(textDescriptor)) {

              NewlineDescriptor nDescriptor = new NewlineDescriptor("\n",
                   1, AtElement.DEFAULT_FONT,
                   ed.getFontMetrics(), ed.getAttributeSet());
              elements.add(nDescriptor);
              AtDebug.debug("Got newline in element: "+ed.getValue());
            }
          }
        }
      }

      /**
       * True as soon as any character is '\n'; an empty run gives false.
       */
      boolean hasNewline(TextDescriptor textDescriptor) {
        String s = (String)textDescriptor.getValue();
        for(int i=0; i<s.length(); i++) {
          char c = s.charAt(i);
          if(c == '\n') {
            return true;
          }
        }
        return false;
      }

      ElementDescriptor contentDescriptor(Element elm, JTextComponent c) {
        // The run's text is read from its start offset up to its end offset; on
        // BadLocationException the failure is only logged and content stays null.
        int start = elm.getStartOffset();
        int end = elm.getEndOffset();
        String content = null;
        Document doc = elm.getDocument();

        try {
          content = doc.getText(start, end-start);
        }
        catch(BadLocationException ble) {
          AtDebug.debug(ble);
        }
        if(content != null && !content.equals(""))
          AtDebug.debug("got content: ["+content+"]");

        // each '\t' character is replaced by spaces
        StringBuffer sb = new StringBuffer(content.length());
        // Each tab becomes eight spaces no matter where it falls, so "a\tb" becomes 10 characters:
        // a, eight spaces, then b.
        for(int i=0;i<content.length();i++) {
          if(content.charAt(i) == '\t') {
            appendTab(sb);
          }
          else{
            sb.append(content.charAt(i));
          }
        }

        AttributeSet as = elm.getAttributes();
        // The zoomed font is made only when the zoom percent is not 100; its metrics are stored
        // with it for measuring text.
        if(font == null) {
          // resized font if zoom is different than 100%
          if(getZoomPercent() != 100.0)
            font = AtPrintUtil.getFont(c.getFont(), getZoom());
          else
            font = c.getFont();
          fontMetrics = c.getFontMetrics(font);
        }
        TextDescriptor data = new TextDescriptor(sb.substring(0), 
            1, font, fontMetrics, as);
        sb.delete(0, sb.length()); //clear
   
        // styles...
        Object o = as.getAttribute(StyleConstants.Underline);
        if(o != null && o instanceof Boolean) {
          Boolean b = (Boolean)o;
          if(b.booleanValue()) {
            data.addStyle("Underline", b);
          }
        }
        o = as.getAttribute(StyleConstants.StrikeThrough);
        if(o != null && o instanceof Boolean) {
          Boolean b = (Boolean)o;
          if(b.booleanValue()) {
            data.addStyle("StrikeThrough", b);
          }
        }

        // A styled document takes its font from the run's attributes, and a plain document takes
        // the component font; both are scaled by the zoom.
        if(doc instanceof StyledDocument) {
          StyledDocument sdoc = (StyledDocument)doc;
          data.addStyle("Font", AtPrintUtil.getFont(sdoc.getFont(as), getZoom()));
        }
        else {
          data.addStyle("Font", AtPrintUtil.getFont(c.getFont(), getZoom()));
        }

        // Both colors start from the component and are replaced by the run's own styled colors
        // when it has them.
        Color bgColor = c.getBackground();
        if(doc instanceof StyledDocument && ((StyledDocument)doc).getBackground(as) != null) {
          bgColor = ((StyledDocument)doc).getBackground(as);
        }
        Color fgColor = c.getForeground();
        if(doc instanceof StyledDocument && ((StyledDocument)doc).getForeground(as) != null) {
          fgColor = ((StyledDocument)doc).getForeground(as);
        }
        // Fixes the background for paper: text that is not white on black gets a white background,
        // and white text on any background that is not white gets black. Example: gray text on
        // black prints on white, white on blue prints on black, and black on white is left
        // unchanged.
        if(!isWhite(fgColor) && isBlack(bgColor)) { // normal routine
          bgColor = SystemColor.white;
        }
        else if(isWhite(fgColor) && !isWhite(bgColor)) { //reverse vid color combo
          bgColor = SystemColor.black;
        }

        data.addStyle("BackgroundColor", bgColor);
        data.addStyle("ForegroundColor", fgColor);

        return data;
      }

      /**
       * Compares only the red, green and blue values, exactly 255 each; alpha is ignored.
       */
      boolean isWhite(Color color) {
        if(color.getRed() == 255 && color.getGreen() == 255 && color.getBlue() == 255)
          return true;
        return false;
      }

      boolean isBlack(Color color) {
        if(color.getRed() == 0 && color.getGreen() == 0 && color.getBlue() == 0)
          return true;
        return false;
      }

      void appendTab(StringBuffer sb) {
        for(int i=0;i<8;i++)
          sb.append(' ');
      }
      
      /**
       * Accepts an ImageIcon or an Image as the icon attribute; any other value gives null. An
       * icon larger than the imageable area in either direction is shrunk, and a smaller one is
       * kept at its own size.
       */
      ElementDescriptor iconDescriptor(Element elm, JTextComponent c) {
        AttributeSet as = elm.getAttributes();
        Object value = as.getAttribute(StyleConstants.IconAttribute);
        Image img = null;
        if(value instanceof ImageIcon) {
          img = ((ImageIcon)value).getImage();
        }
        else if(value instanceof Image) {
          img = (Image)value;
        }
        if(img == null) {
          AtDebug.debug("Unknow icon element: "+value.getClass().getName()+" not processed. return null.");
          return null;
        }
        AtDebug.debug("["+value.getClass().getName()+"]");
  
        int w = img.getWidth(null);
        int h = img.getHeight(null);
        // check if the size of icon is bigger than the imageable area of the pageformat

        PageFormat pf = getPageFormat();
        if((w > pf.getImageableWidth()) || (h > pf.getImageableHeight())) {
          AtDebug.debug("returning a resized icon");
          return resizedIconDescriptor(img, pf.getImageableWidth(), pf.getImageableHeight(), c, as);
        }
  
        IconDescriptor data = new IconDescriptor(img, 2, 
            c.getFont(), c.getFontMetrics(c.getFont()),
            as, false);
        return data;
      }

      /**
       * Both ratios are capped at 1, and the smaller one is used for both sides, so the aspect
       * ratio is kept. Example: a 1000x400 image on a 500x700 area gives ratios 0.5 and 1.0, so
       * the factor is 0.5 and the size is 500x200.
       */
      ElementDescriptor resizedIconDescriptor(Image img, double allowedImageableWidth, double allowedImageableHeight, JTextComponent c, AttributeSet as) {
        double origW = img.getWidth(null);
        double origH = img.getHeight(null);

        double newW = origW;
        if(origW > allowedImageableWidth)
          newW = allowedImageableWidth;

        double newWFactor = newW/origW;

        double newH = origH;
        if(origH > allowedImageableHeight)
          newH = allowedImageableHeight;
        double newHFactor = newH/origH;

        double reSizeFactor = newWFactor;
        if(newHFactor < newWFactor)
          reSizeFactor = newHFactor;

        double reSizedW = reSizeFactor*origW;
        double reSizedH = reSizeFactor*origH;
        // When getZoom() differs from 100, the zoom is applied on top of the fitted size and kept
        // only if the result still fits. Example: a zoom of 1.2 turns 500x200 into 600x240, which
        // is wider than 500, so the size falls back to 500x200.
        if(getZoom() != 100) {
          reSizedW = reSizedW*getZoom();
          reSizedH = reSizedH*getZoom();
          AtDebug.debug("Applied zoom..."+getZoom()+" after applying reSizeFactor="+reSizeFactor);
          if(reSizedW > getPageFormat().getImageableWidth() ||
              reSizedH > getPageFormat().getImageableHeight()) {
            reSizedW = reSizeFactor*origW;
            reSizedH = reSizeFactor*origH;
            AtDebug.debug("zoom rejected becs. the img width or height > imageablw width or height");
          }
        }

        AtDebug.debug("got resized icon elm resizeFactor: "+reSizeFactor);
        BufferedImage scaledImage = new BufferedImage((int)reSizedW, (int)reSizedH, BufferedImage.TYPE_INT_RGB);
        Graphics g = scaledImage.getGraphics();
        // TYPE_INT_RGB has no alpha and starts all black, so the image is filled white first;
        // transparent parts of the icon then print white.
        g.setColor(SystemColor.white);
        g.fillRect(0,0,scaledImage.getWidth(),scaledImage.getHeight());

        g.drawImage(img, 0, 0, (int)reSizedW, (int)reSizedH, null);
        IconDescriptor data = new IconDescriptor(scaledImage,
           2, 
           c.getFont(), c.getFontMetrics(c.getFont()),
           as, false);

        AtDebug.debug("resize factor="+reSizeFactor+", resizedW="+reSizedW+", resizedH="+reSizedH);

        return data;
      }

      /**
       * The component is painted at its current size. Component.createImage can return null, for
       * example when the component is not displayable, and then no descriptor is made.
       */
      ElementDescriptor componentDescriptor(Element elm, JTextComponent c) {
        AttributeSet as = elm.getAttributes();
        Object value = as.getAttribute(StyleConstants.ComponentAttribute);
        AtDebug.debug("["+value.getClass().getName()+"]");        
        Component comp = null;
        if(value instanceof Component) {
          comp = (Component)value;
        }

        if(comp == null) {
          AtDebug.debug("getComponentElement()..got null comp. return null");
          return null;
        }

        PageFormat pf = getPageFormat();
        int w = comp.getWidth();
        int h = comp.getHeight();

        // check if the size of component is bigger than the imageable area of the pageformat
        if((w > pf.getImageableWidth()) || (h > pf.getImageableHeight())) {
          AtDebug.debug("return a resized image from component...");
          Image img = comp.createImage(w, h);
          if(img == null) {
            AtDebug.debug("getComponentElement()..tried to create an image out of it...got null... return null");
            return null;
          }
          comp.paintAll(img.getGraphics());
          BufferedImage scaledImage = new BufferedImage((int)pf.getImageableWidth(), h, BufferedImage.TYPE_INT_RGB);
          Graphics g = scaledImage.getGraphics();
          g.setColor(SystemColor.white);
          g.fillRect(0,0,scaledImage.getWidth(),scaledImage.getHeight());
          g.drawImage(img, 0, 0, null);
          
          return new IconDescriptor(scaledImage,
              2,
              c.getFont(), c.getFontMetrics(c.getFont()),
              as, false);
        }

        Image img = comp.createImage(w, h);
        if(img == null) {
          AtDebug.debug("getComponentElement()..tried to create an image out of it...got null... return null");
          return null;
        }
        comp.paintAll(img.getGraphics());
        AtDebug.debug("created an IconElementDescriptor()...for comp="+comp);
        return new IconDescriptor(img,
            2, 
            c.getFont(), c.getFontMetrics(c.getFont()),
            as, false);
      }

      /**
       * A newline marker closes the current line as a paragraph end and starts a new one. A
       * non-null split result from the line also closes it. With type 1, the second part is
       * inserted just after index i; when replaceFirst is set, the first part also replaces the
       * element at i. Because the loop reads elements.size() on every pass, the inserted part is
       * handled next and starts the new line.
       */
      void createLineElements() {
        lines.clear();
        PageFormat pf = getPageFormat();
        // start a line onto the page
        LineBuilder line = new LineBuilder(pf);
        for(int i=0; i<elements.size(); i++) {
  
          // fetch the elm from the document elements collection
          ElementDescriptor elm = null;
          elm = (ElementDescriptor)elements.get(i);
          if(elm == null) continue;

          if(elm instanceof NewlineDescriptor) {
            line.endsParagraph = true;
            lines.add(line);
            line = new LineBuilder(pf);
          }
          else {
            SplitResult splitResult = line.split(elm);
            if(splitResult != null)AtDebug.debug("got the splitted elm, elm1= ["+
                                splitResult.first+"], elm2=["+splitResult.second+"]");
            if(splitResult != null) {
              if(splitResult.type == 1) {
                if(splitResult.replaceFirst) {
                  elements.setElementAt(splitResult.first, i);
                  elements.insertElementAt(splitResult.second, i+1);
                }
                else {
                  elements.insertElementAt(splitResult.second, i+1);
                }
              }
              else if(splitResult.type == 2 || splitResult.type == 3) {
              }
              lines.add(line);
              line = new LineBuilder(pf);
            }
          }
        }
  
        // if the last line is not closed yet...then close it anyway
        if(!line.endsParagraph) {
          line.endsParagraph = true;
          lines.add(line);
        }
      }
      
      /**
       * Lines are packed in order into pages that start at the imageable x and y and hold the
       * imageable height. Page numbers come from a local counter that starts at 1. A line that
       * addLine refuses is handled by whether isTooTall reports it taller than a page.
       */
      void createPageElements(Vector pageList, int mode) {
        ArrayList pages = new ArrayList();
        PageFormat pf = getPageFormat();
        int pageNumberLocation = getPageNumberLocation();
        int pageNum = 1;
        
        // start a page
        linePages.clear();
        LinePage linePage = null;
        linePage = new LinePage((float)pf.getImageableX(), (float)pf.getImageableY(), (float)pf.getImageableHeight());
        
        // try adding all the lines into the page
        // if a line does not fit, create a new page
        boolean skipCurrentlyOpenedPage = false;
        for(int i=0; i<lines.size(); i++) {
          LineBuilder line = (LineBuilder)lines.elementAt(i);
          if(!linePage.addLine(line)) {
            AtDebug.debug("Did not able to add this line: "+line);
            boolean tooTall = linePage.isTooTall(line);
            AtDebug.debug("Did not able to fit in the available height for line: "+line+", isBigger than available page height? "+tooTall+", page.height="+linePage.height);
            if(tooTall) {
              // On an empty page, a too-tall line is forced in alone with startWith; its ascent
              // and descent are added to the height, and the page is closed, emitted and replaced
              // by a new page.
              if(linePage.lineCount() == 0) {
                AtDebug.debug("line count for the last page was...0");
                linePage.startWith(line);
                linePage.height += line.ascent();
                linePage.height += line.descent();
                linePage.closed = true;
                if(!skipCurrentlyOpenedPage) {
                  linePages.add(linePage);
                  pages.add(new LinePrintPage(linePage,
                      pageNum++, pageNumberLocation, pf, getHeaderFooterListener(), getZoom(), isAntialiased()));
                }
                else {
                  skipCurrentlyOpenedPage = false;
                }
                
                // create a new page
                linePage = new LinePage((float)pf.getImageableX(), (float)pf.getImageableY(), (float)pf.getImageableHeight());
              }
              else {
                // When the current page already has lines, it is emitted first, and then the tall
                // line is tried on a new page.
                AtDebug.debug("line count for the last page was...> 0...save last page and create a new page to add the elm.");
                linePage.closed = true;
                if(!skipCurrentlyOpenedPage) {
                  linePages.add(linePage);
                  pages.add(new LinePrintPage(linePage,
                      pageNum++, pageNumberLocation, pf, getHeaderFooterListener(), getZoom(), isAntialiased()));
                }
                else {
                  skipCurrentlyOpenedPage = false;
                }
                
                // create a new page and add the line into it
                linePage = new LinePage((float)pf.getImageableX(), (float)pf.getImageableY(), (float)pf.getImageableHeight());
                // A line taller than the fresh page is forced onto it alone and the page is closed.
                if(!linePage.addLine(line)) {
                  linePage.startWith(line);
                  linePage.height += line.ascent();
                  linePage.height += line.descent();
                  linePage.closed = true;
                  linePages.add(linePage);
                  pages.add(new LinePrintPage(linePage,
                      pageNum++, pageNumberLocation, pf, getHeaderFooterListener(), getZoom(), isAntialiased()));
                  linePage = new LinePage((float)pf.getImageableX(), (float)pf.getImageableY(), (float)pf.getImageableHeight());
                }
              }
            }
            else { // add it to the next page
              // A line that fits a page but not the space left on this one: the current page is
              // emitted and the line starts a new page.
              AtDebug.debug("adding to the next page...");
              if(!skipCurrentlyOpenedPage) {
                linePages.add(linePage);
                pages.add(new LinePrintPage(linePage,
                    pageNum++, pageNumberLocation, pf, getHeaderFooterListener(), getZoom(), isAntialiased()));
              }
              else {
                skipCurrentlyOpenedPage = false;
              }
              
              // create a new linePage object
              linePage = new LinePage((float)pf.getImageableX(), (float)pf.getImageableY(),
                                         (float)pf.getImageableHeight());
              linePage.addLine(line);
            }
          }
        }
  
        // if the last page is not closed yet...then close the page anyway
        if(!linePage.closed && linePage.lineCount() > 0) {
          if(!skipCurrentlyOpenedPage) {
            linePages.add(linePage);
            pages.add(new LinePrintPage(linePage,
                pageNum++, pageNumberLocation, pf, getHeaderFooterListener(), getZoom(), isAntialiased()));
          }
          else {
            skipCurrentlyOpenedPage = false;
          }
        }
        
        // in print mode add the created pages into the book
        if(mode == 1) {
          for(int i=0;i<pages.size();i++) {
            Printable printable = (Printable)pages.get(i);
            getBook().append(printable, pf);
          }
        }
        
        // The caller's list gets the pages in both modes, in page number order.
        pageList.addAll(pages);
      }
    }
  }
}

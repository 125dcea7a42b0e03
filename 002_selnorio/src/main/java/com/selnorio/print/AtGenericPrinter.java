package com.selnorio.print;

import com.selnorio.utils.AtComponentUtil;
import com.selnorio.utils.AtDebug;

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
import javax.swing.table.JTableHeader;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;

public class AtGenericPrinter extends AtAbstractPrinter implements Serializable {

    // the elements of the book to be printed and the working copy
    // that is filtered and split during pagination
    private Vector elements, workingElements;

    // lines, tables and page contents built from the working elements
    private Vector lineElements = new Vector();

    // pages laid out from the line elements
    private Vector pages = new Vector();

    private Builder builder = new Builder();

    private AtGenericPrinter self = this;

    // prints with page number location 0 and no print dialog
    public void print(AtBook book) {
        print(book, 0);
    }

    public void print(AtBook book, int pageNumberLocation) {
        print(book, pageNumberLocation, false); // assume no print dialog be
                                                // shown!
    }

    public void print(AtBook book, int pageNumberLocation, boolean showPrintDialog) {
        print(book, pageNumberLocation, showPrintDialog, new HashPrintRequestAttributeSet());
    }

    public void print(AtBook book, int pageNumberLocation, boolean showPrintDialog, PrintRequestAttributeSet applicationFlavorAttrs) {
        print(book, pageNumberLocation, showPrintDialog, false, null, applicationFlavorAttrs);
    }

    // a null suppliedPageFormat keeps the stored PageFormat, or a default
    // one if none is stored
    public void print(AtBook book, int pageNumberLocation, boolean showPrintDialog, boolean showPageSetup, PageFormat suppliedPageFormat, PrintRequestAttributeSet applicationFlavorAttrs) {
        this.objectToPrint = book;
        // reset clears 'elements', so it has to run before 'elements' is set to the new book's
        // list.
        builder.paginator.reset();
        elements = book.getElements();
        builder.paginator.printBook(pageNumberLocation, showPrintDialog, showPageSetup, suppliedPageFormat, applicationFlavorAttrs);
    }

    // builds a new Book from the given AtBook and returns it
    public Pageable getPageable(Object objectToPrint, int pageNumberLocation) {
        this.objectToPrint = objectToPrint;
        AtBook book = (AtBook) objectToPrint;
        builder.paginator.reset();
        elements = book.getElements();
        setPageNumberLocation(pageNumberLocation);
        setBook(new Book());

        // Mode 1 fills the new Book, which is then returned. No print setup is shown here.
        setPreviewPages(createPages(1));

        return getBook();
    }

    public void preview(AtBook book, Component parentComponent) {
        preview(book, 0, parentComponent);
    }

    public void preview(AtBook book, int pageNumberLocation, Component parentComponent) {
        preview(book, pageNumberLocation, null, parentComponent);// suppliedPageFormat
                                                                 // is null!!!
    }

    public void preview(AtBook book, int pageNumberLocation, PageFormat suppliedPageFormat, Component parentComponent) {
        preview(book, pageNumberLocation, suppliedPageFormat, false, parentComponent);// setPageFormatNeeded
                                                                                      // is
                                                                                      // false!
    }

    public void preview(AtBook book, int pageNumberLocation, PageFormat suppliedPageFormat, boolean setPageFormatNeeded, Component parentComponent) {
        preview(book, pageNumberLocation, suppliedPageFormat, null, setPageFormatNeeded, parentComponent);
    }

    public void preview(AtBook book, int pageNumberLocation, PageFormat suppliedPageFormat, PrintRequestAttributeSet applicationFlavorAttrs, boolean setPageFormatNeeded, Component parentComponent) {
        this.objectToPrint = book;
        builder.paginator.reset();

        elements = book.getElements();
        builder.paginator.previewBook(pageNumberLocation, suppliedPageFormat, applicationFlavorAttrs, setPageFormatNeeded,
                                           parentComponent);
    }

    // mode 1 appends the pages to the book, mode 2 only builds preview pages
    Vector createPages(int pageCount) {
        // Mode 1 appends the pages to the Book set by setBook, which must be set first. Mode 2
        // only returns the pages.
        return (builder.paginator.buildPages(pageCount));
    }

    class Builder implements Serializable {

        Paginator paginator = new Paginator();

        // creates a line descriptor out of a string, icon, newline or
        // line element
        d createLineDescriptor(AtLineContent lineContent, PageFormat pf) {

            ElementDescriptor desc = null;

            if(lineContent.getValue() instanceof AtStringElement) {

                AtStringElement ste = (AtStringElement) lineContent.getValue();
                // Strings are wrapped with their font, metrics and attributes. The style entries
                // that follow carry the font, the colors, and underline and strike-through only
                // when they are set.
                o ssd = new o(ste.getText(), 1, ste.getFont(), AtStringElement
                        .getFontMetrics(ste.getFont()), ste.getAttributeSet());
                ssd.addStyle("Font", ste.getFont());
                ssd.addStyle("ForegroundColor", ste.getForeground());
                ssd.addStyle("BackgroundColor", ste.getBackground());
                if(ste.isUnderlined())
                    ssd.addStyle("Underline", new Boolean(ste.isUnderlined()));
                if(ste.isStrikeThrough()) {
                    ssd.addStyle("StrikeThrough", new Boolean(ste.isStrikeThrough()));
                    ssd.addStyle("StrikeThroughColor", ste.getStrikeThroughColor());
                }
                desc = ssd;
            }
            else if(lineContent.getValue() instanceof AtIconElement) {
                AtIconElement ie = (AtIconElement) lineContent.getValue();
                desc = new f(ie.getImage(), 2, AtElement.DEFAULT_FONT,
                            AtElement.getFontMetrics(AtElement.DEFAULT_FONT), new SimpleAttributeSet(),
                            ie.isImageFitToWidth());
            }
            else if(lineContent.getValue() instanceof AtNewlineElement) {
                n line = new n("\n", 1, AtElement.DEFAULT_FONT,
                        AtElement.getFontMetrics(AtElement.DEFAULT_FONT), new SimpleAttributeSet());
                line.addStyle("Font", line.getFont());
                desc = line;
            }
            else if(lineContent.getValue() instanceof AtLineElement) {
                desc = new AtShapeElement(lineContent.getValue());
            }

            d lp = new d(pf);
            // If the value is none of the four handled types, desc stays null and this line throws
            // NullPointerException.
            desc.setAlignment(lineContent.getValue().getAlignment());
            lp.a(desc);

            return lp;
        }

        class Paginator implements Serializable {

            // number of the next page to be created
            int pageNumber = 1;

            // called before every print or preview; clears the state of
            // the previous run
            void reset() {
                // The old elements vector is emptied in place and then dropped. Callers must
                // therefore call reset before assigning the new book's elements, never after.
                if(elements != null)
                    elements.clear();
                elements = null;
                lineElements.clear();
                pages.clear();
            }

            // sets up the PageFormat, shows the print setup and prints
            // the book
            void printBook(int pageNumberLocation, boolean showPrintDialog, boolean showPageSetup, PageFormat suppliedPageFormat,
                           PrintRequestAttributeSet applicationFlavorAttrs) {

                // A supplied PageFormat replaces the stored one. A default PageFormat is only used
                // when neither a supplied nor a stored one exists.
                if(suppliedPageFormat != null)
                    setPageFormat(suppliedPageFormat);

                // if no stored PageFormat exists then use a default one
                if(getPageFormat() == null)
                    setPageFormat(new PageFormat());

                setPageNumberLocation(pageNumberLocation);

                // When the setup step returns false, no Book is created and nothing is printed.
                if(!showPrintSetup(applicationFlavorAttrs, suppliedPageFormat, showPrintDialog, showPageSetup)) {
                    return; // do nothing, don't print/preview
                }

                Book book = new Book();
                setBook(book);

                PrinterJob printerJob = getPrinterJob();
                // The Book is given to the job while still empty. buildPages(1) then fills it
                // before print() is called.
                printerJob.setPageable(book);

                // build the pages and append them to the book
                Vector printPages = buildPages(1);
                setPreviewPages(printPages);

                try {
                    AtDebug.debug("Printing...pages in book: " + book.getNumberOfPages());
                    // Any failure while printing is only logged and is not passed on to the
                    // caller.
                    printerJob.print();
                }
                catch(Exception e) {
                    AtDebug.debug(e);
                }
            }

            // sets up the PageFormat, shows the print setup and opens the
            // preview window
            void previewBook(int pageNumberLocation, PageFormat suppliedPageFormat, PrintRequestAttributeSet applicationFlavorAttrs, boolean setPageFormatNeeded, Component parentComp) {

                AtDebug.debug("preview()");
                if(suppliedPageFormat != null)
                    setPageFormat(suppliedPageFormat);

                // if no stored PageFormat exists then use a default one
                if(getPageFormat() == null)
                    setPageFormat(new PageFormat());

                setPageNumberLocation(pageNumberLocation);

                // Preview never shows the print dialog. The page setup appears only when
                // setPageFormatNeeded is true.
                if(!showPrintSetup(applicationFlavorAttrs, suppliedPageFormat, false, setPageFormatNeeded)) {
                    return; // do nothing, don't print/preview
                }

                // build the list of pages but do NOT create the book in that
                // case!
                Vector previewPages = buildPages(2);
                // The preview pages must be set before the window is created, because the window
                // is built after them.
                setPreviewPages(previewPages);
                AtDebug.debug("AFTER createPages()..previewPages.size=" + previewPages.size());

                // show the preview of the book now!
                createPreviewWindow(parentComp);
                previewWindow.setSize(getPreviewPaneSize());
                AtComponentUtil.centerOnScreen(previewWindow);
                previewWindow.setVisible(true);
            }

            // mode 1 appends the pages to the book, mode 2 only builds
            // preview pages
            Vector buildPages(int pageCount) {

                // work on a copy of 'elements' since filtering and
                // splitting change the vector
                workingElements = (Vector) elements.clone();

                filterElements();

                AtDebug.debug("^^^^^^^Going to contruct LineElements");
                createLineElements();
                AtDebug.debug("^^^^^^After createLineElements()...elms=" + lineElements.size());

                // build the list of pages
                Vector pages = new Vector();
                createPageElements(pages, pageCount);
                AtDebug.debug("^^^^^After createPageElements()..." + "elms=" + AtGenericPrinter.this.pages.size());
                
                if(pageCount == 2) {
                    AtDebug.debug("preview pages size: " + pages.size());
                }

                // notify pages so that page numbers could be printed...
                AtPrintUtil.notifyForHeaderAndFooter(pages);

                return pages;
            }

            // lays out a table with AtTablePrinter and collects its parts
            // for every vertical split
            t buildTable(s se) {

                AtTablePrinter pp = new AtTablePrinter();
                pp.setZoom(getZoomPercent());
                pp.setDrawCellBorder(se.for_());
                pp.setRepeatHeader(se.do__2());
                pp.setHeaderBold(se.if__2());

                pp.setPageFormat(getPageFormat());
                pp.setTable(se.do_);

                // the nested table printer uses page number location 4
                pp.setPageNumberLocation(4);
                Pageable pageable = pp.getPageable(se.do_, 4);

                int splitCount = pp.getVerticalSplitCount();
                t tt = new t();
                tt.int_ = splitCount;
                tt.if_ = se.do_;
                tt.a = se.do__2();

                for(int i = 0; i < splitCount; i++) {
                    tt.do_.add(new Vector());
                }

                // number of pages in each split
                int pageCount = pageable.getNumberOfPages() / splitCount;

                // add the table partition/parts for each page..
                for(int i = 0; i < pageCount; i++) {
                    for(int j = 0; j < splitCount; j++) {
                        // get the vector that holds partition items for the jth
                        // split
                        Vector v = (Vector) tt.do_.get(j);
                        // This index must follow the same order as the division above. Any other
                        // order would put parts into the wrong split.
                        r tb = (r) pageable.getPrintable(i * splitCount + j);

                        com.selnorio.print.a_2 parts[] = tb.do__2();

                        // the first page of each split supplies its header
                        if((i == 0) && (parts != null)) {
                            tt.for_.add(parts[0]);
                        }

                        // skip the first part, except on later pages when
                        // the header is not repeated
                        int start = 1;
                        if(!se.do__2() && (i > 0)) {
                            start = 0;
                        }

                        // add the remaining parts of this page to the split
                        while((parts != null) && (start < parts.length)) {
                            v.add(parts[start++]);
                        }
                    }
                }
                return tt;
            }

            void addParts(com.selnorio.print.a_2 parts[], Vector v) {
                for(int i = 0; ((parts != null) && (i < parts.length)); i++) {
                    v.add(parts[i]);
                }
            }

            // turns icon and component descriptors into printable icons and
            // scales string fonts by the zoom
            void filterElements() {
                Vector vec = new Vector();
                for(int i = 0; i < workingElements.size(); i++) {
                    Object obj = workingElements.get(i);
                    // Anything that is not an ElementDescriptor, such as a table or a line or page
                    // content, is passed through unchanged in its original order.
                    if(obj instanceof ElementDescriptor == false)
                        vec.add(obj);// move table elements, AtLineContent
                                     // elements..
                    else {
                        ElementDescriptor desc = (ElementDescriptor) obj;
                        if(desc instanceof f) {
                            f ide = (f) desc;
                            ElementDescriptor ed = iconDescriptor(ide);
                            // A null result means the element could not be turned into an image.
                            // It is left out rather than added as null.
                            if(ed != null)
                                vec.add(ed);
                        }
                        else if(desc instanceof k) {
                            k cd = (k) desc;
                            ElementDescriptor ed = componentDescriptor(cd);
                            if(ed != null)
                                vec.add(ed);
                        }
                        else if(desc instanceof o) {
                            o ssd = (o) desc;
                            // scale up the font according to zoom
                            Font oldFont = ssd.getFont();
                            // String fonts are scaled by the zoom here, before lines are built.
                            // Line widths are then measured with the zoomed metrics.
                            Font f = AtPrintUtil.getFont(oldFont, getZoom());
                            ssd.setFontMetrics(AtElement.getFontMetrics(f));
                            ssd.addStyle("Font", f);
                            vec.add(ssd);
                        }
                        else
                            vec.add(desc);
                    }
                }
                AtDebug.debug("After filtering the icon and comp elms no of elms=" + vec.size() + ", b4 filter elm count="
                        + workingElements.size());
                workingElements.clear();
                workingElements = vec;
            }

            // renders the component into an image; components larger than
            // the imageable area are drawn into an image of the imageable width
            ElementDescriptor componentDescriptor(k cd) {
                Component comp = (Component) cd.getValue();
                // if comp is a JTable header then don't do anything.. just
                // return!
                if(comp instanceof JTableHeader) {
                    // Returning null makes filterElements leave the table header out of the output
                    // entirely.
                    return null;
                }

                PageFormat pf = getPageFormat();

                int w = comp.getWidth();
                int h = comp.getHeight();
                if((w > pf.getImageableWidth()) || (h > pf.getImageableHeight()))// width
                                                                                 // or
                                                                                 // height
                                                                                 // LARGER
                                                                                 // than
                                                                                 // imageable
                                                                                 // area
                {
                    // createImage can return null, for example when the component is not
                    // displayable. In that case null is returned and filterElements drops the
                    // element.
                    Image img = comp.createImage(w, h);
                    if(img != null) {
                        comp.paintAll(img.getGraphics());

                        // The image is only as wide as the imageable width, so the part of the
                        // component to the right of that width is cut off. The height stays the
                        // component's full height, even when it is taller than the page.
                        BufferedImage bi = new BufferedImage((int) pf.getImageableWidth(), h, BufferedImage.TYPE_INT_RGB);

                        Graphics g = bi.getGraphics();
                        g.setColor(SystemColor.white);
                        g.fillRect(0, 0, bi.getWidth(), bi.getHeight());
                        g.drawImage(img, 0, 0, null);

                        return new f(bi, 2, cd.getFont(),
                                    cd.getFontMetrics(), cd.getAttributeSet(), false);
                    }
                    else {
                        return null;
                    }
                }
                else {
                    Image img = comp.createImage(w, h);
                    if(img != null) {
                        comp.paintAll(img.getGraphics());
                        AtDebug.debug("created an IconElementDescriptor()...for comp=" + comp);
                        return new f(img, 2, cd.getFont(), cd.getFontMetrics(),
                                    cd.getAttributeSet(), false);
                    }
                    else {
                        AtDebug.debug("getComponentElement()..tried to create an image out of it...got null... return null");
                        return null;
                    }
                }
            }

            ElementDescriptor iconDescriptor(f ide) {
                Image img = (Image) ide.getValue();
                AtDebug.debug("[" + img.getClass().getName() + "]");

                int w = img.getWidth(null);
                int h = img.getHeight(null);

                PageFormat pf = getPageFormat();
                // Images larger than the imageable area in either direction are scaled down.
                // Smaller ones are wrapped without any scaling.
                if((w > pf.getImageableWidth()) || (h > pf.getImageableHeight())) // image
                                                                                  // width
                                                                                  // or
                                                                                  // height
                                                                                  // LARGER
                                                                                  // than
                                                                                  // imageable
                                                                                  // area
                {
                    // scale down the icon...
                    AtDebug.debug("returning a resized icon");
                    return resizeIcon(img, pf.getImageableWidth(), pf.getImageableHeight(), ide
                            .getFont(), ide.getFontMetrics(), ide.getAttributeSet());
                }
                else
                    return new f(img, 2, ide.getFont(), ide.getFontMetrics(),
                                ide.getAttributeSet(), false);
            }

            // scales the image down to fit the given imageable width and height
            ElementDescriptor resizeIcon(Image img, double imageWidth, double imageHeight, Font f, FontMetrics fm, AttributeSet a) {
                double imgWidth, imgHeight, resizeFactor, resizedWidth, resizedHeight;
                imgWidth = img.getWidth(null);
                imgHeight = img.getHeight(null);

                // The ratio is 1 on an axis that already fits. The smaller ratio wins, so the
                // image keeps its aspect ratio. For example, a 1200x600 image in a 600x800 area
                // gives w_ratio 0.5 and h_ratio 1.0, so the image becomes 600x300.
                double w_ratio = imgWidth > imageWidth ? imageWidth / imgWidth : imgWidth / imgWidth;
                double h_ratio = imgHeight > imageHeight ? imageHeight / imgHeight : imgHeight / imgHeight;

                resizeFactor = h_ratio < w_ratio ? h_ratio : w_ratio;

                // fit the new dimensions of the scaled image wrt to
                // imageable page width and imageable page height parameters..
                resizedWidth = resizeFactor * imgWidth;
                resizedHeight = resizeFactor * imgHeight;

                // final fixup is required if zoom is != 100!!
                if(getZoom() != 100) {
                    // Both sizes are multiplied by the zoom value as it is. If the result no
                    // longer fits the imageable area, both go back to the unzoomed sizes together,
                    // so the aspect ratio is kept.
                    resizedWidth *= ((double) getZoom());
                    resizedHeight *= ((double) getZoom());
                    if((resizedWidth > getPageFormat().getImageableWidth())
                            || (resizedHeight > getPageFormat().getImageableHeight())) {
                        // zoom made the icon too big to fit in the image page!
                        // just cancel out the zoom on the icon's
                        // width and height
                        resizedWidth = resizeFactor * imgWidth;
                        resizedHeight = resizeFactor * imgHeight;
                    }
                }

                AtDebug.debug("got resized icon elm resizeFactor: " + resizeFactor);

                // The sizes are truncated to int here. A size that rounds to 0 makes the
                // BufferedImage constructor throw IllegalArgumentException.
                BufferedImage bi = new BufferedImage((int) resizedWidth, (int) resizedHeight, BufferedImage.TYPE_INT_RGB);
                Graphics g = bi.getGraphics();
                g.setColor(SystemColor.white);
                g.fillRect(0, 0, bi.getWidth(), bi.getHeight());
                g.drawImage(img, 0, 0, (int) resizedWidth, (int) resizedHeight, null);
                f ffide = new f(bi, 2, f, fm, a, false);

                AtDebug.debug("resize factor=" + resizeFactor + ", resizedW=" + resizedWidth + ", resizedH=" + resizedHeight);
                return ffide;
            }

            // groups the working elements into lines, tables and page
            // contents
            void createLineElements() {
                lineElements.clear();
                PageFormat pf = getPageFormat();
                com.selnorio.print.a_2 lp = new com.selnorio.print.a_2(pf);
                l ap;

                for(int i = 0; i < workingElements.size(); i++) {
                    Object element = workingElements.get(i);

                    // tables and page contents end the current line
                    if(element instanceof s) {
                        // Tables, line contents and page contents must start on their own. The
                        // open line is closed first, but only if it holds something, so no empty
                        // line is added.
                        if((lp != null) && (lp.for_() > 0)) {
                            lp.else_ = true;
                            lineElements.add(lp);
                            lp = new com.selnorio.print.a_2(pf);
                        }
                        t tt = buildTable((s) element);
                        lineElements.add(tt);

                    }
                    else if(element instanceof AtLineContent) {
                        if((lp != null) && (lp.for_() > 0)) {
                            lp.else_ = true;
                            lineElements.add(lp);
                            lp = new com.selnorio.print.a_2(pf);
                        }
                        d ld = createLineDescriptor((AtLineContent) element, pf);
                        lineElements.add(ld);

                    }
                    // page contents and page breaks (u) close the open line
                    else if(element instanceof AtPageContent || element instanceof u) {
                        if((lp != null) && (lp.for_() > 0)) {
                            lp.else_ = true;
                            lineElements.add(lp);
                            lp = new com.selnorio.print.a_2(pf);
                        }
                        lineElements.add(element);
                    }
                    else { // all other elements are ElementDescriptors

                        ElementDescriptor desc = (ElementDescriptor) element;
                        if(desc != null)
                        {
                            if(desc instanceof n)
                                // a newline ends the current line
                            {
                                // A newline always closes the current line, even an empty one.
                                // Several newlines in a row therefore produce empty lines that
                                // take up height.
                                lp.else_ = true;
                                lineElements.add(lp);
                                lp = new com.selnorio.print.a_2(pf);
                            }
                            else {
                                // if lp is full then add it to lineElements and
                                // reset it...
                                ap = lp.if_(desc);
                                if(ap != null) {
                                    if(ap.a == 1) {
                                        if(ap.for_)
                                        { // replace old element with split-LHS
                                            // The element at index i is replaced with the left
                                            // part, and the right part is inserted at i + 1. The
                                            // loop then handles the remainder on its next pass,
                                            // which starts a fresh line.
                                            workingElements.setElementAt(ap.do_, i);
                                            // insert split-RHS right after LHS
                                            workingElements.insertElementAt(ap.if_, i + 1);
                                        }
                                        else {// insert split-RHS right after
                                              // current element
                                            workingElements.insertElementAt(ap.if_, i + 1);
                                        }
                                    }
                                    else if((ap.a == 2) || (ap.a == 3)) {
                                    }
                                    // Whenever the add returns a non-null result, the current line
                                    // is closed and a new one started. This happens after any
                                    // split has been queued.
                                    lineElements.add(lp);
                                    lp = new com.selnorio.print.a_2(pf);
                                }
                            }
                        }
                    }
                }

                // at the end of the loop.. LAST LINE may need some rescue
                if((lp != null) && (lp.for_() > 0)) {
                    lp.else_ = true;
                    lineElements.add(lp);
                }
            }

            // lays out the line elements into pages; in mode 1 the pages
            // are also appended to the book
            void createPageElements(Vector pages, int pageCount) {
                ArrayList lps = new ArrayList();// printable pages
                PageFormat pf = getPageFormat();
                int pageNumberLocation = getPageNumberLocation();
                // Page numbers start again at 1 for each build, and the page list is cleared. This
                // makes repeated builds give the same numbering.
                pageNumber = 1;

                AtGenericPrinter.this.pages.clear();

                // fill up the current page with lines until it is full;
                // page elements, tables and page contents start new pages
                com.selnorio.print.a_2 pe = null;
                m pageElement = new m((float) pf.getImageableX(), (float) pf.getImageableY(),
                        (float) pf.getImageableHeight());

                AtDebug.debug("AtGenericPrinter.createPageElements()...");

                for(int i = 0; i < lineElements.size(); i++) {
                    Object element = lineElements.elementAt(i);
                    if(element instanceof u) {
                        // add current pageElement to vector first if it exists
                        if(pageElement.if_() > 0) {
                            pageElement.if_ = true;
                            AtGenericPrinter.this.pages.add(pageElement);
                            lps.add(new v(pageElement, pageNumber++, pageNumberLocation,
                                    pf, getHeaderFooterListener(), getZoom(),
                                    isAntialiased()));
                            pageElement = new m((float) pf.getImageableX(),
                                    (float) pf.getImageableY(), (float) pf.getImageableHeight());
                        }
                    }
                    else if(element instanceof t) {
                        // create pages from the table parts..
                        pageElement = addTablePages(lps, pageElement, (t) element, pf,
                                pageNumberLocation);
                    }
                    else if(element instanceof AtPageContent) {
                        // add current pageElement to vector first if it exists
                        if(pageElement.if_() > 0) {
                            pageElement.if_ = true;
                            AtGenericPrinter.this.pages.add(pageElement);
                            lps.add(new v(pageElement, pageNumber++, pageNumberLocation,
                                    pf, getHeaderFooterListener(), getZoom(),
                                    isAntialiased()));
                        }

                        AtPageContent pce = (AtPageContent) element;
                        AtLineContent lce = pce.getLineContent();
                        d ld = createLineDescriptor(lce, pf);
                        q ppPage = new q((float) pf.getImageableX(), (float) pf.getImageableY(),
                                (float) pf.getImageableHeight(), ld, pce.getPageAlignment());
                        ppPage.if_ = true; // set isFull true right away
                        AtGenericPrinter.this.pages.add(ppPage);

                        lps.add(new v(ppPage, pageNumber++, pageNumberLocation, pf,
                                getHeaderFooterListener(), getZoom(), isAntialiased()));
                        pageElement = new m((float) pf.getImageableX(), (float) pf.getImageableY(),
                                (float) pf.getImageableHeight());

                    }
                    else { // a line of elements
                        pe = (com.selnorio.print.a_2) element;
                        if(!pageElement.if__2(pe)) {
                            if(pageElement.a(pe)) {
                                if(pageElement.if_() == 0) // CURRENT page is an
                                                           // empty page
                                {
                                    pageElement.do_(pe);
                                    // The page's height value grows by both of the line's
                                    // measures. A page that is empty but cannot take the line
                                    // still gets that line, as the only thing on the page, and is
                                    // closed. This way a line taller than a page cannot loop
                                    // forever.
                                    pageElement.for_ += pe.new_();
                                    pageElement.for_ += pe.try_();
                                    pageElement.if_ = true;
                                    AtGenericPrinter.this.pages.add(pageElement);
                                    lps.add(new v(pageElement, pageNumber++,
                                            pageNumberLocation, pf, getHeaderFooterListener(),
                                            getZoom(), isAntialiased()));
                                    pageElement = new m((float) pf.getImageableX(),
                                            (float) pf.getImageableY(), (float) pf.getImageableHeight());
                                }
                                else {
                                    // the current page is full; the line goes
                                    // on a new page
                                    pageElement.if_ = true; // this pageElement
                                                          // is FULL
                                    AtGenericPrinter.this.pages.add(pageElement);
                                    lps.add(new v(pageElement, pageNumber++,
                                            pageNumberLocation, pf, getHeaderFooterListener(),
                                            getZoom(), isAntialiased()));
                                    pageElement = new m((float) pf.getImageableX(),
                                            (float) pf.getImageableY(), (float) pf.getImageableHeight());

                                    // The line that did not fit is placed at the top of the new
                                    // page, so it is not lost.
                                    pageElement.if__2(pe);
                                }
                            }
                            else {
                                AtGenericPrinter.this.pages.add(pageElement);
                                lps.add(new v(pageElement, pageNumber++, pageNumberLocation,
                                        pf, getHeaderFooterListener(), getZoom(),
                                        isAntialiased()));
                                pageElement = new m((float) pf.getImageableX(),
                                        (float) pf.getImageableY(), (float) pf.getImageableHeight());
                                pageElement.if__2(pe);
                            }
                        }
                    }
                }
                // LAST PAGE at the end of the loop is a rescue!
                if(!pageElement.if_ && (pageElement.if_() > 0)) {
                    AtGenericPrinter.this.pages.add(pageElement);
                    lps.add(new v(pageElement, pageNumber++, pageNumberLocation, pf,
                            getHeaderFooterListener(), getZoom(), isAntialiased()));
                }

                // Mode 1 appends every printable to the Book with the same PageFormat. Mode 2
                // leaves the Book alone and only returns the printables.
                if(pageCount == 1) {
                    for(int i = 0; i < lps.size(); i++) {
                        Printable lpi = (Printable) lps.get(i);
                        getBook().append(lpi, pf);
                    }
                }
                // The returned vector holds the printables in lps, not the laid-out pages kept in
                // the outer 'pages' field.
                pages.addAll(lps);
            }

            // lays out the parts of every split of the table, repeating the
            // split's header on each new page
            m addTablePages(ArrayList lps, m pageElement, t tt, PageFormat pf,
                    int pageNumberLocation) {

                com.selnorio.print.a_2 pe = null;

                for(int i = 0; i < tt.int_; i++) {
                    com.selnorio.print.a_2 header = (com.selnorio.print.a_2) tt.for_.get(i);

                    Vector items = (Vector) tt.do_.get(i);

                    Vector vec = new Vector();
                    vec.add(header.do_());
                    vec.addAll(items);
                    // A separating newline line goes between the splits of one table, but not
                    // after the last split.
                    if(i < tt.int_ - 1) // not for the last element of the
                                        // splittedTable!!!!!
                    {
                        // add a parting newline BETWEEN splitted parts of the
                        // same table...
                        com.selnorio.print.a_2 nlp = new com.selnorio.print.a_2(pf);
                        n line = new n("\n", 1,
                                AtPrintUtil.getDefaultFont(), AtPrintUtil.getFontMetrics(AtPrintUtil
                                        .getDefaultFont()), new SimpleAttributeSet());
                        nlp.if_(line);
                        vec.add(nlp);
                    }

                    for(int j = 0; j < vec.size(); j++) {
                        pe = (com.selnorio.print.a_2) vec.elementAt(j);
                        if(!pageElement.if__2(pe)) {
                            if(pageElement.a(pe)) {
                                if(pageElement.if_() == 0) // CURRENT page is
                                                           // an
                                // empty page
                                {
                                    pageElement.do_(pe);
                                    pageElement.for_ += pe.new_();
                                    pageElement.for_ += pe.try_();
                                    pageElement.if_ = true;
                                    pageElement.if_ = true;
                                    pages.add(pageElement);
                                    lps.add(new v(pageElement, pageNumber++, pageNumberLocation,
                                            pf, getHeaderFooterListener(), getZoom(),
                                            isAntialiased()));
                                    pageElement = new m((float) pf.getImageableX(),
                                            (float) pf.getImageableY(), (float) pf.getImageableHeight());
                                    // On a new page that follows a split, the split's header is
                                    // placed first, so every page of a split repeats its header.
                                    pageElement.if__2(header.do_());
                                }
                                else {
                                    // the current page is full; the header
                                    // and the line go on a new page
                                    pageElement.if_ = true; // this pageElement
                                                          // is FULL
                                    pages.add(pageElement);
                                    lps.add(new v(pageElement, pageNumber++,
                                            pageNumberLocation, pf, getHeaderFooterListener(),
                                            getZoom(), isAntialiased()));
                                    pageElement = new m((float) pf.getImageableX(),
                                            (float) pf.getImageableY(), (float) pf.getImageableHeight());

                                    pageElement.if__2(header.do_());
                                    pageElement.if__2(pe);
                                }
                            }
                            else {
                                pageElement.if_ = true;
                                pages.add(pageElement);
                                lps.add(new v(pageElement, pageNumber++, pageNumberLocation,
                                        pf, getHeaderFooterListener(), getZoom(), isAntialiased()));
                                pageElement = new m((float) pf.getImageableX(),
                                        (float) pf.getImageableY(), (float) pf.getImageableHeight());
                                pageElement.if__2(header.do_());
                                pageElement.if__2(pe);
                            }
                        }
                    }
                }
                // the current page must not stay in the page lists
                if(pages.contains(pageElement)) {
                    pages.remove(pageElement);
                    // This assumes the last printable in lps belongs to this page, because every
                    // page is added to 'pages' and lps together.
                    lps.remove(lps.size() - 1); // clear the currently last page
                }
                return pageElement;
            }

            // creates printable pages from the laid out pages; mode 1
            // appends them to the book, mode 2 returns them
            Vector createBook(int pageCount) {
                PageFormat pf = getPageFormat();
                AtDebug.debug("createBook()...using PageFormat: " + pf);
                Vector vec = new Vector();

                // This local counter starts at 1 and is separate from the pageNumber field used by
                // createPageElements.
                int pageNumber = 1;
                int pageNumberLocation = getPageNumberLocation();

                v lpp = null;
                m p = null;

                AtDebug.debug("createBook()...pages.size(): " + pages.size());
                for(int i = 0; i < pages.size(); i++) {
                    p = (m) pages.elementAt(i);
                    lpp = new v(p, pageNumber++, pageNumberLocation, pf,
                            getHeaderFooterListener(), getZoom(), isAntialiased());
                    if(pageCount == 1) {
                        getBook().append(lpp, pf);
                    }
                    else if(pageCount == 2) {
                        vec.addElement(lpp);
                    }
                }
                return vec;
            }
        }
    }
}

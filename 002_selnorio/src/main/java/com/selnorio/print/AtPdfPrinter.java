package com.selnorio.print;

import com.selnorio.utils.AtCommonResource;
import com.selnorio.utils.AtDebug;

import java.awt.Component;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

/**
 * Use this printer to print components and books as PDF. In case of tables, it can fit the
 * table cell contents to fit the width of a page if needed. It can also decide whether a table header should be bold or
 * not.
 */
public class AtPdfPrinter extends AtAbstractPrinter implements Serializable {

   /**
    * Use compression for PDF output or not.
    */
   private boolean compress = true;

    /**
     * Utility object to form a visible component into a PDF file
     */
    private Engine engine = new Engine();

    /**
     * Whether to resize the table contents to fit page width
     */
    boolean isFitToPageWidth = false;

    /**
     * Whether the table header should be bold
     */
    boolean isHeaderBold = false;

    /**
     * Whether to repeat table header on every page when the table is long enough to exceed a single page
     */
    boolean isRepeatHeader = true;

    /**
     * Whether to draw cell border of the table
     */
    boolean isDrawCellBorder = true;

    AtBorderRenderer tableCellBorderRenderer;

    /**
     * Constructor
     */
    public AtPdfPrinter() {
    }

    /**
     * Sends pages of the component as PDF to the output stream.
     *
     * @param comp Component to print
     * @param out  Output stream to write data as PDF
     * @throws Throwable is a problem occurred
     */
    public void print(Component comp, OutputStream out) throws Throwable {
        this.print(comp, out, 0);
    }

    /**
     * Sends pages of the component as PDF to the output stream.
     *
     * @param comp        Component to print
     * @param out         Output stream to write data as PDF
     * @param alignment   Alignment of the component on a page e.g. Constants.LEFT_ALIGNMENT etc.
     * @throws Throwable is a problem occurred
     */
    public void print(Component comp, OutputStream out, int alignment) throws Throwable {
        this.print(comp, out, alignment, false);
    }

    /**
     * Sends pages of the component as PDF to the output stream.
     *
     * @param comp        Component to print
     * @param out         Output stream to write data as PDF
     * @param alignment   Alignment of the component on a page e.g. Constants.LEFT_ALIGNMENT etc.
     * @param showDialog  Whether to display a print setup dialog.
     * @throws Throwable is a problem occurred
     */
    public void print(Component comp, OutputStream out, int alignment, boolean showDialog) throws Throwable {
        this.print(comp, out, alignment, null, showDialog);
    }

    /**
     * Sends pages of the component as PDF to the output stream.
     *
     * @param comp        Component to print
     * @param out         Output stream to write data
     * @param alignment   Alignment of the component on a page e.g. Constants.LEFT_ALIGNMENT etc.
     * @param pf          PageFormat
     * @param showDialog  Whether to display a print setup dialog.
     * @throws Throwable is a problem occurred
     */
    public void print(Component comp, OutputStream out, int alignment, PageFormat pf, boolean showDialog) throws Throwable {
        this.print(comp, out, alignment, pf, null, showDialog);
    }

    /**
     * Sends pages of the component as PDF to the output stream.
     *
     * @param comp        Component to print
     * @param out         Output stream to write data
     * @param alignment   Alignment of the component on a page e.g. Constants.LEFT_ALIGNMENT etc.
     * @param pf          PageFormat
     * @param prnAttribs  Print attributes coming from the PrintSetup dialog.
     * @param showDialog  Whether to display a print setup dialog.
     * @throws Throwable is a problem occurred
     */
    public void print(Component comp, OutputStream out, int alignment, PageFormat pf, PrintRequestAttributeSet prnAttribs, boolean showDialog) throws Throwable {
        engine.core.print(comp, out, alignment, pf, prnAttribs, showDialog);
    }

    /**
     * Sends pages of the table as PDF to the output stream.
     *
     * @param table       JTable to print
     * @param out         Output stream to write data
     * @param alignment   Alignment of the component on a page e.g. Constants.LEFT_ALIGNMENT etc.
     * @param pf          PageFormat
     * @param prnAttribs  Print attributes coming from the PrintSetup dialog.
     * @param showDialog  Whether to display a print setup dialog.
     * @throws Throwable is a problem occurred
     */
    public void print(JTable table, OutputStream out, int alignment, PageFormat pf, PrintRequestAttributeSet prnAttribs, boolean showDialog) throws Throwable {
        this.print((Component) table, out, alignment, pf, prnAttribs, showDialog);
    }

    /**
     * Sets the table cell border renderer
     *
     * @param br AtBorderRenderer
     */
    public void setTableCellBorderRenderer(AtBorderRenderer br) {
        this.tableCellBorderRenderer = br;
    }

    /**
     * Returns the table cell border renderer
     */
    public AtBorderRenderer getTableCellBorderRenderer() {
        return this.tableCellBorderRenderer;
    }

    /**
     * Whether ot not to ressize the table contents to fit to page width
     */
    public boolean isFitToPageWidth() {
        return isFitToPageWidth;
    }

    /**
     * Specifies whether to ressize the table contents to fit to page width
     */
    public void setFitToPageWidth(boolean isFitToPageWidth) {
        this.isFitToPageWidth = isFitToPageWidth;
    }

    /**
     * Returns whether to make the table header bold or not
     */
    public boolean isHeaderBold() {
        return isHeaderBold;
    }

    /**
     * Specifies whether the table header should be bold
     */
    public void setHeaderBold(boolean isHeaderBold) {
        this.isHeaderBold = isHeaderBold;
    }

    /**
     * Whether to repeat table header on every page when the table is long enough to exceed a single page
     */
    public boolean isRepeatHeader() {
        return isRepeatHeader;
    }

    /**
     * Specifies whether to repeat table header on every page when the table is long enough to exceed a single page
     */
    public void setRepeatHeader(boolean isRepeatHeader) {
        this.isRepeatHeader = isRepeatHeader;
    }

    /**
     * Whether to draw cell border for the table
     */
    public boolean isDrawCellBorder() {
        return isDrawCellBorder;
    }

    /**
     * Specifies whether to draw cell border for the table
     */
    public void setDrawCellBorder(boolean isDrawCellBorder) {
        this.isDrawCellBorder = isDrawCellBorder;
    }

    /**
     * Sends pages of the table as PDF to the output stream.
     *
     * @param table              JTable to print
     * @param out                Output stream to write data
     * @param alignment          Alignment of the component on a page e.g. Constants.LEFT_ALIGNMENT etc.
     * @param pf                 PageFormat
     * @param prnAttribs         Print attributes coming from the PrintSetup dialog.
     * @param showDialog         Whether to display a print setup dialog.
     * @param isFitToPageWidth   Whether to resize the table contents to fit page width
     * @param isHeaderBold       Whether the table header should be bold
     * @param isRepeatHeader     Whether to repeat table header on every page when the table is long enough to exceed a single page
     * @param isDrawCellBorder   Whether to draw cell border of the table
     *
     * @throws Throwable is a problem occurred
     */
    public void print(JTable table, OutputStream out, int alignment, PageFormat pf, PrintRequestAttributeSet prnAttribs,
                      boolean showDialog, boolean isFitToPageWidth, boolean isHeaderBold, boolean isRepeatHeader, boolean isDrawCellBorder) throws Throwable {
        this.isFitToPageWidth = isFitToPageWidth;
        this.isHeaderBold = isHeaderBold;
        this.isRepeatHeader = isRepeatHeader;
        this.isDrawCellBorder = isDrawCellBorder;
        this.print((Component) table, out, alignment, pf, prnAttribs, showDialog);
    }

    /**
     * Sends pages of the book as PDF to the output stream.
     *
     * @param book  Book to print
     * @param out   Output stream to write data
     * @throws Throwable is a problem occurred
     */
    public void print(AtBook book, OutputStream out) throws Throwable {
        print(book, out, 0);
    }

    /**
     * Sends pages of the book as PDF to the output stream.
     *
     * @param book      Book to print
     * @param out       Output stream to write data
     * @param alignment Alignment of the component on a page e.g. Constants.LEFT_ALIGNMENT etc.
     * @throws Throwable is a problem occurred
     */
    public void print(AtBook book, OutputStream out, int alignment) throws Throwable {
        print(book, out, alignment, false);
    }

    /**
     * Sends pages of the book as PDF to the output stream.
     *
     * @param book       Book to print
     * @param out        Output stream to write data
     * @param alignment  Alignment of the component on a page e.g. Constants.LEFT_ALIGNMENT etc.
     * @param showDialog Whether to display a print setup dialog.
     * @throws Throwable is a problem occurred
     */
    public void print(AtBook book, OutputStream out, int alignment, boolean showDialog) throws Throwable {
        print(book, out, alignment, null, showDialog);
    }

    /**
     * Sends pages of the book as PDF to the output stream.
     *
     * @param book       Book to print
     * @param out        Output stream to write data
     * @param alignment  Alignment of the component on a page e.g. Constants.LEFT_ALIGNMENT etc.
     * @param pf         PageFormat
     * @param showDialog Whether to display a print setup dialog.
     * @throws Throwable is a problem occurred
     */
    public void print(AtBook book, OutputStream out, int alignment, PageFormat pf, boolean showDialog) throws Throwable {
        print(book, out, alignment, pf, null, showDialog);
    }

    /**
     * Sends pages of the book as PDF to the output stream.
     *
     * @param book       Book to print
     * @param out        Output stream to write data
     * @param alignment  Alignment of the component on a page e.g. Constants.LEFT_ALIGNMENT etc.
     * @param pf         PageFormat
     * @param prnAttribs Print attributes coming from the PrintSetup dialog.
     * @param showDialog Whether to display a print setup dialog.
     * @throws Throwable is a problem occurred
     */
    public void print(AtBook book, OutputStream out, int alignment, PageFormat pf, PrintRequestAttributeSet prnAttribs, boolean showDialog)
            throws Throwable {
        engine.core.print(book, out, alignment, pf, prnAttribs, showDialog);
    }


    /**
     * Not used by this printer.
     *
     * @param alignment Alignment
     *
     * @return Always null
     */
    Vector createPages(int alignment) {
        return null;
    }

    /**
     * Hook to adjust the printing properties of the delegate printer; does nothing by default.
     */
    protected void changePrintingProperties(AtAbstractPrinter printer) {
    }

    public Pageable getPageable(Object o, int alignment) {
        return null;
    }

    public void printPageable(OutputStream out, Pageable pagean, PageFormat pf) throws Throwable {
        engine.core.writePages(out, pagean, pf);
    }

    class Engine implements Serializable {

        Core core = new Core();

        class Core implements Serializable {

            void print(Object o, OutputStream out, int alignment, PageFormat pf, PrintRequestAttributeSet prnAttribs, boolean showDialog)
                    throws Throwable {
                if (o == null) {
                    throw new NullPointerException(AtCommonResource.MESSAGE_RESOURCE.getText("PASSED_NULL_OBJECT_FOR_PDF_CREATION"));
                }

                if (out == null) {
                    throw new NullPointerException(AtCommonResource.MESSAGE_RESOURCE.getText("COULD_NOT_PRODUCE_OUTPUT_TO_NULL_STREAM"));
                }

                if (pf != null) {
                    // A page format that is passed in replaces the current one; if none is passed
                    // and none is set yet, a default PageFormat is used, so the delegates below
                    // always get one.
                    setPageFormat(pf);
                }
                if (getPageFormat() == null) {
                    setPageFormat(new PageFormat());
                }

                setPageNumberLocation(alignment);

                if (showDialog) {
                    // A cancelled setup dialog ends printing quietly, and nothing is written to
                    // out.
                    if (!showPrintSetup(prnAttribs, pf, false, showDialog)) return;
                }

                PageFormat pageFormat = getPageFormat();
                // JTable is tested before the general Component case, and JTextComponent before it
                // as well, because both are Components and would otherwise get the generic
                // component printer.
                if (o instanceof JTable) {
                    AtTablePrinter printer = new AtTablePrinter();

                    printer.setPageFormat(pageFormat);

                    // The table options are read from this printer's fields at print time, so the
                    // 10-argument print overload must set them before it delegates.
                    printer.setHeaderBold(isHeaderBold);
                    printer.setDrawCellBorder(isDrawCellBorder);
                    printer.setRepeatHeader(isRepeatHeader);
                    printer.setFitToPageWidth(isFitToPageWidth);

                    printer.setPageHeaderFooterListener(AtPdfPrinter.this.getHeaderFooterListener());
                    printer.setCellBorderRenderer(getTableCellBorderRenderer());

                    printer.setCopies(getCopies());
                    printer.setJobName(getJobName());
                    printer.setPageNumberLocation(getPageNumberLocation());

                    changePrintingProperties(printer);

                    // Uses the delegate's page format, which may differ from pageFormat once the
                    // delegate has processed it.
                    writePages(out, printer.getPageable(o, alignment), printer.getPageFormat());

                } else if (o instanceof JTextComponent) {

                    AtDocumentPrinter printer = new AtDocumentPrinter();
                    printer.setPageFormat(pageFormat);
                    printer.setPageHeaderFooterListener(getHeaderFooterListener());

                    printer.setCopies(getCopies());
                    printer.setJobName(getJobName());
                    printer.setPageNumberLocation(getPageNumberLocation());

                    changePrintingProperties(printer);

                    Pageable pagean = printer.getPageable(o, alignment);
                    writePages(out, pagean, printer.getPageFormat());
                } else if (o instanceof AtBook) {
                    final AtBook book = (AtBook) o;
                    AtGenericPrinter printer = new AtGenericPrinter();
                    printer.setPageHeaderFooterListener(getHeaderFooterListener());
                    printer.setPageFormat(pageFormat);
                    printer.setCopies(getCopies());
                    printer.setJobName(getJobName());
                    printer.setPageNumberLocation(getPageNumberLocation());

                    changePrintingProperties(printer);

                    Pageable pagean = printer.getPageable(book, alignment);
                    writePages(out, pagean, printer.getPageFormat());
                } else if (o instanceof Component) {
                    AtComponentPrinter printer = new AtComponentPrinter();
                    printer.setPageHeaderFooterListener(getHeaderFooterListener());
                    printer.setPageFormat(pageFormat);
                    printer.setCopies(getCopies());
                    printer.setJobName(getJobName());
                    printer.setPageNumberLocation(getPageNumberLocation());

                    changePrintingProperties(printer);

                    Pageable pagean = printer.getPageable(o, alignment);
                    writePages(out, pagean, printer.getPageFormat());
                } else {
                    String details = AtCommonResource.MESSAGE_RESOURCE.getText("NO_APPROPRIATE_PRINTER_CLASS");
                    // Reached for any object that is not a JTable, text component, AtBook or
                    // Component.
                    throw new RuntimeException(o.getClass().getName() + ": " + details);
                }
            }

            void writePages(OutputStream out, Pageable pagean, PageFormat pf) throws PrinterException {
                // now form the PDF bytes according to the PDF standards
                final com.selnorio.print.a.r plevel = new com.selnorio.print.a.r(3, pf);
                final com.selnorio.print.a.p lplevel = new com.selnorio.print.a.p(plevel.if_(), plevel.do_());

                Vector pages = new Vector();
                AtDebug.debug("Page count received from caller: " + pagean.getNumberOfPages());
                // The debug call above already calls pagean.getNumberOfPages(), so a null pagean
                // throws there before this null check is ever reached.
                for (int i = 0; (pagean != null) && (i < pagean.getNumberOfPages()); ++i) {
                    final PageFormat pageFormat = pagean.getPageFormat(i);

                    final Printable printable = pagean.getPrintable(i);

                    final com.selnorio.print.a.g page = new com.selnorio.print.a.g(pageFormat);
                    // The page must be registered before the printable draws into lplevel, so that
                    // the drawing goes to this page.
                    lplevel.a(page);

                    // Passes the zero-based page index to Printable.print; the return value is
                    // ignored.
                    printable.print(lplevel, pageFormat, i);
                    pages.addElement(page);
                }

                try {
                    final com.selnorio.print.a.h out1 = new com.selnorio.print.a.h(out);
                    // The order matters: the header and fixed objects, then fonts and items, then
                    // the page tree, then the trailer. The trailer's xref needs every object
                    // offset recorded before it.
                    int offset = writeFonts(out1, plevel, compress);
                    AtDebug.debug("using copies=" + getCopies());
                    writePageTree(plevel, offset, out1, pages, getCopies(), compress);
                    writeTrailer(plevel, out1);
                    out1.close();
                } catch (IOException ioe) {
                    String details = AtCommonResource.MESSAGE_RESOURCE.getText("ERROR_WRITING_TO_PDF");
                    // The IOException is replaced by a PrinterException carrying only the message
                    // text, so the original cause is lost.
                    throw new PrinterException(details);
                }
            }

            int writeFonts(com.selnorio.print.a.h out, com.selnorio.print.a.r plevel, boolean compression) throws IOException {

                // write the PDF header
                out.a("%PDF-1.3\n");

                // define a new object
                plevel.for_().a(1, out.a());

                // define the catalog
                out.a("1 0 obj\n<<\n/Type /Catalog\n/Pages 2 0 R\n/URI (http://www.printvendor.example)>>\nendobj\n");

                // define the procset
                plevel.for_().a(3, out.a());
                // Object numbers 1 to 4 are fixed: the catalog, the page tree written later, the
                // procset and the info object. Fonts start at 5.
                out.a("3 0 obj\n[/PDF /Text]\nendobj\n");

                // define the info object
                plevel.for_().a(4, out.a());
                out.a(infoObject());

                // write the fonts to out
                int offset = engine.core.writeFontObjects(5, out, plevel);

                // writeItems returns only the count it added, so it is added to the offset
                // returned from the font step.
                offset += engine.core.writeItems(offset, out, plevel, compression);

                return offset;
            }

            String infoObject() {
                String username = "Unknown";

                // System.getProperty can throw SecurityException under a security manager; the
                // name then stays "Unknown". It can also be null, which appends "null".
                try { // reading the property may be denied
                    username = System.getProperty("user.name");
                } catch (Throwable th) {
                }

                final StringBuffer sb = new StringBuffer();
                sb.append("4 0 obj\n");
                sb.append("<<\n");
                sb.append("/Producer (Smart JPrint)\n");
                sb.append("/Title (Java APIs for Printing, PDF, TIFF, JPEG, PNG and more...)\n");
                sb.append("/Creator (Smart JPrint)\n");
                // Uses Date.toString, not the D:YYYYMMDD format that PDF defines for dates.
                sb.append("/CreationDate (" + (new Date()).toString() + ")\n");
                sb.append("/Author (" + username + ")\n");
                sb.append(">>\n");
                sb.append("endobj\n");
                return sb.toString();
            }

            void writePageTree(com.selnorio.print.a.r plevel, int offset, com.selnorio.print.a.h out, Vector items, int copies, boolean compression) throws IOException {
                // write the page tree    
                Vector v = new Vector();
                // Each copy writes every page again as a new object, and all of them go into Kids;
                // for example, 2 copies of 3 pages gives /Count 6.
                for (int i = 0; i < copies; ++i) {
                    for (int j = 0; items != null && j < items.size(); ++j) {
                        final com.selnorio.print.a.g page = (com.selnorio.print.a.g) items.elementAt(j);
                        offset += page.a(plevel, offset, out, compression);
                        v.addElement(new String(page.a() + " 0 R\n"));
                    }
                }

                //define the pages object
                plevel.for_().a(2, out.a());
                out.a("2 0 obj\n<<\n/Type /Pages\n/Kids [\n");
                for (int i = 0; i < v.size(); ++i) {
                    out.a((String) v.elementAt(i));
                }
                out.a("]\n/Count " + v.size() + "\n>>\nendobj\n");
            }

            void writeTrailer(com.selnorio.print.a.r plevel, com.selnorio.print.a.h out) throws IOException {
                //write the table entry
                final long xref = plevel.for_().a(out);

                //write the trailer
                out.a("trailer\n<<\n" + "/Size " + (plevel.for_().a() + 1) + "\n" + "/Root 1 0 R\n" + "/Info 4 0 R\n"
                        + ">>\nstartxref\n" + xref + "\n");
                out.a("%%EOF\n");
            }

            int writeFontObjects(int offset, com.selnorio.print.a.h out, com.selnorio.print.a.r plevel) throws IOException {

                int i = 0;
                final Vector fonts = plevel.if_().if_();
                for (i = 0; i < fonts.size(); ++i) {
                    // define the font
                    plevel.for_().a(offset + i, out.a());
                    final com.selnorio.print.a.l l = (com.selnorio.print.a.l) fonts.elementAt(i);
                    out.a((offset + i) + " 0 obj\n" + "<<\n" + "/Type /Font\n" + "/Subtype /TrueType\n" + "/Name /"
                            + l.do_() + "\n");
                    out.a("/BaseFont /" + l.do_() + "\n" + "/Encoding /WinAnsiEncoding\n" + ">>\n" + "endobj\n");
                    // set the new pdf file offset
                    l.a(offset + i);
                }
                // Returns the next free object number; with no fonts it is offset unchanged.
                return offset + i;
            }

            int writeItems(int offset, com.selnorio.print.a.h out, com.selnorio.print.a.r plevel, boolean compression) throws IOException {
                int tally = 0;

                // write each item's output to the stream
                for (int i = 0; i < plevel.do_().a(); ++i) {
                    // Each item returns how many object numbers it used, and the offset moves
                    // forward by that many so that numbers stay unique.
                    final int n = plevel.do_().a(i).a(offset, plevel, out, compression);
                    tally += n;
                    offset += n;
                }
                return tally;
            }
        }
    }
}

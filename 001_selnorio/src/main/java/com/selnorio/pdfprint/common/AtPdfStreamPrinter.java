package com.selnorio.pdfprint.common;

import com.selnorio.common.doc.DocEvent;
import com.selnorio.common.doc.DocPageable;
import com.selnorio.common.exception.AtException;
import com.selnorio.common.print.AbstractPrinter;
import com.selnorio.common.resource.AtCommonResource;
import com.selnorio.common.utils.AtDebug;
import com.selnorio.common.utils.DataCommUtil;
import com.selnorio.common.utils.MediaUtil;
import com.selnorio.common.utils.StringUtil;
import com.selnorio.pdfprint.AtPdfException;
import com.selnorio.pdfprint.PdfSetupParams;
import com.selnorio.pdfprint.function.PdfUtil;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.util.Date;
import java.util.Map;

import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Document;

/**
 * Loads PDF resources (File, URL or byte[]) with a stream based reader and either prints them
 * or returns them as a Pageable.
 */
public class AtPdfStreamPrinter extends AbstractPrinter {

    /**
     * Holds the loader that every load, version and password query goes through.
     */
    protected PageMaker pageMaker = new PageMaker();

    /**
     * The outline of the last loaded PDF document.  It is filled by one of the getPageable() or print() methods.
     * To browse this tree structure of the outline, use DefaultMutableTreeNode.breadthFirstEnumeration().
     */
    protected DefaultMutableTreeNode bookmarkRoot;

    private PdfSetupParams setupParams = new PdfSetupParams();

    //the root printer who owns this inner class for overall operations.
    private AbstractPrinter printer;
    private AtPdfReader reader = null;

    final private static String pdfFontNames[] = { "TimesNewRoman", "CourierNew" };
    final private static String javaFontNames[] = { "Times New Roman", "Courier New" };

    final String UNKNOWN = "unknown";

    String orgHeadlessProp, orgPjProp;

    /**
     * default constructor
     */
    public AtPdfStreamPrinter() {
        // The printer passes itself to each AtPdfReader it creates.
        printer = this;

    }

    /**
     *  Returns a letter sized page format without margins.
     */
    public java.awt.print.PageFormat getDefaultPageFormat() {
        // The default format is built once and then shared. Callers that change it change it for
        // later calls too.
        if (defaultOutputPageFormat == null) {
            PageFormat pf = new PageFormat();
            Paper paper = new Paper();
            // Sizes are in points at 72 per inch: 8.5 x 72 = 612 and 11 x 72 = 792.
            paper.setSize(612.0, 792.0); // 8.5x11
            double margin = 0;
            // The imageable area covers the whole sheet because the margin is zero.
            paper.setImageableArea(margin, margin, paper.getWidth(), paper.getHeight());
            pf.setPaper(paper);
            defaultOutputPageFormat = pf;
        }
        return defaultOutputPageFormat;
    }

    public PdfSetupParams getPdfSetupParams() {
        return setupParams;
    }

    /**
     * Check if a given resource (File, URL or byte[]) is protected with a password or not.
     */
    public boolean isPasswordProtected(Object resource) throws AtException {
        validateSource(resource);
        return pageMaker.loader.isPasswordProtected2(resource);
    }

    public String getPdfVersion(Object resource) throws AtException {
        validateSource(resource);
        return pageMaker.loader.readPdfVersion(resource);
    }

    /**
     * This is the outline of the PDF document.  After calling one of the getPageable() or print() methods, you
     * can call this method to obtain the outlines.  To browse this
     * tree structure of the outline, use DefaultMutableTreeNode.breadthFirstEnumeration().
     */
    public DefaultMutableTreeNode getBookmark() {
        return bookmarkRoot;
    }

    public void close() {
        // Closing twice does nothing, because the reader is cleared after the first close.
        if (reader != null) {
            AtDebug.debug("closePdfFile()");
            reader.closePdfFile();
            reader = null;
        }
    }

    public byte[] readPdfData(Object resource) throws AtException {
        return DataCommUtil.getByteData(resource, passwordProvider);
    }

    /**
     * Print a PDF document specified by a file location.  The password is obtained from the password provider.
     * @param src a String identifying a pdf document file location, as accepted by StringUtil.getURL().
     * @param pf  the PageFormat to print with.
     * @param printer the PrintService to print to.
     */

    public void print(String src, PageFormat pf, PrintService printer) throws AtException {
        URL srcUrl = null;
        try {
            // Any failure to turn the string into a URL is rethrown with its stack trace as the
            // message.
            srcUrl = StringUtil.getURL(src);
        }
        catch (Throwable e1) {
            String msg = StringUtil.getStackTrace(e1);
            throw new AtException(msg);
        }
        print(srcUrl, pf, printer);
    }

    public void print(String src, PageFormat pf, PrintService printer, PrintRequestAttributeSet pAttrSet) throws AtException {
        URL srcUrl = null;
        try {
            srcUrl = StringUtil.getURL(src);
        }
        catch (Throwable e1) {
            String msg = StringUtil.getStackTrace(e1);
            throw new AtException(msg);
        }
        print(srcUrl, pf, printer, pAttrSet);
    }

    /**
     * Print a PDF document specified by a URL.  The password is obtained from the password provider.
     * @param src the URL of a pdf document.
     * @param pf  the PageFormat to print with.
     * @param printer the PrintService to print to.
     */
    public void print(URL src, PageFormat pf, PrintService printer) throws AtException {
        PrintRequestAttributeSet atts = getPrintRequestAttributeSet();
        // When no attributes are configured, an empty set is used, so the print path always gets a
        // non-null set.
        if (atts == null) {
            atts = new HashPrintRequestAttributeSet();
        }
        print(src, pf, printer, atts);
    }

    public void print(URL src, PageFormat pf, PrintService printer, PrintRequestAttributeSet pAttr) throws AtException {
        print(src, pf, printer, pAttr, getPageScaling());
    }

    /**
     * Print a PDF document specified by a URL.  The password is obtained from the password provider.
     * @param src the URL of a pdf document.
     * @param pf  the PageFormat to print with.
     * @param printer the PrintService to print to.
     * @param pAttr the print request attributes.
     * @param pageScaling the page scaling to use.
     */
    public void print(URL src, PageFormat pf, PrintService printer, PrintRequestAttributeSet pAttr, int pageScaling) throws AtException {

        // The start time is used for the performance log after a successful print.
        long stime = (new Date()).getTime();
        if (pf == null) {
            throw new AtPdfException("Can not print to a null PageFormat");
        }
        if (src == null) {
            throw new AtPdfException("Can not print null PDF document.");
        }
        if (printer == null) {
            throw new AtPdfException("null PrintService");
        }

        PrinterJob pj;
        int numberOfPage = 0;
        try {
            pj = PrinterJob.getPrinterJob();
            pj.setPrintService(printer);
            // The page format is adjusted to the chosen printer before loading, so pages are laid
            // out for its paper and, if enabled, its margins.
            PageFormat newPageFormat = getPrinterValidatedPageFormat(pj, pf, isUsePrinterMargins());

            Pageable doc = loadPages(src, newPageFormat, pageScaling);
            // Copies and collation are expanded into the book itself. For example, 3 pages and 2
            // copies give a 6-page book, so numberOfPage counts printed pages and npegeTot counts
            // document pages.
            Book collatedPageable = MediaUtil.createCollatedCopiesForPrint(doc, isCollate(), getCopies());

            pj.setPageable(collatedPageable);
            if (collatedPageable != null) {
                numberOfPage = collatedPageable.getNumberOfPages();
            }
            MediaUtil.setRenderingReasonforPages(collatedPageable, "PageRenderingReasonPrinting");

            int npegeTot = doc.getNumberOfPages();
            // The start event carries the source and the document page count. The end event after
            // printing carries a null source.
            notifyEvent(new DocEvent(src, 21, npegeTot, pj.getPrintService()));
            String jbName = this.getJobName();
            if (jbName == null) {
                jbName = "PDF Print Job";
            }
            pj.setJobName(jbName);
            // The attribute set is modified before it is handed to the job.
            pj.print(getModifiedPrintAttributeSet(pAttr));
            notifyEvent(new DocEvent(null, 22, npegeTot, pj.getPrintService()));

            // The reader is closed only after a successful print. On failure it stays open until
            // close() is called.
            if (reader != null) {
                reader.closePdfFile();
            }

        }
        catch (Throwable e2) {
            // Only the stored error message is passed on here. The caught exception itself is
            // discarded.
            throw new AtPdfException(getErrorMessage());
        }

        String info = src.toExternalForm();

        AtDebug.debugPerformence("PRINT: \"" + info + "\"", stime, numberOfPage);

        return;
    }

    public void print(byte[] srcData, PageFormat pf, PrintService printer) throws AtException {
        PrintRequestAttributeSet attribs = getPrintRequestAttributeSet();
        if (attribs == null) {
            attribs = new HashPrintRequestAttributeSet();
        }
        print(srcData, pf, printer, attribs);
    }

    /**
     * Print a PDF document specified by a byte buffer.  The password is obtained from the password provider.
     * @param srcData a byte[] containing a whole pdf document file.
     * @param pf  the PageFormat to print with.
     * @param printer the PrintService to print to.
     * @param pAttr the print request attributes.
     */
    public void print(byte[] srcData, PageFormat pf, PrintService printer, PrintRequestAttributeSet pAttr) throws AtException {
        print(srcData, pf, printer, pAttr, getPageScaling());
    }

    /**
     * Print a PDF document specified by a byte buffer.  The password is obtained from the password provider.
     * @param srcData a byte[] containing a whole pdf document file.
     * @param pf  the PageFormat to print with.
     * @param printer the PrintService to print to.
     * @param pAttr the print request attributes.
     * @param pageScaling the page scaling to use.
     */
    public void print(byte[] srcData, PageFormat pf, PrintService printer, PrintRequestAttributeSet pAttr, int pageScaling)
            throws AtException {

        long stime = (new Date()).getTime();
        if (pf == null) {
            throw new AtPdfException("Can not print to a null PageFormat");
        }
        if (srcData == null) {
            throw new AtPdfException("null PDF pdf document.");
        }
        if (printer == null) {
            throw new AtPdfException("null PrintService");
        }

        PrinterJob pj;
        int numberOfPage = 0;
        try {
            pj = PrinterJob.getPrinterJob();
            AtDebug.debug("PrinterJob is NULL? " + (pj == null));
            pj.setPrintService(printer);
            PageFormat newPageFormat = getPrinterValidatedPageFormat(pj, pf, isUsePrinterMargins());
            Pageable doc = loadPages(srcData, newPageFormat, pageScaling);
            Book collatedPageable = MediaUtil.createCollatedCopiesForPrint(doc, isCollate(), getCopies());
            pj.setPageable(collatedPageable);
            if (collatedPageable != null) {
                numberOfPage = collatedPageable.getNumberOfPages();
            }
            MediaUtil.setRenderingReasonforPages(collatedPageable, "PageRenderingReasonPrinting");
            int npegeTot = doc.getNumberOfPages();
            notifyEvent(new DocEvent(srcData, 21, npegeTot, pj.getPrintService()));
            String jbName = this.getJobName();
            if (jbName == null) {
                jbName = "PDF Print Job";
            }
            pj.setJobName(jbName);
            AtDebug.debug("Printer to print to: " + pj.getPrintService().getName());

            pj.print(getModifiedPrintAttributeSet(pAttr));
            notifyEvent(new DocEvent(null, 22, npegeTot, pj.getPrintService()));

            if (reader != null) {
                reader.closePdfFile();
            }

        }
        catch (Throwable e2) {
            // For byte input, the whole stack trace of the failure becomes the exception message.
            String msg = StringUtil.getStackTrace(e2);
            throw new AtPdfException(msg);
        }

        String info = "byte[] length=" + srcData.length;

        AtDebug.debugPerformence("PRINT: \"" + info + "\"", stime, numberOfPage);

        return;
    }

    /**
     * Print a PDF document specified by a file location.  The password is obtained from the password provider.
     * @param src a String identifying a pdf document file location, as accepted by StringUtil.getURL().
     * @param pf  the PageFormat to print with.
     * @param printer the DocPrintJob whose PrintService is printed to.
     */

    public void print(String src, PageFormat pf, DocPrintJob printer) throws AtException {
        URL srcUrl = null;
        try {
            srcUrl = StringUtil.getURL(src);
        }
        catch (Throwable e1) {
            String msg = StringUtil.getStackTrace(e1);
            throw new AtException(msg);
        }

        print(srcUrl, pf, printer);
    }

    /**
     * Print a PDF document specified by a URL.  The password is obtained from the password provider.
     * @param src the URL of a pdf document.
     * @param pf  the PageFormat to print with.
     * @param printer the DocPrintJob whose PrintService is printed to.
     */
    public void print(URL src, PageFormat pf, DocPrintJob printer) throws AtException {

        PrintRequestAttributeSet atts = getPrintRequestAttributeSet();
        if (atts == null) {
            atts = new HashPrintRequestAttributeSet();
        }
        print(src, pf, printer, atts);
    }

    public void print(URL src, PageFormat pf, DocPrintJob printer, PrintRequestAttributeSet pAttr) throws AtException {
        print(src, pf, printer, pAttr, getPageScaling());
    }

    /**
     * Print a PDF document specified by a URL.  The password is obtained from the password provider.
     * @param src the URL of a pdf document.
     * @param pf  the PageFormat to print with.
     * @param printer the DocPrintJob whose PrintService is printed to.
     * @param pAttr the print request attributes.
     * @param pageScaling the page scaling to use.
     */
    public void print(URL src, PageFormat pf, DocPrintJob printer, PrintRequestAttributeSet pAttr, int pageScaling)
            throws AtException {

        long stime = (new Date()).getTime();
        if (pf == null) {
            throw new AtPdfException("Can not print to a null PageFormat");
        }
        if (src == null) {
            throw new AtPdfException("null PDF document.");
        }
        if (printer == null) {
            throw new AtPdfException("null PrintService");
        }

        PrinterJob pj;
        int numberOfPage = 0;
        try {
            pj = PrinterJob.getPrinterJob();
            pj.setPrintService(printer.getPrintService());
            PageFormat newPageFormat = getPrinterValidatedPageFormat(pj, pf, isUsePrinterMargins());
            Pageable doc = loadPages(src, newPageFormat, pageScaling);
            Book collatedPageable = MediaUtil.createCollatedCopiesForPrint(doc, isCollate(), getCopies());
            pj.setPageable(collatedPageable);
            if (collatedPageable != null) {
                numberOfPage = collatedPageable.getNumberOfPages();
            }
            MediaUtil.setRenderingReasonforPages(collatedPageable, "PageRenderingReasonPrinting");
            int npegeTot = doc.getNumberOfPages();
            notifyEvent(new DocEvent(src, 21, npegeTot, pj.getPrintService()));
            String jbName = this.getJobName();
            if (jbName == null) {
                jbName = "PDF Print Job";
            }
            pj.setJobName(jbName);
            pj.print(getModifiedPrintAttributeSet(pAttr));
            notifyEvent(new DocEvent(null, 22, npegeTot, pj.getPrintService()));

            if (reader != null) {
                reader.closePdfFile();
            }

        }
        catch (Throwable e2) {
            // For this overload only the failure's own message is passed on, which may be null.
            throw new AtPdfException(e2.getMessage());
        }

        String info = src.toExternalForm();

        AtDebug.debugPerformence("PRINT: \"" + info + "\"", stime, numberOfPage);

        return;
    }

    public void print(byte[] srcData, PageFormat pf, DocPrintJob printer) throws AtException {

        PrintRequestAttributeSet pAttrSet = getPrintRequestAttributeSet();
        if (pAttrSet == null) {
            pAttrSet = new HashPrintRequestAttributeSet();
        }
        print(srcData, pf, printer, pAttrSet);
    }

    /**
     * Print a PDF document specified by a byte buffer.  The password is obtained from the password provider.
     * @param srcData a byte[] containing a whole pdf document file.
     * @param pf  the PageFormat to print with.
     * @param printer the DocPrintJob whose PrintService is printed to.
     * @param pAttr the print request attributes.
     */
    public void print(byte[] srcData, PageFormat pf, DocPrintJob printer, PrintRequestAttributeSet pAttr) throws AtException {
        print(srcData, pf, printer, pAttr, getPageScaling());
    }

    /**
     * Print a PDF document specified by a byte buffer.  The password is obtained from the password provider.
     * @param srcData a byte[] containing a whole pdf document file.
     * @param pf  the PageFormat to print with.
     * @param printer the DocPrintJob whose PrintService is printed to.
     * @param pAttr the print request attributes.
     * @param pageScaling the page scaling to use.
     */
    public void print(byte[] srcData, PageFormat pf, DocPrintJob printer, PrintRequestAttributeSet pAttr, int pageScaling)
            throws AtException {

        long stime = (new Date()).getTime();
        if (pf == null) {
            throw new AtPdfException("Can not print to a null PageFormat");
        }
        if (srcData == null) {
            throw new AtPdfException("null PDF document.");
        }
        if (printer == null) {
            throw new AtPdfException("null PrintService");
        }

        PrinterJob pj;
        int numberOfPage = 0;
        try {
            pj = PrinterJob.getPrinterJob();
            pj.setPrintService(printer.getPrintService());
            PageFormat newPageFormat = getPrinterValidatedPageFormat(pj, pf, isUsePrinterMargins());
            Pageable doc = loadPages(srcData, newPageFormat, pageScaling);
            Book collatedPageable = MediaUtil.createCollatedCopiesForPrint(doc, isCollate(), getCopies());
            pj.setPageable(collatedPageable);
            if (collatedPageable != null) {
                numberOfPage = collatedPageable.getNumberOfPages();
            }
            MediaUtil.setRenderingReasonforPages(collatedPageable, "PageRenderingReasonPrinting");
            int npegeTot = doc.getNumberOfPages();
            notifyEvent(new DocEvent(srcData, 21, npegeTot, pj.getPrintService()));
            String jbName = this.getJobName();
            if (jbName == null) {
                jbName = "PDF Print Job";
            }
            pj.setJobName(jbName);
            pj.print(getModifiedPrintAttributeSet(pAttr));
            notifyEvent(new DocEvent(null, 22, npegeTot, pj.getPrintService()));

            if (reader != null) {
                reader.closePdfFile();
            }

        }
        catch (Throwable e2) {
            String msg = StringUtil.getStackTrace(e2);
            throw new AtPdfException(msg);
        }

        String info = "byte[] length=" + srcData.length;

        AtDebug.debugPerformence("PRINT (URL): \"" + info + "\"", stime, numberOfPage);

        return;
    }

    public void print(Object resource) throws AtException {
        validateSource(resource);

        // The resource is read fully into memory first, so File and URL sources are printed
        // through the byte[] path.
        byte[] input = DataCommUtil.getByteData(resource, passwordProvider);

        DocPrintJob printer = getDocPrintJob();
        PrintService ps = getPrintService();
        PrintRequestAttributeSet attrs = getPrintRequestAttributeSet();
        PageFormat pf = getDefaultPageFormat();
        int scaling = getPageScaling();
        // At least one target is required. When both are set, the PrintService wins over the
        // DocPrintJob.
        if (ps == null && printer == null) {
            throw new AtException("No PrintService or DocPrintService is set.");
        }
        if (ps != null) {
            print(input, pf, ps, attrs, scaling);
        }
        else if (printer != null) {
            print(input, pf, printer, attrs, scaling);
        }

    }

    public Pageable getPageable(Object resource) throws AtException {
        validateSource(resource);
        // No page format is passed here, so each page falls back to the format chosen during
        // loading or to the default letter format.
        Pageable pdfPages = loadPages(resource, null, getPageScaling());
        return pdfPages;
    }

    public Pageable getPageable(Object resource, PageFormat pf) throws AtException {
        return getPageable(resource, pf, getPageScaling());
    }

    public Pageable getPageable(Object resource, PageFormat pf, int pageScaling) throws AtException {
        validateSource(resource);
        Pageable pdfPages = loadPages(resource, pf, pageScaling);
        return pdfPages;
    }

    public Pageable getPageable(Object resource, PageFormat pf, PrintService ps) throws AtException {
        return getPageable(resource, pf, ps, getPageScaling());
    }

    public Pageable getPageable(Object resource, PageFormat pf, PrintService ps, int pagescaling) throws AtException {
        try {
            validateSource(resource);
            PageFormat validatedPformat = null;
            // The page format is checked only when a PrintService is given. Otherwise the caller's
            // format, possibly null, is used unchanged.
            if (ps != null) {
                PrinterJob pj = PrinterJob.getPrinterJob();
                pj.setPrintService(ps);
                validatedPformat = getPrinterValidatedPageFormat(pj, pf, isUsePrinterMargins());
            }
            if (validatedPformat == null) {
                validatedPformat = pf;
            }
            Pageable pdfPages = loadPages(resource, validatedPformat, pagescaling);
            return pdfPages;
        }
        catch (Throwable e) {
            String msg = StringUtil.getStackTrace(e);
            throw new AtException(msg);
        }
    }

    public Pageable getPageable(File src) throws AtException {
        return getPageable((Object) src);
    }

    public Pageable getPageable(URL src) throws AtException {
        return getPageable((Object) src);
    }

    public Pageable getPageable(byte[] srcData) throws AtException {
        return getPageable((Object) srcData);
    }

    /**
     * Loads the given resource into a Pageable of stream based PDF pages.
     */
    private Pageable loadPages(Object resource, PageFormat pf, int pageScaling) throws AtException {
        Pageable pdfPages = pageMaker.loader.loadPages(resource, pf, pageScaling);
        return pdfPages;
    }

    private class PageMaker implements Serializable {
        PageLoader loader = new PageLoader();

        class PageLoader implements Serializable {

            /**
             * The returned Pageable is null when the PDF is encrypted and can not be viewed.
             * Other errors are recorded through the error setters of the printer.
             */

            Pageable loadPages(Object resource, PageFormat pf, int pageScaling) throws AtException {
                // The page scaling is stored on the printer as a side effect, so later calls that
                // use getPageScaling() see this value.
                setPageScaling(pageScaling);
                AtDebug.debugRuntime();

                // reset the error state
                setHasError(false);
                // The error state is reset at the start of each load so that errors from a
                // previous document do not carry over.
                setErrorType(1);
                setErrorMessage(null);

                // Each load replaces the shared reader with a new one built on a copy of the setup
                // parameters, so later changes to getPdfSetupParams() do not affect a load already
                // running. The previous reader is not closed here.
                reader = new AtPdfReader(printer, passwordProvider, setupParams.copy());

                try {
                    // The two font-name arrays are paired by index, so both must keep the same
                    // length. The count comes from javaFontNames.
                    int count = javaFontNames.length;

                    for (int i = 0; i < count; i++) {
                        String[] pdfFN = { pdfFontNames[i] };
                        String javaFN = javaFontNames[i];
                        reader.mapJava2PdfFont(pdfFN, javaFN);
                    }
                    reader.doFontMapping();
                    reader.flushObjectValues(true);
                }
                catch (Throwable e1) {
                    AtDebug.debug(e1);
                    // Font-mapping failures are recorded as error type 5, but loading still
                    // continues.
                    setErrorType(5);
                    setHasError(true);
                    setErrorMessage(populateErrorMessage(e1));
                    setException(e1);
                }

                DocPageable dpage = new DocPageable();

                // This clears the flag set by a font-mapping failure. The error type and message
                // from that failure stay until they are overwritten.
                setHasError(false);

                try {
                    content = DataCommUtil.getByteData(resource, passwordProvider);
                    reader.openPdfFromBytes(content);
                }
                catch (Throwable e1) {
                    setErrorType(4);
                    setErrorMessage(populateErrorMessage(e1));
                    // When populateErrorMessage gives nothing, the error becomes type 5 and the
                    // message is the exception's class name, so the caller always gets some text.
                    if (getErrorMessage() == null) {
                        setErrorType(5);
                        String msg = e1.getClass().getName();
                        setErrorMessage(msg);
                    }
                    setHasError(true);
                    setException(e1);
                }

                boolean isFileViewable = true;
                // Only a document that is both encrypted and not viewable is refused. An encrypted
                // document that opens without a password still loads.
                if (reader.isEncrypted() && !reader.isFileViewable()) {
                    isFileViewable = false;
                }
                if (!isFileViewable) {
                    setErrorMessage(AtCommonResource.MESSAGE_RESOURCE.getText("ENCRYPTED_CONTENT"));
                    setHasError(true);
                    setErrorType(2);
                    // A null return means an unviewable encrypted document. Callers must check for
                    // null before using the result.
                    return null;

                }
                int pageCount = reader.getPageCount();
                Map mediaBoxes = reader.getMediaBoxes();
                AtPdfMediaBox lastMediaBox = null;
                for (int p = 0; p < pageCount; p++) {

                    try {
                        // Media boxes are keyed by 1-based page number, while p is 0-based. Page
                        // index 0 looks up key 1.
                        int mediaKey = p + 1;
                        AtPdfMediaBox mb = (AtPdfMediaBox) mediaBoxes.get(new Integer(mediaKey));
                        // A page without its own media box reuses the previous page's box. If the
                        // first page has none, it gets a default box. For example, with boxes only
                        // for pages 1 and 4, pages 2 and 3 reuse page 1's box.
                        if (mb == null) {
                            if (lastMediaBox != null) {
                                mb = lastMediaBox;
                            }
                            else {
                                mb = new AtPdfMediaBox();
                            }
                        }
                        // Each page gets its own media box instance, so pages that inherit the
                        // previous box do not share one object.
                        final AtPdfMediaBox newMb = mb.newInstance();
                        PageFormat newPf = pf;
                        if (isChoosePaperSourceByPageSize()) {
                            // When no paper source matches the page size, the caller's page format
                            // is kept.
                            newPf = getPaperSourceByPageSize(newMb.getPrintableArea());
                            if (newPf == null) {
                                newPf = pf;
                                String paperStr = MediaUtil.getDebugString(pf);
                                AtDebug.debug("Since auto paper match did not find one. It will use the user passed " + paperStr);
                            }
                        }
                        // The format is checked against lastPrinterJob, which is the printer job
                        // last used for validation, and then cloned so each page owns its format.
                        newPf = MediaUtil.getClonedPageFormat(MediaUtil.getClonedPageFormat(getPrinterValidatedPageFormat(lastPrinterJob, newPf,
                                isUsePrinterMargins())));

                        AtStreamPdfPage page = new AtStreamPdfPage(reader, newPf, p, newMb, pageScaling, isAutoRotateAndCenter(),
                                getDocListenerManager());
                        // A null format is recorded in the book as the default letter format.
                        dpage.append(page, (newPf == null ? getDefaultPageFormat() : newPf));
                        notifyPageLoaded(page);
                        lastMediaBox = newMb;

                    }
                    catch (Throwable e) {
                        // A failing page is logged and skipped, so the result can hold fewer pages
                        // than the PDF declares. Loading continues with the next page.
                        AtDebug.debug(e);
                        setErrorType(4);
                        setErrorMessage(populateErrorMessage(e));
                        setHasError(true);
                    }
                }

                try {
                    Document doc = reader.getBookmark();

                    // Outline failures are only logged. If reading the outline fails, bookmarkRoot
                    // keeps the tree from the previous load.
                    bookmarkRoot = PdfUtil.toBookmarkTree(doc);

                }
                catch (Throwable e) {
                    AtDebug.debug(e);
                }

                // Listeners are told about a partly loaded document too. Per-page errors are
                // visible only through the error state.
                notifyDocumentLoaded(resource, dpage);

                return dpage;
            }

            /**
             * Get the PDF version from resource
             */
            String readPdfVersion(Object resource) throws AtException {
                // This uses a temporary reader, so the reader of the last loaded document is left
                // untouched.
                AtPdfReader tempReader = new AtPdfReader(printer, passwordProvider, setupParams.copy());

                setHasError(false);
                try {
                    if (resource instanceof File) tempReader.openPdfFromFile((File) resource);
                    else if (resource instanceof URL) tempReader.openPdfFileFromURL((URL) resource);
                    else if (resource instanceof byte[]) tempReader.openPdfFromBytes((byte[]) resource);
                }
                catch (Throwable e1) {
                    AtDebug.debug(e1);
                    populateErrorMessage(e1);
                    setHasError(true);
                    setException(e1);
                    // This replaces the message set by populateErrorMessage with the exception's
                    // own message.
                    setErrorMessage(e1.getMessage());
                    throw new AtException(e1);
                }

                String version = tempReader.getPdfVersion();
                tempReader.closePdfFile();

                return version;
            }

            boolean isPasswordProtected2(Object resource) throws AtException {
                AtPdfReader tempReader = new AtPdfReader(printer, passwordProvider, setupParams.copy());

                setHasError(false);
                try {
                    if (resource instanceof File) tempReader.openPdfFromFile((File) resource);
                    else if (resource instanceof URL) tempReader.openPdfFileFromURL((URL) resource);
                    else if (resource instanceof byte[]) tempReader.openPdfFromBytes((byte[]) resource);
                }
                catch (Throwable e1) {
                    AtDebug.debug(e1);
                    populateErrorMessage(e1);
                    setHasError(true);
                    setException(e1);
                    throw new AtException(e1);
                }
                boolean passwordProtected = false;
                // A document counts as password protected only when it is encrypted and cannot be
                // viewed without a password.
                if (tempReader.isEncrypted() && !tempReader.isFileViewable()) {
                    passwordProtected = true;
                }

                tempReader.closePdfFile();

                return passwordProtected;
            }
        }

    }
}

package com.selnorio.common.print;

import com.selnorio.common.doc.DocEvent;
import com.selnorio.common.doc.DocListenerManager;
import com.selnorio.common.exception.AtException;
import com.selnorio.common.object.PasswordProvider;
import com.selnorio.common.page.AbstractPage;

import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.Serializable;
import java.net.URL;

import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.SheetCollate;

/**
 * Base of the document printers: where and how to print (print service or job, attributes,
 * copies, collation, page scaling, margins, paper), the error state of the last load, and the
 * document events sent to the listeners.
 */
public abstract class AbstractPrinter implements Serializable {

    /** Error type: no error. */
    public static final int ERROR_NONE = 1;

    /** Error type: the document is encrypted and the password does not open it. */
    public static final int ENCRYPTION_ERROR = 2;

    /** Error type: the document or one of its pages could not be loaded. */
    public static final int LOAD_ERROR = 4;

    /** Error type: any other failure. */
    public static final int GENERAL_ERROR = 5;

    /** The page format used when none is given; subclasses build it on first use. */
    protected PageFormat defaultOutputPageFormat;

    protected PrintRequestAttributeSet pAttrs;

    protected PasswordProvider passwordProvider;

    /** The bytes of the document loaded last. */
    protected byte[] content;

    /** The printer job the last page format was validated with; null before any. */
    protected transient PrinterJob lastPrinterJob;

    /**
     * Transient: after deserialization this is null and has to be set again before printing.
     */
    private transient PrintService printService;

    /**
     * Transient as well, so it is also null after deserialization.
     */
    private transient DocPrintJob docPrintJob;

    private String jobName;

    /**
     * A new printer makes one collated copy, at the page's own size, with no printer margins and
     * no paper chosen by size.
     */
    private int copies = 1;

    private boolean collate = true;

    /**
     * toPageScale(false) gives PAGE_SCALING_NONE.
     */
    private int pageScaling = AbstractPage.toPageScale(false);

    private boolean usePrinterMargins = false;

    private boolean choosePaperSourceByPageSize = false;

    private boolean autoRotateAndCenter = true;

    private boolean hasError = false;

    private int errorType = ERROR_NONE;

    private String errorMessage;

    private Throwable exception;

    private DocListenerManager docListenerManager = new DocListenerManager();

    /** Prints a File, URL or byte[] document to the print service, else the print job, that is set. */
    public abstract void print(Object resource) throws AtException;

    /** Accepts a File, a URL or a byte[] holding a whole document. */
    public void validateSource(Object source) throws AtException {
        // The null check comes first, so a missing source gets its own message.
        if (source == null) {
            throw new AtException("Null document source.");
        }
        // A String or InputStream is refused here, though DataCommUtil.getByteData can read both.
        if (!(source instanceof File || source instanceof URL || source instanceof byte[])) {
            throw new AtException("Unknown document source. Must be URL, File, or byte[] data");
        }
    }

    /**
     * The page format adjusted to the printer of the job: with the printer's margins when they are
     * used, else the paper as given. The job is kept for the pages laid out next. Without a job
     * (or a page format) the page format comes back as it is.
     */
    public PageFormat getPrinterValidatedPageFormat(PrinterJob pj, PageFormat pf, boolean usePrinterMargins) {
        if (pj == null || pf == null) {
            return pf;
        }
        // The job is kept only when both a job and a page format are given.
        lastPrinterJob = pj;
        if (usePrinterMargins) {
            // validatePage hands back an adjusted copy; pf itself is left unchanged.
            return pj.validatePage(pf);
        }
        return pf;
    }

    /**
     * A page format of the standard paper of the page's size (portrait or landscape as the page
     * is), printable to its edges; null when no paper is within a point of it, or the print
     * service does not take it.
     */
    public PageFormat getPaperSourceByPageSize(Rectangle2D pageSize) {
        // Sizes are in points (1/72 inch). Matching on the short and long sides lets a landscape
        // page find the same paper as a portrait one. For example, 842 x 595 gives 8.26 x 11.69
        // inches, which is ISO A4, printed landscape.
        float shortSide = (float) Math.min(pageSize.getWidth(), pageSize.getHeight());
        float longSide = (float) Math.max(pageSize.getWidth(), pageSize.getHeight());
        MediaSizeName name = MediaSize.findMedia(shortSide / 72f, longSide / 72f, MediaSize.INCH);
        MediaSize size = name == null ? null : MediaSize.getMediaSizeForName(name);
        // findMedia gives the nearest known size even when it is far off, so anything more than
        // one point away is refused.
        if (size == null || Math.abs(size.getX(MediaSize.INCH) * 72 - shortSide) > 1
                || Math.abs(size.getY(MediaSize.INCH) * 72 - longSide) > 1) {
            return null;
        }
        // With no print service set, the paper is not checked against any printer.
        if (printService != null && !printService.isAttributeValueSupported(name, null, null)) {
            return null;
        }
        Paper paper = new Paper();
        paper.setSize(size.getX(MediaSize.INCH) * 72, size.getY(MediaSize.INCH) * 72);
        // The imageable area is the whole sheet, so there are no margins.
        paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
        PageFormat pf = new PageFormat();
        pf.setPaper(paper);
        // A square page counts as portrait.
        pf.setOrientation(pageSize.getWidth() > pageSize.getHeight() ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
        return pf;
    }

    /**
     * The attributes handed to the print job: copies and collation are left out, as the printed
     * pages already hold them.
     */
    public PrintRequestAttributeSet getModifiedPrintAttributeSet(PrintRequestAttributeSet attributes) {
        // A copy is made, so the caller's set keeps its copies and collation; null gives an empty
        // set.
        PrintRequestAttributeSet modified = attributes == null ? new HashPrintRequestAttributeSet()
                : new HashPrintRequestAttributeSet(attributes);
        modified.remove(Copies.class);
        modified.remove(SheetCollate.class);
        return modified;
    }

    /** Sets the error message from the failure (its message, maybe null) and returns it. */
    public String populateErrorMessage(Throwable t) {
        // Only the message is set; hasError, errorType and the exception are left as they were.
        setErrorMessage(t == null ? null : t.getMessage());
        return getErrorMessage();
    }

    public void notifyEvent(DocEvent event) {
        docListenerManager.notifyDocListeners(event);
    }

    /** Sends event 1 with the page's index, the page as its data. */
    public void notifyPageLoaded(AbstractPage page) {
        // The page's own source, not the printer's, is the event source.
        notifyEvent(new DocEvent(page.getSource(), 1, page.getPageIndex(), page));
    }

    /** Sends event 11 with the page count, the pages as its data. */
    public void notifyDocumentLoaded(Object source, Pageable pages) {
        // The count is whatever the Pageable reports, Pageable.UNKNOWN_NUMBER_OF_PAGES included.
        notifyEvent(new DocEvent(source, 11, pages.getNumberOfPages(), pages));
    }

    public DocListenerManager getDocListenerManager() {
        return docListenerManager;
    }

    public PasswordProvider getPasswordProvider() {
        return passwordProvider;
    }

    public void setPasswordProvider(PasswordProvider passwordProvider) {
        this.passwordProvider = passwordProvider;
    }

    public PrintService getPrintService() {
        return printService;
    }

    public void setPrintService(PrintService printService) {
        this.printService = printService;
    }

    public DocPrintJob getDocPrintJob() {
        return docPrintJob;
    }

    public void setDocPrintJob(DocPrintJob docPrintJob) {
        this.docPrintJob = docPrintJob;
    }

    public PrintRequestAttributeSet getPrintRequestAttributeSet() {
        return pAttrs;
    }

    public void setPrintRequestAttributeSet(PrintRequestAttributeSet attributes) {
        this.pAttrs = attributes;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public int getCopies() {
        return copies;
    }

    public void setCopies(int copies) {
        this.copies = copies;
    }

    public boolean isCollate() {
        return collate;
    }

    public void setCollate(boolean collate) {
        this.collate = collate;
    }

    /** One of the AbstractPage PAGE_SCALING values. */
    public int getPageScaling() {
        return pageScaling;
    }

    public void setPageScaling(int pageScaling) {
        this.pageScaling = pageScaling;
    }

    public boolean isUsePrinterMargins() {
        return usePrinterMargins;
    }

    public void setUsePrinterMargins(boolean usePrinterMargins) {
        this.usePrinterMargins = usePrinterMargins;
    }

    public boolean isChoosePaperSourceByPageSize() {
        return choosePaperSourceByPageSize;
    }

    public void setChoosePaperSourceByPageSize(boolean choosePaperSourceByPageSize) {
        this.choosePaperSourceByPageSize = choosePaperSourceByPageSize;
    }

    public boolean isAutoRotateAndCenter() {
        return autoRotateAndCenter;
    }

    public void setAutoRotateAndCenter(boolean autoRotateAndCenter) {
        this.autoRotateAndCenter = autoRotateAndCenter;
    }

    public boolean hasError() {
        return hasError;
    }

    /**
     * The error fields are set one by one; none of these setters clears or sets the others.
     */
    public void setHasError(boolean hasError) {
        this.hasError = hasError;
    }

    /** ERROR_NONE, ENCRYPTION_ERROR, LOAD_ERROR or GENERAL_ERROR. */
    public int getErrorType() {
        return errorType;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Throwable getException() {
        return exception;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }
}

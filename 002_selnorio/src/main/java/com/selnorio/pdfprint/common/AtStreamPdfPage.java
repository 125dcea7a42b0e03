package com.selnorio.pdfprint.common;

import com.selnorio.common.doc.DocEvent;
import com.selnorio.common.doc.DocListenerManager;
import com.selnorio.common.exception.AtException;
import com.selnorio.common.page.AbstractPage;
import com.selnorio.common.utils.AtDebug;
import com.selnorio.common.utils.MediaUtil;
import com.selnorio.common.utils.StringUtil;
import com.selnorio.pdfprint.render.PdfPagePrintable;

import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;

/**
 * Page implementation that draws itself through a PDF page printable
 */
public class AtStreamPdfPage extends AbstractPage {

	// ---------------------------------------------------------------------------
	/** the Printable object used for drawing the page */
	protected PdfPagePrintable printable = null;

	/** the media box info */
	protected AtPdfMediaBox mediaBoxInfo = null;

	// ---------------------------------------------------------------------------
	/**
	 * Creates a new instance of AtStreamPdfPage
	 * 
	 * @param printable the Printable object used for drawing the page
	 * @param pageFormat the page format information for this page
	 * @param pageIndex the index of this page in the set of pages
	 * @param mediaBoxInfo the media box information for this page
	 * @param scaleToFit converted to the page scaling used when printing
	 * @param docListenerManager listener manager for document notification events
	 */
	public AtStreamPdfPage(PdfPagePrintable printable, PageFormat pageFormat, int pageIndex, AtPdfMediaBox mediaBoxInfo, boolean scaleToFit, DocListenerManager docListenerManager) {
		// The boolean flag is mapped to a scaling mode here; autoRotateAndCenter is always true
		// through this constructor.
		this(printable, pageFormat, pageIndex, mediaBoxInfo, toPageScale(scaleToFit), true, docListenerManager);
	}

	/**
	 * Creates a new instance of AtStreamPdfPage
	 * 
	 * @param printable the Printable object used for drawing the page
	 * @param pageFormat the page format information for this page
	 * @param pageIndex the index of this page in the set of pages
	 * @param mediaBoxInfo the media box information for this page
	 * @param pageScaling the type of scaling to use when printing
	 * @param docListenerManager listener manager for document notification events
	 */
	public AtStreamPdfPage(PdfPagePrintable printable, PageFormat pageFormat, int pageIndex, AtPdfMediaBox mediaBoxInfo, int pageScaling, DocListenerManager docListenerManager) {
		// Same as the full constructor with autoRotateAndCenter fixed to true.
		this(printable, pageFormat, pageIndex, mediaBoxInfo, pageScaling, true, docListenerManager);
	}

	/**
	 * Creates a new instance of AtStreamPdfPage
	 * 
	 * @param printable the Printable object used for drawing the page
	 * @param printerPageFormat the page format information for this page
	 * @param pageIndex the index of this page in the set of pages
	 * @param mediaBoxInfo the media box information for this page
	 * @param pageScaling the type of scaling to use when printing
	 * @param autoRotateAndCenter automatically rotate and center the page for best printing
	 * @param docListenerManager listener manager for document notification events
	 */
	public AtStreamPdfPage(PdfPagePrintable printable, PageFormat printerPageFormat, int pageIndex, AtPdfMediaBox mediaBoxInfo, int pageScaling, boolean autoRotateAndCenter, DocListenerManager docListenerManager) {
		// the stored printerPageFormat may stay null; only the superclass gets a default
		super(printerPageFormat == null ? new PageFormat() : printerPageFormat, 1.0, false, null);

		// These fields are assigned after super() so they take these values even if the superclass
		// constructor set its own.
		this.pageScaling = pageScaling;
		this.autoRotateAndCenter = autoRotateAndCenter;
		// Stored as given, possibly null; draw() passes this raw value to the printable, not the
		// defaulted one.
		this.printerPageFormat = printerPageFormat;
		this.mediaBoxInfo = mediaBoxInfo;
		this.pageIndex = pageIndex;
		this.printable = printable;
		this.docListenerManager = docListenerManager;

	}

	// -----------------------------------------------------------------------------
	/**
	 * Create a clone of this page
	 * 
	 * @return AbstractPage a clone of this page
	 */
	public AbstractPage newInstance() {
		// The printable and listener manager are shared with the clone; only the media box and
		// page format get new instances.
		int pi = pageIndex;
		// Throws NullPointerException if mediaBoxInfo is null.
		AtPdfMediaBox mi = mediaBoxInfo.newInstance();
		int scal = getPageScaling();

		// A null printer page format stays null in the clone, matching the constructor's handling.
		PageFormat pf = null;
		if (printerPageFormat != null) {
			// copy the page format together with its paper
			pf = new PageFormat();
			pf.setOrientation(printerPageFormat.getOrientation());
			Paper p = new Paper();
			p.setSize(printerPageFormat.getPaper().getWidth(), printerPageFormat.getPaper().getHeight());
			p.setImageableArea(printerPageFormat.getPaper().getImageableX(), printerPageFormat.getPaper().getImageableY(), printerPageFormat.getPaper().getImageableWidth(), printerPageFormat.getPaper().getImageableHeight());
			pf.setPaper(p);
		}

		// The full constructor is used, so the clone keeps this page's autoRotateAndCenter setting.
		AtStreamPdfPage cloneVal = new AtStreamPdfPage(printable, pf, pi, mi, scal, autoRotateAndCenter, docListenerManager);
		cloneVal.setRenderingReason(this.getRenderingReason());
		cloneVal.setIsImageConversion(this.isImageConversion());
		cloneVal.setSource(this.getSource());
		cloneVal.setDocInfo(this.getDocInfo());

		return cloneVal;
	}

	// -----------------------------------------------------------------------------
	/**
	 * Set the current zoom setting for this page
	 * 
	 * @param zoom the zoom setting for this page
	 */
	public void setZoom(double zoom) {
		// Zoom lives in the media box, so pages sharing one media box share one zoom.
		mediaBoxInfo.setZoom(zoom);
	}

	// -----------------------------------------------------------------------------
	/**
	 * Get the current zoom setting for this page
	 * 
	 * @return double the zoom setting for this page
	 */
	public double getZoom() {
		return mediaBoxInfo.getZoom();
	}

	// -----------------------------------------------------------------------------
	/**
	 * Get the page format information for this page
	 * 
	 * @return PageFormat the page format information for this page
	 */
	public PageFormat getPageFormat() {

		// A new PageFormat is built on every call, so callers may change the result without
		// touching this page's format.
		PageFormat requestedPageFormat = null;
		if (printerPageFormat != null) {
			requestedPageFormat = new PageFormat();
			requestedPageFormat.setOrientation(printerPageFormat.getOrientation());

			Paper p = new Paper();
			p.setSize(printerPageFormat.getPaper().getWidth(), printerPageFormat.getPaper().getHeight());
			p.setImageableArea(printerPageFormat.getPaper().getImageableX(), printerPageFormat.getPaper().getImageableY(), printerPageFormat.getPaper().getImageableWidth(), printerPageFormat.getPaper().getImageableHeight());
			requestedPageFormat.setPaper(p);
		}

		// did that work?
		if (requestedPageFormat == null) {
			// nope => construct a new one
			requestedPageFormat = MediaUtil.getSelectedPageFormat(mediaBoxInfo.getPrintableArea(), 1.0);
		}

		// Never null: falls back to a format sized to the media box printable area at scale 1.0.
		return requestedPageFormat;
	}

	// ----------------------------------------------------------------------------
	/**
	 * Change the PageFormat object associated with the specified page to match the size of "resize
	 * factor" * "printable area". A resize factor &gt;1 enlarges the source page, &lt;1 shrinks it.
	 * 
	 * @param page - reference to the page object to be resized
	 * @param resizeFactor - multiply source page dimensions by this factor
	 * @param isImageConversion - if true, 1.0 is used instead of the resize factor
	 */
	public void resizePageFormat(AbstractPage page, double resizeFactor, boolean isImageConversion) {
		// The argument must be an AtStreamPdfPage, else ClassCastException; it can be a different
		// page from this one.
		AtStreamPdfPage pdfPage = (AtStreamPdfPage) page;
		// The flag is set to the isImageConversion value passed in.
		pdfPage.setIsImageConversion(isImageConversion);

		Rectangle2D printableArea = pdfPage.getPrintableArea();
		// In image conversion the factor is ignored, e.g. resizeFactor 2.0 still yields a 1.0
		// page.
		double resize = isImageConversion ? 1.0 : resizeFactor;

		// sanity check for scale factor
		if (resize <= 0.0) {
			// Zero or negative factors would produce an empty or inverted page format, so 1.0 is
			// used instead.
			AtDebug.debug(7, "WARNING! resize factor \"" + resizeFactor + "\" can not be less or equal 0 (using 1.0 instead)");
			resize = 1.0;
		}

		PageFormat targetPageFormat = MediaUtil.getSelectedPageFormat(printableArea, resize);
		// Both formats are set to the same object so draw() and the superclass agree on the target
		// size.
		pdfPage.setPrinterPageFormat(targetPageFormat);
		pdfPage.setPageFormat(targetPageFormat);

		// set zoom/scale
		scale = resize;
		// This page's scale field is set, but zoom is set on the target page's media box.
		pdfPage.setZoom(resize);
	}

	// ----------------------------------------------------------------------------
	/**
	 * Sets the printable object for the page
	 * 
	 * @param printable a printable for drawing the page
	 */
	public void setPrintable(PdfPagePrintable printable) {
		this.printable = printable;
	}

	// ----------------------------------------------------------------------------
	/**
	 * Get the printable object used by this page
	 * 
	 * @return PdfPagePrintable the printable object used by this page
	 */
	public PdfPagePrintable getPrintable() {
		return printable;
	}

	// ----------------------------------------------------------------------------
	/**
	 * Get the media box information for this page
	 * 
	 * @return AtPdfMediaBox the media box information for this page
	 */
	public AtPdfMediaBox getMediaBoxInfo() {
		return mediaBoxInfo;
	}

	// ----------------------------------------------------------------------------
	/**
	 * Set the media box information for this page
	 * 
	 * @param mediaBoxInfo the media box information for this page
	 */
	public void setMediaBoxInfo(AtPdfMediaBox mediaBoxInfo) {
		this.mediaBoxInfo = mediaBoxInfo;
	}

	// ----------------------------------------------------------------------------
	/**
	 * Get the printable area of the media box
	 * 
	 * @return Rectangle2D the printable area
	 */
	public Rectangle2D getPrintableArea() {
		// Requires mediaBoxInfo to be non-null.
		return (mediaBoxInfo.getPrintableArea());
	}

	// ----------------------------------------------------------------------------
	/**
	 * Get the rotation for this page
	 * 
	 * @return int the rotation of this page
	 */
	public int getPageRotation() {
		return (int) mediaBoxInfo.getRotation();
	}

	// ----------------------------------------------------------------------------
	/**
	 * Set the rotation for this page
	 * 
	 * @param rotation rotation for this page
	 */
	public void setPageRotation(int rotation) {
		mediaBoxInfo.setRotation(rotation);
	}

	// ----------------------------------------------------------------------------
	/**
	 * Render the page to the specified graphics
	 * 
	 * @param graphics the graphics in which to render the page
	 * @exception AtException
	 */
	public void draw(Graphics graphics) throws AtException {
		// Any Throwable, including errors from the printable or the listeners, is rethrown as
		// AtException.
		try {
			// let the printable do its job and print the page image
			printable.printPage(graphics, printerPageFormat, pageIndex, mediaBoxInfo,
					isFitToPrintableArea(), mediaBoxInfo.getZoom(), isImageConversion(), this);

			// Listeners are told only after printPage returns normally; a failed draw sends no
			// event.
			if (docListenerManager != null) {
				// Event type 2 is sent with this page's index and rendering reason.
				DocEvent docEvent = new DocEvent(getSource(), 2, getPageIndex(), renderingReason);
				docEvent.setInfo(getDocInfo());
				docListenerManager.notifyDocListeners(docEvent);
			}

		} catch (Throwable t) {
			String stack = StringUtil.getStackTrace(t);
			// The stack trace goes into the message text because the cause is not chained.
			throw new AtException(t.getMessage() + "\n" + stack);
		}
	}
}

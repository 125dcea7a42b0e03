/*
 * Wraps one page of a PDF for printing or preview: it holds the shared renderer, the page index,
 * the media box, an optional printer page format and the fit and resolution flags, and draw passes
 * them all to the renderer. newInstance gives a copy whose format and media box can be changed
 * without touching the original.
 */
package com.selnorio.pdfprint;

import com.selnorio.pdfprint.objects.PageRenderer;
import com.selnorio.utils.AtDebug;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Paper;

public class AtStreamPdfPage extends AtPdfAbstractPage {

	protected PageRenderer printable;
	protected int pageIndex;

	protected AtPdfMediaBox mediaBoxInfo;
	protected boolean fitToPrintableArea = false;

	protected PageFormat printerPageFormat;

	protected boolean useResolutionFactor = false;

	/**
	 * Copies the media box and rebuilds the page format from a new Paper with the same size,
	 * imageable area and orientation, so later changes to the copy do not reach this page; the
	 * renderer is shared, not copied. A null format stays null.
	 */
	public AtStreamPdfPage newInstance() {
		int index = pageIndex;
		AtPdfMediaBox box = mediaBoxInfo.newInstance();
		boolean fitToPrintableArea = this.fitToPrintableArea;
		PageRenderer printable = this.printable;
		PageFormat printerPageFormat = null;
		if (this.printerPageFormat != null) {
			printerPageFormat = new PageFormat();

			printerPageFormat.setOrientation(this.printerPageFormat.getOrientation());
			Paper paper = new Paper();
			paper.setSize(
					this.printerPageFormat.getPaper().getWidth(), 
					this.printerPageFormat.getPaper().getHeight());

			paper.setImageableArea(this.printerPageFormat.getPaper().getImageableX(), 
								this.printerPageFormat.getPaper().getImageableY(), 
								this.printerPageFormat.getPaper().getImageableWidth(), 
								this.printerPageFormat.getPaper().getImageableHeight());
			printerPageFormat.setPaper(paper);
		}


		AtStreamPdfPage newpage = new AtStreamPdfPage(printable,
												printerPageFormat,
												index,
												box,
												fitToPrintableArea);
		newpage.setUseResolutionFactor(isUseResolutionFactor());

		return newpage;
	}

	public AtStreamPdfPage(	PageRenderer printable,
						  	PageFormat printerPageFormat,
						  	int pageIndex,
						  	AtPdfMediaBox mediaBoxInfo,
						  	boolean fitToPrintableArea) {

		// The superclass needs a format, so a null one is replaced by a default PageFormat, while
		// this class's own field keeps null.
		super(((printerPageFormat == null) ? new PageFormat() : printerPageFormat), 
				1.0, false);

		this.printerPageFormat = printerPageFormat;
		this.mediaBoxInfo = mediaBoxInfo;
		this.pageIndex = pageIndex;
		this.printable = printable;
		this.fitToPrintableArea = fitToPrintableArea;
	}

	public boolean isUseResolutionFactor() {
		return useResolutionFactor;
	}

	public void setUseResolutionFactor(boolean useResolutionFactor) {
		this.useResolutionFactor = useResolutionFactor;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int newPageIndex) {
		pageIndex = newPageIndex;
	}

	public void setPrintable(PageRenderer convertablePage) {
		printable = convertablePage;
	}

	public PageRenderer getPrintable() {
		return printable;
	}

	public PageFormat getPrinterPageFormat() {
		return printerPageFormat;
	}

	public void setPrinterPageFormat(PageFormat printerPageFormat) {
		this.printerPageFormat = printerPageFormat;
	}

	public void setFitToPrintableArea(boolean fitToPrintableArea) {
		this.fitToPrintableArea = fitToPrintableArea;
	}

	public boolean isFitToPrintableArea() {
		return fitToPrintableArea;
	}

	public AtPdfMediaBox getMediaBoxInfo() {
		return mediaBoxInfo;
	}

	public void setMediaBoxInfo(AtPdfMediaBox mediaBoxInfo) {
		this.mediaBoxInfo = mediaBoxInfo;
	}


	/**
	 * Renders with the media box zoom. Any Throwable from the renderer is logged and rethrown as a
	 * RuntimeException carrying only its message, so callers see an unchecked error.
	 */
	public void draw(Graphics g) {
		try {
			printable.render(g, 	
						  printerPageFormat,
						  pageIndex,
						  mediaBoxInfo,
						  isFitToPrintableArea(),
						  mediaBoxInfo.getZoom(),
						  isUseResolutionFactor());

		} catch (Throwable axe) {
			AtDebug.debug(axe);
			throw new RuntimeException(axe.getMessage());
		}
	}

}

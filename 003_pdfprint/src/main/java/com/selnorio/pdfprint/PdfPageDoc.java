/*
 * Presents an array of AtStreamPdfPage objects to the Java print system as a Pageable. Each page
 * is also its own Printable and gets a PageFormat sized from its media box.
 */
package com.selnorio.pdfprint;

import com.selnorio.pdfprint.objects.AtPdfReadUtil;
import com.selnorio.utils.AtDebug;

import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;

class PdfPageDoc implements Pageable {
	
	AtStreamPdfPage[] pages;
	
	public PdfPageDoc(AtStreamPdfPage[] pages) {
		this.pages = pages; 
	}
	
	public int getNumberOfPages() {
		// A null array is reported as zero pages.
		return pages==null?0:pages.length; 
	}
	
	/**
	 * An index outside the array throws ArrayIndexOutOfBoundsException, a subclass of the
	 * IndexOutOfBoundsException that Pageable declares.
	 */
	public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
		PageFormat ret = new PageFormat();
		AtPdfMediaBox mediaBox = this.pages[pageIndex].getMediaBoxInfo();
		mediaBox.getMediaBox();
		Rectangle2D.Float printableArea = AtPdfReadUtil.getPrintableArea(mediaBox); 

		Paper papar = new Paper();
		// Paper size and imageable area are both set to the printable area, so the page prints
		// with no margins.
		papar.setSize(printableArea.getWidth(), printableArea.getHeight());
		papar.setImageableArea(0,
						  0,
						  printableArea.getWidth(),
						  printableArea.getHeight());

		ret.setPaper(papar);			  
		
		AtDebug.debug("Return PF of size base on media ImageableArea: "+
					  ret.getWidth() + "," + ret.getHeight());
		AtDebug.debug("....Img area=" + 
					  ret.getImageableX() + "," + ret.getImageableY() + "," +
					  ret.getImageableWidth() + "," + ret.getImageableHeight());
					  																		
		return ret;
	}
	public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException { 
		return this.pages[pageIndex];	
	}
}

package com.selnorio.pdfprint.common;

import com.selnorio.common.print.AbstractPrinter;
import com.selnorio.common.print.generic.AbstractBrowserPrintThread;
import com.selnorio.common.web.WebPrintContext;

/**
 * Browser print thread that prints PDF documents through an AtPdfStreamPrinter.
 */
public class PdfBrowserPrintThread extends AbstractBrowserPrintThread {
	
    /**
     * The context is handed unchanged to the base class.
     */
    public PdfBrowserPrintThread(WebPrintContext ctx) { 
    	super(ctx);
    }
    
    /**
     * A new printer is created on each call; no instance is kept.
     */
    protected AbstractPrinter getPrinter() {
    	return new AtPdfStreamPrinter();
    }
}

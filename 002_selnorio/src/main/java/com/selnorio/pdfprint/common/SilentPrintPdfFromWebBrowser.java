package com.selnorio.pdfprint.common;

import com.selnorio.common.attr.reader.CommonAttributeReader;
import com.selnorio.common.print.generic.AbstractBrowserPrintThread;
import com.selnorio.common.web.WebContext;
import com.selnorio.common.web.WebDocAttributeParser;
import com.selnorio.common.web.WebInterface;
import com.selnorio.common.web.WebPrintContext;

/**
 * Prints the PDF documents of a web page with no dialog: init() reads the page's parameters into
 * a print context, start() hands it to a print thread.
 */
public class SilentPrintPdfFromWebBrowser extends WebDocAttributeParser {

    public SilentPrintPdfFromWebBrowser(WebInterface applet) {
        super(applet);
    }

    /**
     * super first: it stores DOC_LIST_OBJ as text, which is made into URLs before the print
     * parameters are read.
     */
    protected boolean initDocParams(WebContext webContext) {
        super.initDocParams(webContext);
        CommonAttributeReader doc = webContext.getWebDoc();
        doc.setAttribute("DOC_LIST_OBJ", getDocumentSources(doc));
        AbstractBrowserPrintThread.initPrintParams(this, doc);
        return true;
    }

    public void start() {
        // The cast holds because createWebContext makes a WebPrintContextImpl; printing runs on
        // its own thread, so start() returns at once.
        createSilentPrintThread((WebPrintContext) webContext).start();
    }

    /**
     * A subclass can override this to use another print thread.
     */
    protected AbstractBrowserPrintThread createSilentPrintThread(WebPrintContext context) {
        return new PdfBrowserPrintThread(context);
    }
}

package com.selnorio.common.viewer;

import com.selnorio.common.KeyValueObject;
import com.selnorio.common.attr.reader.CommonAttributeReader;
import com.selnorio.common.object.PasswordProvider;
import com.selnorio.common.print.AbstractPrinter;
import com.selnorio.common.print.generic.AbstractBrowserPrintThread;
import com.selnorio.common.utils.WebDocUtil;
import com.selnorio.common.web.WebContext;
import com.selnorio.common.web.WebDocAttributeParser;
import com.selnorio.common.web.WebInterface;
import com.selnorio.common.web.WebPrintContext;

import java.awt.BorderLayout;
import java.awt.Container;
import java.net.URL;
import java.util.List;

/**
 * Shows a document of a web page in a viewer pane in the page: init() reads the page's
 * parameters and puts the pane in, start() shows the first document of DOC_LIST.
 */
public abstract class AbstractViewerForBrowser extends WebDocAttributeParser {

    protected AbstractDocumentViewer viewPane;

    public AbstractViewerForBrowser(WebInterface clientInterface) {
        super(clientInterface);
    }

    protected abstract void setLicenseKey(String licenseKey);

    /** The printer of silentPrint(). */
    protected abstract AbstractPrinter createPrinter();

    protected abstract AbstractDocumentViewer createViewPane();

    /**
     * super must run first: it sets DOC_LIST_OBJ to text, which is then replaced by the URLs.
     */
    protected boolean initDocParams(WebContext webContext) {
        super.initDocParams(webContext);
        CommonAttributeReader doc = webContext.getWebDoc();
        doc.setAttribute("DOC_LIST_OBJ", getDocumentSources(doc));
        doc.setAttribute("LICENSE_KEY", getParameter("LICENSE_KEY"));
        // The print parameters are read into the same attributes, for silentPrint().
        AbstractBrowserPrintThread.initPrintParams(this, doc);
        return true;
    }

    /**
     * super.init() must run first because it makes webDoc; the licence key is set before the pane
     * is made.
     */
    public void init() {
        super.init();
        setLicenseKey(webDoc.getStringAttribute("LICENSE_KEY"));
        // The host's component must be a Container, else the cast throws.
        viewPane = createViewPane();
        ((Container) getComponent()).add(viewPane, BorderLayout.CENTER);
    }

    public void start() {
        // Needs init() first; only the first document is shown, and an empty list shows nothing.
        List documents = (List) webDoc.getAttribute("DOC_LIST_OBJ");
        if (!documents.isEmpty()) {
            viewPane.showPdf((URL) documents.get(0));
        }
    }

    public void destroy() {
        // viewPane is null until init() has run.
        viewPane.destroy();
    }

    /** Prints the documents with no dialog, through createPrinter(), on a print thread. */
    public void silentPrint() {
        // Each call starts a new print thread; the cast holds because createWebContext makes a
        // WebPrintContextImpl.
        new AbstractBrowserPrintThread((WebPrintContext) webContext) {
            protected AbstractPrinter getPrinter() {
                return createPrinter();
            }
        }.start();
    }

    /** The password and web server login of the page's parameters. */
    protected PasswordProvider createCustomPasswordProvider() {
        return WebDocUtil.createAuthenticator(webDoc);
    }

    /** Null: the pane keeps its own zoom values. */
    protected KeyValueObject[] createCustomZoomComboValueList() {
        return null;
    }
}

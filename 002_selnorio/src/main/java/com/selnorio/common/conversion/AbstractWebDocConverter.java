package com.selnorio.common.conversion;

import com.selnorio.common.attr.reader.CommonAttributeReader;
import com.selnorio.common.print.AbstractPrinter;
import com.selnorio.common.utils.WebDocUtil;
import com.selnorio.common.web.WebContext;
import com.selnorio.common.web.WebDocAttributeParser;
import com.selnorio.common.web.WebInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import javax.print.DocFlavor;
import javax.print.StreamPrintServiceFactory;

/**
 * Converts the documents of a web page to PostScript files through the printer that the
 * subclass makes, then runs the subclass's own convert().
 */
public abstract class AbstractWebDocConverter extends WebDocAttributeParser {

    public AbstractWebDocConverter(WebInterface clientInterface) {
        super(clientInterface);
    }

    public abstract void convert();

    public abstract void setLicenseKey(String licenseKey);

    public abstract AbstractPrinter getPrinter();

    protected boolean initDocParams(WebContext webContext) {
        super.initDocParams(webContext);
        CommonAttributeReader doc = webContext.getWebDoc();
        // The applet parameters are copied into the job's attributes, so start() reads everything
        // from the web document.
        doc.setAttribute("DOC_LIST_OBJ", getDocumentSources(doc));
        doc.setAttribute("OUTPUT_DIRECTORY", getParameter("OUTPUT_DIRECTORY"));
        doc.setAttribute("NAME_PREFIX", getParameter("NAME_PREFIX"));
        doc.setAttribute("LICENSE_KEY", getParameter("LICENSE_KEY"));
        return true;
    }

    /**
     * Prints the n-th document of DOC_LIST_OBJ (from 1), opened with the password and web server
     * login of the job, into the PostScript file NAME_PREFIX n ".ps" of OUTPUT_DIRECTORY (the
     * current folder when it is not set).
     */
    public void start() {
        CommonAttributeReader doc = webContext.getWebDoc();
        setLicenseKey(doc.getStringAttribute("LICENSE_KEY"));
        String directory = doc.getStringAttribute("OUTPUT_DIRECTORY");
        String prefix = doc.getStringAttribute("NAME_PREFIX");
        List documents = (List) doc.getAttribute("DOC_LIST_OBJ");
        // The first PostScript factory is used. If there is none, indexing throws.
        StreamPrintServiceFactory factory = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
                DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript")[0];
        for (int i = 0; i < documents.size(); i++) {
            // A null directory means the current folder, and a null prefix means none. With prefix
            // "doc", the files are doc1.ps, doc2.ps and so on.
            File file = new File(directory, (prefix == null ? "" : prefix) + (i + 1) + ".ps");
            // The stream is closed whether print returns or throws.
            try (OutputStream out = new FileOutputStream(file)) {
                // A fresh printer is taken for each document.
                AbstractPrinter printer = getPrinter();
                printer.setPasswordProvider(WebDocUtil.createAuthenticator(doc));
                printer.setDocPrintJob(factory.getPrintService(out).createPrintJob());
                printer.print(documents.get(i));
            } catch (Exception e) {
                // One failure ends the loop: later documents are not printed and convert() does
                // not run.
                throw new RuntimeException(e);
            }
        }
        // convert() runs only after every document has been printed.
        convert();
    }
}

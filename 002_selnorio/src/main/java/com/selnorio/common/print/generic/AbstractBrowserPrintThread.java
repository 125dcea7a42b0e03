package com.selnorio.common.print.generic;

import com.selnorio.common.attr.reader.CommonAttributeReader;
import com.selnorio.common.print.AbstractPrinter;
import com.selnorio.common.utils.AtDebug;
import com.selnorio.common.utils.WebDocUtil;
import com.selnorio.common.web.WebInterface;
import com.selnorio.common.web.WebPrintContext;

import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;

/**
 * Prints the documents of a print context with no dialog, on its own thread, through the printer
 * that the subclass makes.
 */
public abstract class AbstractBrowserPrintThread extends Thread {

    protected WebPrintContext printContext;

    public AbstractBrowserPrintThread(WebPrintContext printContext) {
        this.printContext = printContext;
    }

    protected abstract AbstractPrinter getPrinter();

    /**
     * Reads the print parameters of a host into the job's attributes: PRINTER_NAME (the default
     * printer when it is not set), COPIES and JOB_NAME.
     */
    public static void initPrintParams(WebInterface host, CommonAttributeReader doc) {
        // Values are copied as the host gives them, so an absent parameter becomes null.
        doc.setAttribute("PRINTER_NAME", host.getParameter("PRINTER_NAME"));
        doc.setAttribute("COPIES", host.getParameter("COPIES"));
        doc.setAttribute("JOB_NAME", host.getParameter("JOB_NAME"));
    }

    /**
     * Prints each document of DOC_LIST_OBJ, opened with the password and web server login of the
     * job, to the printer of PRINTER_NAME, COPIES times. A failure is logged.
     */
    public void run() {
        CommonAttributeReader doc = printContext.getWebDoc();
        try {
            AbstractPrinter printer = getPrinter();
            // The password provider is set before any document is printed.
            printer.setPasswordProvider(WebDocUtil.createAuthenticator(doc));
            // A name that matches no printer leaves the print service null.
            printer.setPrintService(findPrintService(doc.getStringAttribute("PRINTER_NAME")));
            String copies = doc.getStringAttribute("COPIES");
            if (copies != null) {
                // Trimming lets " 2 " parse. A value that is not a number throws and is logged
                // below, and then nothing is printed.
                printer.setCopies(Integer.parseInt(copies.trim()));
            }
            printer.setJobName(doc.getStringAttribute("JOB_NAME"));
            // Documents print in list order; the first failure stops the rest.
            for (Object document : (List) doc.getAttribute("DOC_LIST_OBJ")) {
                printer.print(document);
            }
        } catch (Throwable t) {
            AtDebug.debug(t);
        }
    }

    /** The print service of the name; the default one for a null name; null if none has it. */
    private PrintService findPrintService(String name) {
        if (name == null) {
            return PrintServiceLookup.lookupDefaultPrintService();
        }
        for (PrintService service : PrintServiceLookup.lookupPrintServices(null, null)) {
            // The match is exact and case sensitive, and the first service with the name wins.
            if (service.getName().equals(name)) {
                return service;
            }
        }
        return null;
    }
}

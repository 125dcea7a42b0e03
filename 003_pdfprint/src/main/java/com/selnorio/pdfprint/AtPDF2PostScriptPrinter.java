/*
 * Turns an array of pdf pages into PostScript by printing them through a Java Print Service stream
 * service. Both public methods look up stream print service factories that accept a pageable
 * document and produce the PostScript MIME type, and log them. They then take the first factory,
 * wrap the pages in a PdfPageDoc and print it as a single job with an empty attribute set.
 * getPostScriptOutput buffers the result in memory and returns it as a stream, while
 * saveAsPostScriptOutput writes straight into the caller's stream.
 */
package com.selnorio.pdfprint;

import com.selnorio.utils.AtCommonResource;
import com.selnorio.utils.AtDebug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.SimpleDoc;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

/**
 * Converts pdf pages to PostScript output using a stream print service.
 */
public class AtPDF2PostScriptPrinter implements Serializable {
    /**
     * Starts false on every new instance, so the license check in the constructor runs each time
     * an object is built.
     */
    private boolean initialized = false;


    /**
     * Default Constructor
     */
    public AtPDF2PostScriptPrinter() throws RuntimeException {
        try {
            if (!initialized) {
                initialized = InitCheck.checkLicense();
            }
        } catch (java.lang.Throwable to) {
            // Any Throwable from the check, including errors, is rethrown as a RuntimeException
            // that keeps only the message, not the cause.
            throw new RuntimeException(to.getMessage());
        }
    }


    /**
     * debug all print service factories
     *
     * @param factories StreamPrintServiceFactory[]
     */
    private void logFactories(StreamPrintServiceFactory[] factories) {
        // The null test sits in the loop condition, so a null array logs nothing instead of
        // failing.
        for (int i = 0; factories != null && i < factories.length; i++) {
            StreamPrintServiceFactory spsf = factories[i];
            AtDebug.debug(spsf.getClass().getName());
            AtDebug.debug("StreamPrintServiceFactory instanceof: " +
                    spsf.getClass().getName());
            AtDebug.debug("Output Format: " +
                    spsf.getOutputFormat());
        }
    }

    /**
     * get the postscript output as an InputStream
     *
     * @param pages AtStreamPdfPage[]
     * @return InputStream
     * @throws Exception
     */
    public InputStream getPostScriptOutput(AtStreamPdfPage[] pages) throws Exception {
        InputStream inPostScript = null;
        DocFlavor docFlavor = DocFlavor.SERVICE_FORMATTED.PAGEABLE;
        StreamPrintServiceFactory[] factories =
                StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
                        docFlavor,
                        DocFlavor.BYTE_ARRAY.POSTSCRIPT.getMimeType());
        // With no factory able to turn a pageable document into PostScript, the method fails
        // before any page is touched.
        if (factories == null || factories.length == 0) {
            throw new Exception(AtCommonResource.MESSAGE_RESOURCE.getText("NO_POST_SCRIPT_SUPPORT"));
        }
        logFactories(factories);
        StreamPrintService streamPrintService = null;
        PdfPageDoc pdfPageDoc;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // Only the first matching factory is used, and the PostScript bytes land in the
            // in-memory buffer.
            streamPrintService =
                    factories[0].getPrintService(outputStream);
            DocPrintJob pj = streamPrintService.createPrintJob();
            final PrintRequestAttributeSet pset = new HashPrintRequestAttributeSet();
            pdfPageDoc = new PdfPageDoc(pages);
            SimpleDoc doc = new SimpleDoc(pdfPageDoc,
                    docFlavor, null);
            pj.print(doc, pset);
            // Closing a ByteArrayOutputStream has no effect, so toByteArray below still returns
            // the full output.
            outputStream.close();
        } catch (Exception pe) {
            throw pe;
        }
        // The whole document is held in memory twice here, once in the buffer and once in the
        // array copied out for the returned stream.
        inPostScript = new ByteArrayInputStream(outputStream.toByteArray());
        return inPostScript;
    }

    /**
     * saveAsPostScriptOutput the postscript output to a outputStream
     *
     * @param pages        AtStreamPdfPage[]
     * @param outputStream OutputStream
     * @throws Exception
     */
    public void saveAsPostScriptOutput(AtStreamPdfPage[] pages, OutputStream outputStream) throws Exception {
        DocFlavor docFlavor = DocFlavor.SERVICE_FORMATTED.PAGEABLE;
        StreamPrintServiceFactory[] factories =
                StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
                        docFlavor,
                        DocFlavor.BYTE_ARRAY.POSTSCRIPT.getMimeType());
        if (factories == null || factories.length == 0) {
            throw new Exception(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_NO_POST_SCRIPT_SUPPORT"));
        }
        logFactories(factories);
        StreamPrintService streamPrintService = null;
        PdfPageDoc pdfPageDoc;
        try {
            streamPrintService =
                    factories[0].getPrintService(outputStream);
            AtDebug.debug("StreamPrintService instanceof: " +
                    streamPrintService.getClass().getName());

            DocPrintJob pj = streamPrintService.createPrintJob();

            AtDebug.debug("pj instanceof: " +
                    pj.getClass().getName());

            final PrintRequestAttributeSet pset = new HashPrintRequestAttributeSet();
            pdfPageDoc = new PdfPageDoc(pages);
            SimpleDoc doc = new SimpleDoc(pdfPageDoc,
                    docFlavor, null);
            pj.print(doc, pset);
            // The caller's stream is closed once the job finishes, so it cannot be written to
            // afterwards; if printing throws, the stream is left open.
            outputStream.close();
        } catch (Exception pe) {
            throw pe;
        }

    }

}

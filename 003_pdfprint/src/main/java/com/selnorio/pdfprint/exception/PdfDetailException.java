/*
 * AtPdfException subtype whose message is exactly the string passed to its constructor.
 */
package com.selnorio.pdfprint.exception;

public class PdfDetailException extends AtPdfException {

    public PdfDetailException(String error_message) {
        super(error_message);
    }
}

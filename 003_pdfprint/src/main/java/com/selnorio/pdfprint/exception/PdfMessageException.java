/*
 * AtPdfException subtype whose message is exactly the string passed to its constructor.
 */
package com.selnorio.pdfprint.exception;

public class PdfMessageException extends AtPdfException{

    public PdfMessageException(String error_message) {
        super(error_message);
    }
}

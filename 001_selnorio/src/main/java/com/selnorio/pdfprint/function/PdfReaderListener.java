package com.selnorio.pdfprint.function;

/**
 * Marks the class that reads a document's pages for the printer (AtPdfReader).
 */
public interface PdfReaderListener {
}

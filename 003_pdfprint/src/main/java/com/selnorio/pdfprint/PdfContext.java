package com.selnorio.pdfprint;

/**
 * The document context that XFormReader and the font readers are given; none of them reads
 * anything from it.
 */
public class PdfContext {
}

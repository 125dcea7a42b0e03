package com.selnorio.pdfprint;

import com.selnorio.pdfprint.objects.PdfDictionary;

/**
 * What the objects read for a page (fonts, XObject forms) need from the document: its object
 * reader and the helper that draws the page.
 */
public class PdfContext {

    private final PdfDictionary objectReader;

    private final GlyphOutline helper;

    public PdfContext(PdfDictionary objectReader, GlyphOutline helper) {
        this.objectReader = objectReader;
        this.helper = helper;
    }

    public PdfDictionary getObjectReader() {
        return objectReader;
    }

    public GlyphOutline getHelper() {
        return helper;
    }
}

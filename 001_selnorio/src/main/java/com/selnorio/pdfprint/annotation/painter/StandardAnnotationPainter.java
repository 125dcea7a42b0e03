package com.selnorio.pdfprint.annotation.painter;

import com.selnorio.pdfprint.common.AtPdfReader;

/** Paints the widgets of the document's form fields (loaded from the collected fields). */
public class StandardAnnotationPainter extends AnnotationPainter {

    public StandardAnnotationPainter(AtPdfReader reader) {
        // All behaviour comes from AnnotationPainter; this type adds none.
        super(reader);
    }
}

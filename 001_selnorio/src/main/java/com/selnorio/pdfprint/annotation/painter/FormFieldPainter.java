package com.selnorio.pdfprint.annotation.painter;

import com.selnorio.pdfprint.common.AtPdfReader;

/** Paints the annotations of the page being drawn (loaded from its /Annots). */
public class FormFieldPainter extends AnnotationPainter {

    public FormFieldPainter(AtPdfReader reader) {
        // All behaviour comes from AnnotationPainter; this type adds none.
        super(reader);
    }
}

package com.selnorio.pdfprint.c;

import com.selnorio.pdfprint.common.PdfParseInfoHolder;

/**
 * Pattern: the operand names a pattern, which the content renderer paints; the colour is left
 * as it was.
 */
public class PatternColorSpace extends ColorSpaceHandler {

    public PatternColorSpace(PdfParseInfoHolder holder) {
        super(holder);
        // The single operand is the pattern name.
        numComponents = 1;
        colorSpaceType = PdfParseInfoHolder.PATTERN;
    }

    /**
     * currentColor keeps its previous value, so getColor still returns the colour set before.
     */
    public void setColor(String[] operands, int length) {
    }
}

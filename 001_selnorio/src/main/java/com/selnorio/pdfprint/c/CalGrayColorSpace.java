/*
 * Turns one gray component into a colour: the clamped operand is raised to Gamma, then WhitePoint
 * is scaled by that and adapted through xyzToColor; an Indexed space uses its palette instead.
 */
package com.selnorio.pdfprint.c;

import com.selnorio.pdfprint.common.PdfParseInfoHolder;

/**
 * CalGray: one component A, giving X, Y, Z = WhitePoint * A^Gamma.
 */
public class CalGrayColorSpace extends ColorSpaceHandler {

    private float[] whitePoint;

    private float gamma;

    public CalGrayColorSpace(String whitePoint, String blackPoint, String gamma, PdfParseInfoHolder holder) {
        super(holder);
        numComponents = 1;
        colorSpaceType = PdfParseInfoHolder.CAL_GRAY;
        this.whitePoint = readFloats(whitePoint, new float[]{0.9505f, 1f, 1.089f});
        this.gamma = gamma == null ? 1f : Float.parseFloat(gamma);
    }

    public void setColor(String[] operands, int length) {
        if (isIndexed()) {
            setIndexedColor(operands[0]);
        } else {
            // With A = 0.5 and Gamma 2, X, Y and Z are a quarter of the white point.
            float a = (float) Math.pow(operand(operands, 1, 0), gamma);
            currentColor = xyzToColor(whitePoint[0] * a, whitePoint[1] * a, whitePoint[2] * a, whitePoint);
        }
    }
}

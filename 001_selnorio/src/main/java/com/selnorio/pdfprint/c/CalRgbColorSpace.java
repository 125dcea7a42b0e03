package com.selnorio.pdfprint.c;

import com.selnorio.pdfprint.common.PdfParseInfoHolder;

/**
 * CalRGB: components A, B, C raised to their Gamma, then X, Y, Z through Matrix
 * [XA YA ZA XB YB ZB XC YC ZC].
 */
public class CalRgbColorSpace extends ColorSpaceHandler {

    private float[] whitePoint;

    private float[] matrix;

    private float[] gamma;

    public CalRgbColorSpace(String whitePoint, String blackPoint, String matrix, String gamma, PdfParseInfoHolder holder) {
        super(holder);
        colorSpaceType = PdfParseInfoHolder.CAL_RGB;
        this.whitePoint = readFloats(whitePoint, new float[]{0.9505f, 1f, 1.089f});
        this.matrix = readFloats(matrix, new float[]{1, 0, 0, 0, 1, 0, 0, 0, 1});
        this.gamma = readFloats(gamma, new float[]{1, 1, 1});
    }

    public void setColor(String[] operands, int length) {
        if (isIndexed()) {
            setIndexedColor(operands[0]);
            return;
        }
        float[] xyz = new float[3];
        for (int i = 0; i < 3; i++) {
            // The three operands are read in the order they were written, each clamped to 0..1 and
            // raised to its own gamma.
            float value = (float) Math.pow(operand(operands, 3, i), gamma[i]);
            for (int j = 0; j < 3; j++) {
                // Row i of Matrix is what component i adds to X, Y and Z. The default identity
                // makes XYZ equal to the gamma-adjusted A, B, C.
                xyz[j] += matrix[i * 3 + j] * value;
            }
        }
        currentColor = xyzToColor(xyz[0], xyz[1], xyz[2], whitePoint);
    }
}

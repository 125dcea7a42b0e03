/*
 * Converts Lab colours to RGB. setColor clamps L*, a* and b*, turns them into CIE XYZ under the
 * white point (default 0.9505 1 1.089) and passes that to the base class's Bradford-adapted
 * conversion. An Indexed palette maps its bytes over the same ranges.
 */
package com.selnorio.pdfprint.c;

import com.selnorio.pdfprint.common.PdfParseInfoHolder;

/**
 * Lab: L* from 0 to 100, a* and b* within Range (default -100 to 100), converted to X, Y, Z
 * under WhitePoint.
 */
public class LabColorSpace extends ColorSpaceHandler {

    private float[] whitePoint;

    private float[] range;

    public LabColorSpace(String whitePoint, String blackPoint, String range, PdfParseInfoHolder holder) {
        super(holder);
        colorSpaceType = PdfParseInfoHolder.LAB;
        this.whitePoint = readFloats(whitePoint, new float[]{0.9505f, 1f, 1.089f});
        this.range = readFloats(range, new float[]{-100, 100, -100, 100});
    }

    public void setColor(String[] operands, int length) {
        if (isIndexed()) {
            setIndexedColor(operands[0]);
            return;
        }
        // Operands arrive reversed, so operands[2] is L*. For L* 50, m = 66/116 ≈ 0.569, and Y is
        // the white's Y × 0.569³ ≈ 0.184.
        float l = Math.max(0, Math.min(100, Float.parseFloat(operands[2])));
        float a = Math.max(range[0], Math.min(range[1], Float.parseFloat(operands[1])));
        float b = Math.max(range[2], Math.min(range[3], Float.parseFloat(operands[0])));
        float m = (l + 16) / 116;
        currentColor = xyzToColor(whitePoint[0] * inverse(m + a / 500), whitePoint[1] * inverse(m),
                whitePoint[2] * inverse(m - b / 200), whitePoint);
    }

    /** Palette bytes span L* 0 to 100, and a* and b* their Range. */
    protected float paletteValue(int c, int value) {
        // Component 0 is L*; components 1 and 2 use range pairs 0–1 and 2–3. With the default
        // range, byte 255 for a* gives −100 + 255 × 200/255 = 100.
        float min = c == 0 ? 0 : range[2 * c - 2];
        float max = c == 0 ? 100 : range[2 * c - 1];
        return min + value * (max - min) / 255;
    }

    private static float inverse(float x) {
        return x >= 6f / 29 ? x * x * x : 108f / 841 * (x - 4f / 29);
    }
}

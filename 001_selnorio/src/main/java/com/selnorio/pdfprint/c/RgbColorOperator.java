/*
 * Sets currentColor for an RGB color space from either a single palette index or three component
 * operands, which arrive last operand first.
 */
package com.selnorio.pdfprint.c;

import com.selnorio.pdfprint.common.PdfParseInfoHolder;

import java.awt.Color;

public class RgbColorOperator extends ColorSpaceHandler {
    public RgbColorOperator(PdfParseInfoHolder holder) {
        super(holder);
        colorSpaceType = 2;
    }

    public final void setColor(String[] parts, int length) {
        // A name operand with a leading slash leaves currentColor unchanged, and so does a length
        // of exactly 2.
        if (length == 1) {
            String colorName = parts[0];
            int[] lookup = new int[3];
            if (!colorName.startsWith("/")) {
                // a single number is an index into the three-component lookup table
                int l = (int) (Float.parseFloat(colorName) * 3f);
                for (int i = 0; i < 3; i++) {
                    lookup[i] = getPaletteValue(l + i);
                }
                currentColor = new Color(lookup[0], lookup[1], lookup[2]);
            }
        } else if (length > 2) {
            float[] cs = new float[3];
            for (int i = 0; i < 3; i++) {
                // parts[2] becomes red and parts[0] blue; each is clamped to 0..1, so 1.5 becomes
                // 1.0.
                cs[i] = Float.parseFloat(parts[2 - i]);
                if (cs[i] < 0f) {
                    cs[i] = 0f;
                }

                if (cs[i] > 1f) {
                    cs[i] = 1f;
                }
            }
            currentColor = new Color(cs[0], cs[1], cs[2]);
        }
    }
}

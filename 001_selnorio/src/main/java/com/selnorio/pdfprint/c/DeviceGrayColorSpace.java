/*
 * Maps one gray operand to equal red, green and blue, or picks a palette entry when Indexed.
 */
package com.selnorio.pdfprint.c;

import com.selnorio.pdfprint.common.PdfParseInfoHolder;

import java.awt.Color;
import java.awt.color.ColorSpace;

/**
 * DeviceGray: one component, 0 black to 1 white.
 */
public class DeviceGrayColorSpace extends ColorSpaceHandler {

    public DeviceGrayColorSpace(PdfParseInfoHolder holder) {
        super(holder);
        numComponents = 1;
        colorSpace = ColorSpace.getInstance(ColorSpace.CS_GRAY);
        colorSpaceType = PdfParseInfoHolder.DDEVICE_GRAY;
    }

    public void setColor(String[] operands, int length) {
        if (isIndexed()) {
            setIndexedColor(operands[0]);
        } else {
            // Clamped to 0..1, so 0.5 gives mid grey and 1.7 gives white.
            float gray = operand(operands, 1, 0);
            currentColor = new Color(gray, gray, gray);
        }
    }
}

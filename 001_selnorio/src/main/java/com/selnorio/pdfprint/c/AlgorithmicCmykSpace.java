package com.selnorio.pdfprint.c;

import com.selnorio.pdfprint.common.PdfParseInfoHolder;

import java.awt.color.ColorSpace;

/**
 * Stands in for the CMYK ICC profile (resources/cmm/cmyk.icm) when it is not there: a CMYK
 * space converting to RGB with PdfParseInfoHolder's algorithmic CMYK conversion.
 */
public class AlgorithmicCmykSpace extends ColorSpace {

    private static final ColorSpace SRGB = ColorSpace.getInstance(ColorSpace.CS_sRGB);

    private PdfParseInfoHolder holder;

    public AlgorithmicCmykSpace(PdfParseInfoHolder holder) {
        super(ColorSpace.TYPE_CMYK, 4);
        this.holder = holder;
    }

    public float[] toRGB(float[] cmyk) {
        byte[] data = new byte[4];
        for (int i = 0; i < 4; i++) {
            // Each component is scaled from 0..1 to 0..255. For example, 0.5 becomes 128, because
            // Math.round(127.5) rounds up.
            data[i] = (byte) Math.round(cmyk[i] * 255);
        }
        // A one-pixel image lets the image conversion serve a single colour.
        int rgb = holder.algorithmicConvertCMYKImageToRGB(data, 1, 1).getRGB(0, 0);
        return new float[]{((rgb >> 16) & 255) / 255f, ((rgb >> 8) & 255) / 255f, (rgb & 255) / 255f};
    }

    /**
     * The plain inverse: K from the brightest channel, C, M, Y from what is left.
     */
    public float[] fromRGB(float[] rgb) {
        float k = 1 - Math.max(rgb[0], Math.max(rgb[1], rgb[2]));
        // Pure black (max channel 0) returns here. Otherwise 1 - k below would be 0.
        if (k >= 1) {
            return new float[]{0, 0, 0, 1};
        }
        // For example, RGB (1, 0.5, 0) gives k 0 and CMYK (0, 0.5, 1, 0).
        return new float[]{(1 - rgb[0] - k) / (1 - k), (1 - rgb[1] - k) / (1 - k), (1 - rgb[2] - k) / (1 - k), k};
    }

    public float[] toCIEXYZ(float[] cmyk) {
        return SRGB.toCIEXYZ(toRGB(cmyk));
    }

    public float[] fromCIEXYZ(float[] xyz) {
        return fromRGB(SRGB.fromCIEXYZ(xyz));
    }
}

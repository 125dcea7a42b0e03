/*
 * Builds a Java ICC colour space from the profile bytes in the referenced stream and converts
 * operands to RGB through it. When the profile cannot be read, the fallback space is chosen by N.
 * The component count always follows whichever space was set.
 */
package com.selnorio.pdfprint.c;

import com.selnorio.common.utils.AtDebug;
import com.selnorio.pdfprint.common.PdfParseInfoHolder;
import com.selnorio.pdfprint.objects.PdfDictionary;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.util.Map;

/**
 * ICCBased, [/ICCBased stream]: the colour runs through the profile embedded in the stream. If
 * the profile cannot be read, Java's gray or sRGB space stands in, by the stream's N.
 */
public class IccBasedColorSpace extends ColorSpaceHandler {

    public IccBasedColorSpace(PdfDictionary doc, String value, PdfParseInfoHolder holder) {
        super(holder);
        colorSpaceType = PdfParseInfoHolder.ICC;
        // Text after "/ICCBased" with ']' blanked, so "[/ICCBased 12 0 R]" gives "12 0 R".
        String ref = value.substring(value.indexOf("/ICCBased") + 9).replace(']', ' ').trim();
        Map stream = doc.readObject(ref, false, null);
        try {
            colorSpace = new ICC_ColorSpace(ICC_Profile.getInstance((byte[]) stream.get("DecodedStream")));
        } catch (Exception ex) {
            AtDebug.debug(ex);
            // Only N equal to "1" gives gray; any other N, 4 included, falls back to
            // three-component sRGB.
            colorSpace = ColorSpace.getInstance("1".equals(stream.get("N")) ? ColorSpace.CS_GRAY : ColorSpace.CS_sRGB);
        }
        numComponents = colorSpace.getNumComponents();
    }

    public void setColor(String[] operands, int length) {
        if (isIndexed()) {
            setIndexedColor(operands[0]);
            return;
        }
        float[] values = new float[numComponents];
        for (int i = 0; i < numComponents; i++) {
            // Operands are taken in written order and clamped to 0..1 before the profile
            // conversion.
            values[i] = operand(operands, numComponents, i);
        }
        float[] rgb = colorSpace.toRGB(values);
        currentColor = new Color(rgb[0], rgb[1], rgb[2]);
    }
}

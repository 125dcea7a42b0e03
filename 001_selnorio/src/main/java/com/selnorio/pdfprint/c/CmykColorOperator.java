/*
 * Turns DeviceCMYK color operands into an AWT Color by converting them through a CMYK ColorSpace.
 * That ColorSpace is a static field shared by all instances and is loaded once, by the first
 * constructor that finds it null. setColor reads up to four components from the operand array in
 * reverse order and skips work when they match the previous call. Otherwise it snaps values near 0
 * and near 1 and converts them to RGB. Image and byte decoding are handed straight to the
 * ColorSpaceHandler base.
 */
package com.selnorio.pdfprint.c;

import com.selnorio.common.utils.AtDebug;
import com.selnorio.pdfprint.common.PdfParseInfoHolder;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;

/**
 * Handles DeviceCMYK colors, converting them to RGB through a bundled ICC profile.
 */
public class CmykColorOperator
        extends ColorSpaceHandler
{
    public CmykColorOperator(PdfParseInfoHolder holder)
    {
        super(holder);
        numComponents = 4;
        // The static space is loaded only while it is still null, so later instances reuse
        // whatever the first load produced.
        if (cmykSpace==null) {
            loadCmykProfile();
        }
        colorSpace = cmykSpace;
        colorSpaceType = 3;
    }

    // Last converted components; -1 forces the first conversion.
    private float lastCyan = -1.0F;
    private float lastYellow = -1.0F;
    private float lastMagenta = -1.0F;
    private float lastBlack = -1.0F;
    /**
     * Shared by every instance; it is written only in loadCmykProfile.
     */
    private static ColorSpace cmykSpace = null;

    /**
     * Loads the CMYK ICC profile bundled as a resource, or AlgorithmicCmykSpace without it.
     */
    private void loadCmykProfile()
    {
        try {
            java.io.InputStream is = this.getClass().getResourceAsStream("/com/selnorio/pdfprint/resources/cmm/cmyk.icm");
            if (is == null) {
                // the profile is not bundled: the holder's algorithmic conversion stands in
                cmykSpace = new AlgorithmicCmykSpace(holder);
                return;
            }
            ICC_Profile icc_profile = ICC_Profile.getInstance(is);
            cmykSpace = new ICC_ColorSpace(icc_profile);
        } catch (Throwable t){
            AtDebug.debug(t);
        }
    }

    /**
     * Sets currentColor from CMYK operands stored last operand first, so args[0] is black and
     * args[3] is cyan.
     */
    public final void setColor(String[] args, int length)
    {
        // For an indexed space the single operand is treated as a palette index and resolved by
        // setIndexedColor.
        if (isIndexed())
        {
            setIndexedColor(args[0]);
            return;
        }
        // Components missing from args stay at full strength; with length 2, for example, black
        // and yellow are parsed while cyan and magenta remain 1.0.
        cyan = 1.0F;
        yellow = 1.0F;
        magenta = 1.0F;
        black = 1.0F;
        if (length > 3)
        {
            cyan = Float.parseFloat(args[3]);
            magenta = Float.parseFloat(args[2]);
            yellow = Float.parseFloat(args[1]);
            black = Float.parseFloat(args[0]);
        }
        else
        {
            if (length > 3)
            {
                cyan = Float.parseFloat(args[3]);
            }
            if (length > 2)
            {
                magenta = Float.parseFloat(args[2]);
            }
            if (length > 1)
            {
                yellow = Float.parseFloat(args[1]);
            }
            if (length > 0)
            {
                black = Float.parseFloat(args[0]);
            }
        }
        // A repeat of the previous components keeps currentColor as it is. The comparison uses
        // freshly parsed values, while the last fields hold snapped ones, so a repeated 0.995 is
        // compared against a stored 1.0 and converts again.
        if ((this.lastCyan == cyan) && (lastMagenta == magenta) && (lastYellow == yellow) && (lastBlack == black)) {
            return;
        }
        boolean flag = false;
        if (flag)
        {
            float f1 = cyan + black;
            if (f1 > 1.0F) {
                f1 = 1.0F;
            }
            float f4 = magenta + black;
            if (f4 > 1.0F) {
                f4 = 1.0F;
            }
            float f7 = yellow + black;
            if (f7 > 1.0F) {
                f7 = 1.0F;
            }
            currentColor = new Color((int)(255.0F * (1.0F - f1)), (int)(255.0F * (1.0F - f4)), (int)(255.0F * (1.0F - f7)));
        }
        else if ((cyan == 0.0F) && (yellow == 0.0F) && (magenta == 0.0F) && (black == 0.0F))
        {
            // All-zero CMYK maps straight to white without calling the color space.
            currentColor = new Color(1.0F, 1.0F, 1.0F);
        }
        else
        {
            // Values above 0.99 or below 0.01 are snapped to 1 or 0, so 0.995 becomes 1.0 and
            // 0.004 becomes 0.0 before conversion.
            if (cyan > 0.99D)
            {
                cyan = 1.0F;
            }
            else if (cyan < 0.01D)
            {
                cyan = 0.0F;
            }
            if (magenta > 0.99D)
            {
                magenta = 1.0F;
            }
            else if (magenta < 0.01D)
            {
                magenta = 0.0F;
            }
            if (yellow > 0.99D)
            {
                yellow = 1.0F;
            }
            else if (yellow < 0.01D)
            {
                yellow = 0.0F;
            }
            if (black > 0.99D)
            {
                black = 1.0F;
            }
            else if (black < 0.01D)
            {
                black = 0.0F;
            }
            float[] cmyk = {cyan, magenta, yellow, black};
            // The RGB result is snapped the same way, so the float Color constructor receives
            // exact 0 or 1 at the extremes.
            float[] rgb = cmykSpace.toRGB(cmyk);
            for (int i = 0; i < 3; i++) {
                if (rgb[i] > 0.99D) {
                    rgb[i] = 1.0F;
                } else if (rgb[i] < 0.01D) {
                    rgb[i] = 0.0F;
                }
            }
            currentColor = new Color(rgb[0], rgb[1], rgb[2]);
        }
        // These are recorded after snapping and are what the early return above compares against.
        this.lastCyan = cyan;
        lastMagenta = magenta;
        lastYellow = yellow;
        lastBlack = black;
    }

    /**
     * Image creation is delegated unchanged to the base class.
     */
    public final BufferedImage decodeImage(byte[] arrayOfByte, int paramInt1, int paramInt2) {
        return super.createImage(arrayOfByte, paramInt1, paramInt2);
    }

    /**
     * Byte conversion is delegated unchanged to the base class.
     */
    public final byte[] decodeBytes(byte[] decodeByteData) {
        return super.convertBytes(decodeByteData);
    }
}

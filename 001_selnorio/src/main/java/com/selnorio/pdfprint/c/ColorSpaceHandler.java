package com.selnorio.pdfprint.c;

import com.selnorio.pdfprint.common.PdfParseInfoHolder;
import com.selnorio.pdfprint.objects.PdfFunction;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the colour spaces built by PdfParseInfoHolder. setColor takes the operands of a colour
 * operator as text, in reverse order (operands[0] is the last one), and leaves the result in
 * currentColor. An Indexed space is its base space with a palette attached, held as three RGB
 * bytes per entry; a single operand then picks a palette entry.
 */
public abstract class ColorSpaceHandler {

    protected PdfParseInfoHolder holder;

    protected Color currentColor = Color.black;

    /** one of the PdfParseInfoHolder ids, e.g. PdfParseInfoHolder.DEVICE_RGB */
    protected int colorSpaceType = PdfParseInfoHolder.DEVICE_RGB;

    protected int numComponents = 3;

    protected ColorSpace colorSpace = ColorSpace.getInstance(ColorSpace.CS_sRGB);

    protected float cyan;
    protected float magenta;
    protected float yellow;
    protected float black;

    /** RGB palette of an Indexed space, null otherwise */
    private byte[] palette;

    public ColorSpaceHandler(PdfParseInfoHolder holder) {
        this.holder = holder;
    }

    public abstract void setColor(String[] operands, int length);

    public Color getColor() {
        return currentColor;
    }

    /**
     * Byte i of the RGB palette (entry i / 3), 0 outside it.
     */
    public final int getPaletteValue(int i) {
        if (palette == null || i < 0 || i >= palette.length) {
            return 0;
        }
        return palette[i] & 255;
    }

    public final boolean isIndexed() {
        return palette != null;
    }

    /** The components of one colour: 1 for an Indexed space (its index), else numComponents. */
    public int getComponentCount() {
        return isIndexed() ? 1 : numComponents;
    }

    public int getColorSpaceType() {
        return colorSpaceType;
    }

    /**
     * Sets currentColor to the palette entry named by the operand.
     */
    protected final void setIndexedColor(String index) {
        int i = (int) Float.parseFloat(index) * 3;
        currentColor = new Color(getPaletteValue(i), getPaletteValue(i + 1), getPaletteValue(i + 2));
    }

    /**
     * Attaches the lookup table of an Indexed space with this space as its base: maxIndex + 1
     * entries of numComponents bytes each, converted here to RGB.
     */
    public final void setIndexedLookup(byte[] lookup, int maxIndex) {
        int entries = maxIndex + 1;
        byte[] rgb;
        if (colorSpaceType == PdfParseInfoHolder.DEVICE_RGB) {
            rgb = lookup;
        } else if (colorSpaceType == PdfParseInfoHolder.DEVICE_CMYK) {
            rgb = holder.convertIndexToRGB(lookup, colorSpace);
        } else {
            // every other base converts each entry through its own setColor
            rgb = new byte[entries * 3];
            String[] operands = new String[numComponents];
            for (int entry = 0; entry < entries && (entry + 1) * numComponents <= lookup.length; entry++) {
                for (int c = 0; c < numComponents; c++) {
                    operands[numComponents - 1 - c] = "" + paletteValue(c, lookup[entry * numComponents + c] & 255);
                }
                setColor(operands, numComponents);
                rgb[entry * 3] = (byte) currentColor.getRed();
                rgb[entry * 3 + 1] = (byte) currentColor.getGreen();
                rgb[entry * 3 + 2] = (byte) currentColor.getBlue();
            }
            currentColor = Color.black;
        }
        palette = rgb;
    }

    /** The value of component c that palette byte 0 to 255 stands for: 0 to 1 in most spaces. */
    protected float paletteValue(int c, int value) {
        return value / 255f;
    }

    /**
     * Same as setIndexedLookup, for a table written inline as a hex string "<...>" or a literal
     * string "(...)". The base space is this one, so baseName is not read again.
     */
    public final void setIndexed(String table, String baseName, int maxIndex) {
        table = table.trim();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (table.startsWith("<")) {
            StringBuilder hex = new StringBuilder();
            for (int i = 1; i < table.length() && table.charAt(i) != '>'; i++) {
                if (Character.digit(table.charAt(i), 16) != -1) {
                    hex.append(table.charAt(i));
                }
            }
            if (hex.length() % 2 == 1) {
                hex.append('0');
            }
            for (int i = 0; i < hex.length(); i += 2) {
                bytes.write(Integer.parseInt(hex.substring(i, i + 2), 16));
            }
        } else {
            int end = table.lastIndexOf(')');
            for (int i = 1; i < end; i++) {
                char ch = table.charAt(i);
                if (ch == '\\' && i + 1 < end) {
                    ch = table.charAt(++i);
                    if (ch >= '0' && ch <= '7') {
                        int value = 0;
                        for (int n = 0; n < 3 && i < end && table.charAt(i) >= '0' && table.charAt(i) <= '7'; n++) {
                            value = value * 8 + table.charAt(i++) - '0';
                        }
                        i--;
                        ch = (char) value;
                    } else if (ch == 'n') {
                        ch = '\n';
                    } else if (ch == 'r') {
                        ch = '\r';
                    } else if (ch == 't') {
                        ch = '\t';
                    } else if (ch == 'b') {
                        ch = '\b';
                    } else if (ch == 'f') {
                        ch = '\f';
                    }
                }
                bytes.write(ch);
            }
        }
        setIndexedLookup(bytes.toByteArray(), maxIndex);
    }

    /**
     * RGB image of 8-bit CMYK samples, through the holder: the ICC route when the CMYK space is
     * an ICC profile, else its algorithmic conversion.
     */
    public BufferedImage createImage(byte[] data, int width, int height) {
        if (colorSpace instanceof ICC_ColorSpace) {
            return holder.convertToRGB(holder.convertFromICCCMYK(width, height, data, colorSpace));
        }
        return holder.algorithmicConvertCMYKImageToRGB(data, width, height);
    }

    /**
     * RGB bytes of 8-bit CMYK samples, three per pixel, through the holder.
     */
    public byte[] convertBytes(byte[] data) {
        return holder.convertIndexToRGB(data, colorSpace);
    }

    /** Bradford cone response matrix, rows of three, and its inverse */
    private static final float[] BRADFORD = {0.8951f, 0.2664f, -0.1614f, -0.7502f, 1.7135f, 0.0367f, 0.0389f, -0.0685f, 1.0296f};
    private static final float[] BRADFORD_INVERSE = {0.9869929f, -0.1470543f, 0.1599627f, 0.4323053f, 0.5183603f, 0.0492912f, -0.0085287f, 0.0400428f, 0.9684867f};
    private static final float[] D50 = {0.9642f, 1f, 0.8249f};

    /**
     * Colour of a CIE XYZ value taken under the given white point, through Java's built-in
     * CIEXYZ space (whose white is D50) after a Bradford adaptation from one white to the other.
     */
    protected static Color xyzToColor(float x, float y, float z, float[] whitePoint) {
        float[] cone = multiply(BRADFORD, new float[]{x, y, z});
        float[] white = multiply(BRADFORD, whitePoint);
        float[] d50 = multiply(BRADFORD, D50);
        for (int i = 0; i < 3; i++) {
            cone[i] = cone[i] * d50[i] / white[i];
        }
        float[] rgb = ColorSpace.getInstance(ColorSpace.CS_CIEXYZ).toRGB(multiply(BRADFORD_INVERSE, cone));
        return new Color(rgb[0], rgb[1], rgb[2]);
    }

    private static float[] multiply(float[] matrix, float[] vector) {
        float[] result = new float[3];
        for (int i = 0; i < 3; i++) {
            result[i] = matrix[i * 3] * vector[0] + matrix[i * 3 + 1] * vector[1] + matrix[i * 3 + 2] * vector[2];
        }
        return result;
    }

    /**
     * The operand at position i of n, in the order they were written (operands come reversed),
     * clamped to 0..1.
     */
    protected static float operand(String[] operands, int n, int i) {
        float value = Float.parseFloat(operands[n - 1 - i]);
        return value < 0 ? 0 : value > 1 ? 1 : value;
    }

    /**
     * Numbers of an array text such as "[0.9505 1 1.089]"; null gives the default.
     */
    protected static float[] readFloats(String text, float[] defaults) {
        return text == null ? defaults : PdfFunction.readFloats(text);
    }

    /**
     * Top-level items of an array text: names, numbers, nested "[...]" or "<<...>>" kept whole,
     * and "n g R" references joined into one item.
     */
    protected static List splitItems(String text) {
        text = text.trim();
        if (text.startsWith("[")) {
            text = text.substring(1, text.lastIndexOf(']'));
        }
        List items = new ArrayList();
        int depth = 0;
        StringBuilder item = new StringBuilder();
        for (int i = 0; i <= text.length(); i++) {
            char ch = i < text.length() ? text.charAt(i) : ' ';
            if (ch == '[' || ch == '<') {
                depth++;
            } else if (ch == ']' || ch == '>') {
                depth--;
            }
            boolean split = depth == 0 && (Character.isWhitespace(ch) || (ch == '/' && item.length() > 0));
            if (split && item.length() > 0) {
                String value = item.toString();
                int count = items.size();
                if (value.equals("R") && count >= 2) {
                    value = items.remove(count - 2) + " " + items.remove(count - 2) + " R";
                }
                items.add(value);
                item.setLength(0);
            }
            if (!Character.isWhitespace(ch) || depth > 0) {
                item.append(ch);
            }
        }
        return items;
    }
}

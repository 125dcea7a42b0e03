/*
 * Holds per-parse settings and shared helpers for a PDF renderer: it maps color space names and
 * dictionaries to ColorSpaceHandler objects, converts CMYK and other images or byte buffers to
 * RGB, and forwards font substitution tables to StandardFonts. getColorSpaceInstance(String, Map,
 * ...) normalizes a name, classifies it with convertNameToID, and either builds a Separation
 * handler or passes the work to the five-argument overload. That overload unwraps Indexed and
 * ICCBased to their base or alternate spaces, picks a handler and attaches any Indexed palette.
 * The profile-based CMYK conversion is built lazily by initCMYKColorspace on the first
 * convertIndexToRGB call and kept in instance fields for later calls. The image conversions run
 * their raster work inside try blocks that log through AtDebug and return null, the input or a
 * partly built result rather than throwing.
 */
package com.selnorio.pdfprint.common;

import com.selnorio.common.utils.AtDebug;
import com.selnorio.common.utils.GraphicsUtil;
import com.selnorio.pdfprint.AtPdfException;
import com.selnorio.pdfprint.PdfSetupParams;
import com.selnorio.pdfprint.c.AlgorithmicCmykSpace;
import com.selnorio.pdfprint.c.CalRgbColorSpace;
import com.selnorio.pdfprint.c.ColorSpaceHandler;
import com.selnorio.pdfprint.c.LabColorSpace;
import com.selnorio.pdfprint.c.SeparationColorSpace;
import com.selnorio.pdfprint.c.CmykColorOperator;
import com.selnorio.pdfprint.c.RgbColorOperator;
import com.selnorio.pdfprint.c.CalGrayColorSpace;
import com.selnorio.pdfprint.c.DeviceNColorSpace;
import com.selnorio.pdfprint.c.PatternColorSpace;
import com.selnorio.pdfprint.c.IccBasedColorSpace;
import com.selnorio.pdfprint.c.DeviceGrayColorSpace;
import com.selnorio.pdfprint.function.PdfUtil;
import com.selnorio.pdfprint.objects.PdfDictionary;
import com.selnorio.pdfprint.fonts.StandardFonts;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.JPanel;

public class PdfParseInfoHolder implements Serializable {
    /**
     * Color space IDs produced by convertNameToID and switched on in getColorSpaceInstance;
     * UNKNOWN is -1, the same value String.indexOf returns for a missing substring, which is why
     * the name tests compare against it.
     */
    public static final int UNKNOWN = -1;
    public static final int ICC = 7;
    public static final int CAL_GRAY = 4;
    public static final int DDEVICE_GRAY = 1;
    public static final int DEVICE_N = 11;
    public static final int SEPERATION = 10;
    public static final int PATTERN = 9;
    public static final int LAB = 6;
    public static final int INDEXED = 8;
    public static final int DEVICE_RGB = 2;
    public static final int CAL_RGB = 5;
    public static final int DEVICE_CMYK = 3;
    private PdfSetupParams pdfSetupParams;
    /**
     * Starts at 1 and changes only through setCurentParsingPageNumber; nothing in this class reads
     * it besides the getter.
     */
    private int currentParsingPageNumber = 1;
    /**
     * One static panel shared by every holder, used only as a source of FontMetrics in
     * getFontMetrics.
     */
    static JPanel swingPane = new JPanel();
    private ColorSpace defaultColorSpace;
    /**
     * targetColorSpace, cmykToRgbOp and compatibleColorModel are filled together by
     * initCMYKColorspace; a null cmykToRgbOp means that setup has not run yet.
     */
    private ColorSpace targetColorSpace;
    private ColorConvertOp cmykToRgbOp = null;
    private ColorModel compatibleColorModel = null;
    /**
     * Defaults to a one-character string holding Character.MAX_VALUE and can be replaced through
     * setDataMarker.
     */
    private String dataMarker = String.valueOf(Character.MAX_VALUE);

    public PdfSetupParams getPdfSetupParams() {
        return this.pdfSetupParams;
    }

    public void setPdfSetupParams(PdfSetupParams pdfSetupParams) {
        this.pdfSetupParams = pdfSetupParams;
    }

    public void setCurentParsingPageNumber(int currentParsingPageNumber) {
        this.currentParsingPageNumber = currentParsingPageNumber;
    }

    public int getCurentParsingPageNumber() {
        return this.currentParsingPageNumber;
    }

    public FontMetrics getFontMetrics(Font fontToUse) {
        return swingPane.getFontMetrics(fontToUse);
    }

    public RenderingHints getRenderingHints() {
        return GraphicsUtil.getRenderingHints();
    }

    /**
     * Order matters: every test is a substring match and the first hit wins. "Indexed",
     * "Separation", "DeviceN" and "Pattern" come first because those strings also name a base
     * space. CalGray and CalRGB come before the bare "RGB" and "G" tests, which would match them
     * too. The "G" fallback matches any text with a capital G, so it must stay last.
     */
    public final int convertNameToID(String name) {
        // Example: "/ICCBased 12 0 R" misses every test from Separation through Lab, so it returns
        // ICC; a name with none of the listed substrings and no capital G, such as "", stays
        // UNKNOWN.
        int id = UNKNOWN;
        if (name.indexOf("Separation") != UNKNOWN) {
            id = SEPERATION;
        } else if (name.indexOf("Indexed") != UNKNOWN) {
            id = INDEXED;
        } else if (name.indexOf("DeviceN") != UNKNOWN) {
            id = DEVICE_N;
        } else if (name.indexOf("Pattern") != UNKNOWN) {
            id = PATTERN;
        } else if ((name.indexOf("DeviceCMYK")!= UNKNOWN) | (name.indexOf("CMYK") != UNKNOWN)) {
            id = DEVICE_CMYK;
        } else if (name.indexOf("CalGray") != UNKNOWN) {
            id = CAL_GRAY;
        } else if (name.indexOf("CalRGB") != UNKNOWN) {
            id = CAL_RGB;
        } else if (name.indexOf("Lab") != UNKNOWN) {
            id = LAB;
        } else if (name.indexOf("ICCBased") != UNKNOWN) {
            id = ICC;
        } else if ((name.indexOf("DeviceRGB") != UNKNOWN) | (name.indexOf("RGB") != UNKNOWN)) {
            id = DEVICE_RGB;
        } else if ((name.indexOf("DeviceGray") != UNKNOWN) | (name.indexOf("G") != UNKNOWN)) {
            id = DDEVICE_GRAY;
        }

        return id;
    }

    /**
     * Entry point for a color space given either as a plain name or as a parsed dictionary map.
     * When the map is non-empty its "rawValue" text is used, unless that text has no "/" name in
     * it; the result is classified, Separation is built here, and every other kind goes to the
     * five-argument overload with the same map.
     */
    public final ColorSpaceHandler getColorSpaceInstance(String name, Map id, PdfDictionary pdfDoc, PdfParseInfoHolder pdfParseInfo) {
        String val = "";
        if (id != null && id.size() > 0) {
            val = PdfUtil.normalizeSpaces((String) id.get("rawValue"));
            if (val.indexOf("/") == UNKNOWN) {
                Iterator id1 = id.keySet().iterator();
                // no name in the raw bytes: the color space name is the dictionary key
                val = "";

                // Keys come out in the map's iteration order, so with more than one key besides
                // rawValue the order of the joined name is not fixed by this code.
                while (id1.hasNext()) {
                    String key = (String) id1.next();
                    if (!key.equals("rawValue")) {
                        val = val + key;
                    }
                }
            }
        } else {
            // With no map, or an empty one, the name argument itself is normalized and classified.
            val = PdfUtil.normalizeSpaces(name);
        }

        int id2 = this.convertNameToID(val);
        return (ColorSpaceHandler) (id2 == SEPERATION ? new SeparationColorSpace(pdfDoc, val, id, pdfParseInfo) : this.getColorSpaceInstance(val, id2, id, pdfDoc, pdfParseInfo));
    }

    /**
     * Resolves a classified color space into a handler. Indexed is first unwrapped to its base
     * space and palette, ICCBased is then replaced by its Alternate when one is found, and the
     * final id picks the handler; an Indexed palette is attached last. info may be null on entry
     * and is parsed from val when val holds an inline dictionary.
     */
    public final ColorSpaceHandler getColorSpaceInstance(String val, int id, Map info, PdfDictionary pdfDoc, PdfParseInfoHolder pdfParseInfo) {
        boolean hasIndirect = false;
        ColorSpaceHandler cs_ = null;
        String firstLine = "";
        String hival = "";
        if (info == null && val.indexOf("<<") != UNKNOWN) {
            info = PdfUtil.parseDictionary(val);
        }

        // Default handler: an id that none of the branches below match, such as UNKNOWN or a
        // Separation base reached through Indexed, leaves this RGB handler in place.
        cs_ = new RgbColorOperator(pdfParseInfo);
        if (id == INDEXED) {
            // Everything after the 8-character "/Indexed" is split on spaces and ']'. Example:
            // "[/Indexed /DeviceRGB 255 <...>]" yields base "/DeviceRGB", firstLine "255" and
            // hival "<...>".
            int indexedPos = val.indexOf("/Indexed");
            val = val.substring(indexedPos + 8, val.length());
            val = val.trim();
            StringTokenizer tokenizer = new StringTokenizer(val, "] ");
            val = tokenizer.nextToken();
            String indirectContent;
            // When the first token is a bare "[", the base name is rebuilt from info's keys other
            // than rawValue.
            if (val.equals("[")) {
                val = "";
                Iterator colorSpace = info.keySet().iterator();

                while (colorSpace.hasNext()) {
                    Object ics = colorSpace.next();
                    indirectContent = ics.toString();
                    if (!indirectContent.equals("rawValue")) {
                        val = val + indirectContent;
                    }
                }
            }

            firstLine = tokenizer.nextToken();
            hival = tokenizer.nextToken();
            // Example: "/Indexed 12 0 R 255 14 0 R" gives tokens 12, 0, R, so object 12 0 R is
            // read as the base; then firstLine becomes 255 and hival 14, and the loop below
            // appends " 0 R" so hival ends as "14 0 R".
            if (hival.equals("R")) {
                // the base color space is an indirect reference
                indirectContent = "" + val + " " + firstLine + " R";
                Map source = pdfDoc.readObject(indirectContent, true, null);
                val = (String) source.get("rawValue");
                val = PdfUtil.normalizeSpaces(val).trim();
                // An empty rawValue means the referenced object is a dictionary, so it replaces
                // info and its keys form the base name, as in the other overload.
                if (val.length() == 0) {
                    info = source;
                    val = "";
                    Iterator entry = source.keySet().iterator();

                    while (entry.hasNext()) {
                        Object key = entry.next();
                        String idx_ = key.toString();
                        if (!idx_.equals("rawValue")) {
                            val = val + idx_;
                        }
                    }
                }

                firstLine = tokenizer.nextToken();
                hival = tokenizer.nextToken();
            }

            // Remaining tokens are rejoined with single spaces, so a palette given as a reference
            // or as a string containing spaces arrives as one value.
            while (tokenizer.hasMoreTokens()) {
                hival = hival + " " + tokenizer.nextToken();
            }

            // Set for every Indexed space; it tells the final step to attach the palette once the
            // base handler exists.
            hasIndirect = true;
            id = this.convertNameToID(val);
        }

        if (id == ICC) {
            // Takes the text after the 9-character "/ICCBased", cut at the first ']'. With " R" in
            // it, the text is an object reference whose dictionary supplies Alternate; otherwise
            // the trimmed text itself is taken as the alternate.
            int ics = val.indexOf("/ICCBased");
            String iccLoc = val.substring(ics + 9);
            ics = iccLoc.indexOf("]");
            if (ics != UNKNOWN) {
                iccLoc = iccLoc.substring(0, ics);
            }

            String alternate;
            if (iccLoc.indexOf(" R") != UNKNOWN) {
                Map source = pdfDoc.readObject(iccLoc.trim(), false, null);
                alternate = (String) source.get("Alternate");
            } else {
                alternate = iccLoc.trim();
            }

            // An alternate longer than one character replaces the ICCBased space, so an Alternate
            // of "/DeviceRGB" ends in the device RGB handler; IccBasedColorSpace is built only
            // when no alternate is usable or the alternate still classifies as ICC.
            if (alternate != null && alternate.length() > 1) {
                val = alternate;
                id = this.convertNameToID(val);
            }
        }

        if (id == DDEVICE_GRAY) {
            cs_ = new DeviceGrayColorSpace(pdfParseInfo);
        } else if (id == DEVICE_RGB) {
            cs_ = new RgbColorOperator(pdfParseInfo);
        } else if (id == DEVICE_CMYK) {
            cs_ = new CmykColorOperator(pdfParseInfo);
        } else if (id == 4) {
            // CalGray parameters sit either under a "CalGray" key or, when that key is absent,
            // directly in info; WhitePoint, BlackPoint and Gamma are each resolved through pdfDoc.
            Map ics1 = (Map) info.get("CalGray");
            if (ics1 == null) {
                ics1 = info;
            }

            String iss1 = pdfDoc.resolveValue((String) ((Map) ics1).get("WhitePoint"));
            String entry1 = pdfDoc.resolveValue((String) ((Map) ics1).get("BlackPoint"));
            String val_ = pdfDoc.resolveValue((String) ((Map) ics1).get("Gamma"));
            cs_ = new CalGrayColorSpace(iss1, entry1, val_, pdfParseInfo);
        } else if (id == 5) {
            // CalRGB uses the same lookup and also passes Matrix to the handler.
            Map rgb = (Map) info.get("CalRGB");
            if (rgb == null) {
                rgb = info;
            }

            String wp = pdfDoc.resolveValue((String) ((Map) rgb).get("WhitePoint"));
            String bp = pdfDoc.resolveValue((String) ((Map) rgb).get("BlackPoint"));
            String c_ = pdfDoc.resolveValue((String) ((Map) rgb).get("Matrix"));
            String gamma_ = pdfDoc.resolveValue((String) ((Map) rgb).get("Gamma"));
            cs_ = new CalRgbColorSpace(wp, bp, c_, gamma_, pdfParseInfo);
        } else if (id == 6) {
            // Like CalGray and CalRGB, without a "Lab" entry info itself is the parameter
            // dictionary (an inline "[/Lab <<...>>]").
            Hashtable i = (Hashtable) info.get("Lab");
            if (i == null) {
                i = (Hashtable) info;
            }
            String lwp = pdfDoc.resolveValue((String) i.get("WhitePoint"));
            String lbp = pdfDoc.resolveValue((String) i.get("BlackPoint"));
            String rg = pdfDoc.resolveValue((String) i.get("Range"));
            cs_ = new LabColorSpace(lwp, lbp, rg, pdfParseInfo);
        } else if (id == ICC) {
            cs_ = new IccBasedColorSpace(pdfDoc, val, pdfParseInfo);
        } else if (id == PATTERN) {
            cs_ = new PatternColorSpace(pdfParseInfo);
        } else if (id == DEVICE_N) {
            cs_ = new DeviceNColorSpace(pdfDoc, val, info, pdfParseInfo);
        }

        if (hasIndirect) {
            // firstLine now holds the highest palette index; parseInt throws NumberFormatException
            // if it is not an integer, and nothing here catches it. A palette ending in " R" is
            // read as a stream, otherwise the hival text goes to setIndexed together with the base
            // name.
            int maxIndex = Integer.parseInt(firstLine);
            if (hival.endsWith(" R")) {
                ((ColorSpaceHandler) cs_).setIndexedLookup(pdfDoc.readStream(hival), maxIndex);
            } else {
                ((ColorSpaceHandler) cs_).setIndexed(hival, val, maxIndex);
            }
        }

        return (ColorSpaceHandler) cs_;
    }

    /**
     * Wraps raw CMYK bytes, four per pixel, as an image in the given color space without
     * converting them; that space must have four components to match the model. Input shorter than
     * w*h*4 is copied into a zero-filled array of full size, and longer input is used as is.
     * Example: w=2, h=1 with 6 bytes gives an 8-byte buffer whose last two bytes are 0.
     */
    public BufferedImage convertFromICCCMYK(int w, int h, byte[] idx, ColorSpace iccRgbObj) {
        BufferedImage img = null;

        try {

            int e = w * h * 4;
            byte[] page_n_cns = idx;
            if (idx.length < e) {
                page_n_cns = new byte[e];
                System.arraycopy(idx, 0, page_n_cns, 0, idx.length);
            }

            DataBufferByte dbb = new DataBufferByte(page_n_cns, page_n_cns.length);
            WritableRaster o_WRaster = Raster.createInterleavedRaster(dbb, w, h, w * 4, 4, new int[]{0, 1, 2, 3}, null);
            // Transparency 1 is Transparency.OPAQUE and transfer type 0 is DataBuffer.TYPE_BYTE,
            // matching a byte buffer with no alpha band.
            ComponentColorModel o_cm = new ComponentColorModel(iccRgbObj, new int[]{8, 8, 8, 8}, false, false, 1, 0);
            img = new BufferedImage(o_cm, o_WRaster, false, null);
        } catch (Exception ex) {
            AtDebug.debug(ex);
        }

        return img;
    }

    /**
     * Same wrapping for an existing DataBuffer, without padding; the buffer must already hold
     * w*h*4 elements, or raster creation fails and null is returned.
     */
    public BufferedImage convertFromICCCMYK(int w, int h, DataBuffer idx, ColorSpace iccRgbObj) {
        BufferedImage img = null;

        try {
            WritableRaster e = Raster.createInterleavedRaster(idx, w, h, w * 4, 4, new int[]{0, 1, 2, 3}, null);
            ComponentColorModel o_cm = new ComponentColorModel(iccRgbObj, new int[]{8, 8, 8, 8}, false, false, 1, 0);
            img = new BufferedImage(o_cm, e, false, null);
        } catch (Exception ex) {
            AtDebug.debug(ex);
        }

        return img;
    }

    /**
     * Converts CMYK bytes to sRGB bytes through the lazily built profile conversion, treating them
     * as one row of idx.length/4 pixels. Example: 8 input bytes make a 2x1 raster and come back as
     * 6 RGB bytes; leftover bytes beyond a multiple of 4 are not converted.
     */
    public byte[] convertIndexToRGB(byte[] idx, ColorSpace iccRgbObj) {
        if (iccRgbObj == null) {
            iccRgbObj = this.defaultColorSpace;
        }

        try {
            int e = idx.length / 4;
            int h = 1;
            DataBufferByte dbb = new DataBufferByte(idx, idx.length);
            WritableRaster o_WRaster = Raster.createInterleavedRaster(dbb, e, h, e * 4, 4, new int[]{0, 1, 2, 3}, null);
            // The first call builds the conversion through initCMYKColorspace; its AtPdfException
            // is caught below like any other failure.
            if (this.cmykToRgbOp == null) {
                this.initCMYKColorspace();
            }

            WritableRaster o_WRaster_rgb = this.compatibleColorModel.createCompatibleWritableRaster(e, h);

            this.cmykToRgbOp.filter(o_WRaster, o_WRaster_rgb);
            int s = e * h * 3;
            // idx is replaced only here, so a failure during setup or filtering returns the
            // caller's CMYK bytes unchanged.
            idx = new byte[s];
            DataBuffer o_DBuf_rgb = o_WRaster_rgb.getDataBuffer();

            // Copies the first e*3 elements of the RGB raster's buffer, which holds 3 bytes per
            // pixel in a one-row raster.
            for (int i = 0; i < s; ++i) {
                idx[i] = (byte) o_DBuf_rgb.getElem(i);
            }
        } catch (Exception ex) {
            AtDebug.debug(ex);
        }

        return idx;
    }

    /**
     * Type 1 is BufferedImage.TYPE_INT_RGB, and images already of that type are returned as they
     * are. Other images are drawn into a new TYPE_INT_RGB image through ColorConvertOp with the
     * shared rendering hints; if filtering throws, the newly created destination is returned as it
     * stands.
     */
    public final BufferedImage convertToRGB(BufferedImage sourceImg) {
        BufferedImage dest = sourceImg;
        if (sourceImg == null) {
            return null;
        } else {
            if (sourceImg.getType() != 1) {
                try {
                    BufferedImage e = sourceImg;
                    dest = new BufferedImage(e.getWidth(), e.getHeight(), 1);
                    ColorConvertOp op = new ColorConvertOp(this.getRenderingHints());
                    dest = op.filter(e, dest);
                } catch (Exception ex) {
                    AtDebug.debug(ex);
                }
            }

            return dest;
        }
    }

    /**
     * Type 2 is TYPE_INT_ARGB. Unlike convertToRGB there is no null check, so null input throws
     * NullPointerException at getType outside the try; no rendering hints are passed to the
     * conversion.
     */
    public final BufferedImage convertToARGB(BufferedImage sourceImg) {
        BufferedImage dest = sourceImg;
        if (sourceImg.getType() != 2) {
            try {
                BufferedImage e = sourceImg;
                dest = new BufferedImage(e.getWidth(), e.getHeight(), 2);
                ColorConvertOp op = new ColorConvertOp((RenderingHints) null);
                dest = op.filter(e, dest);
            } catch (Exception ex) {
                AtDebug.debug(ex);
            }
        }

        return dest;
    }

    /**
     * Converts interleaved 8-bit CMYK to a TYPE_INT_RGB image. K is added to each of C, M and Y
     * and clamped to 1, and the pixel is then mixed from the corners of the CMY cube with
     * trilinear weights, each corner carrying fixed RGB values.
     */
    public final BufferedImage algorithmicConvertCMYKImageToRGB(byte[] data, int width, int height) {
        BufferedImage dest = null;
        long pixelCount = (long) width * (long) height;
        // Rejects non-positive sizes and images whose CMYK byte count would exceed the int range,
        // returning null.
        if (width <= 0 || height <= 0 || pixelCount * 4L > Integer.MAX_VALUE) {
            return dest;
        }
        // Converts at most width*height pixels and only whole 4-byte groups actually present; raw
        // is sized for the full image, so pixels without input stay 0,0,0. Example: a 2x1 image
        // with 6 bytes converts one pixel and leaves the second black.
        int bytesCount = (int) Math.min(pixelCount * 4L, (long) (data.length - data.length % 4));
        byte[] raw = new byte[(int) (pixelCount * 3L)];
        int rawCount = 0;

        for (int i = 0; i < bytesCount; i += 4) {
            double scale = 255.0D;
            double C = (double) (data[i] & 255) / scale;
            double M = (double) (data[i + 1] & 255) / scale;
            double Y = (double) (data[i + 2] & 255) / scale;
            double K = (double) (data[i + 3] & 255) / scale;
            double one = 1.0D;
            double Cc = this.clampUnit(C + K);
            double Cm = this.clampUnit(M + K);
            double Cy = this.clampUnit(Y + K);
            // weights of the corner colors of the CMY cube
            double Iwhite = (one - Cc) * (one - Cm) * (one - Cy);
            double Icyan = Cc * (one - Cm) * (one - Cy);
            double Imagenta = (one - Cc) * Cm * (one - Cy);
            double Iyellow = (one - Cc) * (one - Cm) * Cy;
            double Ired = (one - Cc) * Cm * Cy;
            double Igreen = Cc * (one - Cm) * Cy;
            double Iblue = Cc * Cm * (one - Cy);
            // The black corner weight Cc*Cm*Cy is left out because it adds 0 to every channel.
            // Example: C=M=Y=K=0 gives Iwhite=1 and R=G=B=255; K=255 makes Cc=Cm=Cy=1, every
            // listed weight 0, and R=G=B=0.
            double R = this.clampUnit(Iwhite + 0.9137D * Imagenta + 0.9961D * Iyellow + 0.9882D * Ired);
            double G = this.clampUnit(Iwhite + 0.6196D * Icyan + Iyellow + 0.5176D * Igreen);
            double B = this.clampUnit(Iwhite + 0.7804D * Icyan + 0.5412D * Imagenta + 0.0667D * Ired + 0.2118D * Igreen + 0.4863D * Iblue);
            // The cast keeps the low byte, so 255 is stored as -1, which reads back as 0xFF in an
            // unsigned byte raster.
            raw[rawCount++] = (byte) (int) (scale * R);
            raw[rawCount++] = (byte) (int) (scale * G);
            raw[rawCount++] = (byte) (int) (scale * B);
        }

        try {
            int[] e = new int[]{0, 1, 2};
            DataBufferByte dbb = new DataBufferByte(raw, raw.length);
            // setData copies the 3-band byte raster into the TYPE_INT_RGB image's own storage.
            dest = new BufferedImage(width, height, 1);
            WritableRaster WR = Raster.createInterleavedRaster(dbb, width, height, width * 3, 3, e, null);
            dest.setData(WR);
        } catch (Exception ex) {
            AtDebug.debug(ex);
        }

        return dest;
    }

    /**
     * Variant that reads components as doubles from any DataBuffer: C minus K sets the base level
     * of every channel, and M and Y are offset around 128 and weighted into the channels.
     */
    public final BufferedImage algorithmicConvertCMYKImageToRGB(DataBuffer DBR, int width, int height, boolean raster) {
        BufferedImage dest = null;
        long pixelCount = (long) width * (long) height;
        if (width <= 0 || height <= 0 || pixelCount * 4L > Integer.MAX_VALUE) {
            return dest;
        }
        int elemCount = DBR.getSize();
        int bytesCount = (int) Math.min(pixelCount * 4L, (long) (elemCount - elemCount % 4));
        byte[] raw1 = new byte[(int) (pixelCount * 3L)];
        int R = 0;
        int G = 0;
        int B = 0;
        // Negative starting values cannot equal any element of an unsigned byte buffer, so the
        // first pixel of such data is always computed; later runs of identical pixels reuse R, G
        // and B.
        double lastC = -1.0D;
        double lastM = -1.12D;
        double lastY = -1.12D;
        double lastK = -1.21D;
        int i2 = 0;

        for (int i = 0; i < bytesCount; i += 4) {
            double C = DBR.getElemDouble(i + 0);
            double M = DBR.getElemDouble(i + 1);
            double Y = DBR.getElemDouble(i + 2);
            double K = DBR.getElemDouble(i + 3);
            // recompute only when the pixel differs from the previous one
            if (lastC != C || lastM != M || lastY != Y || lastK != K) {
                lastC = C;
                lastM = M;
                lastY = Y;
                lastK = K;
                // Example: C=200, M=Y=128, K=0 gives R=G=B=200; C=100 with K=150 goes negative and
                // clamps to 0.
                R = this.clampToByte(C - K + 1.402D * (Y - 128.0D));
                G = this.clampToByte(C - K - 0.34414D * (M - 128.0D) - 0.71414D * (Y - 128.0D));
                B = this.clampToByte(C - K + 1.772D * (M - 128.0D));
                // C at 255 with equal M and Y is forced to white whatever K is; for example C=255,
                // M=Y=0, K=0 would otherwise give R=75 from 255-179.456.
                if (C == 255.0D && Y == M) {
                    R = 255;
                    G = 255;
                    B = 255;
                }
            }

            raw1[i2++] = (byte) R;
            raw1[i2++] = (byte) G;
            raw1[i2++] = (byte) B;
        }

        try {
            int[] e = new int[]{0, 1, 2};
            DataBufferByte dbb = new DataBufferByte(raw1, raw1.length);
            dest = new BufferedImage(width, height, 1);
            WritableRaster WR = Raster.createInterleavedRaster(dbb, width, height, width * 3, 3, e, null);
            dest.setData(WR);
        } catch (Exception ex) {
            AtDebug.debug(ex);
        }

        return dest;
    }

    /**
     * Truncates toward zero before clamping, so -0.7 becomes 0 and 255.9 becomes 255.
     */
    private final int clampToByte(double v) {
        int n = (int) v;
        if (n < 0) {
            n = 0;
        }

        if (n > 255) {
            n = 255;
        }

        return n;
    }

    /**
     * cs is a BufferedImage type constant such as TYPE_INT_RGB, not a ColorSpace. The image is
     * converted even if it already has that type; on failure the new destination is returned as it
     * stands, or the source if the destination could not be created.
     */
    public final BufferedImage convertColorspace(BufferedImage sourceImg, int cs) {
        BufferedImage dest = sourceImg;

        try {
            BufferedImage e = sourceImg;
            dest = new BufferedImage(e.getWidth(), e.getHeight(), cs);
            ColorConvertOp op = new ColorConvertOp((RenderingHints) null);
            dest = op.filter(e, dest);
        } catch (Exception ex) {
            AtDebug.debug(ex);
        }

        return dest;
    }

    /**
     * Source profile is the bundled cmyk.icm, or AlgorithmicCmykSpace when it is not bundled;
     * target is sRGB (1000 is ColorSpace.CS_sRGB), with a matching 3x8-bit model. Failures are
     * rethrown as AtPdfException.
     */
    void initCMYKColorspace() throws AtPdfException {
        try {
            InputStream e = this.getClass().getResourceAsStream("/com/selnorio/pdfprint/resources/cmm/cmyk.icm");
            ColorSpace iccRgbObj = e == null ? new AlgorithmicCmykSpace(this) : new ICC_ColorSpace(ICC_Profile.getInstance(e));
            ICC_Profile iccProfileObj = ICC_Profile.getInstance(1000);
            this.targetColorSpace = new ICC_ColorSpace(iccProfileObj);
            // This 3-band byte model supplies the destination raster in convertIndexToRGB, so its
            // layout must match the 3-bytes-per-pixel copy there.
            this.compatibleColorModel = new ComponentColorModel(this.targetColorSpace, new int[]{8, 8, 8}, false, false, 1, 0);
            // Assigned last, so a non-null cmykToRgbOp means the target space and model were also
            // set.
            this.cmykToRgbOp = new ColorConvertOp(iccRgbObj, this.targetColorSpace, this.getRenderingHints());
        } catch (Exception ex) {
            AtDebug.debug(ex);
            throw new AtPdfException(ex.getMessage());
        }
    }

    /**
     * Clamps to the range 0 to 1; used after adding K so that sums above 1 saturate.
     */
    private double clampUnit(double idx) {
        if (idx < 0.0D) {
            idx = 0.0D;
        }

        if (idx > 1.0D) {
            idx = 1.0D;
        }

        return idx;
    }

    public void clean() {
    }

    public void setDataMarker(String dataMarker) {
        this.dataMarker = dataMarker;
    }

    public String getDataMarker() {
        return this.dataMarker;
    }

    /**
     * The substitution methods store nothing here: each forwards to StandardFonts.getInstance(),
     * so the entries live in that object rather than in this holder.
     */
    public void putSubstitutionTable(Object fontname, Object info) {
        StandardFonts.getInstance().putSubstitutionTable(fontname, info);
    }

    public Map getSubstitutionTable() {
        return StandardFonts.getInstance().getSubstitutionTable();
    }

    public void putSubstitutionLocation(Object fontname, Object lcn) {
        StandardFonts.getInstance().putSubstitutionLocation(fontname, lcn);
    }

    public Map getSubstitutionLocation() {
        return StandardFonts.getInstance().getSubstitutionLocation();
    }

    public void putSubstitutionAliasTable(Object fontname, Object alias) {
        StandardFonts.getInstance().putSubstitutionAliasTable(fontname, alias);
    }

    public Map getSubstitutionAliasTable() {
        return StandardFonts.getInstance().getSubstitutionAliasTable();
    }
}

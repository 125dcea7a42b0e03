/*
 * Checks the colours that PdfParseInfoHolder's colour space handlers produce for device, indexed,
 * pattern, CIE-based and separation spaces. Each colour case goes through convert, which gets a
 * handler from the shared holder, gives it the operands and reads back a java.awt.Color;
 * assertColor then compares that colour channel by channel. The device cases show that handlers
 * read their operands in reverse order, with the last operand as the first component, and the
 * other cases rely on that too. The separation case first writes a real PDF so that its tint
 * function can be resolved through a loaded PdfDocument.
 */
package com.selnorio.pdfprint.c;

import static org.junit.Assert.assertEquals;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfIndirectReference;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfWriter;
import com.selnorio.pdfprint.common.PdfParseInfoHolder;
import com.selnorio.pdfprint.function.PdfDocument;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.Map;

import org.junit.Test;

/**
 * Colours converted through the colour spaces that PdfParseInfoHolder builds.
 */
public class ColorSpaceTest {

    /**
     * One holder serves every test, as the object called and also as the holder argument passed
     * back into getColorSpaceInstance.
     */
    private final PdfParseInfoHolder holder = new PdfParseInfoHolder();

    /**
     * A document with no source, used only in the branch that supplies a parameter map.
     */
    private final PdfDocument emptyDocument = new PdfDocument(null);

    /** A space given by its array alone, or with the parameter dictionary of a CIE-based space. */
    private Color convert(String name, Map entries, PdfDocument doc, String... operands) {
        // Without a map, the space is resolved from its array text and doc, which the separation
        // case needs for its indirect reference. With a map, the caller's doc is ignored,
        // emptyDocument is used, and the ID from convertNameToID is passed as well.
        ColorSpaceHandler space = entries == null ? holder.getColorSpaceInstance(name, null, doc, holder)
                : holder.getColorSpaceInstance(name, holder.convertNameToID(name), entries, emptyDocument, holder);
        // The count is the full array length, so every operand given is read.
        space.setColor(operands, operands.length);
        return space.getColor();
    }

    private static void assertColor(int red, int green, int blue, Color color) {
        // Each channel may differ by up to 2 from the expected value.
        assertEquals("red", red, color.getRed(), 2);
        assertEquals("green", green, color.getGreen(), 2);
        assertEquals("blue", blue, color.getBlue(), 2);
    }

    @Test
    public void deviceSpacesWithOperandsInReverseOrder() {
        assertColor(128, 128, 128, convert("/DeviceGray", null, null, "0.5"));
        // Operands arrive last component first: 0, 0, 1 is read as red 1, green 0, blue 0, which
        // is pure red.
        assertColor(255, 0, 0, convert("/DeviceRGB", null, null, "0", "0", "1"));
        // pure cyan through the holder's CMYK conversion (AlgorithmicCmykSpace without the profile)
        assertColor(0, 157, 199, convert("/DeviceCMYK", null, null, "0", "0", "0", "1"));
        // Here the 1 lands on the last CMYK component, which gives full black.
        assertColor(0, 0, 0, convert("/DeviceCMYK", null, null, "1", "0", "0", "0"));
    }

    @Test
    public void indexedPalettesOnRgbAndCmykBases() {
        // The high index is 1, so each palette has two entries and operand 1 picks the second. The
        // CMYK case therefore expects the same cyan as the device test, and the Gray palette is
        // given as a literal string instead of hex.
        assertColor(0, 255, 0, convert("[/Indexed /DeviceRGB 1 <ff0000 00ff00>]", null, null, "1"));
        assertColor(0, 157, 199, convert("[/Indexed /DeviceCMYK 1 <00000000 ff000000>]", null, null, "1"));
        assertColor(128, 128, 128, convert("[/Indexed /DeviceGray 1 (\\000\\200)]", null, null, "1"));
    }

    @Test
    public void anUncolouredPatternOverCmykIsAPatternSpace() {
        // An uncoloured pattern names its base after /Pattern, yet the handler still reports the
        // pattern type, not CMYK.
        assertEquals(PdfParseInfoHolder.PATTERN,
                holder.getColorSpaceInstance("[/Pattern /DeviceCMYK]", null, null, holder).getColorSpaceType());
    }

    @Test
    public void cieBasedSpaces() {
        // Lab gets its parameter dictionary nested under the key Lab, while CalRGB and CalGray get
        // their parameters directly.
        Map lab = new Hashtable();
        lab.put("Lab", entries("WhitePoint", "[0.9505 1 1.089]"));
        // Reversed, 100 is the lightness and 0, 0 are a and b, which is the white point, so the
        // result is white. Lightness 50 gives 119, not the linear midpoint 128.
        assertColor(255, 255, 255, convert("[/Lab]", lab, null, "0", "0", "100"));
        assertColor(119, 119, 119, convert("[/Lab]", lab, null, "0", "0", "50"));

        // the sRGB primaries and gamma as CalRGB parameters give sRGB back
        Map calRgb = entries("WhitePoint", "[0.9505 1 1.089]", "Gamma", "[2.2 2.2 2.2]",
                "Matrix", "[0.4124 0.2126 0.0193 0.3576 0.7152 0.1192 0.1805 0.0722 0.9505]");
        assertColor(255, 255, 255, convert("[/CalRGB]", calRgb, null, "1", "1", "1"));
        // Reversed, 1, 0, 0 sets only blue, and with sRGB parameters the result is pure blue.
        assertColor(0, 0, 255, convert("[/CalRGB]", calRgb, null, "1", "0", "0"));

        // There is no Gamma entry, and the expected 188 is the sRGB encoding of 0.5 taken as
        // linear luminance.
        assertColor(188, 188, 188, convert("[/CalGray]", entries("WhitePoint", "[0.9505 1 1.089]"), null, "0.5"));
    }

    @Test
    public void separationRunsTheTintTransformIntoTheAlternate() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document();
        // The PDF is written so that the tint function becomes an indirect object that a loaded
        // PdfDocument can resolve.
        PdfWriter writer = PdfWriter.getInstance(document, out);
        document.open();
        PdfDictionary tint = new PdfDictionary();
        // A type 2 function with Domain 0 to 1 and exponent 1 gives C0 + t(C1 - C0). Tint 0
        // therefore yields CMYK 0 0 0 0 and tint 1 yields 0 1 1 0.
        tint.put(new PdfName("FunctionType"), new PdfNumber(2));
        tint.put(new PdfName("Domain"), new PdfArray(new float[]{0, 1}));
        tint.put(new PdfName("C0"), new PdfArray(new float[]{0, 0, 0, 0}));
        tint.put(new PdfName("C1"), new PdfArray(new float[]{0, 1, 1, 0}));
        tint.put(new PdfName("N"), new PdfNumber(1));
        PdfIndirectReference ref = writer.addToBody(tint).getIndirectReference();
        // Gives the document a page before it is closed.
        document.add(new Paragraph("spot"));
        document.close();
        PdfDocument doc = new PdfDocument(null);
        doc.loadBytes(out.toByteArray());

        // The function is referred to by its object number with generation 0, in PDF indirect
        // reference form.
        String function = ref.getNumber() + " 0 R";
        // full tint: magenta and yellow ink, a red
        assertColor(251, 0, 17, convert("[/Separation /Spot /DeviceCMYK " + function + "]", null, doc, "1"));
        // Tint 0 gives all-zero CMYK, which is no ink and so white.
        assertColor(255, 255, 255, convert("[/Separation /Spot /DeviceCMYK " + function + "]", null, doc, "0"));
    }

    /**
     * Pairs alternating keys and values. An odd count throws ArrayIndexOutOfBoundsException, and
     * Hashtable rejects null keys or values.
     */
    private static Map entries(String... keysAndValues) {
        Map map = new Hashtable();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}

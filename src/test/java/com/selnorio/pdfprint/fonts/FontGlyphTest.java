/*
 * Each test writes a small PDF with iText, reads the first font of page 1 into one of the font
 * classes through load, and checks glyphs with assertGlyph and draw. A glyph passes when its
 * advance width matches iText's own and its outline leaves ink on a 100 x 100 image. load calls
 * init with the reader before readFont, and it passes the descendant font dictionary when the font
 * is composite. For CID-keyed fonts, shownGlyph reads the glyph number out of the page's content
 * stream, because the code shown is a glyph index and not a character. The last test instead
 * renders whole lines through the printer and converter and measures where the ink starts and
 * ends.
 */
package com.selnorio.pdfprint.fonts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;
import com.selnorio.pdfprint.AtPdfConverter;
import com.selnorio.pdfprint.AtPdfStreamPrinter;
import com.selnorio.pdfprint.AtStreamPdfPage;
import com.selnorio.pdfprint.objects.AtPdfReadUtil;
import com.selnorio.pdfprint.objects.PdfDictionary;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.Pageable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Glyph outlines and advance widths through the font classes, fed by the engine's object reader,
 * for PDFs that iText makes with a standard font, an embedded TrueType subset (simple and CID-keyed), embedded Type 1 and CFF
 * programs and a Type 3 font.
 */
public class FontGlyphTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * iText is given the .afm below and looks for a .pfb of the same base name beside it to embed
     * the outlines.
     */
    private static final String TYPE1 = "/usr/share/fonts/X11/Type1/NimbusSans-Regular.pfb";

    @Test
    public void standardFontIsDrawnWithTheJavaFontStandingIn() throws Exception {
        // The font is not embedded, so the PDF carries only the standard name and widths, and a
        // Java font has to supply the shapes.
        BaseFont times = BaseFont.createFont(BaseFont.TIMES_ROMAN, BaseFont.WINANSI, BaseFont.NOT_EMBEDDED);
        PdfFont font = new PdfFont(null);
        load(makePdf(times, "Am\u2014"), font);
        assertGlyph(font, 'A', times.getWidth('A'));
        // WinAnsi 0x97 is the em dash
        assertGlyph(font, 0x97, times.getWidth('\u2014'));
        assertEquals("Times-Roman", font.getFontName());
        assertTrue(font.isSubstituted());
        // the wider stand-in's "m" keeps within its width of 778 (x 72), stems crossing y 64
        BufferedImage m = draw(font, 'm');
        // Row 64 is 16 pixels above the baseline row 80, that is 200 font units up. Every pixel
        // from x 73 to 99 on that row must stay black, so no ink passes the advance, which ends at
        // 10 + 778 x 0.08 = 72.2.
        for (int x = 73; x < 100; x++)
            assertEquals("x " + x, 0xff000000, m.getRGB(x, 64));
    }

    @Test
    public void fontNotEmbeddedIsDrawnWithTheSubstituteFileOrTheInstalledFontOfItsName() throws Exception {
        // The same non-embedded DejaVu Serif PDF is loaded twice: once with no file, so the
        // installed font is found by its name, and once with the file path passed to the
        // constructor.
        String file = "/usr/share/fonts/truetype/dejavu/DejaVuSerif.ttf";
        BaseFont serif = BaseFont.createFont(file, BaseFont.WINANSI, BaseFont.NOT_EMBEDDED);
        byte[] pdf = makePdf(serif, "Ag");
        TrueTypeFont byName = new TrueTypeFont(null, null);
        load(pdf, byName);
        // javaFont, fontLoaded and embedded are read as fields, which keeps this test in the fonts
        // package.
        assertEquals("DejaVu Serif", byName.javaFont.getFamily());
        assertGlyph(byName, 'g', serif.getWidth('g'));
        TrueTypeFont fromFile = new TrueTypeFont(null, file);
        load(pdf, fromFile);
        // Even with the file loaded, the font reports itself substituted, because the PDF does not
        // embed it.
        assertTrue(fromFile.fontLoaded && fromFile.isSubstituted());
        assertGlyph(fromFile, 'g', serif.getWidth('g'));
    }

    @Test
    public void zapfDingbatsNotEmbeddedIsDrawnAsItsDingbats() throws Exception {
        PdfFont font = new PdfFont(null);
        // The probe below sits 30 pixels right of and 28 pixels above the origin, that is 375 and
        // 350 units, inside the square's box of 35 0 726 691.
        load(makePdf(BaseFont.createFont(BaseFont.ZAPFDINGBATS, BaseFont.WINANSI, BaseFont.NOT_EMBEDDED), "n"), font);
        // code "n" is a71, a black square (35 0 726 691), not the letter with its open counter
        assertEquals(0xffffffff, draw(font, 'n').getRGB(40, 52));
    }

    @Test
    public void embeddedTrueTypeSubsetIsDrawnFromItsGlyphs() throws Exception {
        BaseFont dejaVu = BaseFont.createFont("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf", BaseFont.WINANSI,
                BaseFont.EMBEDDED);
        TrueTypeFont font = new TrueTypeFont(null, null);
        // WinAnsi puts é at 0xE9, the same as its Unicode value, so 0xE9 is both the shown byte
        // and the code passed to assertGlyph.
        load(makePdf(dejaVu, "Ag\u00e9"), font);
        // A subset that iText embeds must be drawn from its own glyphs and not replaced.
        assertTrue(font.embedded && !font.isSubstituted());
        assertGlyph(font, 'A', dejaVu.getWidth('A'));
        assertGlyph(font, 0xe9, dejaVu.getWidth('\u00e9'));
    }

    @Test
    public void cidKeyedTrueTypeAndCffSubsetsAreDrawnByGlyphNumber() throws Exception {
        BaseFont dejaVu = BaseFont.createFont("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf", BaseFont.IDENTITY_H,
                BaseFont.EMBEDDED);
        TrueTypeFont trueType = new TrueTypeFont(null);
        // shownGlyph takes the second two-byte code of the shown text, which for Ag is g, so the
        // width is compared with iText's width for g.
        assertGlyph(trueType, shownGlyph(load(makePdf(dejaVu, "Ag"), trueType)), dejaVu.getWidth('g'));
        assertFalse(trueType.isSubstituted());

        BaseFont nimbus = BaseFont.createFont("/usr/share/fonts/opentype/urw-base35/NimbusSans-Regular.otf",
                BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
        // Under Identity-H the OpenType CFF font is written as a Type 0 font with a CID
        // descendant, so the composite font class reads it.
        CompositeFont cff = new CompositeFont(null);
        assertGlyph(cff, shownGlyph(load(makePdf(nimbus, "Ag"), cff)), nimbus.getWidth('g'));
        assertTrue(cff.embedded);
    }

    @Test
    public void embeddedType1ProgramIsDecryptedAndDrawn() throws Exception {
        File dir = folder.newFolder();
        // The .afm and the .pfb are copied into a temporary folder so that they sit side by side
        // under one base name.
        Files.copy(new File(TYPE1).toPath(), new File(dir, "NimbusSans-Regular.pfb").toPath());
        Files.copy(new File("/usr/share/fonts/type1/urw-base35/NimbusSans-Regular.afm").toPath(),
                new File(dir, "NimbusSans-Regular.afm").toPath());
        BaseFont nimbus = BaseFont.createFont(new File(dir, "NimbusSans-Regular.afm").getPath(), BaseFont.WINANSI,
                BaseFont.EMBEDDED);
        PdfFont font = new PdfFont(null);
        load(makePdf(nimbus, "Ago"), font);
        // type1C is false for this Type 1 program; the CFF test below expects it true.
        assertTrue(font.embedded && !font.type1C && !font.isSubstituted());
        assertGlyph(font, 'g', nimbus.getWidth('g'));
        // the counter of "o" (centre near 278, 262) stays open
        assertEquals(0xff000000, draw(font, 'o').getRGB(32, 59));
    }

    @Test
    public void embeddedCffProgramIsDrawn() throws Exception {
        BaseFont nimbus = BaseFont.createFont("/usr/share/fonts/opentype/urw-base35/NimbusSans-Regular.otf",
                BaseFont.WINANSI, BaseFont.EMBEDDED);
        PdfFont font = new PdfFont(null);
        load(makePdf(nimbus, "Ag"), font);
        // Under WinAnsi the OpenType CFF font stays a simple font, read by PdfFont with type1C
        // set.
        assertTrue(font.type1C && !font.isSubstituted());
        assertGlyph(font, 'A', nimbus.getWidth('A'));
    }

    @Test
    public void type3GlyphIsTheShapeOfItsProcedure() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, out);
        document.open();
        // With colorized set to false, iText writes uncoloured glyphs, whose fill takes the text
        // colour.
        com.lowagie.text.pdf.Type3Font boxes = new com.lowagie.text.pdf.Type3Font(writer, new char[]{'a'}, false);
        // The advance is 800 while the drawn box is 600 by 700, so the width that assertGlyph
        // checks comes from the advance and not from the shape.
        PdfContentByte procedure = boxes.defineGlyph('a', 800, 0, 0, 600, 700);
        procedure.rectangle(0, 0, 600, 700);
        procedure.fill();
        document.add(new Paragraph("a", new Font(boxes, 12)));
        document.close();
        // This is the engine's Type3Font; iText's class of the same name is written out with its
        // full package above.
        Type3Font font = new Type3Font(null);
        load(out.toByteArray(), font);
        assertGlyph(font, 'a', 800);
    }

    /**
     * Text in a standard font not embedded, an embedded TrueType subset, an embedded CFF font and a Type 3 font,
     * drawn through the engine at x = 20, leaves ink from its first glyph to its last, as far as
     * the advance widths take it.
     */
    @Test
    public void textOfEachKindOfFontIsDrawnThroughTheEngine() throws Exception {
        // The null entry makes the loop build a Type 3 font, which needs the writer of that loop's
        // document.
        BaseFont[] fonts = {BaseFont.createFont(BaseFont.TIMES_ROMAN, BaseFont.WINANSI, BaseFont.NOT_EMBEDDED),
                BaseFont.createFont("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf", BaseFont.WINANSI, BaseFont.EMBEDDED),
                BaseFont.createFont("/usr/share/fonts/opentype/urw-base35/NimbusSans-Regular.otf", BaseFont.IDENTITY_H,
                        BaseFont.EMBEDDED), null};
        for (int i = 0; i < fonts.length; i++) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The page is 300 x 100 points and is rendered at scale 1.0 below, so image x is
            // compared directly with positions in points.
            Document document = new Document(new com.lowagie.text.Rectangle(300, 100));
            PdfWriter writer = PdfWriter.getInstance(document, out);
            document.open();
            String text = "Hello World";
            BaseFont font = fonts[i];
            if (font == null) {
                com.lowagie.text.pdf.Type3Font boxes = new com.lowagie.text.pdf.Type3Font(writer, new char[]{'a'}, false);
                // Each box fills its whole advance of 800 units, 19.2 points at size 24, so four
                // boxes ink without a break from x 20 to 96.8.
                PdfContentByte box = boxes.defineGlyph('a', 800, 0, 0, 800, 700);
                box.rectangle(0, 0, 800, 700);
                box.fill();
                font = boxes;
                text = "aaaa";
            }
            PdfContentByte content = writer.getDirectContent();
            content.beginText();
            content.setFontAndSize(font, 24);
            content.setTextMatrix(20, 40);
            content.showText(text);
            content.endText();
            document.close();
            // The printable is cast to the stream page type that getImagesForPages takes.
            Pageable pages = new AtPdfStreamPrinter().getPageable(out.toByteArray(), 1.0);
            BufferedImage image = AtPdfConverter.getImagesForPages(new AtStreamPdfPage[]{(AtStreamPdfPage) pages.getPrintable(0)})[0];
            int left = image.getWidth(), right = -1;
            for (int x = 0; x < image.getWidth(); x++)
                for (int y = 0; y < image.getHeight(); y++)
                    if ((image.getRGB(x, y) & 0xff) < 128) {
                        left = Math.min(left, x);
                        right = x;
                    }
            // The advance of the whole string at size 24, in points, added to the start at x 20.
            float end = 20 + font.getWidthPoint(text, 24);
            // Ink may begin up to 3 points after the start and may end anywhere from 4 points
            // short of the advance to 1 point past it.
            assertTrue(i + ": ink from " + left, left >= 20 && left <= 23);
            assertTrue(i + ": ink to " + right + ", text to " + end, right >= end - 4 && right <= end + 1);
        }
    }

    private static byte[] makePdf(BaseFont baseFont, String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document();
        PdfWriter.getInstance(document, out);
        document.open();
        // The text lands on page 1 and puts the font in that page's resources, where load looks
        // for it.
        document.add(new Paragraph(text, new Font(baseFont, 12)));
        document.close();
        return out.toByteArray();
    }

    /** the second glyph number shown on page 1, two bytes each */
    private static int shownGlyph(PdfDictionary pdf) throws Exception {
        // ISO-8859-1 maps each byte to a char of the same value, so charAt returns raw bytes;
        // Contents is read as a single stream reference.
        String content = new String(pdf.readStream((String) firstPage(pdf).get("Contents")), "ISO-8859-1");
        // The first '(' after the Tf operator opens the shown string. Each glyph takes two bytes,
        // so offsets 3 and 4 are the high and low bytes of the second glyph.
        int shown = content.indexOf('(', content.indexOf(" Tf"));
        return content.charAt(shown + 3) * 256 + content.charAt(shown + 4);
    }

    private static Map firstPage(PdfDictionary pdf) {
        // Catalog, then Pages, then the first kid: Kids is a bracketed list of references, so it
        // is cut at the first " R" and the suffix is put back to form the reference that
        // readObject takes.
        Map pages = pdf.readObject((String) pdf.readObject(pdf.getCatalogId(), false, null).get("Pages"), false, null);
        return pdf.readObject(AtPdfReadUtil.removeArrayDeleminators((String) pages.get("Kids")).split(" R")[0] + " R", false, null);
    }

    /** read the first font of page 1 into the font through the engine's object reader, as ResourceReader does */
    private static PdfDictionary load(byte[] pdfBytes, PdfFont font) throws Exception {
        PdfDictionary pdf = new PdfDictionary();
        pdf.loadBytes(pdfBytes);
        // init hands the reader to the font before readFont gets the dictionaries.
        font.init(pdf);
        Map fonts = (Map) pdf.readResources(firstPage(pdf).get("Resources")).get("Font");
        // The first name the map yields is taken; each PDF made here shows its text in one font.
        String name = (String) fonts.keySet().iterator().next();
        Map fontData = pdf.readObject((String) fonts.get(name), false, null);
        Map cidFontData = null;
        String descendants = (String) fontData.get("DescendantFonts");
        // DescendantFonts is present only for Type 0 fonts; its one-element array has its brackets
        // stripped to leave the reference to the CID font.
        if (descendants != null)
            cidFontData = pdf.readObject(AtPdfReadUtil.removeArrayDeleminators(descendants), false, null);
        font.readFont(fontData, name, null, cidFontData);
        return pdf;
    }

    /** the glyph has the width asked and an outline that leaves ink when drawn */
    private static void assertGlyph(PdfFont font, int code, float width) {
        BufferedImage image = draw(font, code);
        // The width may differ by half a unit. Any pixel that is not pure black counts as ink, and
        // more than 200 of the 10,000 pixels must be inked.
        assertEquals(width, font.getWidth(code), 0.5f);
        int ink = 0;
        for (int y = 0; y < 100; y++)
            for (int x = 0; x < 100; x++)
                if (image.getRGB(x, y) != 0xff000000)
                    ink++;
        assertTrue("ink " + ink, ink > 200);
    }

    /** the glyph drawn white on black, 0.08 pixels per unit, its origin at 10, 80 */
    private static BufferedImage draw(PdfFont font, int code) {
        Glyph glyph = font.buildGlyph(new GlyphPathBuilder(), null, null, code, null, 12);
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = image.createGraphics();
        g2.translate(10, 80);
        // The negative y scale turns glyph space, where y runs up, into image space, where y runs
        // down. At 0.08 a 1000-unit em is 80 pixels, so a glyph rising from the baseline at row 80
        // can reach row 0.
        g2.scale(0.08, -0.08);
        g2.setColor(Color.WHITE);
        // The glyph is drawn on the untouched black background, so any pixel that is not black is
        // ink.
        glyph.draw(g2, false);
        return image;
    }
}

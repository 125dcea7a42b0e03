/*
 * These tests check how PDF page content is drawn. Each test draws on one letter page through a
 * Drawing callback and loads the bytes as a Pageable through AtPdfStreamPrinter. It then renders
 * page 0 to an image with AtPdfConverter and reads colours at page-space points. rgb flips y so
 * points can be given in PDF coordinates. assertNear allows a small error per channel where
 * smoothing or colour conversion prevents exact values.
 */
package com.selnorio.pdfprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfLiteral;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfShading;
import com.lowagie.text.pdf.PdfString;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.print.Pageable;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * The rules of the content interpreter: pages made with iText, converted to images through
 * AtPdfStreamPrinter and AtPdfConverter. Page space y runs up from the bottom of the 612 x 792
 * page; image rows run down from the top.
 */
public class PdfReaderBaseTest {

    /**
     * Plain 24-bit RGB values without alpha, comparable with what rgb returns.
     */
    private static final int RED = 0xff0000, BLUE = 0x0000ff, BLACK = 0, WHITE = 0xffffff;

    /** draws on the content of a letter page */
    private interface Drawing {
        /**
         * May throw, so drawings can create fonts and images.
         */
        void draw(PdfContentByte content, PdfWriter writer) throws Exception;
    }

    private static BufferedImage render(Drawing drawing) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document(PageSize.LETTER);
        PdfWriter writer = PdfWriter.getInstance(document, out);
        document.open();
        drawing.draw(writer.getDirectContent(), writer);
        document.close();
        Pageable pageable = new AtPdfStreamPrinter().getPageable(out.toByteArray());
        // Only page 0 is wrapped and converted; each drawing fills exactly one page.
        AtStreamPdfPage[] pages = {(AtStreamPdfPage) pageable.getPrintable(0)};
        return AtPdfConverter.getImagesForPages(pages)[0];
    }

    /** the colour at page point x, y */
    private static int rgb(BufferedImage image, int x, int y) {
        // Row height − 1 − y flips page space: on a 792-row image, page y 0 is row 791, and alpha
        // is masked off.
        return image.getRGB(x, image.getHeight() - 1 - y) & 0xffffff;
    }

    private static void assertNear(int expected, int actual) {
        // Each of the three 8-bit channels must differ by less than 16; the failure message gives
        // the actual colour in hex.
        for (int shift = 0; shift < 24; shift += 8)
            assertTrue(Integer.toHexString(actual), Math.abs(((expected >> shift) & 255) - ((actual >> shift) & 255)) < 16);
    }

    @Test
    public void restoringStateBringsBackColour() throws Exception {
        BufferedImage image = render(new Drawing() {
            public void draw(PdfContentByte content, PdfWriter writer) {
                // Red fill and a 300-point shift are set between save and restore. The fill
                // afterwards is therefore black at 100,100, and nothing lands at 400,100.
                content.saveState();
                content.setRGBColorFill(255, 0, 0);
                content.concatCTM(1, 0, 0, 1, 300, 0);
                content.restoreState();
                content.rectangle(100, 100, 50, 50);
                content.fill();
            }
        });
        assertEquals(BLACK, rgb(image, 125, 125));
        assertEquals(WHITE, rgb(image, 425, 125));
    }

    @Test
    public void clipLimitsLaterPaintingUntilRestore() throws Exception {
        BufferedImage image = render(new Drawing() {
            public void draw(PdfContentByte content, PdfWriter writer) {
                // The clip is the 100 to 200 square, and newPath ends that path without painting
                // it. Blue then shows only inside the clip; after restore, the black square at 400
                // is unclipped.
                content.saveState();
                content.rectangle(100, 100, 100, 100);
                content.clip();
                content.newPath();
                content.setRGBColorFill(0, 0, 255);
                content.rectangle(50, 50, 300, 300);
                content.fill();
                content.restoreState();
                content.rectangle(400, 400, 50, 50);
                content.fill();
            }
        });
        assertEquals(BLUE, rgb(image, 150, 150));
        assertEquals(WHITE, rgb(image, 300, 300));
        assertEquals(WHITE, rgb(image, 75, 75));
        assertEquals(BLACK, rgb(image, 425, 425));
    }

    @Test
    public void textMovesByLineAndGlyphWidths() throws Exception {
        BufferedImage image = render(new Drawing() {
            public void draw(PdfContentByte content, PdfWriter writer) throws Exception {
                content.beginText();
                content.setFontAndSize(BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, false), 24);
                content.moveText(100, 500);
                content.showText("MMMMMMMMMM");
                content.moveText(0, -100);
                content.showText("I");
                content.endText();
            }
        });
        // ten M of 833/1000 em at 24 points reach about x = 300, and stop there
        assertTrue(AtPdfConverterTest.darkPixels(image, 280, 500, 295, 515) > 20);
        // Nothing dark past x = 310 on the first line, so the text stops after its ten glyph
        // widths.
        assertEquals(0, AtPdfConverterTest.darkPixels(image, 310, 495, 400, 530));
        // the next line starts again at x = 100, 100 points lower
        assertTrue(AtPdfConverterTest.darkPixels(image, 100, 400, 110, 415) > 10);
        // The band between the two lines stays empty.
        assertEquals(0, AtPdfConverterTest.darkPixels(image, 100, 440, 300, 490));
    }

    @Test
    public void imageXObjectFillsUnitSquareOfMatrix() throws Exception {
        BufferedImage image = render(new Drawing() {
            public void draw(PdfContentByte content, PdfWriter writer) throws Exception {
                // two by one pixels, red then blue, stretched to 200 x 100 points
                Image picture = Image.getInstance(2, 1, 3, 8, new byte[] {(byte) 255, 0, 0, 0, 0, (byte) 255});
                // The matrix 200, 0, 0, 100 at 300, 300 maps the image's unit square onto x 300 to
                // 500 and y 300 to 400, red half on the left, blue on the right.
                content.addImage(picture, 200, 0, 0, 100, 300, 300);
            }
        });
        // the two pixels are smoothed into each other, so the colours are near, not equal
        assertNear(RED, rgb(image, 350, 350));
        assertNear(BLUE, rgb(image, 450, 350));
        assertEquals(WHITE, rgb(image, 350, 420));
    }

    @Test
    public void formXObjectDrawsAtItsPlacement() throws Exception {
        BufferedImage image = render(new Drawing() {
            public void draw(PdfContentByte content, PdfWriter writer) {
                // The form's box is 100 by 100. Placed at twice the size from 200, 200, its first
                // square covers 200 to 300, while 150 lies outside the placement.
                PdfTemplate form = content.createTemplate(100, 100);
                form.setRGBColorFill(0, 0, 255);
                form.rectangle(0, 0, 50, 50);
                form.fill();
                form.rectangle(60, 60, 100, 100);
                form.fill();
                content.addTemplate(form, 2, 0, 0, 2, 200, 200);
            }
        });
        assertEquals(BLUE, rgb(image, 250, 250));
        assertEquals(WHITE, rgb(image, 150, 150));
        // scaled twice: the second square starts at 320; the form's box ends at 400
        assertEquals(BLUE, rgb(image, 350, 350));
        assertEquals(WHITE, rgb(image, 450, 450));
    }

    @Test
    public void inlineImageDataMayHoldEI() throws Exception {
        BufferedImage image, rows;
        // uncompressed, so the data "EI" NUL NUL NUL ... stands in the content as it is
        Document.compress = false;
        try {
            image = render(new Drawing() {
                public void draw(PdfContentByte content, PdfWriter writer) throws Exception {
                    Image picture = Image.getInstance(1, 2, 3, 8, new byte[] {'E', 'I', 0, 0, 0, (byte) 255});
                    // The last argument makes the image inline, one column of two RGB rows. The
                    // top row's bytes 'E', 'I', 0 read as the colour 0x454900, the bottom row as
                    // blue.
                    content.addImage(picture, 100, 0, 0, 100, 100, 100, true);
                    content.rectangle(300, 100, 50, 50);
                    content.fill();
                }
            });
            // ten rows of one gray byte each take ten bytes, so the square after the image is drawn
            rows = render(new Drawing() {
                public void draw(PdfContentByte content, PdfWriter writer) throws Exception {
                    // A gray inline image of ten zero bytes, one per row, placed like the first.
                    content.addImage(Image.getInstance(1, 10, 1, 8, new byte[10]), 100, 0, 0, 100, 100, 100, true);
                    content.rectangle(300, 100, 50, 50);
                    content.fill();
                }
            });
        } finally {
            Document.compress = true;
        }
        assertNear(0x454900, rgb(image, 150, 180));
        assertNear(BLUE, rgb(image, 150, 120));
        // Both black squares after the images prove parsing resumed right after each image's data.
        assertEquals(BLACK, rgb(image, 325, 125));
        assertEquals(BLACK, rgb(rows, 325, 125));
    }

    @Test
    public void axialShadingRunsBetweenItsColoursInsideTheClip() throws Exception {
        BufferedImage image = render(new Drawing() {
            public void draw(PdfContentByte content, PdfWriter writer) {
                // The clip is x 100 to 300 and y 100 to 200. The shading runs red at x 100 to blue
                // at x 300, so x 200 is about half of each (0x800080), and y 250 above the clip
                // stays white.
                content.rectangle(100, 100, 200, 100);
                content.clip();
                content.newPath();
                content.paintShading(PdfShading.simpleAxial(writer, 100, 0, 300, 0, Color.red, Color.blue));
            }
        });
        assertNear(RED, rgb(image, 101, 150));
        assertNear(BLUE, rgb(image, 298, 150));
        assertNear(0x800080, rgb(image, 200, 150));
        assertEquals(WHITE, rgb(image, 200, 250));
    }

    @Test
    public void resourceColourSpacesConvertFillsAndImageSamples() throws Exception {
        BufferedImage image = render(new Drawing() {
            public void draw(PdfContentByte content, PdfWriter writer) throws Exception {
                // A Separation whose type 2 function maps tint 0 to Lab L* 100 and tint 1 to L*
                // 50; a* and b* stay 0.
                content.setDefaultColorspace(new PdfName("CS8"), new PdfLiteral("[/Separation /Spot [/Lab <</WhitePoint"
                        + " [0.9505 1 1.089]>>] <</FunctionType 2 /Domain [0 1] /C0 [100 0 0] /C1 [50 0 0] /N 1>>]"));
                content.setLiteral("/CS8 cs 1 sc 100 100 50 50 re f\n");
                PdfDictionary white = new PdfDictionary();
                white.put(PdfName.WHITEPOINT, new PdfArray(new float[] {0.9505f, 1f, 1.089f}));
                PdfArray lab = new PdfArray(new PdfName("Lab"));
                lab.add(white);
                content.setDefaultColorspace(new PdfName("CS9"), lab);
                // Lab 75, 0, 0 set directly renders as the gray 0xb9b9b9.
                content.setLiteral("/CS9 cs 75 0 0 sc 200 100 50 50 re f\n");
                // two palette indexes, 0 then 1, of an Indexed space on DeviceRGB
                PdfArray indexed = new PdfArray(new PdfName("Indexed"));
                indexed.add(PdfName.DEVICERGB);
                indexed.add(new PdfNumber(1));
                // The hex palette holds index 0 as red and index 1 as green, painted at x 300 to
                // 400 and 400 to 500.
                indexed.add(new PdfString(new byte[] {(byte) 255, 0, 0, 0, (byte) 255, 0}).setHexWriting(true));
                PdfDictionary space = new PdfDictionary();
                space.put(PdfName.COLORSPACE, indexed);
                Image picture = Image.getInstance(2, 1, 1, 8, new byte[] {0, 1});
                picture.setAdditional(space);
                content.addImage(picture, 200, 0, 0, 100, 300, 300);
                // palette bytes on a Lab base span L* 0 to 100 and a*, b* -100 to 100
                PdfArray labIndexed = new PdfArray(new PdfName("Indexed"));
                labIndexed.add(lab);
                labIndexed.add(new PdfNumber(0));
                // The one palette entry 128, 128, 128 gives L* about 50 and a*, b* about 0, hence
                // the gray 0x777777 at 150, 350.
                labIndexed.add(new PdfString(new byte[] {(byte) 128, (byte) 128, (byte) 128}).setHexWriting(true));
                PdfDictionary labSpace = new PdfDictionary();
                labSpace.put(PdfName.COLORSPACE, labIndexed);
                Image labPicture = Image.getInstance(2, 1, 1, 8, new byte[] {0, 0});
                labPicture.setAdditional(labSpace);
                content.addImage(labPicture, 100, 0, 0, 100, 100, 300);
            }
        });
        assertNear(0x777777, rgb(image, 150, 350));
        // the spot's full tint runs through its tint function into Lab: L* 50
        assertNear(0x777777, rgb(image, 125, 125));
        assertNear(0xb9b9b9, rgb(image, 225, 125));
        assertNear(RED, rgb(image, 350, 350));
        assertNear(0x00ff00, rgb(image, 450, 350));
    }
}

/*
 * Tests the rendering of PDF bytes into page images. Each test builds a PDF in memory with iText
 * and passes the bytes and a resolution factor to AtPdfStreamPrinter.getPageable. The helper pages
 * casts each page's Printable to AtStreamPdfPage, and the tests hand these to AtPdfConverter,
 * which either writes TIFF, PNG or JPEG files or returns BufferedImages. Pixels are then probed at
 * page-space points, with each y turned into an image row by subtracting it from the image height,
 * because PDF y runs upward and image rows run downward.
 */
package com.selnorio.pdfprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.TextField;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.print.Pageable;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.Test;

public class AtPdfConverterTest {

    /**
     * a letter page and an A5 page, each with a red square at 100,100, text in a standard font at
     * 100,300, text in an embedded font at 100,400 and a JPEG image, blue on its left half and green
     * on its right, at 300,100 to 400,200
     */
    static byte[] makePdf() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document(PageSize.LETTER);
        PdfWriter writer = PdfWriter.getInstance(document, out);
        document.open();
        // The left 16 columns are blue and the right 16 green; scaled to 100 points at x 300, blue
        // covers 300 to 350 and green 350 to 400, where the tests probe at 325 and 375.
        BufferedImage halves = new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 32; x++)
            for (int y = 0; y < 16; y++)
                halves.setRGB(x, y, x < 16 ? 0x0000ff : 0x00ff00);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(halves, "jpeg", jpeg);
        // On the second pass the page size is set before newPage, because setPageSize only takes
        // effect on the page that newPage starts.
        for (int page = 0; page < 2; page++) {
            if (page == 1) {
                document.setPageSize(PageSize.A5);
                document.newPage();
            }
            PdfContentByte content = writer.getDirectContent();
            content.setRGBColorFill(255, 0, 0);
            content.rectangle(100, 100, 100, 100);
            content.fill();
            content.setRGBColorFill(0, 0, 0);
            content.beginText();
            // Helvetica is a standard font and is not embedded (false), which is the case the
            // standard-font probe covers.
            content.setFontAndSize(BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, false), 24);
            content.setTextMatrix(100, 300);
            content.showText("Hello");
            // This embeds DejaVuSans from a fixed system path, so makePdf throws unless that font
            // file exists there.
            content.setFontAndSize(BaseFont.createFont("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf", BaseFont.WINANSI, true), 24);
            content.setTextMatrix(100, 400);
            content.showText("Embedded");
            content.endText();
            Image image = Image.getInstance(jpeg.toByteArray());
            image.scaleAbsolute(100, 100);
            image.setAbsolutePosition(300, 100);
            content.addImage(image);
        }
        document.close();
        return out.toByteArray();
    }

    /**
     * Each Printable must be an AtStreamPdfPage; any other type makes the cast throw
     * ClassCastException.
     */
    static AtStreamPdfPage[] pages(Pageable pageable) {
        AtStreamPdfPage[] pages = new AtStreamPdfPage[pageable.getNumberOfPages()];
        for (int i = 0; i < pages.length; i++)
            pages[i] = (AtStreamPdfPage) pageable.getPrintable(i);
        return pages;
    }

    /** dark pixels in a page rectangle given in page space (y up) */
    static int darkPixels(BufferedImage image, int x0, int y0, int x1, int y1) {
        int count = 0;
        for (int x = x0; x < x1; x++)
            for (int y = y0; y < y1; y++)
                if ((image.getRGB(x, image.getHeight() - 1 - y) & 0xff) < 128)
                    count++;
        return count;
    }

    /** the pixel has the colour, within what scaling and JPEG coding change */
    static void assertColor(Color expected, int rgb) {
        Color color = new Color(rgb);
        // Each channel may differ by up to 15 from the expected colour.
        assertTrue(color.toString(), Math.abs(color.getRed() - expected.getRed()) < 16
                && Math.abs(color.getGreen() - expected.getGreen()) < 16 && Math.abs(color.getBlue() - expected.getBlue()) < 16);
    }

    @Test
    public void savesPagesAsTiffAtTheirOwnSizes() throws Exception {
        // A factor of 1.0 gives one pixel per point, so Letter renders as 612 by 792 and A5 as 420
        // by 595.
        AtStreamPdfPage[] pages = pages(new AtPdfStreamPrinter().getPageable(makePdf(), 1.0));
        File file = File.createTempFile("pages", ".tif");
        file.deleteOnExit();
        AtPdfConverter.saveAsTIFF(pages, file.getPath(), false);

        ImageInputStream input = ImageIO.createImageInputStream(new ByteArrayInputStream(Files.readAllBytes(file.toPath())));
        ImageReader reader = (ImageReader) ImageIO.getImageReaders(input).next();
        reader.setInput(input);
        assertEquals(2, reader.getNumImages(true));
        int[][] sizes = {{612, 792}, {420, 595}};
        for (int i = 0; i < 2; i++) {
            BufferedImage image = reader.read(i);
            assertEquals(sizes[i][0], image.getWidth());
            assertEquals(sizes[i][1], image.getHeight());
            // The point (150,150) lies inside the red square (100 to 200). The point (250,150)
            // lies in the white gap between the square and the image, which starts at 300.
            assertEquals(0xff0000, image.getRGB(150, image.getHeight() - 150) & 0xffffff);
            assertEquals(0xffffff, image.getRGB(250, image.getHeight() - 150) & 0xffffff);
            // "Hello" at size 24 from y 300 darkens the 300 to 320 band. The band from 330 to 380,
            // between the two lines of text, must stay empty.
            assertTrue(darkPixels(image, 100, 300, 170, 320) > 50);
            assertEquals(0, darkPixels(image, 100, 330, 170, 380));
            assertTrue(darkPixels(image, 100, 400, 200, 420) > 50);
            assertColor(Color.blue, image.getRGB(325, image.getHeight() - 150));
            assertColor(Color.green, image.getRGB(375, image.getHeight() - 150));
        }

        // compressed with CCITT Group 4, the pages are made bilevel first
        AtPdfConverter.saveAsTIFF(pages, file.getPath(), true, 4);
        // ImageIO.read returns only the first image, the Letter page, which is why the probes
        // below use 792 as the height.
        BufferedImage bilevel = ImageIO.read(file);
        // A pixel size of 1 bit confirms the page is bilevel. In it the red square reads as black
        // and the gap as white.
        assertEquals(1, bilevel.getColorModel().getPixelSize());
        assertEquals(0, bilevel.getRGB(150, 792 - 150) & 0xffffff);
        assertEquals(0xffffff, bilevel.getRGB(250, 792 - 150) & 0xffffff);
    }

    @Test
    public void savesAPageAsPngAndAsJpegOfTheChosenQuality() throws Exception {
        // Index 1 is the A5 page, so the expected size is 420 by 595.
        AtStreamPdfPage page = pages(new AtPdfStreamPrinter().getPageable(makePdf(), 1.0))[1];
        File png = File.createTempFile("page", ".png");
        File jpeg = File.createTempFile("page", ".jpg");
        File rough = File.createTempFile("rough", ".jpg");
        png.deleteOnExit();
        jpeg.deleteOnExit();
        rough.deleteOnExit();
        AtPdfConverter.saveAsPNG(page, png.getPath());
        AtPdfConverter.saveAsJPEG(page, jpeg.getPath(), 0.95f);
        // Quality 0.1 against 0.95 on the same page. Only the file sizes are compared, and the
        // rough file must be under half the size of the fine one.
        AtPdfConverter.saveAsJPEG(page, rough.getPath(), 0.1f);
        // Only the PNG and the quality 0.95 JPEG are checked pixel by pixel.
        BufferedImage[] images = {ImageIO.read(png), ImageIO.read(jpeg)};
        for (int i = 0; i < images.length; i++) {
            assertEquals(420, images[i].getWidth());
            assertEquals(595, images[i].getHeight());
            assertColor(Color.red, images[i].getRGB(150, 595 - 150));
            assertTrue(darkPixels(images[i], 100, 300, 170, 320) > 50);
        }
        assertTrue(rough.length() < jpeg.length() / 2);
    }

    @Test
    public void drawsThePageAtTheResolutionFactor() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document(new Rectangle(400, 160));
        PdfWriter writer = PdfWriter.getInstance(document, out);
        document.open();
        PdfContentByte content = writer.getDirectContent();
        content.setRGBColorFill(255, 0, 0);
        content.rectangle(20, 20, 60, 40);
        content.fill();
        document.close();

        // A factor of 2.0 doubles the 400 by 160 page to 800 by 320 pixels.
        BufferedImage image = AtPdfConverter.getImagesForPages(pages(new AtPdfStreamPrinter().getPageable(out.toByteArray(), 2.0)))[0];
        assertEquals(800, image.getWidth());
        assertEquals(320, image.getHeight());
        // The square spans x 20 to 80 and y 20 to 60 in page space, which is 40 to 160 and 40 to
        // 120 in pixels. Pixel (100, 240) is page point (50,40), inside the square. Pixel x 200 is
        // page x 100, outside it.
        assertEquals(0xff0000, image.getRGB(100, 320 - 80) & 0xffffff);
        assertEquals(0xffffff, image.getRGB(200, 320 - 80) & 0xffffff);
    }

    @Test
    public void drawsEveryStreamOfAPageWhoseContentsIsAnArray() throws Exception {
        ByteArrayOutputStream stamped = new ByteArrayOutputStream();
        PdfStamper stamper = new PdfStamper(new PdfReader(makePdf()), stamped);
        // Adding over-content gives page 1 a second content stream, which turns its /Contents into
        // an array.
        PdfContentByte over = stamper.getOverContent(1);
        over.setRGBColorFill(0, 0, 255);
        over.rectangle(400, 600, 50, 50);
        over.fill();
        stamper.close();
        // ISO-8859-1 maps each byte to exactly one char, so the raw PDF keys can be searched as
        // text.
        assertTrue(new String(stamped.toByteArray(), "ISO-8859-1").contains("/Contents["));

        BufferedImage image = AtPdfConverter.getImagesForPages(pages(new AtPdfStreamPrinter().getPageable(stamped.toByteArray(), 1.0)))[0];
        // The original stream's red square must still be drawn alongside the stamped stream's blue
        // square at page point (425,625).
        assertEquals(0xff0000, image.getRGB(150, 792 - 150) & 0xffffff);
        assertEquals(0x0000ff, image.getRGB(425, 792 - 625) & 0xffffff);
    }

    @Test
    public void drawsFormFieldsOnTheirPage() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document(PageSize.LETTER);
        PdfWriter writer = PdfWriter.getInstance(document, out);
        document.open();
        document.add(new Paragraph("form"));
        document.newPage();
        document.add(new Paragraph("page with the field"));
        TextField text = new TextField(writer, new Rectangle(100, 600, 300, 630), "name");
        // The yellow background is what the probes detect: 0xffff00 inside the field and white
        // outside it.
        text.setBackgroundColor(Color.yellow);
        // iText writes widgets without /P: the page is the one whose /Annots lists the field
        writer.addAnnotation(text.getTextField());
        // a smaller third page, turned: its field is turned with the page, once
        document.setPageSize(new Rectangle(300, 400));
        document.newPage();
        TextField small = new TextField(writer, new Rectangle(50, 300, 250, 330), "small");
        small.setBackgroundColor(Color.yellow);
        writer.addAnnotation(small.getTextField());
        document.close();
        PdfReader reader = new PdfReader(out.toByteArray());
        // PdfReader numbers pages from 1, so this turns the small third page. The stamper then
        // writes the turned copy.
        reader.getPageN(3).put(PdfName.ROTATE, new PdfNumber(180));
        out = new ByteArrayOutputStream();
        new PdfStamper(reader, out).close();

        AtStreamPdfPage[] pages = pages(new AtPdfStreamPrinter().getPageable(out.toByteArray(), 1.0));
        BufferedImage[] images = AtPdfConverter.getImagesForPages(pages);
        // The first page has no field, so the spot where the field sits on the second page stays
        // white. On the second page, 660 lies above the field's top edge at 630.
        assertEquals(0xffffff, images[0].getRGB(200, 792 - 615) & 0xffffff);
        assertEquals(0xffff00, images[1].getRGB(200, 792 - 615) & 0xffffff);
        assertEquals(0xffffff, images[1].getRGB(200, 792 - 660) & 0xffffff);
        // With a 180 degree turn, page point (x,y) lands near pixel (300 - x, y), so the field's y
        // 300 to 330 falls on rows 300 to 330 and row 315 is yellow. Row 85, where the field would
        // sit if it were not turned, stays white.
        assertEquals(0xffff00, images[2].getRGB(150, 315) & 0xffffff);
        assertEquals(0xffffff, images[2].getRGB(150, 85) & 0xffffff);
    }
}

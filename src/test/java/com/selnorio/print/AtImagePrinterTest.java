package com.selnorio.print;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Saves three laid-out pages, one, two and three, as a TIFF and checks that it holds three images
 * matching the in-memory rendering. It then saves the second page as PNG and JPEG and checks each
 * file's height.
 */
public class AtImagePrinterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savesPagesAsAMultiPageTiffAndOnePageAsPngAndJpeg() throws Throwable {
        AtAbstractPage[] pages = AtGenericPrinterTest.pages("one\n", "two\n", "three");
        AtImagePrinter images = new AtImagePrinter();

        File tiff = folder.newFile("pages.tif");
        images.saveAsTIFF(pages, tiff.getPath(), true);
        ImageInputStream in = ImageIO.createImageInputStream(tiff);
        // The first reader ImageIO finds for the stream is used; getNumImages(true) lets it scan
        // the whole file to count the pages.
        ImageReader reader = (ImageReader) ImageIO.getImageReaders(in).next();
        reader.setInput(in);
        assertEquals(3, reader.getNumImages(true));
        BufferedImage[] expected = images.getImagesForPages(pages);
        for (int p = 0; p < 3; p++) {
            BufferedImage page = reader.read(p);
            assertEquals(612, page.getWidth());
            // A patch from 72 to 120 across and 72 to 100 down must match the in-memory image
            // pixel for pixel, since TIFF keeps the colours exactly.
            for (int y = 72; y < 100; y++) {
                for (int x = 72; x < 120; x++) {
                    assertEquals(expected[p].getRGB(x, y), page.getRGB(x, y));
                }
            }
        }
        in.close();

        File png = folder.newFile("page.png");
        images.saveAsPNG(pages[1], png.getPath());
        assertEquals(792, ImageIO.read(png).getHeight());
        File jpeg = folder.newFile("page.jpg");
        images.saveAsJPEG(pages[1], jpeg.getPath(), 0.8f);
        assertEquals(792, ImageIO.read(jpeg).getHeight());
    }
}

package com.selnorio.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Lays out a page holding one blue 100 by 60 image and checks the PNG and JPEG files
 * AtImageFactory saves from it: the page size, and the blue colour at a point inside the image.
 */
public class AtImageFactoryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savesAPageAsPngAndJpeg() throws Throwable {
        BufferedImage image = new BufferedImage(100, 60, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.blue);
        g.fillRect(0, 0, 100, 60);
        AtBook book = new AtBook();
        book.append(new ImageIcon(image));
        AtGenericPrinter printer = new AtGenericPrinter();
        printer.getPageable(book, 0);
        AtAbstractPage page = printer.toArray()[0];

        File png = folder.newFile("page.png");
        AtImageFactory.saveAsPNG(page, png.getPath());
        BufferedImage read = ImageIO.read(png);
        // The file is 612 by 792 pixels, the size of a US Letter page in points.
        assertEquals(612, read.getWidth());
        assertEquals(792, read.getHeight());
        // Point 100,100 lies inside the blue image as it is placed on the page, so the PNG must
        // keep its exact RGB there.
        assertEquals(Color.blue.getRGB(), read.getRGB(100, 100));

        File jpeg = folder.newFile("page.jpg");
        AtImageFactory.saveAsJPEG(page, jpeg.getPath(), 0.9f);
        read = ImageIO.read(jpeg);
        assertEquals(612, read.getWidth());
        Color pixel = new Color(read.getRGB(100, 100));
        // JPEG is lossy, so the colour is checked with a tolerance rather than an exact RGB match.
        assertTrue(pixel.getBlue() > 200 && pixel.getRed() < 50);
    }
}

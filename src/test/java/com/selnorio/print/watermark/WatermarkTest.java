/*
 * Checks that watermarks set on printed pages show up in the rendered page images. The helper
 * makes two pages, sets the watermark and switches its drawing on for each, renders them, and
 * looks for the colour along a short run of pixels on one row. The tests run it for a text
 * watermark and an icon watermark, and check that a null icon is refused with a
 * NullPointerException.
 */
package com.selnorio.print.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selnorio.print.AtAbstractPage;
import com.selnorio.print.AtGenericPrinterTest;
import com.selnorio.print.AtImageFactory;
import com.selnorio.print.AtStringElement;
import com.selnorio.print.c;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class WatermarkTest {

    /** Sets the watermark on every page and tells, for each page, whether its middle row shows the colour. */
    static boolean[] shown(Watermark watermark, Color colour) throws Throwable {
        // The test below expects these two texts to give exactly two pages.
        AtAbstractPage[] pages = AtGenericPrinterTest.pages("first\n", "second");
        for (int i = 0; i < pages.length; i++) {
            pages[i].setWatermark(watermark);
            pages[i].setDrawWatermark(true);
        }
        BufferedImage[] images = AtImageFactory.getImagesForPages(pages);
        boolean[] shown = new boolean[images.length];
        for (int i = 0; i < images.length; i++) {
            // Samples the 100 pixels from x 256 to 355 on row 396; the or-assignment keeps a page
            // marked once any one pixel matches the colour exactly.
            for (int x = 256; x < 356; x++) {
                shown[i] |= images[i].getRGB(x, 396) == colour.getRGB();
            }
        }
        return shown;
    }

    @Test
    public void aTextAndAnIconWatermarkAreDrawnOnEachPage() throws Throwable {
        AtStringElement text = new AtStringElement("DRAFT", new Font("Dialog", Font.BOLD, 60), Color.red, Color.yellow);
        // the text outline is drawn on a fill of the element's background
        boolean[] shown = shown(Watermark.createTextWatermark(text), Color.yellow);
        assertEquals(2, shown.length);
        assertTrue(shown[0] && shown[1]);

        // The icon is filled wholly with green, so any of its pixels drawn into the sampled strip
        // matches.
        BufferedImage icon = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
        Graphics g = icon.getGraphics();
        g.setColor(Color.green);
        g.fillRect(0, 0, 40, 40);
        shown = shown(Watermark.createIconWatermark(icon, Color.white), Color.green);
        assertTrue(shown[0] && shown[1]);
    }

    @Test
    public void aNullIconIsRefused() {
        try {
            Watermark.createIconWatermark(null, Color.white);
            fail();
        } catch (NullPointerException e) {
            assertEquals(c.a.getText("NULL_IOCN_FOR_WATERMARK"), e.getMessage());
        }
    }
}

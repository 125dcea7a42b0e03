/*
 * Makes thumbnails of AtPdfConverterTest's two-page PDF and checks that each thumbnail's pageIndex
 * equals its position and that its icon holds at least one pure red pixel. It also checks that the
 * second thumbnail's box begins below the bottom of the first.
 */
package com.selnorio.pdfprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnorio.common.ThumbnailData;

import org.junit.Test;

public class AtPdfThumbnailGeneratorTest {

    @Test
    public void makesOneThumbnailPerPage() throws Exception {
        ThumbnailData[] thumbnails = new AtPdfThumbnailGenerator().createThumbnailData(AtPdfConverterTest.makePdf());
        assertEquals(2, thumbnails.length);
        for (int i = 0; i < 2; i++) {
            assertEquals(i, thumbnails[i].pageIndex);
            int red = 0;
            for (int x = 0; x < thumbnails[i].icon.getWidth(); x++)
                for (int y = 0; y < thumbnails[i].icon.getHeight(); y++)
                    if ((thumbnails[i].icon.getRGB(x, y) & 0xffffff) == 0xff0000)
                        red++;
            assertTrue(red > 0);
        }
        // laid out one below the other
        assertTrue(thumbnails[1].bbox.y > thumbnails[0].bbox.y + thumbnails[0].bbox.height);
    }
}

package com.sun.media.jai.codec;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.junit.Test;

/**
 * A TIFF of three pages written the way PageImageWriter and AtImagePrinter write it (encode on
 * every page, pages 2..n also as extra images) reads back as three pages, each once.
 */
public class ImageCodecTest {

	@Test
	public void threePagesWithPackBits() throws Exception {
		BufferedImage[] pages = new BufferedImage[3];
		Vector extra = new Vector();
		for (int i = 0; i < pages.length; i++) {
			pages[i] = new BufferedImage(40 + i * 10, 30, BufferedImage.TYPE_INT_RGB);
			if (i > 0) extra.add(pages[i]);
		}
		TIFFEncodeParam param = new TIFFEncodeParam();
		param.setCompression(TIFFEncodeParam.COMPRESSION_PACKBITS);
		param.setExtraImages(extra.iterator());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageEncoder encoder = ImageCodec.createImageEncoder("TIFF", out, param);
		for (int i = 0; i < pages.length; i++) encoder.encode(pages[i]);
		out.close();

		ImageReader reader = ImageIO.getImageReadersByFormatName("TIFF").next();
		reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(out.toByteArray())));
		assertEquals(3, reader.getNumImages(true));
		for (int i = 0; i < pages.length; i++) assertEquals(40 + i * 10, reader.getWidth(i));
	}
}

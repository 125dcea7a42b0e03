package com.selnorio.pdfprint.decoders;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Hashtable;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Test;

/**
 * CCITT fax data written by javax.imageio's TIFF writer decodes back to the page: Group 3 1-D with
 * EOLs and byte-aligned, Group 3 2-D, Group 4. StreamDecoder hands CCITTFaxDecode data to these
 * decoders.
 */
public class CcittFaxDecoderTest {

	private static byte[] decode(byte[] data, String... keysAndValues) {
		Hashtable parms = new Hashtable();
		for (int i = 0; i < keysAndValues.length; i += 2) parms.put(keysAndValues[i], keysAndValues[i + 1]);
		return new CcittFaxDecoder(200, 60, parms, data).decode();
	}

	@Test
	public void group3OneAndTwoDimensionalAndGroup4() throws Exception {
		BufferedImage page = faxPage();
		assertArrayEquals(pixels(page), decode(tiffStrip(page, "CCITT T.4", 0), "K", "0"));
		assertArrayEquals(pixels(page), decode(tiffStrip(page, "CCITT RLE", -1), "K", "0", "EncodedByteAlign", "true"));
		assertArrayEquals(pixels(page), decode(tiffStrip(page, "CCITT T.4", 5), "K", "1", "EncodedByteAlign", "true"));
		assertArrayEquals(pixels(page), decode(tiffStrip(page, "CCITT T.6", -1), "K", "-1"));
	}

	@Test
	public void blackIs1KeepsOneForBlack() throws Exception {
		BufferedImage page = faxPage();
		byte[] decoded = decode(tiffStrip(page, "CCITT T.6", -1), "K", "-1", "BlackIs1", "true");
		for (int i = 0; i < decoded.length; i++) assertEquals(~pixels(page)[i], decoded[i]);
	}

	/** A bilevel page with text, a disc and a diagonal; 0 is black, as CCITT data decodes by default. */
	public static BufferedImage faxPage() {
		BufferedImage page = new BufferedImage(200, 60, BufferedImage.TYPE_BYTE_BINARY);
		Graphics2D g = page.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 200, 60);
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 30));
		g.drawString("Fax 123", 5, 40);
		g.fillOval(150, 5, 40, 50);
		g.drawLine(0, 59, 199, 0);
		g.dispose();
		return page;
	}

	public static byte[] pixels(BufferedImage image) {
		return ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
	}

	/** The single strip of a TIFF that javax.imageio writes with the compression (and T4Options unless negative). */
	public static byte[] tiffStrip(BufferedImage image, String compression, long t4Options) throws Exception {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("TIFF").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionType(compression);
		IIOMetadata metadata = null;
		if (t4Options >= 0) {
			TIFFDirectory directory = TIFFDirectory.createFromMetadata(writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), param));
			directory.addTIFFField(new TIFFField(BaselineTIFFTagSet.getInstance().getTag(BaselineTIFFTagSet.TAG_T4_OPTIONS), TIFFTag.TIFF_LONG, 1, new long[] { t4Options }));
			metadata = directory.getAsMetadata();
		}
		ByteArrayOutputStream tiff = new ByteArrayOutputStream();
		ImageOutputStream ios = ImageIO.createImageOutputStream(tiff);
		writer.setOutput(ios);
		writer.write(null, new IIOImage(image, null, metadata), param);
		ios.close();
		byte[] bytes = tiff.toByteArray();
		ImageReader reader = ImageIO.getImageReadersByFormatName("TIFF").next();
		reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(bytes)));
		TIFFDirectory directory = TIFFDirectory.createFromMetadata(reader.getImageMetadata(0));
		int offset = (int) directory.getTIFFField(BaselineTIFFTagSet.TAG_STRIP_OFFSETS).getAsLong(0);
		int length = (int) directory.getTIFFField(BaselineTIFFTagSet.TAG_STRIP_BYTE_COUNTS).getAsLong(0);
		return Arrays.copyOfRange(bytes, offset, offset + length);
	}
}

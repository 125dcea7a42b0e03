package com.selnorio.pdfprint.objects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfArray;
import com.lowagie.text.pdf.PdfBoolean;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfNull;
import com.lowagie.text.pdf.PdfNumber;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfStream;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.zip.DeflaterOutputStream;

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
 * Each stream filter decodes data made here, read back as a stream object of a PDF through
 * PdfDictionary; LZW and CCITT data come from javax.imageio's TIFF writer.
 */
public class StreamDecoderTest {

	/**
	 * The stream's data as the reader decodes it from a PDF holding it under filter (a name, or an
	 * array of names) and parms (name and value pairs); with several filters the
	 * parameters go with the last one.
	 */
	private static byte[] decode(byte[] data, String filter, String... parms) throws Throwable {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Document document = new Document();
		PdfWriter writer = PdfWriter.getInstance(document, out);
		document.open();
		// This gives the document a page, which iText needs before it can close it.
		document.add(new Paragraph("streams"));
		PdfStream stream = new PdfStream(data);
		com.lowagie.text.pdf.PdfDictionary decodeParms = new com.lowagie.text.pdf.PdfDictionary();
		for (int i = 0; i < parms.length; i += 2) {
			// The values true and false become PDF booleans, and every other value is written as a
			// number.
			decodeParms.put(new PdfName(parms[i]), parms[i + 1].matches("true|false") ? (PdfObject) new PdfBoolean(parms[i + 1]) : new PdfNumber(parms[i + 1]));
		}
		String[] filters = filter.split(" ");
		if (filters.length == 1) {
			stream.put(PdfName.FILTER, new PdfName(filter));
			stream.put(PdfName.DECODEPARMS, decodeParms);
		} else {
			PdfArray names = new PdfArray();
			PdfArray parmsArray = new PdfArray();
			for (int i = 0; i < filters.length; i++) {
				names.add(new PdfName(filters[i]));
				// The parameters go with the last filter, and every other filter gets null.
				parmsArray.add(i == filters.length - 1 ? (PdfObject) decodeParms : PdfNull.PDFNULL);
			}
			stream.put(PdfName.FILTER, names);
			stream.put(PdfName.DECODEPARMS, parmsArray);
		}
		int number = writer.addToBody(stream).getIndirectReference().getNumber();
		document.close();

		PdfDictionary reader = new PdfDictionary();
		reader.loadBytes(out.toByteArray());
		// New objects are written with generation 0.
		return reader.readStream(number + " 0 R");
	}

	@Test
	public void asciiFiltersAndRunLength() throws Throwable {
		// In ASCII85, z stands for four zero bytes.
		assertArrayEquals("Man is distinguished\0\0\0\0".getBytes("ISO-8859-1"), decode("9jqo^BlbD-BleB1DJ+*+F(f,qz~>".getBytes("ISO-8859-1"), "ASCII85Decode"));
		// a short last group still gives its bytes
		assertArrayEquals("Hello".getBytes("ISO-8859-1"), decode("87cURDZ~>".getBytes("ISO-8859-1"), "ASCII85Decode"));
		// AHx is the abbreviated filter name. Whitespace and case are ignored, and the odd final
		// digit 7 is read as 70, giving p.
		assertArrayEquals("Hellop".getBytes("ISO-8859-1"), decode("48 65 6c\n6C 6F 7>".getBytes("ISO-8859-1"), "AHx"));
		// Length byte 2 copies the next 3 bytes, and 254 repeats x 257 − 254 = 3 times. 128 ends
		// the data.
		assertArrayEquals("abcxxx".getBytes("ISO-8859-1"), decode(new byte[] { 2, 'a', 'b', 'c', (byte) 254, 'x', (byte) 128 }, "RunLengthDecode"));
	}

	private static byte[] deflate(byte[] data) throws Throwable {
		ByteArrayOutputStream deflated = new ByteArrayOutputStream();
		DeflaterOutputStream out = new DeflaterOutputStream(deflated);
		out.write(data);
		out.close();
		return deflated.toByteArray();
	}

	@Test
	public void flateWithPredictorsAfterAsciiHex() throws Throwable {
		// three rows of four bytes, coded with the PNG predictors Sub, Up and Paeth
		byte[] coded = { 1, 10, 10, 10, 10, 2, 1, 2, 3, 4, 4, 5, 5, 5, 5 };
		StringBuilder hex = new StringBuilder();
		for (byte b : deflate(coded)) hex.append(String.format("%02x", b));
		// Hex is undone first, then Flate with the PNG predictor over rows of 4 columns.
		byte[] decoded = decode(hex.append('>').toString().getBytes("ISO-8859-1"), "ASCIIHexDecode FlateDecode", "Predictor", "15", "Columns", "4");
		// In row 3 (Paeth) each byte's predictor is the byte above, so 11 + 5 = 16, 22 + 5 = 27,
		// and so on.
		assertArrayEquals(new byte[] { 10, 20, 30, 40, 11, 22, 33, 44, 16, 27, 38, 49 }, decoded);
		// PNG None still carries a tag byte per row; TIFF predictor 2 adds each pixel to the one on its left
		assertArrayEquals(new byte[] { 1, 2, 3, 4 }, decode(deflate(new byte[] { 0, 1, 2, 3, 4 }), "FlateDecode", "Predictor", "10", "Columns", "4"));
		// any PNG predictor value lets each row's tag byte choose its filter
		assertArrayEquals(new byte[] { 10, 20, 30, 40, 11, 22, 33, 44 }, decode(deflate(new byte[] { 1, 10, 10, 10, 10, 2, 1, 2, 3, 4 }), "FlateDecode", "Predictor", "12", "Columns", "4"));
		// Each row holds two pixels of three colours. The second pixel, 4 4 4, plus 5 6 7 gives 9
		// 10 11.
		assertArrayEquals(new byte[] { 5, 6, 7, 9, 10, 11 }, decode(deflate(new byte[] { 5, 6, 7, 4, 4, 4 }), "FlateDecode", "Predictor", "2", "Columns", "2", "Colors", "3"));
	}

	@Test
	public void lzw() throws Throwable {
		BufferedImage gray = new BufferedImage(64, 32, BufferedImage.TYPE_BYTE_GRAY);
		// (x·y) mod 7 × 30 gives values from 0 to 180 that vary along each row.
		for (int y = 0; y < 32; y++) for (int x = 0; x < 64; x++) gray.getRaster().setSample(x, y, 0, (x * y) % 7 * 30);
		// The value −1 leaves T4Options out.
		byte[] decoded = decode(tiffStrip(gray, "LZW", -1), "LZWDecode", "Columns", "64", "Rows", "32");
		assertArrayEquals(pixels(gray), decoded);
	}

	@Test
	public void ccittGroup3OneAndTwoDimensionalAndGroup4() throws Throwable {
		// 200 columns make each packed row exactly 25 bytes, so there are no padding bits and the
		// decoded bytes can be compared whole.
		BufferedImage page = faxPage();
		String size = "200";
		// T4Options 0 means one-dimensional coding, read with K 0.
		assertArrayEquals(pixels(page), decode(tiffStrip(page, "CCITT T.4", 0), "CCITTFaxDecode", "K", "0", "Columns", size, "Rows", "60"));
		// T4Options 1 adds two-dimensional rows, read with any K above 0. CCF is the abbreviated
		// filter name.
		assertArrayEquals(pixels(page), decode(tiffStrip(page, "CCITT T.4", 1), "CCF", "K", "4", "Columns", size, "Rows", "60"));
		// CCITT RLE starts each row on a byte boundary, which is why EncodedByteAlign is set.
		assertArrayEquals(pixels(page), decode(tiffStrip(page, "CCITT RLE", -1), "CCITTFaxDecode", "K", "0", "EncodedByteAlign", "true", "Columns", size, "Rows", "60"));
		// T.6 is Group 4, read with K below 0.
		assertArrayEquals(pixels(page), decode(tiffStrip(page, "CCITT T.6", -1), "CCITTFaxDecode", "K", "-1", "Columns", size, "Rows", "60"));
		// BlackIs1 keeps 1 for black, so the bits come out the other way round
		byte[] blackIs1 = decode(tiffStrip(page, "CCITT T.6", -1), "CCITTFaxDecode", "K", "-1", "BlackIs1", "true", "Columns", size, "Rows", "60");
		// Every bit is inverted, so every byte is too. With no padding bits this holds across the
		// whole buffer.
		for (int i = 0; i < blackIs1.length; i++) assertEquals(~pixels(page)[i], blackIs1[i]);
	}

	/** A bilevel page with text, a disc and a diagonal; 0 is black, as CCITT data decodes by default. */
	private static BufferedImage faxPage() {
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

	private static byte[] pixels(BufferedImage image) {
		// These are the raster's own bytes: one per pixel for gray, and eight pixels per byte for
		// binary.
		return ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
	}

	/** The single strip of a TIFF that javax.imageio writes with the compression (and T4Options unless negative). */
	private static byte[] tiffStrip(BufferedImage image, String compression, long t4Options) throws Exception {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("TIFF").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionType(compression);
		IIOMetadata metadata = null;
		if (t4Options >= 0) {
			// The field is added to the metadata the writer would use for this image.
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
		// Only the first strip is taken, so the whole image must fit in one strip.
		int offset = (int) directory.getTIFFField(BaselineTIFFTagSet.TAG_STRIP_OFFSETS).getAsLong(0);
		int length = (int) directory.getTIFFField(BaselineTIFFTagSet.TAG_STRIP_BYTE_COUNTS).getAsLong(0);
		return Arrays.copyOfRange(bytes, offset, offset + length);
	}
}

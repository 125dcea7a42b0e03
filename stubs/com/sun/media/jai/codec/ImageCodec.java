/*
 * A small stand-in for the JAI codec API (com.sun.media.jai.codec), which is not served: only the
 * members this project calls, handing the work on to javax.imageio's TIFF writer.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/** Makes image encoders; only TIFF is served. */
public class ImageCodec {

	/**
	 * A TIFF encoder for the stream, or null for another format. As in JAI, encode writes one TIFF
	 * whose first page is the image given and whose other pages are the parameter's extra images;
	 * the file is complete when encode returns, so later encode calls write nothing more.
	 */
	public static ImageEncoder createImageEncoder(String name, final OutputStream out, final TIFFEncodeParam param) {
		// Other formats give null in this stub, where JAI also makes BMP, PNG and JPEG encoders.
		if (!"TIFF".equalsIgnoreCase(name)) return null;
		return new ImageEncoder() {
			private boolean written = false;

			public void encode(RenderedImage image) throws IOException {
				if (written) return;
				written = true;
				ImageWriter writer = (ImageWriter) ImageIO.getImageWritersByFormatName("TIFF").next();
				ImageWriteParam writeParam = writer.getDefaultWriteParam();
				String type = compressionType(param.getCompression());
				if (type != null) {
					writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
					writeParam.setCompressionType(type);
				}
				ImageOutputStream ios = ImageIO.createImageOutputStream(out);
				writer.setOutput(ios);
				writer.prepareWriteSequence(null);
				writer.writeToSequence(new IIOImage(image, null, null), writeParam);
				Iterator extra = param.getExtraImages();
				while (extra != null && extra.hasNext()) {
					writer.writeToSequence(new IIOImage((RenderedImage) extra.next(), null, null), writeParam);
				}
				writer.endWriteSequence();
				writer.dispose();
				ios.close();
			}
		};
	}

	/** The javax.imageio TIFF compression type for a JAI compression code; null for none. */
	private static String compressionType(int compression) throws IOException {
		switch (compression) {
		case 1: return null;
		case 2: return "CCITT RLE";
		case 3: return "CCITT T.4";
		case 4: return "CCITT T.6";
		case 5: return "LZW";
		case 32773: return "PackBits";
		case 32946: return "Deflate";
		default: throw new IOException("Unsupported TIFF compression " + compression);
		}
	}
}

/*
 * A small stand-in for the old com.sun.image.codec.jpeg API, which is not served: only the members
 * this project calls, handing the work on to javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/** Makes JPEG encoders and decoders over streams. */
public class JPEGCodec {

	/** An encoder writing one JPEG image to the stream; images with alpha are flattened to RGB first. */
	public static JPEGImageEncoder createJPEGEncoder(final OutputStream out) {
		return new JPEGImageEncoder() {
			public void encode(BufferedImage image) throws IOException {
				if (image.getColorModel().hasAlpha()) {
					BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
					Graphics2D g = rgb.createGraphics();
					g.drawImage(image, 0, 0, null);
					g.dispose();
					image = rgb;
				}
				if (!ImageIO.write(image, "jpeg", out)) throw new IOException("No JPEG writer for this image");
			}
		};
	}

	/** A decoder reading one JPEG image from the stream. */
	public static JPEGImageDecoder createJPEGDecoder(final InputStream in) {
		return new JPEGImageDecoder() {
			public BufferedImage decodeAsBufferedImage() throws IOException {
				// This stub decodes any format ImageIO reads, where the Sun decoder takes only
				// JPEG.
				BufferedImage image = ImageIO.read(in);
				if (image == null) throw new IOException("Not a readable JPEG image");
				return image;
			}
		};
	}
}

package com.selnorio.pdfprint.objects;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/** Converts images between BufferedImage types. */
public class ImageConverter {

	/** Returns a copy of the image redrawn into a new image of the given BufferedImage type. */
	public static BufferedImage convertToType(BufferedImage image, int type) {
		BufferedImage converted = new BufferedImage(image.getWidth(), image.getHeight(), type);
		Graphics2D g = converted.createGraphics();
		// A null observer is enough for a BufferedImage source. The drawing converts the pixels to
		// the target type.
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return converted;
	}
}

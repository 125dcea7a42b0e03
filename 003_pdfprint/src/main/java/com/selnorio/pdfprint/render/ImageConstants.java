package com.selnorio.pdfprint.render;

import java.awt.RenderingHints;
import java.awt.image.AffineTransformOp;

/**
 * Rendering settings for pages and their images; image.ImageConstants is the same class under the
 * name GlyphOutline imports.
 */
public class ImageConstants {

	/** Hints set on the page graphics: antialiased quality rendering with bilinear image scaling. */
	public static final RenderingHints RENDERING_HINTS = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

	/** Interpolation used when an image is transformed onto the page. */
	public static final int INTERPOLATION_TYPE = AffineTransformOp.TYPE_BILINEAR;

	static {
		// Filled once, when the class loads. The hints object is a mutable map shared by every
		// user, so a put anywhere else changes all page rendering.
		RENDERING_HINTS.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		RENDERING_HINTS.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		RENDERING_HINTS.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	}
}

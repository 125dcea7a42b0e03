/*
 * A small stand-in for the JAI codec API (com.sun.media.jai.codec), which is not served: only the
 * members this project calls. ImageCodec hands the work on to javax.imageio.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

/** Writes images to the stream it was made for. */
public interface ImageEncoder {
	void encode(RenderedImage image) throws IOException;
}

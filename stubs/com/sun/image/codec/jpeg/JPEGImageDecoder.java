/*
 * A small stand-in for the old com.sun.image.codec.jpeg API, which is not served: only the members
 * this project calls. JPEGCodec hands the work on to javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

/** Reads a JPEG image. */
public interface JPEGImageDecoder {
	BufferedImage decodeAsBufferedImage() throws IOException;
}

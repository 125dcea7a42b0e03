/*
 * A small stand-in for the JAI codec API (com.sun.media.jai.codec), which is not served: only the
 * members this project calls. ImageCodec hands the work on to javax.imageio.
 */
package com.sun.media.jai.codec;

import java.util.Iterator;

/**
 * TIFF settings: the compression (JAI's codes: 1 none, 2 CCITT RLE, 3 CCITT T.4, 4 CCITT T.6,
 * 5 LZW, 32773 PackBits, 32946 Deflate) and the images written as pages after the encoded one.
 */
public class TIFFEncodeParam {
	public static final int COMPRESSION_PACKBITS = 32773;

	private int compression = 1;
	private Iterator extraImages;

	public void setCompression(int compression) {
		this.compression = compression;
	}

	public int getCompression() {
		return compression;
	}

	public void setExtraImages(Iterator extraImages) {
		this.extraImages = extraImages;
	}

	public Iterator getExtraImages() {
		return extraImages;
	}
}

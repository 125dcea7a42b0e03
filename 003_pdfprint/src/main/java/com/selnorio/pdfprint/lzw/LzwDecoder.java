package com.selnorio.pdfprint.lzw;

import java.io.InputStream;

/** The LZW decoder that LzwInputStream reads through: LzwCodec in its decoding direction. */
public class LzwDecoder extends LzwCodec {

	/**
	 * @param source the encoded data, a ByteSource such as LzwInputStream
	 */
	public LzwDecoder(InputStream source) {
		super(source);
	}

	/** Decodes up to len bytes into buffer at offset; returns how many, 0 at the end of the data. */
	public int decode(byte[] buffer, int offset, int len) {
		// The end of the data is a 0 return, not -1 as with InputStream.read.
		return read(buffer, offset, len);
	}
}

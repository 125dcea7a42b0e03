/*
 * Decodes LZW-compressed input as a stream. DecodeInputStream buffers source bytes and hands out
 * decoded bytes, while an LzwDecoder fills the decoded array by pulling compressed bytes through
 * the ByteSource methods here. An "EarlyChange" hint, given as a String, is parsed and passed to
 * the decoder.
 */
package com.selnorio.pdfprint.lzw;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class LzwInputStream extends DecodeInputStream implements ByteSource {
	private LzwDecoder decoder;

	public LzwInputStream(InputStream is) {
		this(is, null);
	}
	
	public LzwInputStream(InputStream is, int inSize, int outSize, Map hints) {
		super(is, inSize, outSize, 0, hints);
		decoder = new LzwDecoder(this);
		if (params.containsKey("EarlyChange")) {
			int early = Integer.parseInt((String)params.get("EarlyChange"));
			decoder.setEarlyChange(early);
		}
	}
	
	public LzwInputStream(InputStream is, Map hints) {
		super(is, 0, hints);
		decoder = new LzwDecoder(this);
		if (params.containsKey("EarlyChange")) {
			int early = Integer.parseInt((String)params.get("EarlyChange"));
			decoder.setEarlyChange(early);
		}
	}

	public void fill() {
		// Fills data until it is full or an error is recorded; a decode call that returns zero
		// bytes marks the end of the stream.
		while (!(validEnd>=data.length || eof || error!=null)) {
				int len = decoder.decode(data, validEnd, data.length-validEnd);
				validEnd += len;
				if (len == 0) {
					eof = true;
					break;
				}
		}
	}

	public int readOneByte() {
		if (bufferEnd <= bufferStart) {
			if (!fillInput()) { // possibly fill
				if (error == null) {
					// Keeps only the first error; read(byte[],int,int) and skip rethrow it once
					// decoded data runs out.
					error = new IOException("NO EOF found for the LZW data");
				}
				return -1;
			}
		}
		return buffer[bufferStart++] & 0xFF;
	}
    // Read 2 bytes
    public int readTwoBytes() {
		// Reads big-endian from bytes already buffered, without refilling: 0x01 0x02 gives 258.
		// With fewer than two bytes buffered it returns -1 and consumes nothing.
		if (bufferEnd-bufferStart >= 2) {
			bufferStart += 2;
			return ((buffer[bufferStart-2]&0x00FF)<<8) + (buffer[bufferStart-1]&0x00FF);
		}
		return -1;
    }
    // Read 3 bytes
    public int readThreeBytes() {
		if (bufferEnd-bufferStart >= 3) {
			bufferStart += 3;
			return ((buffer[bufferStart-3]&0x00FF)<<16) + ((buffer[bufferStart-2]&0x00FF)<<8) + (buffer[bufferStart-1]&0x00FF);
		}
		return -1;
    }
}

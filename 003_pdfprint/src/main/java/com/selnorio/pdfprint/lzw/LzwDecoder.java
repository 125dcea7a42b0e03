package com.selnorio.pdfprint.lzw;

import java.io.IOException;
import java.io.InputStream;

/**
 * An LZW expander (the LZWDecode filter) that reads its codes from a stream and hands back the
 * decoded bytes on demand. With EarlyChange 1, the default, the code length grows one code early.
 */
public class LzwDecoder {
	private final InputStream source;
	private int earlyChange = 1;
	private final byte[][] table = new byte[4096][];
	private int tableSize;
	private int codeBits;
	private byte[] previous;
	private byte[] pending;
	private int pendingPos;
	private int bitBuffer = 0;
	private int bitCount = 0;
	private boolean finished = false;

	/**
	 * @param source the encoded data; an LzwInputStream is read through its own input buffer
	 */
	public LzwDecoder(InputStream source) {
		this.source = source;
		initTable();
	}

	public void setEarlyChange(int earlyChange) {
		this.earlyChange = earlyChange;
	}

	/** Decodes up to len bytes into out at off; returns how many, 0 at the end of the data. */
	public int decode(byte[] out, int off, int len) {
		int written = 0;
		while (written < len) {
			if (pending == null || pendingPos == pending.length) {
				if (!nextString()) break;
			}
			int amount = Math.min(len - written, pending.length - pendingPos);
			System.arraycopy(pending, pendingPos, out, off + written, amount);
			pendingPos += amount;
			written += amount;
		}
		return written;
	}

	private void initTable() {
		for (int i = 0; i < 256; i++) table[i] = new byte[] { (byte) i };
		tableSize = 258;
		codeBits = 9;
		previous = null;
	}

	/** Reads codes up to the next string; false at the end-of-data code, the data's end or a bad code. */
	private boolean nextString() {
		while (!finished) {
			int code = readCode();
			if (code < 0 || code == 257) break;
			if (code == 256) {
				initTable();
				continue;
			}
			byte[] entry;
			if (code < tableSize) entry = table[code];
			else if (code == tableSize && previous != null) entry = concat(previous, previous[0]);
			else break;
			if (previous != null && tableSize < table.length) table[tableSize++] = concat(previous, entry[0]);
			if (tableSize + earlyChange >= (1 << codeBits) && codeBits < 12) codeBits++;
			previous = entry;
			pending = entry;
			pendingPos = 0;
			return true;
		}
		finished = true;
		return false;
	}

	private static byte[] concat(byte[] bytes, byte suffix) {
		byte[] result = new byte[bytes.length + 1];
		System.arraycopy(bytes, 0, result, 0, bytes.length);
		result[bytes.length] = suffix;
		return result;
	}

	private int readCode() {
		while (bitCount < codeBits) {
			int next = readByte();
			if (next < 0) return -1;
			bitBuffer = (bitBuffer << 8) | next;
			bitCount += 8;
		}
		bitCount -= codeBits;
		return (bitBuffer >> bitCount) & ((1 << codeBits) - 1);
	}

	private int readByte() {
		if (source instanceof LzwInputStream) return ((LzwInputStream) source).readByte();
		try {
			return source.read();
		} catch (IOException e) {
			return -1;
		}
	}
}

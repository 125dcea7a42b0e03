package com.selnorio.pdfprint.lzw;

/**
 * Raw input handed out one, two or three bytes at a time as an unsigned value, -1 when that many
 * are not there; LzwCodec reads its codes from it.
 */
public interface ByteSource {
	int readOneByte();

	/**
	 * Values are unsigned, so only -1 signals missing bytes.
	 */
	int readTwoBytes();

	int readThreeBytes();
}

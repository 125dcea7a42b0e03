/*
 * Expands LZW data from a byte array and writes each decoded string straight to an OutputStream.
 * It uses the same code scheme as PredictorUnpacker, with no output size limit and no predictor
 * step. After the first input check, decoding never throws: read failures become the end code,
 * write failures are logged, and other failures resume with the next code.
 */
package com.selnorio.pdfprint.lzw;

import com.selnorio.utils.AtDebug;

import java.io.IOException;
import java.io.OutputStream;

/** An LZW expander that writes to a stream */
public class ScanlineDecoder {
	byte[][] table;
	byte[] input = null;
	OutputStream output;
	int tableSize;
	int codeBits = 9;
	int inputPos;
	int prevCode;

	int bitBuffer = 0;
	int bitCount = 0;
	int[] lengthMasks = {0x01FF, 0x03FF, 0x07FF, 0x0FFF};

	public ScanlineDecoder() {
	}

	public void decode(byte[] input, OutputStream output) {
		// Input whose first two bytes are 0x00 and 0x01 is refused before any output.
		if (input[0] == 0x00 && input[1] == 0x01)
			throw new RuntimeException("Problem in LZWDecode. Invalid data.");

		initTable();

		this.input = input;
		this.output = output;
		this.inputPos = 0;
		this.prevCode = 0;
		this.bitBuffer = 0;
		this.bitCount = 0;

		int oldCode = 0;
		int code;
		// On a failure, go on decoding with the next code
		while (true) {
		// After a caught failure the loop re-enters with the table, oldCode and bit reader
		// unchanged, so decoding resumes at the following code; it exits only through the return
		// below.
		try {
		while(((code = (int)readCode()) != 257)) {
			if (code == 256) {
				initTable();
				code = readCode();
				if (code == 257) break;
				writeBytes(table[code]);
				oldCode = code;

			} else {
				if (code < tableSize) {
					byte[] tmp = table[code];
					writeBytes(tmp);
					addWithSuffix(table[oldCode], tmp[0]);
					oldCode = code;

				} else {
					byte[] tmp = table[oldCode];
					tmp = concatByte(tmp, tmp[0]);
					writeBytes(tmp);
					addEntry(tmp);
					oldCode = code;
				}

			}
		}
		return;
		} catch (Throwable t) {
		}
		}
	}

	public void initTable() {
		// Holds 8192 entries, though codeBits never goes past 12.
		table = new byte[8192][];
		for(int i=0; i<256; i++) {
			table[i] = new byte[1];
			table[i][0] = (byte)i;
		}
		tableSize = 258;
		codeBits = 9;
	}

	/** Write some bytes to our output */
	public void writeBytes(byte[] bytes) {
		try {
			output.write(bytes);
		} catch(IOException ioe) {
			// A failed write is logged and the decoder moves on, so that string is missing from
			// the output.
			AtDebug.debug("Exception " + ioe + " with LZW decoder");
		}
	}

	public void addWithSuffix(byte bytes[], byte suffix) {
		int start = 0, length = bytes.length;
		byte[] newBytes = new byte[length+1];
		System.arraycopy(bytes, start, newBytes, 0, length);
		newBytes[length] = suffix;
		table[tableSize++] = newBytes;
		if(tableSize==511) codeBits = 10;
		else if(tableSize==1023) codeBits = 11;
		else if(tableSize==2047) codeBits = 12;
	}

	/** Add an entry to the string table */
	public void addEntry(byte[] bytes) {
		table[tableSize++] = bytes;
		if(tableSize==511) codeBits = 10;
		else if(tableSize==1023) codeBits = 11;
		else if(tableSize==2047) codeBits = 12;
	}

	public byte[] concatByte(byte bytes[], byte suffix) {
		int start = 0, length = bytes.length;
		byte newBytes[] = new byte[length+1];
		System.arraycopy(bytes, start, newBytes, 0, length);
		newBytes[length] = suffix;
		return newBytes;
	}

	/** Read a variable-length code from the input stream. */
	public int readCode() {
		try {
			bitBuffer = (bitBuffer << 8) | (input[inputPos++] & 0xff);
			bitCount += 8;

			if (bitCount < codeBits) {
				bitBuffer = (bitBuffer << 8) | (input[inputPos++] & 0xff);
				bitCount += 8;
			}
			int code = (bitBuffer >> (bitCount-codeBits)) & lengthMasks[codeBits-9];
			bitCount -= codeBits;
			return code;
		} catch (Throwable ae) {
		    // Any failure, such as running past the input, is read as the end code 257.
		    return 257;
		}
	}
}

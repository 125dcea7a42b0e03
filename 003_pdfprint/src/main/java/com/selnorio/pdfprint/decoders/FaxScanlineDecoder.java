package com.selnorio.pdfprint.decoders;

import java.util.HashMap;
import java.util.Map;

/**
 * Decodes CCITT fax data (ITU-T T.4 Group 3 one- and two-dimensional, T.6 Group 4) into rows of
 * bits, 1 for black, each row starting on a byte boundary of the output buffer.
 */
public class FaxScanlineDecoder {

	/** Run-length codes: each string is a code, its index the run (makeup codes start at 64). */
	private static final String[] WHITE_TERMINATING = {
		"00110101", "000111", "0111", "1000", "1011", "1100", "1110", "1111",
		"10011", "10100", "00111", "01000", "001000", "000011", "110100", "110101",
		"101010", "101011", "0100111", "0001100", "0001000", "0010111", "0000011", "0000100",
		"0101000", "0101011", "0010011", "0100100", "0011000", "00000010", "00000011", "00011010",
		"00011011", "00010010", "00010011", "00010100", "00010101", "00010110", "00010111", "00101000",
		"00101001", "00101010", "00101011", "00101100", "00101101", "00000100", "00000101", "00001010",
		"00001011", "01010010", "01010011", "01010100", "01010101", "00100100", "00100101", "01011000",
		"01011001", "01011010", "01011011", "01001010", "01001011", "00110010", "00110011", "00110100"
	};
	private static final String[] WHITE_MAKEUP = {
		"11011", "10010", "010111", "0110111", "00110110", "00110111", "01100100", "01100101",
		"01101000", "01100111", "011001100", "011001101", "011010010", "011010011", "011010100", "011010101",
		"011010110", "011010111", "011011000", "011011001", "011011010", "011011011", "010011000", "010011001",
		"010011010", "011000", "010011011"
	};
	private static final String[] BLACK_TERMINATING = {
		"0000110111", "010", "11", "10", "011", "0011", "0010", "00011",
		"000101", "000100", "0000100", "0000101", "0000111", "00000100", "00000111", "000011000",
		"0000010111", "0000011000", "0000001000", "00001100111", "00001101000", "00001101100", "00000110111", "00000101000",
		"00000010111", "00000011000", "000011001010", "000011001011", "000011001100", "000011001101", "000001101000", "000001101001",
		"000001101010", "000001101011", "000011010010", "000011010011", "000011010100", "000011010101", "000011010110", "000011010111",
		"000001101100", "000001101101", "000011011010", "000011011011", "000001010100", "000001010101", "000001010110", "000001010111",
		"000001100100", "000001100101", "000001010010", "000001010011", "000000100100", "000000110111", "000000111000", "000000100111",
		"000000101000", "000001011000", "000001011001", "000000101011", "000000101100", "000001011010", "000001100110", "000001100111"
	};
	private static final String[] BLACK_MAKEUP = {
		"0000001111", "000011001000", "000011001001", "000001011011", "000000110011", "000000110100", "000000110101", "0000001101100",
		"0000001101101", "0000001001010", "0000001001011", "0000001001100", "0000001001101", "0000001110010", "0000001110011", "0000001110100",
		"0000001110101", "0000001110110", "0000001110111", "0000001010010", "0000001010011", "0000001010100", "0000001010101", "0000001011010",
		"0000001011011", "0000001100100", "0000001100101"
	};
	/** Makeup codes for runs of 1792 to 2560, shared by both colours. */
	private static final String[] EXTENDED_MAKEUP = {
		"00000001000", "00000001100", "00000001101", "000000010010", "000000010011", "000000010100", "000000010101",
		"000000010110", "000000010111", "000000011100", "000000011101", "000000011110", "000000011111"
	};

	/** Two-dimensional mode codes; a vertical mode is its offset a1-b1. */
	private static final int PASS = 100, HORIZONTAL = 101, EOL = 102;
	private static final Map<Integer, Integer> MODES = new HashMap<Integer, Integer>();
	/**
	 * Static fields initialise in textual order, so EXTENDED_MAKEUP, which codeTable reads, must
	 * stay declared above these two.
	 */
	private static final Map<Integer, Integer> WHITE_CODES = codeTable(WHITE_TERMINATING, WHITE_MAKEUP);
	private static final Map<Integer, Integer> BLACK_CODES = codeTable(BLACK_TERMINATING, BLACK_MAKEUP);

	static {
		putCode(MODES, "1", 0);
		putCode(MODES, "011", 1);
		putCode(MODES, "010", -1);
		putCode(MODES, "000011", 2);
		putCode(MODES, "000010", -2);
		putCode(MODES, "0000011", 3);
		putCode(MODES, "0000010", -3);
		putCode(MODES, "001", HORIZONTAL);
		putCode(MODES, "0001", PASS);
		putCode(MODES, "000000000001", EOL);
	}

	private final int fillOrder;
	private final int width;
	private final int height;

	private byte[] data;
	private int bitPos;
	/** Changing elements of the reference line and of the line being coded. */
	private int[] reference;
	private int[] current;
	private int currentCount;

	/**
	 * @param fillOrder 1 when the first bit of a byte is its high bit, 2 when it is its low bit
	 * @param width     pixels in a row
	 * @param height    rows
	 */
	public FaxScanlineDecoder(int fillOrder, int width, int height) {
		this.fillOrder = fillOrder;
		this.width = width;
		this.height = height;
	}

	/**
	 * Group 3 one-dimensional (K = 0): modified Huffman rows, each optionally after an EOL. Bit 2
	 * of options (as the TIFF T4Options) asks for byte-aligned rows.
	 */
	public int decodeOneDimensional(byte[] buffer, byte[] compressed, int startX, int rows, long options) {
		return decodeRows(buffer, compressed, startX, rows, 0, (options & 4) != 0);
	}

	/**
	 * Group 3 two-dimensional (K &gt; 0): each row has a tag bit, 1 for a one-dimensional row and 0
	 * for a two-dimensional one. Bit 2 of options (as the TIFF T4Options) asks for byte-aligned rows.
	 */
	public int decode(byte[] buffer, byte[] compressed, int startX, int rows, long options) {
		return decodeRows(buffer, compressed, startX, rows, 1, (options & 4) != 0);
	}

	/** Group 4 (K &lt; 0): every row two-dimensional against the row above; ends at EOFB. */
	public int decode(byte[] buffer, byte[] compressed, int startX, int rows, long options, boolean encodedByteAlign) {
		return decodeRows(buffer, compressed, startX, rows, -1, encodedByteAlign);
	}

	/**
	 * Decodes up to rows rows and returns how many were decoded; it stops early at the end of the
	 * data, at an end-of-block code or at a code it does not know.
	 */
	int decodeRows(byte[] buffer, byte[] compressed, int startX, int rows, int k, boolean byteAlign) {
		data = compressed;
		bitPos = 0;
		// width + 4 leaves room past the changing elements for the three width sentinels a
		// finished row carries.
		reference = new int[width + 4];
		current = new int[width + 4];
		// The first row is coded against an all-white line whose only changes are at width.
		setWhiteReference();
		int rowBytes = (width + 7) >> 3;
		long totalBits = (long) compressed.length * 8;
		for (int row = 0; row < rows && row < height; row++) {
			boolean twoDimensional = k < 0;
			if (k >= 0) {
				boolean eol = skipEndOfLine(byteAlign);
				// An EOL straight after an EOL marks the end of the data (RTC), so decoding stops
				// there.
				if (eol && nextIsEndOfLine()) return row; // RTC
				if (k > 0) twoDimensional = readBit() == 0;
			} else if (byteAlign) {
				alignToByte();
			}
			// When the bits are used up, the rows decoded so far are returned rather than a blank
			// row.
			if (bitPos >= totalBits) return row;
			boolean complete = twoDimensional ? decodeTwoDimensionalRow() : decodeOneDimensionalRow();
			if (!complete) return row;
			// Shift binds looser than *, so this is row * rowBytes * 8 + startX. With width 1728,
			// row 2 starts at bit 3456 + startX.
			writeRow(buffer, (row * rowBytes << 3) + startX);
			int[] swap = reference;
			reference = current;
			current = swap;
			// The new reference gets three width sentinels after its last change. The b1 search
			// then ends on a sentinel of either parity, and b2 at index + 1 still reads width.
			reference[currentCount] = width;
			reference[currentCount + 1] = width;
			reference[currentCount + 2] = width;
		}
		// Every requested row up to height was decoded.
		return Math.min(rows, height);
	}

	private void setWhiteReference() {
		reference[0] = width;
		reference[1] = width;
		reference[2] = width;
	}

	/** Reads alternating white and black runs; false when the data ends or a code is unknown. */
	private boolean decodeOneDimensionalRow() {
		currentCount = 0;
		int position = 0;
		int color = 0;
		while (position < width) {
			int run = readRun(color);
			if (run < 0) return false;
			// A run that runs past the row end is cut at width.
			position = Math.min(width, position + run);
			current[currentCount++] = position;
			color = 1 - color;
		}
		return true;
	}

	/** Codes the row against the reference row with pass, horizontal and vertical modes. */
	private boolean decodeTwoDimensionalRow() {
		currentCount = 0;
		// a0 starts at -1, an imaginary white pixel before the row, so b1 may be 0. start clamps
		// it to 0 for run positions.
		int a0 = -1;
		int color = 0;
		while (a0 < width) {
			// Changes at even indexes turn to black and those at odd ones to white. An index whose
			// parity equals color therefore changes to the opposite of a0's colour.
			int index = 0;
			// b1: the first change on the reference row right of a0 to the colour opposite a0's
			while (reference[index] <= a0 || (index & 1) != color) index++;
			int b1 = reference[index];
			int b2 = reference[index + 1];
			Integer mode = readCode(MODES, 12);
			if (mode == null || mode.intValue() == EOL) return false;
			int start = Math.max(a0, 0);
			if (mode.intValue() == PASS) {
				// Pass mode records no change and keeps the colour; a0 moves under b2.
				a0 = b2;
			} else if (mode.intValue() == HORIZONTAL) {
				int run1 = readRun(color);
				int run2 = readRun(1 - color);
				if (run1 < 0 || run2 < 0) return false;
				int a1 = Math.min(width, start + run1);
				current[currentCount++] = a1;
				a0 = Math.min(width, a1 + run2);
				current[currentCount++] = a0;
			} else {
				// Vertical mode sets a1 = b1 + offset, held within start..width. For example, b1 =
				// 40 with mode -2 gives 38.
				a0 = Math.min(width, Math.max(start, b1 + mode.intValue()));
				current[currentCount++] = a0;
				color = 1 - color;
			}
		}
		return true;
	}

	/** Sets the black runs of the decoded row, given as its changing elements, in the buffer. */
	private void writeRow(byte[] buffer, int rowBit) {
		// current holds changes, white first: an even entry starts a black run and the next entry
		// ends it.
		for (int i = 0; i + 1 <= currentCount; i += 2) {
			// An odd count leaves the last run black up to width.
			int end = i + 1 < currentCount ? current[i + 1] : width;
			for (int x = current[i]; x < end; x++) {
				int bit = rowBit + x;
				// Bits are OR-ed in, high bit first whatever the fill order, so the buffer must
				// start zeroed.
				buffer[bit >> 3] |= (byte) (0x80 >> (bit & 7));
			}
		}
	}

	/** A run of one colour: makeup codes until a terminating code; -1 on an unknown code. */
	private int readRun(int color) {
		int total = 0;
		while (true) {
			// 13 bits covers the longest run code. Makeup values (64 and up) add to the total
			// until a terminating code under 64 arrives.
			Integer run = readCode(color == 0 ? WHITE_CODES : BLACK_CODES, 13);
			if (run == null) return -1;
			total += run.intValue();
			if (run.intValue() < 64) return total;
		}
	}

	private Integer readCode(Map<Integer, Integer> table, int maxLength) {
		int code = 0;
		// The codes are prefix-free, so the first length that matches is the code.
		for (int length = 1; length <= maxLength; length++) {
			// Past the end of the data no code is matched.
			if (bitPos >= data.length * 8) return null;
			code = (code << 1) | readBit();
			Integer value = table.get((length << 16) | code);
			if (value != null) return value;
		}
		return null;
	}

	/**
	 * Skips an EOL (eleven or more zeros and a one) if one comes next. With byte alignment the EOL
	 * either ends on a byte boundary or the row starts on the next one.
	 */
	private boolean skipEndOfLine(boolean byteAlign) {
		int zeros = countZeros();
		// With byte alignment an EOL counts here only if its final 1 ends a byte. For example,
		// bitPos 4 with 11 zeros gives 4 + 11 + 1 = 16.
		if (zeros >= 11 && (!byteAlign || ((bitPos + zeros + 1) & 7) == 0)) {
			bitPos += zeros + 1;
			return true;
		}
		if (!byteAlign) return false;
		// Otherwise fill bits may precede the EOL, or the row itself starts on the next byte.
		// bitPos stays aligned even when no EOL follows.
		alignToByte();
		zeros = countZeros();
		if (zeros < 11) return false;
		bitPos += zeros + 1;
		return true;
	}

	private boolean nextIsEndOfLine() {
		return countZeros() >= 11;
	}

	private int countZeros() {
		int zeros = 0;
		while (bitPos + zeros < data.length * 8 && bitAt(bitPos + zeros) == 0) zeros++;
		return zeros;
	}

	private void alignToByte() {
		// Rounds up to a multiple of 8: 13 becomes 16, and 16 stays.
		bitPos = (bitPos + 7) & ~7;
	}

	private int readBit() {
		// Past the end a zero is returned and the position no longer moves.
		if (bitPos >= data.length * 8) return 0;
		return bitAt(bitPos++);
	}

	private int bitAt(int position) {
		int value = data[position >> 3];
		// Fill order 2 reads the low bit of each byte first; any other value reads the high bit
		// first.
		return fillOrder == 2 ? (value >> (position & 7)) & 1 : (value >> (7 - (position & 7))) & 1;
	}

	private static Map<Integer, Integer> codeTable(String[] terminating, String[] makeup) {
		Map<Integer, Integer> table = new HashMap<Integer, Integer>();
		for (int i = 0; i < terminating.length; i++) putCode(table, terminating[i], i);
		for (int i = 0; i < makeup.length; i++) putCode(table, makeup[i], (i + 1) * 64);
		for (int i = 0; i < EXTENDED_MAKEUP.length; i++) putCode(table, EXTENDED_MAKEUP[i], 1792 + i * 64);
		return table;
	}

	private static void putCode(Map<Integer, Integer> table, String bits, int value) {
		// The key packs the length above the bits so that codes differing only in leading zeros
		// stay apart: "0111" is (4 << 16) | 7 and "00111" is (5 << 16) | 7.
		table.put((bits.length() << 16) | Integer.parseInt(bits, 2), value);
	}
}

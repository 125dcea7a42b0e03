package com.selnorio.pdfprint.decoders;

import java.util.Hashtable;

/**
 * The CCITTFaxDecode filter: reads the decode parameters (K, Columns, Rows, EncodedByteAlign,
 * BlackIs1) and decodes Group 3 or Group 4 data into rows of bits, 0 for black unless BlackIs1.
 */
public class CcittFaxDecoder {

	private final int k;
	private final int columns;
	private final int rows;
	private final boolean encodedByteAlign;
	private final boolean blackIs1;
	private final byte[] data;

	/**
	 * @param defaultColumns the row width when the parameters give no Columns
	 * @param defaultRows    the row count when the parameters give no Rows
	 * @param parms          the decode parameters, values as strings
	 * @param data           the encoded data
	 */
	public CcittFaxDecoder(int defaultColumns, int defaultRows, Hashtable parms, byte[] data) {
		this.k = intParam(parms, "K", 0);
		this.columns = intParam(parms, "Columns", defaultColumns);
		this.rows = intParam(parms, "Rows", defaultRows);
		// A missing entry gives false.
		this.encodedByteAlign = Boolean.valueOf((String) parms.get("EncodedByteAlign")).booleanValue();
		this.blackIs1 = Boolean.valueOf((String) parms.get("BlackIs1")).booleanValue();
		this.data = data;
	}

	/** Returns the decoded rows, each padded to a whole byte. */
	public byte[] decode() {
		// Rows are padded to whole bytes, so 1728 columns give 216 bytes a row. The array starts
		// zeroed, and the decoder only ever sets black bits in it.
		byte[] bytes = new byte[rows * ((columns + 7) >> 3)];
		// Only the sign of K picks the scheme. Fill order 1 reads each byte from its high bit.
		new FaxScanlineDecoder(1, columns, rows).decodeRows(bytes, data, 0, rows, k < 0 ? -1 : k > 0 ? 1 : 0, encodedByteAlign);
		if (!blackIs1) {
			// The decoder writes 1 for black, so inverting gives 0 for black. Padding bits at row
			// ends become 1 too.
			for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) ~bytes[i];
		}
		return bytes;
	}

	private static int intParam(Hashtable parms, String key, int defaultValue) {
		String value = (String) parms.get(key);
		// A value that is not a number throws NumberFormatException.
		return value == null ? defaultValue : Integer.parseInt(value);
	}
}

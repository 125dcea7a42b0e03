package com.selnorio.pdfprint.fonts.reader;

/**
 * Reads a TrueType (sfnt) font: its table directory and big-endian values from the selected
 * table. Tables are named by number, in the order of {@link #TABLE_TAGS}.
 */
public class TableDataReader {

    /** the tags of the tables, by table number */
    static final String[] TABLE_TAGS = {"head", "maxp", "cmap", "hhea", "loca", "glyf", "hmtx",
            "post", "name", "cvt ", "CFF ", "OS/2"};

    /**
     * The whole font file, or one table alone when the single-table constructor was used.
     */
    private final byte[] data;

    /**
     * Indexed by table number; a table missing from the directory keeps offset and length 0. If a
     * tag appears twice, the last record wins.
     */
    private final int[] tableOffsets = new int[TABLE_TAGS.length];

    private final int[] tableLengths = new int[TABLE_TAGS.length];

    private int position;

    /**
     * read the table directory of a font
     *
     * @param data the font file
     */
    public TableDataReader(byte[] data) {
        this.data = data;

        // a TrueType collection starts with the header of its first font
        if (data.length > 12 && data[0] == 't' && data[1] == 't' && data[2] == 'c' && data[3] == 'f') {
            // A TrueType collection header holds the tag, a 4-byte version and a 4-byte font
            // count, so byte 12 is the offset of the first font's header.
            position = 12;
            position = readUInt32();
        }
        // Skips the 4-byte sfnt version before numTables.
        position += 4;
        int numTables = readUInt16();
        // Skips searchRange, entrySelector and rangeShift (2 bytes each).
        position += 6;
        for (int i = 0; i < numTables; i++) {
            String tag = new String(data, position, 4, java.nio.charset.StandardCharsets.ISO_8859_1);
            // Each directory record is 16 bytes: tag, checksum, offset, length; this skips the tag
            // and checksum.
            position += 8;
            int offset = readUInt32();
            int length = readUInt32();
            for (int t = 0; t < TABLE_TAGS.length; t++) {
                // Tags match exactly, including the trailing blank of "cvt " and "CFF ".
                if (TABLE_TAGS[t].equals(tag)) {
                    tableOffsets[t] = offset;
                    tableLengths[t] = length;
                }
            }
        }
    }

    /**
     * wrap data which is a single table, read from its start
     *
     * @param tableData the table
     * @param singleTable marks this form
     */
    public TableDataReader(byte[] tableData, boolean singleTable) {
        // Position starts at 0 and every table offset stays 0, so selectTable always returns to
        // the start of the data.
        this.data = tableData;
    }

    /** move to the start of the table; returns its offset, 0 if the font has no such table */
    public int selectTable(int table) {
        // The table number must index TABLE_TAGS; any other number throws
        // ArrayIndexOutOfBoundsException.
        position = tableOffsets[table];
        return tableOffsets[table];
    }

    /** the offset of the table, 0 if the font has no such table */
    public int getTableLocation(int table) {
        return tableOffsets[table];
    }

    /** the length of the table in bytes, 0 if absent */
    public int getTableSize(int table) {
        return tableLengths[table];
    }

    /**
     * Same result as getTableSize.
     */
    public int tableLength(int table) {
        return tableLengths[table];
    }

    /** the offset of the table, 0 if absent; the reader moves to it */
    public int hasTable(int table) {
        // Moves the position as a side effect; a nonzero result means the table exists.
        return selectTable(table);
    }

    public byte[] getData() {
        return data;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int readUInt8() {
        return data[position++] & 0xff;
    }

    /**
     * Signed, -128 to 127.
     */
    public int readInt8() {
        return data[position++];
    }

    public int readUInt16() {
        // Big-endian: bytes 0x01 0x02 give 258.
        int value = ((data[position] & 0xff) << 8) | (data[position + 1] & 0xff);
        position += 2;
        return value;
    }

    /**
     * Two's complement of the 16 bits: 0xFFFE gives -2. readShort, readShortValue and readFWord
     * give the same result.
     */
    public short readInt16() {
        return (short) readUInt16();
    }

    public short readShort() {
        return (short) readUInt16();
    }

    public short readShortValue() {
        return (short) readUInt16();
    }

    public short readFWord() {
        return (short) readUInt16();
    }

    /**
     * Bytes 0x00 0x01 0x00 0x00 give 65536. Values of 2^31 and above come back negative.
     */
    public int readUInt32() {
        int value = ((data[position] & 0xff) << 24) | ((data[position + 1] & 0xff) << 16)
                | ((data[position + 2] & 0xff) << 8) | (data[position + 3] & 0xff);
        position += 4;
        return value;
    }

    /** a 16.16 fixed value */
    public float readFixed() {
        // 0x00018000 gives 1.5; because the int is signed, 0xFFFF8000 gives -0.5.
        return readUInt32() / 65536f;
    }

    public long readLongDateTime() {
        // Both words are masked so the sign of either half cannot spread into the high bits.
        long high = readUInt32() & 0xffffffffL;
        return (high << 32) | (readUInt32() & 0xffffffffL);
    }
}

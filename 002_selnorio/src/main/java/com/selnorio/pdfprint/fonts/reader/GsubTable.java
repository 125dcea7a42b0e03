package com.selnorio.pdfprint.fonts.reader;

import com.selnorio.pdfprint.fonts.StandardEncodings;

/**
 * The cmap table: maps character codes, or the Unicode value of a glyph name, to glyphs.
 * setupEncoding chooses the subtable used.
 */
public class GsubTable extends FontReaderBase {

    /** codes to glyphs of the Windows Unicode (3,1), Windows symbol (3,0) and Mac Roman (1,0) subtables */
    private java.util.Map unicodeMap, symbolMap, macMap;

    private java.util.Map current;

    private boolean useNames;

    public GsubTable(TableDataReader tables, int location, GlyfTable glyphs) {
        // Skips the version to the number of encoding records.
        tables.setPosition(location + 2);
        int count = tables.readUInt16();
        for (int i = 0; i < count; i++) {
            // Each record is 8 bytes: platform, encoding and an offset from the table start.
            tables.setPosition(location + 4 + i * 8);
            int platform = tables.readUInt16();
            int encoding = tables.readUInt16();
            int offset = tables.readUInt32();
            java.util.Map map = readSubtable(tables, location + offset);
            // Whichever Unicode subtable comes first, (3,1), (3,10) or platform 0, is kept; a
            // later (3,0) or (1,0) replaces an earlier one.
            if (platform == 3 && (encoding == 1 || encoding == 10) && unicodeMap == null)
                unicodeMap = map;
            else if (platform == 3 && encoding == 0)
                symbolMap = map;
            else if (platform == 1 && encoding == 0)
                macMap = map;
            else if (platform == 0 && unicodeMap == null)
                unicodeMap = map;
        }
        // Starts with the non-symbolic choice: Unicode with glyph names where present.
        setupEncoding(false, 0, true, false);
    }

    /**
     * Unknown formats give an empty map, so every lookup misses.
     */
    private static java.util.Map readSubtable(TableDataReader tables, int start) {
        java.util.Map map = new java.util.HashMap();
        tables.setPosition(start);
        int format = tables.readUInt16();
        if (format == 0) {
            // Format 0: 256 one-byte glyph numbers after the 6-byte header.
            tables.setPosition(start + 6);
            for (int c = 0; c < 256; c++)
                map.put(Integer.valueOf(c), Integer.valueOf(tables.readUInt8()));
        } else if (format == 4) {
            tables.setPosition(start + 6);
            // The count is stored doubled; e.g. 12 gives 6 segments.
            int segments = tables.readUInt16() / 2;
            int ends = start + 14;
            // The +2 skips the reserved word after the end codes.
            int starts = ends + segments * 2 + 2;
            int deltas = starts + segments * 2;
            int rangeOffsets = deltas + segments * 2;
            for (int s = 0; s < segments; s++) {
                tables.setPosition(ends + s * 2);
                int end = tables.readUInt16();
                tables.setPosition(starts + s * 2);
                int first = tables.readUInt16();
                tables.setPosition(deltas + s * 2);
                int delta = tables.readUInt16();
                tables.setPosition(rangeOffsets + s * 2);
                int rangeOffset = tables.readUInt16();
                // Code 0xFFFF is never mapped.
                for (int c = first; c <= end && c != 0xffff; c++) {
                    int glyph;
                    if (rangeOffset == 0) {
                        // The delta is added modulo 65536; e.g. code 0x41 with delta 0xFFE3 gives
                        // glyph 0x24.
                        glyph = (c + delta) & 0xffff;
                    } else {
                        // The range offset counts from its own entry, so the glyph array is found
                        // relative to that word.
                        tables.setPosition(rangeOffsets + s * 2 + rangeOffset + (c - first) * 2);
                        glyph = tables.readUInt16();
                        // Glyph 0 from the array stays 0 and gets no delta.
                        if (glyph != 0)
                            glyph = (glyph + delta) & 0xffff;
                    }
                    map.put(Integer.valueOf(c), Integer.valueOf(glyph));
                }
            }
        } else if (format == 6) {
            // Format 6: a run of consecutive codes starting at first.
            tables.setPosition(start + 6);
            int first = tables.readUInt16();
            int entries = tables.readUInt16();
            for (int i = 0; i < entries; i++)
                map.put(Integer.valueOf(first + i), Integer.valueOf(tables.readUInt16()));
        } else if (format == 12) {
            // Skips the 12-byte header to the group count.
            tables.setPosition(start + 12);
            int groups = tables.readUInt32();
            for (int g = 0; g < groups; g++) {
                int first = tables.readUInt32();
                int end = tables.readUInt32();
                int glyph = tables.readUInt32();
                // At most 65536 codes per group, so one huge range cannot fill the map.
                for (int c = first; c <= end && c - first < 0x10000; c++)
                    map.put(Integer.valueOf(c), Integer.valueOf(glyph + c - first));
            }
        }
        return map;
    }

    /**
     * choose the subtable: a symbolic font uses (3,0), another font (3,1) with glyph names;
     * else the Mac Roman subtable or whichever exists
     */
    public void setupEncoding(boolean subset, int encoding, boolean pdfLoaded, boolean symbolic) {
        // Reset first so that each call makes a fresh choice.
        current = null;
        useNames = false;
        if (symbolic)
            current = symbolMap;
        // Glyph names are used only with the Unicode subtable.
        if (current == null && !symbolic && unicodeMap != null) {
            current = unicodeMap;
            useNames = true;
        }
        if (current == null)
            current = macMap;
        if (current == null)
            current = symbolMap;
        // Last resort: the Unicode subtable, with names since its codes are Unicode.
        if (current == null) {
            current = unicodeMap;
            useNames = current != null;
        }
    }

    /**
     * the glyph for a character
     *
     * @param glyphName its name in the font encoding, or null
     * @param code the character code
     * @param remapGlyphs try the code in the 0xF000 ranges of a symbol subtable too
     * @param encodingTable go from the glyph name through Unicode when the subtable is Unicode
     * @param glyphMapping the code is already the glyph
     * @return the glyph, 0 if none
     */
    public int getGlyphIndex(String glyphName, int code, boolean remapGlyphs, boolean encodingTable,
                             boolean glyphMapping) {
        // With no subtable, the code is taken as the glyph number.
        if (glyphMapping || current == null)
            return code;
        Integer glyph = null;
        // The Unicode value of the name is tried before the raw code.
        if (useNames && encodingTable && glyphName != null) {
            int unicode = StandardEncodings.getUnicode(glyphName);
            if (unicode >= 0)
                glyph = (Integer) current.get(Integer.valueOf(unicode));
        }
        if (glyph == null)
            glyph = (Integer) current.get(Integer.valueOf(code));
        // e.g. code 0x41 then tries 0xF041, 0xF141 and 0xF241.
        for (int high = 0xf000; glyph == null && remapGlyphs && high <= 0xf200; high += 0x100)
            glyph = (Integer) current.get(Integer.valueOf(high | code));
        // 0 is the missing glyph.
        return glyph == null ? 0 : glyph.intValue();
    }
}

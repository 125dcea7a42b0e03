/*
 * Builds a name-to-glyph map from the post table once, in the constructor, so getGlyphIndex is a
 * single hash lookup. Format 1.0 gives glyphs 0 to 257 the standard Macintosh names. Format 2.0
 * gives each glyph a name index and appends Pascal strings for the rest. A missing table or any
 * other format leaves the map empty, so every lookup returns -1.
 */
package com.selnorio.pdfprint.fonts.reader;

import com.selnorio.pdfprint.fonts.StandardEncodings;

import java.util.HashMap;
import java.util.Map;

/**
 * The post table: the glyph names of the font, looked up by name.
 */
public class GlyphNameMap extends FontReaderBase {

    private final Map names = new HashMap();

    public GlyphNameMap(TableDataReader tables) {
        int start = tables.selectTable(7);
        if (start == 0)
            return;
        int format = tables.readUInt32();
        if (format == 0x00010000) {
            for (int i = 0; i < 258; i++)
                names.put(StandardEncodings.MAC_GLYPH_NAMES[i], Integer.valueOf(i));
        } else if (format == 0x00020000) {
            // Skips the 32-byte header to the glyph count.
            tables.setPosition(start + 32);
            int count = tables.readUInt16();
            int[] nameIndex = new int[count];
            for (int i = 0; i < count; i++)
                nameIndex[i] = tables.readUInt16();
            // the Pascal strings of the names beyond the 258 Macintosh names follow
            String[] extra = new String[count];
            int end = start + tables.getTableSize(7);
            // Stops at the table end, so names cut off by a short table stay null and are skipped
            // below.
            for (int i = 0; i < count && tables.getPosition() < end; i++) {
                int len = tables.readUInt8();
                extra[i] = new String(tables.getData(), tables.getPosition(), len,
                        java.nio.charset.StandardCharsets.ISO_8859_1);
                tables.setPosition(tables.getPosition() + len);
            }
            // Runs backward so a name shared by glyphs 3 and 7 ends up mapped to 3.
            for (int g = count - 1; g >= 0; g--) {
                int n = nameIndex[g];
                // Index 258 names extra[0], the first Pascal string.
                String name = n < 258 ? StandardEncodings.MAC_GLYPH_NAMES[n] : extra[n - 258];
                if (name != null)
                    names.put(name, Integer.valueOf(g));
            }
        }
    }

    /** the glyph of that name, -1 if none */
    public int getGlyphIndex(String name) {
        Integer glyph = (Integer) names.get(name);
        return glyph == null ? -1 : glyph.intValue();
    }
}

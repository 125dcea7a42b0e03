/*
 * Parses a Type 1 font program and draws its glyphs as outlines. The constructor removes PFB
 * segment headers. It then reads the font matrix and encoding from the text before the eexec
 * token, decrypts the rest (hex or binary), and collects lenIV, the subroutines and the named
 * charstrings; each charstring is decrypted again with its own key. drawGlyph looks a charstring
 * up by glyph name and interprets it with run. run keeps its operand stack, a small stack for
 * othersubroutine results and the flex state in fields, which drawGlyph resets for each glyph.
 * Path output goes through the inherited moveTo, lineTo, curveTo, curveBy and closePath.
 */
package com.selnorio.pdfprint.fonts.type1;

import com.selnorio.pdfprint.fonts.GlyphProgram;
import com.selnorio.pdfprint.fonts.StandardEncodings;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A Type 1 font program (an embedded FontFile, or a PFB/PFA file): the clear-text part gives
 * the encoding and font matrix, the eexec-encrypted part the subroutines and charstrings,
 * which are decrypted and run as Type 1 charstrings.
 */
public class Type1Font extends GlyphProgram {

    /**
     * Glyph name to decrypted charstring bytes, filled by readPrivate; a name that appears twice
     * keeps its last charstring.
     */
    private final Map charStrings = new HashMap();

    /**
     * Subroutines by index; slots no dup entry fills stay null, and callsubr skips them.
     */
    private byte[][] subrs = new byte[0][];

    /**
     * Number of leading bytes dropped from each decrypted charstring; a negative /lenIV makes
     * readBinary keep charstrings as stored, undecrypted.
     */
    private int lenIV = 4;

    // charstring interpreter state
    private final float[] stack = new float[48];
    /**
     * Count of operands on stack; pushes beyond its 48 slots are dropped, and the path and hint
     * operators reset it to 0 after use.
     */
    private int sp;
    /**
     * Values left by callothersubr for later pop operators to push back onto stack, taken from the
     * top down.
     */
    private final float[] psStack = new float[32];
    private int psp;
    /**
     * Nesting level of callsubr, capped at 10 so a subroutine that calls itself cannot recurse
     * without end.
     */
    private int depth;
    /**
     * Side bearing from the latest hsbw or sbw; seac copies it before running the base glyph,
     * whose own hsbw overwrites it.
     */
    private float sideBearingX;
    /**
     * True between othersubr 1 and othersubr 0; while set, moves are recorded in flexPoints
     * instead of drawn.
     */
    private boolean flex;
    /**
     * Up to seven absolute points as x, y pairs: the reference point, then the control and end
     * points of two curves.
     */
    private final float[] flexPoints = new float[14];
    private int flexCount;

    /**
     * read a Type 1 font program
     *
     * @param data the font program, with or without PFB segment headers
     */
    public Type1Font(byte[] data) {
        // Headers go first so that offsets found below index the plain font bytes.
        data = stripPfbHeaders(data);
        // ISO-8859-1 maps each byte to exactly one char, so an index found in text is the same
        // index in data.
        String text = new String(data, StandardCharsets.ISO_8859_1);
        int eexec = text.indexOf("eexec");
        // Without eexec no charstrings are read, so every later drawGlyph returns false.
        String clear = eexec < 0 ? text : text.substring(0, eexec);
        readClearText(clear);
        if (eexec < 0)
            return;
        // 5 is the length of "eexec"; the whitespace after it is skipped so the encrypted part
        // starts at its first real byte.
        int start = eexec + 5;
        while (start < data.length && (data[start] == '\r' || data[start] == '\n' || data[start] == ' ' || data[start] == '\t'))
            start++;
        byte[] encrypted = new byte[data.length - start];
        System.arraycopy(data, start, encrypted, 0, encrypted.length);
        // If the first four bytes are hex digits the part is hex text, and it is packed into bytes
        // before decrypting.
        if (isHex(encrypted))
            encrypted = hexToBytes(encrypted);
        // 55665 is the eexec key; the first four plain bytes are random and dropped.
        readPrivate(decrypt(encrypted, 55665, 4));
    }

    /**
     * Joins the data of PFB segments, each headed by 0x80, a type byte and a 4-byte little-endian
     * length; type 3 ends the file. Header 80 01 10 00 00 00 gives a 16-byte segment. Data not
     * starting with 0x80 is returned as is.
     */
    private static byte[] stripPfbHeaders(byte[] data) {
        if (data.length < 6 || (data[0] & 0xff) != 0x80)
            return data;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos + 6 <= data.length && (data[pos] & 0xff) == 0x80 && data[pos + 1] != 3) {
            int length = (data[pos + 2] & 0xff) | ((data[pos + 3] & 0xff) << 8) | ((data[pos + 4] & 0xff) << 16)
                    | ((data[pos + 5] & 0xff) << 24);
            pos += 6;
            // A length past the end is cut to the bytes left, so a truncated file yields what it
            // has.
            length = Math.min(length, data.length - pos);
            out.write(data, pos, length);
            pos += length;
        }
        return out.toByteArray();
    }

    /**
     * Only the first four bytes are checked; shorter data counts as hex when all its bytes are,
     * and empty data counts as hex.
     */
    private static boolean isHex(byte[] data) {
        for (int i = 0; i < 4 && i < data.length; i++) {
            if (Character.digit((char) data[i], 16) < 0)
                return false;
        }
        return true;
    }

    /**
     * Non-hex characters such as line breaks are skipped, digits pair high nibble first, and a
     * trailing unpaired digit is dropped: "4A 6" gives the single byte 0x4A.
     */
    private static byte[] hexToBytes(byte[] hex) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int high = -1;
        for (int i = 0; i < hex.length; i++) {
            int digit = Character.digit((char) hex[i], 16);
            if (digit < 0)
                continue;
            if (high < 0) {
                high = digit;
            } else {
                out.write(high * 16 + digit);
                high = -1;
            }
        }
        return out.toByteArray();
    }

    /** the eexec and charstring decryption; the first skip bytes are dropped */
    private static byte[] decrypt(byte[] data, int key, int skip) {
        // A skip outside 0..length gives an empty result instead of a negative array size.
        if (skip < 0 || skip > data.length)
            return new byte[0];
        byte[] plain = new byte[data.length - skip];
        int r = key;
        for (int i = 0; i < data.length; i++) {
            int cipher = data[i] & 0xff;
            // Each byte is decoded with the key as it stood before it, and the key then advances
            // from the cipher byte, so decryption must run in order from the first byte.
            int value = cipher ^ (r >> 8);
            r = ((cipher + r) * 52845 + 22719) & 0xffff;
            if (i >= skip)
                plain[i - skip] = (byte) value;
        }
        return plain;
    }

    /**
     * Codes that no dup entry names stay null in an explicit encoding.
     */
    private void readClearText(String clear) {
        int matrix = clear.indexOf("/FontMatrix");
        if (matrix >= 0) {
            int open = clear.indexOf('[', matrix);
            int close = clear.indexOf(']', open);
            if (open < 0 || close < 0)
                open = clear.indexOf('{', matrix);
            if (close < 0 || open < 0)
                close = clear.indexOf('}', open);
            String[] values = clear.substring(open + 1, close).trim().split("\\s+");
            // Only the first six values are used; a shorter list leaves the rest of fontMatrix
            // unchanged.
            for (int i = 0; i < 6 && i < values.length; i++)
                fontMatrix[i] = Float.parseFloat(values[i]);
        }
        int enc = clear.indexOf("/Encoding");
        if (enc >= 0) {
            // 9 is the length of "/Encoding".
            if (clear.startsWith("StandardEncoding", skipSpaces(clear, enc + 9))) {
                encoding = StandardEncodings.getEncoding(StandardEncodings.STANDARD);
            } else {
                encoding = new String[256];
                int end = clear.indexOf("readonly def", enc);
                if (end < 0)
                    end = clear.length();
                int pos = enc;
                while ((pos = clear.indexOf("dup ", pos)) >= 0 && pos < end) {
                    // For "dup 65 /A put", words[1] is the code and words[2] the name, so
                    // encoding[65] becomes "A"; entries that fail to parse are ignored.
                    String[] words = clear.substring(pos, Math.min(end, pos + 80)).split("\\s+");
                    // Moving past "dup " before parsing keeps the next search from finding the
                    // same entry again.
                    pos += 4;
                    try {
                        int code = Integer.parseInt(words[1]);
                        if (code >= 0 && code < 256 && words[2].startsWith("/"))
                            encoding[code] = words[2].substring(1);
                    } catch (RuntimeException e) {
                    }
                }
            }
        }
    }

    private static int skipSpaces(String text, int pos) {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
            pos++;
        return pos;
    }

    /** read /lenIV, /Subrs and /CharStrings from the decrypted private part */
    private void readPrivate(byte[] data) {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        int len = text.indexOf("/lenIV");
        if (len >= 0)
            lenIV = Integer.parseInt(text.substring(len + 6).trim().split("\\s+")[0]);

        int subrsAt = text.indexOf("/Subrs");
        if (subrsAt >= 0) {
            // One-element array used as a cursor that nextNumber and readBinary both advance.
            int[] pos = {subrsAt + 6};
            // "/Subrs 43 array" gives 43 slots; a negative count gives none.
            int count = (int) nextNumber(text, pos);
            subrs = new byte[Math.max(count, 0)][];
            for (int i = 0; i < count; i++) {
                // The search starts where readBinary left the cursor, after the previous
                // subroutine's bytes, so "dup" inside binary data is not taken as an entry.
                int dup = text.indexOf("dup", pos[0]);
                if (dup < 0)
                    break;
                pos[0] = dup + 3;
                int index = (int) nextNumber(text, pos);
                int length = (int) nextNumber(text, pos);
                byte[] charString = readBinary(data, text, pos, length);
                // An index outside the declared count is still read, to move the cursor past its
                // bytes, but not stored.
                if (index >= 0 && index < count)
                    subrs[index] = charString;
            }
        }

        int chars = text.indexOf("/CharStrings");
        if (chars < 0)
            return;
        int[] pos = {chars + 12};
        int count = (int) nextNumber(text, pos);
        for (int i = 0; i < count; i++) {
            // Each entry reads "/name length RD bytes"; the name runs to the next whitespace.
            int slash = text.indexOf('/', pos[0]);
            if (slash < 0)
                break;
            int nameEnd = slash + 1;
            while (nameEnd < text.length() && !Character.isWhitespace(text.charAt(nameEnd)))
                nameEnd++;
            String name = text.substring(slash + 1, nameEnd);
            pos[0] = nameEnd;
            int length = (int) nextNumber(text, pos);
            charStrings.put(name, readBinary(data, text, pos, length));
        }
    }

    /**
     * Skips to the first digit or minus sign, takes digits, minus signs and dots, and leaves the
     * cursor after them; with no number left it returns 0.
     */
    private static float nextNumber(String text, int[] pos) {
        int p = pos[0];
        while (p < text.length() && !(Character.isDigit(text.charAt(p)) || text.charAt(p) == '-'))
            p++;
        int start = p;
        while (p < text.length() && (Character.isDigit(text.charAt(p)) || text.charAt(p) == '-' || text.charAt(p) == '.'))
            p++;
        pos[0] = p;
        return start == p ? 0 : Float.parseFloat(text.substring(start, p));
    }

    /** the charstring after the RD (or -|) token and one space, decrypted */
    private byte[] readBinary(byte[] data, String text, int[] pos, int length) {
        int p = pos[0];
        while (p < text.length() && Character.isWhitespace(text.charAt(p)))
            p++;
        while (p < text.length() && !Character.isWhitespace(text.charAt(p)))
            p++;
        // Exactly one byte, the space after the RD token, is stepped over, because the binary data
        // may itself begin with a whitespace byte.
        p++;
        // For "dup 5 23 RD " the 23 bytes after that space are taken, cut at the end of data, and
        // the cursor ends just after them.
        int end = Math.min(p + length, data.length);
        byte[] encrypted = new byte[Math.max(end - p, 0)];
        System.arraycopy(data, p, encrypted, 0, encrypted.length);
        pos[0] = end;
        // 4330 is the charstring key; lenIV leading bytes are dropped.
        return lenIV < 0 ? encrypted : decrypt(encrypted, 4330, lenIV);
    }

    /**
     * Returns false only when no charstring has that name; otherwise true, however the charstring
     * ends.
     */
    protected boolean drawGlyph(String glyphName, int glyphId) {
        byte[] charString = (byte[]) charStrings.get(glyphName);
        if (charString == null)
            return false;
        // The interpreter keeps its state in fields, so it is cleared before each glyph.
        sp = 0;
        psp = 0;
        depth = 0;
        x = y = 0;
        flex = false;
        run(charString, 0, 0);
        return true;
    }

    /** the width and other metrics are not kept: the font dictionary gives the widths */
    private boolean run(byte[] code, float originX, float originY) {
        // Returns false once endchar or seac has finished the glyph, so callers stop too, and true
        // on return or at the end of the bytes; points are offset by originX, originY.
        int i = 0;
        while (i < code.length) {
            int b = code[i++] & 0xff;
            // 32..246 push b - 139 (-107..107); 247..250 and 251..254 read one more byte for
            // 108..1131 and -108..-1131, e.g. 247 0 gives 108 and 251 0 gives -108; 255 reads a
            // 4-byte big-endian integer.
            if (b >= 32) {
                float value;
                if (b <= 246) {
                    value = b - 139;
                } else if (b <= 250) {
                    value = (b - 247) * 256 + (code[i++] & 0xff) + 108;
                } else if (b <= 254) {
                    value = -(b - 251) * 256 - (code[i++] & 0xff) - 108;
                } else {
                    value = ((code[i] & 0xff) << 24) | ((code[i + 1] & 0xff) << 16) | ((code[i + 2] & 0xff) << 8)
                            | (code[i + 3] & 0xff);
                    i += 4;
                }
                if (sp < stack.length)
                    stack[sp++] = value;
                continue;
            }
            if (b == 12) {
                // Escape 12 folds the next byte into 32 + n so two-byte operators share the
                // switch; 12 7 (sbw) becomes 39.
                b = 32 + (code[i++] & 0xff);
            }
            switch (b) {
                case 13: // hsbw
                    // The glyph starts at its side bearing; the width operand is not used.
                    sideBearingX = stack[0];
                    x = originX + stack[0];
                    y = originY;
                    sp = 0;
                    break;
                case 32 + 7: // sbw
                    sideBearingX = stack[0];
                    x = originX + stack[0];
                    y = originY + stack[1];
                    sp = 0;
                    break;
                case 21: // rmoveto
                    rmove(stack[0], stack[1]);
                    break;
                case 22: // hmoveto
                    rmove(stack[0], 0);
                    break;
                case 4: // vmoveto
                    rmove(0, stack[0]);
                    break;
                case 5: // rlineto
                    // Line operators draw at once and are not recorded during flex, unlike moves.
                    x += stack[0];
                    y += stack[1];
                    lineTo(x, y);
                    sp = 0;
                    break;
                case 6: // hlineto
                    x += stack[0];
                    lineTo(x, y);
                    sp = 0;
                    break;
                case 7: // vlineto
                    y += stack[0];
                    lineTo(x, y);
                    sp = 0;
                    break;
                case 8: // rrcurveto
                    curveBy(stack[0], stack[1], stack[2], stack[3], stack[4], stack[5]);
                    sp = 0;
                    break;
                case 30: // vhcurveto
                    // vhcurveto starts vertical and ends horizontal, so the first dx and last dy
                    // are 0; hvcurveto mirrors it.
                    curveBy(0, stack[0], stack[1], stack[2], stack[3], 0);
                    sp = 0;
                    break;
                case 31: // hvcurveto
                    curveBy(stack[0], 0, stack[1], stack[2], 0, stack[3]);
                    sp = 0;
                    break;
                case 9: // closepath
                    closePath();
                    sp = 0;
                    break;
                case 14: // endchar
                    closePath();
                    return false;
                case 10: { // callsubr
                    // The subroutine number is popped; its arguments stay on stack for the
                    // subroutine.
                    int index = (int) stack[--sp];
                    // A missing or out-of-range subroutine, or a call nested deeper than 10, is
                    // skipped.
                    if (index >= 0 && index < subrs.length && subrs[index] != null && depth < 10) {
                        depth++;
                        boolean more = run(subrs[index], originX, originY);
                        depth--;
                        // endchar inside a subroutine ends the whole glyph.
                        if (!more)
                            return false;
                    }
                    break;
                }
                case 11: // return
                    return true;
                case 32 + 6: { // seac
                    float asb = stack[0], adx = stack[1], ady = stack[2];
                    String[] standard = StandardEncodings.getEncoding(StandardEncodings.STANDARD);
                    // Base and accent codes are turned into names through the standard encoding,
                    // not the font's own.
                    byte[] base = (byte[]) charStrings.get(standard[(int) stack[3] & 0xff]);
                    byte[] accent = (byte[]) charStrings.get(standard[(int) stack[4] & 0xff]);
                    float baseSideBearing = sideBearingX;
                    sp = 0;
                    if (base != null)
                        run(base, 0, 0);
                    sp = 0;
                    if (accent != null)
                        run(accent, baseSideBearing + adx - asb, ady);
                    return false;
                }
                case 32 + 12: // div
                    stack[sp - 2] = stack[sp - 2] / stack[sp - 1];
                    sp--;
                    break;
                case 32 + 16: { // callothersubr
                    // Popped as othersubr number first, then argument count.
                    int other = (int) stack[--sp];
                    int count = (int) stack[--sp];
                    // Othersubr 1 starts flex; moves from here on only record points.
                    if (other == 1) {
                        flex = true;
                        flexCount = 0;
                    } else if (other == 0 && flex) {
                        flex = false;
                        // the reference point is followed by the two curves
                        if (flexCount >= 7) {
                            curveTo(flexPoints[2], flexPoints[3], flexPoints[4], flexPoints[5], flexPoints[6], flexPoints[7]);
                            curveTo(flexPoints[8], flexPoints[9], flexPoints[10], flexPoints[11], flexPoints[12], flexPoints[13]);
                        }
                        // the end point goes back to setcurrentpoint, which adds the origin
                        psp = 0;
                        // y is pushed before x so the two following pops give x first; values are
                        // relative to the origin because setcurrentpoint adds it back.
                        psStack[psp++] = y - originY;
                        psStack[psp++] = x - originX;
                    } else if (other == 3) {
                        // Othersubr 3 leaves 3 for the next pop.
                        psp = 0;
                        psStack[psp++] = 3;
                    } else {
                        // Other othersubrs move their arguments to psStack; popping them back
                        // restores their original order, so arguments a b come back as a then b.
                        psp = 0;
                        for (int k = 0; k < count && sp > 0; k++)
                            psStack[psp++] = stack[--sp];
                    }
                    // For othersubrs 0 and 3 the count arguments are dropped here; the copying
                    // branch already popped its own.
                    sp = Math.max(sp - (other == 0 || other == 3 ? count : 0), 0);
                    break;
                }
                case 32 + 17: // pop
                    if (sp < stack.length)
                        stack[sp++] = psp > 0 ? psStack[--psp] : 0;
                    break;
                case 32 + 33: // setcurrentpoint
                    x = originX + stack[0];
                    y = originY + stack[1];
                    sp = 0;
                    break;
                default: // hints, dotsection
                    // Hint operators are not applied; they only clear the stack.
                    sp = 0;
                    break;
            }
        }
        return true;
    }

    /**
     * During flex the new point is stored, at most seven of them, instead of starting a subpath.
     */
    private void rmove(float dx, float dy) {
        x += dx;
        y += dy;
        sp = 0;
        if (flex) {
            if (flexCount < 7) {
                flexPoints[2 * flexCount] = x;
                flexPoints[2 * flexCount + 1] = y;
                flexCount++;
            }
        } else {
            moveTo(x, y);
        }
    }
}

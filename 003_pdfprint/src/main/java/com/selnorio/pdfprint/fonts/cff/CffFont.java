/*
 * Parses a CFF font program and draws its glyphs by interpreting Type 2 charstrings. The
 * constructor walks the header and the Name, Top DICT, String and Global Subr INDEXes in order.
 * From the first Top DICT it reads the FontMatrix and the CharStrings, then either the FDArray and
 * FDSelect (CID-keyed) or the single Private DICT's local subroutines. It then maps glyphs to
 * names or CIDs through the charset, and fills the encoding. drawGlyph picks a charstring by CID,
 * name or index and resets the interpreter fields; run then executes the charstring, turning
 * relative operators into absolute path calls on the inherited x/y pen.
 */
package com.selnorio.pdfprint.fonts.cff;

import com.selnorio.pdfprint.fonts.GlyphProgram;
import com.selnorio.pdfprint.fonts.StandardEncodings;

import java.util.HashMap;
import java.util.Map;

/**
 * A CFF font program (an embedded FontFile3 of subtype Type1C or CIDFontType0C, or the CFF
 * table of an OpenType font): its glyphs are Type 2 charstrings, found by glyph name through
 * the charset, or by CID for a CID-keyed font.
 */
public class CffFont extends GlyphProgram {

    /** the standard strings, string ids 0 to 390 */
    private static final String[] STANDARD_STRINGS = (".notdef space exclam quotedbl numbersign dollar percent "
            + "ampersand quoteright parenleft parenright asterisk plus comma hyphen period slash zero one two "
            + "three four five six seven eight nine colon semicolon less equal greater question at A B C D E F G "
            + "H I J K L M N O P Q R S T U V W X Y Z bracketleft backslash bracketright asciicircum underscore "
            + "quoteleft a b c d e f g h i j k l m n o p q r s t u v w x y z braceleft bar braceright asciitilde "
            + "exclamdown cent sterling fraction yen florin section currency quotesingle quotedblleft "
            + "guillemotleft guilsinglleft guilsinglright fi fl endash dagger daggerdbl periodcentered paragraph "
            + "bullet quotesinglbase quotedblbase quotedblright guillemotright ellipsis perthousand questiondown "
            + "grave acute circumflex tilde macron breve dotaccent dieresis ring cedilla hungarumlaut ogonek "
            + "caron emdash AE ordfeminine Lslash Oslash OE ordmasculine ae dotlessi lslash oslash oe germandbls "
            + "onesuperior logicalnot mu trademark Eth onehalf plusminus Thorn onequarter divide brokenbar "
            + "degree thorn threequarters twosuperior registered minus eth multiply threesuperior copyright "
            + "Aacute Acircumflex Adieresis Agrave Aring Atilde Ccedilla Eacute Ecircumflex Edieresis Egrave "
            + "Iacute Icircumflex Idieresis Igrave Ntilde Oacute Ocircumflex Odieresis Ograve Otilde Scaron "
            + "Uacute Ucircumflex Udieresis Ugrave Yacute Ydieresis Zcaron aacute acircumflex adieresis agrave "
            + "aring atilde ccedilla eacute ecircumflex edieresis egrave iacute icircumflex idieresis igrave "
            + "ntilde oacute ocircumflex odieresis ograve otilde scaron uacute ucircumflex udieresis ugrave "
            + "yacute ydieresis zcaron exclamsmall Hungarumlautsmall dollaroldstyle dollarsuperior "
            + "ampersandsmall Acutesmall parenleftsuperior parenrightsuperior twodotenleader onedotenleader "
            + "zerooldstyle oneoldstyle twooldstyle threeoldstyle fouroldstyle fiveoldstyle sixoldstyle "
            + "sevenoldstyle eightoldstyle nineoldstyle commasuperior threequartersemdash periodsuperior "
            + "questionsmall asuperior bsuperior centsuperior dsuperior esuperior isuperior lsuperior msuperior "
            + "nsuperior osuperior rsuperior ssuperior tsuperior ff ffi ffl parenleftinferior "
            + "parenrightinferior Circumflexsmall hyphensuperior Gravesmall Asmall Bsmall Csmall Dsmall Esmall "
            + "Fsmall Gsmall Hsmall Ismall Jsmall Ksmall Lsmall Msmall Nsmall Osmall Psmall Qsmall Rsmall Ssmall "
            + "Tsmall Usmall Vsmall Wsmall Xsmall Ysmall Zsmall colonmonetary onefitted rupiah Tildesmall "
            + "exclamdownsmall centoldstyle Lslashsmall Scaronsmall Zcaronsmall Dieresissmall Brevesmall "
            + "Caronsmall Dotaccentsmall Macronsmall figuredash hypheninferior Ogoneksmall Ringsmall "
            + "Cedillasmall questiondownsmall oneeighth threeeighths fiveeighths seveneighths onethird twothirds "
            + "zerosuperior foursuperior fivesuperior sixsuperior sevensuperior eightsuperior ninesuperior "
            + "zeroinferior oneinferior twoinferior threeinferior fourinferior fiveinferior sixinferior "
            + "seveninferior eightinferior nineinferior centinferior dollarinferior periodinferior "
            + "commainferior Agravesmall Aacutesmall Acircumflexsmall Atildesmall Adieresissmall Aringsmall "
            + "AEsmall Ccedillasmall Egravesmall Eacutesmall Ecircumflexsmall Edieresissmall Igravesmall "
            + "Iacutesmall Icircumflexsmall Idieresissmall Ethsmall Ntildesmall Ogravesmall Oacutesmall "
            + "Ocircumflexsmall Otildesmall Odieresissmall OEsmall Oslashsmall Ugravesmall Uacutesmall "
            + "Ucircumflexsmall Udieresissmall Yacutesmall Thornsmall Ydieresissmall 001.000 001.001 001.002 "
            + "001.003 Black Bold Book Light Medium Regular Roman Semibold").split(" ");

    /**
     * The whole CFF program; every offset and [start, end] pair below indexes into this array.
     */
    private final byte[] data;

    /**
     * CharStrings INDEX pairs; the extra sentinel entry makes the glyph count length - 1. It stays
     * null when the font has no Top DICT.
     */
    private int[][] charStrings;

    private int[][] globalSubrs;

    /** local subroutines by font dictionary (one unless CID-keyed) */
    private int[][][] localSubrs;

    /**
     * Font DICT number per glyph index, used only when CID-keyed.
     */
    private int[] fdSelect;

    /**
     * Glyph name to glyph index, filled only for fonts that are not CID-keyed.
     */
    private final Map glyphByName = new HashMap();

    /**
     * CID to glyph index. CIDs absent from the charset stay 0 and are treated as missing by
     * drawGlyph.
     */
    private int[] cidToGlyph;

    private boolean cidKeyed;

    // charstring interpreter state
    private final float[] stack = new float[48];
    /**
     * Operand stack depth, hint stem count (it sets the hintmask length) and subroutine nesting
     * depth.
     */
    private int sp;
    private int stems;
    private int depth;
    private int[][] currentLocalSubrs;

    /**
     * read a CFF font program (its first font)
     *
     * @param data the CFF data
     */
    public CffFont(byte[] data) {
        this.data = data;
        // Header byte 2 is the header size, so the Name INDEX starts there. Each INDEX's sentinel
        // pair gives where the next structure begins.
        int pos = data[2] & 0xff;
        int[][] names = readIndex(pos);
        int[][] topDicts = readIndex(names[names.length - 1][1]);
        int[][] strings = readIndex(topDicts[topDicts.length - 1][1]);
        globalSubrs = readIndex(strings[strings.length - 1][1]);
        // An empty Top DICT INDEX means there is no font; charStrings stays null and drawGlyph
        // then always returns false.
        if (topDicts.length < 2)
            return;

        Map top = readDict(topDicts[0][0], topDicts[0][1]);
        // DICT keys follow readDict's scheme: 1207 is FontMatrix, 17 CharStrings, 1230 ROS (its
        // presence marks a CID-keyed font), 1236 FDArray, 1237 FDSelect, 15 charset and 16
        // Encoding.
        float[] matrix = (float[]) top.get(Integer.valueOf(1207));
        if (matrix != null && matrix.length == 6)
            fontMatrix = matrix;
        charStrings = readIndex((int) value(top, 17, 0));
        int glyphs = charStrings.length - 1;
        cidKeyed = top.containsKey(Integer.valueOf(1230));

        if (cidKeyed) {
            int[][] fds = readIndex((int) value(top, 1236, 0));
            // At least one slot exists, so indexing slot 0 works even with an empty FDArray.
            localSubrs = new int[Math.max(fds.length - 1, 1)][][];
            for (int i = 0; i < fds.length - 1; i++)
                localSubrs[i] = readPrivateSubrs(readDict(fds[i][0], fds[i][1]));
            fdSelect = readFdSelect((int) value(top, 1237, 0), glyphs);
        } else {
            localSubrs = new int[][][]{readPrivateSubrs(top)};
        }

        // charset: glyph number to string id (or CID)
        int[] charset = new int[glyphs];
        int charsetOffset = (int) value(top, 15, 0);
        // Offsets 0 to 2 name predefined charsets; here they simply give each glyph its own index
        // as id. Glyph 0 is .notdef and keeps id 0 in every case.
        if (charsetOffset > 2) {
            pos = charsetOffset;
            int format = data[pos++] & 0xff;
            int glyph = 1;
            while (glyph < glyphs) {
                int first = card16(pos);
                pos += 2;
                if (format == 0) {
                    charset[glyph++] = first;
                    continue;
                }
                // Format 1 stores the extra count as one byte and format 2 as two. A range covers
                // left + 1 glyphs; for example, first 100 with left 2 gives ids 100, 101 and 102.
                int left = format == 1 ? (data[pos++] & 0xff) : card16(pos);
                if (format == 2)
                    pos += 2;
                for (int i = 0; i <= left && glyph < glyphs; i++)
                    charset[glyph++] = first + i;
            }
        } else {
            for (int glyph = 0; glyph < glyphs; glyph++)
                charset[glyph] = glyph;
        }

        if (cidKeyed) {
            int max = 0;
            for (int g = 0; g < glyphs; g++)
                max = Math.max(max, charset[g]);
            // Inverts the charset. If two glyphs share a CID, the later glyph wins.
            cidToGlyph = new int[max + 1];
            for (int g = 0; g < glyphs; g++)
                cidToGlyph[charset[g]] = g;
        } else {
            for (int g = 0; g < glyphs; g++)
                glyphByName.put(getString(charset[g], strings), Integer.valueOf(g));
            readEncoding((int) value(top, 16, 0), charset, strings);
        }
    }

    private String getString(int sid, int[][] strings) {
        // Ids below 391 are standard strings; id 391 is the first entry of the String INDEX. An id
        // past that INDEX gives null.
        if (sid < STANDARD_STRINGS.length)
            return STANDARD_STRINGS[sid];
        int index = sid - STANDARD_STRINGS.length;
        if (index >= strings.length - 1)
            return null;
        return new String(data, strings[index][0], strings[index][1] - strings[index][0],
                java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    private void readEncoding(int offset, int[] charset, int[][] strings) {
        // Offset 0 selects the standard encoding; offset 1 leaves the encoding field untouched.
        if (offset == 0) {
            encoding = StandardEncodings.getEncoding(StandardEncodings.STANDARD);
            return;
        }
        if (offset == 1)
            return;
        encoding = new String[256];
        int pos = offset;
        int format = data[pos++] & 0xff;
        // The low seven bits give the format. Format 0 lists one code per glyph starting at glyph
        // 1; format 1 lists ranges of consecutive codes assigned to consecutive glyphs.
        if ((format & 0x7f) == 0) {
            int count = data[pos++] & 0xff;
            for (int g = 1; g <= count && g < charset.length; g++)
                encoding[data[pos++] & 0xff] = getString(charset[g], strings);
        } else {
            int ranges = data[pos++] & 0xff;
            int g = 1;
            for (int r = 0; r < ranges; r++) {
                int first = data[pos++] & 0xff;
                int left = data[pos++] & 0xff;
                for (int i = 0; i <= left && g < charset.length && first + i < 256; i++)
                    encoding[first + i] = getString(charset[g++], strings);
            }
        }
        // The high bit adds supplements: extra code-to-string-id pairs that can give one glyph
        // several codes.
        if ((format & 0x80) != 0) {
            int supplements = data[pos++] & 0xff;
            for (int i = 0; i < supplements; i++) {
                int code = data[pos++] & 0xff;
                encoding[code] = getString(card16(pos), strings);
                pos += 2;
            }
        }
    }

    private int[] readFdSelect(int offset, int glyphs) {
        int[] select = new int[glyphs];
        // With no FDSelect, every glyph uses font DICT 0; formats other than 0 and 3 give the same
        // result.
        if (offset == 0)
            return select;
        int pos = offset;
        int format = data[pos++] & 0xff;
        if (format == 0) {
            for (int g = 0; g < glyphs; g++)
                select[g] = data[pos++] & 0xff;
        } else if (format == 3) {
            int ranges = card16(pos);
            pos += 2;
            for (int r = 0; r < ranges; r++) {
                int first = card16(pos);
                int fd = data[pos + 2] & 0xff;
                // The end of each range is the first glyph of the next range, or the sentinel
                // after the last one. Only 3 bytes are advanced per range, so pos + 3 always
                // points at that value. For example, ranges (0, fd 1) and (10, fd 0) with sentinel
                // 20 map glyphs 0–9 to 1 and 10–19 to 0.
                int next = card16(pos + 3);
                for (int g = first; g < next && g < glyphs; g++)
                    select[g] = fd;
                pos += 3;
            }
        }
        return select;
    }

    /** the local subroutines of the Private DICT named in a top or font DICT */
    private int[][] readPrivateSubrs(Map dict) {
        float[] priv = (float[]) dict.get(Integer.valueOf(18));
        // Operator 18 holds [size, offset]. Without it, a one-slot array is returned; its length -
        // 1 of 0 makes every callsubr index fail the bounds check.
        if (priv == null || priv.length < 2)
            return new int[1][];
        int start = (int) priv[1];
        Map privateDict = readDict(start, start + (int) priv[0]);
        int subrs = (int) value(privateDict, 19, 0);
        // The Subrs offset (19) is relative to the Private DICT's start.
        return subrs == 0 ? new int[1][] : readIndex(start + subrs);
    }

    private int card16(int pos) {
        return ((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff);
    }

    /**
     * the items of an INDEX as [start, end] pairs; the last pair holds the end of the INDEX
     * twice, where the next structure starts
     */
    private int[][] readIndex(int pos) {
        int count = card16(pos);
        // An empty INDEX is just its two count bytes, so the next structure starts at pos + 2.
        if (count == 0)
            return new int[][]{{pos + 2, pos + 2}};
        int offSize = data[pos + 2] & 0xff;
        int offsets = pos + 3;
        // Offsets are 1-based from the byte before the data. For example, an INDEX at 10 with
        // count 2 and offSize 1 has offsets at 13–15 and data from 16; base is 15, so offset 1
        // maps to 16.
        int base = offsets + (count + 1) * offSize - 1;
        int[][] items = new int[count + 1][];
        for (int i = 0; i < count; i++)
            items[i] = new int[]{base + offset(offsets + i * offSize, offSize), base + offset(offsets + (i + 1) * offSize, offSize)};
        items[count] = new int[]{items[count - 1][1], items[count - 1][1]};
        return items;
    }

    private int offset(int pos, int size) {
        int value = 0;
        for (int i = 0; i < size; i++)
            value = (value << 8) | (data[pos + i] & 0xff);
        return value;
    }

    private static float value(Map dict, int key, float defaultValue) {
        float[] operands = (float[]) dict.get(Integer.valueOf(key));
        // Uses the last operand, so a one-operand entry such as an offset reads directly, and an
        // absent or empty entry gives the default.
        return operands == null || operands.length == 0 ? defaultValue : operands[operands.length - 1];
    }

    /** the operands of a DICT by operator (12 x as 1200 + x) */
    private Map readDict(int start, int end) {
        Map dict = new HashMap();
        float[] operands = new float[48];
        int count = 0;
        int pos = start;
        while (pos < end) {
            int b = data[pos++] & 0xff;
            // Bytes 0 to 21 are operators. Each one stores and clears the operands gathered so
            // far, so every key maps to its own operands only.
            if (b <= 21) {
                int key = b;
                if (b == 12)
                    key = 1200 + (data[pos++] & 0xff);
                float[] values = new float[count];
                System.arraycopy(operands, 0, values, 0, count);
                dict.put(Integer.valueOf(key), values);
                count = 0;
                continue;
            }
            float value;
            if (b == 28) {
                value = (short) card16(pos);
                pos += 2;
            } else if (b == 29) {
                value = offset(pos, 4);
                pos += 4;
            } else if (b == 30) {
                StringBuffer real = new StringBuffer();
                boolean done = false;
                while (!done) {
                    // A real packs two nibbles per byte, high first: 0–9 are digits, a is '.', b
                    // 'E', c 'E-', e '-' and f ends the number. For example, bytes 1A 5F give
                    // "1.5".
                    int packed = data[pos++] & 0xff;
                    for (int shift = 4; shift >= 0 && !done; shift -= 4) {
                        int nibble = (packed >> shift) & 0xf;
                        if (nibble <= 9)
                            real.append(nibble);
                        else if (nibble == 0xa)
                            real.append('.');
                        else if (nibble == 0xb)
                            real.append('E');
                        else if (nibble == 0xc)
                            real.append("E-");
                        else if (nibble == 0xe)
                            real.append('-');
                        else if (nibble == 0xf)
                            done = true;
                    }
                }
                value = real.length() == 0 ? 0 : Float.parseFloat(real.toString());
            } else if (b >= 32 && b <= 246) {
                // One-byte operands cover -107 to 107 (byte 139 is 0). The two-byte forms cover
                // ±108 to ±1131; for example, 247 0 gives 108 and 251 0 gives -108.
                value = b - 139;
            } else if (b >= 247 && b <= 250) {
                value = (b - 247) * 256 + (data[pos++] & 0xff) + 108;
            } else if (b >= 251 && b <= 254) {
                value = -(b - 251) * 256 - (data[pos++] & 0xff) - 108;
            } else {
                // Bytes not used for operands or operators (22–27, 31, 255) are skipped without
                // being stored.
                continue;
            }
            // Operands beyond 48 are dropped and the operator still applies to the first 48.
            if (count < operands.length)
                operands[count++] = value;
        }
        return dict;
    }

    protected boolean drawGlyph(String glyphName, int glyphId) {
        int glyph = -1;
        // In a CID-keyed font glyphId is a CID. A CID that maps to glyph 0 counts as missing
        // unless it is CID 0 itself. Other fonts look up by name, or fall back to treating glyphId
        // as a glyph index.
        if (cidKeyed) {
            if (glyphId >= 0 && glyphId < cidToGlyph.length)
                glyph = cidToGlyph[glyphId];
            if (glyph == 0 && glyphId != 0)
                glyph = -1;
        } else if (glyphName != null) {
            Integer g = (Integer) glyphByName.get(glyphName);
            glyph = g == null ? -1 : g.intValue();
        } else {
            glyph = glyphId;
        }
        if (charStrings == null || glyph < 0 || glyph >= charStrings.length - 1)
            return false;
        // Each glyph uses its font DICT's local subroutines; an FD number without a matching slot
        // falls back to slot 0.
        currentLocalSubrs = localSubrs[cidKeyed && localSubrs.length > fdSelect[glyph] ? fdSelect[glyph] : 0];
        sp = 0;
        stems = 0;
        depth = 0;
        // Resets the stack, hint count, nesting depth and pen so that each glyph starts at the
        // origin.
        x = y = 0;
        run(charStrings[glyph]);
        return true;
    }

    private static int bias(int[][] subrs) {
        int count = subrs.length - 1;
        // Subroutine numbers are stored biased. For example, with 200 subroutines the bias is 107,
        // so operand -107 calls subroutine 0.
        return count < 1240 ? 107 : count < 33900 ? 1131 : 32768;
    }

    /** returns false once endchar is reached */
    private boolean run(int[] item) {
        int i = item[0];
        while (i < item[1]) {
            int b = data[i++] & 0xff;
            if (b >= 32 || b == 28) {
                float value;
                if (b == 28) {
                    value = (short) card16(i);
                    i += 2;
                } else if (b <= 246) {
                    value = b - 139;
                } else if (b <= 250) {
                    value = (b - 247) * 256 + (data[i++] & 0xff) + 108;
                } else if (b <= 254) {
                    value = -(b - 251) * 256 - (data[i++] & 0xff) - 108;
                } else {
                    // Byte 255 carries a 16.16 fixed-point number: 0x00018000 becomes 1.5.
                    value = offset(i, 4) / 65536f;
                    i += 4;
                }
                if (sp < stack.length)
                    stack[sp++] = value;
                continue;
            }
            switch (b) {
                case 1: case 3: case 18: case 23: // stems
                    // Integer halving drops an odd leading operand. A charstring's optional width
                    // before its first stem therefore never counts as a stem.
                    stems += sp / 2;
                    sp = 0;
                    break;
                case 19: case 20: // hintmask, cntrmask
                    stems += sp / 2;
                    sp = 0;
                    // Operands left before a hintmask are implicit vertical stems. The mask
                    // occupies one bit per stem, rounded up to whole bytes: 9 stems skip 2 bytes.
                    i += (stems + 7) / 8;
                    break;
                case 21: // rmoveto
                    // The moveto operators take the top of the stack, so a leading width below the
                    // coordinates is ignored; moveBy then clears the stack.
                    moveBy(stack[sp - 2], stack[sp - 1]);
                    break;
                case 22: // hmoveto
                    moveBy(stack[sp - 1], 0);
                    break;
                case 4: // vmoveto
                    moveBy(0, stack[sp - 1]);
                    break;
                case 5: // rlineto
                    for (int k = 0; k + 1 < sp; k += 2)
                        lineBy(stack[k], stack[k + 1]);
                    sp = 0;
                    break;
                case 6: case 7: { // hlineto, vlineto
                    boolean horizontal = b == 6;
                    for (int k = 0; k < sp; k++, horizontal = !horizontal)
                        lineBy(horizontal ? stack[k] : 0, horizontal ? 0 : stack[k]);
                    sp = 0;
                    break;
                }
                case 8: { // rrcurveto
                    int k = 0;
                    for (; k + 5 < sp; k += 6)
                        curveBy(stack[k], stack[k + 1], stack[k + 2], stack[k + 3], stack[k + 4], stack[k + 5]);
                    sp = 0;
                    break;
                }
                case 24: { // rcurveline
                    int k = 0;
                    // Curves repeat while at least eight operands remain; the last two form the
                    // final line.
                    for (; k + 7 < sp; k += 6)
                        curveBy(stack[k], stack[k + 1], stack[k + 2], stack[k + 3], stack[k + 4], stack[k + 5]);
                    lineBy(stack[k], stack[k + 1]);
                    sp = 0;
                    break;
                }
                case 25: { // rlinecurve
                    int k = 0;
                    // Lines repeat while at least eight operands remain; the last six form the
                    // final curve.
                    for (; k + 7 < sp; k += 2)
                        lineBy(stack[k], stack[k + 1]);
                    curveBy(stack[k], stack[k + 1], stack[k + 2], stack[k + 3], stack[k + 4], stack[k + 5]);
                    sp = 0;
                    break;
                }
                case 26: { // vvcurveto
                    int k = 0;
                    float dx1 = 0;
                    // An odd operand count puts an extra first value before the curves. It is used
                    // as dx1 (vvcurveto) or dy1 (hhcurveto) of the first curve only and is then
                    // reset to 0.
                    if (sp % 2 == 1)
                        dx1 = stack[k++];
                    for (; k + 3 < sp; k += 4, dx1 = 0)
                        curveBy(dx1, stack[k], stack[k + 1], stack[k + 2], 0, stack[k + 3]);
                    sp = 0;
                    break;
                }
                case 27: { // hhcurveto
                    int k = 0;
                    float dy1 = 0;
                    if (sp % 2 == 1)
                        dy1 = stack[k++];
                    for (; k + 3 < sp; k += 4, dy1 = 0)
                        curveBy(stack[k], dy1, stack[k + 1], stack[k + 2], stack[k + 3], 0);
                    sp = 0;
                    break;
                }
                case 30: case 31: { // vhcurveto, hvcurveto
                    boolean horizontal = b == 31;
                    int k = 0;
                    for (; k + 3 < sp; k += 4, horizontal = !horizontal) {
                        // The curves alternate between starting horizontally and vertically. A
                        // fifth operand left on the last curve gives its otherwise-zero final
                        // coordinate.
                        float last = sp - k == 5 ? stack[k + 4] : 0;
                        if (horizontal)
                            curveBy(stack[k], 0, stack[k + 1], stack[k + 2], last, stack[k + 3]);
                        else
                            curveBy(0, stack[k], stack[k + 1], stack[k + 2], stack[k + 3], last);
                    }
                    sp = 0;
                    break;
                }
                case 10: case 29: { // callsubr, callgsubr
                    int[][] subrs = b == 10 ? currentLocalSubrs : globalSubrs;
                    // Pops the biased number. Out-of-range indexes, a missing array and nesting
                    // deeper than 10 are skipped without a call.
                    int index = (int) stack[--sp] + bias(subrs);
                    if (subrs != null && index >= 0 && index < subrs.length - 1 && depth < 10) {
                        depth++;
                        boolean more = run(subrs[index]);
                        depth--;
                        // An endchar inside a subroutine ends the whole charstring, not just the
                        // subroutine.
                        if (!more)
                            return false;
                    }
                    break;
                }
                case 11: // return
                    return true;
                case 14: // endchar
                    // Four operands before endchar name an accented character as adx ady bchar
                    // achar. The base glyph is drawn at the origin and the accent at (adx, ady);
                    // both codes are looked up through the standard encoding.
                    if (sp >= 4) {
                        // accented character: base and accent by standard code
                        float adx = stack[sp - 4], ady = stack[sp - 3];
                        String[] standard = StandardEncodings.getEncoding(StandardEncodings.STANDARD);
                        Integer base = (Integer) glyphByName.get(standard[(int) stack[sp - 2] & 0xff]);
                        Integer accent = (Integer) glyphByName.get(standard[(int) stack[sp - 1] & 0xff]);
                        if (base != null) {
                            sp = 0;
                            stems = 0;
                            x = y = 0;
                            run(charStrings[base.intValue()]);
                        }
                        if (accent != null) {
                            sp = 0;
                            stems = 0;
                            x = adx;
                            y = ady;
                            run(charStrings[accent.intValue()]);
                        }
                    }
                    closePath();
                    return false;
                case 12: {
                    int op = data[i++] & 0xff;
                    // flex draws two curves from 12 deltas; the flex depth operand is not used.
                    // hflex makes its second curve end at the starting height.
                    if (op == 35 && sp >= 12) { // flex
                        curveBy(stack[0], stack[1], stack[2], stack[3], stack[4], stack[5]);
                        curveBy(stack[6], stack[7], stack[8], stack[9], stack[10], stack[11]);
                    } else if (op == 34 && sp >= 7) { // hflex
                        float startY = y;
                        curveBy(stack[0], 0, stack[1], stack[2], stack[3], 0);
                        curveBy(stack[4], 0, stack[5], startY - y, stack[6], 0);
                    } else if (op == 36 && sp >= 9) { // hflex1
                        float startY = y;
                        curveBy(stack[0], stack[1], stack[2], stack[3], stack[4], 0);
                        curveBy(stack[5], 0, stack[6], stack[7], stack[8], startY - y - stack[7]);
                    } else if (op == 37 && sp >= 11) { // flex1
                        float dx = 0, dy = 0;
                        for (int k = 0; k < 10; k += 2) {
                            dx += stack[k];
                            dy += stack[k + 1];
                        }
                        float startX = x, startY = y;
                        curveBy(stack[0], stack[1], stack[2], stack[3], stack[4], stack[5]);
                        float lastX, lastY;
                        // The larger of the total x and y travel over the first five points
                        // decides which axis the last operand moves along. The other axis is
                        // closed back to the start.
                        if (Math.abs(dx) > Math.abs(dy)) {
                            lastX = stack[10];
                            lastY = startY - y - stack[7] - stack[9];
                        } else {
                            lastX = startX - x - stack[6] - stack[8];
                            lastY = stack[10];
                        }
                        curveBy(stack[6], stack[7], stack[8], stack[9], lastX, lastY);
                    }
                    sp = 0;
                    break;
                }
                default:
                    sp = 0;
                    break;
            }
        }
        return true;
    }

    private void moveBy(float dx, float dy) {
        x += dx;
        y += dy;
        moveTo(x, y);
        // Clearing here ends every moveto; lineBy leaves the stack to its caller, which clears it
        // after all segments are drawn.
        sp = 0;
    }

    private void lineBy(float dx, float dy) {
        x += dx;
        y += dy;
        lineTo(x, y);
    }
}

package com.selnorio.pdfprint.fonts;

import com.lowagie.text.pdf.GlyphList;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * The font encodings of the PDF format (Standard, WinAnsi, MacRoman, Symbol, ZapfDingbats) as
 * arrays of 256 glyph names, the Macintosh glyph order of TrueType post tables, and the
 * Unicode values of glyph names (the Adobe glyph list that iText carries). The Standard, Symbol
 * and ZapfDingbats encodings and the metrics of the standard 14 fonts are read from the AFM
 * files that iText carries.
 */
public final class StandardEncodings {

    /**
     * These are indexes into the cached tables. MAC_EXPERT is recognised by getEncodingNumber but
     * gets no names, so its table is 256 nulls.
     */
    public static final int STANDARD = 0, WIN_ANSI = 1, MAC_ROMAN = 2, SYMBOL = 3, ZAPF_DINGBATS = 4,
            MAC_EXPERT = 5;

    private static final String AFM_PATH = "/com/lowagie/text/pdf/fonts/";

    /** the 258 glyph names of the Macintosh order */
    public static final String[] MAC_GLYPH_NAMES = (".notdef .null nonmarkingreturn space exclam quotedbl numbersign "
            + "dollar percent ampersand quotesingle parenleft parenright asterisk plus comma hyphen period slash "
            + "zero one two three four five six seven eight nine colon semicolon less equal greater question at "
            + "A B C D E F G H I J K L M N O P Q R S T U V W X Y Z bracketleft backslash bracketright "
            + "asciicircum underscore grave a b c d e f g h i j k l m n o p q r s t u v w x y z braceleft bar "
            + "braceright asciitilde Adieresis Aring Ccedilla Eacute Ntilde Odieresis Udieresis aacute agrave "
            + "acircumflex adieresis atilde aring ccedilla eacute egrave ecircumflex edieresis iacute igrave "
            + "icircumflex idieresis ntilde oacute ograve ocircumflex odieresis otilde uacute ugrave ucircumflex "
            + "udieresis dagger degree cent sterling section bullet paragraph germandbls registered copyright "
            + "trademark acute dieresis notequal AE Oslash infinity plusminus lessequal greaterequal yen mu "
            + "partialdiff summation product pi integral ordfeminine ordmasculine Omega ae oslash questiondown "
            + "exclamdown logicalnot radical florin approxequal Delta guillemotleft guillemotright ellipsis "
            + "nonbreakingspace Agrave Atilde Otilde OE oe endash emdash quotedblleft quotedblright quoteleft "
            + "quoteright divide lozenge ydieresis Ydieresis fraction currency guilsinglleft guilsinglright fi fl "
            + "daggerdbl periodcentered quotesinglbase quotedblbase perthousand Acircumflex Ecircumflex Aacute "
            + "Edieresis Egrave Iacute Icircumflex Idieresis Igrave Oacute Ocircumflex apple Ograve Uacute "
            + "Ucircumflex Ugrave dotlessi circumflex tilde macron breve dotaccent ring cedilla hungarumlaut "
            + "ogonek caron Lslash lslash Scaron scaron Zcaron zcaron brokenbar Eth eth Yacute yacute Thorn "
            + "thorn minus multiply onesuperior twosuperior threesuperior onehalf onequarter threequarters franc "
            + "Gbreve gbreve Idotaccent Scedilla scedilla Cacute cacute Ccaron ccaron dcroat").split(" ");

    /**
     * One table per encoding, built on first request and then shared: every caller gets the same
     * array, so it must not be written to.
     */
    private static final String[][] encodings = new String[6][];

    /** AFM widths of the standard fonts by font name, each a map of glyph name to width */
    private static final Map afmWidths = new HashMap();

    private StandardEncodings() {
    }

    /**
     * the glyph names of an encoding, by code
     *
     * @param encoding one of STANDARD, WIN_ANSI, MAC_ROMAN, SYMBOL, ZAPF_DINGBATS
     */
    public static synchronized String[] getEncoding(int encoding) {
        if (encodings[encoding] == null) {
            String[] names = new String[256];
            if (encoding == WIN_ANSI || encoding == MAC_ROMAN) {
                Charset charset = Charset.forName(encoding == WIN_ANSI ? "windows-1252" : "x-MacRoman");
                // Codes below 32 stay null. A byte the charset cannot decode comes back as U+FFFD
                // and is left null, and 127 is kept only for MacRoman.
                for (int code = 32; code < 256; code++) {
                    String text = new String(new byte[]{(byte) code}, charset);
                    char c = text.charAt(0);
                    if (c != '\ufffd' && (code != 127 || encoding == MAC_ROMAN))
                        names[code] = GlyphList.unicodeToName(c);
                }
                // bullets stand in for the undefined WinAnsi codes, and space for 160
                if (encoding == WIN_ANSI) {
                    names[160] = "space";
                    // Code 173 decodes as a soft hyphen and is named hyphen instead.
                    names[173] = "hyphen";
                    int[] bullets = {127, 129, 141, 143, 144, 157};
                    for (int i = 0; i < bullets.length; i++)
                        names[bullets[i]] = "bullet";
                }
            } else if (encoding != MAC_EXPERT) {
                // The Standard encoding is taken from the C codes of Courier.afm, and Symbol and
                // ZapfDingbats from their own files. If the file is missing, the table stays all
                // null and is still cached.
                String font = encoding == STANDARD ? "Courier" : encoding == SYMBOL ? "Symbol" : "ZapfDingbats";
                readAfm(font, names);
            }
            encodings[encoding] = names;
        }
        return encodings[encoding];
    }

    /**
     * the width of a glyph of a standard 14 font from its AFM file, -1 if not known
     */
    public static synchronized int getStandardWidth(String fontName, String glyphName) {
        Map widths = (Map) afmWidths.get(fontName);
        // A font with no AFM file, or one that fails to read, is cached with an empty map. The
        // file is then tried only once, and every glyph gives -1.
        if (widths == null) {
            widths = new HashMap();
            if (!readAfm(fontName, null, widths))
                widths = new HashMap();
            afmWidths.put(fontName, widths);
        }
        Integer width = (Integer) widths.get(glyphName);
        return width == null ? -1 : width.intValue();
    }

    private static void readAfm(String font, String[] names) {
        readAfm(font, names, new HashMap());
    }

    /** read the character metrics of an AFM file: its encoding into names and widths by name */
    private static boolean readAfm(String font, String[] names, Map widths) {
        // For example, "Times-Bold" is read from /com/lowagie/text/pdf/fonts/Times-Bold.afm on the
        // class path.
        InputStream in = StandardEncodings.class.getResourceAsStream(AFM_PATH + font + ".afm");
        if (in == null)
            return false;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Only character metric lines count, such as "C 65 ; WX 722 ; N A ; B ...". A
                // glyph with code -1 gets a width but no slot in the encoding.
                if (!line.startsWith("C "))
                    continue;
                int code = -1, width = 0;
                String name = null;
                String[] parts = line.split(";");
                for (int i = 0; i < parts.length; i++) {
                    String[] words = parts[i].trim().split("\\s+");
                    if (words[0].equals("C"))
                        code = Integer.parseInt(words[1]);
                    else if (words[0].equals("WX"))
                        width = Integer.parseInt(words[1]);
                    else if (words[0].equals("N"))
                        name = words[1];
                }
                if (name != null) {
                    widths.put(name, Integer.valueOf(width));
                    if (names != null && code >= 0 && code < 256)
                        names[code] = name;
                }
            }
            reader.close();
        } catch (Exception e) {
            // Whatever was read before the failure stays in names and widths.
            return false;
        }
        return true;
    }

    /** the encoding named in a font dictionary ("/WinAnsiEncoding"...), -1 if none of these */
    public static int getEncodingNumber(String name) {
        if (name == null)
            return -1;
        if (name.startsWith("/"))
            name = name.substring(1);
        if (name.equals("WinAnsiEncoding"))
            return WIN_ANSI;
        if (name.equals("MacRomanEncoding"))
            return MAC_ROMAN;
        if (name.equals("StandardEncoding"))
            return STANDARD;
        if (name.equals("MacExpertEncoding"))
            return MAC_EXPERT;
        return -1;
    }

    /** the Unicode value of a glyph name, -1 if unknown */
    public static int getUnicode(String glyphName) {
        if (glyphName == null)
            return -1;
        // The glyph list is tried first. For a name that stands for several characters, only the
        // first is returned.
        int[] unicode = GlyphList.nameToUnicode(glyphName);
        if (unicode != null && unicode.length > 0)
            return unicode[0];
        try {
            // "uni0041" gives 0x41, reading only the first four hex digits, and "u1F600" gives
            // 0x1F600 (four to six digits). A short "uni" name falls through to the second test,
            // fails to parse and gives -1.
            if (glyphName.startsWith("uni") && glyphName.length() >= 7)
                return Integer.parseInt(glyphName.substring(3, 7), 16);
            if (glyphName.startsWith("u") && glyphName.length() >= 5 && glyphName.length() <= 7)
                return Integer.parseInt(glyphName.substring(1), 16);
        } catch (NumberFormatException e) {
        }
        return -1;
    }
}

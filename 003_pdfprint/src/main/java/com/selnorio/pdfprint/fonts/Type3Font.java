/*
 * Reads a Type 3 font's FontMatrix and CharProcs, and builds a glyph's outline by running only the
 * path and transform operators of that glyph's content stream. loadFont stores the matrix and
 * wraps the CharProcs map in the inner Procedures program, which shares that matrix as its
 * fontMatrix; getWidth scales Widths by the same matrix. Procedures.drawGlyph tokenises the stream
 * and collects numeric operands. At each operator it either emits moveTo, lineTo, curveTo or
 * closePath through a local transform that cm, q and Q maintain, or it drops the operands.
 */
package com.selnorio.pdfprint.fonts;

import com.selnorio.pdfprint.parser.PdfObjectReader;

import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A Type 3 font: each glyph is a content procedure (CharProcs) in glyph space, mapped by the
 * FontMatrix. The outline of a glyph is the path its procedure paints; colour, images and
 * text inside a procedure are left to the content interpreter.
 */
public class Type3Font extends PdfFont {

    /**
     * Defaults to the usual 1/1000 glyph-space scaling. It is replaced only when FontMatrix yields
     * exactly six numbers, so a missing or short entry keeps these values.
     */
    private float[] matrix = {0.001f, 0, 0, 0.001f, 0, 0};

    public Type3Font(PdfObjectReader objectReader) {
        super(objectReader);
    }

    public Map loadFont(final Map fontData, final String altencoding, final boolean keepEmbedded,
                        final Map mapping) throws Exception {
        fontType = 3;
        encodingName = altencoding;
        Map typefaces = readFontDetails(fontData, mapping);
        float[] values = readNumbers(fontData.get("FontMatrix"));
        if (values.length == 6)
            matrix = values;
        Map procedures = readMap(fontData.get("CharProcs"));
        // glyphsLoaded is set below whether or not CharProcs were found; without them no glyph
        // program is created.
        if (procedures != null)
            glyphProgram = new Procedures(procedures);
        glyphsLoaded = true;
        return typefaces;
    }

    /** the Widths of a Type 3 font are in glyph space; this gives 1000 units per em */
    public float getWidth(int code) {
        // Glyph-space widths are converted to 1000 units per em through the horizontal scale. For
        // example, width 50 with matrix[0] = 0.01 gives 50 * 0.01 * 1000 = 500, and with the
        // default 0.001 the width is unchanged.
        return super.getWidth(code) * matrix[0] * 1000;
    }

    /** runs the path operators of the glyph procedures */
    private class Procedures extends GlyphProgram {

        private final Map procedures;

        Procedures(Map procedures) {
            this.procedures = procedures;
            // The procedures take the matrix current at construction, so loadFont builds them only
            // after FontMatrix has been read.
            fontMatrix = matrix;
        }

        protected boolean drawGlyph(String glyphName, int glyphId) {
            byte[] content = readFontFile(procedures.get(glyphName));
            // When a glyph has no procedure content, false reports that the glyph was not drawn.
            if (content == null)
                return false;
            List operands = new ArrayList();
            List saved = new ArrayList();
            // The transform starts as identity for each glyph, so cm in one procedure never
            // affects another. saved is the q/Q stack of earlier transforms.
            AffineTransform ctm = new AffineTransform();
            // Holds up to eight operands (re and c use the most) and is transformed in place into
            // path coordinates.
            float[] point = new float[8];
            // startX/startY remember the last moveTo point so that h can draw back to it.
            float startX = 0, startY = 0;
            int i = 0;
            while (i < content.length) {
                char c = (char) (content[i] & 0xff);
                if (Character.isWhitespace(c)) {
                    i++;
                    continue;
                }
                int start = i;
                if (c == '(' || c == '<' || c == '[' || c == '/' || c == '%') {
                    // strings, arrays, dictionaries, names and comments are not path data
                    i = skip(content, i);
                    operands.clear();
                    continue;
                }
                while (i < content.length && !Character.isWhitespace((char) content[i])
                        && "()<>[]/%".indexOf((char) content[i]) < 0)
                    i++;
                String token = new String(content, start, i - start, java.nio.charset.StandardCharsets.ISO_8859_1);
                char first = token.charAt(0);
                // A token starting with a digit, sign or point is an operand; any other token is
                // treated as an operator.
                if (Character.isDigit(first) || first == '-' || first == '+' || first == '.') {
                    operands.add(Float.valueOf(token));
                    continue;
                }
                int n = operands.size();
                for (int k = 0; k < n && k < 8; k++)
                    point[k] = ((Float) operands.get(k)).floatValue();
                // Each operator also checks its operand count. With the wrong count nothing is
                // drawn, and the operands are dropped at the end of the loop.
                if (token.equals("m") && n == 2) {
                    ctm.transform(point, 0, point, 0, 1);
                    moveTo(startX = point[0], startY = point[1]);
                } else if (token.equals("l") && n == 2) {
                    ctm.transform(point, 0, point, 0, 1);
                    lineTo(point[0], point[1]);
                } else if (token.equals("c") && n == 6) {
                    ctm.transform(point, 0, point, 0, 3);
                    curveTo(point[0], point[1], point[2], point[3], point[4], point[5]);
                } else if ((token.equals("v") || token.equals("y")) && n == 4) {
                    ctm.transform(point, 0, point, 0, 2);
                    if (token.equals("v"))
                        curveTo(currentX, currentY, point[0], point[1], point[2], point[3]);
                    else
                        curveTo(point[0], point[1], point[2], point[3], point[2], point[3]);
                } else if (token.equals("re") && n == 4) {
                    // Builds the four corners of x y w h re. For example, 10 20 30 40 gives
                    // (10,20), (40,20), (40,60), (10,60), which are then closed into a rectangle.
                    float[] corners = {point[0], point[1], point[0] + point[2], point[1], point[0] + point[2],
                            point[1] + point[3], point[0], point[1] + point[3]};
                    ctm.transform(corners, 0, corners, 0, 4);
                    moveTo(corners[0], corners[1]);
                    lineTo(corners[2], corners[3]);
                    lineTo(corners[4], corners[5]);
                    lineTo(corners[6], corners[7]);
                    closePath();
                } else if (token.equals("h")) {
                    // An explicit line back to the subpath start comes before closePath.
                    lineTo(startX, startY);
                    closePath();
                } else if (token.equals("cm") && n == 6) {
                    // concatenate applies the new matrix before the current one, so later points
                    // pass through cm first and then through the earlier transform.
                    ctm.concatenate(new AffineTransform(point[0], point[1], point[2], point[3], point[4], point[5]));
                } else if (token.equals("q")) {
                    saved.add(new AffineTransform(ctm));
                } else if (token.equals("Q") && !saved.isEmpty()) {
                    // A Q with no matching q is ignored, leaving the transform as it is.
                    ctm = (AffineTransform) saved.remove(saved.size() - 1);
                } else if (token.equals("BI")) {
                    // an inline image ends at EI
                    while (i + 2 < content.length && !(content[i] == 'E' && content[i + 1] == 'I'
                            && Character.isWhitespace((char) content[i + 2])))
                        i++;
                    // Steps past "EI"; the whitespace after it is skipped by the main loop.
                    i += 2;
                }
                // Every operator, known or not (d0, d1, painting or colour operators), discards
                // the operands gathered before it.
                operands.clear();
            }
            return true;
        }

        /**
         * The current point, updated by the three overrides below; v uses it as its first control
         * point.
         */
        private float currentX, currentY;

        protected void moveTo(float x, float y) {
            super.moveTo(x, y);
            currentX = x;
            currentY = y;
        }

        protected void lineTo(float x, float y) {
            super.lineTo(x, y);
            currentX = x;
            currentY = y;
        }

        protected void curveTo(float x1, float y1, float x2, float y2, float x3, float y3) {
            super.curveTo(x1, y1, x2, y2, x3, y3);
            currentX = x3;
            currentY = y3;
        }

        /** the position after a string, array, dictionary, name or comment */
        private int skip(byte[] content, int i) {
            char c = (char) content[i];
            // A comment runs to the end of its line; the line break itself is skipped by the main
            // loop.
            if (c == '%') {
                while (i < content.length && content[i] != '\n' && content[i] != '\r')
                    i++;
                return i;
            }
            if (c == '/') {
                i++;
                while (i < content.length && !Character.isWhitespace((char) content[i])
                        && "()<>[]/%".indexOf((char) content[i]) < 0)
                    i++;
                return i;
            }
            // The loop also counts the opening byte, so depth is 1 after the first step and
            // reaches 0 at the matching close. For '<' the close is '>', so a dictionary "<<...>>"
            // balances as depth 2 and back. In a literal string a backslash skips itself and the
            // next byte, so an escaped parenthesis is not counted.
            int depth = 0;
            char open = c, close = c == '(' ? ')' : c == '[' ? ']' : '>';
            do {
                char d = (char) content[i];
                if (open == '(' && d == '\\') {
                    i += 2;
                    continue;
                }
                if (d == open)
                    depth++;
                else if (d == close)
                    depth--;
                i++;
            } while (i < content.length && depth > 0);
            return i;
        }
    }
}

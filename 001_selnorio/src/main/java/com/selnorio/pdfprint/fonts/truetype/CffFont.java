/*
 * Builds the outline of one TrueType glyph from its glyf table data, scaled down to 1000 units per
 * em. addGlyph finds the glyph's location and picks the decoder from the sign of its contour
 * count. A simple glyph's end points, flags and delta-coded coordinates become quadratic path
 * segments. A composite glyph adds each component recursively under its own transform. Every step
 * moves the one shared TableDataReader, so each read depends on the position the previous one
 * left.
 */
package com.selnorio.pdfprint.fonts.truetype;

import com.selnorio.pdfprint.fonts.PathGlyph;
import com.selnorio.pdfprint.fonts.reader.GlyfTable;
import com.selnorio.pdfprint.fonts.reader.HorizontalMetrics;
import com.selnorio.pdfprint.fonts.reader.TableDataReader;
import com.selnorio.pdfprint.objects.ShapeBuilder;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

/**
 * A glyph of a TrueType font, built from its quadratic outline in the glyf table (simple and
 * composite glyphs) and scaled to 1000 units per em.
 */
public class CffFont extends PathGlyph {

    /** hinting is not applied to TrueType outlines */
    public static boolean hintingEnabled = false;

    /**
     * @param glyphName the name of the glyph (not used for the outline)
     * @param hinted not used
     * @param glyfTable where the glyphs start
     * @param glyphBuffer the glyf table data
     * @param widths the horizontal metrics
     * @param glyphIndex the glyph
     * @param unitsPerThousand units per em divided by 1000
     */
    public CffFont(String glyphName, boolean hinted, GlyfTable glyfTable, TableDataReader glyphBuffer,
                   HorizontalMetrics widths, int glyphIndex, float unitsPerThousand) {
        // The outline comes from a static helper because the super call must come first and cannot
        // use instance state.
        super(outline(glyfTable, glyphBuffer, glyphIndex, unitsPerThousand));
    }

    private static ShapeBuilder outline(GlyfTable glyfTable, TableDataReader glyphBuffer, int glyphIndex,
                                        float unitsPerThousand) {
        GeneralPath path = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        addGlyph(path, glyfTable, glyphBuffer, glyphIndex, new AffineTransform(), 0);
        // A font with 2048 units per em gives unitsPerThousand 2.048, so x = 2048 becomes 1000.
        path.transform(AffineTransform.getScaleInstance(1 / unitsPerThousand, 1 / unitsPerThousand));
        ShapeBuilder shapes = new ShapeBuilder(1);
        shapes.add(path);
        return shapes;
    }

    private static void addGlyph(GeneralPath path, GlyfTable glyfTable, TableDataReader data, int glyph,
                                 AffineTransform at, int depth) {
        int start = glyfTable.getGlyphLocation(glyph);
        // A negative location adds nothing. The depth cap stops composites that nest or refer to
        // themselves after depth 10.
        if (start < 0 || depth > 10)
            return;
        data.setPosition(start);
        int contours = data.readInt16();
        // The header is numberOfContours followed by four int16 bounding-box values, so the
        // glyph's own data starts 10 bytes in. A negative count marks a composite glyph.
        data.setPosition(start + 10);
        if (contours >= 0)
            addSimpleGlyph(path, data, contours, at);
        else
            addCompositeGlyph(path, glyfTable, data, at, depth);
    }

    private static void addSimpleGlyph(GeneralPath path, TableDataReader data, int contours, AffineTransform at) {
        int[] ends = new int[contours];
        for (int i = 0; i < contours; i++)
            ends[i] = data.readUInt16();
        // The contour end indices {3, 7} give 8 points.
        int points = contours == 0 ? 0 : ends[contours - 1] + 1;
        int instructions = data.readUInt16();
        // The hinting instructions are skipped unread.
        data.setPosition(data.getPosition() + instructions);
        int[] flags = new int[points];
        for (int i = 0; i < points; i++) {
            int flag = data.readUInt8();
            flags[i] = flag;
            // The repeat bit is followed by a count of extra copies of this flag. The copies are
            // capped at the point count so a bad count cannot overrun the array.
            if ((flag & 8) != 0) {
                int repeat = data.readUInt8();
                for (int r = 0; r < repeat && i + 1 < points; r++)
                    flags[++i] = flag;
            }
        }
        // All x values come first in the table, then all y. Each axis has its own short bit and
        // same/positive bit.
        float[] x = readCoordinates(data, flags, 2, 16);
        float[] y = readCoordinates(data, flags, 4, 32);
        float[] point = new float[2 * points];
        for (int i = 0; i < points; i++) {
            point[2 * i] = x[i];
            point[2 * i + 1] = y[i];
        }
        // The composite transform built so far is applied to the points before the curves are
        // formed.
        at.transform(point, 0, point, 0, points);

        int first = 0;
        for (int c = 0; c < contours; c++) {
            int last = ends[c];
            addContour(path, point, flags, first, last);
            first = last + 1;
        }
    }

    private static float[] readCoordinates(TableDataReader data, int[] flags, int shortBit, int sameBit) {
        float[] values = new float[flags.length];
        int value = 0;
        for (int i = 0; i < flags.length; i++) {
            // A short value is one unsigned byte whose sign comes from sameBit: 100 with byte 5
            // and sameBit clear gives 95. Otherwise sameBit set repeats the previous value, and
            // clear reads a signed 16-bit delta.
            if ((flags[i] & shortBit) != 0) {
                int delta = data.readUInt8();
                value += (flags[i] & sameBit) != 0 ? delta : -delta;
            } else if ((flags[i] & sameBit) == 0) {
                value += data.readInt16();
            }
            values[i] = value;
        }
        return values;
    }

    /** one closed contour of on-curve and off-curve (quadratic control) points */
    private static void addContour(GeneralPath path, float[] p, int[] flags, int first, int last) {
        int count = last - first + 1;
        if (count <= 0)
            return;
        // start on an on-curve point, or between two off-curve points
        int startIndex = -1;
        for (int i = first; i <= last; i++) {
            if ((flags[i] & 1) != 0) {
                startIndex = i;
                break;
            }
        }
        float startX, startY;
        // With no on-curve point, the start is the midpoint of the last and first points. Setting
        // startIndex to last makes the loop begin at first.
        if (startIndex < 0) {
            startX = (p[2 * first] + p[2 * last]) / 2;
            startY = (p[2 * first + 1] + p[2 * last + 1]) / 2;
            startIndex = last;
        } else {
            startX = p[2 * startIndex];
            startY = p[2 * startIndex + 1];
        }
        path.moveTo(startX, startY);
        float controlX = 0, controlY = 0;
        boolean hasControl = false;
        for (int n = 1; n <= count; n++) {
            // The index wraps around the contour, so every point is visited once and the walk ends
            // on startIndex.
            int i = first + (startIndex - first + n) % count;
            float px = p[2 * i], py = p[2 * i + 1];
            if ((flags[i] & 1) != 0) {
                if (hasControl)
                    path.quadTo(controlX, controlY, px, py);
                else
                    path.lineTo(px, py);
                hasControl = false;
            } else {
                // Two off-curve points in a row imply an on-curve point midway: controls (0,0) and
                // (10,20) give (5,10).
                if (hasControl)
                    path.quadTo(controlX, controlY, (controlX + px) / 2, (controlY + py) / 2);
                controlX = px;
                controlY = py;
                hasControl = true;
            }
        }
        // A pending control point curves the contour back to its start.
        if (hasControl)
            path.quadTo(controlX, controlY, startX, startY);
        path.closePath();
    }

    private static void addCompositeGlyph(GeneralPath path, GlyfTable glyfTable, TableDataReader data,
                                          AffineTransform at, int depth) {
        int flags;
        // The loop continues while bit 0x20 says another component follows.
        do {
            flags = data.readUInt16();
            int component = data.readUInt16();
            double dx, dy;
            // Bit 1 selects 16-bit offsets instead of 8-bit ones.
            if ((flags & 1) != 0) {
                dx = data.readInt16();
                dy = data.readInt16();
            } else {
                dx = data.readInt8();
                dy = data.readInt8();
            }
            double a = 1, b = 0, c = 0, d = 1;
            if ((flags & 8) != 0) {
                // Scales are 2.14 fixed point, so 8192 / 16384 = 0.5. Bits 8, 0x40 and 0x80 give
                // one scale, x and y scales, or a full 2x2 matrix.
                a = d = data.readInt16() / 16384.0;
            } else if ((flags & 0x40) != 0) {
                a = data.readInt16() / 16384.0;
                d = data.readInt16() / 16384.0;
            } else if ((flags & 0x80) != 0) {
                a = data.readInt16() / 16384.0;
                b = data.readInt16() / 16384.0;
                c = data.readInt16() / 16384.0;
                d = data.readInt16() / 16384.0;
            }
            // The recursive addGlyph moves the reader, so the position after this record is saved
            // and restored at the end of the loop.
            int next = data.getPosition();
            AffineTransform componentAt = new AffineTransform(at);
            // point-matched offsets (ARGS_ARE_XY_VALUES clear) are not applied
            if ((flags & 2) != 0)
                componentAt.translate(dx, dy);
            // Concatenating after the translate applies the matrix to the component's points first
            // and the offset after it.
            componentAt.concatenate(new AffineTransform(a, b, c, d, 0, 0));
            addGlyph(path, glyfTable, data, component, componentAt, depth + 1);
            data.setPosition(next);
        } while ((flags & 0x20) != 0);
    }
}

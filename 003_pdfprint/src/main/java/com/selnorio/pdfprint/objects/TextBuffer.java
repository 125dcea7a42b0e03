/*
 * Collects text runs in parallel per-entry arrays that share one write position, count, and keeps
 * a separate list of map entries. addPlainEntry stores raw text with its box, addStyledEntry
 * escapes the text and wraps it in FONT and COLOR markup, and copyEntry clones the style of an
 * earlier entry onto new text. Each add writes at count, increments it, and calls grow once count
 * reaches capacity, so count stays below capacity between calls. The slots array maps a position
 * to another index, with -1 in any position not yet set.
 */
package com.selnorio.pdfprint.objects;

import com.selnorio.pdfprint.PdfDocument;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class TextBuffer extends PdfObject {
    /**
     * List of map entries, replaced by setEntries or initialize and read by position; it is
     * indexed apart from the arrays and count.
     */
    private List entries;
    private int count = 0;
    /**
     * Filled only by addPlainEntry, with the entry's position as a decimal string, so the third
     * plain entry in a fresh buffer gets "2".
     */
    public String[] ids = new String[capacity];
    /**
     * Starts with every slot at -1; setIndex and grow also fill their new slots with -1.
     */
    public int[] slots = new int[capacity];
    private boolean finished = false;
    private static final String SPECIAL_CHARS = "<&{>;}";
    public static final int TYPE_NONE = 0;
    public static final int TYPE_TEXT = 1;

    public TextBuffer() {
        entries = new Vector();
        for (int k = 0; k < capacity; k++) {
            slots[k] = -1;
        }
    }

    public final Map getEntry(int count) {
        // Each element must be a Hashtable or the cast throws ClassCastException; an index outside
        // the list throws as List.get does.
        return (Hashtable) entries.get(count);
    }

    public final int getCount() {
        return count;
    }

    public final void setEntries(List lst) {
        entries = lst;
    }

    public final void initialize(boolean append) {
        // The map list is replaced even when appending. Without append, count returns to zero and
        // the text, style and geometry arrays are reallocated at the current capacity, so later
        // adds write from position 0.
        entries = new Vector();
        if (!append) {
            count = 0;
            texts = new String[capacity];
            flags = new boolean[capacity];
            fontNames = new String[capacity];
            openTags = new String[capacity];
            styles = new int[capacity];
            colorIds = new int[capacity];
            sizes = new float[capacity];
            indices = new int[capacity];
            fontIds = new int[capacity];
            fontFactors = new float[capacity];
            fontSizes = new float[capacity];
            xOffsets = new float[capacity];
            closeTags = new String[capacity];
            rights = new float[capacity];
            bottoms = new float[capacity];
            tops = new float[capacity];
        }
    }

    public final int getEntryCount() { return entries.size(); }

    /**
     * Stores the box as a left edge, a right edge (xOffset + width) and a bottom (yPos + height).
     * With xOffset 10, width 50, yPos 20 and height 5, the entry spans 10 to 60 across and 20 to
     * 25 down.
     */
    public final void addPlainEntry(float xOffset, float yPos, float width, float height, String content) {
        xOffsets[count] = xOffset;
        types[count] = TYPE_TEXT;
        rights[count] = xOffset + width;
        bottoms[count] = yPos + height;
        tops[count] = yPos;
        ids[count] = count + "";
        texts[count] = content;
        plainTexts[count] = content;
        count++;
        if (count == capacity) { grow(); }
    }

    public final void addStyledEntry(float fontSize, boolean useHyper, String fontPrefix, float fontRatio, TextStyle style,
                                  float x, float y, float width, float height, int styleId, StringBuffer sb,
                                  int colorId, int sizeIndex, String fontSuffix) {
        // An empty buffer records nothing and leaves count unchanged.
        if (sb.length() > 0) {
            // Escaping runs before the tags are added, since the '<' and '>' of the FONT tags
            // would otherwise be turned into character references.
            if (PdfDocument.isInitialized()) { sb = escapeHtml(sb); }
            if (PdfDocument.isInitialized()) { sb.insert(0, fontPrefix); sb.append("</FONT>"); }
            // The COLOR wrap goes on after the FONT wrap, so the color markup encloses the font
            // markup.
            if (isColorEnabled()) { sb.insert(0, fontSuffix); sb.append("</COLOR>"); }
            flags[count] = useHyper;
            openTags[count] = fontPrefix;
            styles[count] = sizeIndex;
            colorIds[count] = styleId;
            sizes[count] = fontSize;
            xOffsets[count] = x;
            closeTags[count] = fontSuffix;
            rights[count] = width;
            bottoms[count] = y;
            tops[count] = height;
            types[count] = TYPE_NONE;
            texts[count] = sb.toString();
            indices[count] = colorId;
            int tid = style.getFontId();
            fontIds[count] = tid;
            String fname = style.getFontName();
            fontNames[count] = fname;
            // Scales the ratio by 1000, so a ratio of 0.012 is stored as 12.0.
            fontSizes[count] = fontRatio * (float) 1000;
            fontFactors[count] = style.getFontId();
            count++;
            if (count == capacity) { grow(); }
        }
    }

    public final void copyEntry(int idx, StringBuffer sb, float x, float currentY, float cw, float ch, String fontSuffix, String fontPrefix) {
        // All four values must be positive or the call records nothing. The non-short-circuit &
        // still evaluates every comparison.
        if ((x > 0) & (currentY > 0) & (cw > 0) & (ch > 0)) {
            // Adds a closing FONT tag only when the text does not already end with a FONT or COLOR
            // close tag, so a run is not closed twice.
            if ((PdfDocument.isInitialized()) && !sb.toString().endsWith("</FONT>") && !sb.toString().endsWith("</COLOR>")) {
                sb.append("</FONT>");
            }
            // The style attributes come from entry idx, while the position values and text come
            // from the arguments.
            flags[count] = flags[idx];
            openTags[count] = openTags[idx];
            styles[count] = styles[idx];
            colorIds[count] = colorIds[idx];
            sizes[count] = sizes[idx];
            xOffsets[count] = x;
            rights[count] = currentY;
            bottoms[count] = cw;
            tops[count] = ch;
            closeTags[count] = fontPrefix;
            texts[count] = sb.toString();
            indices[count] = indices[idx];
            fontIds[count] = fontIds[idx];
            fontNames[count] = fontNames[idx];
            fontSizes[count] = fontSizes[idx];
            fontFactors[count] = fontFactors[idx];
            count++;
            if (count == capacity) { grow(); }
        }
    }

    /**
     * Extends capacity by 100 and copies the first count values of each array into arrays of the
     * new size. Values at or beyond count are not carried over.
     */
    private void grow() {
        capacity += 100;
        String[] oldTexts = texts;
        texts = new String[capacity];
        System.arraycopy(oldTexts, 0, texts, 0, count);
        String[] oldPlainTexts = plainTexts;
        plainTexts = new String[capacity];
        System.arraycopy(oldPlainTexts, 0, plainTexts, 0, count);
        boolean[] oldFlags = flags;
        flags = new boolean[capacity];
        flags = new boolean[capacity];
        System.arraycopy(oldFlags, 0, flags, 0, count);
        String[] oldFontNames = fontNames;
        fontNames = new String[capacity];
        System.arraycopy(oldFontNames, 0, fontNames, 0, count);
        String[] oldCloseTags = closeTags;
        closeTags = new String[capacity];
        System.arraycopy(oldCloseTags, 0, closeTags, 0, count);
        String[] oldOpenTags = openTags;
        openTags = new String[capacity];
        System.arraycopy(oldOpenTags, 0, openTags, 0, count);
        String[] oldIds = ids;
        ids = new String[capacity];
        System.arraycopy(oldIds, 0, ids, 0, count);
        int[] oldStyles = styles;
        styles = new int[capacity];
        System.arraycopy(oldStyles, 0, styles, 0, count);
        int[] oldColorIds = colorIds;
        colorIds = new int[capacity];
        System.arraycopy(oldColorIds, 0, colorIds, 0, count);
        float[] oldSizes = sizes;
        sizes = new float[capacity];
        System.arraycopy(oldSizes, 0, sizes, 0, count);
        int[] oldSlots = slots;
        slots = new int[capacity];
        // The tail of the new slots array is set to -1 before the copy fills the first count
        // positions.
        for (int i = count; i < capacity; i++) { slots[i] = -1; }
        System.arraycopy(oldSlots, 0, slots, 0, count);
        int[] oldIndices = indices;
        indices = new int[capacity];
        System.arraycopy(oldIndices, 0, indices, 0, count);
        Object[] oldExtras = extras;
        extras = new Object[capacity];
        System.arraycopy(oldExtras, 0, extras, 0, count);
        int[] oldGroups = groups;
        groups = new int[capacity];
        System.arraycopy(oldGroups, 0, groups, 0, count);
        int[] oldTypes = types;
        types = new int[capacity];
        System.arraycopy(oldTypes, 0, types, 0, count);
        int[] oldFontIds = fontIds;
        fontIds = new int[capacity];
        System.arraycopy(oldFontIds, 0, fontIds, 0, count);
        float[] oldFontFactors = fontFactors;
        fontFactors = new float[capacity];
        System.arraycopy(oldFontFactors, 0, fontFactors, 0, count);
        float[] oldFontSizes = fontSizes;
        fontSizes = new float[capacity];
        System.arraycopy(oldFontSizes, 0, fontSizes, 0, count);
        float[] oldXOffsets = xOffsets;
        xOffsets = new float[capacity];
        System.arraycopy(oldXOffsets, 0, xOffsets, 0, count);
        float[] oldRights = rights;
        rights = new float[capacity];
        System.arraycopy(oldRights, 0, rights, 0, count);
        float[] oldBottoms = bottoms;
        bottoms = new float[capacity];
        System.arraycopy(oldBottoms, 0, bottoms, 0, count);
        float[] oldTops = tops;
        tops = new float[capacity];
        System.arraycopy(oldTops, 0, tops, 0, count);
    }

    /**
     * Only the map list shrinks; the parallel arrays and count are not changed.
     */
    public final void removeEntry(int idx) {
        // This uses List.remove(int), so it removes the element at position idx.
        entries.remove(idx);
    }

    // Replaces special characters by numeric character references, leaving existing "&#...;" references intact.
    private StringBuffer escapeHtml(StringBuffer s) {
        int length = s.length();
        StringBuffer result = new StringBuffer(length);
        boolean inEntity = false;
        int i;
        for (i = 0; i < length; i++) {
            char ch = s.charAt(i);
            int indx = -1;
            // SPECIAL_CHARS.indexOf gives the character's position in the set, where 1 is '&' and
            // 4 is ';'. Characters outside the set are copied unchanged.
            if ((indx = SPECIAL_CHARS.indexOf(ch)) == -1) {
                result.append(ch);
            } else if ((indx == 1) && (i < (length - 1)) && (s.charAt(i + 1) == '#')) {
                inEntity = true;
                result.append(ch);
            } else if (inEntity && (indx == 4)) {
                inEntity = false;
                result.append(ch);
            } else {
                // Writes the character's code as a decimal reference, so "a<b" becomes "a&#60;b".
                result.append("&#" + (int) ch + ";");
            }
        }
        return result;
    }

    public String getLabel(int idx) {
        return ids[idx];
    }

    public int getIndex(int i) {
        return slots[i];
    }

    public void setIndex(int i, int idx) {
        int k;
        // Grows only once, by 100 slots, so i must be below the old length plus 100 or the store
        // below throws.
        if (i >= slots.length) {
            int newLength = slots.length + 100;
            k = slots.length;
            int[] oldSlots = slots;
            slots = new int[newLength];
            System.arraycopy(oldSlots, 0, slots, 0, k);
            for (; k < newLength; k++) {
                slots[k] = (int) -1;
            }
        }
        slots[i] = idx;
    }

    public void markFinished() {
        // Nothing in this class clears the flag, and initialize leaves it as it is.
        finished = true;
    }

    public boolean isFinished() { return finished; }
}

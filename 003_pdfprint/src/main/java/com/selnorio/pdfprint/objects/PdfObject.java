/*
 * Keeps per-entry text, font, style and position data in parallel public arrays, where one index
 * picks the same entry in each; the class itself never checks bounds.
 */
package com.selnorio.pdfprint.objects;

/**
 * Parallel arrays with one slot per text entry, all sized by capacity; TextBuffer fills and grows
 * them.
 */
public class PdfObject {

    /**
     * Field initializers run top to bottom, so this must stay above the arrays, which each start
     * with 100 slots; changing it later resizes nothing.
     */
    protected int capacity = 100;

    /**
     * Defaults to false; nothing in this class assigns it.
     */
    protected boolean colorEnabled;

    /**
     * Entry i sits at index i in every array below, so all of them must grow together.
     */
    public String[] texts = new String[capacity];
    public String[] plainTexts = new String[capacity];
    public boolean[] flags = new boolean[capacity];
    public String[] fontNames = new String[capacity];
    public String[] openTags = new String[capacity];
    public String[] closeTags = new String[capacity];
    public int[] styles = new int[capacity];
    public int[] colorIds = new int[capacity];
    public float[] sizes = new float[capacity];
    public int[] indices = new int[capacity];
    public int[] fontIds = new int[capacity];
    public float[] fontFactors = new float[capacity];
    public float[] fontSizes = new float[capacity];
    public float[] xOffsets = new float[capacity];
    public float[] rights = new float[capacity];
    public float[] bottoms = new float[capacity];
    public float[] tops = new float[capacity];
    public Object[] extras = new Object[capacity];
    public int[] groups = new int[capacity];
    public int[] types = new int[capacity];

    /**
     * Whether styled entries are wrapped in COLOR markup.
     */
    public boolean isColorEnabled() {
        return colorEnabled;
    }
}

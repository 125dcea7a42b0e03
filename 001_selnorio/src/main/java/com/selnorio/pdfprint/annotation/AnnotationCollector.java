package com.selnorio.pdfprint.annotation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The form fields of a document that have widgets to paint, each a field dictionary with
 * "PageNumber", "obj" (its reference) and, for a field of several widgets, "Kids" as a map of
 * kid reference to kid dictionary.
 */
public class AnnotationCollector {

    /**
     * When false, fields with annotation flag bit 2 (hidden) are left out as they are added, so
     * the painter never sees them.
     */
    private final boolean withHiddenFields;

    private ArrayList<Map> fields = new ArrayList<Map>();

    /** @param withHiddenFields keep the fields flagged hidden (annotation flag bit 2) too */
    public AnnotationCollector(boolean withHiddenFields) {
        this.withHiddenFields = withHiddenFields;
    }

    /** Makes room for that many more widgets. */
    public void reserve(int count) {
        // Sets capacity only; the number of fields stays the same.
        fields.ensureCapacity(fields.size() + count);
    }

    public void add(Map field) {
        if (withHiddenFields || (AnnotationParser.getFlags(field) & 2) == 0) {
            fields.add(field);
        }
    }

    public List<Map> getFields() {
        return fields;
    }

    public void release() {
        // getFields hands out this same list, so a list a caller already holds becomes empty too.
        fields.clear();
    }
}

package com.selnorio.common.attr.reader;

import java.util.HashMap;
import java.util.Map;

/** Attributes kept in a map; text values are read as numbers or flags on request. */
public class DefaultCommonAttributeReader implements CommonAttributeReader {

    private Map attributes = new HashMap();

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public String getStringAttribute(String name) {
        Object value = attributes.get(name);
        // Any non-null value is turned into text with toString.
        return (value == null) ? null : value.toString();
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    /** The attribute as an int; -1 when it is not set or is not a number. */
    public int getPrimitiveIntegerAttribute(String name) {
        Object value = attributes.get(name);
        if (value instanceof Number) {
            // A Number is truncated: 2.9 gives 2.
            return ((Number) value).intValue();
        }
        if (value == null) {
            return -1;
        }
        try {
            // Text is trimmed first, so " 12 " gives 12, while "12.5" gives -1. A stored -1 cannot
            // be told apart from a missing value.
            return Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** True when the attribute is Boolean.TRUE or the text "true" in any case. */
    public boolean getPrimitiveBooleanAttribute(String name) {
        String value = getStringAttribute(name);
        // Only "true" in any case counts. "yes" and "1" give false.
        return value != null && Boolean.valueOf(value.trim()).booleanValue();
    }
}

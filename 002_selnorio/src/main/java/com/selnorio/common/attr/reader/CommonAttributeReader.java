package com.selnorio.common.attr.reader;

/** Reads and writes a job's attributes by name. */
public interface CommonAttributeReader {

    Object getAttribute(String name);

    /** The attribute as text, null when it is not set. */
    String getStringAttribute(String name);

    void setAttribute(String name, Object value);
}

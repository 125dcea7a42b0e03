package com.selnorio.common.attr;

/** Marks a holder of the document writer attributes; the keys are read by their literal names. */
public interface DocWriterAttributes {
}

package com.selnorio.common.attr;

/** Marks a holder of the web document attributes; the keys are read by their literal names. */
public interface WebDocAttributes {
}
